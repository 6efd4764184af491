/*
 * Fills a grid panel with every activity that answers the create-shortcut intent. populate sets
 * the title, then queries the package manager on the background executor and turns each match into
 * a PackageItem built from package name, activity class and label. The finished list is posted
 * back to the main thread for the adapter. Icons are looked up by each item's key.
 */
package com.example.xf.negativeonescreen.pro.holder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.adapter.IconListAdapter;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

public class SystemShortcutHolder extends GridPanelBase implements AppAdapter.ItemListener {

    public SystemShortcutHolder(View v, View.OnClickListener onClickListener) {
        super(v, onClickListener);
    }

    @Override
    public void loadIcon(ImageView iv, BaseItem item) {

        IconLoader.getInstance().loadIcon(iv, item.getKey());

    }


    @Override
    public void populate(TextView title, final RecyclerView recyclerView, final IconListAdapter adapter, final GridLayoutManager layoutManager) {
        title.setText("系统快捷方式");
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // activities that can create launcher shortcuts
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CREATE_SHORTCUT");
                PackageManager packageManager = itemView.getContext().getPackageManager();
                // Flags of 0 apply no filtering; if no activity matches, the adapter simply
                // receives an empty list.
                List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
                final List<BaseItem> systemItems = new ArrayList<>();

                for (int i = 0; i < infos.size(); i++) {
                    ResolveInfo info = infos.get(i);
                    // Both the query and loadLabel run inside this background runnable; only the
                    // adapter and layout-manager calls are posted to the main thread.
                    systemItems.add(new PackageItem(info.activityInfo.packageName, info.activityInfo.name, info.loadLabel(packageManager).toString()));
                }

                // The adapter and layout manager are touched only from this main-thread runnable.
                BackgroundExecutor.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setIconItems(systemItems);
                        // Over 14 entries the grid is switched to two spans; for example 20
                        // shortcuts give 2 spans, while 10 leave the span count as it was and just
                        // refresh the adapter.
                        if (systemItems.size() > 14) {
                            layoutManager.setSpanCount(2);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

}
