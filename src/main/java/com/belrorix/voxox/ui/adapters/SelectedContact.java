/*
 * Selected-contact row, extending ListItem with the data needed to reverse a selection. The
 * display name becomes the label, and the icon argument is dropped. The remaining values are
 * stored in public final fields.
 */
package com.belrorix.voxox.ui.adapters;

import android.graphics.drawable.Drawable;

/**
 * A contact picked for a group, shown as a label (the icon is not shown). It keeps what
 * ContactListAdapter needs to undo the pick: the row's green-dot position, the Android contact id
 * and whether the row is a contact rather than a group.
 */
public class SelectedContact extends ListItem {
    public final int greenDotPosition;
    public final int androidContactId;
    /**
     * True for a contact row and false for a group row.
     */
    public final boolean notGroup;

    public SelectedContact(Drawable icon, String displayName, int greenDotPosition, int androidContactId,
                           boolean notGroup) {
        super(displayName);
        this.greenDotPosition = greenDotPosition;
        this.androidContactId = androidContactId;
        this.notGroup = notGroup;
    }
}
