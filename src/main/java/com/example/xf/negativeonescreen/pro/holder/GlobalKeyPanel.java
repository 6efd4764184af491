/*
 * Builds a single-row grid of six actions that are not tied to any one app. Each ActionItem gets
 * its own type constant, a key, a label, a null fourth argument and -1. The key is either a number
 * turned into a string or an "input keyevent" shell command. Icons are picked from the item's type
 * through ActionItem.applyIcon rather than through IconLoader.
 */
package com.example.xf.negativeonescreen.pro.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.adapter.IconListAdapter;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class GlobalKeyPanel extends GridPanelBase implements AppAdapter.ItemListener{
    public GlobalKeyPanel(View itemView, View.OnClickListener onClickListener) {
        super(itemView, onClickListener);
    }

    @Override
    public void populate(TextView titleView, RecyclerView recyclerView,IconListAdapter iconListAdapter, GridLayoutManager layoutManager) {
        titleView.setText("全局负一屏");

        List<BaseItem> iconItems = new ArrayList<>();
        // String.valueOf makes the key the decimal text of the number, e.g. "12" for this entry.
        iconItems.add(new ActionItem(ActionItem.TYPE_SCREEN_SHOOT, String.valueOf(12), "区域截屏", null, -1));
        iconItems.add(new ActionItem(ActionItem.TYPE_CLIPBOARD, String.valueOf(16), "全局复制(开发中)", null, -1));
        iconItems.add(new ActionItem(ActionItem.TYPE_BLUE_LIGHT_FILTER, String.valueOf(17), "全局护眼(开发中)", null, -1));
        // These three keys are shell command strings rather than plain numbers, and each has its
        // own media type constant.
        iconItems.add(new ActionItem(ActionItem.TYPE_MEDIA_PLAY, "input keyevent 85", "播放/暂停", null, -1));
        iconItems.add(new ActionItem(ActionItem.TYPE_MEDIA_PREV, "input keyevent 88", "上一首", null, -1));
        iconItems.add(new ActionItem(ActionItem.TYPE_MEDIA_NEXT, "input keyevent 87", "下一首", null, -1));
        iconListAdapter.setIconItems(iconItems);
        layoutManager.setSpanCount(1);
    }

    @Override
    public void loadIcon(ImageView ivIcon, BaseItem item) {
        // The cast holds because populate puts only ActionItems into this panel's adapter.
        ActionItem.applyIcon(ivIcon, ((ActionItem) item).getType());
    }
}
