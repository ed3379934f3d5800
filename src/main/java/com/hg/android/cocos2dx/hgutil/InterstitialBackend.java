package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * An interstitial ad network, created by InterstitialManager from its class name.
 */
public interface InterstitialBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void postInit();

	public void dispose();

	public void requestInterstitial();

	public boolean isInterstitialReady();

	public void showInterstitial();
}
