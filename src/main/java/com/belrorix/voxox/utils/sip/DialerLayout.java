package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The top part of the keypad screen (digits and info lines). setForceNoList keeps any list of
 * suggestions out of it; this keypad has none, so the flag is only kept for the layout pass.
 */
public class DialerLayout extends LinearLayout {

    private boolean forceNoList;

    public DialerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceNoList(boolean forceNoList) {
        this.forceNoList = forceNoList;
        requestLayout();
    }
}
