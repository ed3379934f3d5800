package com.hg.android.cocos2dx.hgutil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is the main gateway for SocialGaming.
 * It handles function calls from the native-world to the SocialGaming-world as well as
 * callbacks from SocialGaming to the native-world.
 * 
 * A lot of functions simply forward everything to the corresponding backend.
 * There they are implemented depending on the service provider.
 */
public class SocialGamingManager {
	/**
	 * Stays null until configure is called; every fire method passes whatever receiver is stored
	 * here at the moment it fires.
	 */
	private static INativeMessageReceiver sMessageReceiver = null;
	/**
	 * Backends are keyed by module id. A second init with an id already present replaces the
	 * entry, and the earlier backend is not disposed by init.
	 */
	private static HashMap<String, SocialGamingBackend> sBackends = new HashMap<String, SocialGamingBackend>();
	
	// This is a list of all callbacks that the native world is able to handle.
	// The ordinals are passed to native, so the order must match the native callback enum.
	private static enum CallbackMethods {
									/**
									 * Ordinals run from 0 for CALLBACK_FIRE_ON_LOGIN to 34 for
									 * CALLBACK_FIRE_ON_QUEST_COMPLETED. Appending a new entry
									 * keeps every existing value, but inserting or reordering
									 * shifts all later ordinals.
									 */
									CALLBACK_FIRE_ON_LOGIN,				
									CALLBACK_FIRE_ON_LOGIN_FAILED,
									CALLBACK_FIRE_ON_LOGOUT,
									CALLBACK_FIRE_ON_CREATE_PLAYER,
									CALLBACK_FIRE_ON_IMAGE_LOADED,
									CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED,
									CALLBACK_FIRE_ON_SCORE_SUBMITTED,
									CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE,
									CALLBACK_FIRE_ON_SCORES_RECEIVED,
									CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES,
									CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED,
									CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS,
									CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED,
									CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED,
									CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT,
									CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST,
									CALLBACK_FIRE_ON_REQUEST_SENT,
									CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST,
									CALLBACK_FIRE_ON_REQUEST_ACCEPTED,
									CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST,
									CALLBACK_FIRE_ON_REQUEST_DISMISSED,
									CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST,
									CALLBACK_FIRE_ON_RECEIVED_REQUESTS,
									CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS,
									CALLBACK_FIRE_ON_REQUEST_RECEIVED,
									CALLBACK_FIRE_ON_REQUEST_REMOVED,
									CALLBACK_FIRE_ON_REQUESTS_SELECTED,
									CALLBACK_FIRE_ON_QUEST_ACCEPTED,
									CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST,
									CALLBACK_FIRE_ON_QUEST_CLAIMED,
									CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST,
									CALLBACK_FIRE_ON_QUEST_RECEIVED,
									CALLBACK_FIRE_ON_QUESTS_LOADED,
									CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS,
									CALLBACK_FIRE_ON_QUEST_COMPLETED
								};
	
	/**
	 * The ordinal crosses to native in both directions: requestImage turns an int into a value,
	 * and fireOnImageLoaded sends it back as a string. PLAYER_AVATAR is 0, QUEST_ICON is 1 and
	 * QUEST_BANNER is 2, so native must use the same order.
	 */
	public static enum ImageRequestType {
										PLAYER_AVATAR,
										QUEST_ICON,
										QUEST_BANNER
	};
	
