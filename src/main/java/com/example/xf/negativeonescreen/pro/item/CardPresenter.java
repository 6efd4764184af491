/*
 * Presenter for the card list that a ListListener view displays, backed by a NoItemStore that gets
 * this presenter as its listener. The constructor wires the store and checks the app's signing
 * certificate once, and that result later gates several card types. refreshState asks the store to
 * load all items. A successful result arriving in onResult is filtered by card type against stored
 * preferences on a background thread, then becomes the cards list on the main thread. The mutators
 * index into cards and write to the store before touching the in-memory item, so they need a
 * completed load.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.SparseArray;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.listeners.ListListener;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.settings.SettingsProvider;
import com.example.xf.negativeonescreen.pro.storage.ItemDao;
import com.example.xf.negativeonescreen.pro.storage.NoItemStore;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presenter show cards to the user
 */
public class CardPresenter implements NoItemStore.Listener, SettingsProvider {

    /**
     * Target for loaded lists and user messages; onResult and putSetting skip their view work when
     * it is null.
     */
    private ListListener view;
    private ItemDao store;
    /**
     * Null until the first successful onResult, then replaced as a whole on each reload rather
     * than edited in place.
     */
    private List<ItemData> cards;
    /**
     * Set once by verifySignature in the constructor; it gates several card types in onResult and
     * is what isValid reports.
     */
    private boolean signatureValid;

    public CardPresenter(ListListener view) {
        this.view = view;
        store = new NoItemStore(this);
        verifySignature();
    }

