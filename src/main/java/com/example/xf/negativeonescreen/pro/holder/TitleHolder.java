/*
 * A header row whose root view is itself a TextView, styled once in the constructor as bold black
 * 20sp text; bindPosition does nothing, so callers set the text through setTitle.
 */
package com.example.xf.negativeonescreen.pro.holder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class TitleHolder extends BaseHolder {
    private TextView titleView;

    public TitleHolder(View v) {
        super(v);
        titleView = (TextView) v;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) CommonUtils.dpToPx(20);
        // Vertical padding is half the horizontal one: 20dp on the sides, 10dp on top and bottom.
        titleView.setPadding(padding, padding / 2, padding, padding / 2);
    }

    @Override
    public void bindPosition(int position) {

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
