/*
 * Plain stand-in for the SponsorPay SDK's logger: the other stand-ins write their steps to the
 * Android log while logging is enabled.
 */
package com.sponsorpay.utils;

import android.util.Log;

public class SponsorPayLogger {

	private static volatile boolean sEnabled = false;

	/** Returns the previous setting. */
	public static boolean enableLogging(boolean enable) {
		boolean previous = sEnabled;
		sEnabled = enable;
		return previous;
	}

	public static void log(String tag, String message) {
		if (sEnabled) {
			Log.d(tag, message);
		}
	}
}
