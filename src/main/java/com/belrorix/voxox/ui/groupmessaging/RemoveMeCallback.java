/*
 * Handles the result of the remove-me request: on success it finishes the details activity held by
 * the listener, and on failure it shows the returned status as a long toast.
 */
package com.belrorix.voxox.ui.groupmessaging;

import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.utils.AppUtils;

class RemoveMeCallback implements AccountManager.ResultCallback {

	final RemoveMeListener listener;

	RemoveMeCallback(RemoveMeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(boolean success, String status) {
		if (success) {
			listener.activity.finish();
		} else {
			AppUtils.showToast(listener.context, status, true);
		}

	}

}
