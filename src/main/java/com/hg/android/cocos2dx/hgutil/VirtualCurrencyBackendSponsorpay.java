/*
 * Adapts the SponsorPay SDK to the plugin's virtual-currency backend interface. init reads
 * settings from the backend map, starts a SponsorPay session and registers this object for
 * activity results and for currency updates. The offer wall is launched with
 * startActivityForResult under the request code handed out during init. When the wall returns, the
 * backend requests a balance refresh and reports the wall as closed. Positive coin deltas from the
 * currency listener go on to VirtualCurrencyManager. Most entry points post their work with
 * runOnUiThread, and mHasValidData decides whether the offer wall opens and whether dispose
 * unregisters.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class VirtualCurrencyBackendSponsorpay implements IActivityResultListener, SponsorpayCurrencyUpdateListener, VirtualCurrencyBackend {

	
	private static final String LOG_TAG 						= "VirtualCurrencyBackend-Sponsorpay"; 
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS	= "sponsorpay.debug.logs";
	private static final String BACKEND_KEY_APPLICATION_IDENTIFIER 	= "sponsorpay.application.identifier";
	private static final String BACKEND_KEY_SECURITY_TOKEN 		= "sponsorpay.security.token";
	private static final String BACKEND_KEY_CURRENCY_NAME 		= "sponsorpay.currency.name";
	
	private String mModuleIdentifier;
	/**
	 * Session credential token returned by SponsorPay.start and passed back to the SDK when the
	 * offer wall opens; it stays null if start is never reached or returns null.
	 */
	private String mCredentials;
	private boolean mEnableDebugLogs;
	/**
	 * Set to true only at the end of a successful init. While it is false, requestOffers reports
	 * the wall closed at once and dispose skips unregistering.
	 */
	private boolean mHasValidData;
	private String mCurrencyName;
	
	/**
	 * Request code issued by PluginRegistry for this listener. It tags the offer-wall activity and
	 * filters results in onActivityResult.
	 */
	private int mCurrencyRequestCode;
	
	
	/********************************************************************************
	 * VirtualCurrencyBackend Interface
	 ********************************************************************************/
	
	
	@Override
	public void init(String moduleIdentifier, HashMap<String,String> backendData) {

		final Activity activity = Application.getInstance();
		// The fields are assigned inside this posted task, so they may not yet hold their new
		// values when init returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// init backend
				mModuleIdentifier = moduleIdentifier;
				mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
				// Reset first so that a failed start leaves the backend marked invalid, even after
				// an earlier successful init.
				mHasValidData = false;					
				
				// read values from backend data
				String applicationIdentifier 	= Utility.getStringProperty( BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, "");
				String securityToken  			= Utility.getStringProperty( BACKEND_KEY_SECURITY_TOKEN, backendData, "");
				// Defaults to null rather than an empty string and is passed unchanged to the
				// offer-wall intent.
				mCurrencyName					= Utility.getStringProperty( BACKEND_KEY_CURRENCY_NAME, backendData, null);
				
				// Both values must be non-empty before the SDK is started. Otherwise start is
				// skipped and the backend stays invalid.
				if (applicationIdentifier.length() > 0 && securityToken.length() > 0) {
					
					mCredentials = SponsorPay.start(applicationIdentifier, Utility.getUuid(), securityToken, activity);
	
					if (mCredentials != null) {					

						// Both registrations happen only once a credential exists, which is why
						// dispose unregisters only when mHasValidData is true.
						mCurrencyRequestCode = PluginRegistry.registerActivityResultListener(VirtualCurrencyBackendSponsorpay.this);
						SponsorpayManager.sharedInstance().registerCurrencyUpdateListener(VirtualCurrencyBackendSponsorpay.this);
						// Turns off the SDK's own toast notifications about currency.
						SPVirtualCurrencyConnector.shouldShowToastNotification(false);
						
						if (mEnableDebugLogs) {
							SponsorPayLogger.enableLogging(true);
						}
							
						mHasValidData = true;						
					}
				}
				
				if (mEnableDebugLogs) {
					Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): init()");
					Log.i(LOG_TAG, "    Application ID: " + applicationIdentifier);
					// the security token itself is never written to the log
					Log.i(LOG_TAG, "    Application Secret: " + (securityToken != null && securityToken.length() > 0 ? "<set>" : "<missing>"));					
					Log.i(LOG_TAG, "    Currency Name: " + mCurrencyName);			
					Log.i(LOG_TAG, "    Credentials: " + mCredentials);
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
								
				// invalid data
				if (!mHasValidData) {
					
					Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): init()");
					Log.i(LOG_TAG, "    ERROR initializing the plugin");
					
					if (applicationIdentifier.length() == 0) {
						Log.i(LOG_TAG, "    Missing application identifier, use "+BACKEND_KEY_APPLICATION_IDENTIFIER+" to specifiy a correct identifier");						
					}
					
					if (securityToken.length() == 0) {
						Log.i(LOG_TAG, "    Missing application name, use "+BACKEND_KEY_SECURITY_TOKEN+" to specifiy a correct identifier");													
					}
					
					// This also holds when the identifier or token was missing and start was
					// skipped, provided no earlier init stored a credential.
					if (mCredentials == null) {			
						Log.i(LOG_TAG, "    Could not create sponsorpay credential token.");	
					}						
				}				
				
			}
		});
	}
	
	
	@Override
	public void dispose() {

		final Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			
				if (mEnableDebugLogs) {
					Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): dispose()");					
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}

				if (mHasValidData) {
					SponsorpayManager.sharedInstance().unregisterCurrencyUpdateListener(VirtualCurrencyBackendSponsorpay.this);
					PluginRegistry.unregisterActivityResultListener(mCurrencyRequestCode);
				}			
			}
		});
	}
	
	
	@Override
	public void requestCurrencyUpdate() {

		final Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if (mEnableDebugLogs) {
					Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): requestCurrencyUpdate()");
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
			
				// Called whether or not mHasValidData is set. Results come back through the
				// listener callbacks below once this object is registered with SponsorpayManager.
				SponsorpayManager.sharedInstance().requestCurrencyUpdate();
			}
		});
	}
	
	
	@Override
	public void requestOffers() {

		final Activity activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if (mEnableDebugLogs) {
					Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): requestOffers()");
					Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
				}
				
				if (!mHasValidData) {
					// With no session, no wall is shown, so the closed event fires right away and
					// callers waiting for the wall can continue.
					VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);					
				} else {
					Intent i = SponsorPayPublisher.getIntentForOfferWallActivity(mCredentials, activity.getApplicationContext(), false, mCurrencyName, null);
					// The stored request code lets onActivityResult recognise this wall's result.
					activity.startActivityForResult(i, mCurrencyRequestCode);
				}
			}
		});
	}

	
	@Override
	public String getCredentials() {
		// This is only a warning, and it appears only with debug logs enabled; the credentials are
		// returned from any thread.
		if (mEnableDebugLogs && !Utility.isRunningOnMainThread()) {
			Log.w(LOG_TAG, "VirtualCurrencyBackendSuperSonic("+mModuleIdentifier+"): getCredentials()");					
			Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
		}
		return mCredentials;		
	}

	
	/********************************************************************************
	 * IActivityResultListener Interface
	 ********************************************************************************/
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+") : onActivityResult()");
			Log.i(LOG_TAG, "    Request Code: " + requestCode);
			Log.i(LOG_TAG, "    Result Code: " + resultCode);
			Log.i(LOG_TAG, "    Data: " + data);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}

		// Results for any other request code are ignored.
		if (requestCode == mCurrencyRequestCode) {
			// Refreshes the balance after the user leaves the wall, so that coins earned there are
			// reported.
			requestCurrencyUpdate();
			VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
		}
	}
	
	
	/********************************************************************************
	 * SponsorpayCurrencyUpdateListener Interface
	 ********************************************************************************/
	
	
	@Override
	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
				
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): onSPCurrencyDeltaReceived()");
			Log.i(LOG_TAG, "    Coins: " + response.getDeltaOfCoins());
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}

		// Rounds the delta to the nearest whole coin. For example, 2.6 becomes 3 and 0.4 becomes
		// 0.
		int delta = (int)Math.round(response.getDeltaOfCoins());		
		// Zero and negative deltas are dropped, so only gains are reported.
		if (delta > 0) {
			VirtualCurrencyManager.fireOnCurrencyUpdate(mModuleIdentifier, delta);
		}		
	}


	@Override
	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
				
		// Server errors are only logged, and only with debug logs on; no event is fired.
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "VirtualCurrencyBackendSponsorpay("+mModuleIdentifier+"): onSPCurrencyServerError()");
			Log.i(LOG_TAG, "    Error: " + response.getErrorMessage());
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}		
	}
	

}
