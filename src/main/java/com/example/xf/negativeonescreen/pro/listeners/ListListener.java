package com.example.xf.negativeonescreen.pro.listeners;

import com.example.xf.negativeonescreen.pro.model.ItemData;

import java.util.List;

/**
 * Callbacks for tab selection and removal, loaded items and keyword changes.
 */
public interface ListListener {

    public void onTabSelected(int position);

    public void onTabRemoved(int widgetId);

    public void onItemsLoaded(List<ItemData> displayDataList);

    public void onKeywordChanged(String message);
}
