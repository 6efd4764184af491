/*
 * Fills a grid panel with a fixed list of sixteen shortcuts into one package, built synchronously
 * on the calling thread with no lookup. Fifteen items are built with 2 and an "am start -n
 * package/activity" shell command, and one is built with 3 and only its number as a string. Every
 * item gets the same package string and -1 as its last argument. The list goes straight to the
 * adapter and the grid is set to two spans, and icons are resolved from each item's subtitle.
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
import com.example.xf.negativeonescreen.pro.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

public class WeChatShortcutHolder extends GridPanelBase implements AppAdapter.ItemListener {


    public WeChatShortcutHolder(View v, View.OnClickListener onClickListener) {

        super(v, onClickListener);
    }

    @Override
    public void loadIcon(ImageView iv, BaseItem item) {
        // Looks icons up by subtitle, not by key as SystemShortcutHolder does.
        IconLoader.getInstance().loadIcon(iv, item.getSubtitle());
    }

    @Override
    public void populate(TextView title, final RecyclerView recyclerView, final IconListAdapter adapter, final GridLayoutManager layoutManager) {
        title.setText("微信(Root)");
        List<BaseItem> items = new ArrayList<>();

        // Unlike the rest, this entry is built with 3 and the string "3" in place of a shell
        // command.
        items.add(new ActionItem(3, String.valueOf(3), "扫一扫", "com.tencent.mm", -1));
        // Each entry built with 2 holds a full activity-manager command; to change a target, edit
        // the package/activity pair after "-n".
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI", "付款码", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.collect.ui.CollectMainUI", "收款码", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallIndexUI", "钱包", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.wallet.balance.ui.WalletBalanceManagerUI", "零钱", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.card.ui.CardHomePageUI", "卡包", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.sns.ui.SnsTimeLineUI", "朋友圈", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.fts.ui.FTSMainUI", "搜索", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.fav.ui.FavoriteIndexUI", "收藏", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.appbrand.ui.AppBrandLauncherUI", "小程序", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.shake.ui.ShakeReportUI", "摇一摇", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.brandservice.ui.BrandServiceIndexUI", "公众号", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.ui.conversation.BizConversationUI", "订阅号", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.subapp.ui.pluginapp.AddMoreFriendsUI", "添加朋友", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.ui.contact.ChatroomContactUI", "群聊", "com.tencent.mm", -1));
        items.add(new ActionItem(2, "am start -n com.tencent.mm/com.tencent.mm.plugin.pwdgroup.ui.FacingCreateChatRoomAllInOneUI", "面对面建群", "com.tencent.mm", -1));

        // Nothing is queried, so the items are set on the caller's thread with no background hop.
        adapter.setIconItems(items);

        // Two spans regardless of how many entries there are.
        layoutManager.setSpanCount(2);
    }
}
