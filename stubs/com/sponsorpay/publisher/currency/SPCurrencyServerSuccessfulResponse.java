package com.sponsorpay.publisher.currency;
public class SPCurrencyServerSuccessfulResponse { public double getDeltaOfCoins() { return 0; } }
