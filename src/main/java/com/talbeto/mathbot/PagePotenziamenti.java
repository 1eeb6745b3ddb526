/*
 * Shows the XP packs from CaricaModuli.inizializzaPotenziamenti and connects a GPlayStore for the
 * SKUs of getSkuPotenziamenti, with the activity as its own listener. Tapping a row sends that
 * row's id to requestPurchase. The store then answers through the listener methods: a granted
 * purchase goes to assegnaAcquisto, and a new item list is stored in
 * SplashScreen.listaOggettiStore before the rows are rebuilt. The store connection opens in
 * onCreate and closes in onDestroy.
 */
package com.talbeto.mathbot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.billingclient.api.SkuDetails;
import com.talbeto.mathbot.adapter.adapterPotenziamenti;
import com.talbeto.mathbot.model.droid.selezioneEspansione;
import com.talbeto.mathbot.msg.OkDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The store: lists the XP packs and asks Google Play to buy the one tapped.
 */
public class PagePotenziamenti extends CulturaAppCompatActivity implements GPlayStore.GPlaystoreListener {
    private static final String TAG = "com.talbeto.mathbot.store";

    // The store account's public key is not in the repository: without it every purchase fails
    // its signature check and is never granted.
    public static final String CHIAVE_PUBBLICA = "";

    private GPlayStore gPlayStore;
    private ArrayList<selezioneEspansione> listaPotenziamenti;

    /**
     * The XP packs, all consumable so they can be bought again.
     */
    public static HashMap<String, Boolean> getSkuPotenziamenti() {
        HashMap<String, Boolean> skuIDs = new HashMap<>();
        for (String sku : new String[]{"xp_500", "xp_1000", "xp_2000", "xp_5000"}) {
            skuIDs.put(sku, true);
        }
        return skuIDs;
    }

    /**
     * Adds the bought XP, counts them as bought and removes the ads.
     */
    public static void assegnaAcquisto(Context ctx, String sku) {
        // Besides adding the points to the balance, this keeps a separate running total of bought
        // XP; for example, with punti 500 and a stored total of 1000, puntiXP_Comprati becomes
        // 1500.
        int punti = CaricaModuli.getPuntiEspansioneAcquistata(sku);
        CaricaModuli.assegnaPuntiXPComprati(punti, ctx);
        int puntiComprati = appSettings.getset_integer(ctx, "puntiXP_Comprati", 0, false, 0) + punti;
        appSettings.getset_integer(ctx, "puntiXP_Comprati", 0, true, puntiComprati);
        // Any pack sets the ad-removal flag, whichever size was bought.
        appSettings.getset_boolean(ctx, "rimuoviPubblicita", appSettings.rimuoviPubblicita_Default, true, true);
        // SplashScreen loads this static from the stored ad-removal flag, so it is set here as
        // well and the running process sees the purchase without reading the settings again.
        SplashScreen.verificaAcquistiConSoldi = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_potenziamenti);

        // The list is shown at once, before the store replies; gotItemsFromStore shows it again
        // when the store's items arrive.
        gPlayStore = new GPlayStore(this, this, getSkuPotenziamenti(), CHIAVE_PUBBLICA, TAG, this);
        gPlayStore.Connect();
        mostraPotenziamenti();

        ListView lstPotenziamenti = findViewById(R.id.lstPotenziamenti);
        lstPotenziamenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Position indexes listaPotenziamenti, which mostraPotenziamenti always replaces
                // together with the adapter, so a row and its item stay in step. The id is
                // lowercased to match the lowercase SKU keys of getSkuPotenziamenti.
                gPlayStore.requestPurchase(listaPotenziamenti.get(position).id.toLowerCase());
            }
        });
    }

    private void mostraPotenziamenti() {
        // Each call builds a new list and a new adapter, so the rows show what CaricaModuli
        // returns at that moment.
        listaPotenziamenti = CaricaModuli.inizializzaPotenziamenti(this);
        ListView lstPotenziamenti = findViewById(R.id.lstPotenziamenti);
        lstPotenziamenti.setAdapter(new adapterPotenziamenti(this, listaPotenziamenti));
    }

    @Override
    public void okConnection() {
    }

    @Override
    public void errorConnection() {
        OkDialog.getMessaggioPulsanteOK(this, getString(R.string.Messaggio_Store_Errore_Titolo), getString(R.string.Messaggio_Store_Errore_Connessione)).show();
    }

    @Override
    public void errorInFlow(int codeErr, String msgDescErr) {
        // Only the numeric code is shown to the user; msgDescErr is not displayed.
        OkDialog.getMessaggioPulsanteOK(this, getString(R.string.Messaggio_Store_Errore_Titolo), getString(R.string.Messaggio_Store_Errore_Acquisto) + " (" + codeErr + ")").show();
    }

    @Override
    public void gotItemsFromStore(List<SkuDetails> skuDetailsFromStore) {
        // SplashScreen's store listener writes this same static field, so the last store that
        // answers decides its contents.
        SplashScreen.listaOggettiStore = skuDetailsFromStore;
        mostraPotenziamenti();
    }

    @Override
    public void grantPurchase(String sku) {
        assegnaAcquisto(this, sku);
    }

    @Override
    public void grantPurchaseHistory(SkuDetails itemPurchasedDet, boolean stillInCache) {
    }

    @Override
    protected void onDestroy() {
        // Ends the connection opened in onCreate before the activity is torn down.
        gPlayStore.Disconnect();
        super.onDestroy();
    }
}
