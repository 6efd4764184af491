/*
 * Tests the main settings screen reached from the launcher through RouteActivity. The service
 * switch walks through three steps: the storage permission, the overlay permission, then the
 * accessibility settings. On resume the switch mirrors whether the service is running. With to_as
 * off, the switch starts the service directly instead. The static helpers are shared with other
 * screen tests. They lay out a PreferenceActivity list and find rows by preference key, then tap
 * rows, read a row's switch, open the screen a row leads to, and install fake apps with an intent
 * filter.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen from the launcher: the service switch with its permission steps, and the
 * switch following the running service. Also holds the row helpers the other screen tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Set only when a test starts the service through Host.startService.
     */
    private ServiceController<NosService> service;

    @After
    public void tearDown() {
        if (NosService.instance != null) service.destroy();
    }

    @Test
    public void switchAsksForStorageAndOverlayThenOpensAccessibilitySettingsAndFollowsTheService() throws Exception {
        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        // The launcher intent opens RouteActivity, which starts the main screen; the test reuses
        // that started intent.
        Intent main = shadowOf(Robolectric.buildActivity(RouteActivity.class, launch).setup().get()).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, main).setup();
        SettingsActivity screen = controller.get();

        tap(screen, "switch");
        // The first tap requests only storage and shows a dialog.
        assertArrayEquals(new String[]{STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The user grants it in the permission dialog, which covered the screen meanwhile.
        shadowOf(App.instance).grantPermissions(STORAGE);
        // Pausing and resuming stands for the permission dialog covering the screen and then
        // leaving it. Clearing the started activities keeps the next lookup on the overlay
        // request.
        controller.pause().resume();
        shadowOf(screen).clearNextStartedActivities();

        tap(screen, "switch");
        Intent overlay = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request targets this app through its package: uri.
        assertEquals("package:" + App.instance.getPackageName(), overlay.getDataString());
        assertEquals(App.instance.getString(R.string.window_permission), ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();

        tap(screen, "switch");
        // With both permissions granted, the tap opens the accessibility settings and shows the as
        // toast.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(App.instance.getString(R.string.as), ShadowToast.getTextOfLatestToast());

        // The user switches the service on there; Android creates it and the screen follows.
        service = Host.startService();
        controller.pause().resume();
        // Resume reads the running service, so the switch shows on.
        assertTrue(checked(screen, "switch"));
        tap(screen, "switch");
        // Tapping while the service is on makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        controller.pause().resume();
        // Once the service is destroyed, resume shows the switch off.
        assertFalse(checked(screen, "switch"));
    }

    @Test
    public void withToAsOffTheSwitchStartsTheServiceItself() {
        shadowOf(App.instance).grantPermissions(STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // With to_as false, the switch skips the accessibility settings.
        PreferenceStore.putValue("to_as", "boolean", false);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(screen, "switch");
        assertEquals(NosService.class.getName(), shadowOf(App.instance).getNextStartedService().getComponent().getClassName());
        assertTrue(checked(screen, "switch"));
    }

    /** Lays the screen's list out as its window would and returns the row showing the key. */
    public static View row(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        // Lays the list out at 1080 by 4000 pixels so enough rows exist as children. A row beyond
        // that height is never a child, so the lookup fails with "no row".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The same index serves the adapter and the children, which only lines up while the first
        // visible position is 0, as it is after this fresh layout from the top.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by identity against the Preference object for the key.
            if (list.getItemAtPosition(i) == screen.findPreference(key)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps a row: a row with its own click listener takes the tap, any other goes to the list. */
    public static void tap(PreferenceActivity screen, String key) {
        View row = row(screen, key);
        // performClick returns false when the row has no click listener. The click then goes
        // through the list's item click, which is the path for ordinary preference rows.
        if (!row.performClick()) {
            ListView list = screen.getListView();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        // Runs work the tap posted, such as started activities or dialogs.
        Host.idle();
    }

    /** What the row's switch shows. */
    public static boolean checked(PreferenceActivity screen, String key) {
        return ((Switch) row(screen, key).findViewById(R.id.s_switch)).isChecked();
    }

    /** Opens the screen a main screen row leads to, by the intent the row starts. */
    public static <T extends PreferenceActivity> ActivityController<T> open(Class<T> type, String key) {
        // A fresh main screen is built for each call.
        SettingsActivity main = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(main, key);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Returned after setup so callers can get the activity or drive its lifecycle.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Installs an app with one activity answering the filter, as the package manager lists it. */
    static void install(String pkg, String label, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager packages = shadowOf(App.instance.getPackageManager());
        packages.installPackage(info);
        // The label is set after installPackage, which leaves info with an applicationInfo to
        // write into.
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        // The activity shares the app's info, so the package manager shows it under the given
        // label, such as "Test Pack".
        packages.addActivityIfNotPresent(activity).applicationInfo = info.applicationInfo;
        packages.addIntentFilterForActivity(activity, filter);
    }
}
