/*
 * Shared base for panels that show a title above a horizontally scrolling grid of icons. The
 * constructor finds the title and list views, attaches a GridLayoutManager and a spacing
 * decoration, and creates one IconListAdapter; all four are kept for the holder's lifetime. On
 * each bindPosition, the subclass's populate receives them and sets the title, the items and the
 * span count. The decoration reads the span count at layout time, so spacing follows whatever
 * populate set.
 */
package com.example.xf.negativeonescreen.pro.holder;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.adapter.IconListAdapter;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.model.BaseItem;

public abstract class GridPanelBase extends BaseHolder implements AppAdapter.ItemListener{

    private TextView titleView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private IconListAdapter adapter;

    public GridPanelBase(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        recyclerView = itemView.findViewById(R.id.rv_common);
        // Horizontal orientation makes the span count the number of rows, so positions fill column
        // by column. The span starts at 1 and subclasses change it in populate.
        layoutManager = new GridLayoutManager(itemView.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            // The gap in pixels, computed once when the decoration is created; the other gaps are
            // quarters of it.
            int padding = (int) CommonUtils.dpToPx(20.0F);
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int spanCount = layoutManager.getSpanCount();
                rect.left = padding / 4;
                int count = parent.getAdapter().getItemCount();
                if (position < spanCount) {
                    rect.left = padding;
                } else if (position + 1 > count - (count % spanCount == 0 ? spanCount : count % spanCount)) {
                    rect.right = padding;
                }
                // Every row except the bottom one gets a quarter-gap below it. With span 1 there
                // is only one row, so no item gets it.
                if (position % spanCount != spanCount - 1) {
                    rect.bottom = padding / 4;
                }
            }
        });
        // Passing this gives the adapter this holder as its AppAdapter.ItemListener.
        adapter = new IconListAdapter(this, onClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clicks through the listener interface do nothing here; the constructor's OnClickListener is
     * handed to the adapter instead.
     */
    @Override
    public void onItemClick(BaseItem item) {

    }

    @Override
    public void bindPosition(int position) {
        // The position is ignored: every bind re-runs populate on the same views, adapter and
        // layout manager.
        populate(titleView, recyclerView, adapter, layoutManager);
    }

    public abstract void populate(TextView titleView, RecyclerView recyclerView, IconListAdapter adapter, GridLayoutManager layoutManager);
}
