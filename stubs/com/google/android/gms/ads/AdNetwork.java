// Plain stand-in for the ad network's client: the network side, kept in memory. A load answers on
// the main looper with a blank ad when an ad unit id is set and with ERROR_CODE_INVALID_REQUEST when
// it is empty; a presented ad is a full-screen dialog that reports opened, left application when its
// content is tapped, and closed when it is dismissed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.function.Consumer;

final class AdNetwork {
	/** An ad's owner; its listener is read when the answer comes, so a dropped one hears nothing. */
	interface Slot {
		AdListener listener();
	}

	private AdNetwork() {
	}

	/** onLoaded runs just before the listener hears of the loaded ad. */
	static void load(final String adUnitId, final Slot slot, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(() -> report(slot, listener -> {
			if (adUnitId == null || adUnitId.isEmpty()) {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			} else {
				onLoaded.run();
				listener.onAdLoaded();
			}
		}));
	}

	static void present(Context context, final Slot slot) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		View ad = new View(context);
		ad.setBackgroundColor(Color.WHITE);
		ad.setOnClickListener(v -> report(slot, AdListener::onAdLeftApplication));
		dialog.setContentView(ad);
		dialog.setOnDismissListener(d -> report(slot, AdListener::onAdClosed));
		dialog.show();
		report(slot, AdListener::onAdOpened);
	}

	private static void report(Slot slot, Consumer<AdListener> event) {
		AdListener listener = slot.listener();
		if (listener != null) {
			event.accept(listener);
		}
	}
}
