/*
 * Shows an informational dialog with a back button and a policy button, configured per module from
 * backendData. init reads the texts, the web view flag and the policy URL into fields on the UI
 * thread. requestDialog later builds an AlertDialog from those fields, also on the UI thread. So
 * it relies on init's runnable having run first. Each click reports a button index to native code
 * through DialogManager. The policy button also opens the URL, either in an external browser or in
 * a web view.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

public class DialogBackendInfoDialog implements DialogBackend {

	private static final String LOG_TAG = "DialogBackend-Info";

	/**
	 * Keys looked up in backendData; init passes "" or false as the default to Utility for each
	 * key.
	 */
	private final static String BACKEND_KEY_DEBUG_LOGS = "info.debug.logs";
	private final static String BACKEND_KEY_TITLE = "info.title";
	private final static String BACKEND_KEY_MESSAGE = "info.message";
	private final static String BACKEND_KEY_BACK_BUTTON = "info.back.button";
	private final static String BACKEND_KEY_POLICY_BUTTON = "info.policy.button";
	private final static String BACKEND_KEY_POLICY_URL = "info.policy.url";
	private final static String BACKEND_KEY_USE_WEBVIEW = "info.use.webview";

	private String mModuleIdentifier;
	private boolean mEnableLogs;

	private String dialogTitle;
	private String dialogMessage;
	private String dialogBackButton;
	private String dialogPolicyButton;
	/**
	 * Parsed once in init and reused by every policy click.
	 */
	private Uri policyURL;
	private boolean dialogUseWebView;

	/**
	 * The cancel listener routes here as well, so native code cannot tell a cancel from a press of
	 * the back button.
	 */
	private void onBackClicked() {
		if (mEnableLogs) {
			Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onBackClicked()");
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/"
					+ Thread.currentThread().getId());
		}

		// inform native code: back button (index 1) was clicked
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}

	/**
	 * The native callback fires before the link is opened, so native code learns of the click even
	 * when opening fails.
	 */
	private void onPolicyClicked() {
		if (mEnableLogs) {
			Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onPolicyClicked()");
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/"
					+ Thread.currentThread().getId());
		}

		// inform native code: policy button (index 0) was clicked
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);

		// create an intent that can be used to open external web browser
		try {
			// Both paths receive the policy and back button texts along with the URL string.
			if (dialogUseWebView) {
				Utility.openWebViewForUrl(dialogPolicyButton, policyURL.toString(), dialogBackButton);
			} else {

				Intent intent = new Intent(Intent.ACTION_VIEW, policyURL);

				Application.getInstance().startActivity(intent);
			}
		} catch (Exception e) {

			// The web view fallback runs only when the browser path threw. If the web view path
			// itself throws, the exception is swallowed and nothing else happens.
			if (!dialogUseWebView) {
				// some devices have no web browser. Fallback to web view...
				Utility.openWebViewForUrl(dialogPolicyButton, policyURL.toString(), dialogBackButton);
			}
		}
	};

	@Override
	public void dispose() {
		if (mEnableLogs) {
			Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): dispose()");
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/"
					+ Thread.currentThread().getId());
		}

	}

	/**
	 * All fields are assigned inside the posted runnable, so they are set on the UI thread and
	 * only once it runs, not when init returns.
	 */
	@Override
	public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
		// run on UI thread
		Application.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// cache the log flag
				mEnableLogs = Utility.getBooleanProperty(BACKEND_KEY_DEBUG_LOGS, backendData,
						false);

				// remember module identifier
				mModuleIdentifier = moduleIdentifier;

				// use properties to define dialog texts
				dialogTitle = Utility.getStringProperty(BACKEND_KEY_TITLE, backendData, "");

				dialogMessage = Utility.getStringProperty(BACKEND_KEY_MESSAGE, backendData,
						"");

				dialogBackButton = Utility.getStringProperty(BACKEND_KEY_BACK_BUTTON, backendData,
						"");

				dialogPolicyButton = Utility.getStringProperty(BACKEND_KEY_POLICY_BUTTON, backendData,
						"");

				dialogUseWebView = Utility.getBooleanProperty(BACKEND_KEY_USE_WEBVIEW, backendData,
						false);

				String policyUrl = Utility.getStringProperty(BACKEND_KEY_POLICY_URL, backendData,
						"");
				policyURL = Uri.parse(policyUrl);

				if (mEnableLogs) {
					Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): init()");
					Log.i(LOG_TAG, "    Title: " + dialogTitle);
					Log.i(LOG_TAG, "    Message: " + dialogMessage);
					Log.i(LOG_TAG, "    Back Button: " + dialogBackButton);
					Log.i(LOG_TAG, "    Policy Button: " + dialogPolicyButton);
					Log.i(LOG_TAG, "    Policy URL: " + policyURL);
					Log.i(LOG_TAG, "    Use Webview: " + dialogUseWebView);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/"
							+ Thread.currentThread().getId());
				}
			}
		});
	}

	@Override
	public void requestDialog(final int requestType) {
		// run on UI thread
		Application.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mEnableLogs) {
					Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): requestDialog()");
					Log.i(LOG_TAG, "    RequestType: " + requestType);
					Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/"
							+ Thread.currentThread().getId());
				}

				// create dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());
				// requestType is only logged; every request builds the same dialog from the fields
				// init stored.
				builder.setTitle(dialogTitle);
				builder.setMessage(dialogMessage);
				// add back button
				builder.setPositiveButton(dialogBackButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onBackClicked();
					}
				});
				// add policy button
				builder.setNegativeButton(dialogPolicyButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onPolicyClicked();
					}
				});
				// Cancelling, for example with the device back key, reports the same as the back
				// button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						onBackClicked();
					}
				});

				builder.create();

				// This is the Android-way: simply show the dialog without callbacks. The dialog will
				// be dismissed when the user clicks one of its buttons.
				builder.show();
			}
		});
	}
}
