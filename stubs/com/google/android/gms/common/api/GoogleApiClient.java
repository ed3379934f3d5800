/*
 * Plain stand-in for the Google Play services client (the real one needs the Play services app):
 * connects to the in-memory Games server as the account signed in there, and tells the outcome on
 * the main looper.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionFailed(int statusCode);
	}

	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected = false;

	public GoogleApiClient(ConnectionCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public void connect() {
		final int statusCode = GamesServer.connect();
		GamesServer.post(() -> {
			mConnected = (statusCode == GamesStatusCodes.STATUS_OK);
			if (mConnected) {
				mCallbacks.onConnected();
			} else {
				mCallbacks.onConnectionFailed(statusCode);
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		GamesServer.disconnect(this);
	}

	public boolean isConnected() {
		return mConnected;
	}
}
