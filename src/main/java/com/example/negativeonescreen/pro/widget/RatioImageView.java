/*
 * ImageView that takes the full width it is offered and sets its height to keep the drawable's
 * intrinsic aspect ratio.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RatioImageView extends ImageView {
    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        Drawable drawable = getDrawable();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is the width divided by intrinsic width over height; a 400x200 drawable in 600 px
        // of width gets 300 px of height.
        setMeasuredDimension(width, (int) (width / (drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight())));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}
