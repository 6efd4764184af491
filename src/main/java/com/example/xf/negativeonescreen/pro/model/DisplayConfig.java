package com.example.xf.negativeonescreen.pro.model;

/**
 * Plain holder of display options. Every field starts at its Java default (false, 0 or 0.0) until
 * set. No setter checks ranges, so any value the caller stores is kept as given. textSize is the
 * only float.
 */
public class DisplayConfig {
    private boolean fullscreen;
    private boolean focusable;
    private boolean dismissible;
    private boolean animated;
    private boolean clickable;
    private boolean shadowEnabled;
    private int gravity;
    private float textSize;
    private int maxLines;
    private int spacing;
    private int elevation;
    private int cornerRadius;
    private int bgColor;

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getGravity() {
        return gravity;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getElevation() {
        return elevation;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public int getSpacing() {
        return spacing;
    }

    public boolean isAnimated() {
        return animated;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
