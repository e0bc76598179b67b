/*
 * A LinearLayout built only from XML through the two-argument constructor. Its only addition is
 * setForceNoList, which does nothing.
 */
package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The top part of the keypad screen (digits and info lines). This keypad shows no list of
 * suggestions, so setForceNoList has none to keep out.
 */
public class DialerLayout extends LinearLayout {

    public DialerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceNoList(boolean forceNoList) {
    }
}
