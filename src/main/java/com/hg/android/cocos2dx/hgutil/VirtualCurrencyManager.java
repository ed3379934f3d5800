package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of virtual currency backends keyed by module identifier. Requests are routed to
 * the matching backend, and its events go back to native code through the fire methods below.
 */
public class VirtualCurrencyManager {

	/**
	 * Native code receives ordinal(), so the order of these constants is part of the contract. Add
	 * new ones at the end.
	 */
	public static enum CallbackMethods {
		CALLBACK_FIRE_ON_CURRENCY_UPDATE,
		CALLBACK_FIRE_ON_OFFERWALL_CLOSED,
	}

	private static HashMap<String, VirtualCurrencyBackend> sBackends = new HashMap<String, VirtualCurrencyBackend>();
	private static INativeMessageReceiver sNativeMessageReceiver = null;

	public static void configure(INativeMessageReceiver nativeMessageReceiver) {
		sNativeMessageReceiver = nativeMessageReceiver;
	}

	/**
	 * Any failure to load, instantiate or cast the class prints a stack trace and returns null.
	 */
	private static VirtualCurrencyBackend createBackend(String backendClassName) {
		try {
			return (VirtualCurrencyBackend) Class.forName(backendClassName).newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * False when the backend class could not be created. The backend is registered before its init
	 * runs.
	 */
	public static boolean init(String identifier, String backendClassName, HashMap<String, String> backendData) {
		VirtualCurrencyBackend backend = createBackend(backendClassName);
		if (backend == null) {
			return false;
		}
		sBackends.put(identifier, backend);
		backend.init(identifier, backendData);
		return true;
	}

	public static void dispose(String identifier) {
		VirtualCurrencyBackend backend = sBackends.remove(identifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void requestOffers(String identifier) {
		VirtualCurrencyBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.requestOffers();
		}
	}

	public static void requestCurrencyUpdate(String identifier) {
		VirtualCurrencyBackend backend = sBackends.get(identifier);
		if (backend != null) {
			backend.requestCurrencyUpdate();
		}
	}

	/**
	 * Null for an unknown identifier or a backend without credentials.
	 */
	public static String getCredentials(String identifier) {
		VirtualCurrencyBackend backend = sBackends.get(identifier);
		return (backend != null) ? backend.getCredentials() : null;
	}

	/**
	 * The amount travels as a decimal string, e.g. {"3"}.
	 */
	public static void fireOnCurrencyUpdate(String identifier, int amount) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_CURRENCY_UPDATE.ordinal(), identifier,
				new String[] {String.valueOf(amount)});
	}

	public static void fireOnOfferwallClosed(String identifier) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_OFFERWALL_CLOSED.ordinal(), identifier);
	}
}
