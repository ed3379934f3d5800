/*
 * Plain stand-in for Google Play Games: the quests API, answered by the in-memory Games server.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.data.DataBufferResult;

import java.util.ArrayList;

public class Quests {
	public static final String EXTRA_QUEST_ID = "quest_id";

	public interface QuestUpdateListener {
		void onQuestCompleted(Quest quest);
	}

	public static class LoadQuestsResult extends DataBufferResult<DataBuffer<Quest>> {
		LoadQuestsResult(int statusCode, ArrayList<Quest> quests) {
			super(statusCode, new DataBuffer<Quest>(quests));
		}

		public DataBuffer<Quest> getQuests() {
			return mBuffer;
		}
	}

	/**
	 * Takes no quest selectors, sort order or forceReload, unlike Play Games, whose load filters
	 * and sorts by them.
	 */
	public PendingResult<LoadQuestsResult> load(GoogleApiClient client) {
		return new PendingResult<LoadQuestsResult>(GamesServer.loadQuests(client));
	}

	/**
	 * Answers a plain Status, unlike Play Games' AcceptQuestResult.
	 */
	public PendingResult<Status> accept(GoogleApiClient client, String questId) {
		return new PendingResult<Status>(GamesServer.acceptQuest(client, questId));
	}

	public PendingResult<Status> claim(GoogleApiClient client, String questId, String milestoneId) {
		return new PendingResult<Status>(GamesServer.claimQuest(client, questId, milestoneId));
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		GamesServer.setQuestListener(client, listener);
	}

	public Intent getQuestsIntent(GoogleApiClient client) {
		return GamesServer.getScreenIntent(client, "SHOW_QUESTS");
	}

	public Intent getQuestIntent(GoogleApiClient client, String questId) {
		return GamesServer.getScreenIntent(client, "SHOW_QUEST").putExtra(EXTRA_QUEST_ID, questId);
	}
}
