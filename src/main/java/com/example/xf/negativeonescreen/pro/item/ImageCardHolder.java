/*
 * Picture card: the constructor finds the image view once, and each bind loads the bound item's
 * path into it through IconLoader.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.util.IconLoader;

/**
 * Card showing one picture. The item's data is the picture's absolute path, and the image view
 * must be the card view's first child.
 */
public class ImageCardHolder extends CardHolder {
    private ImageView imageView;

    public ImageCardHolder(View view, DisplayConfig config) {
        super(view, config);
        // A layout whose first child is not an ImageView fails here with a ClassCastException.
        imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
    }

    /**
     * The item is only known at bind time, so the picture is loaded here.
     */
    @Override
    public void onCardColor(int bgColor) {
        IconLoader.getInstance().loadIcon(imageView, (String) getCardView().getNOSItem().getData());
    }

    /**
     * Nothing to re-read: the card has no preferences of its own.
     */
    @Override
    public void setupLayout() {

    }
}
