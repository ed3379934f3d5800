/*
 * Plain stand-in for the SponsorPay virtual currency server and its connector, kept in memory: only
 * a caller of credit puts coins on an account (one per credentials token), and only a caller of
 * failNextFetch makes the server fail. A fetch answers, on the main thread, the coins credited
 * since the last answer, or an error for a set failure or credentials SponsorPay was not started
 * with (the coins then wait for the next fetch).
 */
package com.sponsorpay.publisher.currency;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class SPVirtualCurrencyConnector {

	private static final String LOG_TAG = "SPVirtualCurrencyConnector";

	private static final HashMap<String, Double> sUnansweredCoins = new HashMap<String, Double>();
	private static final HashMap<String, String> sNextFailures = new HashMap<String, String>();
	private static volatile boolean sShowToast = true;

	private final Context mContext;
	private final String mCredentialsToken;

	public SPVirtualCurrencyConnector(Context context, String credentialsToken) {
		mContext = context;
		mCredentialsToken = credentialsToken;
	}

	/** Whether a toast tells the user about coins received. */
	public static void shouldShowToastNotification(boolean showToast) {
		sShowToast = showToast;
	}

	public static synchronized void credit(String credentialsToken, double coins) {
		Double unanswered = sUnansweredCoins.get(credentialsToken);
		sUnansweredCoins.put(credentialsToken, (unanswered != null ? unanswered : 0) + coins);
	}

	public static synchronized void failNextFetch(String credentialsToken, String errorMessage) {
		sNextFailures.put(credentialsToken, errorMessage);
	}

	public void fetchDeltaOfCoins(final SPCurrencyServerListener listener) {
		final String error;
		final double delta;
		synchronized (SPVirtualCurrencyConnector.class) {
			error = !SponsorPay.isStarted(mCredentialsToken) ? "Unknown credentials: " + mCredentialsToken
					: sNextFailures.remove(mCredentialsToken);
			Double unanswered = (error == null) ? sUnansweredCoins.remove(mCredentialsToken) : null;
			delta = (unanswered != null) ? unanswered : 0;
		}
		SponsorPayLogger.log(LOG_TAG, "fetch for " + mCredentialsToken + ": " + (error != null ? error : delta));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse(error));
					return;
				}
				if (sShowToast && delta > 0) {
					Toast.makeText(mContext, "You received " + delta + " coins", Toast.LENGTH_SHORT).show();
				}
				listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(delta));
			}
		});
	}
}
