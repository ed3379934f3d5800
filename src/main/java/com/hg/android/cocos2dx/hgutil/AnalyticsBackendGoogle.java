/*
 * Sends the game's analytics to Google Analytics through one Tracker, which init builds from the
 * application identifier in the backend data. Nearly every method posts its work through
 * Application.getInstance().runOnUiThread, and the tracker, the debug flag and the two timing maps
 * are read and written inside those runnables. Only pauseSession, resumeSession and the logging at
 * the top of trackEcommerceEvent run on the caller's thread. A timed event takes two calls: a
 * start call stores the current time (and, in the parameter variant, an action and label) under a
 * key, and endTimedEvent removes them and sends a timing hit with the elapsed milliseconds. Every
 * hit goes through mTracker, which only init's runnable sets.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.hg.android.cocos2dx.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics module for Google Analytics.
 */
public class AnalyticsBackendGoogle implements AnalyticsBackend {	
	/**
	 * Required key in the backend data; init stops with an exception when it is absent.
	 */
	private static final String BACKEND_KEY_APPLICATION_ID = "google.application.identifier";
	/**
	 * Backend data key for the debug flag, read with a default of false. When it is true, each
	 * method logs its arguments and thread, and the library logger is set to verbose.
	 */
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "google.debug.logs";
	public static final String LOG_TAG = "AnalyticsBackend-Google";
	
	/** Tracks event times started using logTimedEvent() */
	public HashMap<String, Long> mTimings = new HashMap<String, Long>();
	/**
	 * Action and label for timers started with logTimedEventWithParameters, keyed by the same
	 * category as mTimings; plain logTimedEvent adds nothing here.
	 */
	public HashMap<String, EventParameters> mTimingParameters = new HashMap<String, EventParameters>();
	private String mModuleIdentifier;
	/**
	 * Created in init's runnable and set to null by dispose.
	 */
	private Tracker mTracker;
	/**
	 * Stays false until init's runnable has read the backend data, so calls made before then log
	 * nothing.
	 */
	private boolean mEnableDebugLogs = false;
	
	/** Event Parameters */
	private static class EventParameters {
		/**
		 * Kept until endTimedEvent, where the action becomes the timing variable and the label
		 * becomes the timing label.
		 */
		public String eventAction;
		public String eventLabel;
		
		public EventParameters(String action, String label) {
			this.eventAction = action;
			this.eventLabel = label;
		}
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#dispose() */
	@Override
	public void dispose()
	{
		// Captured so the anonymous runnable can reach this instance's fields.
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): dispose()");
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
				
