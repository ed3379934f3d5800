/*
 * Plain stand-in for the SponsorPay currency server's listener: told the answer to one fetch of
 * SPVirtualCurrencyConnector, on the main thread.
 */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);

	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
