package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A banner ad network, created by AdManager from its class name.
 */
public interface AdBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void requestAd();

	public void setAdVisibility(boolean isVisible);

	public int getAdWidth();

	public int getAdHeight();

	public void startRemoveAdButtonAnimation();

	public void stopRemoveAdButtonAnimation(boolean animated);
}
