package com.example.xf.negativeonescreen.pro.model;

/**
 * Display entry with per-item colours, title and icon resource.
 */
public class ItemData {
    private int id;
    private int order;
    private int type;
    private String title;
    private Object data;
    private int bgColor;
    private int textColor;
    private int iconRes;

    public ItemData(int id, int type, Object data, int order,
                    int bgColor, int textColor, String title, int iconRes) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.order = order;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * This short form stores -10 in both colours and -1 in iconRes. id and order stay 0 and title
     * stays null. Code reading these fields must test for the same numbers.
     */
    public ItemData(int type, Object data) {
        this.type = type;
        this.data = data;
        this.bgColor = -10;
        this.textColor = -10;
        this.iconRes = -1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Object getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getType() {
        return type;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
