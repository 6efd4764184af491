/*
 * Fills a two-row grid panel with twelve entries, each carrying type -1, an "am start -n
 * package/activity" shell command string, a label, the package string and -1. The class only
 * builds and stores these entries; the click listener from the constructor is passed on to
 * GridPanelBase's adapter. Because populate runs on every bind, a new list is built each time.
 * Icons come from IconLoader by each item's subtitle.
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

public class NeteaseMusicPanel extends GridPanelBase implements AppAdapter.ItemListener {
    public NeteaseMusicPanel(View itemView, View.OnClickListener onClickListener) {
        super(itemView, onClickListener);
    }

    @Override
    public void populate(TextView titleView, RecyclerView recyclerView, IconListAdapter iconListAdapter, GridLayoutManager layoutManager) {
        titleView.setText("网易云音乐(Root)");

        List<BaseItem> iconItems = new ArrayList<>();
        // Each command names one activity by its full component name within the same package. List
        // order is display order, filling each two-row column before moving to the next.
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.IdentifyActivity", "听歌识曲", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.SearchActivity", "搜索", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.DailyRcmdMusicActivity", "每日歌曲推荐", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.PlayerRadioActivity", "私人FM", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.MyRecentMusicActivity", "最近播放", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.ScanMusicActivity", "本地音乐", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.MyPrivateCloudActivity", "音乐云盘", "com.netease.cloudmusic",-1));

        // The list continues after the blank line above with five more entries; the layout does
        // not treat the two groups differently.
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.ArtistCategoryActivity", "歌手分类", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.PlayListExpertListActivity", "音乐达人", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.TrackActivitySearchActivity", "更多话题", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.MessageActivity", "我的消息", "com.netease.cloudmusic",-1));
        iconItems.add(new ActionItem(-1, "am start -n com.netease.cloudmusic/com.netease.cloudmusic.activity.ArtistBillboardActivity", "歌手排行榜", "com.netease.cloudmusic",-1));
        iconListAdapter.setIconItems(iconItems);
        // With two rows, twelve entries make six columns. GridPanelBase's decoration then gives
        // positions 0 and 1 the wide left gap and positions 10 and 11 the wide right gap.
        layoutManager.setSpanCount(2);
    }

    @Override
    public void loadIcon(ImageView ivIcon, BaseItem item) {
        // The subtitle string alone picks the icon, through the shared IconLoader instance.
        IconLoader.getInstance().loadIcon(ivIcon, item.getSubtitle());
    }
}
