/*
 * Follows the launch path end to end. The package's launch intent must name RouteActivity, which
 * forwards to SettingsActivity while it is being set up. The settings screen it opens must carry
 * the switch and backup preferences.
 */
package com.example.xf.negativeonescreen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.picker.RouteActivity;
import com.example.xf.negativeonescreen.pro.picker.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainSettingsScreen() {
        // Every later step reaches the package through App.instance, so it must already be set
        // when the test body runs.
        assertNotNull(App.instance);
        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        assertEquals(RouteActivity.class.getName(), launch.getComponent().getClassName());

        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, launch).setup().get();
        // The intent RouteActivity started while setup drove it through its lifecycle; if it
        // started nothing, this is null and the next line fails on getComponent.
        Intent next = shadowOf(route).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        // The forwarded intent is passed on unchanged, so SettingsActivity sees whatever extras
        // RouteActivity put on it.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertNotNull(settings.findPreference("switch"));
        assertNotNull(settings.findPreference("backup"));
    }
}
