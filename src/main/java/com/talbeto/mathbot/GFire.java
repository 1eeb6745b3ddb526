/*
 * Turns Firebase Analytics and the GMessaging helper on or off together from one consent value. A
 * value of 0 enables analytics collection and starts messaging, and any other value disables both.
 * The fireIsStarted flag makes a repeated call with an unchanged value do nothing. It also logs a
 * level_up event that carries the level as a string.
 */
package com.talbeto.mathbot;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GFire {
    private static final String TAG = "com.talbeto.mathbot.lyts";

    private final Context context;
    @SuppressWarnings("FieldCanBeLocal")
    private final FirebaseAnalytics fire;
    private final GMessaging mFCM;

    /**
     * Starts false, so the constructor's call enables services when consent is 0 and does nothing
     * for any other value.
     */
    private boolean fireIsStarted=false;

    public GFire (Context context, int ConsentFire){
        this.context=context;
        fire = FirebaseAnalytics.getInstance(context);
        mFCM=new GMessaging();
        startandstopFirebase(ConsentFire);
    }


    public void startandstopFirebase(int ConsentFire) {
        if (ConsentFire==0) {
            //si accendono servizi dati Google, in quanto ha dato consenso
            if (!fireIsStarted) {
                fire.setUserProperty("allow_personalized_ads", "true");
                fire.setAnalyticsCollectionEnabled(true);
                fireIsStarted=true;
                mFCM.initFCM(context, ConsentFire);
            }
        }else {
            //si spengono servizi dati Google
            if (fireIsStarted) {
                fire.setAnalyticsCollectionEnabled(false);
                fireIsStarted=false;
                mFCM.stopFCM(context);
            }
        }
    }


    public void logEvent_levelAchievement(int level) {
        Bundle params = new Bundle();
        params.putString("level", String.valueOf(level));
        fire.logEvent("level_up", params);
    }
}
