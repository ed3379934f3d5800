/*
 * Plain stand-in for the Google Play Games server and its sign-in service, kept in memory (not
 * Google's API; the facades Games.*, GoogleApiClient and ImageManager call it). It holds the
 * account signed in on this device, the known players, and this game's achievements, leaderboards,
 * quests, requests and images. A test defines them through the static methods at the top. Calls on
 * a client that is not connected answer STATUS_CLIENT_RECONNECT_REQUIRED, or throw where they
 * answer nothing. Everything runs on the main looper, where results and updates are posted.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GamesServer {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static HashMap<String, Player> sPlayers = new HashMap<String, Player>();
	private static Player sAccount = null;
	private static boolean sOnline = true;
	private static LinkedHashMap<String, Achievement> sAchievements = new LinkedHashMap<String, Achievement>();
	private static HashMap<String, ArrayList<LeaderboardScore>> sLeaderboards = new HashMap<String, ArrayList<LeaderboardScore>>();
	private static LinkedHashMap<String, Quest> sQuests = new LinkedHashMap<String, Quest>();
	private static LinkedHashMap<String, GameRequest> sRequests = new LinkedHashMap<String, GameRequest>();
	private static HashMap<String, byte[]> sImages = new HashMap<String, byte[]>();
	private static HashMap<GoogleApiClient, Requests.OnRequestReceivedListener> sRequestListeners = new HashMap<GoogleApiClient, Requests.OnRequestReceivedListener>();
	private static HashMap<GoogleApiClient, Quests.QuestUpdateListener> sQuestListeners = new HashMap<GoogleApiClient, Quests.QuestUpdateListener>();
	private static int sNextId = 1;

	/* Data a test defines. */

	public static void reset() {
		for (HashMap<?, ?> map : new HashMap<?, ?>[] {sPlayers, sAchievements, sLeaderboards, sQuests, sRequests, sImages, sRequestListeners, sQuestListeners}) {
			map.clear();
		}
		sAccount = null;
		sOnline = true;
		sNextId = 1;
	}

	/** isFriend: whether the player signed in on this device has this one among their friends. */
	public static void addPlayer(String playerId, String displayName, String iconImageUrl, boolean isFriend) {
		sPlayers.put(playerId, new Player(playerId, displayName, iconImageUrl, isFriend));
	}

	/** The account signed in to the game on this device (null or unknown: none). */
	public static void signIn(String playerId) {
		sAccount = sPlayers.get(playerId);
	}

	public static void setOnline(boolean online) {
		sOnline = online;
	}

	/** A standard achievement has a single step. */
	public static void addAchievement(String achievementId, String name, int type, int totalSteps) {
		int steps = (type == Achievement.TYPE_INCREMENTAL) ? totalSteps : 1;
		sAchievements.put(achievementId, new Achievement(achievementId, name, type, Achievement.STATE_REVEALED, 0, steps));
	}

	public static void addLeaderboard(String leaderboardId) {
		sLeaderboards.put(leaderboardId, new ArrayList<LeaderboardScore>());
	}

	/** A score another (known) player submitted at that time. */
	public static void addScore(String leaderboardId, String playerId, long score, long timestamp) {
		sLeaderboards.get(leaderboardId).add(new LeaderboardScore(sPlayers.get(playerId), score, timestamp));
	}

	/** A quest counting eventId up to goal between the timestamps, with rewardData for reaching it. */
	public static void addQuest(String questId, String name, String description, String eventId, long goal, long startTimestamp, long endTimestamp, byte[] rewardData) {
		sQuests.put(questId, new Quest(questId, name, description, eventId, "milestone-" + sNextId++, goal, startTimestamp, endTimestamp, rewardData));
	}

	/** A request another (known) player sends the signed-in one now; returns its id. */
	public static String addRequest(String senderId, int type, byte[] data) {
		return storeRequest(sPlayers.get(senderId), sAccount, type, data);
	}

	/** A request leaves the server from elsewhere (expired, or handled on another device). */
	public static void removeRequest(final String requestId) {
		GameRequest request = sRequests.remove(requestId);
		for (final Requests.OnRequestReceivedListener listener : sRequestListeners.values()) {
			if (request != null && request.getRecipient() == sAccount) {
				post(() -> listener.onRequestRemoved(requestId));
			}
		}
	}

	public static void putImage(String url, byte[] imageData) {
		sImages.put(url, imageData);
	}

	/** The data the request inbox screen answers when the player picks these requests. */
	public static Intent pickRequests(String... requestIds) {
		return new Intent().putExtra(Requests.EXTRA_REQUEST_IDS, requestIds);
	}

	/* What the facades call. */

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static int check(GoogleApiClient client, boolean valid) {
		if (!sOnline) {
			return GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED;
		}
		if (!client.isConnected()) {
			return GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
		}
		return valid ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_REFUSED;
	}

	private static void requireConnected(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
	}

	public static int connect() {
		if (!sOnline) {
			return GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED;
		}
		return (sAccount != null) ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SIGN_IN_REQUIRED;
	}

	public static void disconnect(GoogleApiClient client) {
		sRequestListeners.remove(client);
		sQuestListeners.remove(client);
	}

	public static void signOut(GoogleApiClient client) {
		requireConnected(client);
		sAccount = null;
	}

	public static Player getCurrentPlayer(GoogleApiClient client) {
		requireConnected(client);
		return sAccount;
	}

	public static Intent getScreenIntent(GoogleApiClient client, String screen) {
		requireConnected(client);
		return new Intent("com.google.android.gms.games." + screen);
	}

	public static byte[] getImage(String url) {
		return sOnline ? sImages.get(url) : null;
	}

	/** The entries a load answers: all of them when the status is STATUS_OK, else none. */
	private static <T> ArrayList<T> entries(int statusCode, Collection<T> all) {
		return (statusCode == GamesStatusCodes.STATUS_OK) ? new ArrayList<T>(all) : new ArrayList<T>();
	}

	public static Achievements.LoadAchievementsResult loadAchievements(GoogleApiClient client) {
		int statusCode = check(client, true);
		return new Achievements.LoadAchievementsResult(statusCode, entries(statusCode, sAchievements.values()));
	}

	public static void setAchievementSteps(GoogleApiClient client, String achievementId, int steps) {
		requireConnected(client);
		Achievement a = sAchievements.get(achievementId);
		if (a != null && steps > a.getCurrentSteps()) {
			int current = Math.min(steps, a.getTotalSteps());
			int state = (current == a.getTotalSteps()) ? Achievement.STATE_UNLOCKED : a.getState();
			sAchievements.put(achievementId, new Achievement(achievementId, a.getName(), a.getType(), state, current, a.getTotalSteps()));
		}
	}

	public static Status submitScore(GoogleApiClient client, String leaderboardId, long score) {
		ArrayList<LeaderboardScore> scores = sLeaderboards.get(leaderboardId);
		int statusCode = check(client, scores != null);
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			scores.add(new LeaderboardScore(sAccount, score, System.currentTimeMillis()));
		}
		return new Status(statusCode);
	}

	/** Each player's best score within the time span and collection, highest first, one page of it. */
	public static Leaderboards.LoadScoresResult loadScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, boolean playerCentered, int maxResults) {
		ArrayList<LeaderboardScore> scores = sLeaderboards.get(leaderboardId);
		int statusCode = check(client, scores != null);
		ArrayList<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			long now = System.currentTimeMillis();
			long since = (timeSpan == Leaderboards.TIME_SPAN_DAILY) ? now - DAY_MILLIS : (timeSpan == Leaderboards.TIME_SPAN_WEEKLY) ? now - 7 * DAY_MILLIS : Long.MIN_VALUE;
			HashMap<Player, LeaderboardScore> best = new HashMap<Player, LeaderboardScore>();
			for (LeaderboardScore score : scores) {
				Player holder = score.getScoreHolder();
				LeaderboardScore known = best.get(holder);
				boolean inCollection = collection == Leaderboards.COLLECTION_PUBLIC || holder == sAccount || holder.mIsFriend;
				if (score.mTimestamp >= since && inCollection && (known == null || score.getRawScore() > known.getRawScore())) {
					best.put(holder, score);
				}
			}
			ranked.addAll(best.values());
			ranked.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
			int own = ranked.indexOf(best.get(sAccount));
			int from = (playerCentered && own > 0) ? Math.max(0, Math.min(own - maxResults / 2, ranked.size() - maxResults)) : 0;
			ranked = new ArrayList<LeaderboardScore>(ranked.subList(from, Math.min(ranked.size(), from + maxResults)));
		}
		return new Leaderboards.LoadScoresResult(statusCode, ranked);
	}

	private static String storeRequest(Player sender, Player recipient, int type, byte[] data) {
		final GameRequest request = new GameRequest("request-" + sNextId++, sender, recipient, type, data);
		sRequests.put(request.getRequestId(), request);
		for (final Requests.OnRequestReceivedListener listener : sRequestListeners.values()) {
			if (recipient == sAccount) {
				post(() -> listener.onRequestReceived(request));
			}
		}
		return request.getRequestId();
	}

	public static Status sendRequest(GoogleApiClient client, String[] recipientIds, int type, byte[] data) {
		boolean valid = recipientIds.length > 0 && (type == GameRequest.TYPE_GIFT || type == GameRequest.TYPE_WISH);
		for (String recipientId : recipientIds) {
			valid &= sPlayers.containsKey(recipientId) && sPlayers.get(recipientId) != sAccount;
		}
		int statusCode = check(client, valid);
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			for (String recipientId : recipientIds) {
				storeRequest(sAccount, sPlayers.get(recipientId), type, data);
			}
		}
		return new Status(statusCode);
	}

	public static Requests.LoadRequestsResult loadRequests(GoogleApiClient client, int direction) {
		int statusCode = check(client, true);
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		for (GameRequest request : sRequests.values()) {
			boolean inbound = request.getRecipient() == sAccount && request.getStatus() == GameRequest.STATUS_PENDING;
			if (statusCode == GamesStatusCodes.STATUS_OK && (direction == Requests.REQUEST_DIRECTION_INBOUND ? inbound : request.getSender() == sAccount)) {
				requests.add(request);
			}
		}
		return new Requests.LoadRequestsResult(statusCode, requests);
	}

	/** Accepting keeps the request (for its sender to see), dismissing deletes it; either only from the inbox. */
	public static Status updateRequest(GoogleApiClient client, String requestId, boolean accept) {
		GameRequest request = sRequests.get(requestId);
		int statusCode = check(client, request != null && request.getRecipient() == sAccount && request.getStatus() == GameRequest.STATUS_PENDING);
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			if (accept) {
				request.mStatus = GameRequest.STATUS_ACCEPTED;
			} else {
				sRequests.remove(requestId);
			}
		}
		return new Status(statusCode);
	}

	public static ArrayList<GameRequest> getRequests(String[] requestIds) {
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		for (String requestId : requestIds) {
			if (sRequests.containsKey(requestId)) {
				requests.add(sRequests.get(requestId));
			}
		}
		return requests;
	}

	public static void setRequestListener(GoogleApiClient client, Requests.OnRequestReceivedListener listener) {
		requireConnected(client);
		sRequestListeners.put(client, listener);
	}

	public static Quests.LoadQuestsResult loadQuests(GoogleApiClient client) {
		int statusCode = check(client, true);
		return new Quests.LoadQuestsResult(statusCode, entries(statusCode, sQuests.values()));
	}

	public static Status acceptQuest(GoogleApiClient client, String questId) {
		Quest quest = sQuests.get(questId);
		int statusCode = check(client, quest != null && quest.getState() == Quest.STATE_OPEN);
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			quest.mAccepted = true;
		}
		return new Status(statusCode);
	}

	public static Status claimQuest(GoogleApiClient client, String questId, String milestoneId) {
		Quest quest = sQuests.get(questId);
		int statusCode = check(client, quest != null && quest.getState() == Quest.STATE_COMPLETED && !quest.mClaimed && quest.getMilestoneId().equals(milestoneId));
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			quest.mClaimed = true;
		}
		return new Status(statusCode);
	}

	/** Counts toward each accepted quest on this event; a quest reaching its goal is told to the listeners. */
	public static void incrementEvent(GoogleApiClient client, String eventId, int steps) {
		requireConnected(client);
		for (final Quest quest : sQuests.values()) {
			if (quest.getEventId().equals(eventId) && quest.getState() == Quest.STATE_ACCEPTED) {
				quest.mCurrentProgress += steps;
				for (final Quests.QuestUpdateListener listener : sQuestListeners.values()) {
					if (quest.getState() == Quest.STATE_COMPLETED) {
						post(() -> listener.onQuestCompleted(quest));
					}
				}
			}
		}
	}

	public static void setQuestListener(GoogleApiClient client, Quests.QuestUpdateListener listener) {
		requireConnected(client);
		sQuestListeners.put(client, listener);
	}
}
