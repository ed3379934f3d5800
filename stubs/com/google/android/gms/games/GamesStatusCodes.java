/*
 * Plain stand-in for Google Play Games: the status codes the in-memory Games server answers with.
 */
package com.google.android.gms.games;

public class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	/** The client is not connected. */
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 1;
	/** No account is signed in to the game. */
	public static final int STATUS_SIGN_IN_REQUIRED = 2;
	/** The server cannot be reached. */
	public static final int STATUS_NETWORK_ERROR_OPERATION_FAILED = 3;
	/** No such leaderboard, player, request or quest, or it is not in a state that allows the call. */
	public static final int STATUS_REFUSED = 4;
}
