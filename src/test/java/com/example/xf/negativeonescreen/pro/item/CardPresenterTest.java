/*
 * Feeds CardPresenter one stored card of every type from 1 to 17 and records what reaches its
 * listener: each loaded list as its types in order, and each message as it is. With seven switches
 * on, image off and the signing certificate given, only types 7, 10 and 11 come through. The same
 * three come through again after signatureValid is forced true, and a failed load reaches the
 * listener as its message.
 */
package com.example.xf.negativeonescreen.pro.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.listeners.ListListener;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which stored cards CardPresenter hands to the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPresenterTest {
    /**
     * Filled from the listener's callbacks and read through Host.await, so each check runs only
     * once the list has the expected size.
     */
    private final List<String> shown = new ArrayList<>();

    @Test
    public void showsSwitchedOnCardsAndKeepsGatedOnesHiddenWithoutTheLicence() throws Exception {
        for (String key : new String[]{"website", "app_usage", "mobile_usage", "notification", "note", "volumn", "brightness"})
            PreferenceStore.putValue(key, "boolean", true);
        PreferenceStore.putValue("image", "boolean", false);
        Host.giveSigningCertificate();
        CardPresenter presenter = new CardPresenter(new ListListener() {
            public void onItemInserted(int position) {
            }

            public void onWidgetRemoved(int position) {
            }

            public void onItemsLoaded(List<ItemData> items) {
                List<Integer> types = new ArrayList<>();
                for (ItemData item : items) types.add(item.getType());
                shown.add(types.toString());
            }

            public void onMessage(String keyword) {
                shown.add(keyword);
            }
        });
        List<ItemData> stored = new ArrayList<>();
        for (int type = 1; type <= 17; type++) stored.add(new ItemData(type, null));
        presenter.onResult(0, null, stored);
        // The list may arrive after onResult returns, so the test waits for its entry before
        // feeding the next result.
        assertTrue(Host.await(() -> shown.size() == 1));
        // With the signature check passed, the gated cards still need the device licence.
        ReflectionHelpers.setField(presenter, "signatureValid", true);
        presenter.onResult(0, null, stored);
        assertTrue(Host.await(() -> shown.size() == 2));
        // Checked with no wait, so a failed result's message must reach onMessage by the time
        // onResult returns.
        presenter.onResult(1, "disk I/O error", null);
        assertEquals(Arrays.asList("[7, 10, 11]", "[7, 10, 11]", "disk I/O error"), shown);
    }
}
