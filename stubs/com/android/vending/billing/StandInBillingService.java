// Plain stand-in for the device's Play Store billing service, bound in place of the real one
// (e.g. by a test through Robolectric): it answers unpaid. It supports "inapp" billing, details
// the products of its catalog, opens a purchase screen that always ends cancelled, and owns only
// the purchases its caller puts there itself (with the caller's signature: it signs nothing).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {

	/** Billing response codes */
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
	private static final int RESPONSE_DEVELOPER_ERROR = 5;
	private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	private static final int RESPONSE_ITEM_NOT_OWNED = 8;

	private static final String TYPE_INAPP = "inapp";

	private final Context mContext;

	/** The product details (JSON) by product id, in the order added */
	private final LinkedHashMap<String, String> mCatalog = new LinkedHashMap<String, String>();

	/** The owned purchases by product id: purchase data (JSON), signature and purchase token */
	private final LinkedHashMap<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	/**
	 * @param context The context the purchase screen's PendingIntent is made in.
	 */
	public StandInBillingService(Context context) {
		mContext = context;
	}

	/**
	 * Adds a product to the catalog.
	 * @param price The localized price as shown, e.g. "€0.99".
	 * @param priceAmountMicros The price in millionths of the currency unit.
	 */
	public synchronized void addProduct(String productId, String title, String price,
		long priceAmountMicros, String currencyCode) throws JSONException {
		JSONObject details = new JSONObject();
		details.put("productId", productId);
		details.put("type", TYPE_INAPP);
		details.put("price", price);
		details.put("title", title);
		details.put("price_amount_micros", priceAmountMicros);
		details.put("price_currency_code", currencyCode);
		mCatalog.put(productId, details.toString());
	}

	/**
	 * Makes the product owned, as a completed purchase would, with purchase data made here and
	 * the given signature.
	 */
	public synchronized void addOwnedPurchase(String productId, String signature)
		throws JSONException {
		String token = UUID.randomUUID().toString();
		JSONObject data = new JSONObject();
		data.put("orderId", "order." + token);
		data.put("productId", productId);
		data.put("purchaseTime", System.currentTimeMillis());
		data.put("purchaseState", 0);
		data.put("purchaseToken", token);
		mOwned.put(productId, new String[] {data.toString(), signature, token});
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return TYPE_INAPP.equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
		Bundle skusBundle) {
		ArrayList<String> productIds = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (productIds == null) {
			return answer(RESPONSE_DEVELOPER_ERROR);
		}

		// Products not in the catalog are left out.
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : productIds) {
			if (mCatalog.containsKey(productId)) {
				details.add(mCatalog.get(productId));
			}
		}

		Bundle answer = answer(RESPONSE_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
		String type, String developerPayload) {
		if (!mCatalog.containsKey(sku)) {
			return answer(RESPONSE_ITEM_UNAVAILABLE);
		}
		if (mOwned.containsKey(sku)) {
			return answer(RESPONSE_ITEM_ALREADY_OWNED);
		}

		Intent screen = new Intent(mContext, PurchaseScreen.class);
		Bundle answer = answer(RESPONSE_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, 0));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
		String continuationToken) {
		// All purchases fit on one page, so no continuation token is handed out.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> purchaseData = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			skus.add(owned.getKey());
			purchaseData.add(owned.getValue()[0]);
			signatures.add(owned.getValue()[1]);
		}

		Bundle answer = answer(RESPONSE_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName,
		String purchaseToken) {
		for (Iterator<String[]> it = mOwned.values().iterator(); it.hasNext();) {
			if (it.next()[2].equals(purchaseToken)) {
				it.remove();
				return RESPONSE_OK;
			}
		}
		return RESPONSE_ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	/** The purchase screen: nothing is paid here, so it always ends cancelled by the user. */
	public static class PurchaseScreen extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
			finish();
		}
	}
}
