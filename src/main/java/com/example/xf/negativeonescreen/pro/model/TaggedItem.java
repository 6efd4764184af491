/*
 * Pairs a type fixed at construction with an order and an arbitrary tag that can both change
 * later; tag is null until setTag.
 */
package com.example.xf.negativeonescreen.pro.model;

public class TaggedItem {
    private int order;
    private int type;
    private Object tag;

    public TaggedItem(int type, int order) {
        this.type = type;
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public Object getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
