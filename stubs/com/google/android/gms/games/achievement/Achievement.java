package com.google.android.gms.games.achievement;
public interface Achievement {
	int STATE_UNLOCKED = 0; int TYPE_STANDARD = 0; int TYPE_INCREMENTAL = 1;
	String getAchievementId(); String getName(); int getState(); int getType(); int getCurrentSteps(); int getTotalSteps();
}
