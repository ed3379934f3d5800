// Plain stand-in for the ad network's client: the listener an ad view or an interstitial reports its
// load and its presentation to, always on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {
	public abstract void onAdLoaded();

	/** errorCode is one of AdRequest's ERROR_CODE_ values. */
	public abstract void onAdFailedToLoad(int errorCode);

	public abstract void onAdOpened();

	public abstract void onAdClosed();

	public abstract void onAdLeftApplication();
}
