package com.hg.android.cocos2dx.hgutil;
import com.sponsorpay.publisher.currency.*;
public interface SponsorpayCurrencyUpdateListener { void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse r); void onSPCurrencyServerError(SPCurrencyServerErrorResponse r); }
