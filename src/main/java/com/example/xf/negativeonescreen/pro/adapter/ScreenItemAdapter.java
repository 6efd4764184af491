/*
 * Builds the main list of cards in a RecyclerView from a list of ItemData, one card per item.
 * getItemViewType returns each item's id, so createHolder receives an id, looks the item up in the
 * shared list, wraps content chosen by the item's type in a NosCardView and returns the matching
 * CardHolder, which onBindViewHolder then fills with the item. Until setItems is called the count
 * is 0 and nothing is shown. Afterwards, refresh rebinds a few card kinds, and refreshBySettingKey
 * maps a changed setting key to one card type whose layout is rebuilt. Both look up holders that
 * are on screen through the RecyclerView given to the constructor.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.ActionBarItem;
import com.example.xf.negativeonescreen.pro.item.ActivityItem;
import com.example.xf.negativeonescreen.pro.item.AppItem;
import com.example.xf.negativeonescreen.pro.item.BrightnessItem;
import com.example.xf.negativeonescreen.pro.item.CardHolder;
import com.example.xf.negativeonescreen.pro.item.ContactItem;
import com.example.xf.negativeonescreen.pro.item.FileCardHolder;
import com.example.xf.negativeonescreen.pro.item.ImageCardHolder;
import com.example.xf.negativeonescreen.pro.item.NoteItem;
import com.example.xf.negativeonescreen.pro.item.RecentAppsItem;
import com.example.xf.negativeonescreen.pro.item.ShellItem;
import com.example.xf.negativeonescreen.pro.item.ShortcutItem;
import com.example.xf.negativeonescreen.pro.item.ToggleItem;
import com.example.xf.negativeonescreen.pro.item.UsageCardHolder;
import com.example.xf.negativeonescreen.pro.item.VolumeItem;
import com.example.xf.negativeonescreen.pro.item.WebsiteItem;
import com.example.xf.negativeonescreen.pro.item.WidgetItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.storage.AppItemTable;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.storage.TableStore;
import com.example.negativeonescreen.pro.widget.NosCardView;
import com.example.negativeonescreen.pro.widget.SeekBarView;

import java.util.List;

public class ScreenItemAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference from setItems; positions and ids in this list drive every lookup here, so
     * the list and the adapter have to change together, as showInsertedItem expects.
     */
    private List<ItemData> items;
    /**
     * refresh and refreshItemsOfType ask this view for holders by adapter position, and
     * showInsertedItem scrolls it, so it needs to be the view that shows this adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Passed unchanged to every holder that createHolder builds.
     */
    private DisplayConfig config;
    /**
     * Only widget cards (type 11) use it, to create the hosted widget view.
     */
    private AppWidgetHost appWidgetHost;

    public ScreenItemAdapter(RecyclerView recyclerView, DisplayConfig config, AppWidgetHost appWidgetHost) {
        this.recyclerView = recyclerView;
        this.config = config;
        this.appWidgetHost = appWidgetHost;
    }

    /**
     * Because the view type is the item id, a holder built for one id is only ever bound to the
     * item with that id.
     */
    public void bindHolder(CardHolder cardHolder, int position) {
        cardHolder.bindItem(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is an item id here, not a layout kind.
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns only CardHolder subclasses or null.
        bindHolder((CardHolder) holder, position);
    }

    /**
     * Here viewType is an item id (see getItemViewType). The list is scanned for
     * the item with that id.
     */
    public CardHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Linear scan by id, so each new holder costs up to n comparisons for n items; if no id
        // matches, the loop ends with itemData set to the last item.
        ItemData itemData = null;
        for (int j = 0; j < items.size(); j++) {
            itemData = items.get(j);
            if (itemData.getId() == viewType) {
                break;
            }
        }
        // Each case puts its content into this card and hands the card to the holder, so the
        // holder owns the whole card view.
        NosCardView card = new NosCardView(viewGroup.getContext());
        // The card kind is chosen by the item's type, not by the view type, which is only the id.
        switch (itemData.getType()) {
            case 1:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new RecentAppsItem(card, config);
            case 2:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new UsageCardHolder(card, config);
            case 3:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                // List-style cards (types 3, 4, 5, 7, 8, 9, 16, 17) get a storage table, a popup
                // menu and a one-character key. That key is the same string refreshBySettingKey
                // maps back to the card's type: "2" here leads back to type 3, and "0" for the app
                // card leads back to type 5.
                return new ShortcutItem(card, config, new TableStore("shortcut"), R.menu.pop_icon_menu, "2");
            case 4:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new ToggleItem(card, config, new TableStore("notification"), R.menu.pop_icon_menu, "7");
            case 5:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                // App and activity cards use AppItemTable with the app popup menu; the other list
                // cards use the icon menu.
                return new AppItem(card, config, new AppItemTable("app"), R.menu.pop_app_menu, "0");
            case 6:
                // Type 6 is the only case that inflates layout p; 10 uses t and 12 uses x, and the
                // rest use g.
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p, viewGroup, false));
                return new ImageCardHolder(card, config);
            case 7:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new WebsiteItem(card, config, new ItemTable("website"), R.menu.pop_icon_menu, "3");
            case 8:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new ContactItem(card, config, new ItemTable("contact"), R.menu.pop_icon_menu, "4");
            case 9:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new FileCardHolder(card, config, new ItemTable("file"), R.menu.pop_icon_menu, "5");
            case 10:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.t, viewGroup, false));
                return new ActionBarItem(card, config);
            case 11:
                // A widget card's data is its app widget id, stored as an Integer. For example, an
                // item with id 42 and data 7 arrives here as view type 42, and widget 7 is looked
                // up.
                AppWidgetProviderInfo appWidgetProviderInfo = AppWidgetManager.getInstance(App.instance).getAppWidgetInfo((Integer) itemData.getData());
                // When the widget id has no provider info, no view is added and WidgetItem still
                // receives the null info.
                if (appWidgetProviderInfo != null) {
                    card.addView(appWidgetHost.createView(viewGroup.getContext(), (Integer) itemData.getData(), appWidgetProviderInfo));
                }
                return new WidgetItem(card, config, appWidgetProviderInfo);
            case 12:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.x, viewGroup, false));
                return new NoteItem(card, config);
            case 13:
                // Brightness and volume cards build a SeekBarView in code instead of inflating a
                // layout; the second argument is 0 for the brightness card and 1 for the volume
                // card.
                card.addView(new SeekBarView(viewGroup.getContext(), 0));
                return new BrightnessItem(card, config);
            case 14:
                card.addView(new SeekBarView(viewGroup.getContext(), 1));
                return new VolumeItem(card, config);
            case 16:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new ShellItem(card, config, new ItemTable("shell"), R.menu.pop_icon_menu, "6");
            case 17:
                card.addView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.g, viewGroup, false));
                return new ActivityItem(card, config, new AppItemTable("activity"), R.menu.pop_app_menu, "1");
            // A type with no case, such as 15, gets no holder.
            default:
                return null;
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        // This stays 0 until setItems supplies a list, so nothing that reads items runs before
        // that.
        return items == null ? 0 : items.size();
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Returning the id gives each item its own view type, so RecyclerView reuses a holder only
        // for the same item, and createHolder can build per-item content such as a widget view.
        // Ids therefore need to be distinct within the list.
        return items.get(position).getId();
    }

    public void setItems(List<ItemData> list) {
        items = list;
        // Full rebind: on-screen holders are bound again, and ids not seen before make
        // RecyclerView call createHolder for them.
        notifyDataSetChanged();
    }

    /**
     * The item is already in the shared list at this position; the card is shown and scrolled to.
     */
    public void showInsertedItem(int position) {
        // Notifying first makes the new position exist before the scroll asks for it.
        notifyItemInserted(position);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Rebinds with null data only the cards of types 1, 2, 13 and 14. Positions where
     * findViewHolderForAdapterPosition returns null are skipped.
     */
    public void refresh() {
        for (int i = 0; i < getItemCount(); i++) {
            // Null for positions that are not currently laid out; those positions get their real
            // item through onBindViewHolder when they next appear.
            CardHolder cardHolder = (CardHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (cardHolder != null) {
                // The type is read from the list at the same position, which assumes the list has
                // not changed since the last notification.
                switch (items.get(i).getType()) {
                    case 1:
                    case 2:
                    case 13:
                    case 14:
                        cardHolder.bindItem(null);
                        break;
                }
            }
        }
    }

    // Maps a changed setting key to the item type whose card has to be laid out again.
    public boolean refreshBySettingKey(String str) {
        // c holds a case label chosen from the key; 65535 marks a key that is not recognized.
        char c;
        // The first switch narrows the key by its hashCode and then confirms it with equals, since
        // different strings can share a hash; a failed equals falls back to 65535.
        switch (str.hashCode()) {
            case -1708188806:
                if (str.equals("website_column")) {
                    c = 17;
                    break;
                }
                c = 65535;
                break;
            case -1658217288:
                if (str.equals("shell_icon_size")) {
                    c = 30;
                    break;
                }
                c = 65535;
                break;
            case -1524147151:
                if (str.equals("mobile_usage_column")) {
                    // Example: "mobile_usage_column" sets c to 39, which is the '\'' case below,
                    // so type 2 is refreshed.
                    c = 39;
                    break;
                }
                c = 65535;
                break;
            case -1401328180:
                if (str.equals("toast_volumn_dialog")) {
                    // '(' is 40, which leads to type 14, the volume card.
                    c = '(';
                    break;
                }
                c = 65535;
                break;
            case -1305353084:
                if (str.equals("shell_text_size")) {
                    c = 31;
                    break;
                }
                c = 65535;
                break;
            case -1124444829:
                if (str.equals("website_icon_size")) {
                    c = 18;
                    break;
                }
                c = 65535;
                break;
            case -1110077058:
                if (str.equals("max_brightness_value")) {
                    c = ')';
                    break;
                }
                c = 65535;
                break;
            case -908331186:
                if (str.equals("shortcut_icon_size")) {
                    c = '\n';
                    break;
                }
                c = 65535;
                break;
            case -771580625:
                if (str.equals("website_text_size")) {
                    c = 19;
                    break;
                }
                c = 65535;
                break;
            case -762525611:
                if (str.equals("contact_column")) {
                    c = 21;
                    break;
                }
                c = 65535;
                break;
            case -593318799:
                if (str.equals("alpha_nos")) {
                    // '*' is 42; alpha_nos shares type 13, the brightness card, with
                    // max_brightness_value.
                    c = '*';
                    break;
                }
                c = 65535;
                break;
            case -555466982:
                if (str.equals("shortcut_text_size")) {
                    c = 11;
                    break;
                }
                c = 65535;
                break;
            case -553720105:
                if (str.equals("activity_icon_size")) {
                    c = 6;
                    break;
                }
                c = 65535;
                break;
            case -200855901:
                if (str.equals("activity_text_size")) {
                    c = 7;
                    break;
                }
                c = 65535;
                break;
            case -8957749:
                if (str.equals("app_usage_icon_size")) {
                    c = '$';
                    break;
                }
                c = 65535;
                break;
            // Bare numeric keys "12", "13" and "23" are also accepted, and each maps to one card
            // type below.
            case 1569:
                if (str.equals("12")) {
                    c = '!';
                    break;
                }
                c = 65535;
                break;
            case 1570:
                if (str.equals("13")) {
                    c = '&';
                    break;
                }
                c = 65535;
                break;
            case 1601:
                if (str.equals("23")) {
                    c = ' ';
                    break;
                }
                c = 65535;
                break;
            case 48:
                // The digit keys "0" to "7" are the same keys that createHolder passes to the
                // list-style holders.
                if (str.equals("0")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 49:
                if (str.equals("1")) {
                    c = 4;
                    break;
                }
                c = 65535;
                break;
            case 50:
                if (str.equals("2")) {
                    c = '\b';
                    break;
                }
                c = 65535;
                break;
            case 51:
                if (str.equals("3")) {
                    c = 16;
                    break;
                }
                c = 65535;
                break;
            case 52:
                if (str.equals("4")) {
                    c = 20;
                    break;
                }
                c = 65535;
                break;
            case 53:
                if (str.equals("5")) {
                    c = 24;
                    break;
                }
                c = 65535;
                break;
            case 54:
                if (str.equals("6")) {
                    c = 28;
                    break;
                }
                c = 65535;
                break;
            case 55:
                if (str.equals("7")) {
                    c = '\f';
                    break;
                }
                c = 65535;
                break;
            case 54271045:
                if (str.equals("shell_column")) {
                    c = 29;
                    break;
                }
                c = 65535;
                break;
            case 112859410:
                if (str.equals("app_usage_column")) {
                    c = '#';
                    break;
                }
                c = 65535;
                break;
            case 214769286:
                if (str.equals("activity_column")) {
                    c = 5;
                    break;
                }
                c = 65535;
                break;
            case 228309359:
                if (str.equals("shortcut_column")) {
                    c = '\t';
                    break;
                }
                c = 65535;
                break;
            case 339794355:
                if (str.equals("notification_icon_size")) {
                    c = 14;
                    break;
                }
                c = 65535;
                break;
            case 343906455:
                if (str.equals("app_usage_text_size")) {
                    c = '%';
                    break;
                }
                c = 65535;
                break;
            case 437302952:
                if (str.equals("contact_icon_size")) {
                    c = 22;
                    break;
                }
                c = 65535;
                break;
            case 598246660:
                if (str.equals("file_icon_size")) {
                    c = 26;
                    break;
                }
                c = 65535;
                break;
            case 692658559:
                if (str.equals("notification_text_size")) {
                    c = 15;
                    break;
                }
                c = 65535;
                break;
            case 729774378:
                if (str.equals("notification_column")) {
                    c = '\r';
                    break;
                }
                c = 65535;
                break;
            case 790167156:
                if (str.equals("contact_text_size")) {
                    c = 23;
                    break;
                }
                c = 65535;
                break;
            case 821485364:
                if (str.equals("app_column")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 902578025:
                if (str.equals("app_icon_size")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 951110864:
                if (str.equals("file_text_size")) {
                    c = 27;
                    break;
                }
                c = 65535;
                break;
            case 987800841:
                if (str.equals("app_usage_show_count")) {
                    c = '\"';
                    break;
                }
                c = 65535;
                break;
            case 1255442229:
                if (str.equals("app_text_size")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            case 1587738489:
                if (str.equals("file_column")) {
                    c = 25;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        // For each list card the labels come in groups of four: the digit key, then its _column,
        // _icon_size and _text_size keys. For example, 8 to 11 cover "2" and the shortcut_* keys,
        // and all of them refresh type 3. Every recognized key returns true, because
        // refreshItemsOfType always does; only unknown keys return false.
        switch (c) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Type 5 is the app card, built with key "0".
                return refreshItemsOfType(5);
            case 4:
            case 5:
            case 6:
            case 7:
                // Type 17 is the activity card, built with key "1".
                return refreshItemsOfType(17);
            case '\b':
            case '\t':
            case '\n':
            case 11:
                // Type 3 is the shortcut card, built with key "2".
                return refreshItemsOfType(3);
            case '\f':
            case '\r':
            case 14:
            case 15:
                // Type 4 is the card built with key "7" over the "notification" table, so the
                // notification_* keys land here.
                return refreshItemsOfType(4);
            case 16:
            case 17:
            case 18:
            case 19:
                // Type 7 is the website card, built with key "3".
                return refreshItemsOfType(7);
            case 20:
            case 21:
            case 22:
            case 23:
                // Type 8 is the contact card, built with key "4".
                return refreshItemsOfType(8);
            case 24:
            case 25:
            case 26:
            case 27:
                // Type 9 is the file card, built with key "5".
                return refreshItemsOfType(9);
            case 28:
            case 29:
            case 30:
            case 31:
                // Type 16 is the shell card, built with key "6".
                return refreshItemsOfType(16);
            case ' ':
                // The key "23" alone maps to the note card, type 12.
                return refreshItemsOfType(12);
            case '!':
            case '\"':
            case '#':
            case '$':
            case '%':
                // "12" and the four app_usage_* keys go to type 1.
                return refreshItemsOfType(1);
            case '&':
            case '\'':
                // "13" and mobile_usage_column go to type 2.
                return refreshItemsOfType(2);
            case '(':
                return refreshItemsOfType(14);
            case ')':
            case '*':
                return refreshItemsOfType(13);
            default:
                // Reached by unknown keys, including a key whose hash matched but whose equals
                // failed.
                return false;
        }
    }

    /**
     * Walks positions from 0 and calls setupLayout on the first position that has both an
     * on-screen holder and the given type, then stops, so at most one card is laid out per call.
     * Example: for types [5, 3, 3] with positions 1 and 2 on screen, asking for type 3 lays out
     * position 1 and not position 2.
     */
    private boolean refreshItemsOfType(int type) {
        int position = 0;
        while (true) {
            // Reached when no on-screen card has the type; it still reports true.
            if (position >= getItemCount()) {
                return true;
            }
            // Null for positions that are not currently laid out, and those positions are skipped.
            CardHolder cardHolder = (CardHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (cardHolder != null && items.get(position).getType() == type) {
                cardHolder.setupLayout();
                return true;
            }
            position++;
        }
    }
}
