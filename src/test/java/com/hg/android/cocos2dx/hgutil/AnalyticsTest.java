/*
 * Checks the hits AnalyticsManager sends through its Google backend by reading them back from the
 * "GoogleAnalytics" log tag. setUp creates the activity, inits one id with tracking id "UA-1" and
 * calls hits() once to discard what init logged; each test then calls the manager and compares
 * hits() with the expected parameter maps. Tracker work is posted to the main looper, so hits()
 * idles before reading the log and clears it afterwards, making each call see only newer hits.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * AnalyticsManager with AnalyticsBackendGoogle: the hits the stand-in tracker logs.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private static final String ID = "analytics";
	/**
	 * The backend is named by class, the way init creates it by reflection.
	 */
	private static final String BACKEND = AnalyticsBackendGoogle.class.getName();

	@Before
	public void setUp() {
		Robolectric.buildActivity(Application.class).setup();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("google.application.identifier", "UA-1");
		assertTrue(AnalyticsManager.init(ID, BACKEND, data));
		// Discards hits and log lines produced by init itself.
		hits();
	}

	@After
	public void tearDown() {
		AnalyticsManager.dispose(ID);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The hits logged since the last call, with a timing's measured time shown as "T". */
	private static List<String> hits() {
		// Posted sends only reach the log once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			if (item.msg.startsWith("Hit: ")) {
				// Drops the 5-character "Hit: " prefix and replaces a timing's elapsed
				// milliseconds, which vary per run, so "&t=timing, … &value=12" becomes
				// "&t=timing, … &value=T".
				hits.add(item.msg.substring(5).replaceAll("(&t=timing.*&value=)\\d+", "$1T"));
			}
		}
		ShadowLog.clear();
		return hits;
	}

	@Test
	public void initCreatesBackendByClassName() {
		// Both a class that does not exist and one that exists but is not an analytics backend
		// make init return false.
		assertFalse(AnalyticsManager.init("none", "com.example.NoSuchBackend", null));
		assertFalse(AnalyticsManager.init("none", String.class.getName(), null));
		try {
			// Either init or the work it posts, run by the idle, may throw; the message must name
			// the missing identifier key, and the finally disposes the id whatever happened.
			AnalyticsManager.init("noid", BACKEND, new HashMap<String, String>());
			shadowOf(Looper.getMainLooper()).idle();
			fail("init without application identifier");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("google.application.identifier"));
		} finally {
			AnalyticsManager.dispose("noid");
		}
	}

	@Test
	public void logsEvents() {
		AnalyticsManager.logEvent(ID, "start");
		AnalyticsManager.logEventWithValue(ID, "coins", 5);
		AnalyticsManager.logEventWithParameters(ID, "ui", "tap", "play");
		AnalyticsManager.logEventWithParametersAndValue(ID, "shop", "buy", "gem", 7);
		// A bare event uses its name as both category and action; a value adds &value, and the two
		// parameters become action and label.
		assertEquals(Arrays.asList(
				"{&action=start, &category=start, &t=event, &tid=UA-1}",
				"{&action=coins, &category=coins, &t=event, &tid=UA-1, &value=5}",
				"{&action=tap, &category=ui, &label=play, &t=event, &tid=UA-1}",
				"{&action=buy, &category=shop, &label=gem, &t=event, &tid=UA-1, &value=7}"), hits());
	}

	@Test
	public void enterViewSendsScreenHitOnly() {
		// enterView sends only a screenview hit, and the following event is unaffected.
		AnalyticsManager.enterView(ID, "menu");
		AnalyticsManager.logEvent(ID, "start");
		assertEquals(Arrays.asList("{&screen=menu, &t=screenview, &tid=UA-1}",
				"{&action=start, &category=start, &t=event, &tid=UA-1}"), hits());
	}

	@Test
	public void timedEventsSendOneTimingHit() {
		// Each timed event is ended twice but only the first end sends a timing hit; a plain one
		// uses its name as variable, while one with parameters uses the first as variable and the
		// second as label.
		AnalyticsManager.logTimedEvent(ID, "load");
		AnalyticsManager.logTimedEventWithParameters(ID, "level", "play", "3");
		AnalyticsManager.endTimedEvent(ID, "load");
		AnalyticsManager.endTimedEvent(ID, "level");
		AnalyticsManager.endTimedEvent(ID, "load");
		AnalyticsManager.endTimedEvent(ID, "level");
		assertEquals(Arrays.asList(
				"{&category=load, &t=timing, &tid=UA-1, &value=T, &variable=load}",
				"{&category=level, &label=3, &t=timing, &tid=UA-1, &value=T, &variable=play}"), hits());
	}

	@Test
	public void tracksEcommerceEvent() throws InterruptedException {
		// from the game thread, right after an init whose tracker is made on the UI thread
		Thread game = new Thread(() -> {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("google.application.identifier", "UA-1");
			AnalyticsManager.init("shop", BACKEND, data);
			// Revenue 4.5 is the price 1.5 times quantity 3; one transaction hit and one item hit
			// share the order id, with shipping and tax at 0.0.
			AnalyticsManager.trackEcommercEvent("shop", "o1", "play", 1.5, "gem.pack", "Gems", "EUR", 3);
		});
		game.start();
		// Joining ensures both calls returned before dispose; disposing before hits() idles still
		// leaves both hits in the log.
		game.join();
		AnalyticsManager.dispose("shop");
		assertEquals(Arrays.asList(
				"{&affiliation=play, &currency=EUR, &revenue=4.5, &shipping=0.0, &t=transaction, &tax=0.0, &tid=UA-1, &transaction=o1}",
				"{&currency=EUR, &name=Gems, &price=1.5, &quantity=3, &sku=gem.pack, &t=item, &tid=UA-1, &transaction=o1}"), hits());
	}

	@Test
	public void disposeDropsLaterCalls() {
		// After dispose, calls on the id log nothing at all.
		AnalyticsManager.dispose(ID);
		AnalyticsManager.logEvent(ID, "start");
		AnalyticsManager.enterView(ID, "menu");
		assertEquals(new ArrayList<String>(), hits());
	}
}
