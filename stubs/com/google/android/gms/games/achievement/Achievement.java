/*
 * Plain stand-in for Google Play Games: an achievement of the in-memory Games server and the
 * signed-in player's progress on it, as loaded.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mAchievementId;
	private final String mName;
	private final int mType;
	private final int mState;
	private final int mCurrentSteps;
	private final int mTotalSteps;

	public Achievement(String achievementId, String name, int type, int state, int currentSteps, int totalSteps) {
		mAchievementId = achievementId;
		mName = name;
		mType = type;
		mState = state;
		mCurrentSteps = currentSteps;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public int getState() {
		return mState;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}
}
