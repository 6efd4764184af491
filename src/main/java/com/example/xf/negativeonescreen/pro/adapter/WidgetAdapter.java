/*
 * Shows a list of app widget providers as cards, each with the provider's label and a preview
 * image loaded on a background thread. bindPosition tags the row view with the provider for the
 * click listener and tags the icon view with it as a marker, then posts work to BackgroundExecutor
 * that loads the image and hands it back to the UI thread. The UI step checks that marker so a
 * recycled holder only shows the image of the widget it is now bound to.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter {

    private List<AppWidgetProviderInfo> widgets;

    private View.OnClickListener clickListener;

    public WidgetAdapter(List<AppWidgetProviderInfo> widgets, View.OnClickListener clickListener) {
        this.widgets = widgets;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget, parent, false);
        return new WidgetViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return widgets == null ? 0 : widgets.size();
    }

    class WidgetViewHolder extends BaseHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView labelView;

        public WidgetViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            // 20 dp in pixels; the same value sizes the icon padding and the card below.
            int padding = (int)CommonUtils.dpToPx(20.0F);
            iconView.setPadding(padding, padding, padding, padding);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            // WRAP_CONTENT makes the icon take the size of its
            // drawable plus the padding.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            iconView.setLayoutParams(layoutParams);
            CardView cardView = itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
            // The card is 5 by 7 paddings, which is 100 dp wide and 140 dp tall.
            cardParams.width = padding * 5;
            cardParams.height = padding * 7;
            cardView.setLayoutParams(cardParams);
            labelView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindPosition(int position) {
            final AppWidgetProviderInfo widget = widgets.get(position);
            // The row tag lets the shared click listener know which provider was tapped.
            itemView.setTag(widget);
            final PackageManager packageManager = itemView.getContext().getPackageManager();
            labelView.setText(widget.loadLabel(packageManager));
            // Compared by identity on the UI thread; rebinding to another widget replaces this
            // tag, so a stale load is dropped.
            iconView.setTag(widget);
            // Clears the image left from the previous binding so a recycled card does not show the
            // wrong widget while loading.
            iconView.setImageDrawable(null);
            final BackgroundExecutor executor = BackgroundExecutor.getInstance();
            // load the preview off the main thread, fall back to the widget icon
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor's thread; both loads ask for medium density, and the
                    // icon is fetched only when no preview exists.
                    final Drawable previewDrawable = widget.loadPreviewImage(itemView.getContext(), DisplayMetrics.DENSITY_MEDIUM);
                    final Drawable iconDrawable = previewDrawable == null ? widget.loadIcon(itemView.getContext(), DisplayMetrics.DENSITY_MEDIUM) : null;
                    // The view is only touched back on the UI thread.
                    executor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // skip if the holder has been rebound to another widget
                            if (iconView != null && iconView.getTag() == widget) {
                                // Until this runs, the view shows no drawable.
                                iconView.setImageDrawable(previewDrawable == null ? iconDrawable : previewDrawable);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onClick(View view) {
            // view is the row that was clicked, carrying the provider as its tag.
            clickListener.onClick(view);
        }
    }
}
