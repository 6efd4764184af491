/*
 * Shows one row per app, each a title above a horizontal list of that app's widgets. groups pairs
 * a package name with its providers; bindPosition resolves the app label through PackageManager
 * and gives the nested RecyclerView a new WidgetAdapter for that group's list, passing on the same
 * click listener so widget taps from every row reach one handler.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.List;

public class WidgetGroupAdapter extends RecyclerView.Adapter {

    private List<Pair<String, List<AppWidgetProviderInfo>>> groups;

    private View.OnClickListener clickListener;

    public WidgetGroupAdapter(List<Pair<String, List<AppWidgetProviderInfo>>> groups, View.OnClickListener clickListener) {
        this.groups = groups;
        this.clickListener = clickListener;
    }

    public void bindHolder(BaseHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder)holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public class GroupViewHolder extends BaseHolder {

        private TextView titleView;
        private RecyclerView widgetsView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            widgetsView = itemView.findViewById(R.id.rv_common);
            // Added once per holder in the constructor, so rebinding the holder does not stack
            // offsets.
            widgetsView.addItemDecoration(new RecyclerView.ItemDecoration() {

                int padding = (int)CommonUtils.dpToPx(20.0F);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int index = parent.getChildAdapterPosition(view);
                    // With padding at 20 dp, inner gaps are 5 dp on the left; the first item gets
                    // 20 dp on the left and the last 20 dp on the right. A single item is both
                    // first and last, but the if chain stops at index 0, so it gets no right
                    // offset.
                    outRect.left = padding / 4;
                    if (index == 0) {
                        outRect.left = padding;
                    } else if (index == parent.getAdapter().getItemCount() - 1) {
                        outRect.right = padding;
                    }
                }
            });
            widgetsView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public void bindPosition(int position) {
            PackageManager packageManager = itemView.getContext().getPackageManager();
            try {
                String packageName = groups.get(position).first;
                // Flag 0 asks for no extra info; only the label is needed.
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                titleView.setText(info.loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not found, the title falls back to the raw package name and
                // the exception message is shown in a short toast.
                titleView.setText(groups.get(position).first);
                Toaster.showShort(e.getMessage());
            }
            // A new adapter per bind swaps in this group's whole widget list, replacing the one
            // from the holder's previous group.
            RecyclerView.Adapter widgetAdapter = new WidgetAdapter(groups.get(position).second, clickListener);
            widgetsView.setAdapter(widgetAdapter);
        }
    }
}
