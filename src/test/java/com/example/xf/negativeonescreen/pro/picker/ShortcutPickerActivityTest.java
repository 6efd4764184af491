/*
 * Walks the shortcut picker end to end. open() taps the shortcut entry of a ContentPickActivity
 * from ContentPickActivityTest.pick(2) and builds the picker from the started intent. It keeps
 * pick and started in fields so ContentPickActivityTest.answer can return the picker's result,
 * which means every answer needs a fresh open() first. first() polls until a titled panel has
 * bound items, using layout() to force measure and layout without a frame. installMaker and
 * declareStaticShortcut fake other apps: the latter swaps in Resources that serve an inline
 * shortcuts XML. Stored rows are read back from table shortcut, and their "package;base64 parcel"
 * keys are decoded by intent().
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.storage.TableStore;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Shortcut (ShortcutPickerActivity): its seven panels; a panel's action and an app's
 * CREATE_SHORTCUT answer are stored in table shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutPickerActivityTest {
    /**
     * The panel titles, in display order. Panels are found by these exact strings, and the last
     * one lists apps that answer CREATE_SHORTCUT.
     */
    private static final String[] PANELS = {"全局负一屏", "支付宝", "微信(Root)", "酷安(Root)", "网易云音乐(Root)",
            "静态ShortCut", "系统快捷方式"};

    private ContentPickActivity pick;
    private ShadowActivity.IntentForResult started;

    @Test
    public void panelActionsAndAnAppsCreatedShortcutAreStored() throws Exception {
        installMaker();
        declareStaticShortcut("com.example.mail", "com.example.mail.Inbox");
        PreferenceStore.putValue("shortcut", "boolean", true);

        // The first six panels each get a fresh picker. Their first icon is tapped and the result
        // answered, storing one row per panel in tap order.
        for (int p = 0; p < 6; p++) {
            Activity picker = open();
            first(picker, PANELS[p]).performClick();
            ContentPickActivityTest.answer(pick, started, picker);
        }

        Activity picker = open();
        View maker = first(picker, PANELS[6]);
        // The first icon in the last panel is the maker app, shown under its installed label.
        assertEquals("Maker", ((TextView) maker.findViewById(R.id.tv_name)).getText().toString());
        maker.performClick();
        ShadowActivity.IntentForResult create = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.example.maker.MakeShortcut", create.intent.getComponent().getClassName());
        // Stands in for the maker app's reply: a VIEW intent, given as EXTRA_SHORTCUT_INTENT, plus
        // a name.
        shadowOf(picker).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Maker link"));
        ContentPickActivityTest.answer(pick, started, picker);

        // Seven rows come back in tap order, and each row's type is pinned to the value listed at
        // the same index.
        List<BaseItem> rows = ContentPickActivityTest.load(new TableStore("shortcut"));
        assertEquals(7, rows.size());
        int[] types = {12, 0, 3, -2, -1, 9, 4};
        for (int i = 0; i < 7; i++) assertEquals(types[i], ((ActionItem) rows.get(i)).getType());
        assertEquals("区域截屏", rows.get(0).getName());
        // Row 5 comes from the static shortcut. Its label is resolved through the getString
        // override in declareStaticShortcut, and its data comes from the inline XML.
        assertEquals("Compose", rows.get(5).getName());
        assertEquals("mailto:a@example.com", intent(rows.get(5), "com.example.mail").getDataString());
        assertEquals("Maker link", rows.get(6).getName());
        assertEquals("https://example.com/x", intent(rows.get(6), "com.example.maker").getDataString());
    }

    @Test
    public void theCreditScoreTileOpensItsOwnPage() {
        PreferenceStore.putValue("shortcut", "boolean", true);
        Activity picker = open();
        // The parent of a panel's first icon is that panel's inner list, so all of the panel's
        // tiles can be searched by name.
        RecyclerView tiles = (RecyclerView) first(picker, PANELS[1]).getParent();
        for (int i = 0; i < tiles.getChildCount(); i++)
            if ("芝麻信用".equals(((TextView) tiles.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()))
                tiles.getChildAt(i).performClick();
        // Clicking the tile puts the picked BaseItem into the result intent as "item", and its key
        // must be this exact URI.
        assertEquals("alipayqr://platformapi/startapp?saId=20000118",
                ((BaseItem) shadowOf(picker).getResultIntent().getSerializableExtra("item")).getKey());
    }

    @Test
    public void theEmptyRowLeftWhenTheMakerGoesPicksNothing() throws Exception {
        installMaker();
        PreferenceStore.putValue("shortcut", "boolean", true);
        Activity picker = open();
        // The inner row is captured before the maker is removed, so the same view can be checked
        // after the panels rebind.
        RecyclerView row = (RecyclerView) first(picker, PANELS[6]).getParent();
        shadowOf(App.instance.getPackageManager()).removeActivity(new ComponentName("com.example.maker", "com.example.maker.MakeShortcut"));
        RecyclerView panels = picker.findViewById(R.id.rv_common);
        // Rebinding the outer list makes the last panel reload its apps, and with the maker gone
        // it falls back to a single placeholder tile.
        panels.getAdapter().notifyDataSetChanged();
        // Both lists are laid out again on every poll until the placeholder label shows in the
        // first tile.
        assertTrue(Host.await(() -> {
            layout(panels);
            return "无".equals(((TextView) layout(row).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        }));
        row.getChildAt(0).performClick();
        // Tapping the placeholder must start no activity at all.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
    }

    /** An app whose activity answers CREATE_SHORTCUT. */
    private static void installMaker() throws Exception {
        AppPickerActivityTest.install("com.example.maker", "Maker", "com.example.maker.MakeShortcut");
        // The filter is what makes the maker show up in the panel of CREATE_SHORTCUT answerers.
        shadowOf(App.instance.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.maker", "com.example.maker.MakeShortcut"),
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
    }

    /** The intent a stored "package;base64 parcel" key names. */
    private static Intent intent(BaseItem row, String pkg) {
        // A limit of 2 splits only at the first ';', so base64 text after it is kept whole. The
        // first part must be the expected package.
        String[] key = row.getKey().split(";", 2);
        assertEquals(pkg, key[0]);
        byte[] bytes = Base64.decode(key[1], 0);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // The position has to be reset after unmarshall; otherwise createFromParcel would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Installs an app whose launcher activity declares static shortcuts (android.app.shortcuts
     * meta-data) in its own resources, as the package manager serves another app's resources.
     */
    private static void declareStaticShortcut(String pkg, String activity) throws Exception {
        AppPickerActivityTest.install(pkg, "Mail", activity);
        // The launcher activity's meta-data points android.app.shortcuts at a resource id. The
        // getXml override below answers with the inline XML whatever id is asked for.
        ActivityInfo info = App.instance.getPackageManager().getActivityInfo(new ComponentName(pkg, activity), 0);
        info.metaData = new Bundle();
        info.metaData.putInt("android.app.shortcuts", 0x7f140001);
        shadowOf(App.instance.getPackageManager()).addOrUpdateActivity(info);
        // The icon and label are written as "@" followed by a decimal resource id, and the proxy
        // below turns them back into ints.
        String xml = "<shortcuts xmlns:android='http://schemas.android.com/apk/res/android'>"
                + "<shortcut android:shortcutId='compose' android:icon='@2131165185' android:shortcutShortLabel='@2131165186'>"
                + "<intent android:action='android.intent.action.SENDTO' android:data='mailto:a@example.com'"
                + " android:targetPackage='" + pkg + "' android:targetClass='" + pkg + ".Compose'/>"
                + "</shortcut></shortcuts>";
        Resources own = App.instance.getResources();
        // ShadowPackageManager.resources maps the package to this Resources object, so loading the
        // package's resources yields the overrides.
        ShadowPackageManager.resources.put(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(new StringReader(xml));
                    // The proxy answers getAttributeResourceValue by parsing the digits after '@'
                    // in the raw value, taking the first argument as the attribute index. close
                    // does nothing, and every other call goes on to the pull parser.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) ->
                                    method.getName().equals("getAttributeResourceValue")
                                            ? Integer.valueOf(parser.getAttributeValue((int) args[0]).substring(1))
                                            : method.getName().equals("close") ? null : method.invoke(parser, args));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public String getString(int id) {
                // Only the shortcut label id resolves to "Compose"; every other id goes to the
                // app's own resources.
                return id == 2131165186 ? "Compose" : super.getString(id);
            }
        });
    }

    /** Taps "shortcut" in the "+" dialog and opens the picker it starts. */
    private Activity open() {
        // Each call replaces pick and started, so the later answer() goes to the newest "+"
        // dialog.
        pick = ContentPickActivityTest.pick(2);
        started = shadowOf(pick).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ShortcutPickerActivity.class, started.intent).setup().get();
    }

    /** The first icon of the panel with the given title, once the panel has its items. */
    private static View first(Activity picker, String title) {
        // A one-element array carries the found list out of the lambda, which can only capture
        // effectively final locals.
        RecyclerView[] inner = new RecyclerView[1];
        Host.await(() -> {
            RecyclerView list = layout(picker.findViewById(R.id.rv_common));
            for (int i = 0; i < list.getChildCount(); i++) {
                View panel = list.getChildAt(i);
                if (title.equals(((TextView) panel.findViewById(R.id.tv_title)).getText().toString()))
                    inner[0] = layout(panel.findViewById(R.id.rv_common));
            }
            // The panel counts as ready once its first icon has a tag, which means it has been
            // bound to an item.
            return inner[0] != null && inner[0].getChildAt(0).getTag() != null;
        });
        assertNotNull(title, inner[0]);
        return inner[0].getChildAt(0);
    }

    /** Measures and lays the list out on a tall screen, as a frame would. */
    static RecyclerView layout(RecyclerView view) {
        // An exact 1080 by 20000 size gives room for every row, so all children exist after a
        // single layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return view;
    }
}
