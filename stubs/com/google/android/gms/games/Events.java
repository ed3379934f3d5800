/*
 * Plain stand-in for Google Play Games: the events API, answered by the in-memory Games server.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Events {
	public void increment(GoogleApiClient client, String eventId, int numSteps) {
		GamesServer.incrementEvent(client, eventId, numSteps);
	}
}
