/*
 * Plain stand-in for Google Play Games: the entry to its APIs, all answered by the in-memory Games
 * server.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

public class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Events Events = new Events();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();
	public static final Quests Quests = new Quests();
	public static final Requests Requests = new Requests();

	/** Signs the account out of the game: connecting again needs a new sign-in. */
	public static void signOut(GoogleApiClient client) {
		GamesServer.signOut(client);
	}
}
