/*
 * Drives the running NosService panel end to end. Each test stores content as the pickers do,
 * switches it on and opens the panel through start. It then finds a card by its type with card and
 * a row in it by its text with cell, clicks, drags or long-presses it, and checks the started
 * intent, toast, system setting or nositem row that results. Cards that CardPresenter would hold
 * back are handed over with show. layout must follow each action, because posted work and
 * rebinding reach the views only after the looper idles and the panel is measured again.
 */
package com.example.xf.negativeonescreen.pro.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.database.DatabaseHelper;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.model.SwitchItem;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.picker.ContentPickActivity;
import com.example.xf.negativeonescreen.pro.picker.IconSettingsActivity;
import com.example.xf.negativeonescreen.pro.picker.NoteActivity;
import com.example.xf.negativeonescreen.pro.picker.ScreenshotActivity;
import com.example.xf.negativeonescreen.pro.picker.SettingsActivity;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.AppItemTable;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.storage.MobileUsageTable;
import com.example.xf.negativeonescreen.pro.storage.TableStore;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Each card type in the running panel: what it loads and what a click on it does, then edit mode
 * (select, resize, reorder, the card menu). Content comes in as the pickers store it; cards hidden
 * by CardPresenter's checks are handed to the panel as the presenter hands them over once those
 * pass.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Assigned only in start and used by tearDown to stop the service.
     */
    private ServiceController<NosService> controller;
    private NosService service;

    @After
    public void tearDown() {
        // A test that never reached start has no controller, and the check on NosService.instance
        // stands for that before destroy is called.
        if (NosService.instance != null) controller.destroy();
    }

    @Test
    public void shortcutCardStartsTheScreenshot() throws Exception {
        // Stored in the shortcut table, which start("shortcut") switches on so card type 3 lists
        // it.
        new TableStore("shortcut").insert(new ActionItem(ActionItem.TYPE_SCREEN_SHOOT, "screenshot", "Shot", null, 0));
        start("shortcut");
        click(3, "Shot");
        assertEquals(ScreenshotActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void appCardStartsTheApp() throws Exception {
        // The row names both package and activity, and the click must start exactly that
        // component.
        new AppItemTable("app").insert(new PackageItem("com.example.mail", "com.example.mail.Main", "Mail"));
        start("app");
        click(5, "Mail");
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), next().getComponent());
    }

    @Test
    public void activityCardStartsTheActivity() throws Exception {
        new AppItemTable("activity").insert(new PackageItem("com.example.mail", "com.example.mail.Compose", "Compose"));
        start("activity");
        click(17, "Compose");
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), next().getComponent());
    }

    @Test
    public void websiteCardOpensTheUrl() throws Exception {
        new ItemTable("website").insert(new BaseItem("example.com", "Example", null, 0));
        start("website");
        click(7, "Example");
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com", intent.getDataString());
    }

    @Test
    public void contactCardDials() throws Exception {
        new ItemTable("contact").insert(new BaseItem("5550100", "Ann", null, 0));
        start("contact");
        click(8, "Ann");
        Intent intent = next();
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5550100", intent.getDataString());
    }

    @Test
    public void fileCardOpensTheFileThroughTheFileProvider() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/a.txt");
        new ItemTable("file").insert(new BaseItem(file.getPath(), "a.txt", null, 0));
        start("file");
        click(9, "a.txt");
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.example.xf.negativeonescreen.pro.fileProvider/external/Download/a.txt", intent.getDataString());
    }

    @Test
    public void shellCardRunsTheCommand() throws Exception {
        File done = new File(App.instance.getFilesDir(), "done");
        new ItemTable("shell").insert(new BaseItem("touch " + done.getPath(), "Touch", null, 0));
        start("shell");
        click(16, "Touch");
        // Only the command's effect is checked, and it is polled for because the file appears
        // later than the click returns.
        assertTrue(Host.await(done::exists));
    }

    @Test
    public void longPressOnAnIconOpensItsSettingsOrRemovesIt() throws Exception {
        new ItemTable("website").insert(new BaseItem("example.com", "Example", null, 0));
        start("website");
        cell(7, "Example").performLongClick();
        // The long press opens the cell's popup menu, and its setting row starts
        // IconSettingsActivity with "3" as the action.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.setting, 0);
        Intent settings = next();
        assertEquals(Arrays.asList(IconSettingsActivity.class.getName(), "3"), Arrays.asList(settings.getComponent().getClassName(), settings.getAction()));
        cell(7, "Example").performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        // The delete row removes the cell. This is polled with the two-argument cell, which gives
        // null instead of failing, and the card is looked up again each time because the holder
        // can be rebound.
        assertTrue(Host.await(() -> {
            layout();
            return cell(card(7).itemView, "Example") == null;
        }));
    }

    @Test
    public void actionBarAddsContentOpensSettingsAndEntersEditMode() throws Exception {
        start();
        // The action bar card, type 10, is there whenever the panel opens, as start asserts.
        View bar = card(10).itemView;
        bar.findViewById(R.id.iv_add).performClick();
        assertEquals(ContentPickActivity.class.getName(), next().getComponent().getClassName());
        bar.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        // The first tap on edit enters edit mode with a toast, and the second leaves it, which the
        // editMode field must show.
        bar.findViewById(R.id.iv_edit).performClick();
        assertEquals(App.instance.getString(R.string.into_edit_mode), ShadowToast.getTextOfLatestToast());
        bar.findViewById(R.id.iv_edit).performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(service.recyclerView, "editMode"));
    }

    @Test
    public void imageCardShowsThePickedImage() throws Exception {
        File image = new File(App.instance.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 60 by 30 picture, so its width tells the decoded file apart from the placeholder.
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        // Key "20" adds an image card for this path, as the picker would.
        service.dispatchSetting("20", image.getPath());
        assertEquals(App.instance.getString(R.string.add_succeed), ShadowToast.getTextOfLatestToast());
        layout();
        ImageView view = (ImageView) ((ViewGroup) card(6).itemView).getChildAt(0);
        // Glide fades from the placeholder: the picture is the last layer.
        assertTrue(Host.await(() -> view.getDrawable() instanceof LayerDrawable
                && ((GlideBitmapDrawable) ((LayerDrawable) view.getDrawable()).getDrawable(1)).getBitmap().getWidth() == 60));
    }

    @Test
    public void widgetCardHostsTheBoundWidget() throws Exception {
        start();
        int id = widget();
        // The widget card, type 11, must host the view bound to the id widget allocated.
        assertEquals(id, ((AppWidgetHostView) ((ViewGroup) card(11).itemView).getChildAt(0)).getAppWidgetId());
    }

    @Test
    public void recentAppsCardShowsTheAppsUsedInTheLastHourAndStartsThem() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.news", "News");
        used("com.example.mail", 50000);
        used("com.example.news", 40000);
        start();
        // The recent-apps card is handed over directly because CardPresenter holds it back without
        // the licence.
        show(1);
        click(1, "Mail");
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), next().getComponent());
        assertEquals("News", ((TextView) ((RecyclerView) card(1).itemView.findViewById(R.id.rv_common)).getChildAt(0).findViewById(R.id.tv_item_name)).getText());
    }

    @Test
    public void usageCardShowsTheChosenTiles() throws Exception {
        shadowOf((BatteryManager) App.instance.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // The tiles are stored before the service starts, so the card reads them on its first
        // load.
        new MobileUsageTable(null).replaceAll(Arrays.asList(new TaggedItem(3, 0), new TaggedItem(0, 1)));
        start();
        show(2);
        // Both tiles must show: the first with 80% and the second with text starting with 0.
        // layout runs on every poll so each rebind reaches the views.
        assertTrue(Host.await(() -> {
            layout();
            return cell(card(2).itemView, "80%\n\n剩余电量") != null && cell(card(2).itemView, "0分\n\n开机时间") != null;
        }));
    }

    @Test
    public void recentAppsCardListsEachAppUsedInTheHourOnce() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.news", "News");
        long now = System.currentTimeMillis();
        // Midnight was 25 minutes ago: yesterday's bucket and today's.
        bucket("com.example.mail", now - 86400000L - 1500000, now - 1500000, now - 3 * 3600000L);
        // News was used 30 minutes ago in yesterday's bucket and 10 minutes ago in today's, so
        // both buckets name it inside the hour.
        bucket("com.example.news", now - 86400000L - 1500000, now - 1500000, now - 1800000);
        bucket("com.example.news", now - 1500000, now, now - 600000);
        start();
        show(1);
        // Waits until News shows before counting, so the count is taken after the load.
        cell(1, "News");
        // News from two buckets and no Mail give exactly one row.
        assertEquals(1, ((RecyclerView) card(1).itemView.findViewById(R.id.rv_common)).getAdapter().getItemCount());
    }

    @Test
    public void usageCardCountsTrafficBothWays() throws Exception {
        ShadowTrafficStats.setTotalTxBytes(100 << 20);
        // 100 << 20 plus 200 << 20 is 300 × 1048576 bytes, so the card must sum both directions
        // and show "300.0m".
        ShadowTrafficStats.setTotalRxBytes(200 << 20);
        new MobileUsageTable(null).replaceAll(Arrays.asList(new TaggedItem(8, 0)));
        start();
        show(2);
        cell(2, "300.0m\n\n已用流量");
    }

    @Test
    public void usageTilesReplacedBeforeTheirRefreshRunsReadTheirOwn() throws Exception {
        new MobileUsageTable(null).replaceAll(Arrays.asList(new TaggedItem(0, 0), new TaggedItem(3, 1)));
        start();
        show(2);
        // Waits for the first load with both tiles, then idles so nothing from it is still queued.
        cell(2, "0分\n\n开机时间");
        Host.idle();
        // The refreshes the next bind starts wait until the tiles are replaced.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(BackgroundExecutor.getInstance(), "executor");
        ThreadFactory plain = pool.getThreadFactory();
        CountDownLatch go = new CountDownLatch(1);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Every thread the pool makes from here on first waits on go and then runs its worker.
        // Anything thrown out of the worker is caught into thrown.
        pool.setThreadFactory(task -> plain.newThread(() -> {
            try {
                go.await();
                task.run();
            } catch (Throwable e) {
                thrown.add(e);
            }
        }));
        UsageCardHolder card = card(2);
        // The recolour makes the two old tiles bind again, and their refreshes are queued behind
        // go.
        card.onCardColor(0); // as the panel recolours it: the tiles rebind
        layout();
        // The load hands over one tile before the held refreshes run, so a refresh that read the
        // new list by its old index would go past its end.
        card.onLoaded(0, null, Arrays.asList(new TaggedItem(3, 0))); // the table's new tiles
        go.countDown();
        // Restores the factory so threads made later run at once; the held ones are already free
        // after countDown.
        pool.setThreadFactory(plain);
        Host.idle();
        // No refresh may throw once it runs against the replaced tiles.
        assertEquals(Collections.emptyList(), thrown);
    }

    @Test
    public void toggleCardSwitchesWifi() throws Exception {
        WifiManager wifi = (WifiManager) App.instance.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the toggle's click must switch it on.
        wifi.setWifiEnabled(false);
        // The notification table holds the toggle rows of card type 4.
        new TableStore("notification").insert(new SwitchItem(SwitchItem.TYPE_WIFI, "wifi", "Wi-Fi", null, 0));
        start();
        show(4);
        click(4, "Wi-Fi");
        // The toast is polled for because it comes after the switch is made, not at the click.
        assertTrue(Host.await(() -> App.instance.getString(R.string.wifi_opened).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void volumeCardSetsTheMusicVolume() throws Exception {
        AudioManager audio = (AudioManager) App.instance.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0, so any value above 0 means the drag wrote it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        start();
        show(14);
        drag(((ViewGroup) card(14).itemView).getChildAt(0));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    @Test
    public void brightnessCardWritesTheBrightnessAndTellsOfAutomaticMode() throws Exception {
        ContentResolver resolver = App.instance.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        // Brightness 0 in automatic mode: the drag must still write a value and also tell with a
        // toast that automatic mode is on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        start();
        show(13);
        drag(((ViewGroup) card(13).itemView).getChildAt(0));
        assertTrue(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) > 0);
        assertEquals(App.instance.getString(R.string.cant_adjust_in_automatic_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteCardOpensTheEditorThatSavesAndShares() throws Exception {
        start();
        show(12);
        // The click comes after pass, so it runs with the presenter's signature check already
        // passed.
        pass();
        card(12).itemView.performClick();
        Intent edit = next();
        // A new note opens the editor with the click_to_edit text as its item.
        assertEquals(App.instance.getString(R.string.click_to_edit), edit.getStringExtra("item"));
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
        ((EditText) note.findViewById(R.id.et_note)).setText("milk\neggs");
        note.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share goes through a chooser, and the wrapped intent carries the typed text.
        assertEquals("milk\neggs", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        note.findViewById(R.id.tv_finish).performClick();
        assertTrue(note.isFinishing());
        // Finishing the editor stores the text under note_content, which the card shows after the
        // next layout.
        assertEquals("milk\neggs", PreferenceStore.getValue("note_content", "string", null));
        layout();
        assertEquals("milk\neggs", ((TextView) ((ViewGroup) card(12).itemView).getChildAt(0)).getText().toString());
    }

    @Test
    public void editModeSelectsACardAndItsMenuColoursIt() throws Exception {
        new ItemTable("website").insert(new BaseItem("example.com", "Example", null, 0));
        start("website");
        edit(7);
        // Menu row 0 sets the card's background colour through the colour popup, and row 1 its
        // text colour.
        menu(7, 0);
        ((EditText) popup().findViewById(R.id.et_color_code)).setText("#ff336699");
        popup().findViewById(R.id.btn_finish).performClick();
        menu(7, 1);
        ((EditText) popup().findViewById(R.id.et_color_code)).setText("#ff00ff00");
        popup().findViewById(R.id.btn_finish).performClick();
        layout();
        assertEquals(0xff336699, card(7).getCardView().getCardBackgroundColor().getDefaultColor());
        assertEquals(0xff00ff00, ((TextView) cell(card(7).itemView, "Example").findViewById(R.id.tv_item_name)).getCurrentTextColor());
        // Both colours are also written to the card's nositem row, read back as ints.
        assertEquals(Arrays.asList(0xff336699, 0xff00ff00), Arrays.asList(stored("bg_color", 7), stored("text_color", 7)));
    }

    @Test
    public void editModeResizesACardAndResetUndoesIt() throws Exception {
        start();
        edit(10);
        View card = card(10).itemView;
        int height = card.getHeight();
        dragBottom(card, 100);
        layout();
        // The drag of 100 px is stored as the new card_height, and the next layout uses it.
        assertEquals(height + 100, stored("card_height", 10));
        assertEquals(height + 100, card(10).itemView.getHeight());
        // Menu row 2 resets the height: -1 is stored and the card goes back to its first height.
        menu(10, 2);
        assertEquals(-1, stored("card_height", 10));
        assertEquals(height, card(10).itemView.getHeight());
    }

    @Test
    public void editModeQuickResizeEndingOverTheNextCardResizesTheSelectedOne() throws Exception {
        // Contact, type 8, sits right below website, so a drag 10 px past website's bottom ends
        // over the contact card.
        start("website", "contact");
        edit(7);
        View card = card(7).itemView;
        int height = card.getHeight();
        dragBottom(card, 10);
        layout();
        // Only the selected website card takes the 10 px; contact keeps -1.
        assertEquals(Arrays.asList(height + 10, -1), Arrays.asList(stored("card_height", 7), stored("card_height", 8)));
    }

    @Test
    public void editModeReordersCardsAndSavesTheOrder() throws Exception {
        start("website", "contact");
        edit(7);
        View card = card(7).itemView;
        int x = (card.getLeft() + card.getRight()) / 2;
        int y = (card.getTop() + card.getBottom()) / 2;
        touch(service.recyclerView, MotionEvent.ACTION_DOWN, x, y);
        // The finger moves down in 10 px steps up to 60 px, with a layout after each so the panel
        // can move the card as it goes.
        for (int dy = 10; dy <= 60; dy += 10) {
            touch(service.recyclerView, MotionEvent.ACTION_MOVE, x, y + dy);
            layout();
        }
        touch(service.recyclerView, MotionEvent.ACTION_UP, x, y + 60);
        layout();
        // After the drop, contact holds order 6 and website order 7 in nositem, and contact is
        // drawn above website.
        assertEquals(Arrays.asList(6, 7), Arrays.asList(stored("`order`", 8), stored("`order`", 7)));
        assertTrue(card(8).itemView.getTop() < card(7).itemView.getTop());
    }

    @Test
    public void editModeRefreshReloadsTheCard() throws Exception {
        install("com.example.mail", "Mail");
        start();
        // Type 10 is handed over with 1 so that edit can still find the action bar card after this
        // hand-over.
        show(1, 10);
        edit(1);
        // The usage is added only after the card has loaded, so Mail appears only if menu row 3
        // reloads the card.
        used("com.example.mail", 1000);
        menu(1, 3);
        click(1, "Mail");
    }

    @Test
    public void editModeDeletesImageAndWidgetCardsOnly() throws Exception {
        start();
        // Key "20" with a path adds an image card, type 6; widget adds card type 11.
        service.dispatchSetting("20", "/sdcard/a.png");
        widget();
        edit(11);
        // Row 4 deletes the selected card: the widget card goes away.
        menu(11, 4);
        assertEquals(null, card(11));
        select(10);
        menu(10, 4);
        // The action bar card cannot be deleted; the toast says so and its card stays.
        assertEquals(App.instance.getString(R.string.cant_delete), ShadowToast.getTextOfLatestToast());
        select(6);
        menu(6, 4);
        assertEquals(App.instance.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(null, card(6));
        // Only the action bar card is left, and no nositem row of type 6 remains.
        assertEquals(1, service.recyclerView.getAdapter().getItemCount());
        assertEquals(0, stored("count(*)", 6));
    }

    // ---- helpers ----

    /** Binds a widget of the host's provider and adds its card, as ContentPickActivity does. */
    private int widget() {
        // A provider from another package with a minimum size, bound under an id the service
        // itself allocates.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Provider");
        info.minWidth = 200;
        info.minHeight = 100;
        int id = service.allocateWidgetId();
        shadowOf(AppWidgetManager.getInstance(App.instance)).addBoundWidget(id, info);
        // Key "21" with the id adds the widget card.
        service.dispatchSetting("21", id);
        layout();
        return id;
    }

    /** Enters edit mode from the action bar and taps the card of this type to select it. */
    private void edit(int type) {
        // The action bar's edit button enters edit mode, so the card of type 10 must be attached.
        card(10).itemView.findViewById(R.id.iv_edit).performClick();
        select(type);
    }

    /** In edit mode, taps the card of this type to select it. */
    private void select(int type) {
        View card = card(type).itemView;
        // 10 px in from the left and halfway down, away from the dots that menu taps near the
        // right edge.
        tap(service.recyclerView, card.getLeft() + 10, (card.getTop() + card.getBottom()) / 2);
    }

    /** Taps the dots of the selected card of this type and picks this row of its menu. */
    private void menu(int type, int row) {
        View card = card(type).itemView;
        // 5 px in from the right edge, where the selected card's dots are; the menu row is then
        // clicked in the popup's list.
        tap(service.recyclerView, card.getRight() - 5, (card.getTop() + card.getBottom()) / 2);
        ((RecyclerView) popup().findViewById(R.id.rv_common)).getChildAt(row).performClick();
        layout();
    }

    /** The newest popup window, laid out over the screen. */
    private static View popup() {
        // The newest window the shadow window manager holds is taken as the popup just shown.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(App.instance.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View top = windows.get(windows.size() - 1);
        DisplayMetrics metrics = App.instance.getResources().getDisplayMetrics();
        // A RecyclerView has no children until laid out, so the popup is laid out over the screen
        // before rows are reached by getChildAt.
        top.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        return top;
    }

    /** A column of the nositem row of this type, as stored. */
    private static int stored(String column, int type) {
        // column is put into the SQL as it is, so callers can pass count(*) or the quoted `order`,
        // which is an SQL keyword. Only the first row is read, and count(*) always gives one.
        try (Cursor cursor = new DatabaseHelper(App.instance, "NegativeOneScreen", null, 1).getReadableDatabase()
                .rawQuery("select " + column + " from nositem where type=?", new String[]{String.valueOf(type)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        layout();
    }

    /** The state CardPresenter's signature check gives on the app's own device. */
    private void pass() {
        // Forces the signatureValid field of the service's presenter.
        ReflectionHelpers.setField(ReflectionHelpers.getField(service, "presenter"), "signatureValid", true);
    }

    /** A finger dragging a slider from its left towards its right. */
    private void drag(View slider) {
        // Down at x 10, then moves to 30 and 150 along the same line, then up at 150; idle lets
        // the posted writes run.
        touch(slider, MotionEvent.ACTION_DOWN, 10, 10);
        touch(slider, MotionEvent.ACTION_MOVE, 30, 10);
        touch(slider, MotionEvent.ACTION_MOVE, 150, 10);
        touch(slider, MotionEvent.ACTION_UP, 150, 10);
        Host.idle();
    }

    /** The host's usage stats tell that the package was last used this many ms ago. */
    private static void used(String packageName, long ago) {
        long now = System.currentTimeMillis();
        // The daily bucket starts a minute ago, and its last timestamp and last use are both ago
        // ms back.
        shadowOf((UsageStatsManager) App.instance.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - ago).setLastTimeUsed(now - ago).build());
    }

    /** A daily usage bucket from first to last in which the package was last used at used. */
    private static void bucket(String packageName, long first, long last, long used) {
        shadowOf((UsageStatsManager) App.instance.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(first).setLastTimeStamp(last).setLastTimeUsed(used).build());
    }

    /** Installs a package with a launcher activity .Main. */
    private static void install(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(App.instance.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Labels the app with nonLocalizedLabel, so Mail and News show as given.
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter on .Main makes the app count as launchable to queries for
        // launcher activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // addIntentFilterForActivity declares a checked exception, which is rethrown unchecked
            // here.
            pm.addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Switches these contents on in settings, starts the service, opens the panel. */
    private void start(String... switches) throws Exception {
        for (String key : switches) PreferenceStore.putValue(key, "boolean", true);
        controller = Host.startService();
        service = controller.get();
        service.showNos();
        layout();
        // The action bar card is there whenever the panel opens, so its absence means the panel
        // failed to show.
        assertNotNull(card(10));
    }

    /** The cards as CardPresenter hands them to the panel once its checks pass. */
    private void show(int... types) {
        List<ItemData> items = new ArrayList<>();
        // Ids start at 100 and each type gets its position in the list, so the types show in the
        // given order.
        for (int i = 0; i < types.length; i++) items.add(new ItemData(100 + i, types[i], null, i, -10, -10, null, -1));
        service.onItemsLoaded(items);
        layout();
    }

    /** Runs posted work, then measures and lays out the panel as the display does. */
    private void layout() {
        Host.idle();
        DisplayMetrics metrics = App.instance.getResources().getDisplayMetrics();
        service.nosView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        service.nosView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // Idles the main looper 20 ms more so short delayed posts from this layout also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @SuppressWarnings("unchecked")
    private <T extends CardHolder> T card(int type) {
        RecyclerView cards = service.recyclerView;
        for (int i = 0; i < cards.getChildCount(); i++) {
            CardHolder holder = (CardHolder) cards.getChildViewHolder(cards.getChildAt(i));
            if (holder.getCardView().getNOSItem().getType() == type) return (T) holder;
        }
        return null;
    }

    /** Waits until the card of this type shows the text, then clicks the cell that shows it. */
    private void click(int type, String text) {
        cell(type, text).performClick();
        Host.idle();
    }

    /** Waits until the card of this type shows the text; gives the cell that shows it. */
    private View cell(int type, String text) {
        // Lays out again on every poll, since a card can appear or change only after posted work
        // and a fresh layout.
        assertTrue(Host.await(() -> {
            layout();
            return card(type) != null && cell(card(type).itemView, text) != null;
        }));
        return cell(card(type).itemView, text);
    }

    /** The list cell (a RecyclerView's child) that holds a TextView with this text. */
    private static View cell(View view, String text) {
        // Depth first. A matching TextView climbs to its ancestor that is a direct child of a
        // RecyclerView, so the caller gets the clickable row and not the label.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static Intent next() {
        // Activities started from the service's context are read from the application's shadow;
        // none started fails here.
        Intent intent = shadowOf(App.instance).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Drags the selected card's bottom handle down by dy in one quick stroke. */
    private void dragBottom(View card, int dy) {
        // One move straight to the end makes a quick stroke; x 50 starts on the selected card's
        // bottom handle.
        touch(service.recyclerView, MotionEvent.ACTION_DOWN, 50, card.getBottom());
        touch(service.recyclerView, MotionEvent.ACTION_MOVE, 50, card.getBottom() + dy);
        touch(service.recyclerView, MotionEvent.ACTION_UP, 50, card.getBottom() + dy);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
