package com.example.xf.negativeonescreen.pro.model;

import java.util.List;

/**
 * Mutable tree node for an app list: each group holds a name, package name, alias, int type and
 * selection flag, plus an optional list of child groups of the same class, so a nested tree is
 * built with setChildren.
 */
public class AppGroup {
    private String packageName;
    private String name;
    private String alias;
    /**
     * Null until set; the setter keeps the list object it is given.
     */
    private List<AppGroup> children;
    private int type;
    private boolean isSelected;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }


    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getAlias() {
        return alias;
    }

    public List<AppGroup> getChildren() {
        return children;
    }

    public void setChildren(List<AppGroup> children) {
        this.children = children;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setType(int type) {
        this.type = type;
    }
}
