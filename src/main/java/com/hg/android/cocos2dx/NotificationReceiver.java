/*
 * Posts the notification carried in a broadcast's extras under its id, then removes that id from
 * the semicolon-separated "alarm" list in the activity's preferences, so the list keeps only
 * notifications still waiting on their alarm.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		NotificationManager notificationManager = (NotificationManager)pContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = pIntent.getParcelableExtra(PlatformTools.EXTRA_NOTIFICATION);
		int id = pIntent.getIntExtra(PlatformTools.EXTRA_NOTIFICATION_ID,0);
		notificationManager.notify(id, notification);
		
        // Remove from cleanup string
		Activity activity = Application.getInstance();
		// Without a running activity there are no preferences to edit, and the id stays in the
		// list.
		if (activity != null) {
		    String identifier = id + ";";
	        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
	        // A leading ";" makes the match a whole entry, never the tail of another id.
	        String scheduledNotifications = ";" + prefs.getString("alarm", "");
	        if (scheduledNotifications.contains(";" + identifier)) {
	            // Example: stored "12;-5;" becomes ";12;-5;"; replacing ";12;" with ";" gives
	            // ";-5;", and substring(1) drops the added separator, leaving "-5;".
	            scheduledNotifications = scheduledNotifications.replace(";" + identifier, ";").substring(1);
	            SharedPreferences.Editor edit = prefs.edit();
	            edit.putString("alarm", scheduledNotifications);
	            edit.commit();
	        }
		}
	}
}
