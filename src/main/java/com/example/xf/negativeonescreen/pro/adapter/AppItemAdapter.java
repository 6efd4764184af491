/*
 * Shows a flat list of AppGroup entries as title rows and as selectable app rows whose clicks
 * toggle each entry's selected flag. getItemViewType reads each entry's type, createHolder builds
 * a TitleHolder for type 0 and an ItemViewHolder for any other type, and bindHolder then fills the
 * row from the same list. The list is kept by reference and shared with the holders, so selection
 * changes land in the caller's AppGroup objects.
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

public class AppItemAdapter extends RecyclerView.Adapter {


    private List<AppGroup> items;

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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder)holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            TextView textView = new TextView(parent.getContext());
            return new TitleHolder(textView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_select, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list, before setItems is called, counts as empty, so nothing else reads items.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public void setItems(List<AppGroup> items) {
        // Stores the list reference without copying it or notifying observers.
        this.items = items;
    }

    class ItemViewHolder extends BaseHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_item_icon);
            nameView = itemView.findViewById(R.id.tv_item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindPosition(int position) {
            nameView.setText(items.get(position).getName());
            // 0x33000000 is black with alpha 0x33 (51 of 255), a light shade for selected rows; 0
            // clears the background.
            itemView.setBackgroundColor(items.get(position).isSelected() ? 0x33000000 : 0);
            IconLoader.getInstance().loadIcon(iconView, items.get(position).getPackageName());
        }

        @Override
        public void onClick(View view) {
            // the outer list puts one header row before these items
            int position = getAdapterPosition() - 1;
            // Toggles the flag on the shared AppGroup, then repaints at once instead of waiting
            // for a rebind; bindPosition applies the same colour rule later.
            items.get(position).setSelected(!items.get(position).isSelected());
            itemView.setBackgroundColor(items.get(position).isSelected() ? 0x33000000 : 0);
        }
    }
}
