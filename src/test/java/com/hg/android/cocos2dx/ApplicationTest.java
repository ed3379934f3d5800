/*
 * Launches the Application activity under Robolectric and checks three things: it becomes the
 * shared instance, its layout is the first child of the content view, and an activity result
 * reaches a PluginRegistry listener only while that listener is registered under the result's
 * request code.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.hg.android.cocos2dx.hgutil.IActivityResultListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Starts the app as the host does: Application launched, its layout shown, results handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void startsAndHandsOnActivityResults() {
		// setup() drives the activity through its whole start-up, so the layout already exists
		// when it is looked up.
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		Application app = controller.get();
		assertSame(app, Application.getInstance());
		assertSame(app.getLayout(), ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
		System.out.println("Application started: " + app.getComponentName().flattenToShortString()
				+ ", display " + app.getDisplayMetrics().widthPixels + "x" + app.getDisplayMetrics().heightPixels);

		final ArrayList<String> results = new ArrayList<String>();
		IActivityResultListener listener = new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add(requestCode + ":" + resultCode);
			}
		};
		// Registering the same listener twice must yield two distinct request codes.
		int first = PluginRegistry.registerActivityResultListener(listener);
		int second = PluginRegistry.registerActivityResultListener(listener);
		assertTrue(first != second);

		app.onActivityResult(second, Activity.RESULT_OK, null);
		PluginRegistry.unregisterActivityResultListener(first);
		// first was unregistered just before, so only the result for second is recorded, e.g.
		// "[n:-1]" since RESULT_OK is -1.
		app.onActivityResult(first, Activity.RESULT_OK, null);
		assertEquals("[" + second + ":" + Activity.RESULT_OK + "]", results.toString());
		// The registry is static, so the listener is removed to keep it out of other tests.
		PluginRegistry.unregisterActivityResultListener(second);
	}
}
