/*
 * Plain stand-in for the SponsorPay currency server's answer: the coins credited since the last
 * answer for the same credentials.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {

	private final double mDeltaOfCoins;

	SPCurrencyServerSuccessfulResponse(double deltaOfCoins) {
		mDeltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return mDeltaOfCoins;
	}
}
