/*
 * Shows a settings row with a colour swatch and lets the user pick a new colour in a
 * ColorPickerPopup. Clicking the bound row opens the popup seeded with the persisted colour, but
 * only once setAnchorView has supplied a view to centre it on. The picked colour comes back
 * through onColorPicked, which persists it and repaints the swatch.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.negativeonescreen.pro.widget.ColorPickerPopup;
import com.example.xf.negativeonescreen.pro.R;

public class ColorPreference extends Preference implements View.OnClickListener, ColorPickerPopup.OnColorPickedListener {
    private int defaultColor;
    private View anchorView;
    private View previewView;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads a defaultValue attribute given without a namespace, falling back to white when it
        // is absent.
        defaultColor = attrs.getAttributeIntValue(null, "defaultValue", Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // Until setAnchorView has been called, row clicks do nothing.
        if (anchorView != null) {
            ColorPickerPopup colorPickerPopup = new ColorPickerPopup(getContext(), 0, getPersistedInt(defaultColor), this);
            colorPickerPopup.showAtLocation(anchorView, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        previewView = view.findViewById(R.id.v_color);
        previewView.setBackgroundColor(getPersistedInt(defaultColor));
        view.setOnClickListener(this);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.f, parent, false);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void onColorPicked(int id, int color) {
        // The change listener can veto the colour, so only an accepted colour is saved and shown.
        // previewView is the swatch from the most recent bind.
        if (callChangeListener(color)){
            persistInt(color);
            previewView.setBackgroundColor(color);
        }
    }
}