    /**
     * For each of the listed feature keys, it starts a full reload and returns true; the new list
     * arrives later through onResult, not before this returns. Keys "20" and "21" build a card
     * from value and return false, like unknown keys.
     */
    @Override
    public boolean putSetting(String key, Object value) {
        switch (key) {
            case "flag":
            case "app":
            case "activity":
            case "shortcut":
            case "notification":
            case "website":
            case "contact":
            case "file":
            case "shell":
            case "image":
            case "appwidget":
            case "note":
            case "volumn":
            case "brightness":
            case "app_usage":
            case "mobile_usage":
            case "bottom":
                refreshState();
                return true;
            case "20":
            case "21": {
                // "20" adds an image card (type 6), "21" a widget card (type 11)
                ItemData item = new ItemData(key.equals("20") ? 6 : 11, value);
                // The store write comes first, so with a null view the card is still persisted but
                // not put into cards or shown.
                if (store.add(item) && view != null) {
                    cards.add(0, item);
                    view.onMessage(App.instance.getString(R.string.add_succeed));
                    view.onItemInserted(0);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * The store is updated before the item, so a failed write leaves the in-memory card unchanged
     * and returns false.
     */
    @Override
    public boolean setTextColor(int position, int textColor) {
        ItemData item = cards.get(position);
        if (store.update(item, "text_color", textColor)) {
            item.setTextColor(textColor);
            return true;
        }
        return false;
    }

    /**
     * Exchanges the two cards' order values, persists both, then swaps their list positions.
     * Example: a card at 0 with order 5 and a card at 1 with order 3 end with orders 3 and 5, and
     * the list is swapped. The store results are ignored, so it always returns true.
     */
    @Override
    public boolean swapCards(int fromPosition, int toPosition) {
        ItemData fromData = cards.get(fromPosition);
        ItemData toData = cards.get(toPosition);
        int order = toData.getOrder();
        toData.setOrder(fromData.getOrder());
        fromData.setOrder(order);
        store.update(fromData, "`order`", fromData.getOrder());
        store.update(toData, "`order`", toData.getOrder());
        Collections.swap(cards, fromPosition, toPosition);
        return true;
    }

    /**
     * Same store-first pattern as setTextColor, applied to the card_height column.
     */
    @Override
    public boolean setCardHeight(int position, int cardHeight) {
        ItemData item = cards.get(position);
        if (store.update(item, "card_height", cardHeight)) {
            item.setCardHeight(cardHeight);
            return true;
        }
        return false;
    }

    /**
     * Same store-first pattern as setTextColor, applied to the bg_color column.
     */
    @Override
    public boolean setBgColor(int position, int bgColor) {
        ItemData item = cards.get(position);
        if (store.update(item, "bg_color", bgColor)) {
            item.setBgColor(bgColor);
            return true;
        }
        return false;
    }

    /**
     * A resultCode of 0 means the load succeeded, and any other code shows keyword as a message
     * instead. With no view attached, both cases do nothing.
     */
    @Override
    public void onResult(final int resultCode, final String keyword, final List<ItemData> items) {
        if (view != null) {
            if (resultCode == 0) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh list replaces the old one on the main thread, so null items
                        // deliver an empty list.
                        final List<ItemData> loaded = new ArrayList<>();
                        if (items != null) {
                            // verifyEmpty is true when the stored "verify" string is missing or
                            // empty.
                            boolean verifyEmpty = TextUtils.isEmpty((CharSequence) PreferenceStore.getValue("verify", "string", null));
                            // some card types are only shown when verified and the signature matches
                            boolean isUnverifiedAndEnabled = !verifyEmpty && signatureValid;
                            // Maps card type to whether it is shown. A type with no entry returns
                            // null from get and is dropped. Example: a type-6 card with "image"
                            // never set defaults to true and is kept, while type 2 also needs
                            // "verify" to be non-empty and signatureValid to be true.
                            SparseArray<Boolean> isEnabledCards = new SparseArray<>();
                            isEnabledCards.put(2, isUnverifiedAndEnabled && (Boolean) PreferenceStore.getValue("mobile_usage", "boolean", false));
                            isEnabledCards.put(1, isUnverifiedAndEnabled && (Boolean) PreferenceStore.getValue("app_usage", "boolean", false));
                            isEnabledCards.put(5, (boolean) PreferenceStore.getValue("app", "boolean", false));
                            isEnabledCards.put(17, (boolean) PreferenceStore.getValue("activity", "boolean", false));
                            isEnabledCards.put(3, (boolean) PreferenceStore.getValue("shortcut", "boolean", false));
                            isEnabledCards.put(4, isUnverifiedAndEnabled && (Boolean) PreferenceStore.getValue("notification", "boolean", false));
                            isEnabledCards.put(7, (boolean) PreferenceStore.getValue("website", "boolean", false));
                            isEnabledCards.put(8, (boolean) PreferenceStore.getValue("contact", "boolean", false));
                            isEnabledCards.put(9, (boolean) PreferenceStore.getValue("file", "boolean", false));
                            isEnabledCards.put(16, (boolean) PreferenceStore.getValue("shell", "boolean", false));
                            isEnabledCards.put(6, (boolean) PreferenceStore.getValue("image", "boolean", true));
                            isEnabledCards.put(11, (boolean) PreferenceStore.getValue("appwidget", "boolean", true));
                            isEnabledCards.put(12, isUnverifiedAndEnabled && (Boolean) PreferenceStore.getValue("note", "boolean", false));
                            isEnabledCards.put(14, isUnverifiedAndEnabled && (Boolean) PreferenceStore.getValue("volumn", "boolean", false));
                            isEnabledCards.put(13, isUnverifiedAndEnabled && (Boolean) PreferenceStore.getValue("brightness", "boolean", false));
                            isEnabledCards.put(10, (boolean) PreferenceStore.getValue("bottom", "boolean", true));
                            // Filtering keeps the store's order of items.
                            for (int i = 0; i < items.size(); i++) {
                                if (isEnabledCards.get(items.get(i).getType()) != null &&
                                        isEnabledCards.get(items.get(i).getType())) {
                                    loaded.add(items.get(i));
                                }
                            }
                        }
                        // cards is assigned and the view notified on the main thread, after the
                        // background filtering has finished.
                        BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                cards = loaded;
                                view.onItemsLoaded(cards);
                            }
                        });
                    }
                });
            } else {
                view.onMessage(keyword);
            }
        }
    }

    /**
     * The four writes chain with &&, so they stop at the first failed update. The in-memory fields
     * are reset only if all four succeed, which means earlier writes in a failed chain can stay in
     * the store while the item keeps its old values.
     */
    @Override
    public boolean resetCard(int position) {
        ItemData item = cards.get(position);
        if (store.update(item, "bg_color", -10)
                && store.update(item, "text_color", -10)
                && store.update(item, "bg_path", null)
                && store.update(item, "card_height", -1)) {
            item.setBgColor(-10);
            item.setTextColor(-10);
            item.setBgPath(null);
            item.setCardHeight(-1);
            return true;
        }
        return false;
    }

    /**
     * Returns false and shows a message for types other than 11 and 6. It also returns false when
     * the store removal fails. Only after the store succeeds is the card removed from the list,
     * and for type 11 the view is told which widget was removed.
     */
    @Override
    public boolean deleteCard(int position) {
        ItemData item = cards.get(position);
        // only widget (11) and image (6) cards can be deleted
        if (item.getType() != 11 && item.getType() != 6) {
            view.onMessage(App.instance.getString(R.string.cant_delete));
            return false;
        }
        if (!store.remove(item)) {
            return false;
        }
        cards.remove(position);
        if (item.getType() == 11) {
            // For widget cards the data is an Integer that is handed to onWidgetRemoved.
            view.onWidgetRemoved((Integer) item.getData());
        }
        view.onMessage(App.instance.getString(R.string.deleted));
        return true;
    }

    /**
     * Reports the outcome of the signature check made in the constructor.
     */
    @Override
    public boolean isValid() {
        return signatureValid;
    }

    /**
     * The loaded items come back asynchronously through onResult.
     */
    @Override
    public void refreshState() {
        store.loadAll();
    }

    /**
     * Compares the SHA1 fingerprint of the app's signing certificate with the expected one.
     */
    public void verifySignature() {
        PackageInfo packageInfo = null;
        PackageManager exePackageManager = App.instance.getPackageManager();
        String applicationPkgName = App.instance.getPackageName();
        try {
            packageInfo = exePackageManager.getPackageInfo(applicationPkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Only the first signer's certificate is fingerprinted.
        Signature[] signs = packageInfo.signatures;
        Signature sign = signs[0];
        byte[] signatureArray = sign.toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(signatureArray);
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
        }
        X509Certificate x509Cert = null;
        try {
            x509Cert = (X509Certificate) certFactory.generateCertificate(input);
        } catch (CertificateException e) {
        }
        StringBuilder builder = null;
        try {
            // The fingerprint is the SHA1 digest of the certificate's encoded form, which gives 20
            // bytes and so 20 hex pairs joined by colons.
            byte[] encodeArray = MessageDigest.getInstance("SHA1").digest(x509Cert.getEncoded());
            builder = new StringBuilder(encodeArray.length * 2);
            int offset;
            for (int i = 0; i < encodeArray.length; i++) {
                // toHexString works on the sign-extended int, so byte -1 gives "ffffffff" and is
                // cut to its last two characters "ff". Byte 10 gives "a" and is padded to "0a".
                String src = Integer.toHexString(encodeArray[i]);
                int length = src.length();
                if (length == 1) {
                    src = "0" + src;
                }
                if (length > 2) {
                    offset = length - 2;
                    src = src.substring(offset, length);
                }
                builder.append(src.toUpperCase());
                if (i < encodeArray.length - 1) {
                    builder.append(':');
                }
            }

        } catch (Exception e) {
        }
        // Exact string comparison, so both the upper case and the colon separators have to match
        // the fixed fingerprint.
        signatureValid = builder.toString().equals("03:D7:A7:F4:9D:13:EF:91:E4:5B:E0:EC:5F:96:2C:D2:1F:B7:31:90");
    }
}
