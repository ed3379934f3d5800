/*
 * Plain stand-in for Google Play Games: the leaderboards API, answered by the in-memory Games
 * server. A leaderboard ranks each player's best score, highest first.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataBufferResult;

import java.util.ArrayList;

public class Leaderboards {
	public static final int TIME_SPAN_DAILY = 0;
	public static final int TIME_SPAN_WEEKLY = 1;
	public static final int TIME_SPAN_ALL_TIME = 2;
	/** Everyone's scores. */
	public static final int COLLECTION_PUBLIC = 0;
	/** The signed-in player's and their friends' scores. */
	public static final int COLLECTION_SOCIAL = 1;
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public static final String EXTRA_TIME_SPAN = "time_span";
	public static final String EXTRA_COLLECTION = "collection";

	public static class LoadScoresResult extends DataBufferResult<DataBuffer<LeaderboardScore>> {
		LoadScoresResult(int statusCode, ArrayList<LeaderboardScore> scores) {
			super(statusCode, new DataBuffer<LeaderboardScore>(scores));
		}

		public DataBuffer<LeaderboardScore> getScores() {
			return mBuffer;
		}
	}

	public PendingResult<Status> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		return new PendingResult<Status>(GamesServer.submitScore(client, leaderboardId, score));
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults) {
		return new PendingResult<LoadScoresResult>(GamesServer.loadScores(client, leaderboardId, timeSpan, collection, false, maxResults));
	}

	/** The page of scores with the signed-in player's in the middle (the top page if they have none). */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults) {
		return new PendingResult<LoadScoresResult>(GamesServer.loadScores(client, leaderboardId, timeSpan, collection, true, maxResults));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
		return GamesServer.getScreenIntent(client, "VIEW_LEADERBOARD").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
				.putExtra(EXTRA_TIME_SPAN, timeSpan).putExtra(EXTRA_COLLECTION, collection);
	}
}
