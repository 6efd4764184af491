/*
 * Preference screen whose icon-pack entry opens IconPickerActivity in pack mode. The chosen pack
 * is applied through IconLoader, stored in PreferenceStore, shown on the preference and pushed to
 * a running NosService. The background color preference only receives the decor view as its
 * anchor.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.preference.ColorPreference;
import com.example.xf.negativeonescreen.pro.preference.IconPreference;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.IconLoader;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

public class SettingsActivity2 extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    private ColorPreference backgroundPref;
    private IconPreference iconPackPref;

    private void findPrefs()
    {
        // These come from R.xml.r, so this must run after addPreferencesFromResource and before
        // the listener and window setup that use them.
        backgroundPref = (ColorPreference) findPreference("nos_bg");
        iconPackPref = (IconPreference) findPreference("nos_iconpack");
    }
    
    private void bindPrefListeners()
    {
        iconPackPref.setOnPreferenceClickListener(this);
    }

    private void applyWindowStyle()
    {
        int padding = (int) CommonUtils.dpToPx(5);
        View rootView = getWindow().getDecorView();
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setBackgroundColor(0xffffffff);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        backgroundPref.setAnchorView(getWindow().getDecorView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker changes nothing. On success, "pkg_name" is applied to the loader
        // first and then saved under the key the preference itself uses.
        if (resultCode != RESULT_OK)
            return;
        String pkg = data.getStringExtra("pkg_name");
        IconLoader.getInstance().setIconPack(pkg);
        PreferenceStore.putValue("nos_iconpack", "string", pkg);
        iconPackPref.update();
        
        // Notify the running service so it picks up the new icon pack
        if (NosService.instance != null)
        {
            // The service is told with a null SharedPreferences and keys "0" and "2", and only
            // while its instance exists.
            NosService.instance.onSharedPreferenceChanged(null, "0");
            NosService.instance.onSharedPreferenceChanged(null, "2");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.r);
        
        findPrefs();

        bindPrefListeners();

        applyWindowStyle();
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        switch (preference.getKey())
        {
        case "nos_iconpack":
            Intent intent = new Intent(this, IconPickerActivity.class).putExtra("action", IconPickerActivity.modePack);
            startActivityForResult(intent, 0);
        // True consumes the click; any other key returns false so default handling applies.
        return true;
        }

        return false;
    }
}
