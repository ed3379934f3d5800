/*
 * init must come first, since every other call posts a Runnable that uses the client and helper it
 * builds; Runnables posted from another thread run on the UI thread in posting order, so a call
 * made right after init still finds them. login connects the client, and onConnected then
 * registers this object for request and quest updates. loadQuests remembers each quest's event id,
 * which sendQuestEvent later counts. The request code saved by showRequests is how
 * onActivityResult tells the inbox's result from other Play screens, and dispose leaves the
 * wrapper's listeners and disconnects.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.GameRequest;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.LeaderboardScore;
import com.google.android.gms.games.Leaderboards;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Quest;
import com.google.android.gms.games.Quests;
import com.google.android.gms.games.Requests;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Social gaming module for Google Play Games. Every call runs on the UI thread through the Google
 * API client and is answered with SocialGamingManager's fire methods; achievements go through the
 * AchievementHelper. While a player is signed in, requests arriving or leaving and quests reaching
 * their goal are reported as well.
 */
public class SocialGamingBackendGooglePlay implements SocialGamingBackend, GoogleApiClient.ConnectionCallbacks, IActivityResultListener, Requests.OnRequestReceivedListener, Quests.QuestUpdateListener {
	/**
	 * Backend key that turns on the logCall output; read in init, default false.
	 */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
	/**
	 * Tag for every log line this module writes.
	 */
	public static final String LOG_TAG = "SocialGamingBackend-GooglePlay";
	/** Number of scores asked for per requestScores. */
	private static final int SCORE_PAGE_SIZE = 25;
	
	/**
	 * Set inside init's Runnable and passed as the first argument of every fire call.
	 */
	private String mModuleIdentifier;
	private boolean mEnableDebugLogs = false;
	/**
	 * Built in init; connected only between login and logout or dispose, which isSignedIn checks.
	 */
	private GoogleApiClient mApiClient;
	/**
	 * Holds the achievement cache, which logout and dispose clear so a later sign-in starts with
	 * an empty one.
	 */
	private AchievementHelper mAchievementHelper;
	/** The Play event each loaded quest counts, keyed by quest id; sendQuestEvent adds to it. */
	private HashMap<String, String> mQuestEvents = new HashMap<String, String>();
	/** The request code of the last request inbox started; its result carries the picked requests. */
	private int mInboxRequestCode = -1;
	
	/**
	 * Null until init's Runnable has run on the UI thread.
	 */
	public GoogleApiClient getApiClient() {
		return mApiClient;
	}
	
	/**
	 * Null until init's Runnable has run, since init sets it there and not on the calling thread.
	 */
	public String getModuleIdentifier() {
		return mModuleIdentifier;
	}
	
	/**
	 * The client and the achievement cache are only used on the UI thread.
	 */
	public void assertUIThread() {
		// Throws IllegalStateException, so a call from another thread stops at once with the
		// thread info in its message.
		if (!Utility.isRunningOnMainThread()) {
			throw new IllegalStateException("SocialGamingBackendGooglePlay(" + mModuleIdentifier + ") used off the UI thread: " + Utility.getThreadInfo());
		}
	}
	
	/**
	 * Needs a live Application: getInstance is null before its onCreate and after its onDestroy.
	 */
	private void runOnUiThread(Runnable runnable) {
		Application.getInstance().runOnUiThread(runnable);
	}
	
