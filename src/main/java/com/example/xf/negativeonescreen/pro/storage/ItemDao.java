package com.example.xf.negativeonescreen.pro.storage;

import com.example.xf.negativeonescreen.pro.model.ItemData;

/**
 * add, update and remove report success as a boolean.
 */
public interface ItemDao {
    boolean add(ItemData data);
    boolean update(ItemData data,String column,Object value);
    boolean remove(ItemData data);
    void loadAll();
}
