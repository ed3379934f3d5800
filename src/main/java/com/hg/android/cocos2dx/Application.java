package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.hgutil.PluginRegistry;

/**
 * The activity the host launches. Its content view is a RelativeLayout that the plug-ins add their
 * views to, and activity results are handed on to the listener registered for their request code.
 */
public class Application extends Activity {

	private static Application sInstance = null;

	private RelativeLayout mLayout;

	public static Application getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;

		mLayout = new RelativeLayout(this);
		setContentView(mLayout);
	}

	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	public RelativeLayout getLayout() {
		return mLayout;
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}
}
