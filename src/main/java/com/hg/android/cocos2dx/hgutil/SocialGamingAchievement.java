package com.hg.android.cocos2dx.hgutil;
public class SocialGamingAchievement { public String achievementIdentifier; public int currentProgress; public boolean isUnlocked;
	public SocialGamingAchievement(String id, int cur, int total, boolean unlocked) {} }
