/*
 * Fills one grid panel with a fixed list of eighteen entries, each an ActionItem built from type
 * 0, a deep-link URI string, a visible label, the same package string and -1. GridPanelBase calls
 * populate on every bind and passes in its own title view, adapter and layout manager, so the list
 * is rebuilt each time rather than cached. Icons are looked up through IconLoader from each item's
 * subtitle string.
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

public class AlipayPanel extends GridPanelBase implements AppAdapter.ItemListener{
    public AlipayPanel(View itemView, View.OnClickListener onClickListener) {
        super(itemView, onClickListener);
    }

    @Override
    public void populate(TextView titleView, RecyclerView recyclerView, IconListAdapter iconListAdapter, GridLayoutManager layoutManager) {
        titleView.setText("支付宝");

        // A fresh list is built on each call, so repeated binds never add entries to the list
        // handed over last time.
        List<BaseItem> iconItems = new ArrayList<>();
        // The second argument is the URI string the item carries and the third its label. List
        // order is display order: in a two-row horizontal grid the list fills column by column, so
        // the first two entries stack in the first column, the next two in the second, and
        // eighteen entries make nine columns.
        iconItems.add(new ActionItem(0, "alipays://platformapi/startapp?saId=10000007", "扫一扫", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000056", "付款码", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000123", "收款码", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000221", "转账", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=200011235", "乘车码", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=77700130", "花呗", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000032", "余额宝", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000118", "芝麻信用", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=60000002", "蚂蚁森林", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000778", "滴滴出行", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=88886666", "红包", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000134", "股票", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000193", "生活缴费", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=10000003", "手机充值", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000131", "淘票票", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000754", "查快递", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=09999999", "还信用卡", "com.eg.android.AlipayGphone",-1));
        iconItems.add(new ActionItem(0, "alipayqr://platformapi/startapp?saId=20000227", "卡包", "com.eg.android.AlipayGphone",-1));
        iconListAdapter.setIconItems(iconItems);
        // The span count is set after the items, and GridPanelBase's spacing decoration reads it
        // live. With span 2 it gives positions 0 and 1 the wide left gap and positions 16 and 17
        // the wide right gap.
        layoutManager.setSpanCount(2);
    }

    @Override
    public void loadIcon(ImageView ivIcon, BaseItem item) {
        // Only the subtitle string selects the icon, so entries that share a subtitle show the
        // same icon.
        IconLoader.getInstance().loadIcon(ivIcon, item.getSubtitle());
    }
}