				// Clearing both maps also drops any timers still running, so a later endTimedEvent
				// for them finds no start time.
				thiz.mTracker	= null;
				thiz.mTimings.clear();
				thiz.mTimingParameters.clear();
			};
		});
	}

	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#endTimedEvent(java.lang.String) */
	@Override
	public void endTimedEvent(final String eventID)
	{
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Both maps lose this key even when no start time exists, so a parameter entry
				// cannot outlive an end call.
				Long timerValue = thiz.mTimings.remove(eventID);
				EventParameters parameters = thiz.mTimingParameters.remove(eventID);
				// An unknown or already ended id sends no hit; the warning appears only when debug
				// logs are on.
				if(timerValue == null)
				{
					if(thiz.mEnableDebugLogs)
					{
						Log.w(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): endTimedEvent()");
						Log.w(LOG_TAG, "    Event ID: " + eventID + " not found");
					}
				}
				else
				{
					if(thiz.mEnableDebugLogs)
					{
						Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): endTimedEvent()");
						Log.i(LOG_TAG, "    Event ID: " + eventID);
						// Events started with logTimedEvent() carry no parameters
						if(parameters != null)
						{
							Log.i(LOG_TAG, "    Event Action: " + parameters.eventAction);
							Log.i(LOG_TAG, "    Event Label: " + parameters.eventLabel);
						}
						// Logged in whole seconds by integer division: a start 2500 ms ago prints
						// 2s, while the hit below gets the full 2500.
						Log.i(LOG_TAG, "    Time: " + ((System.currentTimeMillis() - timerValue.longValue()) / 1000) + "s");
						Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
					}
					
					// Without parameters, the event id fills both category and variable. With
					// parameters, the category stays the key, and the action and label come from
					// the stored entry.
					if(parameters == null)
					{
						thiz.mTracker.send(new HitBuilders.TimingBuilder()
								.setCategory(eventID)
								.setVariable(eventID)
								.setValue(System.currentTimeMillis() - timerValue)
								.build());
					}
					else
					{
						thiz.mTracker.send(new HitBuilders.TimingBuilder()
								.setCategory(eventID)
								.setVariable(parameters.eventAction)
								.setLabel(parameters.eventLabel)
								.setValue(System.currentTimeMillis() - timerValue)
								.build());
					}
				}
			}
		});
	}

	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#enterView(java.lang.String) */
	@Override
	public void enterView(final String viewIdentifier)
	{
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): enterView()");
					Log.i(LOG_TAG, "    View: " + viewIdentifier);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
	
				// The screen name is set only around this one app view hit and is then cleared, so
				// later event hits carry no screen name.
				thiz.mTracker.setScreenName(viewIdentifier);
				thiz.mTracker.send(new HitBuilders.AppViewBuilder().build());
				thiz.mTracker.setScreenName(null);
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#init(java.lang.String, java.util.HashMap) */
	@Override
	public void init(final String identifier, final HashMap<String,String> backendData)
	{	
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Settings are read inside the runnable, so mEnableDebugLogs and mModuleIdentifier
				// change only once it runs.
				thiz.mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
				mModuleIdentifier = identifier;
				String applicationID = Utility.getStringProperty(BACKEND_KEY_APPLICATION_ID, backendData, null);
				
				if(applicationID == null)
				{
					// A missing identifier stops init here, before any tracker is created.
					throw new RuntimeException("Google Analytics requires an application identifier. Make sure you have put the " + BACKEND_KEY_APPLICATION_ID + " key into the backend data");
				}
				
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(Application.getInstance());
				
				if(thiz.mEnableDebugLogs)
				{				
					// Library logging turns verbose only when debug logs are on.
					analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
				}
				
				thiz.mTracker = analytics.newTracker(applicationID);
				
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): init()");
					Log.i(LOG_TAG, "    ApplicationID: " + applicationID);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
			}
		});
	}

	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#logEvent(java.lang.String) */
	@Override
	public void logEvent(final String eventID)
	{
		final AnalyticsBackendGoogle thiz = this;

		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEvent()");
					Log.i(LOG_TAG, "    Event ID: " + eventID);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}

				// This call has only an id, so it is sent as both the category and the action.
				thiz.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(eventID)
						.setAction(eventID)
						.build());
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#logEventWithParameters(java.lang.String, java.lang.String, java.lang.String) */
	@Override
	public void logEventWithParameters(final String eventCategory, final String eventAction, final String eventLabel)
	{
		final AnalyticsBackendGoogle thiz = this;

		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithParameters()");
					Log.i(LOG_TAG, "    Event Category: " + eventCategory);
					Log.i(LOG_TAG, "    Event Action: " + eventAction);
					Log.i(LOG_TAG, "    Event Label: " + eventLabel);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
				// Category, action and label go to the hit unchanged.
				thiz.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(eventCategory)
						.setAction(eventAction)
						.setLabel(eventLabel)
						.build());
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#logEventWithParametersAndValue(java.lang.String, java.lang.String, java.lang.String, int) */
	@Override
	public void logEventWithParametersAndValue(final String eventCategory, final String eventAction, final String eventLabel, final int eventValue)
	{
		final AnalyticsBackendGoogle thiz = this;

		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithParametersAndValue()");
					Log.i(LOG_TAG, "    Event Category: " + eventCategory);
					Log.i(LOG_TAG, "    Event Action: " + eventAction);
					Log.i(LOG_TAG, "    Event Label: " + eventLabel);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
				// Same as logEventWithParameters, plus eventValue as the event value.
				thiz.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(eventCategory)
						.setAction(eventAction)
						.setLabel(eventLabel)
						.setValue(eventValue)
						.build());
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#logEventWithValue(java.lang.String, int)*/
	@Override
	public void logEventWithValue(final String eventID, final int eventValue)
	{
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithValue()");
					Log.i(LOG_TAG, "    Event ID: " + eventID);
					Log.i(LOG_TAG, "    Event Value: " + eventValue);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
	
				// The id fills both category and action, as in logEvent, and the value is added to
				// the hit.
				thiz.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(eventID)
						.setAction(eventID)
						.setValue(eventValue)
						.build());
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#logTimedEvent(java.lang.String) */
	@Override
	public void logTimedEvent(final String eventID)
	{
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logTimedEvent()");
					Log.i(LOG_TAG, "    Event ID: " + eventID);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
				// Starting the same id again overwrites the earlier start time, so only the latest
				// start is measured. A parameter entry left under the same key by
				// logTimedEventWithParameters is not removed here and is used when the event ends.
				thiz.mTimings.put(eventID, System.currentTimeMillis());
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#logTimedEventWithParameters(java.lang.String, java.lang.String, java.lang.String) */
	@Override
	public void logTimedEventWithParameters(final String eventCategory, final String eventAction, final String eventLabel)
	{
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(thiz.mEnableDebugLogs)
				{
					Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logTimedEventWithParameters()");
					Log.i(LOG_TAG, "    Event Category: " + eventCategory);
					Log.i(LOG_TAG, "    Event Action: " + eventAction);
					Log.i(LOG_TAG, "    Event Label: " + eventLabel);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
				}
				// The category is the key that endTimedEvent must be given later. Starting a
				// category that is already running restarts its timer and replaces its action and
				// label.
				thiz.mTimings.put(eventCategory, System.currentTimeMillis());
				// Stored beside the start time so that endTimedEvent can send a timing hit with
				// the action and label.
				thiz.mTimingParameters.put(eventCategory, new EventParameters(eventAction, eventLabel));
			}
		});
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#pauseSession() */
	@Override
	public void pauseSession()
	{
		// Only logs on the caller's thread; nothing is sent and no state changes.
		if(this.mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): pauseSession()");
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
		}
	}

	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#resumeSession() */
	@Override
	public void resumeSession()
	{
		// Like pauseSession, it only logs when debug logs are on.
		if(this.mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): resumeSession()");
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
		}
	}
	
	/** @see com.hg.android.cocos2dx.hgutil.AnalyticsBackend#trackEcommerceEvent(java.lang.String, java.lang.String, double, java.lang.String, java.lang.String, java.lang.String, int) */
	@Override
	public void trackEcommerceEvent(final String transactionID, final String store, final double price, final String item, final String name, 
	        final String currency, final int quantity)
	{
		// Logs on the caller's thread; the hits are sent from the UI thread like the other methods,
		// so they run after a posted init.
		if(mEnableDebugLogs)
		{
			Log.i(LOG_TAG, "AnalyticsBackendGoogle(" + mModuleIdentifier + "): trackEcommerceEvent()");
			Log.i(LOG_TAG, "    OrderID: " + transactionID);
			Log.i(LOG_TAG, "    Store: " + store);
			Log.i(LOG_TAG, "    Price: " + price);
			Log.i(LOG_TAG, "    Currency: " + currency);
			Log.i(LOG_TAG, "    Quantity: " + quantity);
			Log.i(LOG_TAG, "    Item: " + item);
			Log.i(LOG_TAG, "    Name: " + name);
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
		}
		
		final AnalyticsBackendGoogle thiz = this;
		
		Application.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Revenue is quantity times unit price, with tax and shipping fixed at zero: 3
				// items at 0.99 give 2.97.
				Map<String, String> t = new HitBuilders.TransactionBuilder()
		                .setTransactionId(transactionID)
		                .setAffiliation(store)
		                .setRevenue(quantity * price)
		                .setTax(0f)
		                .setShipping(0f)
		                .setCurrencyCode(currency)
		                .build();
				thiz.mTracker.send(t);
		
				// Build and send an Item hit.
				Map<String, String> i = new HitBuilders.ItemBuilder()
		                .setTransactionId(transactionID)
		                .setName(name)
		                .setSku(item)
		                .setPrice(price)
		                .setCurrencyCode(currency)
		                .setQuantity(quantity)
		                .build();
				// Sent after the transaction hit with the same transaction id; it carries the unit
				// price and quantity rather than the total.
				thiz.mTracker.send(i);    
			}
		});
	}
}
