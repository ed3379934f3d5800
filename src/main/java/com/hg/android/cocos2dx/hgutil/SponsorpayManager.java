package com.hg.android.cocos2dx.hgutil;
public class SponsorpayManager { public static SponsorpayManager sharedInstance() { return null; } public void registerCurrencyUpdateListener(SponsorpayCurrencyUpdateListener l) {} public void unregisterCurrencyUpdateListener(SponsorpayCurrencyUpdateListener l) {} public void requestCurrencyUpdate() {} }
