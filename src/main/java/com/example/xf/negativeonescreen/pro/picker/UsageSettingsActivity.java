/*
 * Shows the app-usage and phone-usage switches and refuses any change to either while usage access
 * is missing. Each change goes through onPreferenceChange. It checks access with a short usage
 * query and, when access is missing, shows a hint and opens the system usage-access screen.
 * onCreate loads the screen before looking up the two switches and attaching the listener.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.preference.LicensedSwitchPreference;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.Toaster;

/**
 * APP使用情况和手机使用情况设置，两者都需要使用情况访问权限
 */
public class UsageSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private LicensedSwitchPreference appUsagePref;
    private LicensedSwitchPreference mobileUsagePref;

    private void findUsagePrefs() {
        appUsagePref = (LicensedSwitchPreference) findPreference("app_usage");
        mobileUsagePref = (LicensedSwitchPreference) findPreference("mobile_usage");
    }

    private void bindPrefListeners() {
        appUsagePref.setOnPreferenceChangeListener(this);
        mobileUsagePref.setOnPreferenceChangeListener(this);
    }

    private void applyWindowStyle() {
        int padding = (int) CommonUtils.dpToPx(5);
        View rootView = getWindow().getDecorView();
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setBackgroundColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public boolean hasUsageAccess() {
        // "usagestats" is the value of Context.USAGE_STATS_SERVICE.
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
        if (usageStatsManager == null) {
            return false;
        }
        long time = System.currentTimeMillis();
        // Asks for daily stats covering the last 60 000 ms. An empty list counts as no access,
        // which is also the result when nothing was recorded in that minute.
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60,
                time).size() != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.c);
        findUsagePrefs();
        bindPrefListeners();
        applyWindowStyle();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "app_usage":
            case "mobile_usage":
                // Checked on every change, including switching off.
                if (!hasUsageAccess()) {
                    Toaster.showShortResource(R.string.usage_info_permission);
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
                    // Returning false rejects the change, so the switch and its stored value stay
                    // as they were.
                    return false;
                }
                break;
        }
        return true;
    }
}
