/*
 * Drives DialogManager's info and rate-me backends: each test inits an id from key/value pairs,
 * requests the default dialog, idles the main looper and presses a button on the latest
 * AlertDialog. The receiver records "ordinal:id:strings", so a press is heard as, for example,
 * "0:info:[1]". Activities started by a press are read from the activity's shadow;
 * checkActivities(true) makes starting an activity nothing resolves fail, which forces the
 * fallback paths, and stop() switches it off again.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.hg.android.cocos2dx.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** The game asks for the info and rate-me dialogs and hears which button was pressed. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	private final ArrayList<String> mHeard = new ArrayList<String>();
	private Application mApp;

	@Before
	public void start() {
		mApp = Robolectric.buildActivity(Application.class).setup().get();
		DialogManager.configure((ordinal, id, strings, bytes) -> mHeard.add(ordinal + ":" + id + ":" + strings));
	}

	@After
	public void stop() {
		DialogManager.dispose("info");
		DialogManager.dispose("rate");
		// Turns off the check on started activities so one test's setting can't reach the next.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	/**
	 * keyValues alternates key and value; an odd count would index past the end.
	 */
	private AlertDialog show(String id, String backend, String... keyValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		assertTrue(DialogManager.init(id, "com.hg.android.cocos2dx.hgutil." + backend, data));
		DialogManager.requestDialog(DialogManager.DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal(), id);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog just requested is the most recent alert dialog once the looper has run.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastHeard() {
		// Removing the entry means each check sees only what the latest press reported.
		return mHeard.remove(mHeard.size() - 1);
	}

	private String webViewUrl() {
		shadowOf(Looper.getMainLooper()).idle();
		// The fallback page is the dialog's custom view, a WebView whose last loaded URL is read
		// back.
		WebView view = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void infoDialogShowsTextsAndReportsBack() {
		// An unknown backend class makes init fail.
		assertFalse(DialogManager.init("info", "com.hg.NoSuchDialog", new HashMap<String, String>()));
		AlertDialog dialog = show("info", "DialogBackendInfoDialog", "info.title", "About", "info.message", "v1",
				"info.back.button", "Back", "info.policy.button", "Policy", "info.policy.url", "http://p.example/");
		assertEquals("About", shadowOf(dialog).getTitle());
		assertEquals("v1", shadowOf(dialog).getMessage());
		// The back text goes on the positive button and the policy text on the negative one; back
		// is heard as [1].
		assertEquals("Back", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Policy", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[0:info:[1]]", mHeard.toString());
	}

	@Test
	public void infoPolicyOpensBrowserOrWebView() {
		String[] data = { "info.policy.button", "Policy", "info.policy.url", "http://p.example/" };
		click(show("info", "DialogBackendInfoDialog", data), AlertDialog.BUTTON_NEGATIVE);
		// The policy button is heard as [0] and opens the policy URL in a browser view intent.
		assertEquals("0:info:[0]", lastHeard());
		Intent browser = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://p.example/", browser.getDataString());

		// no browser answers: the policy opens in a web view
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(show("info", "DialogBackendInfoDialog", data), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0:info:[0]", lastHeard());
		// With no activity to receive the view intent the same URL is loaded into a web view
		// dialog.
		assertEquals("http://p.example/", webViewUrl());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// web view chosen up front
		click(show("info", "DialogBackendInfoDialog", "info.use.webview", "true", "info.policy.url", "http://w.example/"),
				AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0:info:[0]", lastHeard());
		assertEquals("http://w.example/", webViewUrl());
		// With the web view chosen up front no browser intent is started.
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void ratemeRatesOrPostpones() {
		AlertDialog dialog = show("rate", "DialogBackendRateme", "rateme.title", "Like it?", "rateme.rate.button", "Rate",
				"rateme.later.button", "Later");
		assertEquals("Like it?", shadowOf(dialog).getTitle());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Rate is heard as [0] and by default opens the store page for this app's package.
		assertEquals("0:rate:[0]", lastHeard());
		assertEquals("market://details?id=" + mApp.getPackageName(),
				shadowOf(mApp).getNextStartedActivity().getDataString());

		click(show("rate", "DialogBackendRateme", "rateme.url", "http://r.example/"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0:rate:[0]", lastHeard());
		// A configured rateme.url replaces the store page.
		assertEquals("http://r.example/", shadowOf(mApp).getNextStartedActivity().getDataString());

		// no app opens the link: the click is still reported
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(show("rate", "DialogBackendRateme"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("0:rate:[0]", lastHeard());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		click(show("rate", "DialogBackendRateme"), AlertDialog.BUTTON_NEGATIVE);
		// Later is heard as [1].
		assertEquals("0:rate:[1]", lastHeard());
		show("rate", "DialogBackendRateme").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the dialog is heard as [1] too, the same as Later.
		assertEquals("[0:rate:[1]]", mHeard.toString());
	}
}
