/*
 * Checks the multi-app picker, with launcher apps faked into the shadow package manager by
 * install, which AppListActivityTest also uses. The first test goes through the "+" screen twice
 * via open and finish. These share the pick and started fields, so open must come before finish,
 * and finish hands the picker's result back to that same pick. The second test builds the picker
 * with no starting intent and reads its result directly. Row lookups go by text: texts gives each
 * child's label in order, and row uses that index into the recycler view.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.storage.AppItemTable;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps (AppPickerActivity): launcher apps under pinyin letter headers, several picked at once,
 * the earlier choice pre-marked, the whole choice stored in table app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPickerActivityTest {

    @Test
    public void launcherAppsArePickedUnderPinyinLettersAndEarlierChoiceStaysMarked() {
        install("com.tencent.mm", "微信", "com.tencent.mm.ui.LauncherUI");
        install("com.eg.android.AlipayGphone", "支付宝", "com.eg.android.AlipayGphone.AlipayLogin");
        // Without this switch, kind 0 is not offered by the "+" dialog and open finds nothing
        // started.
        PreferenceStore.putValue("app", "boolean", true);

        Activity picker = open();
        List<String> shown = texts(picker);
        // Each letter header must sit right before its app, for example W at index i and the app
        // at i + 1. The list's text is the failure message.
        assertTrue(shown.toString(), shown.indexOf("W") >= 0 && shown.indexOf("W") + 1 == shown.indexOf("微信"));
        assertTrue(shown.toString(), shown.indexOf("Z") >= 0 && shown.indexOf("Z") + 1 == shown.indexOf("支付宝"));
        // A tap marks the app as chosen; finish then taps the OK header at row 0.
        row(picker, "微信").performClick();
        finish(picker);

        picker = open();
        // On reopening, the earlier choice is already marked by its row's background colour. The
        // second run's tap therefore adds to it, and both apps end up stored.
        assertEquals(0x33000000, ((ColorDrawable) row(picker, "微信").getBackground()).getColor());
        row(picker, "支付宝").performClick();
        finish(picker);

        // Two rows in pick order: the earlier app first, with its launcher activity as alias, then
        // the newly tapped one.
        List<BaseItem> rows = ContentPickActivityTest.load(new AppItemTable("app"));
        assertEquals(2, rows.size());
        assertEquals("com.tencent.mm", rows.get(0).getKey());
        assertEquals("com.tencent.mm.ui.LauncherUI", ((PackageItem) rows.get(0)).getAlias());
        assertEquals("支付宝", rows.get(1).getName());
    }

    @Test
    public void pickerOpenedWithoutAnEarlierChoiceReturnsThePickedApp() {
        install("com.tencent.mm", "微信", "com.tencent.mm.ui.LauncherUI");
        // Built with no intent, so there is no earlier choice to mark and no "+" screen to answer.
        Activity picker = Robolectric.buildActivity(AppPickerActivity.class).setup().get();
        Host.await(() -> texts(picker).contains("微信"));
        row(picker, "微信").performClick();
        ((RecyclerView) picker.findViewById(R.id.rv_common)).getChildAt(0).performClick();
        assertTrue(Host.await(picker::isFinishing));
        // The picked apps come back as a serializable list under the extra key app.
        List<BaseItem> apps = (List<BaseItem>) shadowOf(picker).getResultIntent().getSerializableExtra("app");
        assertEquals("com.tencent.mm", apps.get(0).getKey());
    }

    /**
     * Set by open and read by finish: the "+" activity and the request whose answer finish
     * delivers back. Each open overwrites both.
     */
    private ContentPickActivity pick;
    private ShadowActivity.IntentForResult started;

    /** Taps "apps" in the "+" dialog and opens the picker it starts. */
    private Activity open() {
        pick = ContentPickActivityTest.pick(0);
        // The picker starts after the dialog tap has been handled, so the request is polled for
        // before it is taken.
        Host.await(() -> shadowOf(pick).peekNextStartedActivityForResult() != null);
        started = shadowOf(pick).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(AppPickerActivity.class, started.intent).setup().get();
        // Waits for the first installed app's label, so every caller of open must have installed
        // it.
        Host.await(() -> texts(picker).contains("微信"));
        return picker;
    }

    /** Taps the OK header and hands the picker's answer back to the "+" activity. */
    private void finish(Activity picker) {
        ((RecyclerView) picker.findViewById(R.id.rv_common)).getChildAt(0).performClick();
        // The finish is awaited first, since answer asserts the picker is finishing.
        Host.await(picker::isFinishing);
        ContentPickActivityTest.answer(pick, started, picker);
    }

    private static View row(Activity picker, String name) {
        // indexOf gives -1 for absent text, and ViewGroup.getChildAt(-1) returns null, so a
        // missing name fails at the caller's tap.
        return ((RecyclerView) picker.findViewById(R.id.rv_common)).getChildAt(texts(picker).indexOf(name));
    }

    /** The text of each row: the OK header, a letter or an app's name. */
    private static List<String> texts(Activity picker) {
        RecyclerView list = ShortcutPickerActivityTest.layout(picker.findViewById(R.id.rv_common));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Headers are bare TextViews, while app rows keep their name in tv_item_name. A row of
            // any other shape gives a null label here.
            TextView label = child instanceof TextView ? (TextView) child : child.findViewById(R.id.tv_item_name);
            texts.add(label.getText().toString());
        }
        return texts;
    }

    /** Installs a package with one launcher activity, as the package manager lists it. */
    static void install(String pkg, String label, String activity) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // A non-localized label is shown as is, with no string resource behind it.
        app.nonLocalizedLabel = label;
        ActivityInfo act = new ActivityInfo();
        act.packageName = pkg;
        act.name = activity;
        act.applicationInfo = app;
        act.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // The package and its activity are registered separately. The MAIN/LAUNCHER filter added
        // below is what makes a launcher query return the activity.
        shadowOf(App.instance.getPackageManager()).installPackage(info);
        shadowOf(App.instance.getPackageManager()).addOrUpdateActivity(act);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.instance.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
    }
}
