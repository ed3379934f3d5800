/*
 * Keeps a static registry that maps each module identifier to a billing backend, which is created
 * by reflection from a class name. The request methods look up the backend for a module and
 * forward the call to it. The fire methods send results back to native code through
 * NativeMessageHandler: each passes the receiver set in configure, the ordinal of a
 * CallbackMethods constant as the callback index, the module identifier and string arguments. init
 * must register a module before its requests reach a backend.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class BillingManager {

	/**
	 * Error codes travel to native code as decimal strings produced by String.valueOf, so
	 * ERROR_ITEM_ALREADY_OWNED arrives as "6".
	 */
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_USER_CANCELED = 1;
	public static final int ERROR_NETWORK_ERROR = 2;
	public static final int ERROR_BILLING_NOT_SUPPORTED = 3;
	public static final int ERROR_ITEM_UNAVAILABLE = 4;
	public static final int ERROR_DEVELOPER_ERROR = 5;
	public static final int ERROR_ITEM_ALREADY_OWNED = 6;
	public static final int ERROR_ITEM_NOT_OWNED = 7;
	public static final int ERROR_UNKNOWN = 8;

	public static final String BACKEND_KEY_CONSUMABLE_ITEM = "billingmanager.consumable.item";
	public static final String BACKEND_KEY_MANAGED_ITEM = "billingmanager.managed.item";

	/**
	 * Only the ordinal of each constant is sent as the callback index, so reordering or inserting
	 * constants changes the numbers native code receives;
	 * CALLBACK_FIRE_ON_INAPP_PURCHASE_SUPPORTED is sent as 3.
	 */
	public static enum CallbackMethods {
		CALLBACK_FIRE_ON_COMPLETE_TRANSACTION,
		CALLBACK_FIRE_ON_FAILED_TRANSACTION,
		CALLBACK_FIRE_ON_RESTORE_TRANSACTION,
		CALLBACK_FIRE_ON_INAPP_PURCHASE_SUPPORTED,
		CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION_FINISHED,
		CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION,
	}

	/**
	 * Pairs an item identifier with its consumable flag; both are set once in the constructor and
	 * have no setters.
	 */
	public static class PurchaseableItem {
		private String itemIdentifier;
		private boolean isConsumeable;

		public PurchaseableItem(String itemIdentifier, boolean isConsumeable) {
			super();
			this.itemIdentifier = itemIdentifier;
			this.isConsumeable = isConsumeable;
		}

		public boolean getIsConsumable() {
			return isConsumeable;
		}

		public String getItemIdentifier() {
			return itemIdentifier;
		}
	}

	/**
	 * Holds one backend per module identifier. A second init with the same identifier replaces the
	 * entry without calling dispose on the earlier backend.
	 */
	private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();
	private static INativeMessageReceiver sNativeMessageReceiver = null;

	public static void configure(INativeMessageReceiver nativeMessageReceiver) {
		sNativeMessageReceiver = nativeMessageReceiver;
	}

	/**
	 * Reflection needs the named class to have an accessible no-argument constructor. Each of the
	 * four caught failures prints a stack trace and leaves the result null, which init then
	 * reports as false.
	 */
	private static BillingBackend createBackend(String backendClassname) {
		BillingBackend backend = null;

		try {
			Class<?> clazz = Class.forName(backendClassname);

			backend = (BillingBackend) clazz.newInstance();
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
	 * Removing the entry makes later requests for this module behave as if it was never
	 * registered. An unknown identifier does nothing.
	 */
	public static void dispose(String moduleIdentifier) {
		BillingBackend backend;

		// remove it from list and dispose
		backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	/**
	 * The argument order is transaction identifier first, then error code, the same as in the
	 * failed and restore callbacks.
	 */
	public static void fireOnCompleteTransaction(String moduleIdentifier, String transactionIdentifier,
			int errorCode) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_COMPLETE_TRANSACTION.ordinal(), moduleIdentifier,
				new String[] {transactionIdentifier, String.valueOf(errorCode)});
	}

	public static void fireOnFailedTransaction(String moduleIdentifier, String transactionIdentifier,
			int errorCode) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_FAILED_TRANSACTION.ordinal(), moduleIdentifier,
				new String[] {transactionIdentifier, String.valueOf(errorCode)});
	}

	/**
	 * The flag is encoded as "1" or "0" because every callback argument is a string.
	 */
	public static void fireOnInAppPurchaseSupported(String moduleIdentifier, boolean isSupported) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), moduleIdentifier,
				new String[] {isSupported ? "1" : "0"});
	}

	public static void fireOnReceivedItemInformation(String moduleIdentifier, String itemIdentifier,
			String localizedPrice, String localizedTitle) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION.ordinal(), moduleIdentifier,
				new String[] {itemIdentifier, localizedPrice, localizedTitle});
	}

	/**
	 * This callback carries only the module identifier, with no argument array.
	 */
	public static void fireOnReceivedItemInformationFinished(String moduleIdentifier) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_ITEM_INFORMATION_FINISHED.ordinal(),
				moduleIdentifier);
	}

	public static void fireOnRestoreTransaction(String moduleIdentifier, String transactionIdentifier,
			int errorCode) {
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver,
				CallbackMethods.CALLBACK_FIRE_ON_RESTORE_TRANSACTION.ordinal(), moduleIdentifier,
				new String[] {transactionIdentifier, String.valueOf(errorCode)});
	}

	/**
	 * Returns true as soon as the backend is instantiated; the outcome of the backend's own init
	 * does not affect the result. The map entry is put before backend.init runs, so the module is
	 * already registered during that call.
	 */
	public static boolean init(String moduleIdentifier, String backendClassname,
			HashMap<String, String> backendData) {
		BillingBackend backend;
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

	/**
	 * Unlike the other requests, an unregistered module still gets an answer: it is reported as
	 * unsupported with "0".
	 */
	public static void requestInAppPurchaseSupported(String moduleIdentifier) {
		BillingBackend backend;

		// lookup, query billing support
		backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.isBillingSupported();
		} else {
			fireOnInAppPurchaseSupported(moduleIdentifier, false);
		}
	}

	/**
	 * Requests for unregistered modules here and in the two methods below are dropped without any
	 * callback.
	 */
	public static void requestItemInformation(String moduleIdentifier) {
		BillingBackend backend;

		// lookup, query item information
		backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestItemInformation();
		}
	}

	public static void requestPurchase(String moduleIdentifier, String itemIdentifier) {
		BillingBackend backend;

		// lookup, query purchase
		backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestPurchase(itemIdentifier);
		}
	}

	public static void requestRestorePurchases(String moduleIdentifier) {
		BillingBackend backend;

		// lookup, query restore
		backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestRestoreTransactions();
		}
	}

}