	/**
	 * Instantiates a SocialGamingBackend according to the given className.
	 * @param className The className of a subclass of SocialGamingBackend.
	 * @return the instantiated backend or null
	 */
	private static SocialGamingBackend createBackend(String className) {
		// Stays null whenever one of the caught exceptions occurs, so the caller sees failure only
		// as a null result.
		SocialGamingBackend rval = null;
		
		try {
			// className must be fully qualified, and the class needs an accessible no-argument
			// constructor. An exception thrown by that constructor is not among the caught types
			// and reaches the caller.
			rval = (SocialGamingBackend) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return rval;
	}
	
	/**
	 * Configures the social gaming manager module.
	 * @param receiver The native receiver for callbacks.
	 */
	public static void configure(INativeMessageReceiver receiver) {
		sMessageReceiver = receiver;
	}
	
	/**
	 * Initializes a new social gaming backend.
	 * @param id The identifier of the module this backend is instantiated for.
	 * @param className The backend class that must be instantiated.
	 * @param params Parameters, which can be passed on to the backend, depending on the implementation of the backend.
	 * @return true if the init succeeded, false if it failed
	 */
	public static boolean init(String id, String className, HashMap<String, String> params) {
		// Returns false only when the class cannot be loaded, instantiated or cast. backend.init
		// has no way to report failure through this return value.
		SocialGamingBackend backend = createBackend(className);

		if (backend != null) {
			// The backend is registered before its own init runs, so calls routed by this id
			// during init already reach it.
			sBackends.put(id, backend);
			// params is handed over as is and may be null if native passes null.
			backend.init(id, params);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Disposes a backend identified by the given id.
	 * @param id The id of the backend that has to be disposed.
	 */
	public static void dispose(String id) {
		// Removing first means calls made with this id during or after dispose are silently
		// dropped. An unknown id does nothing.
		SocialGamingBackend b = sBackends.remove(id);
		if (b != null) {
			b.dispose();
		}
	}
	
	/**
	 * Sends a new score to the backend.
	 * @param id The id of the module.
	 * @param leaderboardId A leaderboard identifier.
	 * @param score The new score.
	 */
	public static void sendScore(String id, String leaderboardId, long score) {
		// This lookup pattern repeats in every forwarding method. An unknown or disposed id drops
		// the call silently, and no failure callback is sent to native.
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.sendScore(leaderboardId, score);
		}
	}
	
	/**
	 * Request highscores from the given leaderboard.
	 * @param id The id of the module.
	 * @param leaderboardId A leaderboard identifier.
	 * @param context The ordinal of a SocialGamingScore.Context value.
	 * @param timescope The ordinal of a SocialGamingScore.Timescope value.
	 * @param isStartingAround Passed on to the backend.
	 */
	public static void requestScores(String id, String leaderboardId, int context, int timescope, boolean isStartingAround) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			// context and timescope are enum ordinals chosen by native. A value outside
			// 0..values().length-1 throws ArrayIndexOutOfBoundsException here instead of being
			// ignored.
			b.requestScores(leaderboardId, SocialGamingScore.Context.values()[context], SocialGamingScore.Timescope.values()[timescope], isStartingAround);
		}
	}
	
