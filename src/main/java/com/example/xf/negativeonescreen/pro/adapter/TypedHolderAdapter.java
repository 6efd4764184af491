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

/**
 * Fixed list of seven panels. All of them inflate layout z and differ only in their holder class.
 */
public class TypedHolderAdapter extends RecyclerView.Adapter {
    private View.OnClickListener clickListener;

    public TypedHolderAdapter(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void bindHolder(BaseHolder baseHolder, int i) {
        baseHolder.bindPosition(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
        bindHolder((BaseHolder) x, i);
    }

    /**
     * i is the view type, which equals the position (see getItemViewType), so each position always
     * gets the same panel class. Cases 0..6 must match the count of 7 returned below.
     */
    public BaseHolder createHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.z, viewGroup, false);
        switch (i) {
            case 0:
                return new GlobalKeyPanel(inflate, clickListener);
            case 1:
                return new AlipayPanel(inflate, clickListener);
            case 2:
                return new WeChatShortcutHolder(inflate, clickListener);
            case 3:
                return new CoolapkPanel(inflate, clickListener);
            case 4:
                return new NeteaseMusicPanel(inflate, clickListener);
            case 5:
                return new SystemShortcutPanel(inflate, clickListener);
            case 6:
                return new SystemShortcutHolder(inflate, clickListener);
            // Any other view type yields null. Raising the item count without adding a case would
            // reach this.
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the number of cases in createHolder.
        return 7;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position has its own view type, so holders are never recycled across different
        // panels.
        return i;
    }
}
