/*
 * Base model for list items with a key, name, subtitle and order, which subclasses extend and
 * whose getSubtitle they override. It implements Serializable, so its fields take part in Java
 * serialization.
 */
package com.example.xf.negativeonescreen.pro.model;

import java.io.Serializable;

public class BaseItem implements Serializable {
    protected String key;
    protected String name;
    protected String subtitle;
    protected int order;

    public BaseItem() {
        // An item built without arguments gets order -1, not the 0 of an int default.
        order = -1;
    }

    public BaseItem(String key, String name, String subtitle, int order) {
        this.key = key;
        this.name = name;
        this.subtitle = subtitle;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getOrder() {
        return order;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only the keys, so two items with the same key but different names are
        // equal; the argument must be a BaseItem.
        return ((BaseItem) obj).key.equals(this.key);
    }
}
