package com.hg.android.cocos2dx.hgutil;

import java.util.ArrayList;

/**
 * Implemented by the game's side and handed to each manager's configure. Receives every callback
 * as its ordinal, the module identifier, the string parameters and the binary parameters.
 */
public interface INativeMessageReceiver {
	public void onNativeMessageReceived(int callbackOrdinal, String objectIdentifier,
			ArrayList<String> stringParameters, ArrayList<byte[]> byteParameters);
}
