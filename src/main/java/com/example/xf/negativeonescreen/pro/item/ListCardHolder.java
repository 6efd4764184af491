/*
 * Grid card fed by an ItemTable. setupLayout reads the column count, icon size and text size from
 * the preference keys the subclass names, then asks the table to load. The table calls onLoaded,
 * and the rows go to an AppAdapter and into items. A long press on an icon opens a popup whose
 * choices either delete the row and reload, or open the icon settings screen and hide the panel.
 * Subclasses supply getConfigKeys, the icon and the click action through AppAdapter.ItemListener.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.picker.IconSettingsActivity;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.List;

/**
 * Grid card over the rows of one table. A long press on an icon opens the menu menuRes: remove
 * that row, or open IconSettingsActivity with key as its action ("0".."7", as refreshBySettingKey
 * maps them).
 */
public abstract class ListCardHolder extends CardHolder implements AppAdapter.ItemListener,
        ItemTable.ItemLoadCallback, View.OnLongClickListener {
    private ItemTable table;
    private int menuRes;
    private String key;
    private AppAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Rows from the last load that had no error, in adapter order; onLongClick indexes it by
     * adapter position.
     */
    private List<BaseItem> items;

    public ListCardHolder(View view, DisplayConfig config, ItemTable table, int menuRes, String key) {
        super(view, config);
        this.table = table;
        this.menuRes = menuRes;
        this.key = key;
        recyclerView = view.findViewById(R.id.rv_common);
        adapter = new AppAdapter(this);
        // Four columns only until setupLayout below applies the stored count.
        layoutManager = new GridLayoutManager(view.getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Every icon gets the long-press menu when it is attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Set on every attach, so icon views that are recycled and attached again also get
                // this holder as their long-click listener.
                child.setOnLongClickListener(ListCardHolder.this);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        // Must come before setupLayout, whose loadAll reports to this listener.
        table.setListener(this);
        setupLayout();
    }

    /**
     * Preference keys for column count, icon size and text size, in that order.
     */
    public abstract String[] getConfigKeys();

    @Override
    public void onCardColor(int bgColor) {
    }

    /**
     * Defaults when nothing is stored are 4 columns, icon size 35 and text size 8. The rows are
     * loaded again, so rows added elsewhere show up.
     */
    @Override
    public void setupLayout() {
        String[] keys = getConfigKeys();
        // Example: with file_column stored as 5 the grid has five columns; with nothing stored, it
        // has four.
        layoutManager.setSpanCount((int) PreferenceStore.getValue(keys[0], "int", 4));
        adapter.setSize((int) PreferenceStore.getValue(keys[1], "int", 35), (int) PreferenceStore.getValue(keys[2], "int", 8));
        table.loadAll();
    }

    @Override
    public void onLoaded(int status, String error, List<BaseItem> itemList) {
        // Status 0 is success; on failure the previous rows stay on screen and in items.
        if (status == 0) {
            items = itemList;
            adapter.setItems(itemList);
        } else
            Toaster.showShort(error);
    }

    @Override
    public boolean onLongClick(View v) {
        // The pressed icon's adapter position indexes items, which holds the same list the adapter
        // was given.
        final BaseItem item = items.get(recyclerView.getChildAdapterPosition(v));
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete:
                        // Reloads only when the table reports the row deleted; the reload reaches
                        // onLoaded and redraws the grid.
                        if (table.delete(item))
                            table.loadAll();
                        break;
                    case R.id.setting:
                        // The card's key goes in as the action; NEW_TASK lets the start work from
                        // a context that is not an activity.
                        Intent intent = new Intent(rootView.getContext(), IconSettingsActivity.class)
                                .setAction(key).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            PendingIntent.getActivity(rootView.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
                        } catch (PendingIntent.CanceledException e) {
                            Toaster.showShort(e.getMessage());
                        }
                        // Runs whether or not send succeeded.
                        NosService.instance.hideNos();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
