/* Plain stand-in for the Google Analytics tracker: each hit sent is logged with its parameters, the tracking id and the screen name in force. Nothing goes to a network. */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String mTrackingId;
	private final Logger mLogger;
	private String mScreenName;

	Tracker(String trackingId, Logger logger) {
		mTrackingId = trackingId;
		mLogger = logger;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		// Sorted, so a hit always reads the same
		Map<String, String> hit = new TreeMap<String, String>(params);
		hit.put("&tid", mTrackingId);
		if (mScreenName != null) {
			hit.put("&screen", mScreenName);
		}
		mLogger.log(Logger.LogLevel.INFO, "Hit: " + hit);
	}
}
