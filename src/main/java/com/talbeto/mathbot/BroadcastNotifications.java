/*
 * Takes a broadcast carrying a ready-built Notification and its id as extras and posts it through
 * NotificationManager; the sender must put both under the NOTIFICATION and NOTIFICATION_ID keys.
 */
package com.talbeto.mathbot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastNotifications extends BroadcastReceiver {
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION = "notification";
    private static final String TAG = "com.talbeto.mathbot.not";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "FCM alarm BEEEEP");
        NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id defaults to 0, so notifications sent without one replace each other.
        int not_id = intent.getIntExtra(NOTIFICATION_ID, 0);
        nm.notify(not_id, notification);
        Log.d(TAG, "FCM alarm notifica per " + Integer.toString(not_id));
    }
}
