package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Shared by the Google Play services plug-ins: hands out the request codes their Play screens are
 * started with and passes those screens' results on to the listeners added here.
 */
public class GooglePlayServicesWrapper implements IActivityResultListener {
	private static GooglePlayServicesWrapper sInstance = null;
	
	private ArrayList<IActivityResultListener> mListeners = new ArrayList<IActivityResultListener>();
	
	public static synchronized GooglePlayServicesWrapper getInstance() {
		if (sInstance == null) {
			sInstance = new GooglePlayServicesWrapper();
		}
		return sInstance;
	}
	
	/**
	 * A request code that no PluginRegistry listener holds. It stays taken until its screen returns.
	 */
	public int getUnusedResultCode() {
		return PluginRegistry.registerActivityResultListener(this);
	}
	
	public synchronized void addActivityResultListener(IActivityResultListener listener) {
		mListeners.add(listener);
	}
	
	public synchronized void removeActivityResultListener(IActivityResultListener listener) {
		mListeners.remove(listener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen returns once, so its code is free again.
		PluginRegistry.unregisterActivityResultListener(requestCode);
		ArrayList<IActivityResultListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IActivityResultListener>(mListeners);
		}
		for (IActivityResultListener listener : listeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
