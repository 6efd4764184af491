package com.example.xf.negativeonescreen.pro.model;

public class TimedEntry extends BaseItem {
    private long time;

    /**
     * name becomes the key, the time string the display name, and desc the subtitle. Order is
     * always 0.
     */
    public TimedEntry(String name, String desc, String time, long timeStamp) {
        super(name, time, desc, 0);
        this.time = timeStamp;
    }

    @Override
    public String getSubtitle() {
        return key;
    }

    public String getDetail() {
        return subtitle;
    }

    public long getTime() {
        return time;
    }
}
