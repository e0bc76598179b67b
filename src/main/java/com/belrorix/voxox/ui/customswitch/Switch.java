/*
 * Subclass of the platform Switch with only a constructor, declared so layouts can inflate it by
 * this name.
 */
package com.belrorix.voxox.ui.customswitch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch, as the layouts declare it: a CompoundButton with the platform switch
 * look.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
