/*
 * Declares the calls a social gaming service answers: sign-in and sign-out, scores and
 * leaderboards, achievements, images, game requests and quests. Every method returns nothing, so a
 * caller never gets an outcome from the call itself. Each takes only strings, numbers, byte arrays
 * and SocialGamingScore, SocialGamingRequest or SocialGamingManager enum values.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A social gaming service, created by SocialGamingManager from its class name. Each call is
 * answered through SocialGamingManager's fire methods.
 */
public interface SocialGamingBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void login();

	public void logout();

	public void sendScore(String leaderboardId, long score);

	/**
	 * In the Google Play module, isStartingAround picks the page of scores around the player
	 * instead of the top ones.
	 */
	public void requestScores(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean isStartingAround);

	public void showLeaderboard(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope);

	public void requestAchievements();

	/**
	 * Progress comes as a fraction; the Google Play module hands numerator and denominator
	 * unchanged to its achievement helper and does not send isHidden.
	 */
	public void setAchievementProgress(String achievementId, int numerator, int denominator, boolean isHidden);

	public void unlockAchievement(String achievementId, boolean isHidden);

	public void showAchievements();

	public void requestImage(String url, SocialGamingManager.ImageRequestType imageRequestType, String params);

	public void sendRequest(SocialGamingRequest.RequestType requestType, byte[] requestData, byte[] imageData, String params);

	public void getRequests(boolean isIncoming);

	public void acceptRequest(String requestId);

	public void dismissRequest(String requestId);

	public void showRequests();

	public void loadQuests();

	public void sendQuestEvent(String questId, int eventType);

	public void acceptQuest(String questId);

	public void claimQuest(String questId, String rewardId);

	/**
	 * In the Google Play module a null or empty questId opens the list of all quests.
	 */
	public void showQuests(String questId);
}
