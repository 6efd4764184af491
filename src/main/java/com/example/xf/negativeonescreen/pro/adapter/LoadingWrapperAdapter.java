package com.example.xf.negativeonescreen.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

/**
 * Shows a single progress row instead of the wrapped rows while the wrapped count equals
 * loadingTriggerCount. With a trigger of 0, an empty list shows one spinner.
 */
public class LoadingWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter wrappedAdapter;
    private int loadingTriggerCount;

    public LoadingWrapperAdapter(RecyclerView.Adapter adapter, int loadingTriggerCount) {
        wrappedAdapter = adapter;
        this.loadingTriggerCount = loadingTriggerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // -1 is reserved for the spinner, so the wrapped adapter must never use -1 as a view type.
        if (viewType == -1) {
            return new ProgressViewHolder(new ProgressBar(viewGroup.getContext()));
        }
        return wrappedAdapter.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is forwarded only when getItemViewType() is not -1, so the spinner holder is
        // never handed to the wrapped adapter.
        if (holder.getItemViewType() != -1) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // In this state the wrapped rows are hidden completely, not followed by a footer.
        if (wrappedAdapter.getItemCount() == loadingTriggerCount) {
            return 1;
        }
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (wrappedAdapter.getItemCount() == loadingTriggerCount) {
            return -1;
        }
        return wrappedAdapter.getItemViewType(position);
    }

    public static class ProgressViewHolder extends BaseHolder {
        public ProgressViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view;
            // Width is MATCH_PARENT (-1) and height WRAP_CONTENT (-2). Together with the 30dp top
            // and bottom padding this centres the spinner in a full-width row.
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar.setPadding(0, (int) CommonUtils.dpToPx(30.0f), 0, (int) CommonUtils.dpToPx(30.0f));
        }

        @Override
        public void bindPosition(int position) {
        }
    }
}
