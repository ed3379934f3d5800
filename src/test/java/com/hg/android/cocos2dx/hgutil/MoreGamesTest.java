/*
 * Runs MoreGames against a local https server that answers paths from mServed and records each
 * requested path in mRequests. The JVM's https proxy is set to a small CONNECT proxy on loopback
 * that pipes every tunnel to that server, and the default https socket factory uses a context that
 * trusts the test's own certificate, so the catalog downloads land on the server. display() asks
 * for the games, idles the main looper and waits for the cache updater thread; tests then check
 * what was reported, fetched and written to the cache folder. stop() restores the proxy properties
 * and socket factory and closes both servers.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.hg.android.cocos2dx.Application;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The catalog host is answered by an https server on this machine, reached through a tunnelling
 * proxy set as the JVM's https proxy, with a certificate for the host that the test makes and trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	/**
	 * Holds "ordinal:id" only; any strings are dropped.
	 */
	private final ArrayList<String> mHeard = new ArrayList<String>();
	/**
	 * Server handler threads append here while the test reads it.
	 */
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();
	/**
	 * Request path to response body; a path with no body gets a 404.
	 */
	private final Map<String, byte[]> mServed = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Static, so keytool runs once and every test shares one certificate.
	 */
	private static SSLContext sTls;
	private HttpsServer mServer;
	private ServerSocket mProxy;
	private SSLSocketFactory mDefaultSocketFactory;
	private Application mApp;
	private File mCache;

	@Before
	public void start() throws Exception {
		// Port 0 picks any free port on 127.0.0.1.
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			mRequests.add(path);
			byte[] body = mServed.get(path);
			// A length of -1 sends a 404 without a body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		mServer.start();
		mProxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		// The accept loop ends when stop() closes mProxy and accept throws.
		new Thread(() -> {
			try {
				while (true) {
					// a CONNECT request's header ends with an empty line; the tunnel then leads to the server
					Socket client = mProxy.accept();
					InputStream in = client.getInputStream();
					StringBuilder header = new StringBuilder();
					// Reading byte by byte up to the blank line leaves the TLS bytes that follow
					// unread for the tunnel; the requested host and port are ignored.
					for (int c; !header.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0;) {
						header.append((char) c);
					}
					Socket target = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort());
					// The client only starts TLS after this reply, so it must precede the pipes.
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					// One pump thread per direction.
					tunnel(client, target);
					tunnel(target, client);
				}
			} catch (IOException closed) {
			}
		}).start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(mProxy.getLocalPort()));
		// Kept so stop() can put the previous factory back.
		mDefaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());

		mApp = Robolectric.buildActivity(Application.class).setup().get();
		// The folder MoreGames stores the unzipped catalog and its md5 in.
		mCache = new File(mApp.getCacheDir(), MoreGames.CACHE_SUBDIR);
		MoreGames.configure((ordinal, id, strings, bytes) -> mHeard.add(ordinal + ":" + id));
		// No backend class is passed for MoreGames.
		assertTrue(MoreGames.init("mg", null, new HashMap<String, String>()));
	}

	@After
	public void stop() throws IOException {
		MoreGames.dispose("mg");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultSocketFactory);
		mServer.stop(0);
		mProxy.close();
	}

	private static void tunnel(Socket from, Socket to) {
		new Thread(() -> {
			// Closing both sockets when one direction reaches end of stream also ends the opposite
			// pump.
			try (Socket a = from; Socket b = to) {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException closed) {
			}
		}).start();
	}

	/** A key and certificate for the catalog host, made once with the JDK's keytool and trusted. */
	private static SSLContext tls() throws Exception {
		if (sTls == null) {
			File store = new File(Files.createTempDirectory("catalog").toFile(), "catalog.p12");
			char[] password = "changeit".toCharArray();
			// keytool writes a fresh RSA key pair and self-signed certificate into a temporary
			// PKCS12 store; the same store then serves as both key and trust material.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storepass", "changeit", "-keyalg", "RSA",
					"-dname", "CN=more.catalog.example", "-ext", "SAN=dns:more.catalog.example").inheritIO().start();
			// Exit code 0 confirms the store was written.
			assertEquals(0, keytool.waitFor());
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			sTls = SSLContext.getInstance("TLS");
			sTls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return sTls;
	}

	private void display() throws Exception {
		MoreGames.displayMoreGames("mg");
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The updater is found by its class's simple name and given up to 10 s to finish.
			if (t.getClass().getSimpleName().equals("MoreGamesCacheUpdater")) {
				t.join(10000);
				assertFalse("cache updater still running", t.isAlive());
			}
		}
	}

	/**
	 * Lower-case hex, two digits per byte, matching the form the cached hash is compared against.
	 */
	private static String md5(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void noCacheReportsPlayAndDownloadsCheckedZip() throws Exception {
		// One normal page and one entry whose name climbs out of the cache folder.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("index.html"));
			zos.write("<h1>games</h1>".getBytes());
			zos.putNextEntry(new ZipEntry("../escape.html"));
			zos.write("x".getBytes());
		}
		mServed.put("/android.zip", zip.toByteArray());
		// A checksum that does not match the zip.
		mServed.put("/android.md5", "0123456789abcdef0123456789abcdef".getBytes());

		display();
		// With no cache, play is reported right away; the md5 and then the zip are fetched, but
		// the mismatch leaves no cache folder.
		assertEquals("[0:mg]", mHeard.toString());
		assertEquals("[/android.md5, /android.zip]", mRequests.toString());
		assertFalse(mCache.exists());

		String hash = md5(zip.toByteArray());
		// Upper case with a trailing newline is still accepted, and the hash is stored in lower
		// case.
		mServed.put("/android.md5", (hash.toUpperCase() + "\n").getBytes());
		display();
		assertEquals("[0:mg, 0:mg]", mHeard.toString());
		// Two requests per display, md5 then zip.
		assertEquals(4, mRequests.size());
		assertEquals("<h1>games</h1>", new String(Files.readAllBytes(new File(mCache, "index.html").toPath())));
		assertEquals(hash, MoreGames.getCachedHash());
		// The climbing entry was not written outside the cache folder.
		assertFalse(new File(mApp.getCacheDir(), "escape.html").exists());

		// an entry that can't be written (its folder isn't in the zip) stores no hash, so the next update loads it again
		zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("img/logo.png"));
			zos.write("PNG".getBytes());
		}
		mServed.put("/android.zip", zip.toByteArray());
		mServed.put("/android.md5", md5(zip.toByteArray()).getBytes());
		// Deleting the index sends the next display down the no-cache path again.
		new File(mCache, "index.html").delete();
		display();
		assertEquals(6, mRequests.size());
		// After the failed write the stored hash is empty.
		assertEquals("", MoreGames.getCachedHash());
	}

	@Test
	public void cachedIndexOpensActivityWhoseResultReportsPlay() throws Exception {
		// The cache holds an empty index and the md5 "abc", the same value the server offers.
		mCache.mkdirs();
		new FileOutputStream(new File(mCache, "index.html")).close();
		try (FileOutputStream fos = new FileOutputStream(new File(mCache, "md5"))) {
			fos.write("abc".getBytes());
		}
		mServed.put("/android.md5", "abc".getBytes());

		display();
		// With a cached index nothing is reported yet; instead MoreGamesActivity is started for a
		// result.
		assertEquals("[]", mHeard.toString());
		IntentForResult started = shadowOf(mApp).getNextStartedActivityForResult();
		assertEquals(MoreGamesActivity.class.getName(), started.intent.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(MoreGamesActivity.class, started.intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		// The page is loaded with the cache folder as base and redirects to index.html tagged with
		// the package name.
		assertEquals("file://" + mCache + "/", page.baseUrl);
		assertTrue(page.data, page.data.contains("URL=index.html?source=" + mApp.getPackageName()));
		activity.findViewById(R.id.playButton).performClick();
		// The play button finishes the activity.
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(MoreGamesActivity.class, started.intent).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key finishes it as well.
		assertTrue(activity.isFinishing());

		// the result reports the play button and refreshes the cache: an unchanged md5 loads no zip
		shadowOf(mApp).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		display();
		assertEquals("[0:mg]", mHeard.toString());
		// Across the whole test only one md5 request was made and no zip was fetched.
		assertEquals("[/android.md5]", mRequests.toString());

		MoreGames.dispose("mg");
		// A result arriving after dispose reports nothing.
		shadowOf(mApp).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("[0:mg]", mHeard.toString());
	}
}
