package com.hg.android.cocos2dx.hgutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;
import java.util.UUID;

public class Utility {

	private static final String PREFERENCES_NAME = "hgutil";
	private static final String PREFERENCE_KEY_UUID = "uuid";

	/**
	 * The value stored under key, or defaultValue when there is no data or no such key.
	 */
	public static String getStringProperty(String key, HashMap<String, String> data, String defaultValue) {
		if (data == null) {
			return defaultValue;
		}
		String value = data.get(key);
		return (value != null) ? value : defaultValue;
	}

	/**
	 * "true" (in any case) and "1" are true, any other value false; defaultValue when unset.
	 */
	public static boolean getBooleanProperty(String key, HashMap<String, String> data, boolean defaultValue) {
		String value = getStringProperty(key, data, null);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public static String getThreadInfo() {
		return Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
	}

	public static boolean isRunningOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * An id made once and kept for this install.
	 */
	public static synchronized String getUuid() {
		SharedPreferences prefs = Application.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String uuid = prefs.getString(PREFERENCE_KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(PREFERENCE_KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * Shows the url in a web view under the title, with a back button that closes it.
	 */
	public static void openWebViewForUrl(final String title, final String url, final String backButtonText) {
		final Application activity = Application.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = new WebView(activity);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setView(webView);
				builder.setPositiveButton(backButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
	}
}
