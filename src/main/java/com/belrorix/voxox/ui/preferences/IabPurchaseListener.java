/*
 * Handles the end of an in-app purchase. A success with the network up runs the host's
 * VerifyPurchaseTask and records the sale for tracking. A failure is tracked with its message.
 * Responses 7 and -1005 trigger consumption of an owned item through IabConsumeListener, which may
 * retry the purchase, and any other failure shows an error dialog.
 */
package com.belrorix.voxox.ui.preferences;

import android.os.Bundle;
import android.util.Log;

import com.belrorix.voxox.billing.IabHelper;
import com.belrorix.voxox.billing.IabResult;
import com.belrorix.voxox.billing.Purchase;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

import java.util.ArrayList;

class IabPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
	final CredtisActivity hostActivity;

	IabPurchaseListener(final CredtisActivity activity) {
		hostActivity = activity;
	}

	@Override
	public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
		final CredtisActivity activity = hostActivity;

		if (result.isFailure()) {
			Log.d("$$$$", "Error purchasing: " + result);

			// The failure is tracked before any branching, so it is tracked whether or not a retry
			// follows.
			AnalyticsTracker.getInstance().trackPurchase(hostActivity.currentSku,
					(float) hostActivity.currentPrice, false, result.getMessage());
			// item already owned or purchase cancelled: consume the owned item
			if ((result.getResponse() == 7)
					|| (result.getResponse() == -1005)) {

				if ((activity != null) && AppUtils.checkNetworkAvailable(activity)) {

					// Async state is cleared first so that getPurchases and consumeAsync can run
					// right after the failed flow.
					hostActivity.billingHelper.flagEndAsync();

					try {
						final Bundle ownedItems = hostActivity.billingHelper.getPurchases();
						if (ownedItems != null) {
							final ArrayList<String> purchases = ownedItems
									.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

							// Only the first owned purchase is consumed, paired with the signature
							// at the same index, 0. If either list is null, the exception is
							// caught below.
							if (purchases.size() > 0) {
								final String purchaseData = purchases.get(0);
								final ArrayList<String> signatureData = ownedItems
										.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
								final String signature = signatureData.get(0);

								final Purchase ownedPurchase = new Purchase(purchaseData,
										signature);

								// Setting this flag makes IabConsumeListener relaunch the purchase
								// once the consume succeeds.
								hostActivity.purchasePending = true;

								Log.d("$$$$", "invoking consume async");
								hostActivity.billingHelper.consumeAsync(ownedPurchase,
										hostActivity.consumeFinishedListener);
							}
						}

					} catch (final Exception e) {
						// Errors while querying or consuming are only printed, and no dialog is
						// shown.
						e.printStackTrace();
					}

				}

			} else if (activity != null) {
				AppUtils.showHtmlDialog(
						activity, activity.getString(R.string.error_purchase_title),
						activity.getString(R.string.error_google_purchase_fail));
			}

			// Every failure path ends here, so the success branch never runs after a failure.
			return;

		} else {

			// A successful purchase made while the network is unavailable is neither verified nor
			// tracked here.
			if ((activity != null) && AppUtils.checkNetworkAvailable(activity)) {

				// save purchase
				hostActivity.new VerifyPurchaseTask(activity, purchase)
						.execute();

				com.fiksu.asotracking.n.a(activity, "",
						hostActivity.currentPrice, "USD");

				AnalyticsTracker.getInstance().trackPurchase(hostActivity.currentSku,
						(float) hostActivity.currentPrice, true, "");
			}
		}
	}
}
