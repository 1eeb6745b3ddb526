/*
 * Tests reminder scheduling, the messaging service and the in-app promotion under Robolectric.
 * riavvia runs the application's onCreate again, so each scheduling decision is made from whatever
 * consent and notification settings are stored at that moment. The alarm and notification shadows
 * are taken once per test instance and read after each restart. The promotion tests open the
 * dialog from the main screen's menu, press its buttons and check which activity starts.
 */
package com.talbeto.mathbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificheTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager allarmi = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifiche = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The app starts again with what is stored now. */
    private void riavvia() {
        ((MyApplication) app).onCreate();
        // The looper is drained so that work posted during startup, such as scheduling, is done
        // before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conIlConsensoLaNotificaVieneProgrammataEPoiMostrata() {
        // Stored consent 0 means data consent is given.
        appSettings.getset_integer(app, "privacyConsensoDati", 1, true, 0);
        // Robolectric's clock does not move during idle(), so this reading is the base that the
        // alarm time is measured from.
        long adesso = SystemClock.elapsedRealtime();
        riavvia();

        assertNotNull(notifiche.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        List<ShadowAlarmManager.ScheduledAlarm> programmati = allarmi.getScheduledAlarms();
        assertEquals(1, programmati.size());
        // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, so the reminder is set two days after startup.
        assertEquals(adesso + 2 * 24 * 60 * 60 * 1000L, programmati.get(0).getTriggerAtMs());

        allarmi.fireAlarm(programmati.get(0));
        // Firing the alarm and draining the looper posts notification 500, titled with the first
        // notification string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_title_0),
                shadowOf(shadowOf(notifiche).getNotification(500)).getContentTitle().toString());
    }

    @Test
    public void senzaConsensoONotificheSpenteNienteEProgrammato() {
        // With nothing stored, data consent counts as not given and nothing is scheduled.
        riavvia();
        assertTrue(allarmi.getScheduledAlarms().isEmpty());

        appSettings.getset_integer(app, "privacyConsensoDati", 1, true, 0);
        // Consent alone is not enough: with receiveNotifications false, the restart still
        // schedules nothing.
        appSettings.getset_boolean(app, "receiveNotifications", true, true, false);
        riavvia();
        assertTrue(allarmi.getScheduledAlarms().isEmpty());

        // Consent withdrawn after the reminders were scheduled cancels them.
        appSettings.getset_boolean(app, "receiveNotifications", true, true, true);
        riavvia();
        assertEquals(1, allarmi.getScheduledAlarms().size());
        ((MyApplication) app).applicaConsensoDati(1);
        assertTrue(allarmi.getScheduledAlarms().isEmpty());
    }

    @Test
    public void ilServizioDiMessaggiRiceveMessaggiETokenDalHost() {
        Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the messaging event to GMessaging, so the first service matched
        // is that class.
        List<ResolveInfo> servizi = app.getPackageManager().queryIntentServices(evento, 0);
        assertEquals(GMessaging.class.getName(), servizi.get(0).serviceInfo.name);

        GMessaging servizio = Robolectric.buildService(GMessaging.class).create().get();
        servizio.onMessageReceived(new RemoteMessage("mittente", Collections.singletonMap("chiave", "valore"), "corpo"));
        servizio.onNewToken("token-1");

        StringBuilder log = new StringBuilder();
        // The service is checked through its log output under this tag. The sender, the body and
        // the new token must all appear there.
        for (ShadowLog.LogItem riga : ShadowLog.getLogsForTag("com.talbeto.mathbot.not")) log.append(riga.msg).append('\n');
        assertTrue(log.toString(), log.toString().contains("mittente"));
        assertTrue(log.toString(), log.toString().contains("corpo"));
        assertTrue(log.toString(), log.toString().contains("token-1"));
    }

    private AlertDialog apriPromozione(MainActivity main) {
        // Opens the promotion from the menu and returns the newest alert dialog, which is the
        // promotion.
        shadowOf(main).clickMenuItem(R.id.voceMessaggio);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scaricaChiudeLaPromozioneEApreLoStore() throws Exception {
        MainActivity main = Avvio.avviaApp();
        AlertDialog promo = apriPromozione(main);

        promo.findViewById(R.id.bttnDownload).performClick();

        assertFalse(promo.isShowing());
        // The download button closes the dialog and opens the store page of the app named in
        // promotion M000.
        assertEquals(Uri.parse("market://details?id=" + AutoPromote.getInstance().getMessage("M000", "en").store),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void noChiudeLaPromozioneESiResta() throws Exception {
        MainActivity main = Avvio.avviaApp();
        AlertDialog promo = apriPromozione(main);

        promo.findViewById(R.id.bttnNo).performClick();

        assertFalse(promo.isShowing());
        // No closes the dialog and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leRegoleDiAutoPromoteSenzaValoriRemoti() {
        AutoPromote promozione = AutoPromote.getInstance();

        // Without remote values, T0 is true for a false argument, while T1 and T2 are false for a
        // true argument.
        assertTrue(promozione.evaluateSessionCondition(false, "T0"));
        assertFalse(promozione.evaluateSessionCondition(true, "T1"));
        assertFalse(promozione.evaluateSessionCondition(true, "T2"));

        // For T1 the count is accepted from 0 to 99. Both 100 and -1 are rejected.
        assertTrue(promozione.evaluateAppCondition(0, "T1"));
        assertTrue(promozione.evaluateAppCondition(99, "T1"));
        assertFalse(promozione.evaluateAppCondition(100, "T1"));
        assertFalse(promozione.evaluateAppCondition(-1, "T1"));
    }
}
