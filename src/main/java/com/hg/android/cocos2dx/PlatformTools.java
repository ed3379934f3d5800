/*
 * Bridges native game calls to Android dialogs and to scheduled local notifications. Each public
 * method hops onto the UI thread of the activity from Application.getInstance(), so that activity
 * must exist when it is called. Dialog button presses go back to native code through
 * NativeMessageHandler as a callback carrying the button index. A scheduled notification is built
 * ahead of time and handed to an AlarmManager alarm that broadcasts to NotificationReceiver. Its
 * id is recorded in the "alarm" preference string so removeAllSystemNotifications can cancel the
 * alarm later, and NotificationReceiver removes the id when the alarm fires.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.hg.android.cocos2dx.hgutil.INativeMessageReceiver;
import com.hg.android.cocos2dx.hgutil.NativeMessageHandler;

public class PlatformTools {

    /**
     * Extra keys shared with NotificationReceiver, which reads the id and the notification back
     * from the alarm's broadcast.
     */
    public static final String EXTRA_NOTIFICATION_ID = "com.hg.android.cocos2dx.hgext.NOTI_IDENTIFIER";
    public static final String EXTRA_NOTIFICATION = "com.hg.android.cocos2dx.hgext.NOTI_DATA";
    
    /**
     * The ordinal is the callback index passed to native code, so reordering the constants changes
     * what native code receives.
     */
    private enum CallbackMethods {
        CALLBACK_FIRE_ON_MESSAGEBOX_BUTTON_CLICKED
    }
    
    /**
     * Shows the dialog without blocking the caller; the answer arrives later as a callback to
     * receiver, with index 1 for the default button and 0 for cancel. A null cancelButtonText
     * gives a one-button dialog.
     */
    public static void displaySystemDialog(final INativeMessageReceiver receiver,
            final String title, final String message,
            final String defaultButtonText, final String cancelButtonText) {
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(defaultButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogButtonClicked(receiver, 1);
                    }
                });
                if (cancelButtonText != null) {
                    builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogButtonClicked(receiver, 0);
                        }
                    });
                }
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing with back or a touch outside counts as cancel when a cancel
                        // button exists, and otherwise as the only button, so native code still
                        // gets one of the two indices it expects.
                        onDialogButtonClicked(receiver, (cancelButtonText == null) ? 1 : 0);
                    }
                });
                builder.create();
                builder.show();
            }
        });
        
    }

    /**
     * Sends the index as the single string argument, e.g. "1" for the default button, with an
     * empty string as the third argument.
     */
    static void onDialogButtonClicked(INativeMessageReceiver receiver, int buttonIndex) {
        NativeMessageHandler.fireNativeCallback(
                receiver, CallbackMethods.CALLBACK_FIRE_ON_MESSAGEBOX_BUTTON_CLICKED.ordinal(), "",
                new String[] { String.valueOf(buttonIndex) });
    }

    /**
     * Removes all local notifications.
     */
    public static void removeAllSystemNotifications() {
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = Application.getInstance();
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                
                // Clears the notifications already shown; the loop below stops the ones still
                // waiting on an alarm.
                notificationManager.cancelAll();
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                
                SharedPreferences prefs = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
                String string = prefs.getString("alarm", "");
                // An empty list splits into one empty piece, which the length check below skips.
                final String[] split = string.split(";");
                for (int i = 0; i < split.length; i++) {
                    try {
                        if (0 != split[i].length()) {
                            int id = Integer.parseInt(split[i]);
                            Intent intent = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
                            // Request code id plus an intent for the same receiver class matches
                            // the PendingIntent built at schedule time, because matching ignores
                            // extras. Cancelling it and its alarm stops the pending notification.
                            PendingIntent sender = PendingIntent.getBroadcast(activity, id, intent, 0);
                            sender.cancel();
                            
                            // And cancel the alarm.
                            alarmManager.cancel(sender);
                        }
                    } catch (NumberFormatException e) {
                        // A piece that is not a number is logged and skipped; the list is still
                        // emptied below.
                        Log.e("cc", "Error Unscheduling alarm: " + split[i]);
                    }
                }
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("alarm", "");
                edit.commit();
            }
        });
    }

    /**
     * Schedules a new system notification with the specified text to be
     * displayed after the specified amount of delay.
     * 
     * @param title
     *            The displayed title of the notification
     * @param message
     *            The displayed message of the notification
     * @param soundName
     *            The name of the notification sound file
     * @param iconName
     *            The name of the notification icon
     * @param activateApp
     *            Not used
     * @param pDelay
     *            The delay in seconds before the notification is displayed
     */
    public static void scheduleSystemNotification(final String title, final String message,
            final String soundName, final String iconName, final boolean activateApp, final int pDelay) {
        final Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id comes from the message text, so scheduling the same message again reuses
                // the id: FLAG_UPDATE_CURRENT swaps in the new notification and AlarmManager.set
                // replaces the earlier alarm. A null message gets id 0.
                int id = 0; // message id
                if (message != null) {
                    id = message.hashCode();
                }
                
                Context context = Application.getInstance();
                String mainActivityString = Application.getInstance().getComponentName().flattenToString();
                
                int iconResourceId = 0;
                
                if(iconName != null){
                    Resources activityRes = context.getResources();
                    iconResourceId = activityRes.getIdentifier(iconName, "drawable", context.getPackageName());
                }
                
                // No icon name, or a name with no matching drawable (getIdentifier returns 0),
                // falls back to the app icon.
                if(iconResourceId == 0){
                    iconResourceId = context.getApplicationInfo().icon;
                }
                
                Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                notificationIntent.setComponent(ComponentName.unflattenFromString(mainActivityString));
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    
                // Request code 0 means every scheduled notification shares one content
                // PendingIntent, which is updated in place each time.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(iconResourceId)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

                
                if(soundName != null && !soundName.equals("")){
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName));
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }
                else{
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                }
                
                Notification notification = builder.build();
                
                Intent notifyIntent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
                // NotificationReceiver will show the notification
                // when the alarm fires
                notifyIntent.putExtra(EXTRA_NOTIFICATION_ID, id);
                // Notification is Parcelable, so the fully built notification travels inside the
                // alarm's broadcast intent.
                notifyIntent.putExtra(EXTRA_NOTIFICATION, notification);
    
                PendingIntent notificationPI = PendingIntent.getBroadcast(context, id, notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    
                // Wait for given delay
                long alertTime = SystemClock.elapsedRealtime() + pDelay * 1000L;
    
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Elapsed realtime counts from boot and ignores wall-clock changes, and the wakeup
                // variant wakes the device. Example: pDelay 60 sets the alarm 60000 ms after now.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alertTime, notificationPI);

                // Register for cleanup.
                String identifier = id + ";";
                SharedPreferences prefs = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
                String alarm = prefs.getString("alarm", "");
                // Each id is stored once, however often the same message is scheduled. The
                // leading ";" keeps "5;" from matching the tail of "-5;" or "15;".
                if (!(";" + alarm).contains(";" + identifier)) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // Appending "id;" keeps the format that the receiver and the cleanup loop
                    // split on, e.g. "" then "12;" then "12;-5;".
                    edit.putString("alarm", alarm + identifier);
                    edit.commit();
                }
            }
        });
    }
}
