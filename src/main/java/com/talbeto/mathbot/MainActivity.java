/*
 * Runs the app's main menu screen. onCreate styles the action bar, stores the display size in
 * static fields, sizes the image block and loads saved settings, which may show a rating request
 * once per process. The three main buttons set pulsantePremuto and pass through gestisciAds to
 * selezionaAzione. That method starts PageGame with a match type written to PageGame's static
 * field, or opens PageStatistiche, sometimes after a promotion popup. Menu items open other pages
 * or the store. Each store link tries the market scheme first and falls back to the web store
 * address on ActivityNotFoundException. onResume refreshes the level and league progress bars, and
 * the back key asks before ending the process.
 */
package com.talbeto.mathbot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.ads.nativetemplates.TemplateView;
import com.talbeto.mathbot.model.droid.Lega;
import com.talbeto.mathbot.model.droid.Livello;
import com.talbeto.mathbot.model.droid.Utility;
import com.talbeto.mathbot.model.droid.tipoPartita;
import com.talbeto.mathbot.msg.OkDialog;

import org.joda.time.DateTime;

public class MainActivity extends CulturaAppCompatActivity implements DialogInterface.OnDismissListener
{

    /**
     * Set to this activity in onCreate; mostraMessaggioVoto, the options menu and the level check
     * read resources through it, so they rely on onCreate having run first.
     */
    public static Context context;
    /**
     * Returned by getInstance; null until the first onCreate, then the most recently created
     * MainActivity.
     */
    private static MainActivity instance;
    /**
     * Filled by caricaParametri, either from SplashScreen's value when that is non-null or from
     * the saved "rimuoviPubblicita" setting.
     */
    public static Boolean verificaAcquistiConSoldi ; //Se da PLAY è rimossa la pubblicita (ossia comprata)

    /**
     * Pixel width and height of the default display, written in onCreate; adattaLinerLayout reads
     * both, so before onCreate sets them it computes a zero-sized square.
     */
    public static int widthDisplay;
    public static int heightDisplay;

    /**
     * Chooses the branch in selezionaAzione; a value other than 0, 1 or 2 makes that method do
     * nothing.
     */
    public int pulsantePremuto = 0;//0 = partita rapida; 1 = partita lega; 2 = statistiche
    /**
     * Loaded in onCreate from the "privacyConsensoDati" setting, with 1 as the default.
     */
    int privacyDati = 1;

    /**
     * One shared dialog reference; each promo method replaces it, and the button listeners dismiss
     * whichever dialog is stored here when they are clicked.
     */
    public static Dialog dialog;  //x popup

