package com.sponsorpay;
import android.app.Activity;
public class SponsorPay { public static String start(String appId, String userId, String securityToken, Activity a) { return null; } }
