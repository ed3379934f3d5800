package com.hg.android.cocos2dx.hgutil;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

/**
 * Rating prompt. Native code receives index 0 for rate and index 1 for later or cancel. Rating
 * opens rateMeURL in an external activity.
 */
public class DialogBackendRateme implements DialogBackend {

	private static final String LOG_TAG = "DialogBackend-Rateme";

	private final static String BACKEND_KEY_DEBUG_LOGS = "rateme.debug.logs";
	private final static String BACKEND_KEY_TITLE = "rateme.title";
	private final static String BACKEND_KEY_MESSAGE = "rateme.message";
	private final static String BACKEND_KEY_RATE_NOW_BUTTON = "rateme.rate.button";
	private final static String BACKEND_KEY_RATE_LATER_BUTTON = "rateme.later.button";
	private final static String BACKEND_KEY_RATE_URL = "rateme.url";

	private String mModuleIdentifier;
	private boolean mEnableLogs;

	private String dialogTitle;
	private String dialogMessage;
	private String rateMeNowButtonText;
	private String rateMeLaterButtonText;
	private Uri rateMeURL;

	private void onRatemeClicked(boolean willRate) {
		if (mEnableLogs) {
			Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onRatemeClicked()");
			Log.i(LOG_TAG, "    Will rate: " + willRate);
			Log.i(LOG_TAG, "    Thread: " + Thread.currentThread().getName() + "/"
					+ Thread.currentThread().getId());
		}

		if (willRate) {
			// inform native code: rate button (index 0) was clicked
			DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);

			// create an intent that opens the rating page
			Intent intent = new Intent(Intent.ACTION_VIEW, rateMeURL);

			// The native callback has already fired, so native code learns of the click even if
			// no activity can open the link, which is only logged.
			try {
				Application.getInstance().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): no activity opens " + rateMeURL, e);
			}
		} else {
			// inform native code: later button (index 1) was clicked
			DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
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

				rateMeNowButtonText = Utility.getStringProperty(BACKEND_KEY_RATE_NOW_BUTTON,
						backendData, "");

				rateMeLaterButtonText = Utility.getStringProperty(BACKEND_KEY_RATE_LATER_BUTTON,
						backendData, "");

				// A null default tells a missing key apart from a configured one. Any value
				// present is parsed as given.
				String rateUrl = Utility.getStringProperty(BACKEND_KEY_RATE_URL, backendData,
						null);

				if (rateUrl != null) {
					// url is set explicitly
					rateMeURL = Uri.parse(rateUrl);
				} else {
					// fall back on google play package Uri
					ApplicationInfo appInfo = Application.getInstance().getApplicationInfo();

					rateMeURL = Uri.parse("market://details?id=" + appInfo.packageName);
				}

				if (mEnableLogs) {
					Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): init()");
					Log.i(LOG_TAG, "    Title: " + dialogTitle);
					Log.i(LOG_TAG, "    Message: " + dialogMessage);
					Log.i(LOG_TAG, "    Rate Now Button: " + rateMeNowButtonText);
					Log.i(LOG_TAG, "    Rate Later Button: " + rateMeLaterButtonText);
					Log.i(LOG_TAG, "    Rateme URL: " + rateMeURL);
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
				builder.setTitle(dialogTitle);
				builder.setMessage(dialogMessage);

				// add negative button
				builder.setNegativeButton(rateMeLaterButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// there is no rating
						onRatemeClicked(false);
					}
				});

				// add positive button
				builder.setPositiveButton(rateMeNowButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onRatemeClicked(true);
					}
				});

				// add cancel listener
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// like clicking the later button
						onRatemeClicked(false);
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
