/*
 * Fills a single-row grid panel with ten entries, each carrying type -2, an "am start -n
 * package/activity" shell command string, a label, the package string and -1. Nothing in this
 * class runs the commands; the constructor only passes its click listener on to GridPanelBase's
 * adapter. populate runs on every bind and builds a new list, and icons come from IconLoader by
 * subtitle.
 */
package com.example.xf.negativeonescreen.pro.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.adapter.IconListAdapter;
import com.example.xf.negativeonescreen.pro.util.IconLoader;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class CoolapkPanel extends GridPanelBase implements AppAdapter.ItemListener{
    public CoolapkPanel(View itemView, View.OnClickListener onClickListener) {
        super(itemView, onClickListener);
    }

    @Override
    public void populate(TextView titleView, RecyclerView recyclerView, IconListAdapter iconListAdapter, GridLayoutManager layoutManager) {
        titleView.setText("酷安(Root)");

        List<BaseItem> iconItems = new ArrayList<>();
        // Each command has the form "am start -n <package>/<activity class>", which names one
        // activity by its full component name. Here the string is only stored in the item.
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.user.UserPictureListActivity", "我的酷图", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.search.SuperSearchActivity", "搜索", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.photo.QRCodeActivity", "扫一扫", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.appmanager.AppManagerActivity", "应用管理", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.user.UserHistoryListActivity", "浏览历史", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.feedv8.QuestionTitleActivity", "提问", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.user.UserFollowAppActivity", "我的关注", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.notification.NotificationActivity", "@我的动态", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.album.UserAlbumListActivity", "我的应用集", "com.coolapk.market",-1));
        iconItems.add(new ActionItem(-2, "am start -n com.coolapk.market/com.coolapk.market.view.collection.FavoriteActivity", "我的收藏", "com.coolapk.market",-1));
        iconListAdapter.setIconItems(iconItems);
        // Span 1 gives a single row, so the ten entries form ten columns. In the base decoration,
        // position % 1 is always 0, so no item gets a bottom gap.
        layoutManager.setSpanCount(1);
    }

    @Override
    public void loadIcon(ImageView ivIcon, BaseItem item) {
        // The icon comes from the subtitle string alone, through the shared IconLoader instance.
        IconLoader.getInstance().loadIcon(ivIcon, item.getSubtitle());
    }
}