	/**
	 * Shows the user interface of the given leaderboard.
	 * @param id The id of the module.
	 * @param leaderboardId A leaderboard identifier.
	 * @param context The ordinal of a SocialGamingScore.Context value.
	 * @param timescope The ordinal of a SocialGamingScore.Timescope value.
	 */
	public static void showLeaderboard(String id, String leaderboardId, int context, int timescope) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			// Same ordinal mapping as requestScores, with the same out-of-range behaviour.
			b.showLeaderboard(leaderboardId, SocialGamingScore.Context.values()[context], SocialGamingScore.Timescope.values()[timescope]);
		}
	}
	
	/**
	 * Shows the user interface that displays achievements.
	 * @param id The id of the module.
	 */
	public static void showAchievements(String id) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.showAchievements();
		}
	}
	
	/**
	 * Sets the current progress of a stepped achievement.
	 * @param id The module identifier.
	 * @param achievementId An achievement identifier.
	 * @param numerator The current progress of the achievement.
	 * @param denominator The number of steps, required to unlock.
	 * @param isHidden True if the achievement is hidden, false if it is visible.
	 */
	public static void setAchievementProgress(String id, String achievementId, int numerator, int denominator, boolean isHidden) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			// numerator and denominator are passed through unchecked. Zero or a numerator above
			// the denominator is left to the backend.
			b.setAchievementProgress(achievementId, numerator, denominator, isHidden);
		}
	}
	
	/**
	 * Unlocks an achievement.
	 * @param id The id of the module.
	 * @param achievementId An achievement identifier.
	 * @param isHidden True if the achievement is hidden, false if it is visible.
	 */
	public static void unlockAchievement(String id, String achievementId, boolean isHidden) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.unlockAchievement(achievementId, isHidden);
		}
	}
	
	/**
	 * Retrieve this players achievements and their progress.
	 * @param id The id of the module.
	 */
	public static void requestAchievements(String id) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.requestAchievements();
		}
	}
	
	/**
	 * Requests an image from the backend.
	 * @param id The id of the module.
	 * @param url The url of the image in question.
	 * @param imageRequestType The ordinal of the request type as given in ImageRequestType.
	 * @param params Parameters, which can be passed on to the backend, depending on the implementation of the backend.
	 */
	public static void requestImage(String id, String url, int imageRequestType, String params) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			// imageRequestType must be 0, 1 or 2; any other value throws
			// ArrayIndexOutOfBoundsException.
			b.requestImage(url, ImageRequestType.values()[imageRequestType], params);
		}
	}
	
	/**
	 * Login to the social gaming interface.
	 * @param id The id of the module.
	 */
	public static void login(String id) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.login();
		}
	}
	
	/**
	 * Logout from the social gaming interface.
	 * @param id The id of the module.
	 */
	public static void logout(String id) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.logout();
		}
	}
	
	/**
	 * This method sends a SocialGaming request.
	 * @param id The id of the module.
	 * @param requestType The ordinal of the request type as given in SocialGamingRequest.RequestType.
	 * @param requestData Data containing the content of the request.
	 * @param imageData Data containing the image of the request. This might be ignored depending on the implementation of the backend.
	 * @param params Parameters, which can be passed on to the backend, depending on the implementation of the backend.
	 */
	public static void sendRequest(String id, int requestType, byte[] requestData, byte[] imageData, String params) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			// requestType maps 0 to UNKNOWN, 1 to GIFT and 2 to WISH. An out-of-range value throws
			// before the backend is reached.
			b.sendRequest(SocialGamingRequest.RequestType.values()[requestType], requestData, imageData, params);
		}
	}
	
	/**
	 * This method requests SocialGaming requests from the social gaming interface.
	 * @param id The id of the module.
	 * @param isIncoming Defines if an incoming or outgoing request is requested.
	 */
	public static void getRequests(String id, boolean isIncoming) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.getRequests(isIncoming);
		}
	}
	
	/**
	 * Dismisses a request in the backend.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which has to be dismissed.
	 */
	public static void dismissRequest(String id, String requestId) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.dismissRequest(requestId);
		}
	}
	
	/**
	 * Accepts a request from the backend.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which has to be accepted.
	 */
	public static void acceptRequest(String id, String requestId) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.acceptRequest(requestId);
		}
	}
	
	/**
	 * This method shows a UI with SocialGaming requests.
	 * @param id The id of the module.
	 */
	public static void showRequests(String id) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.showRequests();
		}
	}
	
	/**
	 * This method loads the list of quests from the backend.
	 * @param id The id of the module.
	 */
	public static void loadQuests(String id) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.loadQuests();
		}
	}
	
	/**
	 * This method sends an event to a quest.
	 * @param id The id of the module.
	 * @param questId the identifier of the quest you want to send this event to
	 * @param eventType the type of the event you want to send
	 */
	public static void sendQuestEvent(String id, String questId, int eventType) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			// eventType is not mapped to an enum and reaches the backend as the raw int.
			b.sendQuestEvent(questId, eventType);
		}
	}
	
	/**
	 * This method accepts a quest for a player.
	 * @param id The id of the module.
	 * @param questId the identifier of the quest which the user wants to accept.
	 */
	public static void acceptQuest(String id, String questId) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.acceptQuest(questId);
		}
	}
	
	/**
	 * This method claims the reward for a completed quest.
	 * @param id The id of the module.
	 * @param questId the identifier of the quest which the user wants to claim.
	 * @param rewardId identifier of the reward the user wants to claim.
	 */
	public static void claimQuest(String id, String questId, String rewardId) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.claimQuest(questId, rewardId);
		}
	}
	
	/**
	 * This method shows a UI for Quests.
	 * @param id The id of the module.
	 * @param questId Passed on to the backend to select a quest.
	 */
	public static void showQuests(String id, String questId) {
		SocialGamingBackend b = sBackends.get(id);
		if (b != null) {
			b.showQuests(questId);
		}
	}
	
	/* Starting here, the backends use the following methods to propagate messages to native. These methods are called directly from Java */
	
	/**
	 * This method is called when some achievement´s progress was successfully submitted.
	 * @param id The id of the module.
	 * @param achievementId Identifier of the submitted achievement.
	 */
	public static void fireOnAchievementSubmitted(String id, String achievementId) {
		// Native callbacks below carry all values as strings. Booleans become "1" or "0" and
		// numbers use String.valueOf.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED.ordinal(), id, new String[] {achievementId});
	}
	
	/**
	 * This method is called when submitting an achievement failed.
	 * @param id The id of the module.
	 * @param achievementId Identifier of the achievement.
	 */
	public static void fireOnFailedToSubmitAchievement(String id, String achievementId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT.ordinal(), id, new String[] {achievementId});
	}
	
	/**
	 * This method is called when some achievement´s unlock status was successfully updated.
	 * @param id The id of the module.
	 * @param achievementId Identifier of the unlocked achievement.
	 */
	public static void fireOnAchievementUnlocked(String id, String achievementId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED.ordinal(), id, new String[] {achievementId});
	}
	
	/**
	 * This method is called when achievements were successfully retrieved from the SocialGaming interface.
	 * @param id The id of the module.
	 * @param achievements List of achievements received.
	 */
	public static void fireOnAchievementsReceived(String id, ArrayList<SocialGamingAchievement> achievements) {
		// Each achievement takes three slots: identifier, progress and unlocked flag. Two
		// achievements give 6 entries, with the second at indices 3..5. An empty list sends an
		// empty array, not null.
		String[] params = new String[3 * achievements.size()];
		
		int achievementCount = achievements.size();
		for (int i = 0; i < achievementCount; i++) {
			SocialGamingAchievement achievement = achievements.get(i);
			params[i * 3 + 0] = achievement.achievementIdentifier;
			params[i * 3 + 1] = String.valueOf(achievement.currentProgress);
			// The unlocked flag is sent as "1" or "0", not "true" or "false".
			params[i * 3 + 2] = String.valueOf(achievement.isUnlocked?1:0);
		}
		
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED.ordinal(), id, params);
	}
	
	/**
	 * This method is called when achievement retrieval from the SocialGaming interface failed.
	 * @param id The id of the module.
	 */
	public static void fireOnFailedToReceiveAchievements(String id) {
		// Failure callbacks without data pass null as the string array. Login failure and logout
		// use the overload that takes no array.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS.ordinal(), id, null);
	}
	
	/**
	 * This method is called when the player was successfully logged in to the SocialGaming interface.
	 * @param id The id of the module.
	 * @param playerId The id of the logged in player.
	 */
	public static void fireOnLogin(String id, String playerId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_LOGIN.ordinal(), id, new String[] {playerId});
	}
	
	/**
	 * This method is called when the player was not logged in to the SocialGaming interface successfully.
	 * @param id The id of the module.
	 */
	public static void fireOnLoginFailed(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_LOGIN_FAILED.ordinal(), id);
	}
	
	/**
	 * This method is called when the player was successfully logged out from the SocialGaming interface.
	 * @param id The id of the module.
	 */
	public static void fireOnLogout(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_LOGOUT.ordinal(), id);
	}
	
	/**
	 * This method is called when retrieving data of a player.
	 * @param id The id of the module.
	 * @param playerId The id of the player.
	 * @param playerName The name of the player.
	 * @param playerThumbnailUrl the URL to the player´s profile image.
	 */
	public static void fireOnCreatePlayer(String id, String playerId, String playerName, String playerThumbnailUrl) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_CREATE_PLAYER.ordinal(), id, new String[] {playerId, playerName, playerThumbnailUrl});
	}
	
	/**
	 * This method is called when an image was received from the backend.
	 * @param id The id of the module.
	 * @param url The URL the image was received from.
	 * @param type The type of the request.
	 * @param imageData The image data.
	 */
	public static void fireOnImageLoaded(String id, String url, ImageRequestType type, byte[] imageData) {
		// The type travels as its ordinal in string form, and the image bytes go as a separate
		// binary argument. type must not be null, because ordinal() is called on it.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_IMAGE_LOADED.ordinal(), id, new String[] {url, String.valueOf(type.ordinal())}, imageData);
	}
	
	/**
	 * This method is called when the user closes the UI.
	 * @param id The id of the module.
	 */
	public static void fireOnSocialGamingUIClosed(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED.ordinal(), id, null);
	}
	
	/**
	 * This method is called when a score was successfully updated to SocialGaming.
	 * @param id The id of the module.
	 * @param leaderboardId Identifier of the leaderboard that would show this score.
	 * @param score Score of the score.
	 */
	public static void fireOnScoreSubmitted(String id, String leaderboardId, long score) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_SCORE_SUBMITTED.ordinal(), id, new String[] {leaderboardId, String.valueOf(score)});
	}
	
	/**
	 * This method is called when scores were successfully retrieved from the SocialGaming interface.
	 * @param id The id of the module.
	 * @param leaderboardId Identifier of the leaderboard the scores are for.
	 * @param scores List of scores the were received.
	 */
	public static void fireOnScoresReceived(String id, String leaderboardId, ArrayList<SocialGamingScore> scores) {
		// Layout is the leaderboard id followed by one pair per score: player identifier, then
		// score. Three scores give 7 entries, with score i at indices 1+2i and 2+2i. An empty list
		// still sends a one-element array.
		String[] params = new String[1 + 2 * scores.size()];
		params[0] = leaderboardId;
		
		int scoreCount = scores.size();
		for (int i = 0; i < scoreCount; i++) {
			SocialGamingScore score = scores.get(i);
			params[1 + i * 2 + 0] = score.playerIdentifier;
			params[1 + i * 2 + 1] = String.valueOf(score.score);
		}
		
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_SCORES_RECEIVED.ordinal(), id, params);
	}
	
	/**
	 * This method is called when score submitting to SocialGaming failed.
	 * @param id The id of the module.
	 * @param leaderboardId Identifier of the leaderboard the score was for.
	 * @param score Score of the score.
	 */
	public static void fireOnFailedToSubmitScore(String id, String leaderboardId, long score) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE.ordinal(), id, new String[] {leaderboardId, String.valueOf(score)});
	}
	
	/**
	 * This method is called when score retrieval from the SocialGaming interface failed.
	 * @param id The id of the module.
	 * @param leaderboardId Identifier of the leaderboard the scores were for.
	 */
	public static void fireOnFailedToReceiveScores(String id, String leaderboardId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES.ordinal(), id, new String[] {leaderboardId});
	}
	
	/**
	 * This method creates a native request from the request data.
	 * @param id The id of the module.
	 * @param requestId The ID of the request
	 * @param senderId The ID of the sender
	 * @param receiverId The ID of the receiver
	 * @param type The request type.
	 * @param requestData Data containing the content of the request.
	 * @param isConsumed True if it is a consumed request, false if it is a new request.
	 */
	public static void fireOnCreateNativeRequest(String id, String requestId, String senderId, String receiverId, SocialGamingRequest.RequestType type, byte[] requestData, boolean isConsumed) {
		// The five strings must stay in this order: request id, sender, receiver, type ordinal,
		// then the consumed flag as "1" or "0". requestData travels as the binary argument.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST.ordinal(), id,
				new String[] {requestId,
							  senderId,
							  receiverId,
							  String.valueOf(type.ordinal()),
							  String.valueOf(isConsumed?1:0)}, requestData);
	}
	
	/**
	 * This method is called when a request was successfully sent to the backend.
	 * @param id The id of the module.
	 */
	public static void fireOnRequestSent(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_SENT.ordinal(), id, null);
	}
	
	/**
	 * This method is called when sending a request to the backend failed.
	 * @param id The id of the module.
	 * @param isIOException Passed on to native as 1 or 0.
	 */
	public static void fireOnFailedToSendRequest(String id, boolean isIOException) {
		// The flag is sent as the single string "1" or "0".
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST.ordinal(), id, new String[] {String.valueOf(isIOException?1:0)});
	}
	
	/**
	 * This method is called when dismissing a request failed.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which could not be dismissed.
	 */
	public static void fireOnFailedToDismissRequest(String id, String requestId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST.ordinal(), id, new String[] {requestId});
	}
	
	/**
	 * This method is called when accepting a request failed.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which could not be accepted.
	 */
	public static void fireOnFailedToAcceptRequest(String id, String requestId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST.ordinal(), id, new String[] {requestId});
	}
	
	/**
	 * This method is called when a request was successfully accepted by the user.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which has been accepted.
	 */
	public static void fireOnRequestAccepted(String id, String requestId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_ACCEPTED.ordinal(), id, new String[] {requestId});
	}
	
	/**
	 * This method is called when a request was successfully dismissed by the user.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which has been dismissed.
	 */
	public static void fireOnRequestDismissed(String id, String requestId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_DISMISSED.ordinal(), id, new String[] {requestId});
	}
	
	/**
	 * This method is called when a list of requests was received.
	 * Each request is created natively before the list of identifiers is passed on.
	 * @param id The id of the module.
	 * @param requestList List of requests that this player received.
	 */
	public static void fireOnReceivedRequests(String id, ArrayList<SocialGamingRequest> requestList) {
		// requestList must not be null; size() is called on it directly.
		int count = requestList.size();
		String[] requestIds = new String[count];
		
		for (int i = 0; i < count; i++) {
			SocialGamingRequest request = requestList.get(i);
			// Each request first fires its own CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST. Native
			// therefore holds every request before the identifier list arrives, and reordering
			// these steps would send ids native does not yet know.
			request.createNativeRequest();
			requestIds[i] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_REQUESTS.ordinal(), id, requestIds);
	}
	
	/**
	 * This method is called when retrieving requests fails.
	 * @param id The id of the module.
	 */
	public static void fireOnFailedToReceiveRequests(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS.ordinal(), id, null);
	}
	
	/**
	 * This method is called when a request was successfully received by the backend.
	 * @param id The id of the module.
	 * @param request The request object
	 */
	public static void fireOnRequestReceived(String id, SocialGamingRequest request) {
		// The create callback must fire before this one so the identifier refers to a request
		// native already has.
		request.createNativeRequest();
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_RECEIVED.ordinal(), id, new String[] {request.getRequestIdentifier()});
	}
	
	/**
	 * This method is called when a request was successfully removed from the backend.
	 * @param id The id of the module.
	 * @param requestId The identifier of the request which has been removed.
	 */
	public static void fireOnRequestRemoved(String id, String requestId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_REMOVED.ordinal(), id, new String[] {requestId});
	}
	
	/**
	 * This method is called when a list of requests was selected by the user.
	 * @param id The id of the module.
	 * @param requestList The selected requests.
	 * @param isConsumed Passed on to native as the first parameter, 1 or 0.
	 */
	public static void fireOnRequestsSelected(String id, ArrayList<SocialGamingRequest> requestList, boolean isConsumed) {
		int count = requestList.size();
		// One extra slot at index 0 holds the consumed flag, and identifiers start at index 1. Two
		// requests give ["1", idA, idB] when isConsumed is true. An empty list sends just the
		// flag.
		String[] requestIds = new String[count + 1];
		requestIds[0] = String.valueOf(isConsumed?1:0);
		
		for (int i = 0; i < count; i++) {
			SocialGamingRequest request = requestList.get(i);
			// Each request is created natively before the selection callback, for the same reason
			// as in fireOnReceivedRequests.
			request.createNativeRequest();
			requestIds[i + 1] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_REQUESTS_SELECTED.ordinal(), id, requestIds);
	}
	
	/**
	 * This method is called when retrieving a list of quest fails.
	 * @param id The id of the module.
	 */
	public static void fireOnFailedToLoadQuests(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS.ordinal(), id, null);
	}
	
	/**
	 * This method is called after the quests have been loaded.
	 * @param id The id of the module.
	 */
	public static void fireOnQuestsLoaded(String id) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_QUESTS_LOADED.ordinal(), id, null);
	}
	
	/**
	 * This method is called when a quest has been received from the backend.
	 * @param id The id of the module.
	 * @param questId Identifier of the quest that has been received.
	 * @param title Title of the quest.
	 * @param description Description of the quest.
	 * @param iconId Identifier of the icon to be used for this quest.
	 * @param startTimestamp Start timestamp of the quest.
	 * @param endTimestamp End timestamp of the quest.
	 * @param challengerId Challenger identifier of the quest.
	 * @param challengerName Challenger name of the quest.
	 * @param challengeGoal Goal that has to be reached to fulfill the quest.
	 * @param userProgress Current user progress.
	 * @param stateChallenge Current user State of the quest.
	 * @param rewardList Data of the rewards.
	 */
	public static void fireOnQuestReceived(String id, String questId, String title, String description, String iconId, long startTimestamp, long endTimestamp, String challengerId, String challengerName, long challengeGoal, long userProgress, int stateChallenge, byte[] rewardList) {
		// Native reads these eleven strings by position: quest id, title, description, icon id,
		// start, end, challenger id, challenger name, goal, progress and state. Timestamps and
		// counters are decimal strings, and rewardList goes as the binary argument.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_QUEST_RECEIVED.ordinal(), id, new String[] {questId, title, description, iconId, String.valueOf(startTimestamp), String.valueOf(endTimestamp), challengerId, challengerName, String.valueOf(challengeGoal), String.valueOf(userProgress), String.valueOf(stateChallenge)}, rewardList);
	}
	
	/**
	 * This method is called when a quest has been accepted successfully.
	 * @param id The id of the module.
	 * @param questId identifier of the quest that was accepted
	 */
	public static void fireOnQuestAccepted(String id, String questId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_QUEST_ACCEPTED.ordinal(), id, new String[] {questId});
	}
	
	/**
	 * This method is called when a quest could not accepted successful.
	 * @param id The id of the module.
	 * @param questId identifier of the quest that could not be accepted
	 */
	public static void fireOnFailedToAcceptQuest(String id, String questId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST.ordinal(), id, new String[] {questId});
	}
	
	/**
	 * This method is called when a quest has been claimed successfully.
	 * @param id The id of the module.
	 * @param questId identifier of the quest that was claimed
	 */
	public static void fireOnQuestClaimed(String id, String questId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_QUEST_CLAIMED.ordinal(), id, new String[] {questId});
	}
	
	/**
	 * This method is called when a quest was completed.
	 * @param id The id of the module.
	 * @param questId identifier of the quest that was completed
	 * @param rewardId identifier of the reward of the quest
	 */
	public static void fireOnQuestCompleted(String id, String questId, String rewardId) {
		// questId comes first and rewardId second; native reads them by position.
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_QUEST_COMPLETED.ordinal(), id, new String[] {questId, rewardId});
	}
	
	/**
	 * This method is called when a quest could not be claimed successfully.
	 * @param id The id of the module.
	 * @param questId identifier of the quest that could not be claimed
	 * @param rewardId identifier of the reward the user wants to claim
	 */
	public static void fireOnFailedToClaimQuest(String id, String questId, String rewardId) {
		NativeMessageHandler.fireNativeCallback(sMessageReceiver, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST.ordinal(), id, new String[] {questId, rewardId});
	}
}
