/*
 * Button whose constructors all call initAttributes, which returns at once in layout-editor edit
 * mode or when there is no AttributeSet. Otherwise it obtains the VoxoxTextView styled attributes
 * and recycles the TypedArray.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.attrs.AttrStyles;

public class VoxoxButton extends Button {

	public VoxoxButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public VoxoxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public VoxoxButton(Context context) {
		super(context);
		initAttributes(null);
	}

	private void initAttributes(final AttributeSet attrs) {
		if (isInEditMode() || attrs == null) {
			return;
		}

		Context context = getContext();
		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrStyles.StyleableNames.VoxoxTextView);
		a.recycle();
	}
}
