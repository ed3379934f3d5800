package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.hg.android.cocos2dx.Application;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The catalog host is answered by a server on this machine, reached as the JVM's http proxy. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	private final ArrayList<String> mHeard = new ArrayList<String>();
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();
	private final Map<String, byte[]> mServed = new ConcurrentHashMap<String, byte[]>();
	private HttpServer mServer;
	private Application mApp;
	private File mCache;

	@Before
	public void start() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			mRequests.add(path);
			byte[] body = mServed.get(path);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));

		mApp = Robolectric.buildActivity(Application.class).setup().get();
		mCache = new File(mApp.getCacheDir(), MoreGames.CACHE_SUBDIR);
		MoreGames.configure((ordinal, id, strings, bytes) -> mHeard.add(ordinal + ":" + id));
		assertTrue(MoreGames.init("mg", null, new HashMap<String, String>()));
	}

	@After
	public void stop() {
		MoreGames.dispose("mg");
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	private void display() throws Exception {
		MoreGames.displayMoreGames("mg");
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("MoreGamesCacheUpdater")) {
				t.join(10000);
				assertFalse("cache updater still running", t.isAlive());
			}
		}
	}

	private static String md5(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void noCacheReportsPlayAndDownloadsCheckedZip() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("index.html"));
			zos.write("<h1>games</h1>".getBytes());
			zos.putNextEntry(new ZipEntry("../escape.html"));
			zos.write("x".getBytes());
		}
		mServed.put("/android.zip", zip.toByteArray());
		mServed.put("/android.md5", "0123456789abcdef0123456789abcdef".getBytes());

		display();
		assertEquals("[0:mg]", mHeard.toString());
		assertEquals("[/android.md5, /android.zip]", mRequests.toString());
		assertFalse(mCache.exists());

		String hash = md5(zip.toByteArray());
		mServed.put("/android.md5", (hash.toUpperCase() + "\n").getBytes());
		display();
		assertEquals("[0:mg, 0:mg]", mHeard.toString());
		assertEquals(4, mRequests.size());
		assertEquals("<h1>games</h1>", new String(Files.readAllBytes(new File(mCache, "index.html").toPath())));
		assertEquals(hash, MoreGames.getCachedHash());
		assertFalse(new File(mApp.getCacheDir(), "escape.html").exists());
	}

	@Test
	public void cachedIndexOpensActivityWhoseResultReportsPlay() throws Exception {
		mCache.mkdirs();
		new FileOutputStream(new File(mCache, "index.html")).close();
		try (FileOutputStream fos = new FileOutputStream(new File(mCache, "md5"))) {
			fos.write("abc".getBytes());
		}
		mServed.put("/android.md5", "abc".getBytes());

		display();
		assertEquals("[]", mHeard.toString());
		IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
		assertEquals(MoreGamesActivity.class.getName(), started.intent.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(MoreGamesActivity.class, started.intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("file://" + mCache + "/", page.baseUrl);
		assertTrue(page.data, page.data.contains("URL=index.html?source=" + mApp.getPackageName()));
		activity.findViewById(R.id.playButton).performClick();
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(MoreGamesActivity.class, started.intent).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// the result reports the play button and refreshes the cache: an unchanged md5 loads no zip
		shadowOf(mApp).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		display();
		assertEquals("[0:mg]", mHeard.toString());
		assertEquals("[/android.md5]", mRequests.toString());

		MoreGames.dispose("mg");
		shadowOf(mApp).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("[0:mg]", mHeard.toString());
	}
}
