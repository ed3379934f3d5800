package com.hg.android.cocos2dx.hgutil.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it in its purchase data (JSON).
 * <p>
 * The signature is checked by {@link Security} against the raw purchase data, so it is not kept
 * here.
 */
public class Purchase {

	/** The order identifier. Test purchases come without one, which leaves it empty. */
	private String mOrderId;
	
	/** The purchased item's identifier (the product id) */
	private String mSku;
	
	/** The token that identifies this purchase, e.g. to consume it */
	private String mToken;

	/**
	 * Reads a purchase from its purchase data.
	 * @param jsonPurchaseInfo The purchase data (JSON) as the billing service sent it.
	 * @param signature The signature sent with the purchase data.
	 * @throws JSONException if the data is no JSON object or lacks product id or purchase token.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject object = new JSONObject(jsonPurchaseInfo);
		mOrderId = object.optString("orderId");
		mSku = object.getString("productId");
		mToken = object.getString("purchaseToken");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
