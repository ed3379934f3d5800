package com.sponsorpay.publisher.currency;
public class SPCurrencyServerErrorResponse { public String getErrorMessage() { return null; } }
