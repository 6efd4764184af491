/*
 * Declares reordering one tagged item and loading every stored one.
 */
package com.example.xf.negativeonescreen.pro.storage;

import com.example.xf.negativeonescreen.pro.model.TaggedItem;

public interface MobileUsageDao {
    boolean updateOrder(TaggedItem item);
    void loadAll();
}
