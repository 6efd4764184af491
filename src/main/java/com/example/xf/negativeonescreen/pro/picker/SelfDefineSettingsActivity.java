/*
 * Shows a preference screen whose custom-background switch opens the icon picker and stores the
 * chosen image path. onCreate inflates the preferences before looking up the switch and attaching
 * the click listener, then styles the window. A result from the picker is saved under "sb_bg_path"
 * only when it is OK.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.preference.LicensedSwitchPreference;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

public class SelfDefineSettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceClickListener
{
    private LicensedSwitchPreference selfDefinePreference;

    private void findSelfDefinePreference()
    {
        Preference preference = findPreference("sb_self_define");
        // The cast assumes the preference XML declares this key as a LicensedSwitchPreference.
        selfDefinePreference = (LicensedSwitchPreference) preference;
    }

    private void registerPreferenceClick()
    {
        selfDefinePreference.setOnPreferenceClickListener(this);
    }

    private void applyFullscreenStyle()
    {
        // Five dp of side padding, converted to pixels for setPadding.
        int padding = (int) CommonUtils.dpToPx(5.0F);
        View rootView = getWindow().getDecorView();
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setBackgroundColor(Color.WHITE);
        // Asks for dark status-bar icons so they stay visible on the white background.
        getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code is not checked because this class starts only request 0.
        if (resultCode == RESULT_OK)
            PreferenceStore.putValue("sb_bg_path", "string", data.getStringExtra("image"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.q);
        findSelfDefinePreference();
        registerPreferenceClick();
        applyFullscreenStyle();
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        switch (preference.getKey())
        {
            case "sb_self_define":
                startActivityForResult(new Intent(this, IconPickerActivity.class)
                        .putExtra("action", IconPickerActivity.modeIconPick), 0);
                // Returning true marks the click handled; other keys return false so default
                // handling still applies.
                return true;
            default:
                return false;
        }
    }
}
