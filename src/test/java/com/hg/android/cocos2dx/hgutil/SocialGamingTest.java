/*
 * Each test builds an Application activity under Robolectric, seeds GamesServer with players and
 * then leaderboards, achievements, requests or quests, and drives SocialGamingManager while the
 * receiver set in setUp logs every callback into mCalls. Callbacks are posted to the main looper,
 * so expect idles it first and then compares the whole log in order and clears it. start must come
 * first in each test because it inits the backend and logs in as p1. tearDown disposes the backend
 * and calls expect with nothing, so any callback no test consumed fails the run.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GameRequest;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.Leaderboards;
import com.google.android.gms.games.Quests;
import com.google.android.gms.games.achievement.Achievement;
import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The game's social gaming through SocialGamingManager and SocialGamingBackendGooglePlay, against
 * the in-memory Play Games stand-in. Each callback is recorded as "ordinal:strings#bytes".
 */
@RunWith(RobolectricTestRunner.class)
public class SocialGamingTest {
	/**
	 * Backend identifier that every manager call passes and that the receiver asserts on each
	 * callback.
	 */
	private static final String ID = "play";
	/**
	 * One day in milliseconds (86,400,000), used to date scores and quest windows.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Avatar of p1: it appears in the login callback 3 and is the only URI requestImage finds an
	 * image for.
	 */
	private static final String AVATAR = "content://avatar/p1";

	private Application mApp;
	/**
	 * One entry per callback, filled by the receiver and emptied by expect.
	 */
	private final ArrayList<String> mCalls = new ArrayList<String>();

	@Before
	public void setUp() {
		// setup() brings the activity up to resumed, so screens can be started for a result from
		// it.
		mApp = Robolectric.buildActivity(Application.class).setup().get();
		// Reset before seeding, so each test sees only the players added below.
		GamesServer.reset();
		GamesServer.addPlayer("p1", "Ann", AVATAR, false);
		// p2 is the only player added with true, and it is the one a FRIENDS query returns besides
		// p1.
		GamesServer.addPlayer("p2", "Bob", null, true);
		GamesServer.addPlayer("p3", "Cid", null, false);
		// p1 is already signed in at the server, so login succeeds without a sign-in screen.
		GamesServer.signIn("p1");
		SocialGamingManager.configure(new INativeMessageReceiver() {
			@Override
			public void onNativeMessageReceived(int ordinal, String id, ArrayList<String> strings, ArrayList<byte[]> bytes) {
				assertEquals(ID, id);
				mCalls.add(ordinal + ":" + (strings == null ? "" : String.join(",", strings)) + (bytes == null ? "" : "#" + new String(bytes.get(0))));
			}
		});
	}

	@After
	public void tearDown() {
		SocialGamingManager.dispose(ID);
		expect();
	}

	/** Inits the backend with key/value pairs and logs in as p1. */
	private void start(String... data) {
		// Arguments are read as key, value pairs in order; an odd count would read past the end.
		HashMap<String, String> backendData = new HashMap<String, String>();
		for (int i = 0; i < data.length; i += 2) {
			backendData.put(data[i], data[i + 1]);
		}
		assertTrue(SocialGamingManager.init(ID, SocialGamingBackendGooglePlay.class.getName(), backendData));
		SocialGamingManager.login(ID);
		// Login reports 0 with the player id, then 3 with id, display name and avatar.
		expect("0:p1", "3:p1,Ann," + AVATAR);
	}

