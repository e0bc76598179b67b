/*
 * Commits a typed fax number when the keyboard's Done action or an Enter key arrives. Non-empty
 * text ends editing and becomes the row's number; the row is then marked selected and the number
 * is reported to the adapter's select listener.
 */
package com.belrorix.voxox.ui.adapters;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class FaxEditorActionListener implements TextView.OnEditorActionListener {

	final FaxNumberAdapter adapter;

	final FaxNumberAdapter.FaxNumber faxNumber;
	final EditText editText;
	final int position;

	FaxEditorActionListener(FaxNumberAdapter adapter, EditText editText,
			FaxNumberAdapter.FaxNumber faxNumber, int position) {
		this.adapter = adapter;
		this.editText = editText;
		this.faxNumber = faxNumber;
		this.position = position;
	}

	@Override
	public boolean onEditorAction(final TextView view, final int key,
			final KeyEvent event) {
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				|| key == EditorInfo.IME_ACTION_DONE) {
			// Empty input is ignored, and the row stays in edit mode.
			if (!TextUtils.isEmpty(editText.getText().toString())) {
				faxNumber.editing = false;
				faxNumber.number = editText.getText().toString();
				adapter.notifyDataSetChanged();
				adapter.setSelectedPosition(position);
				adapter.selectListener.onSelected(faxNumber.number);
			}
		}
		// Returning false leaves the event unconsumed, so the default editor handling still runs.
		return false;
	}
}
