/*
 * Shows the game catalog full screen in a WebView, next to a play button. It reads the module
 * identifier, the URL and the load-mode flag from the extras that MoreGames.displayMoreGames puts
 * in the intent. It then loads either that URL or a local redirect page inside the extracted cache
 * folder. The play button, back key and gamepad buttons all finish the activity. Finishing returns
 * control to the caller, whose activity-result listener resumes the game. System bars are hidden
 * again whenever they reappear or the window regains focus.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hg.android.cocos2dx.Application;

import java.io.File;

public class MoreGamesActivity extends Activity {

	private String																	mModuleIdentifier;
	private String																	mWebviewUrl;
	private ImageButton															mPlayButton;
	private boolean																	mLoadWithUrl	= false;

	@SuppressLint("NewApi")
	private void hideSystemUI()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().hide();
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decor = getWindow().getDecorView();
			int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					// Hide the nav bar and status bar
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			decor.setSystemUiVisibility(options);
		}
	}

	private void onPlayButtonClicked()
	{
		// Finishing delivers the activity result that MoreGames.init listens for, which fires the
		// play-button callback and may start a cache update.
		finish();
	}

	/**
	 * Builds the same path as MoreGames.getMoreGamesCacheDir. The two must agree, or the local
	 * page would look outside the folder the updater extracts into.
	 */
	public File getMoreGamesCacheDir()
	{
		File cache = getCacheDir();
		if (cache != null)
		{
			cache = new File(cache, MoreGames.CACHE_SUBDIR);
		}

		return cache;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			mModuleIdentifier = intent.getStringExtra(MoreGames.INTENT_EXTRA_MODULE_IDENTIFIER);
			mWebviewUrl = intent.getStringExtra(MoreGames.INTENT_EXTRA_WEBVIEW_URL);
			mLoadWithUrl = intent.getBooleanExtra(MoreGames.INTENT_EXTRA_LOAD_WITH_URL, false);
		}
		if (mModuleIdentifier == null)
		{
			mModuleIdentifier = "<unknown>";
		}

		setContentView(R.layout.moregames);

		hideSystemUI();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Note that system bars will only be "visible" if none of the
					// LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						// The system bars became visible again, hide them.
						hideSystemUI();
					}
				}
			});
		}

		mPlayButton = findViewById(R.id.playButton);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// When the game activity's content view exists, its size replaces the display metrics used
		// to size the button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View mainView = Application.getInstance().findViewById(android.R.id.content);
			if (mainView != null) {
				screenHeight = mainView.getHeight();
				screenWidth = mainView.getWidth();
			}
		}

		// In landscape the button spans the full height and is pinned right, with its width scaled
		// to the drawable's aspect ratio. For example, a 200x400 drawable at height 1080 gives
		// width round(200*1080/400) = 540. In portrait, a 400x200 drawable at width 720 gives
		// height 360.
		if (screenWidth > screenHeight) {
			int width = Math.round((float) (mPlayButton.getBackground().getIntrinsicWidth() * screenHeight)
					/ mPlayButton.getBackground().getIntrinsicHeight());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, screenHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mPlayButton.setLayoutParams(params);
		} else {
			int height = Math.round((float) (mPlayButton.getBackground().getIntrinsicHeight() * screenWidth)
					/ mPlayButton.getBackground().getIntrinsicWidth());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, height);
			mPlayButton.setLayoutParams(params);
		}

		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayButtonClicked();
			}
		});
		mPlayButton.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;

				// Back and the listed gamepad buttons finish the activity and consume the key.
				// Other keys return false, so D-pad focus movement still works.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_C:
				case KeyEvent.KEYCODE_BUTTON_X:
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_Z:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					onPlayButtonClicked();
					break;
				default:
					ret = false;
				}

				return ret;
			}
		});

		WebView webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A page load error only shows its description as a short toast. The activity
				// stays open.
				Toast.makeText(MoreGamesActivity.this, description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				boolean result = false;

				if ((url == null) || !url.startsWith("file://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
						result = true;
					} catch (ActivityNotFoundException e) {
						if (url != null && url.startsWith("market://")) {
							String httpUrl = url.replace("market://", "http://");
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
								result = true;
							} catch (ActivityNotFoundException f) {

							}
						}
					}
				}

				return result;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = true;
				switch (keyCode) {
				// Back on the WebView closes the activity rather than stepping back through page
				// history.
				case KeyEvent.KEYCODE_BACK:
					Log.e("cc", "webView down");
					onPlayButtonClicked();
					break;
				default:
					ret = false;
				}

				return ret;
			}
		});

		// The remote URL is used only when the flag is set and a URL was passed. Otherwise a small
		// page redirects at once to index.html, with the package name as its source parameter.
		if (mLoadWithUrl && mWebviewUrl != null) {
			webView.loadUrl(mWebviewUrl);
		} else {
			File cacheDir = getMoreGamesCacheDir();

			String localUrl = "index.html" + "?source=" + getPackageName();
			String html = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL=" + localUrl + "\"></head>";
			html += "<body style=\"background-image: url('back.gif');\"></body></html>";
			webView.loadDataWithBaseURL("file://" + cacheDir + "/", html, "text/html", "UTF-8", null);
		}
		webView.setBackgroundColor(0xff7b7b7e);

		// Left from the WebView and right from the button move focus between the two, and the
		// button starts focused for key and gamepad input.
		webView.setNextFocusLeftId(R.id.playButton);
		mPlayButton.setNextFocusRightId(R.id.webView);
		mPlayButton.setFocusableInTouchMode(true);
		mPlayButton.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mPlayButton != null) {
			// Focus is given back to the play button on each resume, so the key listeners keep
			// working after returning to the activity.
			mPlayButton.requestFocus();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reapplied only when focus is gained, since dialogs or the shade can restore the
			// system bars.
			hideSystemUI();
		}
	}

}
