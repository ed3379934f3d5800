/*
 * Plain stand-in for Google Play Games: the players API, answered by the in-memory Games server.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public Player getCurrentPlayer(GoogleApiClient client) {
		return GamesServer.getCurrentPlayer(client);
	}
}
