/*
 * Immutable holder of one row label, read by adapters through getLabel.
 */
package com.belrorix.voxox.ui.adapters;

/**
 * A row of a label list: the label ContactArrayAdapter shows.
 */
public class ListItem {
    private final String label;

    public ListItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
