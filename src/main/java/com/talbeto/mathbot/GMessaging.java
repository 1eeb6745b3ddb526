/*
 * Sets up Firebase Cloud Messaging and local reminder notifications that AlarmManager delivers.
 * initFCM runs only when the stored receiveNotifications setting is true and consent is 0. It then
 * requests the registration token, creates the notification channel and fetches remote config. The
 * fetch callback sets the two reminder delays and calls manageAndroidAlarmNotifications, which
 * cancels both reminder IDs and reschedules each one whose delay is non-zero. stopFCM deletes the
 * token and cancels both reminders. A static field keeps the most recently constructed object for
 * getInstance.
 */
package com.talbeto.mathbot;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class GMessaging extends FirebaseMessagingService {
    private static final String TAG = "com.talbeto.mathbot.not";
    /**
     * Assigned in the constructor, so it refers to the last object constructed and is null before
     * any construction.
     */
    private static GMessaging instance;
    public static GMessaging getInstance(){return instance;}

    private final int smallIcon=R.drawable.baseline_stars_24;
    private final int largeIcon=R.mipmap.ic_launcher;
    /**
     * Each ID is used both as the notification ID and as the PendingIntent request code. That is
     * how deleteNotification finds the shown notification and the alarm for each reminder.
     */
    private  int NOTIFICATIONID_0=500;
    private  int NOTIFICATIONID_1=501;
    private  int delayInSeconds_0=172800; //48 ore usato in assenza di preferenza
    /**
     * 24*60*60*5 = 432000 seconds, which is 5 days. The remote config callback overwrites both
     * delays, and a delay of 0 means that reminder is skipped.
     */
    private  int delayInSeconds_1=24*60*60*5;

    public GMessaging(){
        Log.d(TAG, "FCM inizializzazione, auto: " +
                FirebaseMessaging.getInstance().isAutoInitEnabled());
        instance=this;
    }

    @SuppressWarnings({"deprecation"})
    public void initFCM(Context context,int consentMess){
        // Both conditions must hold: the app-level setting stored under receiveNotifications, and
        // a consent value of exactly 0, the same convention GFire uses.
        boolean notForApp= appSettings.getset_boolean(context,
                "receiveNotifications",true,false,true);
        boolean notForConsent= consentMess==0;
        if (notForApp && notForConsent) {
            // The token request is asynchronous. Channel creation and the config fetch below start
            // without waiting for it, and a failed token task is only logged.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.e(TAG, "FCM errore in fase inizializzazione e recupero del" +
                                        " token di registrazione", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            Log.d(TAG, "FCM Inizializzato,  registrato con Token: " +token);
                        }
                    });
            createNotificationChannel(context);
            // Reminders are scheduled only from this fetch's callback, so none are set unless
            // initFCM passes both checks.
            getRemoteConfigValues(context);
        }else {
            Log.d(TAG,"FCM non sarà inizializzato perchè non abilitato da utente notif: "
                    +notForApp+", consent: "+notForConsent);
        }
    }

    /**
     * Token deletion is asynchronous and only its success is logged. The two reminder
     * cancellations below run at once, whatever its outcome.
     */
    public void stopFCM(Context context){
        //cancella il token
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "FCM deattivato");
                }
            }
        });
        //cancella eventuali notifiche schedulate Android Allarm
        deleteNotification(context,NOTIFICATIONID_0);
        deleteNotification(context,NOTIFICATIONID_1);
    }

    /**
     * Cancelling both IDs first means a repeated call replaces reminders rather than adding to
     * them. With the default delays of 172800 and 432000, reminder 500 fires after 2 days and
     * reminder 501 after 5 days.
     */
    public void manageAndroidAlarmNotifications(Context context){
        deleteNotification(context,NOTIFICATIONID_0);
        deleteNotification(context,NOTIFICATIONID_1);

        if (delayInSeconds_0!=0) {
            String notification_title = context.getString(R.string.notification_title_0);
            String notification_msg = context.getString(R.string.notification_message_0);
            scheduleNotification(context, delayInSeconds_0,NOTIFICATIONID_0, notification_title, notification_msg);

        }
        if (delayInSeconds_1!=0){
            String notification_title = context.getString(R.string.notification_title_1);
            String notification_msg = context.getString(R.string.notification_message_1);
            scheduleNotification(context, delayInSeconds_1,NOTIFICATIONID_1, notification_msg, notification_title);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM ricevuto messaggio da: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "FCM messaggio con data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Messaggio con Notification payload: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "FCM generato nuovo token per questo dispositivo: " + token);
    }

    /**
     * This removes a notification already shown under the ID and cancels its pending alarm.
     */
    public void deleteNotification(Context context, int notificationID){
        Log.d(TAG,"FCM cancellazione notifica ALLARMATA "+notificationID);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationID);
        // The same request code, intent and mutability as scheduleNotification, so it finds its alarm.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_NO_CREATE;
        // Extras are not part of PendingIntent matching, so this bare Intent matches the one
        // scheduleNotification built with extras. With FLAG_NO_CREATE, getBroadcast returns null
        // when no such PendingIntent exists, so an ID that was never scheduled is skipped.
        PendingIntent allarme = PendingIntent.getBroadcast(context, notificationID, new Intent(context, BroadcastNotifications.class), flags);
        if (allarme != null) ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(allarme);
    }

    /**
     * Posts a notification at once under the given ID, and tapping it opens SplashScreen. The ID
     * is also the request code, so each ID keeps its own tap intent, and FLAG_ONE_SHOT lets that
     * intent be sent only once.
     */
    private void sendNotificationImmediately(Context context, int notificationID, String title, String message) {
        Log.d(TAG,"FCM creazione nuova notifica ALLARMATA immediata"+notificationID);
        String channelId = context.getString(R.string.default_notification_channel_id);
        Intent intent_go_app=new Intent(context, SplashScreen.class);
        intent_go_app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From API 31 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there. Older versions get only the base flag.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notificationID,
                    intent_go_app, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(context, notificationID,
                    intent_go_app, PendingIntent.FLAG_ONE_SHOT );
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * Builds the finished Notification now and delivers it later: the alarm fires a broadcast to
     * BroadcastNotifications that carries the ID and the Notification as extras. The delay is in
     * seconds.
     */
    public void scheduleNotification(Context context, long delay,int notificationID, String title, String message) {
        Log.d(TAG,"FCM creazione nuova notifica ALLARMATA "+notificationID+" dopo "+delay+" secondi");
        // Set notification intent
        Intent notificationIntent = new Intent(context, SplashScreen.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_CANCEL_CURRENT drops any earlier tap intent with this request code, so the new
            // notification gets a fresh one.
            pi=PendingIntent.getActivity(context, notificationID, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
        }else{
            pi=PendingIntent.getActivity(context, notificationID, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        String idChannel=context.getString(R.string.default_notification_channel_id);
        // Create notification using NotificationCompat
        Notification notification;

        notification= new NotificationCompat.Builder(context, idChannel)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();

        // Set notification pending intent
        Intent notificationIntent2 = new Intent(context, BroadcastNotifications.class);
        notificationIntent2.putExtra(BroadcastNotifications.NOTIFICATION_ID, notificationID);
        notificationIntent2.putExtra(BroadcastNotifications.NOTIFICATION, notification);

        PendingIntent broadcast;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_CANCEL_CURRENT drops any earlier broadcast PendingIntent with this ID, so a
            // rescheduled reminder carries the new Notification extras instead of the old ones.
            broadcast = PendingIntent.getBroadcast(context,notificationID,
                    notificationIntent2,PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
        }else{
            broadcast = PendingIntent.getBroadcast(context, notificationID,
                    notificationIntent2,PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Get Notification Time
        long futureInMillis = SystemClock.elapsedRealtime() + delay*1000;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // futureInMillis turns the delay from seconds into milliseconds. For example, 172800
        // seconds becomes 172,800,000 ms after the current elapsedRealtime, which counts time
        // since boot including deep sleep. ELAPSED_REALTIME_WAKEUP wakes the device at that
        // moment. set() is inexact, so delivery may come later, and alarms do not survive a
        // reboot.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, broadcast);
    }

    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG,"FCM creazione canale per notifiche ALLARMATE");
            // The channel uses the same string resource ID as both notification builders, so
            // notifications posted by this class appear on this channel.
            String CHANNEL_ID=context.getString(R.string.default_notification_channel_id);
            String CHANNEL_NAME="RoboBot channel";
            String CHANNEL_DESCRIPTION = "Channel specific actions for the game";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Sets at most one network fetch per hour, with cached values used inside that window, and a
     * 2-second fetch timeout.
     */
    private void getRemoteConfigValues(Context context){
        FirebaseRemoteConfig mFirebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60*60)
                .setFetchTimeoutInSeconds(2)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "FCM parametri in remote config update: "+task.getResult());
                            // Remote values are whole days and are turned into seconds; for
                            // example, 3 days gives 3*24*60*60 = 259200. A key with no remote or
                            // default value reads as 0 from getLong, which turns that reminder
                            // off.
                            int days0=(int) mFirebaseRemoteConfig.getLong("Notification_id0_delayInDays");
                            delayInSeconds_0=days0*24*60*60;
                            int days1=(int) mFirebaseRemoteConfig.getLong("Notification_id1_delayInDays");
                            delayInSeconds_1=days1*24*60*60;
                        } else {
                            Log.e(TAG, "FCM config fetch in errore");
                            delayInSeconds_0=2*24*60*60;   //unico valore in assenza di parametri remoti
                            // On failure only the first reminder stays, at 2 days. The second is
                            // switched off by setting its delay to 0.
                            delayInSeconds_1=0;
                        }
                        // Runs on both outcomes, so reminders are rescheduled after each fetch
                        // with the delays just set.
                        manageAndroidAlarmNotifications(context);
                    }
                });
    }
}
