/*
 * Plain holder for the edge handles' size, place and trigger way; every value is 0 or false until
 * its setter is called.
 */
package com.example.xf.negativeonescreen.pro.model;

/**
 * Size and place of the edge handles. width is a percent of the display width, height and offset
 * percents of the display height. The second_slide trigger way makes the handles hide themselves
 * when idle, so setSecondSlide sets what isAutoHide returns.
 */
public class OverlaySettings {
    /**
     * Example: 10 means a tenth of the display width.
     */
    private int width;
    private int height;
    /**
     * Percent of the display height, like height.
     */
    private int offset;
    private boolean secondSlide;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSecondSlide(boolean secondSlide) {
        this.secondSlide = secondSlide;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isAutoHide() {
        return secondSlide;
    }
}
