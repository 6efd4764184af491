/*
 * Wraps another adapter and puts extra fixed views before and after its rows. Header and footer
 * rows get negative view types that key the SparseArrays of views, so onCreateViewHolder can tell
 * them apart from the inner adapter's types and wrap the stored view in a bare holder. All other
 * positions are shifted by the header count and passed to the inner adapter.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapter extends RecyclerView.Adapter {

    private RecyclerView.Adapter innerAdapter;

    private SparseArray<View> headerViews = new SparseArray<>();

    private SparseArray<View> footerViews = new SparseArray<>();

    // header and footer rows use negative view types offset from these bases
    private static final int FLAG_HEADER = -20000;
    private static final int FLAG_FOOTER = -10000;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        // Keys run downward from FLAG_HEADER: the first header gets -20001 and the second -20002.
        headerViews.put(FLAG_HEADER - headerViews.size() - 1, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return new RecyclerView.ViewHolder(headerViews.get(viewType)) {
            };
        }
        if (footerViews.get(viewType) != null) {
            return new RecyclerView.ViewHolder(footerViews.get(viewType)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adjPosition = position - headerViews.size();
        if (adjPosition < 0 || adjPosition >= innerAdapter.getItemCount()) {
            // Header and footer holders show a fixed view, so there is nothing to bind.
            return;
        }
        innerAdapter.onBindViewHolder(holder, adjPosition);
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int adjPosition = position - headerViews.size();
        if (adjPosition < 0) {
            return adjPosition + FLAG_HEADER;
        } else if (adjPosition >= innerAdapter.getItemCount()) {
            // For the first footer, adjPosition equals the inner count, so the result is
            // FLAG_FOOTER + 1, which is -9999.
            return adjPosition + FLAG_FOOTER - (innerAdapter.getItemCount() - 1);
        } else {
            return innerAdapter.getItemViewType(adjPosition);
        }
    }
}
