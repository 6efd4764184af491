/*
 * Drives the activity picker end to end under Robolectric with one fake launcher app and the
 * activity kind switched on. Each screen is built from the intent its predecessor started: the "+"
 * screen, then the editor, then the app list. Rows are found by their visible labels through row
 * and rows, and menu fires a popup entry directly. Answers are then passed back innermost first,
 * list to editor and editor to "+", before the activity table is read, so the stored row proves
 * the whole chain worked.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.storage.AppItemTable;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * Activity (EditItemActivity "34" through AppListActivity): a package opens into its activities,
 * whose popup tests one or selects it into table activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void activityFromExpandedPackageIsTestedThenSelectedIntoActivityTable() {
        AppPickerActivityTest.install("com.tencent.mm", "微信", "com.tencent.mm.ui.LauncherUI");
        // pick(1) taps kind 1 only if it is offered, and it is offered only with this switch on.
        // Without the switch nothing starts, and toEdit.intent fails.
        PreferenceStore.putValue("activity", "boolean", true);
        ContentPickActivity pick = ContentPickActivityTest.pick(1);
        ShadowActivity.IntentForResult toEdit = shadowOf(pick).getNextStartedActivityForResult();
        Activity edit = Robolectric.buildActivity(EditItemActivity.class, toEdit.intent).setup().get();
        ShadowActivity.IntentForResult toList = shadowOf(edit).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(AppListActivity.class, toList.intent).setup().get();

        // The app row exists only once the list has loaded, so the lookup is polled. A null from
        // row keeps the wait going until the row has been bound.
        assertTrue(Host.await(() -> row(list, "微信") != null));
        // The row just above the app is its letter header.
        assertEquals("W", ((TextView) rows(list).getChildAt(rows(list).indexOfChild(row(list, "微信")) - 1)).getText().toString());
        // Expanding the app adds its activities as rows labelled by tv_activity_name.
        row(list, "微信").performClick();
        View activity = row(list, "com.tencent.mm.ui.LauncherUI");

        // The test entry starts the activity itself, so the next started intent names its class.
        menu(list, activity, R.id.test);
        Intent tested = shadowOf(list).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", tested.getComponent().getClassName());

        // Select finishes the list with its result. The editor finishes only after receiving that
        // answer, so answers go back innermost first.
        menu(list, activity, R.id.select);
        ContentPickActivityTest.answer(edit, toList, list);
        ContentPickActivityTest.answer(pick, toEdit, edit);

        // One row, keyed by the package, with the chosen activity class as alias and the app label
        // as name.
        List<BaseItem> stored = ContentPickActivityTest.load(new AppItemTable("activity"));
        assertEquals(1, stored.size());
        assertEquals("com.tencent.mm", stored.get(0).getKey());
        assertEquals("com.tencent.mm.ui.LauncherUI", ((PackageItem) stored.get(0)).getAlias());
        assertEquals("微信", stored.get(0).getName());
    }

    /** Taps the row and picks the given entry of the popup it opens. */
    private static void menu(Activity list, View row, int id) {
        row.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called with the item looked up by id, so no rendered popup view is
        // needed.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static RecyclerView rows(Activity list) {
        return ShortcutPickerActivityTest.layout(list.findViewById(R.id.rv_common));
    }

    /** The row showing the text as its app name or activity name, or null. */
    private static View row(Activity list, String text) {
        RecyclerView view = rows(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // App rows and activity rows use different label ids. Hidden labels are skipped, so
            // text left in a gone view never matches.
            for (int id : new int[]{R.id.tv_app_name, R.id.tv_activity_name}) {
                TextView label = child.findViewById(id);
                if (label != null && label.getVisibility() == View.VISIBLE && text.equals(label.getText().toString()))
                    return child;
            }
        }
        return null;
    }
}
