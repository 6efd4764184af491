/*
 * Shows titled sections of icons from one folder, driven by a list of pairs whose first value is
 * the view type and whose second is either a title (type 0) or an icon name. Icon holders load the
 * image through IconLoader and share the constructor's click listener, which finds out which icon
 * was tapped from the row's tag.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.holder.TitleHolder;
import com.example.xf.negativeonescreen.pro.util.IconLoader;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter {

    /**
     * The same pair list drives getItemCount, getItemViewType and binding; null counts as no rows.
     */
    private List<Pair<Integer, String>> icons;

    private String folder;

    private View.OnClickListener clickListener;

    public IconAdapter(String folder, View.OnClickListener clickListener) {
        this.folder = folder;
        this.clickListener = clickListener;
    }

    public void bindHolder(BaseHolder holder, int position) {
        // view type 0 is a title row
        if(holder.getItemViewType() == 0) {
            ((TitleHolder) holder).setTitle(icons.get(position).second);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return icons == null ? 0 : icons.size();
    }

    @Override
    public int getItemViewType(int position) {
        return icons.get(position).first;
    }

    public void setIcons(List<Pair<Integer, String>> icons) {
        // Only stores the reference; the holders read from it on each bind.
        this.icons = icons;
    }

    class IconViewHolder extends BaseHolder {

        private ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            // One listener serves every icon row; the tag set in bindPosition tells it which icon
            // was tapped.
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindPosition(int position) {
            itemView.setTag(icons.get(position).second);
            // The path is built as "drawable/" + folder + "/" + name; with folder "weather" and
            // name "sun" it becomes "drawable/weather/sun".
            IconLoader.getInstance().loadIcon(iconView, "drawable/"+ folder + "/" + icons.get(position).second);
        }
    }
}
