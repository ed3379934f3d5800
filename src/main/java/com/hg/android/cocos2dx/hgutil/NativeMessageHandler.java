/*
 * Delivers one native callback as a single call to an INativeMessageReceiver: the callback
 * ordinal, the object identifier, optional strings copied into a list, and an optional byte array
 * wrapped in a one-element list. The shorter overloads pass null for the parts they lack. A null
 * receiver means the call does nothing.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.ArrayList;

public class NativeMessageHandler {
	public static void fireNativeCallback(INativeMessageReceiver nativeMessageReceiver, final int callbackOrdinal, String objectIdentifier) {
		fireNativeCallback(nativeMessageReceiver, callbackOrdinal, objectIdentifier, null, null);
	}

	public static void fireNativeCallback(INativeMessageReceiver nativeMessageReceiver, final int callbackOrdinal, String objectIdentifier, String[] parameters) {
		fireNativeCallback(nativeMessageReceiver, callbackOrdinal, objectIdentifier, parameters, null);
	}

	public static void fireNativeCallback(INativeMessageReceiver nativeMessageReceiver, //
			final int callbackOrdinal, //
			String objectIdentifier, //
			String[] parameters, //
			byte byteArray[]) {
		if (nativeMessageReceiver != null) {
			ArrayList<String> stringParameterList = null;
			// A null array reaches the receiver as null, not as an empty list, while an empty
			// array becomes an empty list.
			if (parameters != null) {
				stringParameterList = new ArrayList<String>(parameters.length);
				for (int i = 0; i < parameters.length; ++i) {
					stringParameterList.add(parameters[i]);
				}
			}

			ArrayList<byte[]> byteParameterList = null;
			if (byteArray != null) {
				byteParameterList = new ArrayList<byte[]>(1);
				byteParameterList.add(byteArray);
			}

			nativeMessageReceiver.onNativeMessageReceived(callbackOrdinal, //
					objectIdentifier, //
					stringParameterList, //
					byteParameterList);
		}
	}
}
