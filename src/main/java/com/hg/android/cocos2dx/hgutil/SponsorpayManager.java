package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;

import java.util.ArrayList;

/**
 * The one place that asks SponsorPay's currency server for the coins credited since the last ask,
 * using the credentials SponsorPay was last started with. Every answer, or error, is handed to all
 * registered listeners.
 */
public class SponsorpayManager implements SPCurrencyServerListener {

	private static final String LOG_TAG = "SponsorpayManager";

	private static SponsorpayManager sInstance = null;

	private final ArrayList<SponsorpayCurrencyUpdateListener> mListeners = new ArrayList<SponsorpayCurrencyUpdateListener>();

	public static synchronized SponsorpayManager sharedInstance() {
		if (sInstance == null) {
			sInstance = new SponsorpayManager();
		}
		return sInstance;
	}

	public synchronized void registerCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unregisterCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		mListeners.remove(listener);
	}

	public void requestCurrencyUpdate() {
		String credentials = SponsorPay.getCurrentCredentials();
		new SPVirtualCurrencyConnector(Application.getInstance(), credentials).fetchDeltaOfCoins(this);
	}

	// A copy is walked, so a listener may unregister while being told.
	private synchronized ArrayList<SponsorpayCurrencyUpdateListener> getListeners() {
		return new ArrayList<SponsorpayCurrencyUpdateListener>(mListeners);
	}

	@Override
	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
		for (SponsorpayCurrencyUpdateListener listener : getListeners()) {
			listener.onSPCurrencyDeltaReceived(response);
		}
	}

	@Override
	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
		Log.w(LOG_TAG, "Currency server error: " + response.getErrorMessage());
		for (SponsorpayCurrencyUpdateListener listener : getListeners()) {
			listener.onSPCurrencyServerError(response);
		}
	}
}
