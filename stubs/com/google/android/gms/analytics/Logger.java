/* Plain stand-in for the Google Analytics client's logger: writes the stand-in's messages to the Android log, those below the set level left out. */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
	static final String LOG_TAG = "GoogleAnalytics";
	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int INFO = 1;
	}

	private int mLogLevel = LogLevel.INFO;

	public void setLogLevel(int level) {
		mLogLevel = level;
	}

	void log(int level, String message) {
		if (level >= mLogLevel) {
			Log.println(level == LogLevel.VERBOSE ? Log.VERBOSE : Log.INFO, LOG_TAG, message);
		}
	}
}
