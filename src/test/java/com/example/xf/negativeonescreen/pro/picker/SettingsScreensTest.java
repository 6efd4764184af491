/*
 * Drives the settings sub-screens in Robolectric: a screen is opened with the shared helpers from
 * SettingsActivityTest, a row is tapped or the screen's listener method is called directly, and
 * any started intent is used to build the next activity, whose result is fed back with
 * receiveResult. PreferenceStore is the shared state each test checks afterwards. The UsageAccess
 * shadow, registered through @Config, answers usage queries according to the app-op mode that
 * usageAccess() sets, so the mode must be set before the usage listener runs. The helpers keys,
 * editKeywords and app check a layout screen's keys, run a round trip through the text editor and
 * find a picker row by its label.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.install;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.open;
import static com.example.xf.negativeonescreen.pro.picker.SettingsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.RootShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The sub-screens: each card's layout screen (IconSettingsActivity), the usage switches, the
 * blacklist with root mode and notification settings, and the jump keywords. Rows that are
 * licence-gated (see LicensedPreferencesTest) reach their screen's listener only behind the
 * check, so those tests start there, at the screen's own listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsScreensTest.UsageAccess.class)
public class SettingsScreensTest {

    /**
     * Each card row starts IconSettingsActivity, and the keys it shows must be exactly the
     * card-prefixed ones, in screen order.
     */
    @Test
    public void eachCardRowOpensItsLayoutScreenWithTheKeysItsCardReads() {
        PreferenceActivity general = open(BasePreferenceActivity.class, "general_settings").get();
        // Every card kind gets the same three keys: its name joined with _column, _icon_size and
        // _text_size. For example "file" must give file_column, file_icon_size and file_text_size.
        for (String card : new String[]{"activity", "shortcut", "notification", "website", "contact", "file", "shell"}) {
            keys(general, card, card + "_column", card + "_icon_size", card + "_text_size");
        }
        // The volume and brightness rows open the same layout activity but with their own keys,
        // spelled as they stand.
        keys(general, "volumn", "toast_volumn_dialog");
        keys(general, "brightness", "max_brightness_value", "alpha_nos");
        PreferenceActivity usage = open(UsageSettingsActivity.class, "usage_settings").get();
        keys(usage, "mobile_usage", "mobile_usage_column");
        keys(usage, "app_usage", "app_usage_column", "app_usage_icon_size", "app_usage_text_size", "app_usage_show_count");

        // keys returns the opened layout screen, so the test can go on to tap rows inside it.
        PreferenceActivity apps = keys(general, "app", "app_column", "app_icon_size", "app_text_size");
        tap(apps, "app_column");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One press on iv_right followed by the positive button must leave 5 stored under
        // app_column.
        dialog.findViewById(R.id.iv_right).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.idle is called before the store is read, so work queued by the dialog has run.
        Host.idle();
        assertEquals(5, PreferenceStore.getValue("app_column", "int", 0));
        // The value must land under the card-prefixed key; a bare "column" key would be shared by
        // every card.
        assertFalse(PreferenceStore.getSharedPreferences().contains("column"));
    }

    /**
     * Both usage switches are checked through the screen's own onPreferenceChange, because the row
     * taps are gated.
     */
    @Test
    public void usageSwitchesRefuseWithoutUsageAccessAndTakeTheChangeWithIt() {
        // As installed, the app has no usage access: the app op stays at its default.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        UsageSettingsActivity screen = open(UsageSettingsActivity.class, "usage_settings").get();
        // With the mode at DEFAULT the shadow returns an empty list. The listener then refuses the
        // change by returning false, shows usage_info_permission, and starts the usage-access
        // settings screen for a result.
        assertFalse(screen.onPreferenceChange(screen.findPreference("app_usage"), true));
        assertEquals(App.instance.getString(R.string.usage_info_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // The user grants it on that screen.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // The same screen instance is reused after the grant, which shows that access is checked
        // again on every change. Now the shadow returns one stat, and the other switch is
        // accepted.
        assertTrue(screen.onPreferenceChange(screen.findPreference("mobile_usage"), true));
    }

    @Test
    public void blacklistIsPickedAsASetRootModeFollowsItsSwitchAndNotificationRowOpensSettings() {
        // Both apps get a MAIN/LAUNCHER filter, so both show up as launchable entries in the
        // picker.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.a", "Alpha", launcher);
        install("com.b", "Beta", launcher);
        // com.a is stored beforehand, so the picker opens with Alpha already marked.
        PreferenceStore.putValue("nos_blacklist", "set", Collections.singleton("com.a"));
        BlacklistSettingsActivity screen = open(BlacklistSettingsActivity.class, "blacklist_settings").get();

        screen.onPreferenceClick(screen.findPreference("nos_blacklist"));
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, request.intent).setup().get();
        RecyclerView apps = picker.findViewById(R.id.rv_common);
        // The count must exceed 1 because child 0 is the row that ends the pick (it is clicked
        // below) and has no item label. At least one app row has to be present besides it.
        assertTrue(Host.await(() -> apps.getChildCount() > 1));
        // Alpha comes marked from the stored set: the taps unmark it and mark Beta.
        app(apps, "Alpha").performClick();
        app(apps, "Beta").performClick();
        // Clicking child 0 makes the picker finish. The await waits for that before its result
        // code and intent are read.
        apps.getChildAt(0).performClick();
        assertTrue(Host.await(picker::isFinishing));
        // receiveResult hands the picker's result to the screen, as the system would once the
        // picker closes.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The stored set is replaced rather than merged: com.a is gone and only com.b remains.
        assertEquals(Collections.singleton("com.b"), PreferenceStore.getValue("nos_blacklist", "set", null));
        assertEquals(App.instance.getString(R.string.update_succeed), ShadowToast.getTextOfLatestToast());

        // rootMode is set to true first, so the assertion shows that the switch's false value is
        // written through to RootShell.rootMode.
        RootShell.rootMode = true;
        assertTrue(screen.onPreferenceChange(screen.findPreference("root_mode"), false));
        assertFalse(RootShell.rootMode);

        tap(screen, "notification_setting");
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("android", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * The keyword row is opened through the listener, and the text comes back from
     * TextEditActivity as an activity result.
     */
    @Test
    public void jumpKeywordsAreEditedThroughTextEditAndClearingThemClearsTheStoredOnes() {
        JumpKeywordsActivity screen = open(JumpKeywordsActivity.class, "jump_settings").get();
        Preference autoJump = screen.findPreference("notification_auto_jump");

        // The first edit starts from an empty field and types two comma-separated keywords. These
        // are stored verbatim, and the summary shows a heading, a blank line and then the
        // keywords.
        editKeywords(screen, autoJump, "", "验证码,快递");
        assertEquals("验证码,快递", PreferenceStore.getValue("jump_keywords", "string", null));
        assertEquals("跳转关键字：\n\n验证码,快递", autoJump.getSummary().toString());

        // Clearing the text stores an empty string rather than removing the key, and the summary
        // switches to its no-keywords form.
        editKeywords(screen, autoJump, "验证码,快递", "");
        assertEquals("", PreferenceStore.getValue("jump_keywords", "string", null));
        assertEquals("跳转关键字(无)", autoJump.getSummary().toString());
    }

    /** Taps the card's row, opens the screen it starts and checks the screen's keys. */
    private static PreferenceActivity keys(PreferenceActivity from, String row, String... expected) {
        tap(from, row);
        // The layout screen is built from the intent the tap started, so that intent's extras
        // decide which keys it shows.
        PreferenceScreen rows = Robolectric.buildActivity(IconSettingsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get().getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            keys.add(rows.getPreference(i).getKey());
        }
        assertEquals(Arrays.asList(expected), keys);
        // The preferences are inflated with the activity as their context. Casting the context
        // therefore returns the built screen itself.
        return (PreferenceActivity) rows.getContext();
    }

    /**
     * Runs one editor round trip: the listener starts the editor, the editor must show the text
     * currently stored, the new text is typed, tv_finish is tapped, and the result is delivered
     * back to the screen.
     */
    private static void editKeywords(JumpKeywordsActivity screen, Preference row, String shown, String typed) {
        screen.onPreferenceClick(row);
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TextEditActivity editor = Robolectric.buildActivity(TextEditActivity.class, request.intent).setup().get();
        EditText field = editor.findViewById(R.id.et_content);
        // The editor must receive the current keywords. So the second call expects exactly what
        // the first call stored.
        assertEquals(shown, field.getText().toString());
        field.setText(typed);
        editor.findViewById(R.id.tv_finish).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Only children that are already laid out are searched, and rows without tv_item_name are
     * skipped. A label that is not found fails with an AssertionError carrying that label.
     */
    private static View app(RecyclerView apps, String name) {
        for (int i = 0; i < apps.getChildCount(); i++) {
            TextView label = apps.getChildAt(i).findViewById(R.id.tv_item_name);
            if (label != null && name.contentEquals(label.getText())) return apps.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    /**
     * Sets GET_USAGE_STATS for this process's uid and package, which is exactly the pair the
     * UsageAccess shadow checks.
     */
    private static void usageAccess(int mode) {
        shadowOf(App.instance.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), App.instance.getPackageName(), mode);
    }

    /**
     * The host's part: as on a device, usage queries answer with the day's stats only for an app
     * granted usage access (app op GET_USAGE_STATS allowed), and with nothing otherwise.
     */
    @Implements(UsageStatsManager.class)
    public static class UsageAccess extends ShadowUsageStatsManager {
        /**
         * Only MODE_ALLOWED yields a result. Any other mode, DEFAULT included, gives an empty
         * list. When allowed, the list holds one stat for this app spanning the requested begin
         * and end.
         */
        @Implementation
        @Override
        protected List<UsageStats> queryUsageStats(int interval, long begin, long end) {
            String app = App.instance.getPackageName();
            return App.instance.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), app) != AppOpsManager.MODE_ALLOWED ? Collections.<UsageStats>emptyList()
                    : Collections.singletonList(UsageStatsBuilder.newBuilder().setPackageName(app)
                    .setFirstTimeStamp(begin).setLastTimeStamp(end).build());
        }
    }
}
