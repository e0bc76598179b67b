/*
 * On every focus change of a fax entry field, gained or lost, posts a ShowKeyboardRunnable to the
 * field, so the keyboard request runs later on the UI thread.
 */
package com.belrorix.voxox.ui.adapters;

import android.view.View;
import android.widget.EditText;

class FaxEditFocusListener implements View.OnFocusChangeListener {
	final FaxNumberAdapter adapter;
	final EditText editText;

	FaxEditFocusListener(FaxNumberAdapter adapter, EditText editText) {
		this.adapter = adapter;
		this.editText = editText;
	}

	public void onFocusChange(final View view, final boolean arg1) {

		editText.post(new ShowKeyboardRunnable(this));
	}
}
