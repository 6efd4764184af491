/*
 * Shows a fixed list of seven panels, one per position. All seven are inflated from the same
 * layout and share the click listener given to the constructor. getItemViewType returns the
 * position, createHolder picks the panel class for that view type, and binding casts each holder
 * to BaseHolder and passes it only its position. No data list backs this adapter: the count and
 * the view types are fixed.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.holder.AlipayPanel;
import com.example.xf.negativeonescreen.pro.holder.CoolapkPanel;
import com.example.xf.negativeonescreen.pro.holder.GlobalKeyPanel;
import com.example.xf.negativeonescreen.pro.holder.NeteaseMusicPanel;
import com.example.xf.negativeonescreen.pro.holder.SystemShortcutHolder;
import com.example.xf.negativeonescreen.pro.holder.SystemShortcutPanel;
import com.example.xf.negativeonescreen.pro.holder.WeChatShortcutHolder;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;

public class TypedHolderAdapter extends RecyclerView.Adapter {
    /**
     * A single listener shared by every panel and passed into each panel's constructor.
     */
    private View.OnClickListener clickListener;

    public TypedHolderAdapter(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void bindHolder(BaseHolder baseHolder, int position) {
        // The holder receives only its position; no item data is passed.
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

    /**
     * viewType equals the position (see getItemViewType), so each position always
     * gets the same panel class. Cases 0..6 must match the count of 7 returned below.
     */
    public BaseHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Every panel starts from the same inflated layout; only the class that wraps it differs.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.z, viewGroup, false);
        switch (viewType) {
            case 0:
                return new GlobalKeyPanel(view, clickListener);
            case 1:
                return new AlipayPanel(view, clickListener);
            case 2:
                return new WeChatShortcutHolder(view, clickListener);
            case 3:
                return new CoolapkPanel(view, clickListener);
            case 4:
                return new NeteaseMusicPanel(view, clickListener);
            case 5:
                return new SystemShortcutPanel(view, clickListener);
            case 6:
                return new SystemShortcutHolder(view, clickListener);
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Because no two positions share a view type, RecyclerView never reuses a holder across
        // positions; for example, position 4 always gets a NeteaseMusicPanel.
        return position;
    }
}
