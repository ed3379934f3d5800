/* Plain stand-in for the Google Analytics client: one instance per application, handing out its logger and trackers. Nothing goes to a network. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private final Context mApplicationContext;
	private final Logger mLogger = new Logger();

	private GoogleAnalytics(Context applicationContext) {
		mApplicationContext = applicationContext;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mApplicationContext != applicationContext) {
			sInstance = new GoogleAnalytics(applicationContext);
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Tracker newTracker(String trackingId) {
		mLogger.log(Logger.LogLevel.VERBOSE, "Tracker created: " + trackingId);
		return new Tracker(trackingId, mLogger);
	}
}
