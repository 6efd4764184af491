package com.example.xf.negativeonescreen.pro.model;

public class TimedEntry extends BaseItem {
    private long time;

    /**
     * packageName becomes the key, label the display name, and className the subtitle. Order is
     * always 0.
     */
    public TimedEntry(String packageName, String className, String label, long timeStamp) {
        super(packageName, label, className, 0);
        this.time = timeStamp;
    }

    @Override
    public String getSubtitle() {
        return key;
    }

    public String getClassName() {
        return subtitle;
    }

    public long getTime() {
        return time;
    }
}
