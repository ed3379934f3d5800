/*
 * Shows a catalog of other games and keeps a local copy of it in the app cache. displayMoreGames
 * runs on the UI thread and either opens MoreGamesActivity on the cached pages or, with no usable
 * cache, fires the play-button callback at once. That callback is also fired when the activity
 * returns, through the listener registered in init, and it starts a background
 * MoreGamesCacheUpdater when none is running. The updater fetches a hash file, skips the update if
 * it matches the stored hash, and otherwise downloads, verifies and extracts the zip, writing the
 * hash last. init must run first so that platform and the request code are set.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MoreGames {

	/**
	 * A low-priority one-shot thread. A new instance is made for each update because a Thread can
	 * be started only once.
	 */
	private static class MoreGamesCacheUpdater extends Thread {

		private final String	url;

		public MoreGamesCacheUpdater(String url) {
			super();
			setPriority(Thread.MIN_PRIORITY);
			this.url = url;
		}

		@Override
		public void run() {
			if (enableDebugLogs) {
				Log.i(TAG, "start downloading " + url);
			}

			// The whole URL is lowercased before ".zip" becomes ".md5". For example,
			// ".../Android.zip" is fetched as ".../android.md5", so the path casing changes as
			// well.
			String md5Url = url.toLowerCase(Locale.US).replace(".zip", ".md5");
			byte[] md5 = download(md5Url);
			if (md5 == null) {
				Log.e(TAG, "failed to load moregames md5 hash.");
				return;
			}

			// Lowercasing and trimming lets a server file with uppercase hex or a trailing newline
			// still match computeMd5's lowercase output and the stored hash.
			String md5Hash = (new String(md5)).toLowerCase(Locale.US).trim();
			// With no cache, getCachedHash gives an empty string, so any downloaded non-blank hash
			// leads to a full download.
			String md5Cached = getCachedHash();
			if (md5Hash.equals(md5Cached)) {
				if (enableDebugLogs) {
					Log.i(TAG, "moregames hash is up to date.");
				}
				return;
			}

			byte[] zip = download(url);
			if (zip == null) {
				Log.e(TAG, "failed to load moregames cache.");
				return;
			}

			// check hash
			String computedHash = computeMd5(zip).toLowerCase(Locale.US).trim();
			// The mismatch check runs before anything is deleted, so a bad download leaves the
			// existing cache untouched.
			if (!md5Hash.equals(computedHash)) {
				Log.e(TAG, "md5 hash failed. Has " + computedHash + ", expected: " + md5Hash);
				return;
			}

			File cacheDir = getMoreGamesCacheDir();
			if (cacheDir == null) {
				return;
			}

			// delete old cache
			if (cacheDir.exists()) {
				// Deletes the files listed directly in the directory and then the directory
				// itself. mkdirs then recreates it empty for extraction.
				for (File f : cacheDir.listFiles()) {
					f.delete();
				}
				cacheDir.delete();
			}
			cacheDir.mkdirs();

			// extract zip
			byte data[];
			int count;
			FileOutputStream fos;
			ZipInputStream zis = null;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(zip);
				zis = new ZipInputStream(bais);
				ZipEntry ze;
				data = new byte[1024];
				// Each file entry is copied in 1024-byte chunks. An IllegalArgumentException on
				// one entry is logged and extraction moves on to the next entry.
				while ((ze = zis.getNextEntry()) != null) {
					if (!ze.isDirectory()) {
						try {
							File dstFile = new File(cacheDir, ze.getName());
							// only write entries that stay inside the cache directory
							if (dstFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
								fos = new FileOutputStream(dstFile);
								while ((count = zis.read(data)) > 0) {
									fos.write(data, 0, count);
								}
								fos.close();
							}
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "store moregames zip #" + ze.getName(), e);
						} catch (IOException e) {
							// no md5 is stored, so the next update downloads the catalog again
							Log.e(TAG, "store moregames zip #" + ze.getName(), e);
							return;
						}
					}
					zis.closeEntry();
				}
			} catch (IOException e) {
				// A read failure in the zip stream ends the update before the hash is stored.
				Log.e(TAG, "store moregames zip", e);
				return;
			}

			// store md5 hash
			try {
				// The raw downloaded hash bytes are written last, so a hash file exists only after
				// every entry has been handled. getCachedHash lowercases and trims these bytes
				// when reading.
				File hashFile = new File(cacheDir, "md5");
				fos = new FileOutputStream(hashFile);
				fos.write(md5);
				fos.close();
			} catch (IOException e) {
				Log.e(TAG, "store moregames md5", e);
				return;
			}

			if (enableDebugLogs) {
				Log.i(TAG, "stored moregames cache. hash=" + computedHash + ", size=" + zip.length);
			}
		}
	}

	/**
	 * Each digest byte becomes two lowercase hex digits, giving a 32-character string. A negative
	 * byte such as -1 prints as "ff" because the format treats a Byte as unsigned. If MD5 is
	 * unavailable the result is empty, which fails the comparison in run.
	 */
	private static String computeMd5(byte[] bytes) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(bytes);

			StringBuilder hexString = new StringBuilder();
			byte[] digest = m.digest();
			for (byte b : digest) {
				hexString.append(String.format("%02x", b));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "compute MD5 Hash", e);
		}
		return "";
	}

	public static void configure(INativeMessageReceiver nativeMessageReceiver) {
		sNativeMessageReceiver = nativeMessageReceiver;
	}

	public static void displayMoreGames(final String moduleIdentifier) {
		final Activity mainActivity = Application.getInstance();
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				File cache = getMoreGamesCacheDir();

				// With no app cache directory there is nothing to show or store, so the game is
				// resumed through the callback right away.
				if (cache == null) {
					fireOnPlayButtonClicked(moduleIdentifier);
				} else {
					String url = String.format(Locale.US, "https://more.catalog.example/" + platform + ".zip", mainActivity.getPackageName());
					boolean loadWithUrl = true;
					// Only a .zip URL uses the local cache. Any other URL is handed to the
					// activity to load directly, with loadWithUrl still true.
					if (url.toLowerCase(Locale.US).endsWith(".zip")) {
						// Recording the URL here is what later lets fireOnPlayButtonClicked start
						// a cache update.
						moreGamesCacheUrl = url;
						// index.html missing means the catalog was never extracted. The callback
						// both resumes the game and starts the download, so a later call can show
						// the cache.
						if (!isCacheAvailable()) {
							fireOnPlayButtonClicked(moduleIdentifier);
							return;
						}
						loadWithUrl = false;
					}

					Intent webViewIntent = new Intent(Application.getInstance(), MoreGamesActivity.class);
					webViewIntent.putExtra(INTENT_EXTRA_MODULE_IDENTIFIER, moduleIdentifier);
					webViewIntent.putExtra(INTENT_EXTRA_LOAD_WITH_URL, loadWithUrl);
					webViewIntent.putExtra(INTENT_EXTRA_WEBVIEW_URL, url);
					Application.getInstance().startActivityForResult(webViewIntent, moreGamesRequestCode);
				}
			}
		});
	}

	/**
	 * The identifier is ignored. This clears the instance and unregisters the listener under the
	 * request code saved by init.
	 */
	public static void dispose(String identifier)
	{
		moreGamesInstance = null;
		PluginRegistry.unregisterActivityResultListener(moreGamesRequestCode);
	}

	/**
	 * Returns the whole response body, or null on any IOException. For an HTTP error status,
	 * getInputStream throws, so the result is also null. The stream is closed and the connection
	 * dropped even when reading fails.
	 */
	private static byte[] download(String url) {
		byte data[] = null;
		try {
			URL urlObj = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			InputStream in = urlConnection.getInputStream();
			try {
				data = readFromStream(in);
			} finally {
				in.close();
				urlConnection.disconnect();
			}

		} catch (IOException e) {
			Log.e(TAG, "MoreGames WebActivity: download " + url, e);
		}
		return data;
	}

	/**
	 * Reached when the catalog cannot be shown and when MoreGamesActivity returns, so every
	 * display path ends with CALLBACK_ON_PLAY_BUTTON_CLICKED (ordinal 0) for the module.
	 */
	private static void fireOnPlayButtonClicked(String moduleIdentifier)
{
		// one update at a time: a second one would rewrite the same cache folder
		if (moreGamesCacheUrl != null && (updateThread == null || !updateThread.isAlive())) {
			updateThread = new MoreGamesCacheUpdater(moreGamesCacheUrl);
			updateThread.start();
		}
		NativeMessageHandler.fireNativeCallback(sNativeMessageReceiver, //
				CallbackMethods.CALLBACK_ON_PLAY_BUTTON_CLICKED.ordinal(), //
				moduleIdentifier);
	}

	/**
	 * Returns an empty string when the cache directory is missing or the md5 file cannot be read,
	 * since FileNotFoundException is an IOException.
	 */
	public static String getCachedHash() {
		String result = "";
		File cacheDir = getMoreGamesCacheDir();
		if (cacheDir != null && cacheDir.exists()) {
			try {
				File hashFile = new File(cacheDir, "md5");
				FileInputStream fis = new FileInputStream(hashFile);
				byte hash[] = readFromStream(fis);
				fis.close();
				result = (new String(hash)).toLowerCase(Locale.US).trim();
			} catch (IOException e) {
				Log.e(TAG, "get cached hash", e);
			}
		}
		return result;
	}

	/**
	 * Returns cache/moregames whether or not it exists yet. It is null only when the app cache
	 * directory is null.
	 */
	private static File getMoreGamesCacheDir() {
		File cache = Application.getInstance().getCacheDir();
		if (cache != null) {
			cache = new File(cache, CACHE_SUBDIR);
		}

		return cache;
	}

	public static boolean init(final String moduleIdentifier, String backendClassName, HashMap<String, String> configProperties)
	{
		// Both settings come from the module's config map, with debug logs off and platform
		// "android" as defaults.
		enableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, configProperties, false);

		if (moreGamesInstance == null) {
			moreGamesInstance = new MoreGames();
		}

		platform = Utility.getStringProperty(BACKEND_KEY_PLATFORM, configProperties, "android");


		// The returned request code ties MoreGamesActivity's result back to this listener.
		// displayMoreGames starts the activity with it and dispose unregisters it.
		moreGamesRequestCode = PluginRegistry.registerActivityResultListener(new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				fireOnPlayButtonClicked(moduleIdentifier);
			}
		});

		return true;
	}

	/**
	 * The presence of index.html marks the cache as usable, because the activity's local page
	 * redirects to that file.
	 */
	private static boolean isCacheAvailable()
	{
		File cache = getMoreGamesCacheDir();

		if (cache == null || !cache.exists()) {
			return false;
		}

		File indexHtml = new File(cache, "index.html");
		return (indexHtml.exists());
	}

	private static byte[] readFromStream(InputStream in) throws IOException {
		// first, read stream into java memory
		byte[] data;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads until read reports end of stream (-1). The whole body is held in memory, which
		// suits the small hash file and the catalog zip.
		while ((len = in.read(buffer)) > 0) {
			baos.write(buffer, 0, len);
		}

		data = baos.toByteArray();
		baos.close();
		return data;
	}

	/**
	 * The ordinal is the callback id sent to native code, so CALLBACK_ON_PLAY_BUTTON_CLICKED goes
	 * out as 0.
	 */
	public enum CallbackMethods
	{
		CALLBACK_ON_PLAY_BUTTON_CLICKED, //
	}

	public static final String																							TAG			= "MoreGames";

	public static final String																					BACKEND_KEY_ENABLE_DEBUG_LOGS				= "moregames.debug.logs";
	public static final String																					BACKEND_KEY_PLATFORM								= "moregames.platform";

	public static final String																					INTENT_EXTRA_MODULE_IDENTIFIER	= "com.hg.moregames.extra.moduleidentifier";
	public static final String																					INTENT_EXTRA_LOAD_WITH_URL			= "com.hg.moregames.extra.loadwithUrl";
	public static final String																					INTENT_EXTRA_WEBVIEW_URL				= "com.hg.moregames.extra.url";

	public static final String																					CACHE_SUBDIR										= "moregames";

	// features
	private static boolean																							enableDebugLogs									= false;
	private static String																								platform;

	private static MoreGames																						moreGamesInstance								= null;
	private static INativeMessageReceiver																sNativeMessageReceiver = null;
	/**
	 * Stays null until displayMoreGames sees a .zip URL. Until then, the callback starts no
	 * update.
	 */
	private static String																								moreGamesCacheUrl								= null;
	/**
	 * The last updater started. It is checked with isAlive so a finished thread can be replaced.
	 */
	private static MoreGamesCacheUpdater																updateThread										= null;
	/**
	 * Stays -1 until init registers the activity-result listener.
	 */
	private static int																									moreGamesRequestCode					= -1;
}
