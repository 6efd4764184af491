/*
 * A card listing the apps used in the last hour, most recent first. Each card-color call starts a
 * background UsageStatsManager query that filters and de-duplicates packages, sorts them newest
 * first with this class as the comparator, and trims the list to the configured count. The result
 * is posted to the adapter only when it differs from the last one. setupLayout reads the count and
 * sizes and clears the remembered list, and a click launches the entry's package and launch
 * activity.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.TimedEntry;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentAppsItem extends CardHolder implements AppAdapter.ItemListener, Comparator {
    /**
     * The most apps shown, read from "app_usage_show_count" with a default of 4.
     */
    private int showCount;
    private AppAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The last list posted, compared with each new one to skip repeat adapter updates; null means
     * nothing has been posted since setupLayout.
     */
    private List<BaseItem> recentApps;
    private RecyclerView recyclerView;

    public RecentAppsItem(View v, DisplayConfig config) {
        super(v, config);
        recyclerView = v.findViewById(R.id.rv_common);
        adapter = new AppAdapter(this);
        // Starts at 4 columns; setupLayout applies the stored column count right after.
        layoutManager = new GridLayoutManager(v.getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setupLayout();

    }

    // most recently used first
    public int compareUsage(TimedEntry timedObject1, TimedEntry timedObject2) {
        // For example, times 100 and 200 return 1, which puts the entry at 200 first.
        if (timedObject1.getTime() < timedObject2.getTime()) {
            return 1;
        }
        if (timedObject1.getTime() > timedObject2.getTime()) {
            return -1;
        }
        return 0;
    }

    @Override
    public void loadIcon(ImageView iv, BaseItem item) {

    }

    @Override
    public void onItemClick(BaseItem item) {
        // Entries come from the TimedEntry list built in onCardColor; the class name is the launch
        // activity found through getLaunchIntentForPackage.
        TimedEntry packageItem = (TimedEntry) item;
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(new ComponentName(item.getKey(), packageItem.getClassName()));
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(itemView.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Toaster.showShort(e.getMessage());
        }
        // The panel hides even when send fails.
        NosService.instance.hideNos();
    }

    @Override
    public void onCardColor(int color) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) itemView.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
                // begin is one hour before now (3,600,000 ms).
                long begin = System.currentTimeMillis() - 1000 * 60 * 60;
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, System.currentTimeMillis());
                // Without usage access the query returns an empty list, and the shown apps are
                // then left as they were.
                if (stats == null || stats.size() <= 0) {
                    return;
                }
                List<TimedEntry> timedObjects = new ArrayList<>();
                PackageManager packageManager = itemView.getContext().getPackageManager();

                for (int i = 0; i < stats.size(); i++) {
                    UsageStats pkgUsage = stats.get(i);
                    String pkgName = pkgUsage.getPackageName();
                    Intent queryIntent = packageManager.getLaunchIntentForPackage(pkgName);
                    // skip apps not used in the window (a daily bucket spans the whole day),
                    // non-launchable apps, launchers, input methods and this app
                    if (pkgUsage.getLastTimeUsed() < begin || queryIntent == null || pkgName.contains("launcher") || pkgName.contains("input") || pkgName.equals(itemView.getContext().getPackageName())) {
                        continue;
                    }
                    try {
                        TimedEntry timedObject = new TimedEntry(pkgName, queryIntent.getComponent().getClassName(), packageManager.getApplicationInfo(pkgName, 0).loadLabel(packageManager).toString(), pkgUsage.getLastTimeUsed());
                        // A window across midnight gives a package a bucket for each day; its
                        // latest use stands for it once.
                        int seen = timedObjects.indexOf(timedObject);
                        if (seen < 0)
                            timedObjects.add(timedObject);
                        else if (timedObjects.get(seen).getTime() < timedObject.getTime())
                            timedObjects.set(seen, timedObject);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                // Sorts through compare, which delegates to compareUsage, so the newest comes
                // first.
                Collections.sort(timedObjects, RecentAppsItem.this);
                final List<BaseItem> baseItems = new ArrayList<>();
                // For example, showCount 4 with 2 candidates shows 2, and with 9 candidates shows
                // the 4 newest.
                int factShowCount = Math.min(showCount, timedObjects.size());
                for (int i = 0; i < factShowCount; i++) {
                    baseItems.add(timedObjects.get(i));
                }


                // List.equals compares element by element using TimedEntry.equals; a null
                // recentApps never matches, so the list is posted.
                if (!baseItems.equals(recentApps)) {
                    recentApps = baseItems;
                    BackgroundExecutor.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is only touched on the main thread.
                            adapter.setItems(baseItems);
                        }
                    });
                }


            }
        });

    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareUsage((TimedEntry) lhs, (TimedEntry) rhs);

    }

    @Override
    public void setupLayout() {
        // Cleared so the next refresh always reaches the adapter, even if the list is identical.
        recentApps = null;
        showCount = (int) PreferenceStore.getValue("app_usage_show_count", "int", 4);

        adapter.setSize((int) PreferenceStore.getValue("app_usage_icon_size", "int", 35), (int) PreferenceStore.getValue("app_usage_text_size", "int", 8));
        // The column count defaults to 4, matching the constructor.
        layoutManager.setSpanCount((int) PreferenceStore.getValue("app_usage_column", "int", 4));
    }


}
