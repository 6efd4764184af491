/*
 * Renders a settings row whose title colour and click handling depend on whether its key is usable
 * on this device. A key is usable when it is not one of the gated backup and restore keys, or when
 * isDeviceVerified matches the device identifier against two stored strings. Binding greys out
 * unusable rows, and setOnPreferenceClickListener swaps in this class's own handler, so a click on
 * such a row only shows a cant_use toast.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class BackupPreference extends Preference implements Preference.OnPreferenceClickListener {
    public BackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true when the key may be used, whatever the name suggests. An empty or unlisted key
     * is always usable, and the five listed keys are usable only after isDeviceVerified passes.
     */
    private boolean needsVerification(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }

        switch (key) {
            case "nos_blacklist":
            case "backup_to_local":
            case "backup_to_cloud":
            case "restore_from_local":
            case "restore_from_cloud":
                return isDeviceVerified();
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private boolean isDeviceVerified() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is missing. The id then stays null and verification fails.
        try {
            imei = tm.getDeviceId();
        } catch (Exception ignored) {
        }

        // The three checks short-circuit. The id must be non-empty and equal the stored "flag"
        // string, and its CommonUtils.md5 value must equal the stored "verify" string. A missing
        // stored value makes an equals call return false.
        boolean verified = !TextUtils.isEmpty(imei) && imei.equals(PreferenceStore.getValue
                ("flag", "string", null)) && CommonUtils.md5(imei)
                .equals(PreferenceStore.getValue("verify", "string", null));
        return verified;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = view.findViewById(android.R.id.title);
        // Dark grey marks a usable row and light grey 0xFFAAAAAA a blocked one.
        textView.setTextColor(needsVerification(getKey()) ? Color.DKGRAY : 0xFFAAAAAA);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.o, parent, false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Toaster.showShortResource(R.string.cant_use);
        return true;
    }

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        // The choice is made once, when the listener is set. For a blocked key the caller's
        // listener is discarded and this class's onPreferenceClick handles clicks instead.
        if (!needsVerification(getKey())) {
            super.setOnPreferenceClickListener(this);
        } else {
            super.setOnPreferenceClickListener(onPreferenceClickListener);
        }
    }
}
