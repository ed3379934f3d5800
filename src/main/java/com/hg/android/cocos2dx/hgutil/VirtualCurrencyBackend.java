package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A virtual currency provider with an offer wall, created by VirtualCurrencyManager from its class
 * name.
 */
public interface VirtualCurrencyBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void requestCurrencyUpdate();

	public void requestOffers();

	public String getCredentials();
}
