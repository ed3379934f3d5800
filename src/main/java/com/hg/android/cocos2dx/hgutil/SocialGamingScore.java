package com.hg.android.cocos2dx.hgutil;

/**
 * One entry of a leaderboard as native receives it.
 */
public class SocialGamingScore {
	/**
	 * Whose scores are asked for. The ordinal comes from native: GLOBAL is 0, FRIENDS is 1.
	 */
	public static enum Context {
		GLOBAL,
		FRIENDS
	};
	
	/**
	 * The period the scores were reached in. The ordinal comes from native: TODAY is 0, WEEK is 1
	 * and ALL_TIME is 2.
	 */
	public static enum Timescope {
		TODAY,
		WEEK,
		ALL_TIME
	};
	
	public String playerIdentifier;
	public long score;
	
	public SocialGamingScore(String playerIdentifier, long score) {
		this.playerIdentifier = playerIdentifier;
		this.score = score;
	}
}
