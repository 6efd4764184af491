/*
 * Groups thirteen display options in one object so they can be passed and read together. Each
 * setter and getter touches only its own field, so the order of calls never matters and no option
 * depends on another.
 */
package com.example.xf.negativeonescreen.pro.model;

/**
 * Plain holder of display options. Every field starts at its Java default (false, 0 or 0.0) until
 * set. No setter checks ranges, so any value the caller stores is kept as given. cardRadius is the
 * only float.
 */
public class DisplayConfig {
    /**
     * Six on/off options, all off until set.
     */
    private boolean cover;
    private boolean clickToOpen;
    private boolean gradientBg;
    private boolean cardMode;
    private boolean landscapeAutoClose;
    private boolean changeAutoClose;
    /**
     * Numeric options with no unit or range fixed here; the code reading each getter decides what
     * the number means.
     */
    private int gravity;
    private float cardRadius;
    private int cardOffset;
    private int speed;
    private int width;
    private int screenOffset;
    private int bgColor;

    /**
     * Setters follow no field order and none validates or converts, e.g. setWidth(-5) stores -5.
     */
    public void setChangeAutoClose(boolean changeAutoClose) {
        this.changeAutoClose = changeAutoClose;
    }

    public void setLandscapeAutoClose(boolean landscapeAutoClose) {
        this.landscapeAutoClose = landscapeAutoClose;
    }

    public void setGradientBg(boolean gradientBg) {
        this.gradientBg = gradientBg;
    }

    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
    }

    public void setClickToOpen(boolean clickToOpen) {
        this.clickToOpen = clickToOpen;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setScreenOffset(int screenOffset) {
        this.screenOffset = screenOffset;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setCardOffset(int cardOffset) {
        this.cardOffset = cardOffset;
    }

    /**
     * Getters return the stored value unchanged, or the Java default if the matching setter was
     * never called.
     */
    public int getGravity() {
        return gravity;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getScreenOffset() {
        return screenOffset;
    }

    public boolean isChangeAutoClose() {
        return changeAutoClose;
    }

    public boolean isLandscapeAutoClose() {
        return landscapeAutoClose;
    }

    public int getWidth() {
        return width;
    }

    public boolean isGradientBg() {
        return gradientBg;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isCardMode() {
        return cardMode;
    }

    public float getCardRadius() {
        return cardRadius;
    }

    public int getCardOffset() {
        return cardOffset;
    }

    public boolean isClickToOpen() {
        return clickToOpen;
    }

    public boolean isCover() {
        return cover;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The only setter taking a float, so fractional radii are kept exactly.
     */
    public void setCardRadius(float cardRadius) {
        this.cardRadius = cardRadius;
    }
}
