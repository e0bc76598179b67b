/*
 * EditText that applies a font named in XML: initAttributes reads index 0 of the VoxoxTextView
 * attributes as an asset path and sets the Typeface loaded from it.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.attrs.AttrStyles;

public class VoxoxEditText extends EditText {

	public VoxoxEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public VoxoxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public VoxoxEditText(Context context) {
		super(context);
		initAttributes(null);
	}

	private void initAttributes(final AttributeSet attrs) {
		// Skipped in edit mode, and when the view is built in code without attributes, leaving the
		// default typeface.
		if (isInEditMode()  || attrs == null) {
			return;
		}

		Context context = getContext();
		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrStyles.StyleableNames.VoxoxTextView);
		String ttf = a.getString(0);
		if (ttf != null) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					ttf);
			setTypeface(tf);
		}
		// The TypedArray is recycled whether or not a font was given.
		a.recycle();
	}
}
