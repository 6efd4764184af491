/*
 * Checks NoItemStore against the nositem table: two adds, a refused duplicate, an order update and
 * a removal, each read back through loadAll. loadAll reports through the callback given to the
 * constructor, and this test records each report in results as status, info and item list. load()
 * waits for the first report and returns its list.
 */
package com.example.xf.negativeonescreen.pro.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.model.ItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The panel's cards as stored in the nositem table the app creates on first use.
 */
@RunWith(RobolectricTestRunner.class)
public class NoItemStoreTest {
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Every report is kept as one array, so load() can read the status and the items by index.
     */
    private final NoItemStore store = new NoItemStore((status, info, items) -> results.add(new Object[]{status, info, items}));

    @Test
    public void addedCardsComeFirstReorderedCardsMoveAndRemovedCardsGo() {
        ItemData image = new ItemData(6, "/sdcard/a.png");
        ItemData widget = new ItemData(11, 7);
        assertTrue(store.add(image));
        assertTrue(store.add(widget));
        // The same picture again breaks the unique data column and is refused.
        assertFalse(store.add(new ItemData(6, "/sdcard/a.png")));
        // Ids come from the table, and each add takes an order one below the previous add, so the
        // later widget, at -2, sorts before the picture.
        assertEquals(Arrays.asList(15, -1, 16, -2), Arrays.asList(image.getId(), image.getOrder(), widget.getId(), widget.getOrder()));
        List<ItemData> cards = load();
        assertEquals(7, cards.get(0).getData());
        assertEquals("/sdcard/a.png", cards.get(1).getData());

        // order is backquoted because it is an SQL keyword, and moving the picture to 20 places it
        // after every other row.
        assertTrue(store.update(image, "`order`", 20));
        assertTrue(store.remove(widget));
        cards = load();
        List<Integer> types = new ArrayList<>();
        for (ItemData card : cards) types.add(card.getType());
        assertEquals(Arrays.asList(2, 1, 5, 3, 4, 17, 7, 8, 9, 16, 12, 14, 13, 10, 6), types);
        assertEquals(15, cards.get(14).getId());
    }

    @SuppressWarnings("unchecked")
    private List<ItemData> load() {
        // Earlier reports are cleared so index 0 holds this call's result, and a status of 0 is
        // what the test accepts as a successful load.
        results.clear();
        store.loadAll();
        assertTrue(Host.await(() -> !results.isEmpty()));
        assertEquals(0, results.get(0)[0]);
        return (List<ItemData>) results.get(0)[2];
    }
}
