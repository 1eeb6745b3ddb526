/*
 * Wraps the Facebook SDK so it can be started or stopped at runtime and purchases logged by hand.
 * Starting turns on auto init, automatic app-event logging and advertiser ID collection and
 * creates an AppEventsLogger; stopping turns those settings off and drops the logger.
 * fbskIsStarted guards both directions, so repeated calls with the same action do nothing, and
 * logPurchaseManually logs only while started.
 */
package com.talbeto.mathbot;

import android.app.Application;

import com.android.billingclient.api.SkuDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FBook {
    private static final String TAG = "com.talbeto.mathbot.lyts";

    private AppEventsLogger logger = null;

    private boolean fbskIsStarted = false;

    private final Application context;
    private final boolean FBSK_PURCHASES_MANUAL = true;

    public FBook(final Application app, int action){
        this.context = app;
        startandstopFacebook(action); // vengono passati 0 = avvia o 1 = ferma
    }
    // Azioni possibili: 0 = avvia SDK; altro valore = interrompi SDK;
    public void startandstopFacebook(int azione) {
        if(azione == 0) {
            if (!fbskIsStarted) {
                FacebookSdk.fullyInitialize();
                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                // inizializza FBookAppEvents
                AppEventsLogger.activateApp(context);
                logger = AppEventsLogger.newLogger(this.context);
                // segna stato iniziazione a true
                fbskIsStarted = true;
            }
        }else{
            // Verifica se il SDK di FB è in esecuzione e in caso affermativo, bloccalo
            if(fbskIsStarted) {
                // Stopping does not reverse fullyInitialize; it only switches the three settings
                // off and clears the logger.
                FacebookSdk.setAutoInitEnabled(false);
                FacebookSdk.setAutoLogAppEventsEnabled(false);
                FacebookSdk.setAdvertiserIDCollectionEnabled(false);
                logger = null;
                // segna stato iniziazione a false
                fbskIsStarted = false;
            }
        }
    }

    public void logPurchaseManually(SkuDetails details){
        if(logger != null && fbskIsStarted) {
            // SkuDetails gives the price in micros, so dividing by 1,000,000 turns 2,990,000 into
            // 2.99 in the item's currency.
            float price = details.getPriceAmountMicros() / 1000000.0f;
            BigDecimal bigDPrice = BigDecimal.valueOf(price);
            // Currency.getInstance throws IllegalArgumentException for a code it does not know.
            Currency bigCurrencyPrice = Currency.getInstance(details.getPriceCurrencyCode());
            logger.logPurchase(bigDPrice, bigCurrencyPrice);
        }
    }
}
