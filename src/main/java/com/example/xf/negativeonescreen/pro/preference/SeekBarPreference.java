/*
 * Shows an integer setting as a row with its value and unit, and edits it in a dialog with a
 * SeekBar and step buttons. onBindView loads the stored value into defaultValue, and
 * onBindDialogView starts the dialog from it. onDialogClosed persists the slider position when the
 * positive button is pressed and the change listener accepts it. For gated keys on an unverified
 * device nothing is saved, and closing the dialog only shows a cant_use toast.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class SeekBarPreference extends DialogPreference implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Despite the name, this holds the current value: the configured default until a stored value
     * or a confirmed dialog replaces it.
     */
    private int defaultValue;
    private int maxValue;
    private int minValue;
    private SeekBar seekBar;
    private String unit;
    private TextView valueText;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView summaryText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices into R.styleable.SeekPreference: 3 is the minimum (default 0), 2 the maximum
        // (default 100), 1 the initial value (default 0) and 0 the unit suffix, which becomes
        // empty when absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekPreference);
        minValue = array.getInt(3, 0);
        maxValue = array.getInt(2, 100);
        defaultValue = array.getInt(1, 0);
        unit = array.getString(0);
        unit = TextUtils.isEmpty(unit) ? "" : unit;
        array.recycle();
    }

    /**
     * Returns true when the key may be changed: unlisted keys always, listed ones only after
     * isDeviceVerified passes.
     */
    private boolean needsVerification(String key) {
        switch (key) {
            case "max_brightness_value":
            case "app_usage_show_count":
            case "notification_column":
            case "notification_icon_size":
            case "notification_text_size":
            case "app_usage_column":
            case "app_usage_icon_size":
            case "app_usage_text_size":
            case "mobile_usage_column":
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

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onBindDialogView(View view) {
        valueText = view.findViewById(R.id.tv_value);
        leftButton = view.findViewById(R.id.iv_left);
        rightButton = view.findViewById(R.id.iv_right);
        seekBar = view.findViewById(R.id.sb_value);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // The SeekBar itself runs from 0 to maxValue, so minValue is enforced only by
        // onProgressChanged.
        seekBar.setMax(maxValue);
        valueText.setText(defaultValue + unit);
        // Starts from defaultValue, which onBindView last refreshed from storage.
        seekBar.setProgress(defaultValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = view.findViewById(android.R.id.title);
        textView.setTextColor(needsVerification(getKey()) ? Color.DKGRAY : 0xFF999999);

        summaryText = view.findViewById(R.id.tv_data);
        // A result of -1 stands for no stored value, and the configured default is then kept.
        int value = getSharedPreferences().getInt(getKey(), -1);
        if (value != -1) {
            defaultValue = value;
        }
        summaryText.setText(defaultValue + unit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // A step past either end is pulled back: below 0 or above the maximum by the
                // SeekBar, and below minValue by onProgressChanged.
                seekBar.setProgress(seekBar.getProgress() - 1);
                break;

            case R.id.iv_right:
                seekBar.setProgress(seekBar.getProgress() + 1);
                break;
        }
    }

    @Override
    protected View onCreateDialogView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.q, null);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.j, parent, false);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The check runs on every close, cancel included, so a blocked key always shows the toast
        // and nothing is saved.
        if (!needsVerification(getKey())) {
            Toaster.showShortResource(R.string.cant_use);
            return;
        }

        // Only a positive close asks the change listener. On acceptance the value is kept in
        // defaultValue, shown in the row and persisted.
        if (positiveResult && callChangeListener(seekBar.getProgress())) {
            defaultValue = seekBar.getProgress();
            summaryText.setText(defaultValue + unit);
            persistInt(seekBar.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress re-enters this callback with minValue. Example: with a minimum of 10 and a
        // drag to 4, the nested call shows 10 plus the unit, then this call reads back 10 and
        // writes the same text.
        if (progress < minValue) {
            seekBar.setProgress(minValue);
        }
        valueText.setText(seekBar.getProgress() + unit);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
