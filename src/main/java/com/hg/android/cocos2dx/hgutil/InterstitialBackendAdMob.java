package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.InterstitialManager.InterstitialErrors;

import java.util.HashMap;

/**
 * InterstitialBackend which loads and shows AdMob interstitials. postInit loads the first one, so
 * that it can be ready when the game first wants it.
 * <p>
 * Backend keys read from the configuration:
 * <ul>
 * <li>admob.adunit.id (an empty one fails every request)</li>
 * <li>admob.debug.logs (default false)</li>
 * </ul>
 */
public class InterstitialBackendAdMob implements InterstitialBackend {

	private static final String BACKEND_KEY_AD_UNIT_ID = "admob.adunit.id";
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "admob.debug.logs";

	private static final String LOG_TAG = "InterstitialBackend-AdMob";

	private String mModuleIdentifier;
	private boolean mEnableDebugLogs;

	/** Built, used and dropped on the UI thread; isLoaded() may be asked from any thread */
	private volatile InterstitialAd mInterstitial;

	/** Whether a load is on its way; a request meanwhile is answered by that load. UI thread only. */
	private boolean mIsLoading;

	private void logCall(String method) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "InterstitialBackendAdMob(" + mModuleIdentifier + "): " + method);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}

	/**
	 * The InterstitialErrors value for one of AdRequest's error codes.
	 */
	private static InterstitialErrors toInterstitialError(int errorCode) {
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return InterstitialErrors.INTERSTITIAL_ERROR_INVALID_REQUEST;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return InterstitialErrors.INTERSTITIAL_ERROR_NETWORK;
			case AdRequest.ERROR_CODE_NO_FILL:
				return InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL;
			default:
				return InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN;
		}
	}

	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
		final String adUnitId = Utility.getStringProperty(BACKEND_KEY_AD_UNIT_ID, backendData, "");

		logCall("init()");
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "    Ad unit: " + adUnitId);
		}

		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InterstitialAd interstitial = new InterstitialAd(Application.getInstance());
				interstitial.setAdUnitId(adUnitId);
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						logCall("onAdLoaded()");
						mIsLoading = false;
						InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						logCall("onAdFailedToLoad(" + errorCode + ")");
						mIsLoading = false;
						InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, toInterstitialError(errorCode));
					}

					@Override
					public void onAdOpened() {
						logCall("onAdOpened()");
						InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
					}

					@Override
					public void onAdClosed() {
						logCall("onAdClosed()");
						InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
					}

					@Override
					public void onAdLeftApplication() {
						logCall("onAdLeftApplication()");
						InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
					}
				});
				mInterstitial = interstitial;
			}
		});
	}

	/** Loads the first interstitial. */
	@Override
	public void postInit() {
		logCall("postInit()");
		requestInterstitial();
	}

	@Override
	public void dispose() {
		logCall("dispose()");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// without a listener the interstitial reports nothing more, not even a load on its way
				mInterstitial.setAdListener(null);
				mInterstitial = null;
			}
		});
	}

	@Override
	public void requestInterstitial() {
		logCall("requestInterstitial()");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mIsLoading) {
					mIsLoading = true;
					mInterstitial.loadAd(new AdRequest.Builder().build());
				}
			}
		});
	}

	@Override
	public boolean isInterstitialReady() {
		InterstitialAd interstitial = mInterstitial;
		return interstitial != null && interstitial.isLoaded();
	}

	/** Does nothing when no interstitial is loaded. */
	@Override
	public void showInterstitial() {
		logCall("showInterstitial()");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInterstitial.show();
			}
		});
	}
}
