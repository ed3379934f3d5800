// Plain stand-in for the ad network's client: a full-screen ad that is loaded first and shown once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId;
	private AdListener mListener;
	private volatile boolean mLoaded;
	private final AdNetwork.Slot mSlot = () -> mListener;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	/** A null listener drops the ad's reports, answers still on their way included. */
	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdNetwork.load(mAdUnitId, mSlot, () -> mLoaded = true);
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/** Shows the loaded ad, which is then used up; does nothing when none is loaded. */
	public void show() {
		if (mLoaded) {
			mLoaded = false;
			AdNetwork.present(mContext, mSlot);
		}
	}
}
