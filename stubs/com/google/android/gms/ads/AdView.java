// Plain stand-in for the ad network's client: a banner view of the set ad size; a loaded ad is a
// blank white banner, and a tap on it presents the ad full screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mListener;
	private boolean mLoaded;
	private final AdNetwork.Slot mSlot = () -> mListener;

	public AdView(Context context) {
		super(context);
		setOnClickListener(v -> {
			if (mLoaded) {
				AdNetwork.present(getContext(), mSlot);
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
		requestLayout();
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdNetwork.load(mAdUnitId, mSlot, () -> {
			mLoaded = true;
			setBackgroundColor(Color.WHITE);
		});
	}

	/** Drops the ad and the listener: answers still on their way are not reported. */
	public void destroy() {
		mListener = null;
		mLoaded = false;
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAdSize == null) {
			setMeasuredDimension(0, 0);
		} else {
			setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
		}
	}
}
