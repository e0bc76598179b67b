package com.belrorix.voxox.ui.adapters;

import android.graphics.drawable.Drawable;

/**
 * A row of a label list: a label with an optional icon.
 */
public class ListItem {
    private final Drawable icon;
    private final String label;

    public ListItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
