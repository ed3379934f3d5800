package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Forwards analytics calls to the backend registered under a module identifier.
 */
public class AnalyticsManager
{	
	/**
	 * Keyed by module identifier. An init with an existing identifier replaces the entry without
	 * disposing the replaced backend, and calls for an unregistered identifier are ignored.
	 */
	static private HashMap<String, AnalyticsBackend> sBackends = new HashMap<String, AnalyticsBackend>();
	
	/**
	 * Create an instance of a backend using a class name (eg. com.hg.android.cocos2dx.hgutil.AnalyticsBackendGoogle)
	 * 
	 * @param className The class name of the backend
	 * @result An instance of the backend
	 */
	private static AnalyticsBackend createBackend(String className)
	{
		AnalyticsBackend backend = null;
		
		try {
			// The class must have an accessible no-argument constructor. Lookup, access and cast
			// failures return null after printing the stack trace, but an exception thrown by the
			// constructor itself propagates.
			Class<?> backendClass = Class.forName(className);
			backend = (AnalyticsBackend)backendClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return backend;
	}
	
	/**
	 * Dispose a backend
	 * 
	 * @param identifier The module identifier
	 */
	static public void dispose(String identifier)
	{
		// The entry is removed before dispose() runs, so the identifier stops resolving first.
		// Disposing an unknown identifier does nothing.
		AnalyticsBackend backend = sBackends.remove(identifier);
		if (backend != null) {
			backend.dispose();
		}
	}
	
	/**
	 * Ends the event timer that was started with logTimedEvent.
	 * 
	 * @param identifier The module identifier
	 * @param eventID The event id that was used in logTimedEvent as id before (used by google as category)
	 */
	static public void endTimedEvent(String identifier, String eventID)
	{
		// The eventID must equal the ID given to logTimedEvent, or the category given to
		// logTimedEventWithParameters, because the backend keys timers by that value.
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.endTimedEvent(eventID);
		}
	}
	
	/**
	 * View entered.
	 * 
	 * @param identifier The module identifier
	 * @param viewIdentifier The view that was entered
	 */
	static public void enterView(String identifier, String viewIdentifier)
	{
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.enterView(viewIdentifier);
		}
	}
	
	/**
	 * Initialize the analytics module for a new backend.
	 * 
	 * @param identifier The module identifier
	 * @param backendClassName The full qualified class name of the backend
	 * 
	 * @result A value indicating whether or not the initialization went well. false means something went wrong (eg. backend not found).
	 */
	static public boolean init(String identifier, String backendClassName, HashMap<String,String> backendData)
	{
		boolean result = true;
		
		AnalyticsBackend backend = AnalyticsManager.createBackend(backendClassName);
		
		if (backend != null) {
			// The backend is registered before its init runs, so true only means the class was
			// found and instantiated. The Google backend, for example, reports a missing
			// application identifier later, from its own init.
			sBackends.put(identifier, backend);
			backend.init(identifier, backendData);
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Log an event. The event will be identified with an event identifier only.
	 * 
	 * @param identifier The module identifier
	 * @param eventID The event id that will identify the event in the catalogue of events (used by google as category)
	 */
	static public void logEvent(String identifier, String eventID)
	{
		// All forwarding methods drop the call silently when the identifier has no backend,
		// including after dispose.
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.logEvent(eventID);
		}
	}
	
	/**
	 * Log an event. The event will be identified with a descriptive category, action and label. 
	 * 
	 * @param identifier The module identifier
	 * @param eventCategory The event category that will identify the event in the catalogue of events (used by google as category)
	 * @param eventAction The event action that will identify the event in the catalogue of events (used by google as action)
	 * @param eventLabel The event label that will identify the event in the catalogue of events (used by google as label)
	 */
	static public void logEventWithParameters(String identifier, String eventCategory, String eventAction, String eventLabel)
	{
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.logEventWithParameters(eventCategory, eventAction, eventLabel);
		}
	}
	
	/**
	 * Log an event. The event will be identified with a descriptive category, action and label and a value . 
	 * 
	 * @param identifier The module identifier
	 * @param eventCategory The event category that will identify the event in the catalogue of events (used by google as category)
	 * @param eventAction The event action that will identify the event in the catalogue of events (used by google as action)
	 * @param eventLabel The event label that will identify the event in the catalogue of events (used by google as label)
	 * @param eventValue The numeric value of the event
	 */
	static public void logEventWithParametersAndValue(String identifier, String eventCategory, String eventAction, String eventLabel, int eventValue)
	{
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.logEventWithParametersAndValue(eventCategory, eventAction, eventLabel, eventValue);
		}
	}
	
	/**
	 * Log an event with a value. The event will be identified with an identifier and a value.
	 * 
	 * @param identifier The module identifier
	 * @param eventID The event id that will identify the event in the catalogue of events (used by google as category)
	 * @param eventValue The numeric value of the event
	 */
	static public void logEventWithValue(String identifier, String eventID, int eventValue)
	{
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.logEventWithValue(eventID, eventValue);
		}
	}
	
	/**
	 * Begins an event timer that is ended with endTimedEvent.
	 * 
	 * @param identifier The module identifier
	 * @param eventID The event id will identify the event in the catalogue of events (used by google as category)
	 */
	static public void logTimedEvent(String identifier, String eventID)
	{
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.logTimedEvent(eventID);
		}
	}
	
	/**
	 * Begins an event timer that is ended with endTimedEvent.
	 * 
	 * @param identifier The module identifier
	 * @param eventCategory The event category that will identify the event in the catalogue of events (used by google as category)
	 * @param eventAction The event action that will identify the event in the catalogue of events
	 * @param eventLabel The event label that will identify the event in the catalogue of events (used by google as label)
	 */
	static public void logTimedEventWithParameters(String identifier, String eventCategory, String eventAction, String eventLabel)
	{
		// The timer is keyed by eventCategory, so it is ended with endTimedEvent(identifier,
		// eventCategory). A second call with the same category restarts that timer.
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.logTimedEventWithParameters(eventCategory, eventAction, eventLabel);
		}
	}	
	
	/**
	 * Track a commerce event. Tracks a item depending parameters
	 * 
	 * 
	 * @param identifier The module identifier
	 * @param orderID The ID of the transaction
	 * @param store The name of the store where the transaction takes place
	 * @param price The price of the item
	 * @param item The item identifier
	 * @param name The name of the item
	 * @param currency The currency code of the price value
	 * @param quantity  The quantity of the item bought
	 */
	static public void trackEcommercEvent(String identifier, String orderID, String store, double price, String item, String name, String currency, int quantity)
	{
		// The price is passed per unit. The Google backend multiplies it by quantity for revenue
		// and also sends it unchanged on the item hit.
		AnalyticsBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.trackEcommerceEvent(orderID, store, price, item, name, currency, quantity);
		}
	}
}
