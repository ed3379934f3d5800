/*
 * Plain stand-in for Google Play Games: a quest of the in-memory Games server. Once accepted, it
 * counts the occurrences of its event until the goal is reached; then its reward (milestone) can
 * be claimed once.
 */
package com.google.android.gms.games;

/**
 * Derives its state afresh at each call from the clock, its progress and the accepted flag, in
 * that order of checks: progress reaching the goal reads as completed even past the end time or
 * before acceptance.
 */
public class Quest {
	public static final int STATE_UPCOMING = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;
	public static final int STATE_EXPIRED = 5;

	private final String mQuestId;
	private final String mName;
	private final String mDescription;
	private final String mEventId;
	private final String mMilestoneId;
	private final long mTargetProgress;
	private final long mStartTimestamp;
	private final long mEndTimestamp;
	private final byte[] mCompletionRewardData;
	boolean mAccepted = false;
	boolean mClaimed = false;
	long mCurrentProgress = 0;

	Quest(String questId, String name, String description, String eventId, String milestoneId, long targetProgress, long startTimestamp, long endTimestamp, byte[] completionRewardData) {
		mQuestId = questId;
		mName = name;
		mDescription = description;
		mEventId = eventId;
		mMilestoneId = milestoneId;
		mTargetProgress = targetProgress;
		mStartTimestamp = startTimestamp;
		mEndTimestamp = endTimestamp;
		mCompletionRewardData = completionRewardData;
	}

	public int getState() {
		long now = System.currentTimeMillis();
		if (mCurrentProgress >= mTargetProgress) {
			return STATE_COMPLETED;
		}
		if (now > mEndTimestamp) {
			return STATE_EXPIRED;
		}
		if (mAccepted) {
			return STATE_ACCEPTED;
		}
		return (now < mStartTimestamp) ? STATE_UPCOMING : STATE_OPEN;
	}

	public String getQuestId() {
		return mQuestId;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getIconImageUrl() {
		return "content://com.google.android.gms.games/quests/" + mQuestId + "/icon";
	}

	public String getEventId() {
		return mEventId;
	}

	public String getMilestoneId() {
		return mMilestoneId;
	}

	public long getTargetProgress() {
		return mTargetProgress;
	}

	public long getCurrentProgress() {
		return mCurrentProgress;
	}

	public long getStartTimestamp() {
		return mStartTimestamp;
	}

	public long getEndTimestamp() {
		return mEndTimestamp;
	}

	public byte[] getCompletionRewardData() {
		return mCompletionRewardData;
	}
}
