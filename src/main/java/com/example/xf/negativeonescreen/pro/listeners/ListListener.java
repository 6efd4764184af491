package com.example.xf.negativeonescreen.pro.listeners;

import com.example.xf.negativeonescreen.pro.model.ItemData;

import java.util.List;

/**
 * Callbacks for an inserted card, a removed widget, loaded items and messages to show.
 */
public interface ListListener {

    public void onItemInserted(int position);

    public void onWidgetRemoved(int widgetId);

    public void onItemsLoaded(List<ItemData> displayDataList);

    public void onMessage(String message);
}
