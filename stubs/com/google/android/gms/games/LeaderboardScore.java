/*
 * Plain stand-in for Google Play Games: a score submitted to a leaderboard of the in-memory Games
 * server.
 */
package com.google.android.gms.games;

public class LeaderboardScore {
	private final Player mScoreHolder;
	private final long mRawScore;
	final long mTimestamp;

	LeaderboardScore(Player scoreHolder, long rawScore, long timestamp) {
		mScoreHolder = scoreHolder;
		mRawScore = rawScore;
		mTimestamp = timestamp;
	}

	public Player getScoreHolder() {
		return mScoreHolder;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
