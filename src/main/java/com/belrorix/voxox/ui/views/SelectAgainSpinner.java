/*
 * Spinner that reports a selection to its listener even when the same item is picked again; it
 * keeps the listener itself and never hands it to Spinner.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SelectAgainSpinner extends Spinner {

	AdapterView.OnItemSelectedListener listener;

	public SelectAgainSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// Fires after every setSelection that lands on position, with a null parent, a null view
		// and id 0, so listeners must not rely on those arguments.
		if (position == getSelectedItemPosition() && listener != null) {
		    listener.onItemSelected(null, null, position, 0);
        }
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
