/*
 * Opens each settings screen with no licence present. Gated rows must show a greyed title, answer
 * with the cant_use toast and store nothing, while the rows next to them still work. Rows are
 * found with the SettingsActivityTest helpers, and their title colour is read from
 * android.R.id.title. Every gated action goes through cantUse, which clears old toasts, runs the
 * action, idles and expects cant_use. The test ends by checking that none of the gated keys was
 * ever written to the shared preferences.
 */
package com.example.xf.negativeonescreen.pro.preference;

import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.checked;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.open;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.row;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.picker.BasePreferenceActivity;
import com.example.xf.negativeonescreen.pro.picker.BlacklistSettingsActivity;
import com.example.xf.negativeonescreen.pro.picker.IconSettingsActivity;
import com.example.xf.negativeonescreen.pro.picker.JumpKeywordsActivity;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence gate of each custom preference kind on a device without the licence: gated rows
 * show greyed, answer cant_use and store nothing, while their neighbours work.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensedPreferencesTest {
    /**
     * The title colour of gated rows; ungated rows in the same screen show Color.DKGRAY.
     */
    private static final int GREYED = 0xFFAAAAAA;

    @Test
    public void gatedRowsStayGreyedAndAnswerCantUseWhileOthersWork() {
        PreferenceActivity general = open(BasePreferenceActivity.class, "general_settings").get();
        assertEquals(GREYED, title(general, "note"));
        assertEquals(Color.DKGRAY, title(general, "image"));
        cantUse(() -> tap(general, "note"));
        assertFalse(checked(general, "note"));
        tap(general, "image");
        // The fallback default is true, so reading false proves that the tap on image wrote a
        // value.
        assertEquals(false, PreferenceStore.getValue("image", "boolean", true));

        assertEquals(GREYED, title(general, "click_icon_behavior"));
        // The gated list row refuses when an entry is picked, whereas the trigger_way list stores
        // its third entry as "suspension_ball".
        cantUse(() -> choose(general, "click_icon_behavior", 1));
        choose(general, "trigger_way", 2);
        assertEquals("suspension_ball", PreferenceStore.getValue("trigger_way", "string", null));

        tap(general, "brightness");
        PreferenceActivity brightness = Robolectric.buildActivity(IconSettingsActivity.class,
                shadowOf(general).getNextStartedActivity()).setup().get();
        // This row's title has its own colour, and its gate fires only when the dialog is
        // confirmed, not when the row is tapped.
        assertEquals(0xFF999999, title(brightness, "max_brightness_value"));
        tap(brightness, "max_brightness_value");
        cantUse(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        PreferenceActivity jump = open(JumpKeywordsActivity.class, "jump_settings").get();
        cantUse(() -> tap(jump, "notification_auto_jump"));
        PreferenceActivity blacklist = open(BlacklistSettingsActivity.class, "blacklist_settings").get();
        assertEquals(GREYED, title(blacklist, "nos_blacklist"));
        cantUse(() -> tap(blacklist, "nos_blacklist"));
        // The gated taps on both screens must have started no activity.
        assertNull(shadowOf(jump).getNextStartedActivity());
        assertNull(shadowOf(blacklist).getNextStartedActivity());

        // None of these keys may exist at all, not even with a default value.
        for (String key : new String[]{"note", "click_icon_behavior", "max_brightness_value", "flag", "verify"}) {
            assertFalse(key, PreferenceStore.getSharedPreferences().contains(key));
        }
    }

    private static int title(PreferenceActivity screen, String key) {
        return ((TextView) row(screen, key).findViewById(android.R.id.title)).getCurrentTextColor();
    }

    /** Taps a list row and picks an entry in its dialog. */
    private static void choose(PreferenceActivity screen, String key, int entry) {
        tap(screen, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The entry index is zero-based, and Host.idle afterwards lets the resulting store write
        // or toast happen before assertions.
        shadowOf(dialog).clickOnItem(entry);
        Host.idle();
    }

    private static void cantUse(Runnable action) {
        // The reset makes sure a toast from an earlier action cannot satisfy this check.
        ShadowToast.reset();
        action.run();
        Host.idle();
        assertEquals(App.instance.getString(R.string.cant_use), ShadowToast.getTextOfLatestToast());
    }
}
