/*
 * Plain stand-in for the Google Play services client: the answer the in-memory Games server gave
 * at the call, handed to the callback on the main looper as a server's answer would arrive.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.GamesServer;

public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		GamesServer.post(() -> callback.onResult(mResult));
	}
}
