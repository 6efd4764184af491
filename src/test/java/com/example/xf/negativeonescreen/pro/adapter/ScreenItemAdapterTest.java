/*
 * Checks that ScreenItemAdapter.refreshBySettingKey lays out again exactly the card that reads a
 * changed setting. The panel gets one card per type in TYPES and is laid out tall enough that all
 * of them are attached. For every key in KEYS, a fresh span count is written to every column
 * setting and the key is refreshed; only the card of that key's group may then show the new span.
 * The last keys are checked through the note text and the holder fields they set, and one key must
 * report that no card reads it.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.CardHolder;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * refreshBySettingKey: each changed setting lays out again the card type that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenItemAdapterTest {
    /**
     * Card types in adapter order: position i holds TYPES[i]. The first ten line up with the
     * groups of KEYS, and the last three are the cards checked at the end.
     */
    private static final int[] TYPES = {5, 17, 3, 4, 7, 8, 9, 16, 1, 2, 12, 13, 14};
    private static final String[] COLUMNS = {"app_column", "activity_column", "shortcut_column", "notification_column",
            "website_column", "contact_column", "file_column", "shell_column", "app_usage_column", "mobile_usage_column"};
    /**
     * Group g lists every key that must lay out again the card at position g and no other card.
     */
    private static final String[][] KEYS = {
            {"0", "app_column", "app_icon_size", "app_text_size"},
            {"1", "activity_column", "activity_icon_size", "activity_text_size"},
            {"2", "shortcut_column", "shortcut_icon_size", "shortcut_text_size"},
            {"7", "notification_column", "notification_icon_size", "notification_text_size"},
            {"3", "website_column", "website_icon_size", "website_text_size"},
            {"4", "contact_column", "contact_icon_size", "contact_text_size"},
            {"5", "file_column", "file_icon_size", "file_text_size"},
            {"6", "shell_column", "shell_icon_size", "shell_text_size"},
            {"12", "app_usage_show_count", "app_usage_column", "app_usage_icon_size", "app_usage_text_size"},
            {"13", "mobile_usage_column"}};
    private NosService service;

    @Test
    public void eachSettingKeyLaysOutTheCardOfItsType() throws Exception {
        ServiceController<NosService> controller = Host.startService();
        service = controller.get();
        // The cards as CardPresenter hands them over once its checks pass.
        List<ItemData> items = new ArrayList<>();
        // Built the way CardsTest.show builds its cards: ids from 100, and the index passed where
        // show passes the position.
        for (int i = 0; i < TYPES.length; i++) items.add(new ItemData(100 + i, TYPES[i], null, i, -10, -10, null, -1));
        service.onItemsLoaded(items);
        layout();
        ScreenItemAdapter adapter = (ScreenItemAdapter) service.recyclerView.getAdapter();

        // span rises by one before each key, so every key writes a value no card has shown yet.
        // The first key, "0", writes 6, so a card still at an older value can never match.
        int span = 5;
        for (int group = 0; group < KEYS.length; group++) {
            for (String key : KEYS[group]) {
                span++;
                // Every column setting gets the new value, so a card that also refreshed on this
                // key would show it too and land in changed.
                for (String column : COLUMNS) PreferenceStore.putValue(column, "int", span);
                assertTrue(key, adapter.refreshBySettingKey(key));
                List<Integer> changed = new ArrayList<>();
                // Only the first KEYS.length positions are checked, since the cards whose grid
                // sits in rv_common are at those positions.
                for (int i = 0; i < KEYS.length; i++)
                    if (((GridLayoutManager) ((RecyclerView) card(i).itemView.findViewById(R.id.rv_common)).getLayoutManager()).getSpanCount() == span)
                        changed.add(TYPES[i]);
                // Worked through for "shell_icon_size": it is in group 7, so changed must be
                // exactly [16].
                assertEquals(key, Arrays.asList(TYPES[group]), changed);
            }
        }
        PreferenceStore.putValue("note_content", "string", "milk");
        PreferenceStore.putValue("alpha_nos", "boolean", true);
        PreferenceStore.putValue("toast_volumn_dialog", "boolean", true);
        // Position 10 holds type 12, whose card must show the note_content stored above once "23"
        // is refreshed.
        assertTrue(adapter.refreshBySettingKey("23"));
        assertEquals("milk", ((TextView) ((ViewGroup) card(10).itemView).getChildAt(0)).getText().toString());
        assertTrue(adapter.refreshBySettingKey("max_brightness_value") && adapter.refreshBySettingKey("alpha_nos"));
        assertTrue(ReflectionHelpers.<Boolean>getField(card(11), "alphaMode"));
        assertTrue(adapter.refreshBySettingKey("toast_volumn_dialog"));
        assertTrue(ReflectionHelpers.<Boolean>getField(card(12), "volumeDialogEnabled"));
        // No card reads nos_speed, so refreshBySettingKey must report false for it.
        assertFalse(adapter.refreshBySettingKey("nos_speed"));
        controller.destroy();
    }

    private CardHolder card(int index) {
        // Null for a position that is not attached, which is why layout makes the panel 5000 tall.
        return (CardHolder) service.recyclerView.findViewHolderForAdapterPosition(index);
    }

    /** Lays out the panel tall enough for every card. */
    private void layout() {
        Host.idle();
        // 600 by 5000 exactly, far taller than a screen, so all thirteen cards are attached at
        // once.
        service.nosView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        service.nosView.layout(0, 0, 600, 5000);
    }
}
