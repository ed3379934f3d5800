/*
 * Plain stand-in for Google Play Games: the achievements API, answered by the in-memory Games
 * server.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.DataBufferResult;
import com.google.android.gms.games.GamesServer;

import java.util.ArrayList;

public class Achievements {
	public static class LoadAchievementsResult extends DataBufferResult<AchievementBuffer> {
		public LoadAchievementsResult(int statusCode, ArrayList<Achievement> achievements) {
			super(statusCode, new AchievementBuffer(achievements));
		}

		public AchievementBuffer getAchievements() {
			return mBuffer;
		}
	}

	/** The in-memory server keeps no stale copy, so every load is fresh whatever forceReload says. */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadAchievementsResult>(GamesServer.loadAchievements(client));
	}

	/** Raises an incremental achievement's progress to numSteps (never lowers it); the last step unlocks it. */
	public void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
		GamesServer.setAchievementSteps(client, achievementId, numSteps);
	}

	public void unlock(GoogleApiClient client, String achievementId) {
		GamesServer.setAchievementSteps(client, achievementId, Integer.MAX_VALUE);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return GamesServer.getScreenIntent(client, "SHOW_ACHIEVEMENTS");
	}
}