	private void expect(String... calls) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(calls), mCalls);
		mCalls.clear();
	}

	/** The Play screen started last, which must carry a request code PluginRegistry routes back. */
	private Intent startedScreen(String screen) {
		// Taking the next started intent consumes it, so repeated calls check successive screens.
		ShadowActivity.IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games." + screen, started.intent.getAction());
		assertTrue(started.requestCode > 0);
		return started.intent;
	}

	@Test
	public void loginImageAndLogout() {
		start();
		// Only AVATAR has an image, so the request tagged 1 for the other URI yields no callback
		// at all.
		GamesServer.putImage(AVATAR, "PNG".getBytes());
		SocialGamingManager.requestImage(ID, AVATAR, 0, null);
		SocialGamingManager.requestImage(ID, "content://avatar/none", 1, null);
		expect("4:" + AVATAR + ",0#PNG");

		SocialGamingManager.logout(ID);
		// Logout reports 2 with no strings.
		expect("2:");
		// Signed out of the game: logging in again needs a new sign-in, and calls meanwhile fail.
		SocialGamingManager.login(ID);
		SocialGamingManager.requestAchievements(ID);
		SocialGamingManager.sendScore(ID, "lb", 5);
		// The achievement failure 11 arrives before the login failure 1, then the score failure 7
		// carries leaderboard and score.
		expect("11:", "1:", "7:lb,5");
	}

	@Test
	public void scoresSubmittedReadAndShown() {
		long now = System.currentTimeMillis();
		GamesServer.addLeaderboard("lb");
		// p2's score is three days old: outside TODAY, inside WEEK and ALL_TIME.
		GamesServer.addScore("lb", "p2", 500, now - 3 * DAY);
		GamesServer.addScore("lb", "p3", 300, now);
		start();
		SocialGamingManager.sendScore(ID, "lb", 400);
		SocialGamingManager.sendScore(ID, "nope", 400);
		// A known leaderboard reports 6 and an unknown one reports 7, both with id and score.
		expect("6:lb,400", "7:nope,400");

		// Context GLOBAL 0, FRIENDS 1; Timescope TODAY 0, WEEK 1, ALL_TIME 2. p2 is a friend who scored 3 days ago.
		SocialGamingManager.requestScores(ID, "lb", 0, 2, false);
		SocialGamingManager.requestScores(ID, "lb", 0, 0, false);
		SocialGamingManager.requestScores(ID, "lb", 1, 1, false);
		SocialGamingManager.requestScores(ID, "nope", 0, 2, false);
		// Entries come best first as player, score: ALL_TIME global has all three, TODAY drops p2,
		// FRIENDS WEEK drops p3; an unknown board reports 9.
		expect("8:lb,p2,500,p1,400,p3,300", "8:lb,p1,400,p3,300", "8:lb,p2,500,p1,400", "9:nope");

		// 30 better scores push p1 off the top page; the page around p1 holds it.
		for (int i = 0; i < 30; i++) {
			GamesServer.addPlayer("x" + i, "X", null, false);
			GamesServer.addScore("lb", "x" + i, 1000 + i, now);
		}
		SocialGamingManager.requestScores(ID, "lb", 0, 2, false);
		SocialGamingManager.requestScores(ID, "lb", 0, 2, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mCalls.get(0).contains("p1"));
		assertTrue(mCalls.get(1).endsWith("x0,1000,p2,500,p1,400,p3,300"));
		// One leaderboard id plus 25 entries of two fields gives 51; the page around p1 runs down
		// to p3, so it holds x21 to x0, p2, p1 and p3.
		assertEquals(1 + 2 * 25, mCalls.get(1).split(",").length);
		mCalls.clear();

		// Context 1 and timescope 0 reach the screen as COLLECTION_SOCIAL and TIME_SPAN_DAILY.
		SocialGamingManager.showLeaderboard(ID, "lb", 1, 0);
		Intent screen = startedScreen("VIEW_LEADERBOARD");
		assertEquals("lb", screen.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		assertEquals(Leaderboards.COLLECTION_SOCIAL, screen.getIntExtra(Leaderboards.EXTRA_COLLECTION, -1));
		assertEquals(Leaderboards.TIME_SPAN_DAILY, screen.getIntExtra(Leaderboards.EXTRA_TIME_SPAN, -1));
	}

	@Test
	public void achievementsReceivedProgressedAndUnlocked() {
		GamesServer.addAchievement("CgkI_win", "First win", Achievement.TYPE_STANDARD, 1);
		GamesServer.addAchievement("CgkI_coins", "Coins", Achievement.TYPE_INCREMENTAL, 10);
		// The map key gives CgkI_win the game name first_win; callbacks use that name, while the
		// unmapped CgkI_coins keeps its Play id.
		start("googleplay.map.achievement.first_win", "CgkI_win");
		// Made before the first load: queued, then replayed once it has loaded.
		SocialGamingManager.setAchievementProgress(ID, "CgkI_coins", 4, 10, false);
		SocialGamingManager.requestAchievements(ID);
		// The list holds name, steps, unlocked flag per achievement: first_win 0,0 and CgkI_coins
		// 4,0.
		expect("13:CgkI_coins", "10:first_win,0,0,CgkI_coins,4,0");

		SocialGamingManager.setAchievementProgress(ID, "CgkI_coins", 3, 10, false);
		SocialGamingManager.setAchievementProgress(ID, "CgkI_coins", 10, 10, false);
		SocialGamingManager.unlockAchievement(ID, "first_win", false);
		SocialGamingManager.unlockAchievement(ID, "unknown", false);
		// Progress 3 reports only 13; reaching 10 of 10 reports 13 then 12, as does unlocking
		// first_win; unlocking the unknown name reports nothing.
		expect("13:CgkI_coins", "13:CgkI_coins", "12:CgkI_coins", "13:first_win", "12:first_win");
		SocialGamingManager.requestAchievements(ID);
		// The lower progress of 3 did not lower the stored 4; CgkI_coins ends at 10, unlocked.
		expect("10:first_win,1,1,CgkI_coins,10,1");

		// Without a player both fail; after signing in again, Play's own copy shows the progress.
		SocialGamingManager.logout(ID);
		SocialGamingManager.unlockAchievement(ID, "first_win", false);
		GamesServer.signIn("p1");
		SocialGamingManager.login(ID);
		// An unlock without a player reports 14 before login's 0 and 3.
		expect("2:", "14:first_win", "0:p1", "3:p1,Ann," + AVATAR);
		SocialGamingManager.requestAchievements(ID);
		expect("10:first_win,1,1,CgkI_coins,10,1");
		SocialGamingManager.showAchievements(ID);
		startedScreen("SHOW_ACHIEVEMENTS");

		// A failed load is reported, and the next request loads again.
		SocialGamingManager.logout(ID);
		GamesServer.signIn("p1");
		SocialGamingManager.login(ID);
		expect("2:", "0:p1", "3:p1,Ann," + AVATAR);
		// Offline, the load reports 11; the following request loads afresh and succeeds.
		GamesServer.setOnline(false);
		SocialGamingManager.requestAchievements(ID);
		expect("11:");
		GamesServer.setOnline(true);
		SocialGamingManager.requestAchievements(ID);
		expect("10:first_win,1,1,CgkI_coins,10,1");
	}

	@Test
	public void requestsSentAndRead() {
		start();
		// One request per recipient; a list naming the unknown zz, and type 0, each report 17 with
		// 0.
		SocialGamingManager.sendRequest(ID, 1, "gold".getBytes(), null, "p2,p3");
		SocialGamingManager.sendRequest(ID, 1, "gold".getBytes(), null, "p2,zz");
		SocialGamingManager.sendRequest(ID, 0, "gold".getBytes(), null, "p2");
		expect("16:", "17:0", "17:0");
		GamesServer.setOnline(false);
		SocialGamingManager.sendRequest(ID, 2, "wood".getBytes(), null, "p2");
		SocialGamingManager.getRequests(ID, false);
		// Offline, sending reports 17 with 1 and reading requests reports 23.
		expect("17:1", "23:");
		GamesServer.setOnline(true);
		SocialGamingManager.getRequests(ID, false);
		// Sent requests read back as id, sender, recipient, type, 0, then the data; 22 closes the
		// list with their ids.
		expect("15:request-1,p1,p2,1,0#gold", "15:request-2,p1,p3,1,0#gold", "22:request-1,request-2");
	}

	@Test
	public void requestsReceivedAcceptedDismissedAndPicked() {
		start();
		// Each incoming request reports 15 with its fields and then 24 with its id, as checked
		// below.
		String wish = GamesServer.addRequest("p2", GameRequest.TYPE_WISH, "wood".getBytes());
		String gift = GamesServer.addRequest("p3", GameRequest.TYPE_GIFT, "gold".getBytes());
		// A wish is reported with type 2, a gift with type 1.
		String wishNative = "15:" + wish + ",p2,p1,2,0#wood";
		String giftNative = "15:" + gift + ",p3,p1,1,0#gold";
		expect(wishNative, "24:" + wish, giftNative, "24:" + gift);
		SocialGamingManager.getRequests(ID, true);
		expect(wishNative, giftNative, "22:" + wish + "," + gift);

		SocialGamingManager.showRequests(ID);
		shadowOf(mApp).receiveResult(startedScreen("SHOW_REQUEST_INBOX"), Activity.RESULT_OK, GamesServer.pickRequests(gift));
		// Picking the gift in the inbox reports it with 15, then 26 with 0 and its id, then 5.
		expect(giftNative, "26:0," + gift, "5:");

		SocialGamingManager.acceptRequest(ID, gift);
		SocialGamingManager.acceptRequest(ID, gift);
		SocialGamingManager.dismissRequest(ID, wish);
		SocialGamingManager.dismissRequest(ID, wish);
		SocialGamingManager.getRequests(ID, true);
		// A second accept of the same id reports 19 instead of 18, a second dismiss 21 instead of
		// 20, and the inbox is then empty.
		expect("18:" + gift, "19:" + gift, "20:" + wish, "21:" + wish, "22:");

		String expired = GamesServer.addRequest("p2", GameRequest.TYPE_GIFT, "x".getBytes());
		GamesServer.removeRequest(expired);
		// A request removed at the server reports 25 after its 15 and 24.
		expect("15:" + expired + ",p2,p1,1,0#x", "24:" + expired, "25:" + expired);
	}

	@Test
	public void questsLoadedAcceptedProgressedAndClaimed() {
		long now = System.currentTimeMillis();
		// q1 runs from yesterday to tomorrow and takes 2 steps; q2 only starts tomorrow.
		GamesServer.addQuest("q1", "Stars", "Collect 2 stars", "star", 2, now - DAY, now + DAY, "50 gold".getBytes());
		GamesServer.addQuest("q2", "Soon", "Starts tomorrow", "star", 1, now + DAY, now + 2 * DAY, "x".getBytes());
		start();
		SocialGamingManager.loadQuests(ID);
		// Fields are id, name, description, icon URI, start, end, two empty fields, then counts
		// and the reward bytes; 32 ends the list.
		expect("31:q1,Stars,Collect 2 stars,content://com.google.android.gms.games/quests/q1/icon," + (now - DAY) + "," + (now + DAY) + ",,,2,0,2#50 gold",
				"31:q2,Soon,Starts tomorrow,content://com.google.android.gms.games/quests/q2/icon," + (now + DAY) + "," + (now + 2 * DAY) + ",,,1,0,1#x", "32:");

		SocialGamingManager.acceptQuest(ID, "q1");
		SocialGamingManager.acceptQuest(ID, "q2");
		SocialGamingManager.acceptQuest(ID, "nope");
		SocialGamingManager.claimQuest(ID, "q1", "milestone-1");
		SocialGamingManager.sendQuestEvent(ID, "q1", 0);
		// q2 and the unknown id both report 28; claiming before completion reports 30, and the
		// first of two steps reports nothing.
		expect("27:q1", "28:q2", "28:nope", "30:q1,milestone-1");
		SocialGamingManager.sendQuestEvent(ID, "q1", 0);
		// The second event completes q1's 2 steps, reported as 34 with the milestone.
		expect("34:q1,milestone-1");
		SocialGamingManager.claimQuest(ID, "q1", "milestone-1");
		SocialGamingManager.claimQuest(ID, "q1", "milestone-1");
		// The first claim after completion reports 29, a repeated claim 30.
		expect("29:q1", "30:q1,milestone-1");

		SocialGamingManager.showQuests(ID, "q1");
		// With an id the single-quest screen opens carrying it; with null the quest list opens.
		assertEquals("q1", startedScreen("SHOW_QUEST").getStringExtra(Quests.EXTRA_QUEST_ID));
		SocialGamingManager.showQuests(ID, null);
		startedScreen("SHOW_QUESTS");
		GamesServer.setOnline(false);
		SocialGamingManager.loadQuests(ID);
		// An offline load reports 33.
		expect("33:");
	}
}
