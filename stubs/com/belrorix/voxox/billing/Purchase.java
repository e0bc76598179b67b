/*
 * Stand-in for the in-app billing helper's purchase record (no app store on this host):
 * the purchase JSON as the store would hand it over, and its signature.
 */
package com.belrorix.voxox.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;

	/**
	 * Unlike the real class, this takes no item type and reads only productId and purchaseToken.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.sku = o.optString("productId");
		this.token = o.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
