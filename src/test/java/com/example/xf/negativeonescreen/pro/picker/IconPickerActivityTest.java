/*
 * Exercises the panel's background colour and icon pack settings and the ball image choice, all
 * driven through IconPickerActivity under Robolectric. Before each test, aapt builds a real icon
 * pack APK from generated XML. The pack is then installed as an app that answers the ADW themes
 * action, and its Resources are registered under its package name. Each test opens a screen
 * through the SettingsActivityTest helpers and builds every started picker from the intent the
 * screen recorded. It then clicks rows and passes results back with deliver. tearDown clears
 * IconLoader's pack so the singleton does not carry it into later tests.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.install;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.open;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.util.IconLoader;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Panel look (background colour, icon pack and the icons IconLoader then shows) and the ball's
 * own image (common, album or a pack icon), both through IconPickerActivity, with an icon pack
 * app installed as Android installs one.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPickerActivityTest {
    /**
     * Used as the manifest package, the installed app, the resources key, the exported file name
     * and the stored preference values, so all of these must agree.
     */
    private static final String PACK = "org.test.iconpack";

    @Before
    public void installIconPack() throws Exception {
        // A fresh temporary directory for each test, so successive builds never share files.
        File dir = Files.createTempDirectory("iconpack").toFile();
        String android = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
        write(dir, "AndroidManifest.xml", "<manifest " + android + " package=\"" + PACK + "\"/>");
        // A broken item, then two for one app: the export keeps the first of them.
        write(dir, "res/xml/appfilter.xml", "<resources><item component=\"broken\" drawable=\"ic_other\"/>"
                + item("ic_target") + item("ic_other") + "</resources>");
        // One category and the single icon ic_target; IconPackActivity's list is later awaited at
        // two rows, and the second row is expected to yield ic_target.
        write(dir, "res/xml/drawable.xml", "<resources><category title=\"All\"/><item drawable=\"ic_target\"/></resources>");
        // The two drawables get distinct colours so the test can tell which appfilter item won:
        // 0xff123456 means ic_target.
        write(dir, "res/drawable/ic_target.xml", "<color " + android + " android:color=\"#ff123456\"/>");
        write(dir, "res/drawable/ic_other.xml", "<color " + android + " android:color=\"#ff654321\"/>");
        String apk = new File(dir, "pack.apk").getPath();
        // Needs aapt on the PATH and the framework APK at that path. The exit code is asserted so
        // a failed build stops the test here instead of surfacing later as a missing pack.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk).inheritIO().start().waitFor());

        // The picker is expected to list apps that answer this action with the default category,
        // which is why the pack is installed with this filter.
        IntentFilter themes = new IntentFilter("org.adw.launcher.THEMES");
        themes.addCategory(Intent.CATEGORY_DEFAULT);
        install(PACK, "Test Pack", themes);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk);
        Resources host = App.instance.getResources();
        // The APK's Resources are built with the host's metrics and configuration, then keyed by
        // package so lookups for PACK resolve against the built APK.
        ShadowPackageManager.resources.put(PACK, new Resources(assets, host.getDisplayMetrics(), host.getConfiguration()));
    }

    @After
    public void tearDown() {
        // IconLoader is a singleton, so the pack chosen in a test would otherwise outlive it.
        IconLoader.getInstance().setIconPack(null);
    }

    @Test
    public void panelTakesBackgroundColourAndIconPackWhoseIconsIconLoaderThenShows() throws Exception {
        SettingsActivity2 screen = open(SettingsActivity2.class, "nos_settings").get();
        tap(screen, "nos_bg");
        // The colour editor is a PopupWindow, fetched as the latest one the application has shown.
        PopupWindow popup = shadowOf(App.instance).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_color_code)).setText("#ff336699");
        popup.getContentView().findViewById(R.id.btn_finish).performClick();
        // The colour is stored as an ARGB int; "#ff336699" parses to 0xff336699, which is negative
        // as a Java int.
        assertEquals(0xff336699, PreferenceStore.getValue("nos_bg", "int", 0));
        assertFalse(popup.isShowing());

        tap(screen, "nos_iconpack");
        Activity picker = Robolectric.buildActivity(IconPickerActivity.class,
                shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
        // Two rows are awaited; the installed pack is expected at index 1.
        RecyclerView packs = rows(picker, 2);
        assertEquals("Test Pack", ((TextView) packs.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
        packs.getChildAt(1).performClick();
        // Choosing a pack writes its exported appfilter to ROOT_PATH/iconpack/<package>.xml before
        // the picker answers.
        assertTrue(new File(PathConstants.ROOT_PATH + "iconpack/" + PACK + ".xml").exists());
        deliver(picker, screen);
        assertEquals(PACK, PreferenceStore.getValue("nos_iconpack", "string", null));

        ImageView icon = new ImageView(screen);
        // com.target.app has two appfilter items; the first, ic_target, must win, and the item
        // with the unusable component must not stop the load.
        IconLoader.getInstance().loadIcon(icon, "com.target.app");
        // Loading is asynchronous, so the test polls until a ColorDrawable is set.
        assertTrue(Host.await(() -> icon.getDrawable() instanceof ColorDrawable));
        assertEquals(0xff123456, ((ColorDrawable) icon.getDrawable()).getColor());
        // The exported file must be closed again once the icons have been read.
        assertFalse(Host.isOpen(PathConstants.ROOT_PATH + "iconpack/" + PACK + ".xml"));
    }

    @Test
    public void ballImageComesFromAlbumPackIconOrCommon() {
        SelfDefineSettingsActivity screen = open(SelfDefineSettingsActivity.class, "sb_settings").get();
        String album = PathConstants.ROOT_PATH + "image/a.png";
        // Choice 1 is the album, which starts ImageCropActivity for a result.
        Activity picker = pick(screen, 1);
        Intent crop = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen reports its file through the "image" extra, which the picker passes on
        // unchanged as the stored path.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image", album));
        deliver(picker, screen);
        assertEquals(album, PreferenceStore.getValue("sb_bg_path", "string", null));

        picker = pick(screen, 2);
        Activity pack = Robolectric.buildActivity(IconPackActivity.class,
                shadowOf(picker).peekNextStartedActivityForResult().intent).setup().get();
        rows(pack, 2).getChildAt(1).performClick();
        // A pack icon's result travels two hops, pack to picker and then picker to screen, and
        // must be delivered in that order.
        deliver(pack, picker);
        deliver(picker, screen);
        // A pack icon is stored as "drawable/<package>/<drawable name>", here
        // "drawable/org.test.iconpack/ic_target".
        assertEquals("drawable/" + PACK + "/ic_target", PreferenceStore.getValue("sb_bg_path", "string", null));

        // Choice 0, the common image, clears the stored path back to null.
        deliver(pick(screen, 0), screen);
        assertNull(PreferenceStore.getValue("sb_bg_path", "string", null));
    }

    /** Taps the ball image row, then a choice in the picker it opens; returns the picker. */
    private static Activity pick(SelfDefineSettingsActivity screen, int choice) {
        // Each call taps the row again, so the screen's newest started request is this picker.
        tap(screen, "sb_self_define");
        Activity picker = Robolectric.buildActivity(IconPickerActivity.class,
                shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
        // The picker shows three choices: 0 is common, 1 is the album, 2 is a pack icon.
        rows(picker, 3).getChildAt(choice).performClick();
        return picker;
    }

    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.rv_common);
        // The list fills in asynchronously; the wait ends only when exactly count children exist,
        // and the test fails if that never happens.
        assertTrue(Host.await(() -> list.getChildCount() == count));
        return list;
    }

    /** Hands an activity's result back to the one that started it. */
    private static void deliver(Activity from, Activity to) {
        // getNextStartedActivityForResult removes the request from the queue, so each delivery
        // answers the oldest unanswered start, and calls must follow start order.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String item(String drawable) {
        // The appfilter component format ComponentInfo{package/class}, pointing both items at the
        // same app.
        return "<item component=\"ComponentInfo{com.target.app/com.target.app.Main}\" drawable=\"" + drawable + "\"/>";
    }

    private static void write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        // Creates subfolders such as res/xml and res/drawable as needed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
