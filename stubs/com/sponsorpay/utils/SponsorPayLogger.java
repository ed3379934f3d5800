package com.sponsorpay.utils;
public class SponsorPayLogger { public static boolean enableLogging(boolean b) { return b; } }
