package com.hg.android.cocos2dx.hgutil;
import java.util.HashMap;
public interface SocialGamingBackend {
	void init(String id, HashMap<String, String> params); void dispose();
	void sendScore(String leaderboardId, long score);
	void requestScores(String leaderboardId, SocialGamingScore.Context c, SocialGamingScore.Timescope t, boolean around);
	void showLeaderboard(String leaderboardId, SocialGamingScore.Context c, SocialGamingScore.Timescope t);
	void showAchievements(); void setAchievementProgress(String a, int n, int d, boolean h); void unlockAchievement(String a, boolean h); void requestAchievements();
	void requestImage(String url, SocialGamingManager.ImageRequestType t, String params); void login(); void logout();
	void sendRequest(SocialGamingRequest.RequestType t, byte[] d, byte[] i, String p); void getRequests(boolean in); void dismissRequest(String r); void acceptRequest(String r); void showRequests();
	void loadQuests(); void sendQuestEvent(String q, int e); void acceptQuest(String q); void claimQuest(String q, String r); void showQuests(String q);
}
