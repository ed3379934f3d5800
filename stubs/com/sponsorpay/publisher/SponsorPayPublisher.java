/*
 * Plain stand-in for the SponsorPay publisher entry: builds the intent that opens the offer wall
 * for started credentials. The wall itself is not rebuilt; the intent names it by action and
 * carries the request's data as extras.
 */
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class SponsorPayPublisher {

	private static final String ACTION_OFFER_WALL = "com.sponsorpay.publisher.OFFER_WALL";
	private static final String EXTRA_CREDENTIALS = "credentials";
	private static final String EXTRA_STAY_OPEN = "shouldStayOpen";
	private static final String EXTRA_CURRENCY_NAME = "currencyName";
	private static final String EXTRA_CUSTOM_PARAMETERS = "customParameters";

	public static Intent getIntentForOfferWallActivity(String credentialsToken, Context context,
			Boolean shouldStayOpen, String currencyName, HashMap<String, String> customParameters) {
		if (!SponsorPay.isStarted(credentialsToken)) {
			throw new IllegalStateException("SponsorPay was not started for credentials " + credentialsToken);
		}
		Intent intent = new Intent(ACTION_OFFER_WALL);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_CREDENTIALS, credentialsToken);
		intent.putExtra(EXTRA_STAY_OPEN, shouldStayOpen != null && shouldStayOpen);
		intent.putExtra(EXTRA_CURRENCY_NAME, currencyName);
		if (customParameters != null) {
			intent.putExtra(EXTRA_CUSTOM_PARAMETERS, customParameters);
		}
		SponsorPayLogger.log("SponsorPayPublisher", "offer wall intent for " + credentialsToken);
		return intent;
	}
}
