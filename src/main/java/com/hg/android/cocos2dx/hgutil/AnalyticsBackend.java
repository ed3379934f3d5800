/*
 * Declares the calls an analytics service answers: set-up with a module identifier and string
 * key-value configuration, teardown, plain, valued, categorised and timed events, view changes,
 * purchase tracking, and session pause and resume. It holds no state, and every method returns
 * nothing, so no call reports back to its caller.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * An analytics service, created by AnalyticsManager from its class name.
 */
public interface AnalyticsBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void logEvent(String eventID);

	public void logEventWithValue(String eventID, int eventValue);

	public void logEventWithParameters(String eventCategory, String eventAction, String eventLabel);

	public void logEventWithParametersAndValue(String eventCategory, String eventAction, String eventLabel, int eventValue);

	public void logTimedEvent(String eventID);

	public void logTimedEventWithParameters(String eventCategory, String eventAction, String eventLabel);

	public void endTimedEvent(String eventID);

	public void enterView(String viewIdentifier);

	public void trackEcommerceEvent(String transactionID, String store, double price, String item, String name, String currency, int quantity);

	public void pauseSession();

	public void resumeSession();
}
