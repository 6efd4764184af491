/*
 * A card hosting an app widget as its first child. The constructor tags the card with true when
 * any view inside the widget is a ListView, found by a depth-first search. Each card-color call
 * gives the widget its provider's minimum width and height as both its minimum and maximum size
 * and clears its padding; the color itself is not used.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.negativeonescreen.pro.widget.NosCardView;

public class WidgetItem extends CardHolder {
    private AppWidgetHostView widgetView;
    private AppWidgetProviderInfo providerInfo;

    public WidgetItem(View view, DisplayConfig config, AppWidgetProviderInfo appWidgetProviderInfo) {
        super(view, config);
        widgetView = (AppWidgetHostView) ((NosCardView) view).getChildAt(0);
        if (containsListView(widgetView)) {
            getCardView().setTag(true);
        }
        providerInfo = appWidgetProviderInfo;
    }

    /**
     * Recursive; returns at the first ListView found, and false for leaf views and empty groups.
     */
    private boolean containsListView(View view) {
        if (view instanceof ListView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View item = ((ViewGroup) view).getChildAt(i);
                if (containsListView(item)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    @Override
    public void onCardColor(int appBgColor) {
        if (providerInfo != null) {
            // The options bundle is null, and min and max get the same values, so the widget is
            // given one fixed size.
            widgetView.updateAppWidgetSize(null, providerInfo.minWidth, providerInfo.minHeight, providerInfo.minWidth, providerInfo.minHeight);

            // Zero padding on the host view, so the widget content fills the card.
            widgetView.setPadding(0, 0, 0, 0);

        }
    }

    @Override
    public void setupLayout() {

    }

}
