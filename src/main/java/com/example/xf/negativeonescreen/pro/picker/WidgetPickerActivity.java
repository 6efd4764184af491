/*
 * Lists installed app-widget providers grouped by package and returns the one tapped. onCreate
 * sets up the list and its spacing first. loadProviders then lays the content out under a
 * transparent status bar and builds one (package, providers) pair per package, in the order
 * packages first appear. A click returns the view's tag as "app_widget_provider_info", but only
 * while NosService.instance is set.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.WidgetGroupAdapter;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetPickerActivity extends Activity implements View.OnClickListener {
    private RecyclerView providerList;
    private AppWidgetManager widgetManager;

    private void setupList() {
        widgetManager = AppWidgetManager.getInstance(this);

        providerList = findViewById(R.id.rv_common);
        providerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 70 dp is converted to pixels once, when the decoration is created.
            int padding = (int) CommonUtils.dpToPx(70);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Every item gets a quarter of the padding above it, and the first item gets the
                // full padding instead. At density 2, for example, 70 dp is 140 px and the quarter
                // is 35 px.
                outRect.top = padding / 4;
                if (position == 0) {
                    outRect.top = padding;
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = padding;
                }
            }
        });

        providerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void loadProviders() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // With no providers, no adapter is set and the list stays empty.
        List<AppWidgetProviderInfo> providers = widgetManager.getInstalledProviders();
        if (providers != null && providers.size() > 0) {
            List<Pair<String, List<AppWidgetProviderInfo>>> widgets = new ArrayList<>();

            // group the providers by package
            Pair<String, List<AppWidgetProviderInfo>> group = null;
            for (int p = 0; p < providers.size(); p++) {
                AppWidgetProviderInfo info = providers.get(p);

                boolean added = false;
                // Searches the groups built so far. For example, providers from packages A, B, A
                // give group A with two entries and group B with one.
                for (int t = 0; t < widgets.size(); t++) {
                    group = widgets.get(t);
                    if (group.first.equals(info.provider.getPackageName())) {
                        added = true;
                        break;
                    }
                }

                // When a match was found, group still holds it because the loop
                // broke on it.
                if (added) {
                    group.second.add(info);
                } else {
                    List<AppWidgetProviderInfo> packageProviders = new ArrayList<>();
                    packageProviders.add(info);

                    group = new Pair<>(info.provider.getPackageName(), packageProviders);
                    widgets.add(group);
                }
            }

            providerList.setAdapter(new WidgetGroupAdapter(widgets, this));
        }
    }

    @Override
    public void onClick(View view) {
        // Without the service instance, a tap does nothing and the picker stays open.
        if (NosService.instance != null) {
            setResult(RESULT_OK, new Intent().putExtra("app_widget_provider_info", (AppWidgetProviderInfo) view.getTag()));
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);
        setupList();
        loadProviders();
    }
}
