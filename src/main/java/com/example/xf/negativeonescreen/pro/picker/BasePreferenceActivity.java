/*
 * Shows a preference screen loaded from an XML resource, then restyles its window with 5 dp side
 * padding, a white background and the light status bar flag. onCreate loads the preferences, runs
 * two setup hooks and styles the window, in that order.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

/**
 * 首选项设置基本页面
 */
public class BasePreferenceActivity extends PreferenceActivity {

    private void initViews() {
    }

    private void initListeners() {
    }

    private void setupWindow() {
        // The float from dpToPx is cut to whole pixels by the cast.
        int padding = (int) CommonUtils.dpToPx(5.0f);
        View decorView = getWindow().getDecorView();
        decorView.setPadding(padding, 0, padding, 0);
        decorView.setBackgroundColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.e);
        initViews();
        initListeners();
        setupWindow();
    }
}
