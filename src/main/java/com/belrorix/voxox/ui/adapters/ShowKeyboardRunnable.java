/*
 * Shows the soft keyboard for the listener's EditText, getting the InputMethodManager from the
 * adapter's context; SHOW_FORCED keeps the keyboard open until it is explicitly dismissed.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	final FaxEditFocusListener listener;

	ShowKeyboardRunnable(FaxEditFocusListener listener) {
		this.listener = listener;
	}

	public void run() {
		InputMethodManager imm = (InputMethodManager) listener.adapter.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(listener.editText,
				InputMethodManager.SHOW_FORCED);
	}
}
