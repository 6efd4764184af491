/*
 * Settings screen that turns NosService on and off, backs up and restores app data, and shows
 * help. Preference clicks go through onPreferenceClick. The switch path checks storage and overlay
 * permissions, then either sends the user to accessibility settings or starts the service
 * directly, depending on the stored "to_as" flag. Restore hands the ticked options to
 * BackupManager and reacts through its started, finished and failed callbacks with a progress
 * dialog and an offer to restart. onResume re-syncs the switch with whether a service instance
 * exists.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.preference.LicensedSwitchPreference;
import com.example.xf.negativeonescreen.pro.util.BackupManager;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.FileUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;
import com.example.xf.negativeonescreen.pro.service.NosService;

import java.io.File;

/**
 * 设置页面设置
 *      配置悬浮窗权限及无障碍权限状态跳转
 *      设置数据备份逻辑
 *      设置备份数据的恢复逻辑
 *      设置显示帮助对话框
 */
public class SettingsActivity extends PreferenceActivity implements DialogInterface
        .OnClickListener, Preference.OnPreferenceClickListener, BackupManager.RestoreCallback {

    private LicensedSwitchPreference switchPreference;
    private AlertDialog restoreDialog;
    private AlertDialog restoreFinishedDialog;
    private AlertDialog helpDialog;
    private BackupManager backupTask;
    private ProgressDialog progressDialog;
    private boolean[] restoreOptionsChecked;
    /**
     * Time of the last back press that showed the hint; 0 until the first press.
     */
    private long lastBackPressTime;

    private void findPreferences() {
        this.switchPreference = (LicensedSwitchPreference) findPreference("switch");
    }

    private void setListeners() {
        this.switchPreference.setOnPreferenceClickListener(this);
        findPreference("backup").setOnPreferenceClickListener(this);
        findPreference("restore").setOnPreferenceClickListener(this);
        findPreference("help").setOnPreferenceClickListener(this);
    }

    /**
     * 5 dp side padding on an opaque white background.
     * View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark status bar icons on API 23 and above.
     */
    private void setupWindow() {
        int padding = (int) CommonUtils.dpToPx(5.0f);
        View decorView = getWindow().getDecorView();
        decorView.setPadding(padding, 0, padding, 0);
        decorView.setBackgroundColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Built once and reused; it cannot be cancelled, so it stays until a restore callback
     * dismisses it.
     */
    private void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(R.string.waiting);
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.show();
    }

    private void enableService() {
        // "to_as" defaults to true when unset. When true, the user is sent to accessibility
        // settings unless an instance exists and is listed as enabled. When false, the service is
        // started directly.
        if (((Boolean) PreferenceStore.getValue("to_as", "boolean", true)).booleanValue()) {
            if (NosService.instance == null || !isServiceEnabled()) {
                Toaster.showShortResource(R.string.as);
                openAccessibilitySettings();
                return;
            }
            return;
        }
        if (NosService.instance == null) {
            startService(new Intent(this, NosService.class));
            this.switchPreference.setChecked(true);
        }

    }

    private void showHelpDialog() {
        if (this.helpDialog == null) {
            this.helpDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.help)
                    .setMessage(R.string.help_tip)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(false)
                    .create();
        }
        this.helpDialog.show();
    }

    private void showRestoreDialog() {
        if (this.restoreDialog == null) {
            String[] items = getResources().getStringArray(R.array.restore_options);
            // Every option starts ticked. The same array is handed to the dialog and updated by
            // its listener, so it holds what onClick passes to restore. Because the dialog is
            // built only once, the ticks persist between showings.
            this.restoreOptionsChecked = new boolean[items.length];
            for (int i = 0; i < this.restoreOptionsChecked.length; i++) {
                this.restoreOptionsChecked[i] = true;
            }
            this.restoreDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.restore_option)
                    .setMultiChoiceItems(items, this.restoreOptionsChecked, new
                            DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            SettingsActivity.this.restoreOptionsChecked[which] = isChecked;
                        }
                    })
                    .setPositiveButton(R.string.ok, this)
                    .create();
        }
        this.restoreDialog.show();
    }

    private void open() {
        // Write storage permission comes first. Without it the permission is requested and help is
        // shown; nothing here continues after the permission result, so the switch must be tapped
        // again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // From API 23 the overlay permission is also needed. If it is missing, this app's
            // overlay settings page is opened and a toast explains why, and the service is not
            // enabled this time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    enableService();
                    return;
                }
                try {
                    startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse(new StringBuilder().append("package:").append(getPackageName()).toString())));
                } catch (Exception e) {

                }
                Toaster.showShortResource(R.string.window_permission);
                return;
            }
            // Below API 23 drawing overlays needs no runtime grant, so enableService runs directly
            // and the switch is ticked.
            enableService();
            this.switchPreference.setChecked(true);
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        showHelpDialog();
    }

    public void openAccessibilitySettings() {
        startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
    }

    @Override
    public void onRestoreStarted() {
        showProgressDialog();
    }

    /**
     * With FEEDBACK_GENERIC, only services declaring that feedback type are listed. Ids have
     * the form package/class, so matching the package name as a substring finds this app's
     * service.
     */
    public boolean isServiceEnabled() {
        for (AccessibilityServiceInfo enabledService : ((AccessibilityManager) getSystemService
                ("accessibility"))
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC)) {
            if (enabledService.getId().contains("com.example.xf.negativeonescreen.pro")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A first press, or one more than 1000 ms after the last, only records the time and shows
        // a hint. A second press within that second hides the task from recents and goes back. For
        // example, presses at 5000 and 5600 ms leave, while presses at 5000 and 6200 ms just show
        // the hint twice.
        if (System.currentTimeMillis() - this.lastBackPressTime > 1000) {
            this.lastBackPressTime = System.currentTimeMillis();
            Toaster.showShortResource(R.string.hide_back);
            return;
        }
        ((ActivityManager) getSystemService("activity")).getAppTasks().get(0).setExcludeFromRecents(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both dialogs share this listener, so the dialog is compared to tell them apart. The
        // restore dialog has only a positive button, so any click on it starts a restore.
        if (dialog == this.restoreDialog) {
            this.backupTask = new BackupManager(this);
            this.backupTask.restore(this.restoreOptionsChecked);
        } else if (dialog == this.restoreFinishedDialog && which == DialogInterface.BUTTON_POSITIVE) {
            // RouteActivity is launched and the process is then killed, so the next screen runs in
            // a new process.
            startActivity(new Intent(this, RouteActivity.class));
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.n);
        findPreferences();
        setListeners();
        setupWindow();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Stays true unless the pre-N path finds the service not listed as enabled.
        boolean serviceEnabled = true;
        switch (preference.getKey()) {
            case "switch":
                // Unchecked with no instance opens the enable flow, and checked with an instance
                // stops it. Unchecked while running does nothing, and checked with no instance
                // returns false.
                if (!this.switchPreference.isChecked()) {
                    if (NosService.instance == null) {
                        open();
                        break;
                    }
                }
                else if (NosService.instance != null) {
                    // From API 24 an accessibility service can turn itself off with disableSelf.
                    // Below that, the user is sent to accessibility settings to turn it off, if it
                    // is listed as enabled there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NosService.instance.disableSelf();
                        NosService.instance.stopSelf();
                    } else {
                        if (!isServiceEnabled()) {
                            serviceEnabled = false;
                        }

                        if (serviceEnabled) {
                            Toaster.showShortResource(R.string.close_as);
                            openAccessibilitySettings();
                            return true;
                        }
                    }
                } else {
                    return false;
                }
                break;
            case "backup":
                // Backup and restore both use ROOT_PATH plus backup/backup.bak, so restore offers
                // its dialog only when a backup made here exists.
                String backupPath = new StringBuilder().append(PathConstants.ROOT_PATH).append("backup/backup.bak").toString();
                // The archive holds the NegativeOneScreen database and the default shared
                // preferences file, both read from the app's private data directory.
                FileUtils.zipFiles(backupPath, new StringBuilder().append("/data/data/").append(getPackageName()).append
                        ("/databases/NegativeOneScreen").toString(), new StringBuilder()
                        .append("/data/data/").append(getPackageName()).append("/shared_prefs/").append
                                (getPackageName()).append("_preferences.xml").toString());
                Toaster.showShort(getString(R.string.save_to) + backupPath);
                break;
            case "restore":
                if (new File(new StringBuilder().append(PathConstants.ROOT_PATH).append("backup/backup.bak").toString
                ()).exists()) {
                    showRestoreDialog();
                } else {
                    Toaster.showShortResource(R.string.no_backup);
                }
                break;
            case "help":
                showHelpDialog();
                break;
        }
        return false;
    }

    @Override
    public void onRestoreFinished() {
        // The dialog is built by showProgressDialog, so this dismiss relies on onRestoreStarted
        // having run first.
        this.progressDialog.dismiss();
        if (this.restoreFinishedDialog == null) {
            this.restoreFinishedDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.restore_finished)
                    .setNegativeButton(R.string.cancle, this)
                    .setPositiveButton(R.string.ok, this)
                    .create();
        }
        this.restoreFinishedDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch follows whether a service instance exists, not the saved preference, so
        // changes made in system settings show when the user returns.
        if (this.switchPreference.isChecked() != (NosService.instance != null)) {
            this.switchPreference.setChecked(NosService.instance != null);
        }
    }

    @Override
    public void onRestoreFailed(String errMsg) {
        Toaster.showShort(errMsg);
        this.progressDialog.dismiss();
    }
}
