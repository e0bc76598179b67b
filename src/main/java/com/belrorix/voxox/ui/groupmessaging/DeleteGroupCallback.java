/*
 * Handles the result of the delete-group request: on success it finishes the details activity held
 * by the listener, and on failure it shows the returned message as a long toast.
 */
package com.belrorix.voxox.ui.groupmessaging;

import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.utils.AppUtils;

class DeleteGroupCallback implements AccountManager.ResultCallback {
	final DeleteGroupListener listener;

	DeleteGroupCallback(final DeleteGroupListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(final boolean success, final String message) {
		if (success) {
			listener.activity.finish();
		} else {
			AppUtils.showToast(listener.context, message, true);
		}
	}
}
