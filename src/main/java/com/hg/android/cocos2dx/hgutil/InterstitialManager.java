/*
 * Routes interstitial ad requests to backends that are created by reflection and keyed by a string
 * identifier, and reports ad events to native code. init builds a backend from a class name,
 * stores it, then initializes it. Requests, shows, readiness queries and dispose look the backend
 * up by identifier and do nothing, or return false, when none is stored. The fire methods turn
 * each event into a CallbackMethods ordinal plus the identifier and optional string parameters,
 * and pass them through NativeMessageHandler to the receiver set by configure. Until configure is
 * called, those events are dropped.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.Collection;
import java.util.HashMap;

public class InterstitialManager
{

	/**
	 * The receiver gets each constant's ordinal as the callback id, so the order here is part of
	 * the contract. For example, CALLBACK_FAILED_INTERSTITIAL is sent as 3, and inserting or
	 * reordering constants changes the numbers the native side sees.
	 */
	public enum CallbackMethods
	{
		CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED, //
		CALLBACK_REWARDED_INTERSTITIAL_RECEIVED, //
		CALLBACK_REWARDED_INTERSTITIAL_FINISHED, //
		CALLBACK_FAILED_INTERSTITIAL, //
		CALLBACK_PRESENT_INTERSTITIAL, //
		CALLBACK_DISMISS_INTERSTITIAL, //
		CALLBACK_LEAVE_APPLICATION, //
	}

	/**
	 * Backends keyed by the identifier given to init. The map is static and shared by every call.
	 */
	private static HashMap<String, InterstitialBackend> sBackends         = new HashMap<String, InterstitialBackend>();

	private static INativeMessageReceiver               sNativeMessageReceiver = null;

	public static void configure(INativeMessageReceiver nativeMessageReceiver)
	{
		sNativeMessageReceiver = nativeMessageReceiver;
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor. A missing class, a failed
	 * instantiation or a class that is not an InterstitialBackend is printed and yields null,
	 * which makes init return false.
	 */
	private static InterstitialBackend createBackend(String backendClassName)
	{
		InterstitialBackend result = null;

		try
		{
			@SuppressWarnings("rawtypes")
			Class backendClass = Class.forName(backendClassName);
			result = (InterstitialBackend) backendClass.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static void dispose(String identifier)
	{
		// The entry is removed before dispose runs, so the identifier can be reused at once. An
		// unknown identifier is a no-op.
		InterstitialBackend backend = sBackends.remove(identifier);
		if (backend != null)
		{
			backend.dispose();
		}
	}

	public static void fireOnFailedToReceiveInterstitial(String identifier, InterstitialErrors errorCode)
	{
		// The error goes out as its ordinal in decimal text. For example,
		// INTERSTITIAL_ERROR_NO_FILL is sent as "3".
		int errorCodeOrdinal = errorCode.ordinal();

		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
				CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(), //
				identifier, new String[] { String.valueOf(errorCodeOrdinal) });
	}

	public static void fireOnInterstitialDismissed(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
				CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(), //
				identifier);
	}

	public static void fireOnInterstitialReceived(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
				CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(), //
				identifier);
	}

	public static void fireOnLeaveApplication(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
				CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), //
				identifier);
	}

	public static void fireOnPresentInterstitial(String identifier)
	{
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
				CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(), //
				identifier);
	}

	public static void fireOnRewardedInterstitialFinished(String identifier, int rewardValue)
	{
		// A non-positive reward sends nothing at all.
		if (rewardValue > 0)
		{
			NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
					CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(), //
					identifier, new String[] { String.valueOf(rewardValue) });
		}
	}

	public static void fireOnRewardedInterstitialReceived(String identifier, int rewardValue)
	{
		// A non-positive reward is reported as a plain interstitial. A reward of 0 sends
		// CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED (ordinal 0) with no parameters, while a reward of
		// 5 sends ordinal 1 with "5".
		if (rewardValue <= 0)
		{
			fireOnInterstitialReceived(identifier);
		}
		else
		{
			NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
					CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), //
					identifier, new String[] { String.valueOf(rewardValue) });
		}
	}

	public static boolean init(String identifier, String backendClassName, HashMap<String, String> configProperties)
	{
		boolean result = false;

		InterstitialBackend backend = createBackend(backendClassName);

		if (backend != null)
		{
			result = true;
			// The backend is stored before its own init runs, so lookups by this identifier during
			// that call already find it. An existing entry under the same identifier is replaced
			// here without being disposed.
			sBackends.put(identifier, backend);
			backend.init(identifier, configProperties);
		}
		return result;
	}

	public static boolean isInterstitialReady(String identifier)
	{
		boolean result = false;

		// Returns false for an identifier that has no backend.
		InterstitialBackend backend = sBackends.get(identifier);
		if (backend != null)
		{
			result = backend.isInterstitialReady();
		}

		return result;
	}

	public static void postInit()
	{
		Collection<InterstitialBackend> backends = sBackends.values();

		// Follows HashMap iteration order, so backends receive postInit in no defined order.
		for (InterstitialBackend backend : backends)
		{
			backend.postInit();
		}
	}

	public static void requestInterstitial(String identifier)
	{
		InterstitialBackend backend = sBackends.get(identifier);
		if (backend != null)
		{
			backend.requestInterstitial();
		}
	}

	public static void showInterstitial(String identifier)
	{
		InterstitialBackend backend = sBackends.get(identifier);
		if (backend != null)
		{
			backend.showInterstitial();
		}
	}

	/**
	 * Sent to native code as the ordinal in text form. Reordering the constants changes the codes
	 * the receiver sees.
	 */
	public static enum InterstitialErrors
	{
		INTERSTITIAL_ERROR_NO_ERROR, //
		INTERSTITIAL_ERROR_NO_IDENTIFIER, //
		INTERSTITIAL_ERROR_NETWORK, //
		INTERSTITIAL_ERROR_NO_FILL, //
		INTERSTITIAL_ERROR_INVALID_REQUEST, //
		INTERSTITIAL_ERROR_UNKNOWN, //
	}
}
