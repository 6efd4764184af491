/*
 * An abstract RecyclerView holder whose subclasses fill in their content from an adapter position
 * through bindPosition.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View v) {
        super(v);
    }

    public abstract void bindPosition(int position);
}
