/*
 * Renders a custom on/off row whose switch mirrors a persisted boolean and, for gated keys on an
 * unverified device, refuses every change with a cant_use toast. onBindView attaches the listeners
 * and syncs the switch to the stored value. onCheckedChanged then vetoes blocked changes, asks the
 * change listener and persists, while onClick routes a row tap to an intent, a click listener or a
 * toggle. In read-only mode the switch only displays the value last passed to setChecked.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class LicensedSwitchPreference extends Preference implements Preference.OnPreferenceClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private boolean defaultChecked;
    /**
     * False means the next onCheckedChanged comes from onBindView's own sync and must be swallowed
     * rather than persisted.
     */
    private boolean handleChange;
    private boolean readOnly;
    private Switch switchView;
    /**
     * Holds the value shown in read-only mode, set through setChecked.
     */
    private boolean pendingChecked;

    public LicensedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices 0 and 1 are positions in R.styleable.SwitchPreference: 1 gives the default state
        // and 0 the read-only flag.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchPreference);
        defaultChecked = array.getBoolean(1, false);
        readOnly = array.getBoolean(0, false);
        array.recycle();
    }

    /**
     * Returns true when the key may be changed, meaning any unlisted key, or a listed one once
     * isDeviceVerified passes.
     */
    private boolean needsVerification(String key) {
        switch (key) {
            case "notification":
            case "note":
            case "volumn":
            case "brightness":
            case "app_usage":
            case "mobile_usage":
            case "toast_volumn_dialog":
            case "alpha_nos":
            case "root_mode":
            case "nos_ls_auto_close":
            case "nos_change_auto_close":
            case "notification_to_toast":
            case "notification_auto_jump":
            case "auto_copy_verify_code":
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

    public boolean isChecked() {
        // Reports the switch widget rather than the stored value, and returns false before the
        // first bind.
        return switchView != null && switchView.isChecked();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchView = view.findViewById(R.id.s_switch);
        TextView textView = view.findViewById(android.R.id.title);
        textView.setTextColor(needsVerification(getKey()) ? Color.DKGRAY : 0xFFAAAAAA);
        view.setOnClickListener(this);
        if (!readOnly) {
            switchView.setOnCheckedChangeListener(this);
            // The sync below fires onCheckedChanged only if the state actually changes. Example:
            // the switch shows off and true is stored, so handleChange becomes false;
            // setChecked(true) then fires the callback, which resets handleChange and returns
            // without persisting. If both are already on, no callback fires and handleChange stays
            // true for real taps.
            handleChange = switchView.isChecked() == getPersistedBoolean(defaultChecked);
        } else {
            switchView.setClickable(false);
        }
        switchView.setChecked(readOnly ? pendingChecked : getPersistedBoolean(defaultChecked));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!handleChange) {
            handleChange = true;
            return;
        }

        if (!needsVerification(getKey())) {
            // CompoundButton does not notify again for a setChecked made inside its own callback,
            // so the revert causes no second pass and the toast shows once.
            buttonView.setChecked(!isChecked);
            Toaster.showShortResource(R.string.cant_use);
            return;
        }

        if (callChangeListener(isChecked)) {
            persistBoolean(isChecked);
        } else {
            buttonView.setChecked(!isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (getIntent() != null) {
            switchView.getContext().startActivity(getIntent());
        } else if (getOnPreferenceClickListener() == null || !getOnPreferenceClickListener().onPreferenceClick(this)) {
            switchView.setChecked(!switchView.isChecked());
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.r, parent, false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Toaster.showShortResource(R.string.cant_use);
        return true;
    }

    public void setChecked(boolean checked) {
        // notifyChanged makes the list rebind the row, and onBindView then shows this value in
        // read-only mode.
        pendingChecked = checked;
        notifyChanged();
    }

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        if (!needsVerification(getKey())) {
            super.setOnPreferenceClickListener(this);
        } else {
            super.setOnPreferenceClickListener(onPreferenceClickListener);
        }
    }
}
