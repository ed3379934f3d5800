package com.hg.android.cocos2dx.hgutil;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.billing.Purchase;
import com.hg.android.cocos2dx.hgutil.billing.Security;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BillingBackend which communicates with the Google Play In-App-Billing service and performs
 * the needed transactions for in-app purchases.
 * <p>
 * Backend keys read from the configuration:
 * <ul>
 * <li>googleplay.analytics.module</li>
 * <li>googleplay.developer.key</li>
 * <li>googleplay.debug.logs</li>
 * <li>billingmanager.consumable.item.&lt;item index&gt;</li>
 * <li>billingmanager.managed.item.&lt;item index&gt;</li>
 * </ul>
 */
public class BillingBackendGooglePlay
	implements ServiceConnection, BillingBackend, IActivityResultListener {

	/** The billing response OK value. */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	
	/** The backend key for analytics module name */
	private static final String BACKEND_KEY_ANALYTICS_MODULE = "googleplay.analytics.module";
	
	/** The backend key for the developer key */
	private static final String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";
	
	/** The backend key for enabling debug logs (default is true) */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
	
	/** The logging tag */
	private static final String LOG_TAG = "BillingBackend-GooglePlay";
	
	/** the plugin module identifier */
	private String mModuleIdentifier;
	
	/** A flag to enable debug logging (default is true) */
	boolean mEnableDebugLogs;
	
	/** a flag indicating that the initialization of the backend was complete  
	 * and all needed data is set up */
	boolean mHasValidData;
	
	/** The List of Item Data objects we have */
	public ArrayList<ItemData> mItemData;
	
	/** The module identifier of the AnalyticsManager instance to use for tracking. 
	 * A value of <code>null</code> means no tracking. */
	private String mAnalyticsModule;
	
	/** The developer key */
	private String mDeveloperKey;
	
	/** The request code we use for handling purchase results */
	private int mPurchaseRequestCode;
	
	/** The item currently purchased */
	private String mPendingPurchaseItem;
	
	/** The (OS) api of the billing service. We need to have this to perform requests of 
	 * any sort. This is received from onServiceConnected(ComponentName, IBinder) */
	private IInAppBillingService mService;
	
	/** The worker thread which performs backend communication */
	private BillingWorkerThread workerThread;

	
	
	
	/**
	 * Extracts the response code from the bundle received from various backend calls
	 * @param bundle The bundle.
	 * @return The integer response code.
	 */
	private int getResponseCodeFromBundle(final Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		
		// A bundle without RESPONSE_CODE maps to -1, so callers treat it as a failure.
		if (code == null) {
			return -1;
		}
		else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		}
		else if (code instanceof Long) {
			// Long codes are narrowed to int. Small response codes pass through unchanged.
			return (int) ((Long) code).longValue();
		}
		
		// Any other value type yields 0, which compares equal to BILLING_RESPONSE_RESULT_OK.
		return 0;
	}
	
	/**
	 * Helper method to find out whether the item with the given identifier is a consumable or not
	 * @param itemIdentifier The item identifier.
	 * @return <code>true</code> if the item is consumeable, <code>false</code> in all 
	 * other cases.
	 */
	private boolean isConsumeableItem(String itemIdentifier) {
		final int size = mItemData.size();
		for (int i = 0; i < size; ++i) {
			if (mItemData.get(i).itemIdentifier.equals(itemIdentifier)) {
				// If an identifier is configured twice, the first matching entry wins.
				return mItemData.get(i).isConsumeable;
			}
		}
		
		// An identifier not found in the configuration counts as managed, so its purchase is never
		// consumed.
		return false;
	}
	
	/** 
	 * Consumes a purchase.
	 * <p> 
	 * Must be called from a worker thread.
	 * @param token The token of the item to consume (from the purchase verification data).
	 */
	private void requestConsumePurchase(String token) {
		
		try {
			final String packageName = Application.getInstance().getPackageName();
			// Every service call in this class uses billing API version 3.
			final int apiVersion = 3;
			// The returned response code is ignored, so a refused consume is neither logged nor
			// reported. Only a RemoteException is logged.
			mService.consumePurchase(apiVersion, packageName, token);
		}
		catch (RemoteException ex) {
			if (mEnableDebugLogs) {
				Log.e(LOG_TAG, 
					"BillingBackendGooglePlay: exception calling the service", ex);
			}
		}
	}
	
	/**
	 * Performs a single request to restore transactions and iterates recursively over all
	 * continuation token we received.
	 * <p> 
	 * Must be called from a worker thread.
	 * @param continuationToken The continuation token from the last request or <code>null</code>
	 * if this started the receipt of the data.
	 */
	private void restoreTransactionRecursive(String continuationToken) {
		
		try {
			final String packageName = Application.getInstance().getPackageName();
			final int apiVersion = 3;
			final Bundle ownedItems = mService.getPurchases(apiVersion, packageName, "inapp", 
				continuationToken);
			
			final int response = getResponseCodeFromBundle(ownedItems);
			
			if (response == BILLING_RESPONSE_RESULT_OK) {
				final ArrayList<String> ownedSkus =
					ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				final ArrayList<String> purchaseDataList =
					ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				final ArrayList<String> signatureList =
					ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				final String newContinuationToken =
					ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				
				if (signatureList == null || ownedSkus == null || purchaseDataList == null) {
					if (mEnableDebugLogs) {
						Log.e(LOG_TAG, "BillingBackendGooglePlay: error restoring transactions: "
							+ "Invalid data");
					}
					return;
				}

				// The three lists are read by the same index. The loop length comes from
				// purchaseDataList, so the signature and SKU lists must hold at least as many
				// entries.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
					
					if (mEnableDebugLogs) {
						Log.i(LOG_TAG, "BillingBackendGooglePlay: Restoring purchase for item " 
							+ sku);
					}
					
					// An entry that fails verification is skipped without any callback. The
					// remaining entries and pages are still processed.
					if (!Security.verifyPurchase(mDeveloperKey, purchaseData, signature)) {
						// signature verification failure
						if (mEnableDebugLogs) {
							Log.e(LOG_TAG, 
								"BillingBackendGooglePlay: Signature verification failed");
						}
						continue;
					}
					
					try {
						final Purchase purchase = new Purchase(purchaseData, signature);
						
						if (mEnableDebugLogs) {
							Log.i(LOG_TAG, "BillingBackendGooglePlay: Restore Success");
						}
						
						// The restore event fires before the consume request and is not withdrawn
						// if consuming fails.
						BillingManager.fireOnRestoreTransaction(mModuleIdentifier, sku, 1);
						
						if (isConsumeableItem(sku)) {
							if (mEnableDebugLogs) {
								Log.i(LOG_TAG, "BillingBackendGooglePlay: Consuming purchase: " 
									+ purchase.getToken());
							}
							// Only items configured as consumable are consumed. Managed items stay
							// owned and are reported again on every restore.
							requestConsumePurchase(purchase.getToken());
						}				
					}
					catch (JSONException ex) {
						if (mEnableDebugLogs) {
							Log.e(LOG_TAG, 
								"BillingBackendGooglePlay: exception parsing the server response", 
								ex);
						}
						continue;
					}
				}
				
				// recursion over continuation token
				if (newContinuationToken != null) {
					// Each further page adds one stack frame. A failure on a later page stops the
					// chain there, while events for earlier pages have already been fired.
					restoreTransactionRecursive(newContinuationToken);
				}
			}
			else {
				if (mEnableDebugLogs) {
					Log.e(LOG_TAG, "BillingBackendGooglePlay: getPurchases returned response: " + 
						response);
				}
				return;
			}
		}
		catch (RemoteException ex) {
			if (mEnableDebugLogs) {
				Log.e(LOG_TAG, 
					"BillingBackendGooglePlay: exception calling the service", ex);
			}
			return;
		}
	}
	
	/**
	 * Helper which sends an Analytics event for an in-app purchase
	 * @param sku The sku.
	 * @param result The result.
	 */
	private void trackBillingResult(String sku, String result) {
		// With no analytics module configured, results are not tracked.
		if (mAnalyticsModule != null) {
			AnalyticsManager.logEventWithParameters(mAnalyticsModule, "HG:InAppPurchase", sku, 
				result);
		}
	}
	
	
	
	/**
	 * Disposes the backend and releases its resources.
	 */
	@Override
	public void dispose() {
		// Runs on the UI thread, as init does, so the fields it reads are written on the same
		// thread.
		Application.getInstance().runOnUiThread(new Runnable() {	
			
			@Override
			public void run() {
				if (mEnableDebugLogs) {
					Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier + "): dispose()");
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
				
				// remove as activity result listener
				PluginRegistry.unregisterActivityResultListener(mPurchaseRequestCode);
				
				if (mService != null) {
					Log.i(LOG_TAG, "    Unbind service");
					// Unbinding depends on mService being set, that is, on onServiceConnected
					// having run since the last disconnect.
					Application.getInstance().unbindService(BillingBackendGooglePlay.this);
				}

				if (workerThread != null) {
					workerThread.dispose();
					// Cleared so that a repeated dispose does not dispose the thread again.
					workerThread = null;
				}
			}
		});
	}

	/**
	 * Initializes the BillingBackend.
	 * @param moduleIdentifier The module name as defined in the configuration file. 
	 * @param backendData A key-value store of the backend specific data as given in the
	 * configuration file.
	 */
	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		Application.getInstance().runOnUiThread(new Runnable() {	
				
				@Override
				public void run() {
					mModuleIdentifier = moduleIdentifier;
					
					// Debug logging stays on unless the configuration turns it off.
					mEnableDebugLogs = 
						Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, 
							true);
					
					mHasValidData = false;
					
					// extract item data
					mItemData = new ArrayList<ItemData>();
					
					// Keys are matched by prefix only. The item index in the key is ignored, and
					// list order follows HashMap iteration rather than the index.
					for (String key : backendData.keySet()) {
						if (key.startsWith(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM)) {
							ItemData itemData = new ItemData(backendData.get(key), true);
							mItemData.add(itemData);
						}
						else if (key.startsWith(BillingManager.BACKEND_KEY_MANAGED_ITEM)) {
							ItemData itemData = new ItemData(backendData.get(key), false);
							mItemData.add(itemData);
						}
					}
					
					mAnalyticsModule = Utility.getStringProperty(BACKEND_KEY_ANALYTICS_MODULE, 
						backendData, null);
					
					mDeveloperKey = Utility.getStringProperty(BACKEND_KEY_DEVELOPER_KEY, 
						backendData, null);
					
					// Both at least one item and a developer key are required. Without them, no
					// listener, worker thread or service binding is created. Each request is then
					// answered directly on the UI thread, or not at all for restores.
					if (mItemData.size() > 0 && mDeveloperKey != null) {
						// The request code is obtained before any purchase can start, since
						// onActivityResult drops results that carry any other code.
						mHasValidData = true;
						
						// register as activity result listener for purchase results
						mPurchaseRequestCode = PluginRegistry.registerActivityResultListener(
							BillingBackendGooglePlay.this);
						
						// create worker thread
						workerThread = new BillingWorkerThread();
						// The worker thread is started before binding and receives the service
						// only in onServiceConnected.
						workerThread.start();
						
						// bind to In-App-Billing service and setup thread on callback afterwards
						final Intent serviceIntent = new Intent(
							"com.android.vending.billing.InAppBillingService.BIND");
						// Binding needs an explicit package on Android 5.0 and later. This also
						// limits the binding to the Play Store app.
						serviceIntent.setPackage("com.android.vending");
						
						Application.getInstance().bindService(serviceIntent, 
							BillingBackendGooglePlay.this, Context.BIND_AUTO_CREATE);
					}
					
					if (mEnableDebugLogs) {
						Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
							+ "): init()");
						Log.i(LOG_TAG, "    Managed Items:");
						
						boolean printedManagedItems = false;
						for (ItemData data : mItemData) {
							if (!data.isConsumeable) {
								Log.i(LOG_TAG, "        " + data.itemIdentifier);
								printedManagedItems = true;
							}
						}
						
						if (!printedManagedItems) {
							Log.i(LOG_TAG, "        none");
						}
						
						Log.i(LOG_TAG, "    Consumable Items:");
						
						boolean printedConsumableItems = false;
						for (ItemData data : mItemData) {
							if (data.isConsumeable) {
								Log.i(LOG_TAG, "        " + data.itemIdentifier);
								printedConsumableItems = true;
							}
						}
						
						if (!printedConsumableItems) {
							Log.i(LOG_TAG, "        none");
						}
						
						Log.i(LOG_TAG, "    Analytics Module: " + mAnalyticsModule);
						Log.i(LOG_TAG, "    Developer Key: " + mDeveloperKey);
						Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
					}
					
					if (!mHasValidData) {
						Log.e(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
							+ "): init()");
						Log.e(LOG_TAG, "    ERROR initializing the plugin");
						if (mDeveloperKey == null) {
							Log.e(LOG_TAG, "    Missing developer key, use " 
								+ BACKEND_KEY_DEVELOPER_KEY + "to set a valid developer key");
						}
						
						if (mItemData.size() == 0) {
							Log.e(LOG_TAG, "    No items were registered, use either " 
								+ "billingmanager.managed.item.<item index>" 
								+ " or " + "billingmanager.managed.item.<item index>" 
								+ " to register items");
						}
					}
				}
			}
		);
	}

	/**
	 * Method which checks the availability of the in-app billing service. If the service is
	 * available, the method {@link BillingManager#fireOnInAppPurchaseSupported(String, boolean)}
	 * is fired with a value of <code>true</code>. In all other cases a value of <code>false</code>.
	 */
	@Override
	public void isBillingSupported() {
		Application.getInstance().runOnUiThread(
			new Runnable() {
				
				@Override
				public void run() {
					if (mEnableDebugLogs) {
						Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
							+ "): isBillingSupported()");
						Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
					}
					
					// Without valid data the answer is fired directly on the UI thread. Otherwise
					// it comes from the worker thread.
					if (!mHasValidData) {
						BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, false);
					}
					else {
						Runnable r = new Runnable() {

							@Override
							public void run() {								
								String packageName = Application.getInstance().getPackageName();
								try {
									int response = mService.isBillingSupported(3, packageName,
										"inapp");
									if (response == BILLING_RESPONSE_RESULT_OK) {
										BillingManager.fireOnInAppPurchaseSupported(
											mModuleIdentifier, true);
										return;
									}
									
									if (mEnableDebugLogs) {
										Log.e(LOG_TAG, "BillingBackendGooglePlay: isBillingSupported returned response: " 
											+ response);
									}
									
								} catch (RemoteException ex) {
									if (mEnableDebugLogs) {
										Log.e(LOG_TAG, "BillingBackendGooglePlay: exception calling the service", ex);
									}
								}
								
								// Reached on a non-OK response or a RemoteException, so each call
								// fires exactly one answer.
								BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, false);
							}
						};
						
						workerThread.scheduleRunnable(r);
					}
				}
			}
		);
	}

	/**
	 * Handle the result from {@link #requestPurchase(String)} calls which require user interaction
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
				+ "): onActivityResult()");
			Log.i(LOG_TAG, "    Request Code: " + requestCode);
			Log.i(LOG_TAG, "    Result Code: " + resultCode);
			Log.i(LOG_TAG, "    Intent: " + data);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
		
		// check if this is the correct request code
		if (requestCode != mPurchaseRequestCode) {
			// Only results for this backend's purchase request code are handled.
			return;
		}
		
		if (data == null) {
			if (mEnableDebugLogs) {
				Log.e(LOG_TAG, 
					"BillingBackendGooglePlay: Purchase failed, as we didn't receive any response data");
			}
			// Missing data fails the item stored by the most recent requestPurchase.
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingPurchaseItem, BillingManager.ERROR_UNKNOWN);
			return;
		}
		
		// When the RESPONSE_CODE extra is absent, the default 0 equals BILLING_RESPONSE_RESULT_OK.
		// Success then rests on resultCode and on purchase data and signature being present.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (resultCode == android.app.Activity.RESULT_OK 
			&& responseCode == BILLING_RESPONSE_RESULT_OK) {
			
			if (purchaseData == null || dataSignature == null) {
				if (mEnableDebugLogs) {
					Log.e(LOG_TAG, "BillingBackendGooglePlay: Could not determine purchase or signature data");
				}
				
				BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingPurchaseItem, BillingManager.ERROR_UNKNOWN);
				return;
			}
			
			try {
				// Parsing comes before the signature check so that a verification failure is
				// reported under the SKU from the purchase data rather than mPendingPurchaseItem.
				Purchase purchase = new Purchase(purchaseData, dataSignature);
				String sku = purchase.getSku();

				// check signature
				if (!Security.verifyPurchase(mDeveloperKey, purchaseData, dataSignature)) {
					if (mEnableDebugLogs) {
						Log.e(LOG_TAG, "BillingBackendGooglePlay: Signature verification failed");
					}
					trackBillingResult(sku, "ERROR: Signature verification Failed");
					BillingManager.fireOnFailedTransaction(mModuleIdentifier, sku, BillingManager.ERROR_UNKNOWN);
					return;
				}
				
				if (mAnalyticsModule != null) {
					// trade
					String tradeCurrency = null;
					double tradePrice = 0.0;
					final int size = mItemData.size();
					for (int i = 0; i < size; ++i) {
						ItemData itemData = mItemData.get(i);
						if (itemData.itemIdentifier.equals(sku)) {
							tradePrice = itemData.getItemPrice();
							tradeCurrency = itemData.getItemCurrency();
							break;
						}
					}
					// Price stays 0 and currency null unless item information was received
					// earlier, in which case no ecommerce event is sent.
					if (tradePrice > 0 && tradeCurrency != null) {
						AnalyticsManager.trackEcommercEvent(mAnalyticsModule, 
							purchase.getOrderId(),
							"GooglePlay" /*affiliation*/ , tradePrice, sku /*category*/, 
							sku, tradeCurrency, 1);
					}
				}
				
				trackBillingResult(sku, "SUCCESS");
				// Completion is reported before consumption is requested. A consume error is only
				// logged.
				BillingManager.fireOnCompleteTransaction(mModuleIdentifier, sku, 1);
				if (isConsumeableItem(sku)) {
					requestConsumePurchase(purchase.getToken());
				}
			}
			catch (JSONException ex) {
				if (mEnableDebugLogs) {
					Log.e(LOG_TAG, 
						"BillingBackendGooglePlay: exception parsing the server response", ex);
				}
				trackBillingResult(mPendingPurchaseItem, "ERROR: Invalid Server Response");
				BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingPurchaseItem, BillingManager.ERROR_UNKNOWN);
			}
		}
		else if (resultCode == android.app.Activity.RESULT_OK) {
			if (mEnableDebugLogs) {
				Log.e(LOG_TAG, "BillingBackendGooglePlay: Error processing purchase request");
			}
			trackBillingResult(mPendingPurchaseItem, "ERROR: Cannot process request");
			
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingPurchaseItem, BillingManager.ERROR_UNKNOWN);
		}
		else if (resultCode == android.app.Activity.RESULT_CANCELED) {
			if (mEnableDebugLogs) {
				Log.i(LOG_TAG, "BillingBackendGooglePlay: Error processing purchase request: " +
					"User cancelled");
			}
			trackBillingResult(mPendingPurchaseItem, "CANCELED");
			
			// Cancellation is reported as ERROR_USER_CANCELED, while the other failure paths here
			// use ERROR_UNKNOWN.
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingPurchaseItem, BillingManager.ERROR_USER_CANCELED);
		}
		else {
			if (mEnableDebugLogs) {
				Log.e(LOG_TAG, "BillingBackendGooglePlay: Error processing purchase request: " +
					"Unkown error");
			}
			trackBillingResult(mPendingPurchaseItem, "ERROR: unkown error");
			
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingPurchaseItem, BillingManager.ERROR_UNKNOWN);
		}
	}

	/**
	 * Gets called by the system on bindService() calls.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
				+ "): onServiceConnected()");
			Log.i(LOG_TAG, "    ComponentName: " + name);
			Log.i(LOG_TAG, "    IBinder: " + service);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
		
		mService = IInAppBillingService.Stub.asInterface(service);
		
		if (workerThread != null) {
			// The service is handed to the worker before notify, so a thread woken below finds it
			// already set.
			workerThread.setService(mService);
			
			// notify sleeping worker threads
			synchronized (workerThread) {
				// notify() must be called while holding the monitor of workerThread, otherwise it
				// throws IllegalMonitorStateException.
				workerThread.notify();
			}
		}
	}

	/**
	 * Gets called by the system when the connection to the service is lost.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
				+ "): onServiceDisconnected()");
			Log.i(LOG_TAG, "    ComponentName: " + name);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
		
		if (workerThread != null) {
			// The worker's reference is cleared together with mService. A later onServiceConnected
			// sets both again.
			workerThread.setService(null);
		}
		
		mService = null;
	}

	/**
	 * Requests item information of all registered items
	 */
	@Override
	public void requestItemInformation() {
		Application.getInstance().runOnUiThread(
			new Runnable() {
				
				@Override
				public void run() {
					if (mEnableDebugLogs) {
						Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
							+ "): requestItemInformation()");
						Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
					}
					
					if (!mHasValidData) {
						// return empty result
						BillingManager.fireOnReceivedItemInformationFinished(mModuleIdentifier);
					}
					else {

						Runnable r = new Runnable() {
							@Override
							public void run() {
								// All configured items are queried in a single request.
								ArrayList<String> skuList = new ArrayList<String>();
								
								final int size = mItemData.size();
								for (int i = 0; i < size; ++i) {
									skuList.add(mItemData.get(i).itemIdentifier);
								}
								
								Bundle querySkus = new Bundle();
								querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
								
								final String packageName = Application.getInstance().getPackageName();
								final int apiVersion = 3;
								try {
									Bundle skuDetails = mService.getSkuDetails(apiVersion, packageName,
										"inapp", querySkus);
									
									int response = getResponseCodeFromBundle(skuDetails);
									if (response == BILLING_RESPONSE_RESULT_OK) {
										ArrayList<String> responseList = skuDetails
											.getStringArrayList("DETAILS_LIST");
										
										for (String thisResponse : responseList) {
											// A JSON error in one entry ends the whole loop. Later
											// entries get no item information, but the finished
											// event is still fired.
											JSONObject object = new JSONObject(thisResponse);
											String sku = object.getString("productId");
											String price = object.getString("price");
											String title = object.getString("title");
											// price_amount_micros is the price in millionths of
											// the currency unit, so 990000 becomes 0.99.
											double priceValue = object.getLong("price_amount_micros") / 1E06;
											String currency = object.getString("price_currency_code");
											
											if (mEnableDebugLogs) {
												Log.i(LOG_TAG, "BillingBackendGooglePlay: received item information: " 
													+ sku + " Name: " + title + " Price: " + price);
											}
											
											final int itemCount = mItemData.size();
											for (int i = 0; i < itemCount; ++i) {
												ItemData data = mItemData.get(i);
												if (data.itemIdentifier.equals(sku)) {
													// The stored price and currency feed the ecommerce
													// event in onActivityResult. Until this has run for
													// an item, its purchases are not tracked there.
													data.setItemName(title);
													data.setItemPrice(priceValue);
													data.setItemCurrency(currency);
													break;
												}
											}
											
											BillingManager.fireOnReceivedItemInformation(mModuleIdentifier, 
												sku, price, title);
										}
									}
									else {
										if (mEnableDebugLogs) {
											Log.e(LOG_TAG, "BillingBackendGooglePlay: getSkuDetails returned response: " 
												+ response);
										}
									}
									
								} catch (RemoteException ex) {
									if (mEnableDebugLogs) {
										Log.e(LOG_TAG, "BillingBackendGooglePlay: exception calling the service", ex);
									}
								}
								catch (JSONException ex) {
									if (mEnableDebugLogs) {
										Log.e(LOG_TAG, 
											"BillingBackendGooglePlay: exception parsing the server response", ex);
									}
								}									
							
								//fire the last message
								BillingManager.fireOnReceivedItemInformationFinished(mModuleIdentifier);
							}
						};
						
						workerThread.scheduleRunnable(r);
					}
				}
			}
		);
	}

	/**
	 * Requests the purchase of the given item
	 * @param itemID The identifier as defined in the configuration file. 
	 */
	@Override
	public void requestPurchase(final String itemID) {
		Application.getInstance().runOnUiThread(
			new Runnable() {
				
				@Override
				public void run() {
					if (mEnableDebugLogs) {
						Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
							+ "): requestPurchase()");
						Log.i(LOG_TAG, "    Item Identifier: " + itemID);
						Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
					}
					
					if (!mHasValidData) {
						// Invalid setup fails with ERROR_DEVELOPER_ERROR, distinct from the
						// ERROR_UNKNOWN used for service errors.
						BillingManager.fireOnFailedTransaction(mModuleIdentifier, itemID, BillingManager.ERROR_DEVELOPER_ERROR);
					}
					else {
						
						Runnable r = new Runnable() {
							@Override
							public void run() {
								String packageName = Application.getInstance().getPackageName();
								
								final int apiVersion = 3;			
								try {
									Bundle buyIntentBundle = mService.getBuyIntent(apiVersion, packageName, 
										itemID, "inapp", null);
									
									int response = getResponseCodeFromBundle(buyIntentBundle);
									if (response == BILLING_RESPONSE_RESULT_OK) {
										if (mAnalyticsModule != null) {
											AnalyticsManager.enterView(mAnalyticsModule, 
												"HG:GooglePlayBillingPopup");
										}

										// Stored before the purchase screen opens so that
										// onActivityResult can name the item in failure reports.
										// Only one pending item is kept, and a second request
										// overwrites it.
										mPendingPurchaseItem = itemID;
										
										PendingIntent pendingIntent = 
											buyIntentBundle.getParcelable("BUY_INTENT");
										
										// The outcome arrives in onActivityResult under
										// mPurchaseRequestCode.
										Application.getInstance().startIntentSenderForResult(
											pendingIntent.getIntentSender(), 
											mPurchaseRequestCode, 
											new Intent(), 
											0, 0, 0);
										// Returning here skips the failure event below, which
										// every other path reaches.
										return;
									}
									else {
										if (mEnableDebugLogs) {
											Log.e(LOG_TAG, "BillingBackendGooglePlay: getBuyIntent returned response: " 
												+ response);
										}
									}
									
								} catch (RemoteException ex) {
									if (mEnableDebugLogs) {
										Log.e(LOG_TAG, "BillingBackendGooglePlay: exception calling the service", ex);
									}
								} catch (IntentSender.SendIntentException ex) {
									if (mEnableDebugLogs) {
										Log.e(LOG_TAG, "BillingBackendGooglePlay: exception sending purchase intent", 
											ex);
									}
								}
								
								BillingManager.fireOnFailedTransaction(mModuleIdentifier, itemID, BillingManager.ERROR_UNKNOWN);
							}
						};
						
						workerThread.scheduleRunnable(r);
					}
				}
			}
		);
	}

	/**
	 * Request to restore all previously completed transactions.
	 */
	@Override
	public void requestRestoreTransactions() {
		Application.getInstance().runOnUiThread(
			new Runnable() { 
					
					@Override
					public void run() {
					if (mEnableDebugLogs) {
						Log.i(LOG_TAG, "BillingBackendGooglePlay(" + mModuleIdentifier 
							+ "): requestRestoreTransactions()");
						Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
					}
					
					// Without valid data nothing is fired, unlike the other requests.
					if (mHasValidData) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								
								// restore transactions recursively including continuation token
								restoreTransactionRecursive(null);
							}
						};
						
						workerThread.scheduleRunnable(r);
					}
				}
			}
		);
	}
}
