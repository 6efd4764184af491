/*
 * Preference screen loaded from R.xml.settings that handles three keys. Toggling root_mode sets
 * RootShell.rootMode and runs a trivial command when it is turned on. nos_blacklist opens
 * AppPickerActivity preloaded with the stored package keys, and onActivityResult writes the
 * returned selection back as a set. notification_setting opens the system notification settings
 * page for the "android" package.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.RootShell;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BlacklistSettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private void bindListeners() {
        findPreference("root_mode").setOnPreferenceChangeListener(this);
        findPreference("nos_blacklist").setOnPreferenceClickListener(this);
        findPreference("notification_setting").setOnPreferenceClickListener(this);
    }

    /**
     * The padding is applied to the decor view, so the whole window content is inset on both
     * sides.
     */
    private void setupWindow() {
        // Adds 5dp side padding and a white background, with dark status bar icons for
        // contrast.
        int padding = (int) CommonUtils.dpToPx(5.0F);
        View settingsDecorView = getWindow().getDecorView();
        settingsDecorView.setPadding(padding, 0, padding, 0);
        settingsDecorView.setBackgroundColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as backing out of the picker, leaves the stored blacklist
        // untouched. The request code is not checked because this screen starts only one request.
        if (resultCode != RESULT_OK) return;
        List<BaseItem> items = (List<BaseItem>) data.getSerializableExtra("app");
        // A set collapses duplicates, so two launcher entries from the same package store its key
        // once.
        Set<String> blacklist = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            blacklist.add(items.get(i).getKey());
        }
        PreferenceStore.putValue("nos_blacklist", "set", blacklist);
        Toaster.showShortResource(R.string.update_succeed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        bindListeners();
        setupWindow();
    }

    /**
     * Returning true for every key accepts the new value, so the preference framework persists it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        switch (key) {
            case "root_mode":
                // The static flag takes effect at once for RootShell users, before the preference
                // is saved.
                RootShell.rootMode = (boolean) newValue;
                if (RootShell.rootMode)
                    RootShell.exec("echo test");
                break;
            default:
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "nos_blacklist":
                // The preselected entries carry only a key with no alias, and AppPickerActivity
                // receives them in its "app" extra.
                Set<String> appSet = (Set<String>) PreferenceStore.getValue("nos_blacklist", "set", null);
                List<BaseItem> items = new ArrayList<>();
                if (appSet != null && appSet.size() > 0) {
                    Iterator<String> iterPref = appSet.iterator();
                    while (iterPref.hasNext()) {
                        BaseItem item = new BaseItem();
                        item.setKey(iterPref.next());
                        items.add(item);
                    }
                }
                startActivityForResult(new Intent(this, AppPickerActivity.class)
                        .putExtra("app", (Serializable) items), 0);
                break;
            case "notification_setting":
                // The catch shows a message when the settings screen cannot be started.
                try {
                    startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, "android"));
                } catch (Exception e) {
                    Toaster.showShortResource(R.string.cant_open);
                }
                break;
            default:
                // Unhandled keys return false, leaving the click to default preference handling.
                return false;
        }
        return true;
    }
}
