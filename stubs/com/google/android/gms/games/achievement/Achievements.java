package com.google.android.gms.games.achievement;
import android.content.Intent;
import com.google.android.gms.common.api.*;
public interface Achievements {
	interface LoadAchievementsResult extends Result { AchievementBuffer getAchievements(); }
	PendingResult<LoadAchievementsResult> load(GoogleApiClient c, boolean force);
	void setSteps(GoogleApiClient c, String id, int steps);
	void unlock(GoogleApiClient c, String id);
	Intent getAchievementsIntent(GoogleApiClient c);
}
