/*
 * A list card that loads and launches exactly like AppItem, but takes its column, icon-size and
 * text-size settings from the "activity_" preference keys.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.view.View;

import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;

public class ActivityItem extends AppItem {

    public ActivityItem(View v, DisplayConfig config, ItemTable itemTable, int menuRes, String key) {
        super(v, config, itemTable, menuRes, key);
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"activity_column", "activity_icon_size", "activity_text_size"};
    }
}
