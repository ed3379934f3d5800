/*
 * Exercises BillingManager with its Google Play backend against a StandInBillingService that the
 * shadow application hands out for the Play billing bind intent. setUp inits two modules, "gp"
 * with a developer key and "nokey" without, each with consumable "coins" and managed "noads".
 * Replies are recorded as "ordinal module [strings]"; some arrive synchronously and others from
 * the backend's worker thread, so tests that wait use calls(count), which idles and polls until
 * enough replies are present. tearDown disposes both modules and drains the looper.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Billing through Google Play as the game uses it, with a stand-in for the device's billing
 * service bound in place of the Play Store's.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/** A well-formed RSA public key whose private key is gone: no signature verifies under it. */
	private static final String KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCq6ERkM0wv7R6f2Ahq2hhi59/1u7gZTnEOWgBb1uSX5ID3GWBYU3XScuuqSRM3S/vNjauHK7B/BAm10Buz4/X/4gCR2biC+TLC/xwv2qqf6d7UKgcwOSbcHKioD+vwHwXRHeq9S6yVk6G4ICoQ0g3YRf6rkaRerrzZm1u/+wGfQIDAQAB";

	/**
	 * Synchronized because the worker thread appends to it while the test thread reads.
	 */
	private final List<String> mCalls = Collections.synchronizedList(new ArrayList<String>());
	private Application mApp;
	private StandInBillingService mStore;

	@Before
	public void setUp() throws Exception {
		mApp = Robolectric.buildActivity(Application.class).setup().get();
		mStore = new StandInBillingService(mApp);
		// The price is given in millionths, 990000 for the displayed 0.99.
		mStore.addProduct("coins", "Coins", "€0.99", 990000, "EUR");
		// Registering this action and package makes bindService connect the backend to mStore
		// instead of a real store.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", "Billing"), mStore);
		BillingManager.configure((ordinal, module, strings, bytes) ->
				mCalls.add(ordinal + " " + module + (strings == null ? "" : " " + strings)));
		init("gp", KEY);
		init("nokey", null);
	}

	@After
	public void tearDown() {
		BillingManager.dispose("gp");
		BillingManager.dispose("nokey");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void init(String module, String key) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("billingmanager.consumable.item.0", "coins");
		data.put("billingmanager.managed.item.0", "noads");
		if (key != null) {
			data.put("googleplay.developer.key", key);
		}
		assertTrue(BillingManager.init(module, BillingBackendGooglePlay.class.getName(), data));
	}

	/** Idles the main looper until the condition holds (the worker thread answers on its own). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s; it returns quietly if the condition never holds,
		// leaving the next assertion to fail.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String calls(int count) throws InterruptedException {
		// Returns as soon as at least count replies exist, so extra later replies could also
		// appear.
		await(() -> mCalls.size() >= count);
		return mCalls.toString();
	}

	@Test
	public void answersWhetherPurchasesAreSupported() throws Exception {
		BillingManager.requestInAppPurchaseSupported("nokey");
		BillingManager.requestInAppPurchaseSupported("unknown");
		BillingManager.requestInAppPurchaseSupported("gp");
		// A module without a key and an unknown module both answer 0 before gp's worker answers 1.
		assertEquals("[3 nokey [0], 3 unknown [0], 3 gp [1]]", calls(3));
	}

	@Test
	public void receivesItemInformationOfTheStoresProducts() throws Exception {
		BillingManager.requestItemInformation("nokey");
		BillingManager.requestItemInformation("gp");
		// gp sends ordinal 5 per store product with id, price and title, then ordinal 4 to end the
		// list; nokey sends only the end marker.
		assertEquals("[4 nokey, 5 gp [coins, €0.99, Coins], 4 gp]", calls(3));
	}

	@Test
	public void purchaseFailsWhenCancelledOrUnverified() throws Exception {
		BillingManager.requestPurchase("nokey", "coins");
		// The keyless module fails the purchase at once with code 5, without waiting for any
		// thread.
		assertEquals("[1 nokey [coins, 5]]", mCalls.toString());

		BillingManager.requestPurchase("gp", "coins");
		// The worker starts the purchase flow through an intent sender; wait until the activity
		// has received it.
		await(() -> shadowOf(mApp).getLastIntentSenderRequest() != null);
		IntentSenderRequest request = shadowOf(mApp).getLastIntentSenderRequest();
		Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The purchase screen is built from the started intent and its result fed back under the
		// request's code, which gp reports as code 1 for coins.
		Activity screen = Robolectric.buildActivity(StandInBillingService.PurchaseScreen.class,
				screenIntent).setup().get();
		shadowOf(mApp).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());

		Intent unverified = new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// Purchase data whose signature KEY does not verify, and a success result carrying no
		// intent, are both reported as code 8.
		shadowOf(mApp).callOnActivityResult(request.requestCode, Activity.RESULT_OK, unverified);
		shadowOf(mApp).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
		assertEquals("[1 nokey [coins, 5], 1 gp [coins, 1], 1 gp [coins, 8], 1 gp [coins, 8]]",
				mCalls.toString());
	}

	@Test
	public void restoreSkipsPurchasesThatDoNotVerify() throws Exception {
		// The store now owns a coins purchase whose signature will not verify.
		mStore.addOwnedPurchase("coins", "c2lnbmF0dXJl");
		BillingManager.requestRestorePurchases("nokey");
		BillingManager.requestRestorePurchases("gp");
		// queued behind the restore on the worker thread
		BillingManager.requestInAppPurchaseSupported("gp");
		// The supported reply is queued after the restores, so seeing it alone shows neither
		// restore reported anything.
		assertEquals("[3 gp [1]]", calls(1));
	}

	@Test
	public void disposeUnbindsAndEndsTheWorkerThread() throws Exception {
		BillingManager.requestInAppPurchaseSupported("gp");
		// Waiting for one reply makes sure the worker thread exists before looking for it.
		calls(1);
		List<Thread> workers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("BillingWorkerThread")) {
				workers.add(thread);
			}
		}
		assertFalse(workers.isEmpty());

		BillingManager.dispose("gp");
		shadowOf(Looper.getMainLooper()).idle();
		// Disposing gp unbinds exactly one service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		for (Thread worker : workers) {
			// Each worker must end within 5 s of dispose.
			worker.join(5000);
			assertFalse(worker.isAlive());
		}
	}
}
