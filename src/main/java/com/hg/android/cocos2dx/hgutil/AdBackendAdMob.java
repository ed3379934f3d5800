package com.hg.android.cocos2dx.hgutil;

import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.shared.AdBorder;

import java.util.HashMap;
import java.util.Locale;

/**
 * AdBackend which shows AdMob banners inside an AdBorder added to the Application's layout. The
 * border stays hidden until setAdVisibility(true); its offline banner shows until an ad is
 * received and again whenever a request fails.
 * <p>
 * Backend keys read from the configuration:
 * <ul>
 * <li>admob.adunit.id (an empty one fails every request)</li>
 * <li>admob.ad.size: width x height in dp, e.g. "320x50" (default), "468x60" or "728x90"</li>
 * <li>admob.anchor: e.g. "bottom|left" (default AdBorder.DEFAULT_ANCHOR)</li>
 * <li>admob.border.color: ARGB hex (default AdBorder.DEFAULT_BORDER_COLOR)</li>
 * <li>admob.border.size: in dp, 0 for neither border nor remove-ads button (default AdBorder.DEFAULT_BORDER_SIZE)</li>
 * <li>admob.offline.banner.url: opened by a tap on the offline banner (default AdBorder.DEFAULT_OFFLINE_BANNER_URL)</li>
 * <li>admob.debug.logs (default false)</li>
 * </ul>
 */
public class AdBackendAdMob implements AdBackend {

	private static final String BACKEND_KEY_AD_UNIT_ID = "admob.adunit.id";
	private static final String BACKEND_KEY_AD_SIZE = "admob.ad.size";
	private static final String BACKEND_KEY_ANCHOR = "admob.anchor";
	private static final String BACKEND_KEY_BORDER_COLOR = "admob.border.color";
	private static final String BACKEND_KEY_BORDER_SIZE = "admob.border.size";
	private static final String BACKEND_KEY_OFFLINE_BANNER_URL = "admob.offline.banner.url";
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "admob.debug.logs";

	/** The default ad size, in dp */
	private static final int DEFAULT_AD_WIDTH = 320;
	private static final int DEFAULT_AD_HEIGHT = 50;

	private static final String LOG_TAG = "AdBackend-AdMob";

	private String mModuleIdentifier;
	private boolean mEnableDebugLogs;

	/** Set in init itself, so the size is known before the UI thread has built the views */
	private AdSize mAdSize;

	/** The ad view and its border are built, used and dropped on the UI thread only */
	private AdView mAdView;
	private AdBorder mAdBorder;

