package com.hg.android.cocos2dx.hgutil;

/**
 * An achievement and the player's progress on it, as native receives it.
 */
public class SocialGamingAchievement {
	public String achievementIdentifier;
	/** Progress in steps, from 0 up to the achievement's total. */
	public int currentProgress;
	public boolean isUnlocked;
	
	/**
	 * totalSteps is not kept: native receives the progress in steps and knows each total itself.
	 */
	public SocialGamingAchievement(String achievementIdentifier, int currentSteps, int totalSteps, boolean isUnlocked) {
		this.achievementIdentifier = achievementIdentifier;
		this.currentProgress = currentSteps;
		this.isUnlocked = isUnlocked;
	}
}
