package com.sponsorpay.publisher.currency;
public class SPVirtualCurrencyConnector { public static void shouldShowToastNotification(boolean b) {} }
