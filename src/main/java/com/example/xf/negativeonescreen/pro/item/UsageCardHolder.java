/*
 * Statistics card: setupLayout sets the column count and asks a MobileUsageTable to load, and
 * onLoaded passes the tiles to a StatsAdapter. Every bind asks the adapter to rebind its tiles so
 * they show current numbers.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.StatsAdapter;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.storage.MobileUsageTable;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.List;

/**
 * Card of device statistics tiles, one per row of the mobile_usage table. The tiles are read again
 * on every bind.
 */
public class UsageCardHolder extends CardHolder implements MobileUsageTable.MobileUsageLoadCallback {
    private StatsAdapter adapter;
    private GridLayoutManager layoutManager;
    private MobileUsageTable table;

    public UsageCardHolder(View v, DisplayConfig config) {
        super(v, config);
        // The recycler is only needed while wiring it up, so it is not kept in a field.
        RecyclerView recyclerView = v.findViewById(R.id.rv_common);
        adapter = new StatsAdapter();
        layoutManager = new GridLayoutManager(v.getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Created before setupLayout runs below, since loadAll reports to this holder through the
        // callback given here.
        table = new MobileUsageTable(this);
        setupLayout();
    }

    @Override
    public void onCardColor(int bgColor) {
        // Rebinding makes each tile refresh its statistic.
        adapter.notifyDataSetChanged();
    }

    /**
     * Four columns when nothing is stored. The tiles are loaded again, so a changed choice of
     * tiles shows up.
     */
    @Override
    public void setupLayout() {
        // Example: mobile_usage_column stored as 3 gives three tiles per row.
        layoutManager.setSpanCount((int) PreferenceStore.getValue("mobile_usage_column", "int", 4));
        table.loadAll();
    }

    @Override
    public void onLoaded(int status, String error, List<TaggedItem> itemList) {
        // Status 0 is success; otherwise the tiles already shown stay and the error text is
        // toasted.
        if (status == 0)
            adapter.setItems(itemList);
        else
            Toaster.showShort(error);
    }
}
