/*
 * On every launch it stores the context and language in statics, increases the start counter,
 * loads the ad-removal flag and the user's upgrades, and connects a GPlayStore. That store's
 * listener only logs errors, grants new purchases through PagePotenziamenti.assegnaAcquisto and
 * marks past purchases as ad-free. DataBaseTask runs meanwhile, and its onTaskFinished opens
 * MainActivity and finishes this screen, whose onDestroy closes the store. The public statics are
 * state shared with other screens.
 */
package com.talbeto.mathbot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.billingclient.api.SkuDetails;
import com.talbeto.mathbot.model.droid.elementoPotenziamento;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: counts the start, asks the store for prices and past purchases, fetches the promo
 * values, and opens MainActivity when DataBaseTask ends.
 */
public class SplashScreen extends CulturaAppCompatActivity implements DataBaseTask.LoadingTaskFinishedListener {
    private static final String TAG = "com.talbeto.mathbot.splash";

    public static Context context;
    public static String id_cultura = "";
    /**
     * Boxed, and null until onCreate loads it from rimuoviPubblicita.
     */
    public static Boolean verificaAcquistiConSoldi;
    public static List<SkuDetails> listaOggettiStore = new ArrayList<>();
    public static ArrayList<elementoPotenziamento> listaPotenziamenti = new ArrayList<>();
    public static int XP_CAP = 9000;
    // The rate prompt comes on every Android_Voto-th start.
    public static int Android_Voto = 5;
    // Set by MainActivity once it has handled this start.
    public static boolean primoAvvioEffettuato = false;

    private GPlayStore gPlayStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        context = this;
        id_cultura = CulturaManager.getCurrentLanguageCode(this);

        // The counter is read, increased and written: a fresh install reads the default 0 and
        // stores 1, which AvvioTest checks.
        int numeroAvvii = appSettings.getset_integer(this, "numeroAvviiDataBot", 0, false, 0) + 1;
        appSettings.getset_integer(this, "numeroAvviiDataBot", 0, true, numeroAvvii);
        // Reset on each launch because statics outlive an activity while the process stays alive.
        primoAvvioEffettuato = false;

        // Null is passed only because the read branch never uses valore.
        verificaAcquistiConSoldi = appSettings.getset_boolean(this, "rimuoviPubblicita", appSettings.rimuoviPubblicita_Default, false, null);
        listaPotenziamenti = CaricaModuli.getPotenziamentiUtente(this);

        // Unlike PagePotenziamenti, which answers store errors with dialogs, this listener only
        // logs them.
        gPlayStore = new GPlayStore(this, this, PagePotenziamenti.getSkuPotenziamenti(), PagePotenziamenti.CHIAVE_PUBBLICA, TAG, new GPlayStore.GPlaystoreListener() {
            @Override
            public void okConnection() {
                Log.d(TAG, "store connesso");
            }

            @Override
            public void errorConnection() {
                Log.e(TAG, "store non raggiungibile");
            }

            @Override
            public void errorInFlow(int codeErr, String msgDescErr) {
                Log.e(TAG, codeErr + " " + msgDescErr);
            }

            @Override
            public void gotItemsFromStore(List<SkuDetails> skuDetailsFromStore) {
                // The same static list that PagePotenziamenti fills.
                listaOggettiStore = skuDetailsFromStore;
            }

            @Override
            public void grantPurchase(String sku) {
                // Uses the same granting routine as the store screen, so XP and the ad-free flag
                // are added in the same way.
                PagePotenziamenti.assegnaAcquisto(SplashScreen.this, sku);
            }

            @Override
            public void grantPurchaseHistory(SkuDetails itemPurchasedDet, boolean stillInCache) {
                // A verified past purchase removes the ads.
                appSettings.getset_boolean(SplashScreen.this, "rimuoviPubblicita", appSettings.rimuoviPubblicita_Default, true, true);
                verificaAcquistiConSoldi = true;
            }
        });
        gPlayStore.Connect();
        // The store connection and the promo fetch are started without waiting for them; only
        // DataBaseTask decides when MainActivity opens.
        AutoPromote.getInstance().fetchValues();

        new DataBaseTask((ProgressBar) findViewById(R.id.progressBar), this).execute();
    }

    @Override
    public void onTaskFinished() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes the splash off the back stack, so Back from MainActivity does not return
        // here; this also leads to onDestroy, which disconnects the store.
        finish();
    }

    @Override
    protected void onDestroy() {
        gPlayStore.Disconnect();
        super.onDestroy();
    }
}
