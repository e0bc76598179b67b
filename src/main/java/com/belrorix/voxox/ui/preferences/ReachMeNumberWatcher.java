/*
 * Text watcher that removes hyphens from the label field after every edit; the two other callbacks
 * do nothing.
 */
package com.belrorix.voxox.ui.preferences;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps '-' out of a reach-me label: the edit screen receives each entry as "number-label" and
 * splits it at the first '-'.
 */
class ReachMeNumberWatcher implements TextWatcher {
	final AddReachMeNumberActivity activity;

	ReachMeNumberWatcher(AddReachMeNumberActivity parent) {
		activity = parent;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// One dash a call: the delete calls this again for the rest.
		int dash = s.toString().indexOf('-');
		if (dash >= 0) {
			// Pasting "a-b-c" deletes at 1, giving "ab-c"; the nested call deletes at 2, giving
			// "abc"; the third call finds no dash.
			s.delete(dash, dash + 1);
		}
	}
}