	/**
	 * The number in value, or defaultValue (with a warning) when value is no number.
	 */
	private int parseDp(String key, String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Log.w(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): " + key + " \"" + value + "\" is no size, using " + defaultValue);
			return defaultValue;
		}
	}

	private void logCall(String method) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "AdBackendAdMob(" + mModuleIdentifier + "): " + method);
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}

	/**
	 * The AdError for one of AdRequest's error codes.
	 */
	private static AdManager.AdError toAdError(int errorCode) {
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return AdManager.AdError.AD_ERROR_INVALID_REQUEST;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return AdManager.AdError.AD_ERROR_NETWORK;
			case AdRequest.ERROR_CODE_NO_FILL:
				return AdManager.AdError.AD_ERROR_NO_FILL;
			default:
				return AdManager.AdError.AD_ERROR_UNKNOWN;
		}
	}

	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);

		String[] size = Utility.getStringProperty(BACKEND_KEY_AD_SIZE, backendData, "").toLowerCase(Locale.US).split("x");
		mAdSize = new AdSize(parseDp(BACKEND_KEY_AD_SIZE, size[0], DEFAULT_AD_WIDTH),
				parseDp(BACKEND_KEY_AD_SIZE, size.length > 1 ? size[1] : "", DEFAULT_AD_HEIGHT));

		final String adUnitId = Utility.getStringProperty(BACKEND_KEY_AD_UNIT_ID, backendData, "");
		final String anchor = Utility.getStringProperty(BACKEND_KEY_ANCHOR, backendData, AdBorder.DEFAULT_ANCHOR);
		final String borderColor = Utility.getStringProperty(BACKEND_KEY_BORDER_COLOR, backendData, AdBorder.DEFAULT_BORDER_COLOR);
		final int borderSize = parseDp(BACKEND_KEY_BORDER_SIZE,
				Utility.getStringProperty(BACKEND_KEY_BORDER_SIZE, backendData, String.valueOf(AdBorder.DEFAULT_BORDER_SIZE)),
				AdBorder.DEFAULT_BORDER_SIZE);
		// AdBorder falls back on its default URL when this is null
		final String offlineBannerUrl = Utility.getStringProperty(BACKEND_KEY_OFFLINE_BANNER_URL, backendData, null);

		logCall("init()");
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "    Ad unit: " + adUnitId + ", size: " + mAdSize.getWidth() + "x" + mAdSize.getHeight()
					+ ", anchor: " + anchor + ", border: " + borderSize + " " + borderColor);
		}

		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdView = new AdView(Application.getInstance());
				mAdView.setAdUnitId(adUnitId);
				mAdView.setAdSize(mAdSize);
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						logCall("onAdLoaded()");
						mAdBorder.adReceived();
						AdManager.fireOnReceiveAd(mModuleIdentifier);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						logCall("onAdFailedToLoad(" + errorCode + ")");
						mAdBorder.adFailed();
						AdManager.fireOnAdFailed(mModuleIdentifier, toAdError(errorCode));
					}

					@Override
					public void onAdOpened() {
						logCall("onAdOpened()");
						AdManager.fireOnPresentAd(mModuleIdentifier);
					}

					@Override
					public void onAdClosed() {
						logCall("onAdClosed()");
						AdManager.fireOnAdDismissed(mModuleIdentifier);
					}

					@Override
					public void onAdLeftApplication() {
						logCall("onAdLeftApplication()");
						AdManager.fireOnLeaveApplication(mModuleIdentifier);
					}
				});

				// AdBorder rewrites the point it gets into its own box size
				mAdBorder = new AdBorder(Application.getInstance(), new Point(mAdSize.getWidth(), mAdSize.getHeight()),
						anchor, borderColor, borderSize, offlineBannerUrl, mModuleIdentifier);
				mAdBorder.setAdView(mAdView);
			}
		});
	}

	@Override
	public void dispose() {
		logCall("dispose()");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// the destroyed view reports nothing more, not even an answer still on its way
				mAdView.destroy();
				mAdBorder.removeFromSuperView();
				mAdView = null;
				mAdBorder = null;
			}
		});
	}

	@Override
	public void requestAd() {
		logCall("requestAd()");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdView.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	@Override
	public void setAdVisibility(final boolean isVisible) {
		logCall("setAdVisibility(" + isVisible + ")");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdBorder.setVisible(isVisible);
			}
		});
	}

	/** The width of the ad view in pixels */
	@Override
	public int getAdWidth() {
		return mAdSize.getWidthInPixels(Application.getInstance());
	}

	/** The height of the ad view in pixels */
	@Override
	public int getAdHeight() {
		return mAdSize.getHeightInPixels(Application.getInstance());
	}

	@Override
	public void startRemoveAdButtonAnimation() {
		logCall("startRemoveAdButtonAnimation()");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdBorder.startRemoveAdButtonAnimation();
			}
		});
	}

	/**
	 * @param animated passed on to the border as whether ads were found: false hides the button
	 */
	@Override
	public void stopRemoveAdButtonAnimation(final boolean animated) {
		logCall("stopRemoveAdButtonAnimation(" + animated + ")");
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdBorder.stopRemoveAdButtonAnimation(animated);
			}
		});
	}
}
