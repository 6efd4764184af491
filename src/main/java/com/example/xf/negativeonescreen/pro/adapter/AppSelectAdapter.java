/*
 * Lists AppGroup rows where type 1 rows are groups that expand in place to show their children,
 * and other rows are entries that report clicks. The items list is edited directly in onClick, and
 * inserts or removals are announced to outerAdapter rather than to this adapter, so that a
 * wrapping adapter can shift the index. Entry clicks go to the constructor's listener with the
 * AppGroup attached as the row view's tag, and setItems replaces the list and refreshes the whole
 * view.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.holder.TitleHolder;
import com.example.xf.negativeonescreen.pro.model.AppGroup;
import com.example.xf.negativeonescreen.pro.util.IconLoader;

import java.util.List;

public class AppSelectAdapter extends RecyclerView.Adapter {

    /**
     * Adapter that gets the insert and remove notices from onClick; null until setOuterAdapter
     * runs.
     */
    private RecyclerView.Adapter outerAdapter;

    /**
     * Edited in place by group clicks, so its size grows and shrinks as groups expand and
     * collapse.
     */
    List<AppGroup> items;

    private View.OnClickListener clickListener;

    public AppSelectAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindHolder(BaseHolder holder, int position) {
        // view type 0 is a title row
        if (holder.getItemViewType() == 0) {
            ((TitleHolder)holder).setTitle(items.get(position).getName());
        } else {
            holder.bindPosition(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOuterAdapter(RecyclerView.Adapter outerAdapter) {
        this.outerAdapter = outerAdapter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder)holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView textView = new TextView(parent.getContext());
            return new TitleHolder(textView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_activity, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Null before setItems counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public void setItems(List<AppGroup> items) {
        this.items = items;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    class AppViewHolder extends BaseHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView activityView;
        private TextView countView;
        private ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_app_name);
            activityView = itemView.findViewById(R.id.tv_activity_name);
            countView = itemView.findViewById(R.id.tv_activity_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindPosition(int position) {
            AppGroup item = items.get(position);
            nameView.setText(item.getName());
            IconLoader.getInstance().loadIcon(iconView, item.getPackageName());
            TextView secondView = null;
            // type 1 is an expandable group, the others are its entries
            if (item.getType() == 1) {
                // Groups get a white row and entries a light grey one; both colours are fully
                // opaque.
                itemView.setBackgroundColor(0xFFFFFFFF);
                activityView.setVisibility(View.GONE);
                // Group rows show the alias in countView and hide activityView entirely; entry
                // rows keep countView INVISIBLE so it still takes its space in the layout.
                countView.setVisibility(View.VISIBLE);
                secondView = countView;
            } else {
                itemView.setBackgroundColor(0xFFEEEEEE);
                activityView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.INVISIBLE);
                secondView = activityView;
            }
            secondView.setText(item.getAlias());
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            AppGroup item = items.get(position);
            if (item.getType() == 1) {
                // expand or collapse the group's entries below it
                List<AppGroup> children = item.getChildren();
                // On a group, isSelected means it is currently expanded; the flag flips only after
                // the list and the notice are done.
                if (!item.isSelected()) {
                    // Children go right after the group. The notice goes to outerAdapter with the
                    // same index, so setOuterAdapter must be called before any group is clicked.
                    items.addAll(position + 1, children);
                    outerAdapter.notifyItemRangeInserted(position + 1, children.size());
                } else {
                    // removeAll drops every element equal to a child; the notice reports them as
                    // the block of children.size() rows starting right after the group, where the
                    // expand branch put them.
                    items.removeAll(children);
                    outerAdapter.notifyItemRangeRemoved(position + 1, children.size());
                }
                item.setSelected(!item.isSelected());
            } else {
                // The listener receives the row view and can read the clicked AppGroup back from
                // its tag.
                itemView.setTag(item);
                clickListener.onClick(itemView);
            }
        }

    }
}
