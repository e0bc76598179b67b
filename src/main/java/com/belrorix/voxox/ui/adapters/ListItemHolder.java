package com.belrorix.voxox.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Classes used to optimise the calls to findViewById
 */
public class ListItemHolder {
    /**
     * Plain holder for row views. Both fields stay null until a binder fills them.
     */
    public TextView label;
    public ImageView icon;
}
