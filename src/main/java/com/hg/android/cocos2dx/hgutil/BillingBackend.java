package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A store's in-app billing, created by BillingManager from its class name.
 */
public interface BillingBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void isBillingSupported();

	public void requestItemInformation();

	public void requestPurchase(String itemIdentifier);

	public void requestRestoreTransactions();
}