    /**
     * Written by the switch in the offline promo dialog and read later by its download button, so
     * it holds the last app chosen.
     */
    public static String url_promo = "";


    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_main);

        // The statics are assigned early because caricaParametri and the helper calls below read
        // context.
        context = this; instance = this;

        pulsantePremuto = 0;

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeChiaro)));
        bar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.VerdeScuro)));
        // The title text comes from the saved "Droide_Nome" setting, default "MathBot", wrapped in
        // a font tag and parsed as HTML.
        CharSequence text = Html.fromHtml("<font color=\"2131034123\">" + appSettings.getset_stringa(context, "Droide_Nome", "MathBot", false, "") + "</font>");
        bar.setTitle(text);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // The size is read into the statics before adattaLinerLayout, which depends on them.
        display.getSize(size);
        widthDisplay = size.x;
        heightDisplay = size.y;

        LinearLayout layoutImg = findViewById(R.id.layoutImgHackBot);
        adattaLinerLayout(layoutImg);

        // The value is read from settings here and kept in privacyDati.
        privacyDati  = appSettings.getset_integer(this, "privacyConsensoDati", 1, false, 0);

        // Runs last because it may open the rating dialog, which needs the layout and the statics
        // set above.
        caricaParametri(); //carica parametri e notifica se e' il caso mostra il messaggio xrichiestaVoto
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.voceInfo)  { //info
            startActivity(new Intent(this, PageInfo.class));
        }

        if (id == R.id.voceVotoSupporto)  {
            // Opens this app's own store page so the user can rate it.
            final String appPackageName = getApplicationContext().getPackageName();
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Keep the store out of the back stack, so that back returns to this application.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // With no handler for the market scheme, the same page is opened as a web address
                // in a browser.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        }

        if (id == R.id.voceRoboBot)  {
            // Passed as the developer id in the store's developer query, so it is not a package
            // name.
            final String appPackageName = "8878830896945339393";

            Uri uri = Uri.parse("market://dev?id=" + appPackageName);

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Keep the store out of the back stack, so that back returns to this application.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=" + appPackageName)));
            }

        }

        if (id == R.id.voceEsperienza)  {
            startActivity(new Intent(this, PageXP.class));
        }

        if (id == R.id.vocePotenziamenti)  {
            startActivity(new Intent(this, PagePotenziamenti.class));
        }

        if (id == R.id.voceConfigurazione)  {
            startActivity(new Intent(this, configurazione.class));
        }

        if (id == R.id.voceAiuto)  {
            OkDialog.getMessaggioPulsanteOK(this, "", context.getString(R.string.msg_aiuto_schermata_iniziale)).show();
        }

        if (id == R.id.voceMessaggio)  {
            // The launch counter and the current language are handed to the promotion popup with
            // the tag "T0"; its return value is ignored, and closing it does nothing here.
            int numeroAvvii = appSettings.getset_integer(context, "numeroAvviiDataBot", 0, false, 0);
            String currentLanguage = CulturaManager.getCurrentLanguageCode(this);
            AutoPromote.getInstance().showpopup(this, numeroAvvii, "T0", currentLanguage, new AutopromotePopup.PopupAutopromotionListener() {
                @Override
                public void go(String packageName) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Keep the store out of the back stack, so that back returns to this application.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
                @Override
                public void close() {

                }
            });
        }

        if (id == R.id.vocePolicy)  {
            startActivity(new Intent(this, PagePrivacy.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Registered as the dismiss listener of both promo dialogs; dismissing them triggers no
     * further action.
     */
    @Override
    public void onDismiss(DialogInterface dialog1) {
    }

    /**
     * Builds a dialog with a WebView that has JavaScript enabled and loads a remote promotion
     * page; its single button only dismisses it.
     */
    public void  ContentDialogPromozioneBots_Visualizza() {

        dialog = new Dialog(context); //crea istaza di dialog,creata cosi singola x tutte le routine, cosi dopo ogni operazione usa lui

        dialog.setContentView(R.layout.contentdialog_promoweb);
        dialog.setTitle("Our Apps");
        dialog.setOnDismissListener(this);

        WebView wv = dialog.findViewById(R.id.webview);

        wv.getSettings().setJavaScriptEnabled(true);

        wv.loadUrl("https://www.promo-apps.example/promo-app-playstore.html");

        Button dialogBTN = dialog.findViewById(R.id.bttnEsci);

        dialogBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    } //fine My Dialog


    /**
     * Builds an offline promotion for one app, chosen by the day of the month, with a download
     * button and a close button.
     */
    public void  ContentDialogPromozioneBots_Visualizza_NoInternet() {
        dialog = new Dialog(context); //crea istaza di dialog,creata cosi singola x tutte le routine, cosi dopo ogni operazione usa lui

        dialog.setContentView(R.layout.contentdialog_promobots);
        dialog.setTitle("Our Apps");
        dialog.setOnDismissListener(this);

        Button btnDownload = dialog.findViewById(R.id.bttnDownload);
        Button btnNo = dialog.findViewById(R.id.bttnNo);
        TextView lblTitolo = dialog.findViewById(R.id.lblTitolo);
        TextView lblDescrizione = dialog.findViewById(R.id.lblDescrizione);

        ImageView img = dialog.findViewById(R.id.img);
        int vaiSuApp = 19;
        // Uses the current day of the month in the device's default time zone.
        int giornoDelMese = new DateTime().getDayOfMonth();

        // prima meta' del mese una app, seconda meta' l'altra
        if (giornoDelMese < 15) {
            // Days 1 to 14 select 18 and days 15 to 31 keep 19; for example, day 14 gives case 18
            // and day 15 gives case 19.
            vaiSuApp = 18;
        }


        // Each case fills the title, button text and description, stores the store link in
        // url_promo and sets the image from a drawable looked up by its resource key.
        switch (vaiSuApp) {
            case 1:
                lblTitolo.setText("FitBot");
                btnDownload.setText("Download FitBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_FitBot_desc));
                url_promo =  "market://details?id=com.talbeto.fitbot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("fitbot",  getApplicationContext()));
                break;
            case 4:
                lblTitolo.setText("AstroBot");
                btnDownload.setText("Download AstroBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_AstroBot_desc));
                url_promo =  "market://details?id=com.talbeto.astrobot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("astrobot",  getApplicationContext()));
                break;
            case 5:
                lblTitolo.setText("LoveBot");
                btnDownload.setText("Download LoveBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_LoveBot_desc));
                url_promo =  "market://details?id=com.talbeto.lovebot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("lovebot",  getApplicationContext()));
                break;
            case 6:
                lblTitolo.setText("FaceBot");
                btnDownload.setText("Download FaceBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_FaceBot_desc));
                url_promo =  "market://details?id=com.talbeto.facebot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("facebot",  getApplicationContext()));
                break;
            case 7:
                lblTitolo.setText("ChatBot");
                btnDownload.setText("Download ChatBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_ChatBot_desc));
                url_promo =  "market://details?id=com.talbeto.chatbot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("chatbot",  getApplicationContext()));
                break;
            case 9:
                lblTitolo.setText("AgeBot");
                btnDownload.setText("Download AgeBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_AgeBot_desc));
                url_promo =  "market://details?id=com.talbeto.agebot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("agebot",  getApplicationContext()));
                break;
            case 10:
                lblTitolo.setText("CrimeBot");
                btnDownload.setText("Download CrimeBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_CrimeBot_desc));
                url_promo =  "market://details?id=com.talbeto.crimebot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("crimebot",  getApplicationContext()));
                break;
            case 11:
                lblTitolo.setText("BoyBot");
                btnDownload.setText("Download BoyBot");
                lblDescrizione.setText(context.getString(R.string.RoboBot_BoyBot_desc));
                url_promo =  "market://details?id=com.talbeto.boybot";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("boybot",  getApplicationContext()));
                break;
            case 18:
                lblTitolo.setText("Age of Dynasties");
                btnDownload.setText("Download Age of Dynasties");
                lblDescrizione.setText(context.getString(R.string.RoboBot_MedievalDynasty_desc));
                url_promo =  "market://details?id=com.talbeto.medievaldynasty";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("medievaldynasty",  getApplicationContext()));
                break;
            case 19:
                lblTitolo.setText("Galactic Emperor");
                btnDownload.setText("Download Galactic Emperor");
                lblDescrizione.setText(context.getString(R.string.RoboBot_GalacticEmperor_desc));
                url_promo =  "market://details?id=com.talbeto.galacticemperor";
                img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("galacticemperor",  getApplicationContext()));
                break;
        }

        // Closes the dialog without opening the store.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Opens url_promo in the store, and on ActivityNotFoundException swaps the market prefix
        // for the web store prefix, keeping the "details?id=" part, so a browser can open it.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goStore = new Intent(Intent.ACTION_VIEW);
                goStore.setData(Uri.parse(url_promo));
                try {
                    startActivity(goStore);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url_promo.replace("market://", "http://play.google.com/store/apps/"))));
                }
                // Dismisses the dialog after either store attempt.
                dialog.dismiss();
            }
        });




        dialog.show();

    } //fine My Dialog

    /**
     * Makes the layout a square whose side is the shorter display side divided by 1.8, truncated.
     * For example, 1080 by 1920 gives 1080 / 1.8 = 600, so the square is 600 by 600.
     */
    public static void adattaLinerLayout( LinearLayout layoutImg) {
        double latoMinore = (MainActivity.widthDisplay > MainActivity.heightDisplay) ? MainActivity.heightDisplay : MainActivity.widthDisplay ;
        layoutImg.getLayoutParams().width =  (int)(latoMinore / 1.8);
        layoutImg.getLayoutParams().height =  (int)(latoMinore / 1.8);
        // Needed so the changed LayoutParams take effect on the next layout pass.
        layoutImg.requestLayout();

    }

    /**
     * Quick match: no level check, goes straight to selezionaAzione with choice 0.
     */
    public void bttnPartitaRapida_Click(View view) {
        pulsantePremuto = 0; //partita rapida
        gestisciAds();
    }

    /**
     * A ranked match needs a saved level of at least 2; at the default level 1 a tip dialog is
     * shown instead and no game starts, though pulsantePremuto is still set to 1.
     */
    public void bttnPartitaClassificata_Click(View view) {
        pulsantePremuto = 1;
        int livello = appSettings.getset_integer(getApplicationContext(), "livello", 1, false, 0);

        if (livello < 2) {
            OkDialog.getMessaggioPulsanteOK(MainActivity.context,  MainActivity.context.getString(R.string.lega_titolo),  MainActivity.context.getString(R.string.tip_10)).show();
        } else {
            gestisciAds();
        }
    }

    /**
     * Only forwards to selezionaAzione; the choice was already stored in pulsantePremuto by the
     * caller.
     */
    private  void gestisciAds() {
        selezionaAzione();
    }

    /**
     * Acts on pulsantePremuto. For a match, PageGame.tipPartita is written before startActivity
     * because the game page reads that static field.
     */
    private  void selezionaAzione() {
        String currentLanguage ;

        switch (pulsantePremuto) {
            case 0: //rapida
                PageGame.tipPartita = tipoPartita.rapida;
                startActivity(new Intent(this, PageGame.class));
                break;
            case 1: //classifica
                PageGame.tipPartita = tipoPartita.classificata;
                startActivity(new Intent(this, PageGame.class));
                break;

            case 2: //statistiche
                int numeroAvvii = appSettings.getset_integer(context, "numeroAvviiDataBot", 0, false, 0);
                currentLanguage = CulturaManager.getCurrentLanguageCode(this);
                // showpopup gets the tag "T1". If it returns false, statistics open at once; if
                // true, they open only from close(), while go() opens the store without opening
                // statistics.
                if(!AutoPromote.getInstance().showpopup(this, numeroAvvii, "T1", currentLanguage, new AutopromotePopup.PopupAutopromotionListener() {
                    @Override
                    public void go(String packageName) {
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // Keep the store out of the back stack, so that back returns to this application.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                    @Override
                    public void close() {
                        vaiAiPunteggi_fase2();

                    }
                })) {
                    vaiAiPunteggi_fase2();
                }
                break;
        }

    } //fine selezionaAzione

    /**
     * Opens the statistics page; called either directly or after the promotion popup closes.
     */
    private  void vaiAiPunteggi_fase2() {
        Intent intent;
        intent = new Intent(this, PageStatistiche.class);
        startActivity(intent);
    }

    /**
     * Statistics button: sets choice 2 and follows the same path as the match buttons.
     */
    public void bttnStatistiche_Click(View view) {
        pulsantePremuto = 2;
        gestisciAds();
    }
    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }
    @Override
    public void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the values on every resume, so level and league changes made in the game or
        // other pages show up on return.
        aggiornaPuntiVisualizzati();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirmation dialog; it is not cancelable, so
        // only its two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the custom layout as alert dialog view
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.contentdialog_exit, null);
        builder.setView(dialogView);

        // Get the custom alert dialog view widgets reference
        Button btnYes = dialogView.findViewById(R.id.bttnExitYes);
        Button btnNo = dialogView.findViewById(R.id.bttnExitNo);

        // Create the alert dialog
        final AlertDialog dialog = builder.create();

        // Display the custom alert dialog on interface
        dialog.show();

        // Set click listener for alert dialog buttons
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismisses the dialog, destroys the native ads held by the application object and
                // then ends the whole process with System.exit(0).
                dialog.dismiss();
                //Disattiva le Native_GoogleAd con metodo destroy()
                ((MyApplication) MainActivity.this.getApplication()).nativeGoogleAd_onDestroy();
                System.exit(0);
            }
        });


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the dialog and leaves the activity running.
                dialog.dismiss();

            }
        });

        // The native ad is put into the template inside the dialog after the dialog is shown.
        TemplateView template = dialogView.findViewById(R.id.nativeTemplate_exit);

        //Mostra le Native_GoogleAd
        ((MyApplication) getApplication()).nativeGoogleAd_Show(template);
    }

    /**
     * SplashScreen.primoAvvioEffettuato limits the rating check to the first MainActivity of each
     * process. The prompt shows when requests are not stopped, the launch count is above 1 and it
     * is a multiple of SplashScreen.Android_Voto; for example, with a divisor of 5, counts 5 and
     * 10 qualify while 1 and 6 do not.
     */
    private void caricaParametri() {
        //Carica i parametri guida attuali
        if (!SplashScreen.primoAvvioEffettuato) {
            SplashScreen.primoAvvioEffettuato = true;

            int numeroAvvii = appSettings.getset_integer(context, "numeroAvviiDataBot", 0, false, 0);
            if ((!appSettings.getset_boolean(this, "stopRichiesteVoto", appSettings.stopRichiesteVoto_Default, false, null)) &&
                    (numeroAvvii > 1) &&
                    (numeroAvvii % SplashScreen.Android_Voto == 0))
            {
                mostraMessaggioVoto();
            }
            aggiornaPuntiVisualizzati();
        }

        // The value SplashScreen already holds is used first; only when it is null is the saved
        // setting read, through SplashScreen's context.
        if (SplashScreen.verificaAcquistiConSoldi != null) {
            verificaAcquistiConSoldi = SplashScreen.verificaAcquistiConSoldi;
        } else {
            verificaAcquistiConSoldi  = appSettings.getset_boolean(SplashScreen.context,  "rimuoviPubblicita", appSettings.rimuoviPubblicita_Default, false, null);
        }

    }// fine caricaParametri


    /**
     * Reads level and rank data from settings and shows them as labels and two progress bars.
     */
    public void aggiornaPuntiVisualizzati() {
        //aggiorna i valori numerici dei livelli
        TextView lblLivello = findViewById(R.id.lblLivelloValore);
        TextView lblLega = findViewById(R.id.lblLeagueValore);

        ProgressBar barLivello = findViewById(R.id.progressBarLivello);
        ProgressBar barRank = findViewById(R.id.progressBarRank);

        int livello = appSettings.getset_integer(getApplicationContext(), "livello", 1, false, 0);
        int livelloPunteggio = appSettings.getset_integer(getApplicationContext(), "livelloPunteggio", 0, false, 0);


        lblLivello.setText( String.valueOf(livello));
        // Index 1 of the level data is subtracted as the start of the current span and index 2 as
        // its end. For example, a start of 100, an end of 300 and a score of 150 give 50 out of
        // 200, so the bar shows 25.
        int punLive = (livelloPunteggio - Livello.getDatiLivello(livelloPunteggio)[1]);
        int ampiezzaLive = (Livello.getDatiLivello(livelloPunteggio)[2] - Livello.getDatiLivello(livelloPunteggio)[1]);

        // Dividing as double keeps the fraction before scaling to a percentage. A zero span gives
        // NaN, which casts to 0, or infinity, which casts to Integer.MAX_VALUE.
        double percLive = (((double) punLive / (double) ampiezzaLive) * 100);

        barLivello.setProgress( (int) percLive);

        int rank = appSettings.getset_integer(getApplicationContext(), "rank", 1, false, 0);
        int rankPunteggio = appSettings.getset_integer(getApplicationContext(), "rankPunteggio", 0, false, 0);

        // The league bar uses the same formula on the rank score with Lega.getDatiRank's bounds.
        int punRank = (rankPunteggio - Lega.getDatiRank(rankPunteggio)[1]);
        int ampiezzaRank = (Lega.getDatiRank(rankPunteggio)[2] - Lega.getDatiRank(rankPunteggio)[1]);

        double percRank = (((double) punRank / (double) ampiezzaRank) * 100);
        barRank.setProgress((int) percRank);

        // The league label is named from the rank, not from the rank score.
        lblLega.setText(Lega.getNomeLega(rank));
    }


    /**
     * Checks the stop flag again, so a direct call also respects it. It builds a non-cancelable
     * dialog with a rating message, a "don't ask again" checkbox and buttons to rate or decline.
     */
    public void mostraMessaggioVoto() {
        if (!appSettings.getset_boolean(MainActivity.context, "stopRichiesteVoto", appSettings.stopRichiesteVoto_Default, false, null))
        {

            View checkBoxView = View.inflate(this, R.layout.checkbox, null);
            CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Called with true and the box's current state, which saves the choice under
                    // the same "stopRichiesteVoto" key the checks read, on every tick or untick.
                    appSettings.getset_boolean(
                                    MainActivity.context,
                                    "stopRichiesteVoto",
                                    appSettings.stopRichiesteVoto_Default,
                                    true,
                                    checkBox.isChecked()
                            );
                }
            });
            checkBox.setText(MainActivity.context.getString(R.string.Messaggio_Store_Votami_NonChiederloPiu));

            String messaggio = MainActivity.context.getString(R.string.Messaggio_Store_Votami_Testo_1);

            // The placeholder is replaced by the saved user name, or by a generic name string when
            // the saved name is empty or only spaces.
            if (messaggio.contains("{NOME_UTENTE}")) {
                String nomeUtente = appSettings.getset_stringa(MainActivity.context, "Utente_Nome", "", false, "");
                if (!nomeUtente.trim().equals(""))
                    messaggio = messaggio.replace("{NOME_UTENTE}", nomeUtente);
                else
                    messaggio = messaggio.replace("{NOME_UTENTE}", MainActivity.context.getString(R.string.Messaggio_Store_Votami_NomeUtente));
            }

            messaggio = messaggio + "\n" + MainActivity.context.getString(R.string.Messaggio_Store_Votami_Testo_2);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(MainActivity.context.getString(R.string.Messaggio_Store_Votami_Titolo));
            alertDialogBuilder.setMessage(messaggio).setView(checkBoxView).setCancelable(false)
                    .setPositiveButton(MainActivity.context.getString(R.string.Messaggio_Store_Votami_OK), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Opens this app's store page, falling back to the web store when the
                            // market scheme has no handler; the dialog closes after the click.
                            final String appPackageName = MainActivity.this.getApplicationContext().getPackageName();
                            Uri uri = Uri.parse("market://details?id=" + appPackageName);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // Keep the store out of the back stack, so that back returns to this application.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getApplicationContext().getPackageName())));
                            }
                        }

                    }).setNegativeButton(MainActivity.context.getString(R.string.Messaggio_Store_Votami_NO), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining only closes the dialog; the prompt can return on a later
                            // qualifying launch unless the box was ticked.
                            dialog.cancel();
                        }

                    }).show();
        }

    } //fine mostraMessaggioVoto
} //fine codice
