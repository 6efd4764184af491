/*
 * Item for an installed package: the package name becomes the key, the label the name and the
 * description the subtitle, with an alias that also counts in equality.
 */
package com.example.xf.negativeonescreen.pro.model;

import android.text.TextUtils;

public class PackageItem extends BaseItem {

    private String alias;

    public PackageItem(String packageName, String alias, String label) {
        // The short form leaves the description null and order 0.
        this(packageName, alias, label, null, 0);
    }

    public PackageItem(String packageName, String alias, String label, String desc, int order) {
        super(packageName, label, desc, order);
        this.alias = alias;
    }

    public PackageItem() {
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof PackageItem) {
            // Two PackageItems match only when both key and alias match, and TextUtils.equals
            // counts two null aliases as equal; against any other BaseItem only keys are compared.
            return super.equals(o) && TextUtils.equals(((PackageItem) o).alias, this.alias);
        }
        return super.equals(o);
    }

    @Override
    public String getSubtitle() {
        // With no description, the package name is shown instead.
        return TextUtils.isEmpty(subtitle) ? this.key : this.subtitle;
    }

    public String getAlias() {
        return alias;
    }
}
