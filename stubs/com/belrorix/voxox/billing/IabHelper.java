/*
 * Stand-in for the in-app billing helper (there is no app store on this host). Setup succeeds;
 * every purchase flow is answered unpaid (user cancelled) unless a test has called
 * payNextPurchase() first. A paid purchase stays owned until it is consumed; owning a SKU
 * answers "item already owned" to a new flow for it, as the store does. No key: nothing is signed.
 */
package com.belrorix.voxox.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The store's owned, unconsumed purchases, by purchase token. */
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static boolean payNext;
	private static int orderCount;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone;
	private boolean asyncInProgress;
	private String asyncOperation = "";

	/**
	 * The key is never kept or used, whereas the real helper verifies each purchase's signature
	 * with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
	}

	/** For tests only: the next purchase flow is paid. */
	public static synchronized void payNextPurchase() {
		payNext = true;
	}

	/**
	 * No billing service is bound and setup always posts success on the main looper, while the
	 * real helper binds the store's billing service and can report billing as unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
		setupDone = true;
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		final IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (ownedSku(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned");
			} else if (!payNext) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				payNext = false;
				try {
					orderCount++;
					purchase = new Purchase(new JSONObject().put("orderId", "order." + orderCount)
							.put("packageName", context.getPackageName()).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", extraData).put("purchaseToken", "token." + orderCount)
							.toString(), "");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				owned.put(purchase.getToken(), purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
		}
		final Purchase info = purchase;
		// The result is posted straight back on the main looper with no store screen, while the
		// real helper starts the store's purchase activity and reports only from
		// handleActivityResult.
		handler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				listener.onIabPurchaseFinished(result, info);
			}
		});
	}

	/** No store screen is ever started, so no activity result is the helper's own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		flagStartAsync("consume");
		final IabResult result;
		synchronized (IabHelper.class) {
			if (owned.remove(purchase.getToken()) != null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
			} else {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
			}
		}
		handler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** The owned purchases as the store lists them. */
	public Bundle getPurchases() {
		checkSetupDone("getPurchases");
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (IabHelper.class) {
			for (Purchase p : owned.values()) {
				skus.add(p.getSku());
				data.add(p.getOriginalJson());
				signatures.add(p.getSignature());
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	private void flagStartAsync(String operation) {
		if (asyncInProgress) throw new IllegalStateException("Can't start async operation ("
				+ operation + ") because another async operation(" + asyncOperation + ") is in progress.");
		asyncOperation = operation;
		asyncInProgress = true;
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private static boolean ownedSku(String sku) {
		for (Iterator<Purchase> it = owned.values().iterator(); it.hasNext();) {
			if (it.next().getSku().equals(sku)) return true;
		}
		return false;
	}
}
