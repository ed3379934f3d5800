// Plain stand-in for the ad network's client: the size of a banner in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getWidthInPixels(Context context) {
		return (int) (mWidth * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return (int) (mHeight * context.getResources().getDisplayMetrics().density);
	}
}
