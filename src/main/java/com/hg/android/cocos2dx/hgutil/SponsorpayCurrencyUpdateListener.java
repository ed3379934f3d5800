package com.hg.android.cocos2dx.hgutil;

import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;

/**
 * Registered with SponsorpayManager. Receives every answer of SponsorPay's currency server: the
 * coins credited since the last request, or the server's error.
 */
public interface SponsorpayCurrencyUpdateListener {
	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);

	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
