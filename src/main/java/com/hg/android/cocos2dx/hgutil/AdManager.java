package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of ad backends keyed by module identifier. Every per-ad call below is looked up
 * by identifier and does nothing when no backend is registered under it.
 */
public class AdManager {
	/**
	 * A second init with the same identifier replaces the entry here; the replaced backend's
	 * dispose() is not called by this class.
	 */
	static private HashMap<String, AdBackend> sBackends = new HashMap<String, AdBackend>();
	static private INativeMessageReceiver sMessageReceiver = null;
	
	/**
	 * Each constant's ordinal is the callback code sent to the receiver, so reordering or
	 * inserting constants changes the codes the receiver sees. Add new ones at the end.
	 */
	public static enum CallbackMethods {
		CALLBACK_FIRE_ON_AD_RECEIVED,
		CALLBACK_FIRE_ON_AD_FAILED,
		CALLBACK_FIRE_ON_PRESENT_AD,
		CALLBACK_FIRE_ON_AD_DISMISSED,
		CALLBACK_FIRE_ON_LEAVE_APPLICATION,
		CALLBACK_FIRE_ON_REMOVE_ADBUTTON_PRESSED;
	};
	
	/**
	 * The ordinal is sent as a decimal string in the failure callback, e.g. AD_ERROR_NO_FILL goes
	 * out as "3". Keep the order stable.
	 */
	public static enum AdError {
		AD_ERROR_NO_ERROR,
		AD_ERROR_NO_IDENTIFIER,
		AD_ERROR_NETWORK,
		AD_ERROR_NO_FILL,
		AD_ERROR_INVALID_REQUEST,
		AD_ERROR_UNKNOWN;
	};
	
	/**
	 * Set the handler which receives callbacks
	 * 
	 * @param handler The handler which then receives callbacks
	 */
	static public void configure(INativeMessageReceiver handler)
	{
		sMessageReceiver = handler;
	}
	
	/**
	 * Create an instance of a backend using a fully qualified class name
	 * 
	 * @param className The class name of the backend
	 * @result An instance of the backend
	 */
	private static AdBackend createBackend(String className)
	{
		AdBackend backend = null;
		
		try {
			// The class must be loadable by this name and have an accessible no-argument
			// constructor.
			Class<?> backendClass = Class.forName(className);
			// Each of the four caught failures leaves backend null, which init turns into false.
			// An exception thrown by the constructor itself is not caught here.
			backend = (AdBackend)backendClass.newInstance();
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
		// The entry is removed before dispose() runs, so the identifier no longer resolves while
		// the backend shuts down. An unknown identifier does nothing.
		AdBackend backend = sBackends.remove(identifier);
		if (backend != null) {
			backend.dispose();
		}
	}

    /**
     * Fire the ad dismissed callback on the message receiver
     */
	static public void fireOnAdDismissed(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_AD_DISMISSED.ordinal(), identifier);
	}
	
    /**
     * Fire the ad failed callback on the message receiver
     * 
     * @param error The error code passed to the receiver
     */
	static public void fireOnAdFailed(String identifier, AdError error)
	{
		// The error travels as its ordinal in a one-element string array, e.g. {"2"} for
		// AD_ERROR_NETWORK.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_AD_FAILED.ordinal(), identifier, new String[] {String.valueOf(error.ordinal())});
	}
	
    /**
     * Fire the leave application callback on the message receiver
     */
	static public void fireOnLeaveApplication(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_LEAVE_APPLICATION.ordinal(), identifier);
	}
	
    /**
     * Fire the present ad callback on the message receiver
     */
	static public void fireOnPresentAd(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_PRESENT_AD.ordinal(), identifier);
	}
	
	/**
     * Fire the ad received callback on the message receiver
     */
	static public void fireOnReceiveAd(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_AD_RECEIVED.ordinal(), identifier);
	}
	
	/**
     * Fire the remove ad button pressed callback on the message receiver
     */
	static public void fireOnRemoveAdButtonPressed(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REMOVE_ADBUTTON_PRESSED.ordinal(), identifier);
	}
	
	/**
	 * Get the current height of the ad (of the specified backend).
	 * 
	 * @param identifier The module identifier
	 */
	static public int getAdHeight(String identifier)
	{
		// An unknown or disposed identifier reports 0.
		int height = 0;
		if(sBackends.containsKey(identifier))
		{
			height = sBackends.get(identifier).getAdHeight();
		}
		return height;
	}
	
	/**
	 * Get the current width of the ad (of the specified backend).
	 * 
	 * @param identifier The module identifier
	 */
	static public int getAdWidth(String identifier)
	{
		int width = 0;
		if(sBackends.containsKey(identifier))
		{
			width = sBackends.get(identifier).getAdWidth();
		}
		return width;
	}
	
	/**
	 * Initialize the ad module for a new backend.
	 * 
	 * @param identifier The module identifier
	 * @param backendClassName The full qualified class name of the backend
	 * @param backendData Backend data, specific to every backend
	 * 
	 * @result A value indicating whether or not the initialization went well. false means something went wrong (eg. backend not found).
	 */
	static public boolean init(String identifier, String backendClassName, HashMap<String,String> backendData)
	{
		boolean result = true;
		
		AdBackend backend = AdManager.createBackend(backendClassName);
		
		if (backend != null) {
			// The backend is registered before its init runs, so the identifier already resolves
			// if that init leads back into this manager. A true result only means the class was
			// found and instantiated.
			sBackends.put(identifier, backend);
			backend.init(identifier, backendData);
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Request an ad by a backend.
	 * 
	 * @param identifier The module identifier
	 */
    static public void requestAd(String identifier)
    {
    	if(sBackends.containsKey(identifier))
		{
			sBackends.get(identifier).requestAd();
		}
    }
	
	/**
	 * Set visibility of the ad (of the specified backend).
	 * 
	 * @param identifier The module identifier
	 * @param isVisibile Whether the ad should be shown or not
	 */
	static public void setAdVisibility(String identifier, boolean isVisibile)
	{
		if(sBackends.containsKey(identifier))
		{
			sBackends.get(identifier).setAdVisibility(isVisibile);
		}
	}
	
	/**
     * Start the removeAdAnimation of a backend
     */
    static public void startRemoveAdButtonAnimation(String identifier)
    {
    	if(sBackends.containsKey(identifier))
		{
			sBackends.get(identifier).startRemoveAdButtonAnimation();
		}
    }
    
    /**
     * Stop the removeAdAnimation of a backend
     * 
     * @param animated Indicates whether the button should animate the stopping of the movement
     */
    static public void stopRemoveAdButtonAnimation(String identifier, boolean animated)
    {
    	if(sBackends.containsKey(identifier))
		{
			sBackends.get(identifier).stopRemoveAdButtonAnimation(animated);
		}
    }
}
