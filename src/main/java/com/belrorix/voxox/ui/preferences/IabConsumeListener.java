/*
 * Handles the end of an in-app billing consume. It works together with IabPurchaseListener: when
 * that listener finds an already-owned item, it sets purchasePending and starts a consume. This
 * listener then either relaunches the purchase flow or shows a success dialog.
 */
package com.belrorix.voxox.ui.preferences;

import android.util.Log;

import com.belrorix.voxox.billing.IabHelper;
import com.belrorix.voxox.billing.IabResult;
import com.belrorix.voxox.billing.Purchase;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

import java.util.Date;

class IabConsumeListener implements IabHelper.OnConsumeFinishedListener {
	final CredtisActivity hostActivity;

	IabConsumeListener(final CredtisActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onConsumeFinished(final Purchase purchase, final IabResult result) {
		final CredtisActivity activity = hostActivity;

		// When the host is null the result is ignored entirely.
		if (activity != null) {
			Log.d ("$$$$", "consume query finished:" + result);

			if (result.isSuccess()) {
				Log.d ("$$$$", "about to attempt purchase:" + hostActivity.purchasePending);

				// If the network check fails, purchasePending stays true and no purchase is
				// launched.
				if (hostActivity.purchasePending) {
					if (AppUtils.checkNetworkAvailable(activity)) {

						Log.d ("$$$$", "about to attempt purchase");

						// launch purchase
						hostActivity.purchasePending = false;
						// The flag is cleared before launching so that a later consume cannot
						// start a second flow. The payload is the account name, an underscore, and
						// the current Date's string form.
						hostActivity.billingHelper.launchPurchaseFlow(activity,
								hostActivity.currentSku, hostActivity.currentAmount,
								hostActivity.purchaseFinishedListener,
								SessionManager.INSTANCE.getAccountName(activity) +
										"_" + new Date().toString());
					}

				} else {
					// If no purchase was pending, the successful consume is reported to the user
					// as a completed purchase.
					AppUtils.showHtmlDialog(
							activity, activity.getString(R.string.info_purchase_title),
							activity.getString(R.string.info_purchase_success));
				}
			} else {
				// show consume error unless the item was not owned
				if (result.getResponse() != 8) {
					AppUtils.showHtmlDialog(
							activity, activity.getString(R.string.error_purchase_title),
							activity.getString(R.string.error_consume_purchase_fail));
				}
			}
		}
	}
}
