/* Plain stand-in for the Google Analytics client's logger: writes the stand-in's messages to the Android log, those below the set level left out. */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
	static final String LOG_TAG = "GoogleAnalytics";
	static final int VERBOSE = 0;
	static final int INFO = 1;

	private int mLogLevel = INFO;

	public void setLogLevel(int level) {
		mLogLevel = level;
	}

	void log(int level, String message) {
		if (level >= mLogLevel) {
			Log.println(level == VERBOSE ? Log.VERBOSE : Log.INFO, LOG_TAG, message);
		}
	}
}
