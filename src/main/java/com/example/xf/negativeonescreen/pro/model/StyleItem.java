/*
 * Gathers seventeen values in one bean: six gesture action strings, an image path, four flags,
 * three ints and three floats. Each accessor reads or writes one field only, so no setter changes
 * another value and the order of calls does not matter.
 */
package com.example.xf.negativeonescreen.pro.model;

/**
 * Plain holder of the floating ball's settings (the sb_* preferences). Strings start null, booleans
 * false and numbers 0. Nothing is parsed or checked, so the image path and action names are kept
 * exactly as given.
 * alpha is 0.0, not 1.0, until set.
 */
public class StyleItem {
    private boolean selfDefine;
    private String bgPath;
    /**
     * One action string per gesture; each is null until set, so a reader must allow for null.
     */
    private String singleClick;
    private String doubleClick;
    private String slideLeft;
    private String slideRight;
    private String slideUp;
    private String slideDown;
    /**
     * Three flags, all false until set.
     */
    private boolean breathMode;
    private boolean fadeOut;
    private boolean vibrate;
    /**
     * Plain ints with no unit or range fixed here; 0 until set.
     */
    private int radius;
    private int waitTime;
    private int breathFrequency;
    /**
     * widthRatio and heightRatio are also 0.0 until set, so anything multiplied by an unset ratio
     * gives 0.
     */
    private float alpha;
    private float widthRatio;
    private float heightRatio;

    /**
     * Setting bgPath leaves selfDefine as it was; neither setter touches the other.
     */
    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setSingleClick(String singleClick) {
        this.singleClick = singleClick;
    }

    public void setDoubleClick(String doubleClick) {
        this.doubleClick = doubleClick;
    }

    public void setSlideLeft(String slideLeft) {
        this.slideLeft = slideLeft;
    }

    public void setSlideRight(String slideRight) {
        this.slideRight = slideRight;
    }

    public void setSlideUp(String slideUp) {
        this.slideUp = slideUp;
    }

    public void setSlideDown(String slideDown) {
        this.slideDown = slideDown;
    }

    public void setBreathMode(boolean breathMode) {
        this.breathMode = breathMode;
    }

    public void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Only flips the flag; bgPath and the other fields keep their values.
     */
    public void setSelfDefine(boolean selfDefine) {
        this.selfDefine = selfDefine;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setBreathFrequency(int breathFrequency) {
        this.breathFrequency = breathFrequency;
    }

    /**
     * Returned as stored, with no clamping to 0–1.
     */
    public float getAlpha() {
        return alpha;
    }

    public int getRadius() {
        return radius;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public int getBreathFrequency() {
        return breathFrequency;
    }

    public boolean isBreathMode() {
        return breathMode;
    }

    public boolean isFadeOut() {
        return fadeOut;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isSelfDefine() {
        return selfDefine;
    }

    public String getBgPath() {
        return bgPath;
    }

    public String getSingleClick() {
        return singleClick;
    }

    public String getDoubleClick() {
        return doubleClick;
    }

    public String getSlideLeft() {
        return slideLeft;
    }

    public String getSlideRight() {
        return slideRight;
    }

    public String getSlideUp() {
        return slideUp;
    }

    public String getSlideDown() {
        return slideDown;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    /**
     * Stored without checks, so values such as 1.5 or -1 are kept.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Ratios are stored as given; nothing here keeps them positive.
     */
    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }
}
