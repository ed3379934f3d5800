/*
 * Keeps a static registry that maps module identifiers to dialog backends, each created by
 * reflection from a class name. requestDialog forwards the request type to the registered backend,
 * and backends report button presses back through fireOnDialogButtonPressed. That method sends
 * callback index 0 to native code with the button index as a string. configure sets the receiver
 * that the callback is sent to.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

class DialogManager {

	public static enum CallbackMethods {
		CALLBACK_FIRE_ON_DIALOG_BUTTON_PRESSED
	}

	public static enum DialogRequestType {
		DIALOG_REQUEST_TYPE_DEFAULT, DIALOG_REQUEST_TYPE_CUSTOM, DIALOG_REQUEST_TYPE_FORCED
	}

	private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();
	private static INativeMessageReceiver sNativeMessageReceiver = null;

	public static void configure(INativeMessageReceiver nativeMessageReceiver) {
		sNativeMessageReceiver = nativeMessageReceiver;
	}

	/**
	 * A class that cannot be loaded, instantiated or cast to DialogBackend yields null after a
	 * printed stack trace, and init then returns false.
	 */
	private static DialogBackend createBackend(String backendClassname) {
		DialogBackend backend = null;

		try {
			Class<?> clazz = Class.forName(backendClassname);

			backend = (DialogBackend) clazz.newInstance();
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
	 * The entry stays in the map after dispose, so later requestDialog calls still reach the
	 * disposed backend.
	 */
	public static void dispose(String moduleIdentifier) {
		DialogBackend backend;

		// lookup and dispose
		backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	/**
	 * The button index is sent as its decimal string, so index 1 arrives as "1".
	 */
	public static void fireOnDialogButtonPressed(String moduleIdentifier, int buttonIndex) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_DIALOG_BUTTON_PRESSED.ordinal(), moduleIdentifier,
				new String[] {String.valueOf(buttonIndex)});
	}

	public static boolean init(String moduleIdentifier, String backendClassname,
			HashMap<String, String> backendData) {
		DialogBackend backend;
		boolean success = false;

		backend = createBackend(backendClassname);
		if (backend != null) {
			// remember the backend by module identifier
			backends.put(moduleIdentifier, backend);

			// init this backend
			backend.init(moduleIdentifier, backendData);

			success = true;
		}

		return success;
	}

	public static void requestDialog(int requestType, String moduleIdentifier) {
		DialogBackend backend;

		// lookup, query dialog
		backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestDialog(requestType);
		}
	}

}
