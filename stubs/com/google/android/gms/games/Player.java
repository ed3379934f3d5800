/*
 * Plain stand-in for Google Play Games: a player known to the in-memory Games server.
 */
package com.google.android.gms.games;

public class Player {
	private final String mPlayerId;
	private final String mDisplayName;
	private final String mIconImageUrl;
	/** Whether the signed-in player has this one among their friends. */
	final boolean mIsFriend;

	Player(String playerId, String displayName, String iconImageUrl, boolean isFriend) {
		mPlayerId = playerId;
		mDisplayName = displayName;
		mIconImageUrl = iconImageUrl;
		mIsFriend = isFriend;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getIconImageUrl() {
		return mIconImageUrl;
	}
}
