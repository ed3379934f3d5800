/*
 * Drives the banner and interstitial managers through their AdMob backends inside a Robolectric
 * activity and records every message they send back to the game. setUp builds the activity, keeps
 * its layout and gives both managers one receiver that appends to mCalls; tearDown disposes both
 * ids and drains the main looper. The managers do their view and loading work on the main looper,
 * so each test calls idle() between a manager call and the assertions on views, readiness or
 * messages.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banners and interstitials of the AdMob backends, played from the game's side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdTest {
	/**
	 * Messages in arrival order, compared through toString, so "[0:banner]" means exactly one
	 * message, ordinal 0, for id "banner", with no strings.
	 */
	private final ArrayList<String> mCalls = new ArrayList<String>();
	private RelativeLayout mLayout;

	@Before
	public void setUp() {
		mLayout = Robolectric.buildActivity(Application.class).setup().get().getLayout();
		// Strings are appended after a second colon only when non-null, in their toString form,
		// giving entries such as "1:banner:[N]" for an error code N.
		INativeMessageReceiver receiver = (ordinal, id, strings, bytes) -> mCalls.add(ordinal + ":" + id + (strings == null ? "" : ":" + strings));
		AdManager.configure(receiver);
		InterstitialManager.configure(receiver);
	}

	@After
	public void tearDown() {
		// Disposing ids a test never inited or already disposed is part of every teardown; the
		// idle lets the posted removals run before the next test builds a new activity.
		AdManager.dispose("banner");
		InterstitialManager.dispose("inter");
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper so far, which is where the managers' posted
		// work executes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A backend config holding only the ad unit key; the failing tests pass an empty id.
	 */
	private static HashMap<String, String> adUnit(String id) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("admob.adunit.id", id);
		return data;
	}

	/** Inits the banner and answers its border: remove-ads button, offline banner, ad view. */
	private ViewGroup initBanner(String adUnitId) {
		// The count taken before init lets the assertion below prove exactly one view was added
		// and find it at that index.
		int children = mLayout.getChildCount();
		assertTrue(AdManager.init("banner", "com.hg.android.cocos2dx.hgutil.AdBackendAdMob", adUnit(adUnitId)));
		idle();
		assertEquals(children + 1, mLayout.getChildCount());
		return (ViewGroup) mLayout.getChildAt(children);
	}

	@Test
	public void bannerShowsReceivedAdAndIsDisposed() {
		ViewGroup border = initBanner("unit-1");
		// The border stays hidden until visibility is requested and an ad has arrived.
		assertEquals(View.GONE, border.getVisibility());
		AdManager.setAdVisibility("banner", true);
		AdManager.requestAd("banner");
		idle();
		assertEquals(View.VISIBLE, border.getVisibility());
		assertEquals("[0:banner]", mCalls.toString());
		// Child 1 is the offline banner, hidden once a real ad is shown.
		assertEquals(View.GONE, border.getChildAt(1).getVisibility());
		// 640 by 100 pixels matches a 320 by 50 dp banner scaled by xhdpi's density of 2.
		assertEquals(640, AdManager.getAdWidth("banner"));
		assertEquals(100, AdManager.getAdHeight("banner"));

		AdManager.dispose("banner");
		idle();
		// Dispose detaches the border from the layout once the looper runs.
		assertNull(border.getParent());
	}

	@Test
	public void emptyAdUnitFailsWithOfflineBannerAndUnknownClassFailsInit() {
		// An unknown backend class makes init fail and leaves no banner under the id, so its width
		// reads 0.
		assertFalse(AdManager.init("banner", "com.hg.android.cocos2dx.hgutil.NoSuchBackend", adUnit("unit-1")));
		assertEquals(0, AdManager.getAdWidth("banner"));

		ViewGroup border = initBanner("");
		View offlineBanner = border.getChildAt(1);
		offlineBanner.setVisibility(View.GONE); // as when an earlier ad was shown
		AdManager.requestAd("banner");
		idle();
		// A failed load is reported as ordinal 1 with the invalid-request error's ordinal as its
		// only string.
		assertEquals("[1:banner:[" + AdManager.AdError.AD_ERROR_INVALID_REQUEST.ordinal() + "]]", mCalls.toString());
		// On failure the offline banner is shown again even though it had been hidden.
		assertEquals(View.VISIBLE, offlineBanner.getVisibility());
	}

	@Test
	public void removeAdButtonReportsTapsAndSpins() {
		View button = initBanner("unit-1").getChildAt(0);
		button.performClick();
		// The tap is reported as ordinal 5 without idling, so the click reaches the receiver
		// directly.
		assertEquals("[5:banner]", mCalls.toString());

		AdManager.startRemoveAdButtonAnimation("banner");
		idle();
		assertNotNull(button.getAnimation());
		// While spinning the button can't be tapped; stopping with true restores both the
		// animation state and clickability.
		assertFalse(button.isClickable());
		AdManager.stopRemoveAdButtonAnimation("banner", true);
		idle();
		assertNull(button.getAnimation());
		assertTrue(button.isClickable());

		// no ads found: the button goes and spins no more
		AdManager.startRemoveAdButtonAnimation("banner");
		// The three calls are queued without idling, so the second start runs after stop(false)
		// has removed the button and does not animate it.
		AdManager.stopRemoveAdButtonAnimation("banner", false);
		AdManager.startRemoveAdButtonAnimation("banner");
		idle();
		assertEquals(View.GONE, button.getVisibility());
		assertNull(button.getAnimation());
	}

	@Test
	public void interstitialLoadsShowsAndCloses() {
		assertTrue(InterstitialManager.init("inter", "com.hg.android.cocos2dx.hgutil.InterstitialBackendAdMob", adUnit("unit-2")));
		// postInit's load answers the request made meanwhile
		InterstitialManager.postInit();
		InterstitialManager.requestInterstitial("inter");
		// Loading runs on the main looper, so nothing is ready before the idle.
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
		idle();
		assertEquals("[0:inter]", mCalls.toString());
		assertTrue(InterstitialManager.isInterstitialReady("inter"));

		InterstitialManager.showInterstitial("inter");
		idle();
		// Showing reports ordinal 4 and uses up the loaded ad, so it is no longer ready.
		assertEquals("[0:inter, 4:inter]", mCalls.toString());
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
		// The interstitial is shown as a dialog; dismissing it reports ordinal 5.
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("[0:inter, 4:inter, 5:inter]", mCalls.toString());
	}

	@Test
	public void interstitialWithoutAdUnitFails() {
		// Init's result is not checked here; the empty ad unit only shows up when a request is
		// made.
		InterstitialManager.init("inter", "com.hg.android.cocos2dx.hgutil.InterstitialBackendAdMob", adUnit(""));
		InterstitialManager.requestInterstitial("inter");
		idle();
		// The request fails with ordinal 3 and the invalid-request error's ordinal.
		assertEquals("[3:inter:[" + InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_INVALID_REQUEST.ordinal() + "]]", mCalls.toString());
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}
}
