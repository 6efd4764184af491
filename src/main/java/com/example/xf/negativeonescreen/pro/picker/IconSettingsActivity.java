/*
 * Picks a preference screen from the launching intent's action string. Actions "10", "11" and "13"
 * each load their own screen. Any other action, including none, loads the shared layout screen,
 * and "12" adds a second resource to it. The shared screen's column, icon-size and text-size
 * preferences are then given keys that belong to one item type, so each type keeps its own values.
 * For example, action "3" uses "website_column", "website_icon_size" and "website_text_size".
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class IconSettingsActivity extends PreferenceActivity {
    private String settingType;

    private void applyWindowStyle() {
        int padding = (int) CommonUtils.dpToPx(5);
        View rootView = getWindow().getDecorView();
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setBackgroundColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action string is used as a type code. A null action is handled, because every
        // comparison calls equals on the literal.
        settingType = getIntent().getAction();

        if ("10".equals(settingType)) {
            addPreferencesFromResource(R.xml.s);
        } else if ("11".equals(settingType)) {
            addPreferencesFromResource(R.xml.b);
        } else if ("13".equals(settingType)) {
            addPreferencesFromResource(R.xml.t);
        } else {
            addPreferencesFromResource(R.xml.i);

            // Loaded after the shared screen, so its preferences appear below the layout ones.
            if ("12".equals(settingType)) {
                addPreferencesFromResource(R.xml.a);
            }

            // the shared layout preferences get keys of their own per item type
            Preference iconColum = findPreference("column");
            Preference iconSize = findPreference("icon_size");
            Preference textSize = findPreference("text_size");
            // The keys are changed after the screen is built, so the base keys in the XML are
            // shared by every type until this point.
            if ("0".equals(settingType)) {
                iconColum.setKey("app_column");
                iconSize.setKey("app_icon_size");
                textSize.setKey("app_text_size");
            } else if ("1".equals(settingType)) {
                iconColum.setKey("activity_column");
                iconSize.setKey("activity_icon_size");
                textSize.setKey("activity_text_size");
            } else if ("2".equals(settingType)) {
                iconColum.setKey("shortcut_column");
                iconSize.setKey("shortcut_icon_size");
                textSize.setKey("shortcut_text_size");
            } else if ("7".equals(settingType)) {
                iconColum.setKey("notification_column");
                iconSize.setKey("notification_icon_size");
                textSize.setKey("notification_text_size");
            } else if ("3".equals(settingType)) {
                iconColum.setKey("website_column");
                iconSize.setKey("website_icon_size");
                textSize.setKey("website_text_size");
            } else if ("4".equals(settingType)) {
                iconColum.setKey("contact_column");
                iconSize.setKey("contact_icon_size");
                textSize.setKey("contact_text_size");
            } else if ("5".equals(settingType)) {
                iconColum.setKey("file_column");
                iconSize.setKey("file_icon_size");
                textSize.setKey("file_text_size");
            } else if ("6".equals(settingType)) {
                iconColum.setKey("shell_column");
                iconSize.setKey("shell_icon_size");
                textSize.setKey("shell_text_size");
            } else if ("12".equals(settingType)) {
                iconColum.setKey("app_usage_column");
                iconSize.setKey("app_usage_icon_size");
                textSize.setKey("app_usage_text_size");
            }
        }

        // Runs last. It pads the decor view by 5 dp on each side and requests dark status-bar
        // icons on the white background.
        applyWindowStyle();
    }
}
