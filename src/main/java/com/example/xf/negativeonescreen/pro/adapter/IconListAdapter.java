/*
 * Lists items as icon-and-name rows in a RecyclerView, with a single placeholder row when the list
 * is null or empty. setIconItems supplies the list and getItemCount sizes the view from it.
 * onBindViewHolder casts each holder to BaseHolder and passes the position to the inner holder's
 * bindPosition, which reads the same shared list. Icon loading is handed to the ItemListener, and
 * a click on any row goes to the one OnClickListener given to the constructor.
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
import com.example.xf.negativeonescreen.pro.model.BaseItem;

import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter {
    private List<BaseItem> iconItems;
    private AppAdapter.ItemListener itemListener;
    private View.OnClickListener itemClickListener;

    public IconListAdapter(AppAdapter.ItemListener itemListener, View.OnClickListener onClickListener) {
        this.itemListener = itemListener;
        itemClickListener = onClickListener;
    }

    public void bindHolder(BaseHolder baseHolder, int position) {
        baseHolder.bindPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup viewGroup, int viewType) {
        return new IconViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.y, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields 1, so the view shows the placeholder row; with 3 items
        // the count is 3.
        return (iconItems == null || iconItems.size() == 0) ? 1 : iconItems.size();
    }

    /**
     * Only the reference is stored and no change notification is sent from here; holders read this
     * list when they are bound.
     */
    public void setIconItems(List<BaseItem> list) {
        iconItems = list;
    }
    class IconViewHolder extends BaseHolder {
        private ImageView iconView;
        private TextView nameView;

        public IconViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_icon);
            nameView = view.findViewById(R.id.tv_name);
            // The listener is attached once, when the row is created; which item a row holds is
            // carried only by the view tag set in bindPosition.
            view.setOnClickListener(itemClickListener);
        }

        @Override
        public void bindPosition(int position) {
            // The placeholder clears the tag and icon a recycled row kept, so the click listener,
            // which still fires, finds no item.
            if (iconItems == null || iconItems.size() == 0) {
                nameView.setText("无");
                itemView.setTag(null);
                iconView.setImageDrawable(null);
                return;
            }
            // position stays below the size here because, for a non-empty list, the count equals
            // the list size.
            BaseItem item = iconItems.get(position);
            itemView.setTag(item);
            nameView.setText(item.getName());
            itemListener.loadIcon(iconView, item);
        }
    }
}
