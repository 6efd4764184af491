package com.example.xf.negativeonescreen.pro.model;

/**
 * Display entry with per-item colours, background image path and card height.
 */
public class ItemData {
    private int id;
    private int order;
    private int type;
    private String bgPath;
    private Object data;
    private int bgColor;
    private int textColor;
    private int cardHeight;

    public ItemData(int id, int type, Object data, int order,
                    int bgColor, int textColor, String bgPath, int cardHeight) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.order = order;
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.bgPath = bgPath;
        this.cardHeight = cardHeight;
    }

    /**
     * This short form stores -10 in both colours and -1 in cardHeight. id and order stay 0 and
     * bgPath stays null. Code reading these fields must test for the same numbers.
     */
    public ItemData(int type, Object data) {
        this.type = type;
        this.data = data;
        this.bgColor = -10;
        this.textColor = -10;
        this.cardHeight = -1;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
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

    public int getCardHeight() {
        return cardHeight;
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
