/*
 * Shows BaseItem entries as icon-and-name tiles in a RecyclerView, with one holder type built by
 * createHolder and filled by bindPosition. setItems replaces the list and redraws every row, while
 * setSize only stores the sizes that each later bind applies, so tiles already on screen pick up
 * new sizes when they are bound again. An icon comes from IconLoader when the item has a subtitle
 * and from the ItemListener otherwise, and taps go to the same listener.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.IconLoader;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter {

    /**
     * Callbacks from the owner: loadIcon serves items without a subtitle, and onItemClick receives
     * the tapped item; a null listener turns both off.
     */
    public interface ItemListener {
        void loadIcon(ImageView imageView, BaseItem item);
        void onItemClick(BaseItem item);
    }

    private ItemListener listener;

    /**
     * Read by AppViewHolder on every bind and click; null counts as an empty list.
     */
    List<BaseItem> items;

    /**
     * Icon edge in pixels and text size in sp, both zero until setSize; a text size of zero hides
     * the name.
     */
    private int iconSize;
    private float textSize;

    public AppAdapter(ItemListener listener) {
        this.listener = listener;
    }

    public void bindItem(BaseHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.m, parent, false));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 设置item数据
     */
    public void setItems(List<BaseItem> baseItems) {
        this.items = baseItems;
        notifyDataSetChanged();
    }

    /**
     * 设置item图标和文字的大小
     * @param iconSizeDp dp
     * @param textSizeSp sp
     */
    public void setSize(int iconSizeDp, int textSizeSp) {
        // The icon size becomes pixels for layout params, while the text size stays in sp because
        // TextView.setTextSize(float) reads its argument as sp.
        this.iconSize = (int) CommonUtils.dpToPx(iconSizeDp);
        this.textSize = textSizeSp;
    }

    class AppViewHolder extends BaseHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_item_icon);
            nameView = itemView.findViewById(R.id.tv_item_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindPosition(final int position) {
            BaseItem item = items.get(position);
            // 调整item图标大小
            ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
            // Only the width is compared because this code writes both sides together, keeping the
            // icon square; params are reassigned only on a change.
            if (iconParams.width != iconSize) {
                iconParams.width = iconParams.height = iconSize;
                iconView.setLayoutParams(iconParams);
            }

            // 调整item文字大小
            if (nameView.getTextSize() != textSize) {
                nameView.setTextSize(textSize);
            }

            if (!TextUtils.isEmpty(item.getSubtitle())) {
                // 有iconPath，加载这个路径的图标
                IconLoader.getInstance().loadIcon(iconView, item.getSubtitle());
            } else if (listener != null) {
                // 自定义图标
                listener.loadIcon(iconView, item);
            }

            // 不显示文字
            if (textSize == 0 && nameView.getVisibility() != View.GONE) {
                nameView.setVisibility(View.GONE);
            } else if (textSize != 0 && nameView.getVisibility() == View.GONE) {
                nameView.setVisibility(View.VISIBLE);
            }

            nameView.setText(item.getName());
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition gives the row's position at click time, not at bind time, so
                // the item matches the current list.
                listener.onItemClick(items.get(getAdapterPosition()));
            }
        }
    }

}
