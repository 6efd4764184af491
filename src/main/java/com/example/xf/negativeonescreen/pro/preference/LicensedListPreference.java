/*
 * Implements a list setting whose value change is refused with a cant_use toast while its key is
 * gated and the device is not verified; only click_icon_behavior is gated. The row shows a grey
 * title when blocked and shows the label of the current choice in tv_data. Verification repeats
 * the identifier check used by the other preferences in this package.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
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

public class LicensedListPreference extends ListPreference {
    public LicensedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true for every key except click_icon_behavior, which needs isDeviceVerified. The key
     * must be non-null, because a switch on a null String throws.
     */
    private boolean isAllowed(String key) {
        switch (key) {
            case "click_icon_behavior":
                return isDeviceVerified();
        }

        return true;
    }

    @SuppressLint("MissingPermission")
    private boolean isDeviceVerified() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = tm.getDeviceId();
        } catch (Exception ignored) {
        }

        boolean verified = !TextUtils.isEmpty(imei) && imei.equals(PreferenceStore.getValue
                ("flag", "string", null)) && CommonUtils.md5(imei)
                .equals(PreferenceStore.getValue("verify", "string", null));
        return verified;
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        // ListPreference asks this before storing the value chosen in its dialog, so returning
        // false keeps the old value.
        if (!isAllowed(getKey())) {
            Toaster.showShortResource(R.string.cant_use);
            return false;
        }

        return super.callChangeListener(newValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = view.findViewById(android.R.id.title);
        textView.setTextColor(isAllowed(getKey()) ? Color.DKGRAY : 0xFFAAAAAA);
        textView = view.findViewById(R.id.tv_data);
        // getEntry gives the display label that matches the stored value, or null when nothing
        // matches.
        textView.setText(getEntry());
    }

    @Override
    protected View onCreateDialogView() {
        return super.onCreateDialogView();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.j, parent, false);
    }
}
