/*
 * Plain stand-in for the SponsorPay currency server's error answer: why no delta could be given.
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {

	private final String mErrorMessage;

	SPCurrencyServerErrorResponse(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
