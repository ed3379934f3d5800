package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands out activity request codes to plug-ins and routes each activity result to the listener
 * holding its code.
 */
public class PluginRegistry {

	/** Request codes must fit into the lower 16 bits. */
	private static final int MAX_REQUEST_CODE = 0xffff;

	private static SparseArray<IActivityResultListener> sListeners = new SparseArray<IActivityResultListener>();
	private static int sNextRequestCode = 1;

	/**
	 * Registers a listener and returns the request code that no other listener holds.
	 */
	public static synchronized int registerActivityResultListener(IActivityResultListener listener) {
		while (sListeners.get(sNextRequestCode) != null) {
			sNextRequestCode = sNextRequestCode % MAX_REQUEST_CODE + 1;
		}
		int requestCode = sNextRequestCode;
		sListeners.put(requestCode, listener);
		sNextRequestCode = sNextRequestCode % MAX_REQUEST_CODE + 1;
		return requestCode;
	}

	public static synchronized void unregisterActivityResultListener(int requestCode) {
		sListeners.remove(requestCode);
	}

	/**
	 * Called by the Application for every activity result.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener;
		synchronized (PluginRegistry.class) {
			listener = sListeners.get(requestCode);
		}
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
