package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A dialog, created by DialogManager from its class name.
 */
public interface DialogBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void requestDialog(int requestType);
}
