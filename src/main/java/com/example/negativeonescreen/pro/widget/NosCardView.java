/*
 * Lays out a card that holds one child view for an ItemData entry, which must be set with
 * setNOSItem before measuring or layout whenever a child exists. onMeasure makes the child exactly
 * as wide as the card. The card is as tall as the child, or as the item's forced height when that
 * is positive, and never less than 20 dp. onLayout centres the child vertically and then recolours
 * every TextView inside it. The colour is the item's text colour or, when that is -10, a contrast
 * colour for the card background. In the -10 case, a widget host child is not recoloured.
 */
package com.example.negativeonescreen.pro.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class NosCardView extends CardView {
    private ItemData nosItem;

    public NosCardView(Context context) {
        super(context);
    }

    public ItemData getNOSItem() {
        return nosItem;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childView = getChildAt(0);
        if(childView != null) {
            // The child is placed at the left edge and centred vertically. For example, a 200 px
            // card with a 120 px child puts the child from 40 to 160.
            childView.layout(0, (getHeight() - childView.getMeasuredHeight())/2, childView.getMeasuredWidth(), (getHeight() + childView.getMeasuredHeight())/2);

            //仅针对小部件
            if(nosItem.getTextColor() == -10 && childView instanceof AppWidgetHostView) {
                return;
            }
            // Runs on every layout pass, so the text colour follows later changes to the item or
            // the background.
            setTextColor(childView, nosItem.getTextColor() == -10 ? CommonUtils.contrastColor(getCardBackgroundColor().getDefaultColor()) : nosItem.getTextColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childView = getChildAt(0);
        int totalHeight = 0;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        //测量child view
        if (childView != null) {

            //内部View没有强制高度
            if(nosItem.getCardHeight() <= 0) {
                childView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                        heightMeasureSpec);
                totalHeight = childView.getMeasuredHeight();
            }else {                                             //内部View有强制高度
                // A positive getCardHeight() forces the card height in pixels. A RecyclerView child
                // still gets the parent height spec, so only the card is forced.
                totalHeight = nosItem.getCardHeight();
                childView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                        (childView instanceof RecyclerView) ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
            }
        }

        //测量自身，以子布局为主
        setMeasuredDimension(widthSize, Math.max(totalHeight, (int)CommonUtils.dpToPx(20)));
    }

    public void setNOSItem(ItemData item) {
        nosItem = item;
    }

    /**
     * Walks the view tree depth-first, giving every TextView the colour. Other non-group views are
     * left unchanged.
     */
    public void setTextColor(View v, int color) {
        if(v instanceof TextView) {
            ((TextView)v).setTextColor(color);
        }else if(v instanceof ViewGroup){
            ViewGroup vp = ((ViewGroup)v);
            for (int i = 0; i < vp.getChildCount(); i++) {
                setTextColor(vp.getChildAt(i), color);
            }
        }
    }
}
