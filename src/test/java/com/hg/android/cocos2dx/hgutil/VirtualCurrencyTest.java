/*
 * Each test starts an Application activity, gives VirtualCurrencyManager a receiver that logs
 * callbacks, inits the SponsorPay backend with an application id, token and currency name, and
 * checks the offer wall and currency updates. Currency is credited through
 * SPVirtualCurrencyConnector against the credentials the manager hands back, and idle runs posted
 * main-looper work before each check. tearDown disposes the backend, runs what that posts, and
 * then unsets the receiver.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's side of VirtualCurrencyManager with the SponsorPay backend, started through Application.
 * The receiver records "ordinal:identifier:strings"; ordinal 0 is a currency update, 1 the wall closed.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyTest {

	private static final String ID = "currency";

	/**
	 * Holds "ordinal:id:strings"; strings print as null or as a bracketed list such as [4].
	 */
	private final ArrayList<String> mReceived = new ArrayList<String>();
	private Application mApp;

	@Before
	public void setUp() {
		mApp = Robolectric.buildActivity(Application.class).setup().get();
		VirtualCurrencyManager.configure(new INativeMessageReceiver() {
			@Override
			public void onNativeMessageReceived(int ordinal, String id, ArrayList<String> strings, ArrayList<byte[]> bytes) {
				mReceived.add(ordinal + ":" + id + ":" + strings);
			}
		});
	}

	@After
	public void tearDown() {
		VirtualCurrencyManager.dispose(ID);
		idle();
		VirtualCurrencyManager.configure(null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String init(String applicationIdentifier) {
		HashMap<String, String> data = new HashMap<String, String>();
		// A null id leaves the key out; init still returns true, but no credentials come back.
		if (applicationIdentifier != null) {
			data.put("sponsorpay.application.identifier", applicationIdentifier);
		}
		data.put("sponsorpay.security.token", "secret");
		data.put("sponsorpay.currency.name", "Gems");
		assertTrue(VirtualCurrencyManager.init(ID, VirtualCurrencyBackendSponsorpay.class.getName(), data));
		idle();
		return VirtualCurrencyManager.getCredentials(ID);
	}

	private String requestCurrencyUpdate() {
		// Cleared first, so the returned text holds only this update's callbacks.
		mReceived.clear();
		VirtualCurrencyManager.requestCurrencyUpdate(ID);
		idle();
		return mReceived.toString();
	}

	private IntentForResult requestOffers() {
		VirtualCurrencyManager.requestOffers(ID);
		idle();
		// null when no screen was started, as with no application id.
		return shadowOf(mApp).getNextStartedActivityForResult();
	}

	@Test
	public void initStartsSponsorPayAndAnswersItsCredentials() {
		String credentials = init("app-1");
		assertNotNull(credentials);
		assertEquals(SponsorPay.getCurrentCredentials(), credentials);
	}

	@Test
	public void offerWallResultAsksForCurrencyAndReportsClosed() {
		String credentials = init("app-1");
		IntentForResult started = requestOffers();
		assertEquals("com.sponsorpay.publisher.OFFER_WALL", started.intent.getAction());

		SPVirtualCurrencyConnector.credit(credentials, 4);
		shadowOf(mApp).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		// The wall's close (1) is reported before the update (0) carrying the 4 credited while it
		// was open.
		assertEquals("[1:currency:null, 0:currency:[4]]", mReceived.toString());
	}

	@Test
	public void offerWallWithoutApplicationIdIsClosedAtOnce() {
		assertNull(init(null));
		assertNull(requestOffers());
		assertEquals("[1:currency:null]", mReceived.toString());
	}

	@Test
	public void currencyUpdateRoundsAndDropsNothingAndErrors() {
		String credentials = init("app-1");
		SPVirtualCurrencyConnector.credit(credentials, 2.5);
		// A credit of 2.5 is rounded to 3.
		assertEquals("[0:currency:[3]]", requestCurrencyUpdate());
		SPVirtualCurrencyConnector.credit(credentials, 0.4);
		// A credit of 0.4 rounds to 0, and a zero update is not reported.
		assertEquals("[]", requestCurrencyUpdate());
		SPVirtualCurrencyConnector.credit(credentials, 5);
		SPVirtualCurrencyConnector.failNextFetch(credentials, "server down");
		// A failed fetch reports nothing.
		assertEquals("[]", requestCurrencyUpdate());
	}

	@Test
	public void disposedBackendStopsListening() {
		String credentials = init("app-1");
		IntentForResult started = requestOffers();
		VirtualCurrencyManager.dispose(ID);
		idle();

		SPVirtualCurrencyConnector.credit(credentials, 7);
		// Asking SponsorpayManager directly, past the disposed backend, still reaches no receiver.
		SponsorpayManager.sharedInstance().requestCurrencyUpdate();
		shadowOf(mApp).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("[]", mReceived.toString());
	}
}
