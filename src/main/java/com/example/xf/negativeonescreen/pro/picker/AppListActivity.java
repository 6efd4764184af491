/*
 * Lists installed apps that declare activities, grouped under A–Z letter headers, so the user can
 * pick one activity and hand it back to the caller. onCreate builds the list and adapters, then
 * applyWindowStyle starts loadAppList. That method reads the package manager on BackgroundExecutor
 * and builds a flat list of headers and app rows, each app row carrying its activity rows as
 * children. The list is then handed to appAdapter on the main thread. Tapping a row opens a popup
 * whose entries either return the activity as a result or launch it.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.AppSelectAdapter;
import com.example.xf.negativeonescreen.pro.adapter.LoadingWrapperAdapter;
import com.example.xf.negativeonescreen.pro.model.AppGroup;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.PinyinSorter;
import com.example.xf.negativeonescreen.pro.util.RootShell;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends Activity implements View.OnClickListener
{

    private PackageManager packageManager;
    private RecyclerView recyclerView;

    private AppSelectAdapter appAdapter;
    private LoadingWrapperAdapter recyclerAdapter;

    private void setupList()
    {
        recyclerView = findViewById(R.id.rv_common);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        appAdapter = new AppSelectAdapter(this);
        recyclerAdapter = new LoadingWrapperAdapter(appAdapter, 0);
        // The inner adapter keeps a reference back to its wrapper, so both must exist before the
        // wrapper is attached to the RecyclerView.
        appAdapter.setOuterAdapter(recyclerAdapter);
        recyclerView.setAdapter(recyclerAdapter);
        
        // Stored here because loadAppList reads it from the background thread, so setupList must
        // run before the load starts.
        packageManager = getPackageManager();
    }

    private void applyWindowStyle()
    {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setBackgroundColor(0xffffffff);

        loadAppList();
    }

    private void loadAppList()
    {
        BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<PackageInfo> packages = packageManager
                        .getInstalledPackages(0);
                // With no packages the list is never filled and no message is shown.
                if (packages == null || packages.size() <= 0)
                    return;

                try
                {
                    final List<AppGroup> group = new ArrayList<>();
                    // One bucket per initial letter A-Z
                    ArrayList<AppGroup>[] buckets = new ArrayList[26];
                    PinyinSorter pinyinSorter = new PinyinSorter();

                    for (int i = 0; i < packages.size(); i++)
                    {
                        PackageInfo info = packages.get(i);
                        // A second query with GET_ACTIVITIES is needed because the first list was
                        // fetched with flags 0 and carries no activities. A package that is gone
                        // by now makes this throw, and the whole load then ends in the toast
                        // below.
                        PackageInfo fullInfo = packageManager.getPackageInfo(info.packageName,
                                PackageManager.GET_ACTIVITIES);
                        ActivityInfo[] activities = fullInfo.activities;
                        // Packages without activities get no row at all, and so never cause a
                        // letter header.
                        if (activities == null || activities.length == 0)
                            continue;

                        AppGroup item = new AppGroup();
                        String name = info.applicationInfo.loadLabel(packageManager).toString();
                        // Rows use type 0 for letter headers, 1 for apps and 2 for activities. For
                        // an app row the alias holds the activity count as text.
                        item.setType(1);
                        item.setName(name);
                        item.setPackageName(info.packageName);
                        item.setAlias(String.valueOf(activities.length));
                        // The bucket is the first pinyin letter minus 'a', clamped to 0–25. A
                        // converted name "camera" gives 2 (C), a leading digit gives a negative
                        // value and lands in A, and anything past 'z' lands in Z. An empty
                        // converted name makes charAt throw, which ends the load in the toast.
                        int index = Math.max(0,
                                Math.min(25, pinyinSorter.toPinyin(name).toLowerCase().charAt(0) - 'a'));
                        if (buckets[index] == null)
                            buckets[index] = new ArrayList<>();
                        buckets[index].add(item);

                        if (activities == null || activities.length <= 0)
                            continue;

                        // Each child's alias is the activity class name, which onClick pairs with
                        // the package name to build a ComponentName.
                        List<AppGroup> childs = new ArrayList<>();
                        for (int j = 0; j < activities.length; j++)
                        {
                            AppGroup child = new AppGroup();
                            child.setType(2);
                            child.setName(activities[j].loadLabel(packageManager).toString());
                            child.setPackageName(info.packageName);
                            child.setAlias(activities[j].name);
                            childs.add(child);
                        }

                        item.setChildren(childs);
                    }

                    // Walking the buckets in index order yields alphabetical sections, with a
                    // header only for letters that got at least one app. Within a bucket, rows
                    // keep the package manager's order.
                    for (int i = 0; i < 26; i++)
                        if (buckets[i] != null)
                        {
                            AppGroup header = new AppGroup();
                            header.setType(0);
                            header.setName(String.valueOf((char) ('A' + i)));
                            group.add(header);
                            group.addAll(buckets[i]);
                        }

                    BackgroundExecutor.getInstance().runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The cast requires the RecyclerView's parent to be a FrameLayout.
                            // Gravity switches to START once the items arrive.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)recyclerView.getLayoutParams();
                            layoutParams.gravity = Gravity.START;
                            recyclerView.setLayoutParams(layoutParams);

                            appAdapter.setItems(group);
                        }
                    });
                } catch (final Exception e)
                {
                    // Any failure while building replaces the whole list with a toast of the
                    // exception message.
                    BackgroundExecutor.getInstance().runOnMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toaster.showShort(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(final View view)
    {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setGravity(Gravity.CENTER_HORIZONTAL);
        popupMenu.getMenuInflater().inflate(R.menu.pop_activity_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // The tag must be an AppGroup whose alias is an activity class name, as on type 2
                // children.
                AppGroup tag = (AppGroup) view.getTag();
                ComponentName cn = new ComponentName(tag.getPackageName(), tag.getAlias());
                Intent i = new Intent().setComponent(cn);
                switch (menuItem.getItemId())
                {
                    case R.id.select :
                        PackageItem item = new PackageItem(tag.getPackageName(), tag.getAlias(), tag.getName(), null, -1);
                        setResult(RESULT_OK, new Intent().putExtra("item", item));
                        finish();
                        break;

                    case R.id.test :
                        // In root mode the activity is started by a shell "am start -n
                        // package/class" command. Otherwise startActivity is used, and a failure
                        // shows the cant_open toast.
                        if (RootShell.rootMode)
                            RootShell.exec("am start -n " + tag.getPackageName() + "/" + tag.getAlias());
                        else
                        {
                            try
                            {
                                startActivity(i);
                            } catch (Exception e)
                            {
                                Toaster.showShortResource(R.string.cant_open);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);

        // Order matters: applyWindowStyle immediately starts the background load, which needs
        // packageManager and the adapters from setupList.
        setupList();
        applyWindowStyle();
        
    }
}