	/**
	 * Details are written one per indented line after the call line, then the thread info; nothing
	 * is logged unless debug logs were enabled, though callers still build the strings.
	 */
	private void logCall(String call, String... details) {
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): " + call);
			for (String detail : details) {
				Log.i(LOG_TAG, "    " + detail);
			}
			Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
		}
	}
	
	/**
	 * Only STATUS_OK counts as success; every other status code leads to the failure callback.
	 */
	private static boolean isOk(Status status) {
		return status.getStatusCode() == GamesStatusCodes.STATUS_OK;
	}
	
	/**
	 * Calls that Play answers without a status (screens, progress, events) need a signed-in player.
	 */
	private boolean isSignedIn(String call) {
		// Checks the client's connection only; the warning names the call, so the log shows which
		// one was dropped.
		if (!mApiClient.isConnected()) {
			Log.w(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): " + call + " needs a signed-in player");
			return false;
		}
		return true;
	}
	
	/**
	 * Starts a Play Games screen with a request code from GooglePlayServicesWrapper, and returns the code.
	 */
	private int startScreen(Intent intent) {
		// The code is registered with PluginRegistry through the wrapper and freed when its result
		// arrives, so two open screens never share a code.
		int requestCode = GooglePlayServicesWrapper.getInstance().getUnusedResultCode();
		// Started from the Application, whose onActivityResult passes the result to
		// PluginRegistry, then to the wrapper, then to this class.
		Application.getInstance().startActivityForResult(intent, requestCode);
		return requestCode;
	}
	
	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		// Everything, module identifier included, is set on the UI thread, where the other calls
		// read it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mModuleIdentifier = moduleIdentifier;
				mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
				logCall("init()");
				// The client is given this object, which implements its ConnectionCallbacks, so
				// login's connect is answered through onConnected or onConnectionFailed.
				mApiClient = new GoogleApiClient(SocialGamingBackendGooglePlay.this);
				// The helper reads its achievement id mappings (googleplay.map.achievement.*) from the same data.
				mAchievementHelper = new AchievementHelper(SocialGamingBackendGooglePlay.this, (backendData != null) ? backendData : new HashMap<String, String>(), mEnableDebugLogs);
				// Joining the wrapper is what brings Play screen results to onActivityResult; the
				// wrapper hands every such result to every listener it holds.
				GooglePlayServicesWrapper.getInstance().addActivityResultListener(SocialGamingBackendGooglePlay.this);
			}
		});
	}
	
	@Override
	public void dispose() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("dispose()");
				// Removed first, so results arriving afterwards no longer reach this module.
				GooglePlayServicesWrapper.getInstance().removeActivityResultListener(SocialGamingBackendGooglePlay.this);
				mAchievementHelper.clearAchievementCache();
				// Unlike logout, no signOut is called and no fireOnLogout is sent.
				mApiClient.disconnect();
			}
		});
	}
	
	@Override
	public void login() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("login()");
				// The outcome arrives in onConnected or onConnectionFailed, not here.
				mApiClient.connect();
			}
		});
	}
	
	@Override
	public void onConnected() {
		// The player is read from the client on each connect rather than stored.
		Player player = Games.Players.getCurrentPlayer(mApiClient);
		logCall("onConnected()", "PlayerID: " + player.getPlayerId());
		// Registered on every connect; these registrations are what make onRequestReceived,
		// onRequestRemoved and onQuestCompleted fire.
		Games.Requests.registerRequestListener(mApiClient, this);
		Games.Quests.registerQuestUpdateListener(mApiClient, this);
		// fireOnLogin comes before fireOnCreatePlayer, both with the same player id.
		SocialGamingManager.fireOnLogin(mModuleIdentifier, player.getPlayerId());
		SocialGamingManager.fireOnCreatePlayer(mModuleIdentifier, player.getPlayerId(), player.getDisplayName(), player.getIconImageUrl());
	}
	
	@Override
	public void onConnectionFailed(int statusCode) {
		logCall("onConnectionFailed()", "StatusCode: " + statusCode);
		// The status code is only logged; native learns nothing of the reason.
		SocialGamingManager.fireOnLoginFailed(mModuleIdentifier);
	}
	
	@Override
	public void logout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("logout()");
				// signOut needs a connected client, so a logout while signed out only disconnects.
				if (mApiClient.isConnected()) {
					Games.signOut(mApiClient);
				}
				mApiClient.disconnect();
				mAchievementHelper.clearAchievementCache();
				// Sent whether or not a player was signed in.
				SocialGamingManager.fireOnLogout(mModuleIdentifier);
			}
		});
	}
	
	@Override
	public void sendScore(final String leaderboardId, final long score) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("sendScore()", "LeaderboardID: " + leaderboardId, "Score: " + score);
				// Both outcomes echo the leaderboard id and score, so native can match the answer
				// to its submit.
				Games.Leaderboards.submitScoreImmediate(mApiClient, leaderboardId, score).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (isOk(status)) {
							SocialGamingManager.fireOnScoreSubmitted(mModuleIdentifier, leaderboardId, score);
						} else {
							SocialGamingManager.fireOnFailedToSubmitScore(mModuleIdentifier, leaderboardId, score);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Only FRIENDS maps to the social collection; every other context reads the public one.
	 */
	private static int toCollection(SocialGamingScore.Context context) {
		return (context == SocialGamingScore.Context.FRIENDS) ? Leaderboards.COLLECTION_SOCIAL : Leaderboards.COLLECTION_PUBLIC;
	}
	
	/**
	 * TODAY maps to daily and WEEK to weekly; any other value falls back to all time.
	 */
	private static int toTimeSpan(SocialGamingScore.Timescope timescope) {
		switch (timescope) {
		case TODAY:
			return Leaderboards.TIME_SPAN_DAILY;
		case WEEK:
			return Leaderboards.TIME_SPAN_WEEKLY;
		default:
			return Leaderboards.TIME_SPAN_ALL_TIME;
		}
	}
	
	@Override
	public void requestScores(final String leaderboardId, final SocialGamingScore.Context context, final SocialGamingScore.Timescope timescope, final boolean isStartingAround) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("requestScores()", "LeaderboardID: " + leaderboardId, "Context: " + context, "Timescope: " + timescope, "StartingAround: " + isStartingAround);
				int timeSpan = toTimeSpan(timescope);
				int collection = toCollection(context);
				// Either way at most SCORE_PAGE_SIZE (25) scores come back: around the player's
				// own rank, or from the top.
				PendingResult<Leaderboards.LoadScoresResult> pending = isStartingAround
						? Games.Leaderboards.loadPlayerCenteredScores(mApiClient, leaderboardId, timeSpan, collection, SCORE_PAGE_SIZE)
						: Games.Leaderboards.loadTopScores(mApiClient, leaderboardId, timeSpan, collection, SCORE_PAGE_SIZE);
				pending.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
					@Override
					public void onResult(Leaderboards.LoadScoresResult result) {
						DataBuffer<LeaderboardScore> buffer = result.getScores();
						ArrayList<SocialGamingScore> scores = new ArrayList<SocialGamingScore>();
						// Each score is reduced to the holder's player id and raw score; names and
						// ranks are dropped.
						for (int i = 0; i < buffer.getCount(); i++) {
							scores.add(new SocialGamingScore(buffer.get(i).getScoreHolder().getPlayerId(), buffer.get(i).getRawScore()));
						}
						// Closed before the status check, so the buffer is released on both paths;
						// on failure the list built from it is discarded.
						buffer.close();
						if (isOk(result.getStatus())) {
							SocialGamingManager.fireOnScoresReceived(mModuleIdentifier, leaderboardId, scores);
						} else {
							SocialGamingManager.fireOnFailedToReceiveScores(mModuleIdentifier, leaderboardId);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void showLeaderboard(final String leaderboardId, final SocialGamingScore.Context context, final SocialGamingScore.Timescope timescope) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("showLeaderboard()", "LeaderboardID: " + leaderboardId, "Context: " + context, "Timescope: " + timescope);
				// A screen returns no status, so a signed-out call is only logged and native gets
				// no callback.
				if (isSignedIn("showLeaderboard()")) {
					// The code is not kept; the screen's closing is still reported by
					// onActivityResult.
					startScreen(Games.Leaderboards.getLeaderboardIntent(mApiClient, leaderboardId, toTimeSpan(timescope), toCollection(context)));
				}
			}
		});
	}
	
	@Override
	public void requestAchievements() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("requestAchievements()");
				// The helper keeps queueing while its load fails, so without a player the failure
				// is answered here.
				if (isSignedIn("requestAchievements()")) {
					mAchievementHelper.requestAchievements();
				} else {
					SocialGamingManager.fireOnFailedToReceiveAchievements(mModuleIdentifier);
				}
			}
		});
	}
	
	/**
	 * Play knows from the game's configuration whether an achievement is hidden, so isHidden is
	 * not sent.
	 */
	@Override
	public void setAchievementProgress(final String achievementId, final int numerator, final int denominator, boolean isHidden) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("setAchievementProgress()", "AchievementID: " + achievementId, "Progress: " + numerator + "/" + denominator);
				if (isSignedIn("setAchievementProgress()")) {
					// The fraction is handed over unchanged; turning it into Play steps is left to
					// the helper.
					mAchievementHelper.setAchievementProgress(achievementId, numerator, denominator);
				} else {
					// Without a player the submit fails at once, so native is not left waiting for
					// an answer.
					SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementId);
				}
			}
		});
	}
	
	@Override
	public void unlockAchievement(final String achievementId, boolean isHidden) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("unlockAchievement()", "AchievementID: " + achievementId);
				if (isSignedIn("unlockAchievement()")) {
					mAchievementHelper.unlockAchievement(achievementId);
				} else {
					SocialGamingManager.fireOnFailedToSubmitAchievement(mModuleIdentifier, achievementId);
				}
			}
		});
	}
	
	@Override
	public void showAchievements() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("showAchievements()");
				if (isSignedIn("showAchievements()")) {
					// When signed out the call is only logged and nothing reaches native.
					mAchievementHelper.showAchievements();
				}
			}
		});
	}
	
	/**
	 * Avatars, quest icons and banners are loaded by URL alone, so params is not used. An image
	 * that cannot be had is only logged, since native has no failure callback for it.
	 */
	@Override
	public void requestImage(final String url, final SocialGamingManager.ImageRequestType imageRequestType, String params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("requestImage()", "URL: " + url, "Type: " + imageRequestType);
				// The image arrives as bytes in the listener; a null array means no image, which
				// is logged under its URL.
				ImageManager.loadImage(new ImageManager.OnImageLoadedListener() {
					@Override
					public void onImageLoaded(Uri uri, byte[] imageData) {
						if (imageData != null) {
							SocialGamingManager.fireOnImageLoaded(mModuleIdentifier, url, imageRequestType, imageData);
						} else {
							Log.w(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): no image for " + url);
						}
					}
				}, Uri.parse(url));
			}
		});
	}
	
	/**
	 * A request as native receives it. Play's request types are RequestType's ordinals, and a
	 * request its recipient accepted counts as consumed.
	 */
	private SocialGamingRequest toSocialGamingRequest(GameRequest request) {
		// Sender and recipient are reduced to player ids, and the request's data is passed on as
		// it is.
		return new SocialGamingRequest(mModuleIdentifier, request.getRequestId(), request.getSender().getPlayerId(), request.getRecipient().getPlayerId(),
				SocialGamingRequest.RequestType.values()[request.getType()], request.getData(), request.getStatus() == GameRequest.STATUS_ACCEPTED);
	}
	
	private ArrayList<SocialGamingRequest> toSocialGamingRequests(DataBuffer<GameRequest> buffer) {
		ArrayList<SocialGamingRequest> requests = new ArrayList<SocialGamingRequest>();
		for (int i = 0; i < buffer.getCount(); i++) {
			requests.add(toSocialGamingRequest(buffer.get(i)));
		}
		// Closes the buffer once every request has been copied out, so callers must not read it
		// afterwards.
		buffer.close();
		return requests;
	}
	
	/**
	 * params holds the recipients' player ids, separated by commas. Play shows no image with a
	 * request, so imageData is not used.
	 */
	@Override
	public void sendRequest(final SocialGamingRequest.RequestType requestType, final byte[] requestData, byte[] imageData, final String params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("sendRequest()", "Type: " + requestType, "Recipients: " + params);
				// Example: params "a,b" gives the ids "a" and "b", and null gives none; spaces are
				// kept, so "a, b" gives " b" as the second id.
				String[] recipientIds = (params != null) ? params.split(",") : new String[0];
				// The type travels as its ordinal, which toSocialGamingRequest turns back through
				// RequestType.values().
				Games.Requests.sendRequest(mApiClient, recipientIds, requestType.ordinal(), requestData).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (isOk(status)) {
							SocialGamingManager.fireOnRequestSent(mModuleIdentifier);
						} else {
							// The flag tells native whether the failure was a network error; any
							// other failing code sends false.
							SocialGamingManager.fireOnFailedToSendRequest(mModuleIdentifier, status.getStatusCode() == GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void getRequests(final boolean isIncoming) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("getRequests()", "Incoming: " + isIncoming);
				// isIncoming loads the player's inbox; false loads the requests the player sent.
				int direction = isIncoming ? Requests.REQUEST_DIRECTION_INBOUND : Requests.REQUEST_DIRECTION_OUTBOUND;
				Games.Requests.loadRequests(mApiClient, direction).setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
					@Override
					public void onResult(Requests.LoadRequestsResult result) {
						// Converted before the status check; the conversion also closes the
						// buffer, so it is released on both paths.
						ArrayList<SocialGamingRequest> requests = toSocialGamingRequests(result.getRequests());
						if (isOk(result.getStatus())) {
							SocialGamingManager.fireOnReceivedRequests(mModuleIdentifier, requests);
						} else {
							SocialGamingManager.fireOnFailedToReceiveRequests(mModuleIdentifier);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Accepts or dismisses a request in the player's inbox and answers with the matching callback.
	 */
	private void updateRequest(final String requestId, final boolean accept) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall(accept ? "acceptRequest()" : "dismissRequest()", "RequestID: " + requestId);
				// One Runnable serves both actions: accept picks the Play call here and the pair
				// of callbacks below.
				PendingResult<Status> pending = accept ? Games.Requests.acceptRequest(mApiClient, requestId) : Games.Requests.dismissRequest(mApiClient, requestId);
				pending.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						// Four outcomes: accepted, failed to accept, dismissed, failed to dismiss,
						// each echoing the request id.
						if (accept && isOk(status)) {
							SocialGamingManager.fireOnRequestAccepted(mModuleIdentifier, requestId);
						} else if (accept) {
							SocialGamingManager.fireOnFailedToAcceptRequest(mModuleIdentifier, requestId);
						} else if (isOk(status)) {
							SocialGamingManager.fireOnRequestDismissed(mModuleIdentifier, requestId);
						} else {
							SocialGamingManager.fireOnFailedToDismissRequest(mModuleIdentifier, requestId);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void acceptRequest(String requestId) {
		updateRequest(requestId, true);
	}
	
	@Override
	public void dismissRequest(String requestId) {
		updateRequest(requestId, false);
	}
	
	@Override
	public void showRequests() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("showRequests()");
				if (isSignedIn("showRequests()")) {
					// Kept so onActivityResult can tell the inbox's result from those of other
					// Play screens; opening the inbox again replaces it.
					mInboxRequestCode = startScreen(Games.Requests.getInboxIntent(mApiClient));
				}
			}
		});
	}
	
	/**
	 * The request inbox answers with the requests the player picked there. They are still
	 * pending, so native receives them as not consumed and accepts them through acceptRequest.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result of the last inbox, with data, carries picked requests; a cancelled
		// inbox just reports the closing below.
		if (requestCode == mInboxRequestCode && resultCode == Activity.RESULT_OK && data != null) {
			logCall("onActivityResult()", "Request inbox");
			SocialGamingManager.fireOnRequestsSelected(mModuleIdentifier, toSocialGamingRequests(Games.Requests.getGameRequestsFromInboxResponse(data)), false);
		}
		// Every Play Games screen reports its closing, the AchievementHelper's too.
		SocialGamingManager.fireOnSocialGamingUIClosed(mModuleIdentifier);
	}
	
	@Override
	public void onRequestReceived(GameRequest request) {
		// Arrives only after onConnected has registered this listener.
		SocialGamingManager.fireOnRequestReceived(mModuleIdentifier, toSocialGamingRequest(request));
	}
	
	@Override
	public void onRequestRemoved(String requestId) {
		// Only the id is known for a removed request.
		SocialGamingManager.fireOnRequestRemoved(mModuleIdentifier, requestId);
	}
	
	/**
	 * Each quest goes to native with its icon URL as icon id, its goal and progress in event
	 * counts, Play's quest state and its reward data. Play quests have no challenger, so those
	 * two strings are empty.
	 */
	@Override
	public void loadQuests() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("loadQuests()");
				Games.Quests.load(mApiClient).setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
					@Override
					public void onResult(Quests.LoadQuestsResult result) {
						DataBuffer<Quest> buffer = result.getQuests();
						if (isOk(result.getStatus())) {
							for (int i = 0; i < buffer.getCount(); i++) {
								Quest quest = buffer.get(i);
								// Kept so sendQuestEvent can find the event counting toward this
								// quest; a later load overwrites the entry for the same quest.
								mQuestEvents.put(quest.getQuestId(), quest.getEventId());
								// Each quest is sent on its own, and fireOnQuestsLoaded then marks
								// the end of the list.
								SocialGamingManager.fireOnQuestReceived(mModuleIdentifier, quest.getQuestId(), quest.getName(), quest.getDescription(), quest.getIconImageUrl(),
										quest.getStartTimestamp(), quest.getEndTimestamp(), "", "", quest.getTargetProgress(), quest.getCurrentProgress(), quest.getState(), quest.getCompletionRewardData());
							}
							SocialGamingManager.fireOnQuestsLoaded(mModuleIdentifier);
						} else {
							// On failure no quest is sent and no event id is stored.
							SocialGamingManager.fireOnFailedToLoadQuests(mModuleIdentifier);
						}
						// Closed after the loop in both outcomes; no quest read from the buffer
						// may be used past this point.
						buffer.close();
					}
				});
			}
		});
	}
	
	/**
	 * Counts one occurrence of the quest's Play event (known from loadQuests); Play derives the
	 * quest's progress from it. eventType is only logged, as a Play quest counts a single event.
	 */
	@Override
	public void sendQuestEvent(final String questId, final int eventType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null until loadQuests has returned this quest, so an earlier call is only
				// logged.
				String eventId = mQuestEvents.get(questId);
				logCall("sendQuestEvent()", "QuestID: " + questId, "EventType: " + eventType, "EventID: " + eventId);
				if (eventId == null) {
					Log.w(LOG_TAG, "SocialGamingBackendGooglePlay(" + mModuleIdentifier + "): quest " + questId + " is not loaded");
				} else if (isSignedIn("sendQuestEvent()")) {
					// Counts exactly one per call; two calls count two.
					Games.Events.increment(mApiClient, eventId, 1);
				}
			}
		});
	}
	
	@Override
	public void acceptQuest(final String questId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("acceptQuest()", "QuestID: " + questId);
				Games.Quests.accept(mApiClient, questId).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						// Success echoes the quest id; failure does too, and nothing more.
						if (isOk(status)) {
							SocialGamingManager.fireOnQuestAccepted(mModuleIdentifier, questId);
						} else {
							SocialGamingManager.fireOnFailedToAcceptQuest(mModuleIdentifier, questId);
						}
					}
				});
			}
		});
	}
	
	/**
	 * rewardId is the reward id fireOnQuestCompleted passed on, Play's milestone id.
	 */
	@Override
	public void claimQuest(final String questId, final String rewardId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("claimQuest()", "QuestID: " + questId, "RewardID: " + rewardId);
				Games.Quests.claim(mApiClient, questId, rewardId).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (isOk(status)) {
							SocialGamingManager.fireOnQuestClaimed(mModuleIdentifier, questId);
						} else {
							// Unlike the accept failure, this one also echoes the reward id.
							SocialGamingManager.fireOnFailedToClaimQuest(mModuleIdentifier, questId, rewardId);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onQuestCompleted(Quest quest) {
		// Arrives only while registered from onConnected; the milestone id sent here is what
		// claimQuest later gets back.
		SocialGamingManager.fireOnQuestCompleted(mModuleIdentifier, quest.getQuestId(), quest.getMilestoneId());
	}
	
	/**
	 * Shows the quest questId, or all quests when it is null or empty.
	 */
	@Override
	public void showQuests(final String questId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logCall("showQuests()", "QuestID: " + questId);
				if (isSignedIn("showQuests()")) {
					// The code is not kept; the screen's closing is reported by onActivityResult
					// like the others.
					startScreen((questId == null || questId.length() == 0) ? Games.Quests.getQuestsIntent(mApiClient) : Games.Quests.getQuestIntent(mApiClient, questId));
				}
			}
		});
	}
}
