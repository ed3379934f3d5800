/*
 * Exercises two parts of PlatformTools: the system dialog, which reports the chosen button to an
 * INativeMessageReceiver, and scheduled notifications, which are kept as alarms plus a
 * semicolon-separated id list stored under "alarm" in the activity's preferences. setUp starts a
 * fresh Application for each test. Every call that posts work to the main thread is followed by
 * idling the main looper before anything is checked.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.hg.android.cocos2dx.hgutil.INativeMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformToolsTest {

	private Application app;
	private final List<String> received = new ArrayList<String>();
	/**
	 * Records each report as "callback:identifier:strings", so a dialog report with an empty
	 * identifier and the single value 1 reads "0::[1]".
	 */
	private final INativeMessageReceiver receiver = new INativeMessageReceiver() {
		@Override
		public void onNativeMessageReceived(int callback, String identifier, ArrayList<String> strings, ArrayList<byte[]> bytes) {
			received.add(callback + ":" + identifier + ":" + strings);
		}
	};

	@Before
	public void setUp() {
		app = Robolectric.buildActivity(Application.class).setup().get();
	}

	private AlertDialog showDialog(String cancelText) {
		PlatformTools.displaySystemDialog(receiver, "Title", "Message", "OK", cancelText);
		// The dialog is built on the main thread, so it only exists after the looper has been
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void systemDialogReportsItsButtons() {
		AlertDialog dialog = showDialog("Cancel");
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		click(showDialog("Cancel"), AlertDialog.BUTTON_NEGATIVE);
		showDialog("Cancel").cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Positive reports 1, while negative and cancelling both report 0 when a cancel text was
		// given, all under callback 0.
		assertEquals("[0::[1], 0::[0], 0::[0]]", received.toString());
	}

	@Test
	public void systemDialogWithoutCancelTextHasOneButtonAndBackReportsDefault() {
		AlertDialog dialog = showDialog(null);
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// With no cancel text the negative button is hidden, and cancelling reports 1, the same as
		// the positive button.
		assertEquals("[0::[1]]", received.toString());
	}

	private String alarmList() {
		return app.getPreferences(Context.MODE_PRIVATE).getString("alarm", "");
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void scheduledNotificationIsPostedByItsAlarm() throws Exception {
		long before = SystemClock.elapsedRealtime();
		PlatformTools.scheduleSystemNotification("Title", "Hello", "ding", "no_such_icon", true, 60);
		// Scheduling the same text twice must leave one alarm and one list entry, because the id
		// is the text's hashCode.
		PlatformTools.scheduleSystemNotification("Title", "Hello", "ding", "no_such_icon", true, 60);
		shadowOf(Looper.getMainLooper()).idle();

		int id = "Hello".hashCode();
		assertEquals(id + ";", alarmList());
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The delay is in seconds: 60 becomes 60000 ms after the elapsed time read before
		// scheduling, which expects the clock not to move in between.
		assertEquals(before + 60000, alarm.triggerAtTime);

		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		Notification notification = fired.getParcelableExtra(PlatformTools.EXTRA_NOTIFICATION);
		assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// An icon name the app lacks is expected to fall back to the application's icon.
		assertEquals(app.getApplicationInfo().icon, notification.icon);
		// The sound name is expected to become a raw resource URI of the app.
		assertEquals("android.resource://" + app.getPackageName() + "/raw/ding", notification.sound.toString());

		// Firing the alarm must post the notification under the same id and drop that id from the
		// list, leaving it "".
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(notificationManager()).getNotification(id));
		assertEquals("", alarmList());

		PlatformTools.scheduleSystemNotification("Title", "In 30 days", null, null, false, 2592000);
		// 2592000 seconds (30 days) give 2592000000 ms; this is above the int maximum of
		// 2147483647, hence the long literal.
		assertEquals(before + 2592000000L, alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void removeAllCancelsPostedAndPendingAndSkipsMalformedEntries() {
		PlatformTools.scheduleSystemNotification("T", "first", null, "icon", false, 10);
		PlatformTools.scheduleSystemNotification("T", "second", null, null, false, 20);
		shadowOf(Looper.getMainLooper()).idle();
		// This notification is posted directly rather than by an alarm; removal is still expected
		// to cancel it.
		notificationManager().notify(7, new Notification());
		SharedPreferences prefs = app.getPreferences(Context.MODE_PRIVATE);
		// A malformed entry "oops" is put before the real ids, so removal must skip it instead of
		// failing on it.
		prefs.edit().putString("alarm", "oops;" + alarmList()).commit();
		assertEquals(2, alarms().getScheduledAlarms().size());

		PlatformTools.removeAllSystemNotifications();
		shadowOf(Looper.getMainLooper()).idle();
		// After removal, no alarms, no posted notifications and an empty id list may remain.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notificationManager()).size());
		assertEquals("", alarmList());
	}
}
