/*
 * Activity that lists launchable apps in a four-column grid under letter headers and returns the
 * chosen apps in the "app" extra. onCreate builds the views, then initWindow reads any previously
 * chosen list and starts loadApps. loadApps queries the package manager on a background thread and
 * posts the adapter items and span rules to the main thread. Tapping the header row, which acts as
 * the OK button, merges the apps marked selected with the earlier list and finishes with
 * RESULT_OK. The items list is shared: loadApps writes it, and the span lookup and onClick read
 * it.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.HeaderFooterAdapter;
import com.example.xf.negativeonescreen.pro.adapter.LoadingWrapperAdapter;
import com.example.xf.negativeonescreen.pro.adapter.AppItemAdapter;
import com.example.xf.negativeonescreen.pro.model.AppGroup;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PinyinSorter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppPickerActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AppItemAdapter adapter;
    private GridLayoutManager layoutManager;
    private TextView headerView;
    private List<AppGroup> items;
    private List<BaseItem> selectedApps;

    private void initViews() {
        recyclerView = findViewById(R.id.rv_common);
        // The grid starts with one column and is switched to four only after loadApps has posted
        // its items.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppItemAdapter();
        HeaderFooterAdapter hfAdapter = new HeaderFooterAdapter(adapter);
        // Inflating with a null root means the layout's own root layout parameters are not applied
        // to the header.
        headerView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_text, null);
        headerView.setPadding(0, (int) CommonUtils.dpToPx(10.0F), 0, (int) CommonUtils.dpToPx(20.0F));
        headerView.setTextColor(Color.WHITE);
        headerView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        headerView.setText(R.string.ok);
        hfAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(new LoadingWrapperAdapter(hfAdapter, 1));
    }

    private void bindClick() {
        headerView.setOnClickListener(this);
    }

    private void initWindow() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // These are the previously chosen entries, used to pre-mark apps and merged into the
        // result. Without the extra nothing was chosen before.
        selectedApps = (List<BaseItem>) getIntent().getSerializableExtra("app");
        if (selectedApps == null) selectedApps = new ArrayList<>();
        loadApps();
    }

    private void loadApps() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getPackageManager();
                Intent it = new Intent(Intent.ACTION_MAIN, null);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = packageManager.queryIntentActivities(it, 0);
                items = new ArrayList<>();
                // A single PackageItem is reused as the lookup key for indexOf, refilled with each
                // app's package name and alias.
                PackageItem probe = new PackageItem();
                // apps grouped by the first letter of their sort key
                List<AppGroup>[] buckets = new List[26];
                PinyinSorter sorter = new PinyinSorter();

                for (int i = 0; i < apps.size(); i++) {
                    ResolveInfo info = apps.get(i);
                    AppGroup app = new AppGroup();
                    app.setType(2);
                    app.setName(info.loadLabel(packageManager).toString());
                    app.setPackageName(info.activityInfo.packageName);
                    app.setAlias(info.activityInfo.name);
                    // The bucket is the first letter of the app's sort key minus 'a', clamped to
                    // 0..25. Example: "Zoom" gives 'z' - 'a' = 25. A key starting with '3' gives a
                    // negative value and lands in bucket 0 ("A"), and a character beyond 'z' lands
                    // in 25.
                    int index = Math.max(0, Math.min(25, sorter.toPinyin(app.getName()).toLowerCase().charAt(0) - 'a'));
                    if (buckets[index] == null) buckets[index] = new ArrayList<>();
                    buckets[index].add(app);
                    if (selectedApps != null && selectedApps.size() > 0) {
                        probe.setKey(app.getPackageName());
                        probe.setAlias(app.getAlias());
                        app.setSelected(selectedApps.indexOf(probe) != -1);
                    }
                }

                // Emits a letter header ('A' + i, giving 'A'…'Z') followed by its apps, and skips
                // empty letters.
                for (int i = 0; i < 26; i++) {
                    if (buckets[i] != null) {
                        AppGroup group = new AppGroup();
                        group.setType(0);
                        group.setName(String.valueOf((char) ('A' + i)));
                        items.add(group);
                        items.addAll(buckets[i]);
                    }
                }
                // The adapter items and span rules are set together on the main thread, and the
                // span count changes last.
                BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // the OK header and letter headers take the full row
                                return position == 0 || items.get(position - 1).getType() == 0 ? 4 : 1;
                            }
                        });
                        layoutManager.setSpanCount(4);
                    }
                });
            }
        });
    }

    /**
     * The merge runs on a background thread and ends the activity with the merged list.
     */
    @Override
    public void onClick(View v) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<BaseItem> selected = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    AppGroup app = items.get(i);
                    if (app.isSelected()) selected.add(new PackageItem(app.getPackageName(), app.getAlias(), app.getName()));
                }

                // keep previously selected entries that are still selected, drop the rest
                for (int i = selectedApps.size() - 1; i >= 0; i--) {
                    int index = selected.indexOf(selectedApps.get(i));
                    if (index == -1) selectedApps.remove(i);
                    else selected.remove(index);
                }

                selectedApps.addAll(selected);

                // The cast works because selectedApps is an ArrayList, which is Serializable.
                Intent resultData = new Intent().putExtra("app", (Serializable) selectedApps);

                setResult(RESULT_OK, resultData);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        initViews();
        bindClick();
        initWindow();
    }
}
