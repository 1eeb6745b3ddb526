/*
 * Runs one math-puzzle match. Each exercise shows a target number, and the player fills a row of
 * formula slots, alternating digits and operators from an on-screen keypad, until the full row is
 * evaluated and compared with the target. onCreate builds a Partita from the saved level or rank,
 * and generaDossier then loads the exercise at partita.dossierSelezionato. registraNumero and
 * registraOperazione fill the next free slot through registraMossa, and effettuaCalcoloFinale
 * evaluates the row and shows the result dialog. A right answer, or a wrong one past the attempt
 * limit, advances dossierSelezionato; running past the last exercise, or the ranked countdown
 * finishing, leads through vaiAiPunteggi to the score page. Helps are bought with XP in a dialog
 * and applied in onDismiss, and the ranked clock is saved in onPause and rebuilt in onResume.
 */
package com.talbeto.mathbot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeto.mathbot.adapter.adapterSelezioneAiuto;
import com.talbeto.mathbot.model.droid.Aiuto;
import com.talbeto.mathbot.model.droid.Esercizio;
import com.talbeto.mathbot.model.droid.Lega;
import com.talbeto.mathbot.model.droid.Livello;
import com.talbeto.mathbot.model.droid.Partita;
import com.talbeto.mathbot.model.droid.Utility;
import com.talbeto.mathbot.model.droid.tipoAiuto;
import com.talbeto.mathbot.model.droid.tipoLega;
import com.talbeto.mathbot.model.droid.tipoOperazione;
import com.talbeto.mathbot.model.droid.tipoPartita;
import com.talbeto.mathbot.msg.OkDialog;

import java.util.ArrayList;

/**
 * Acts as the dismiss listener of the help dialog, so a bought help is applied only after that
 * dialog has closed.
 */
public class PageGame extends CulturaAppCompatActivity  implements DialogInterface.OnDismissListener {

    /*ELEMENTI INTERFACCIA*/

    public static Dialog dialog;//contentview
    /**
     * Set to this activity in onCreate and used throughout to build dialogs and to read and write
     * settings.
     */
    public static Context context;

    /**
     * Read once in onCreate to choose between a quick game and a ranked one, so it must be set
     * before this activity is created; rapida is the default.
     */
    public static tipoPartita tipPartita = tipoPartita.rapida;
    public static tipoLega tipLega = tipoLega.bronzo;
    /**
     * Overwritten in onCreate from the saved level or rank, just before the Partita is built from
     * it.
     */
    public static int difficoltà =1;
    /**
     * The exercise being played, taken from partita.listaDossier at dossierSelezionato by
     * generaDossier; the result dialog reads its attempt and help limits.
     */
    public Esercizio dossierCorrente;

    /**
     * The match state used by most methods: dossierSelezionato indexes the current exercise, and
     * it also keeps the running counts of right and wrong exercises, helps used and attempts left.
     */
    public static Partita partita ;

    /**
     * Per-exercise counters shown as used/max in the header; both go back to 0 whenever
     * dossierSelezionato advances.
     */
    public int aiutiUsati=0;
    public int tentativiUsati=0;

    TextView lblRisultato;
    TextView txtXP;
    /**
     * Read once in onCreate from the settings; every key-press and result sound checks it.
     */
    Boolean usaEffSonori;
    /**
     * Controls the soundtrack started in onCreate; onResume reads the music setting again instead
     * of this field.
     */
    Boolean usaMusica;
    /**
     * Window size in pixels taken in onCreate; heightDisplay sizes the dialogs in
     * adattaLinerLayoutContent.
     */
    public int heightDisplay,widthDisplay;
    TextView txtTentativi;
    TextView lblRisultatoOttenutoFormula;
    TextView txtAiuti;
    TextView txtTimer;
    TextView lblEtiRisultatoFormula;
    TextView txtDossierCorrente;
    TextView lblTimer;
    LinearLayout gridTimer;
    RelativeLayout GridAD;
    LinearLayout contenitorePrincipale;
    LinearLayout gridCrediti;
    LinearLayout gridEsercizio;
    LinearLayout gridEspressione;
    LinearLayout gridCalcolatrice;
    Button bttn_tasto_somma,bttn_tasto_divisione,bttn_tasto_sottrazione,bttn_tasto_moltiplicazione;
    Button bttnF1,bttnF2,bttnF3,bttnF4,bttnF5,bttnF6,bttnF7,bttnF8,bttnF9;

    /**
     * Player for the latest short sound effect; each tap creates a new one that releases itself
     * when it completes.
     */
    MediaPlayer mp;
    /**
     * Looping background track, stopped in onPause and onStop and replaced by a newly picked track
     * in onResume.
     */
    MediaPlayer mpSoundTrack;

    /**
     * Holds the help bought in the help dialog until onDismiss applies it; only the first entry is
     * used, and the list is cleared there.
     */
    public static ArrayList<Aiuto> listaAiutiAttivati;
    /**
     * Help types already applied to the current exercise; generaAiuti leaves them out, and
     * svuotaContenitori clears the list for each new exercise.
     */
    public static ArrayList<tipoAiuto> listaAiutiGiàUsati;

    /**
     * Working copy of the formula that effettuaOperazione collapses to one value; rebuilt from
     * etiValoriFormula on every evaluation.
     */
    ArrayList<String> valoriFormula;
    /**
     * One entry per formula slot, "?" while empty, with digits at even indexes and operator
     * symbols at odd ones; trovaSlotFormulaLibero scans it for the next slot to fill.
     */
    ArrayList<String> etiValoriFormula;
    /**
     * Counts entries placed in the formula: raised by each key, lowered when a slot is cleared,
     * and reset to 0 per exercise.
     */
    int mosseEffettuate;


    /**
     * Created only for ranked games, so it stays null in quick ones; resettaProcessi and the
     * lifecycle methods cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Tick period of one second; each onTick takes one second off the displayed clock.
     */
    private final long interval = 1 * 1000;
    /**
     * Countdown length in milliseconds handed to CountDownTimer.
     */
    private long startTime;
    private boolean timerHasStarted = false;
    /**
     * Minutes and seconds on the clock, decremented by onTick and saved on pause. They only drive
     * the display; the CountDownTimer alone decides when time is up.
     */
    public int minutiTimer;
    public int secondiTimer;
    /**
     * Set by vaiAiPunteggi on its first call, so later calls return at once.
     */
    private boolean partitaConclusa = false;

    //costanti
    public final int TEMPO_TIMER = 180;
    /**
     * Starting values copied into minutiTimer and secondiTimer at the first exercise of a ranked
     * game.
     */
    public final int MINUTI_TIMER = 3;
    public final int SECONDI_TIMER = 60;

    /**
     * Builds the screen and the match in a fixed order. Views are bound before they are sized and
     * styled, settings are read before the match is created, and aggiornaParametriGioco and
     * generaDossier need partita, so they come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_game);

        //setup
        PageGame.context = this;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.widthDisplay = size.x;
        this.heightDisplay = size.y;

        //settaggi vari
        this.getSupportActionBar().hide();

        TextView lblEtichettaSpazioNoAD = this.findViewById(R.id.lblEtichettaSpazioNoAD);
        // With the purchase flag set, the ad area shows a label; without it, a banner ad is placed
        // in GridAD.
        if(SplashScreen.verificaAcquistiConSoldi)
        {
            lblEtichettaSpazioNoAD.setVisibility(View.VISIBLE);
        }
        else
        {
            lblEtichettaSpazioNoAD.setVisibility(View.GONE);

            RelativeLayout GridAD =findViewById(R.id.GridAD);
            ((MyApplication) PageGame.this.getApplication()).bannerGoogleAd_Show(GridAD);
        }

        // collegaElementi must run first, because adattaLinerLayouts and inizializzaGrafica use
        // the fields it fills.
        collegaElementi();
        adattaLinerLayouts();
        inizializzaGrafica();

        usaEffSonori = appSettings.getset_boolean(PageGame.context,"CheckBoxDroideEffettiSonori",appSettings.EffettiSonoriDefault,false,false);


        usaMusica = appSettings.getset_boolean(PageGame.context,"CheckBoxDroideMusica",appSettings.MusicaDefault,false,false);

        //variabili
        listaAiutiAttivati =new ArrayList<Aiuto>();
        // The lists are static, so they are recreated here; otherwise helps and values from an
        // earlier game in the same process would remain.
        listaAiutiGiàUsati =new ArrayList<tipoAiuto>();
        valoriFormula = new ArrayList<String>();
        etiValoriFormula = new ArrayList<String>();
        mosseEffettuate = 0;




        // Quick games take their difficulty from the saved level and build a Partita with false.
        // Ranked games use the saved rank, build one with true and also start the countdown.
        switch (tipPartita){
            case rapida:
                int numeroLivello = appSettings.getset_integer(getApplicationContext(), "livello", 1, false, 0);
                difficoltà = Livello.getLivelloDifficoltà(numeroLivello);
                //genera nuova partita
                partita = new Partita(difficoltà,false);
                break;
            case classificata:
                //numero classifica fa partire la lega
                int numeroClassifica = appSettings.getset_integer(getApplicationContext(), "rank", 1, false, 0);
                difficoltà = Lega.getLivelloDifficoltà(numeroClassifica);
                //genera nuova partita
                partita = new Partita(difficoltà,true);

                // Clears any timer a previous ranked game left saved. onResume runs right after
                // onCreate and would otherwise start a second countdown from those old values
                // alongside the one started below.
                appSettings.getset_integer(this, "TIMER_Minuti", 0, true, 0);
                appSettings.getset_integer(this, "TIMER_Secondi", 0, true, 0);
                // The clock starts only when the match begins at its first exercise.
                if(partita.dossierSelezionato==0){//start game
                    minutiTimer=MINUTI_TIMER;
                    secondiTimer=SECONDI_TIMER;
                    inizializzaTimer(false);
                }
                break;
            default:
                break;
        }

        // Fills the header counters; if the new match has no exercises, it goes straight to the
        // scores.
        aggiornaParametriGioco();

        // Builds a soundtrack resource key from the number Utility.getNumero returns and loops
        // that track at 40% volume.
        if(usaMusica) {
            int N = Utility.getNumero(1, 6);

            // MediaPlayer.create returns a prepared player, so start can follow without a separate
            // prepare step.
            mpSoundTrack = MediaPlayer.create(getApplicationContext(), Utility.getSuonoDaChiaveRisorsaFile("soundtrack" + String.valueOf(N), context));
            mpSoundTrack.setVolume(0.4F, 0.4F);
            mpSoundTrack.setLooping(true);
            mpSoundTrack.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mpSoundTrack.start();
        }

        // Loads exercise dossierSelezionato into the formula row and keypad.
        generaDossier();
    }

    /**
     * Binds the view fields once per activity; later methods rely on all of them being set.
     */
    private void collegaElementi() {
        this.lblRisultato = findViewById(R.id.lblRisultato);
        this.txtTentativi = findViewById(R.id.txtTentativi);
        this.txtAiuti = findViewById(R.id.txtAiuti);
        this.txtDossierCorrente = findViewById(R.id.txtDossierCorrente);
        this.txtXP = findViewById(R.id.txtXP);
        this.lblTimer = findViewById(R.id.lblTimer);
        this.txtTimer = findViewById(R.id.txtTimer);
        this.gridTimer = findViewById(R.id.gridTimer);
        this.contenitorePrincipale = findViewById(R.id.contenitorePrincipale);
        this.gridCrediti = findViewById(R.id.gridCrediti);
        this.gridEsercizio = findViewById(R.id.gridEsercizio);
        this.gridEspressione = findViewById(R.id.gridEspressione);
        this.gridCalcolatrice = findViewById(R.id.gridCalcolatrice);
        this.GridAD = findViewById(R.id.GridAD);

        this.bttn_tasto_somma = findViewById(R.id.bttn_tasto_somma);
        this.bttn_tasto_divisione = findViewById(R.id.bttn_tasto_divisione);
        this.bttn_tasto_sottrazione = findViewById(R.id.bttn_tasto_sottrazione);
        this.bttn_tasto_moltiplicazione = findViewById(R.id.bttn_tasto_moltiplicazione);

        this.bttnF1 = findViewById(R.id.bttnF1);
        this.bttnF2 = findViewById(R.id.bttnF2);
        this.bttnF3 = findViewById(R.id.bttnF3);
        this.bttnF4 = findViewById(R.id.bttnF4);
        this.bttnF5 = findViewById(R.id.bttnF5);
        this.bttnF6 = findViewById(R.id.bttnF6);
        this.bttnF7 = findViewById(R.id.bttnF7);
        this.bttnF8 = findViewById(R.id.bttnF8);
        this.bttnF9 = findViewById(R.id.bttnF9);

        this.lblRisultatoOttenutoFormula = this.findViewById(R.id.lblRisultatoOttenutoFormula);
        this.lblEtiRisultatoFormula = this.findViewById(R.id.lblEtiRisultatoFormula);
    }


    /**
     * Splits the usable height, MainActivity.heightDisplay minus the dp70 dimension, among the
     * four sections: 8% credits, 40% exercise, 10% expression and 30% keypad. For example, 1600 px
     * usable gives 128, 640, 160 and 480 px. The eleven expression items, nine slot buttons and
     * two result labels, each get an eleventh of the expression row's width.
     */
    public void adattaLinerLayouts() {
        double actionBarHeight = getResources().getDimension(R.dimen.dp70);
        double tmpHeightDisplay = MainActivity.heightDisplay - actionBarHeight;

        this.gridCrediti = findViewById(R.id.gridCrediti);
        this.gridEsercizio = findViewById(R.id.gridEsercizio);
        this.gridEspressione = findViewById(R.id.gridEspressione);
        this.gridCalcolatrice = findViewById(R.id.gridCalcolatrice);

        //adatta altezze con percentuale altezza display
        double crediti = (0.08);
        gridCrediti.getLayoutParams().height = (int) (tmpHeightDisplay * crediti);
        double esercizio = (0.4);
        gridEsercizio.getLayoutParams().height = (int) (tmpHeightDisplay * esercizio);
        double espressione = (0.1);
        gridEspressione.getLayoutParams().height = (int) (tmpHeightDisplay * espressione);
        double calcolatrice = (0.3);
        gridCalcolatrice.getLayoutParams().height = (int) (tmpHeightDisplay * calcolatrice);

        // Changing LayoutParams in place does not by itself schedule a new layout, so each section
        // asks for one.
        gridEsercizio.requestLayout();
        gridCrediti.requestLayout();
        gridCalcolatrice.requestLayout();
        gridEspressione.requestLayout();

        bttnF1.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF2.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF3.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF4.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF5.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF6.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF7.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF8.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        bttnF9.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        lblEtiRisultatoFormula.getLayoutParams().width = (gridEspressione.getWidth() / 11);
        lblRisultatoOttenutoFormula.getLayoutParams().width = (gridEspressione.getWidth() / 11);
    }

    /**
     * Stops the countdown; in quick games no timer exists, and the catch absorbs the exception
     * from the null field.
     */
    public void resettaProcessi() {
        try{countDownTimer.cancel();}
        catch (Exception ex){}
    }


    /**
     * Pads both parts to two digits, so 2 minutes and 5 seconds show as 02:05.
     */
    private void scriviTempo() {
        txtTimer.setText(String.format("%02d", minutiTimer) + ":" +
                String.format("%02d", secondiTimer));
    }

    /**
     * For a new run the countdown starts at TEMPO_TIMER seconds, the 180 s of the MINUTI_TIMER
     * minutes the clock shows. The displayed minutes drop from MINUTI_TIMER to 2 with 60 seconds,
     * so the display starts at 02:60. On
     * recover the duration is rebuilt from the saved minutes and seconds, e.g. 1 and 30 give 90000
     * ms.
     */
    private void inizializzaTimer(Boolean recover) {

        if(!recover)
        {
            startTime = TEMPO_TIMER*1000;
            minutiTimer--;
        }
        else
        {
            startTime = minutiTimer*60*1000+secondiTimer*1000;
        }

        scriviTempo();

        // Each tick takes a second off. When the seconds reach 0, the minute drops and the seconds
        // return to SECONDI_TIMER, so 01:01 is followed by 00:60.
        countDownTimer = new CountDownTimer(startTime, interval) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {

                secondiTimer--;

                if(secondiTimer<=0){
                    minutiTimer--;
                    secondiTimer=SECONDI_TIMER;
                }

                scriviTempo();

            }

            // Runs when the startTime duration has elapsed, whatever the display shows, and ends
            // the match.
            @Override
            public void onFinish() {

                countDownTimer.cancel();
                vaiAiPunteggi();
            }
        }.start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Stops the soundtrack and, in ranked games, the countdown; onPause normally runs first and
     * has already saved and cancelled it.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if(mpSoundTrack!=null)mpSoundTrack.stop();

        if(countDownTimer!=null){
            if(tipPartita==tipoPartita.classificata){
                countDownTimer.cancel();
            }
        }
    }

    /**
     * In ranked games the remaining minutes and seconds are saved before the timer is cancelled,
     * so onResume can build a countdown for exactly the time left; the banner ad is paused too.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(tipPartita==tipoPartita.classificata) {
            appSettings.getset_integer(this, "TIMER_Minuti", 0, true, minutiTimer);
            appSettings.getset_integer(this, "TIMER_Secondi", 0, true, secondiTimer);
            countDownTimer.cancel();
        }

        if(mpSoundTrack!=null)mpSoundTrack.stop();
        ((MyApplication) PageGame.this.getApplication()).bannerGoogleAd_Pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(appSettings.getset_boolean(PageGame.context,"CheckBoxDroideMusica",appSettings.MusicaDefault,false,false))
        {
            // A new track is created only if none exists or the current one has stopped, which is
            // the case after onPause; the stopped one is released first.
            if(mpSoundTrack!=null && mpSoundTrack.isPlaying()==false|| mpSoundTrack==null) {
                if(mpSoundTrack!=null)mpSoundTrack.release();
                int N = Utility.getNumero(1, 6);

                mpSoundTrack = MediaPlayer.create(getApplicationContext(), Utility.getSuonoDaChiaveRisorsaFile("soundtrack" + String.valueOf(N),context));
                mpSoundTrack.setVolume(0.4F, 0.4F);
                mpSoundTrack.setLooping(true);
                mpSoundTrack.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mpSoundTrack.start();
            }
        }
        ((MyApplication) PageGame.this.getApplication()).bannerGoogleAd_Resume();
        // The saved timer is restored whenever onPause saved one, also with 0 minutes and some
        // seconds left.
        if(tipPartita==tipoPartita.classificata){

            int savedMinuti = appSettings.getset_integer(this, "TIMER_Minuti", 0, false, 0);
            int savedSecondi = appSettings.getset_integer(this, "TIMER_Secondi", 0, false, 0);
            if(savedMinuti!=0 || savedSecondi!=0)
            {
                minutiTimer = savedMinuti;
                secondiTimer = savedSecondi;
                // Builds a new countdown from the restored values; the previous one was cancelled
                // in onPause.
                inizializzaTimer(true);
            }
        }
    }


    /**
     * Cancels the countdown and stops and releases the soundtrack, then hides the banner. The
     * player checks are needed because no soundtrack exists when music is off.
     */
    @Override
    public void onDestroy() {

        resettaProcessi();

        if(mpSoundTrack!=null)mpSoundTrack.stop();
        if(mpSoundTrack!=null)mpSoundTrack.release();

        RelativeLayout GridAD =findViewById(R.id.GridAD);
        ((MyApplication) PageGame.this.getApplication()).bannerGoogleAd_Hide(GridAD);

        super.onDestroy();
    }

    /**
     * The saved timer is cleared before leaving so the next ranked match starts fresh. Without a
     * paid purchase an interstitial ad is shown first, and the score page opens after it either
     * closes or fails to show. A match ends once, whichever of its end paths calls first.
     */
    private void vaiAiPunteggi() {
        if(partitaConclusa) return;
        partitaConclusa=true;
        appSettings.getset_integer(this, "TIMER_Minuti", 0, true, 0);
        appSettings.getset_integer(this, "TIMER_Secondi", 0, true, 0);

            // The purchase flag read here is MainActivity's, while onCreate reads SplashScreen's.
            if (MainActivity.verificaAcquistiConSoldi == false) {
                ((MyApplication) PageGame.this.getApplication()).interstitialGoogleAd_Show(PageGame.this, new AMob.AdMobInterstitialListener() {
                    @Override
                    public void failedToShow() {
                        vaiAiPunteggi_fase2();
                    }

                    @Override
                    public void closedInterstitial() {
                        vaiAiPunteggi_fase2();
                    }
                });
            } else {
                vaiAiPunteggi_fase2();
            }
    }

    /**
     * Opens the score page without finishing this activity.
     */
    private void vaiAiPunteggi_fase2() {
        Intent I = new Intent(PageGame.this, PageScore.class);
        PageGame.this.startActivity(I);
    }

    /**
     * An index plus one above the list size means the index is past the last exercise. For
     * example, 10 exercises and index 10 give 11 > 10, which ends the match. Otherwise the header
     * shows attempts and helps as used/max, the exercise as position/total, and the saved XP.
     */
    private void aggiornaParametriGioco() {
        if (partita.dossierSelezionato+1>partita.listaDossier.size())
        {
            vaiAiPunteggi();
        }
        else {
            txtTentativi.setText(String.valueOf(tentativiUsati) + "/" + String.valueOf(partita.listaDossier.get(partita.dossierSelezionato).tentativiMAX));
            txtAiuti.setText(String.valueOf(aiutiUsati) + "/" + String.valueOf(partita.listaDossier.get(partita.dossierSelezionato).aiutiMAX));
            txtDossierCorrente.setText(String.valueOf(partita.dossierSelezionato+1) + "/" + String.valueOf(partita.listaDossier.size()));
            txtXP.setText(String.valueOf(appSettings.getset_integer(getApplicationContext(), "puntiXP", 0, false, 0)));
        }

    }


    /**
     * Called at the start of each exercise, so helps and formula values do not carry over from the
     * previous one.
     */
    private void svuotaContenitori()
    {
        listaAiutiGiàUsati = new ArrayList<tipoAiuto>();
        listaAiutiAttivati = new ArrayList<Aiuto>();
        etiValoriFormula = new ArrayList<String>();
        valoriFormula = new ArrayList<String>();
    }


    /**
     * Hides the timer row first and shows it again only for ranked games.
     */
    private void inizializzaGrafica() {

        this.gridTimer.setVisibility(View.INVISIBLE);



        switch(tipPartita)
        {
            case classificata:
                this.gridTimer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Pass-through where each flag picks a group to refresh: formula slots, digit keys, operator
     * keys.
     */
    private void inizializzaGrafica(Esercizio dossier,boolean setFormula,boolean setNumeri, boolean setOperazioni) {
        inizializzaElementi(dossier,setFormula,setNumeri,setOperazioni);
    }

    /**
     * Always shows the target and always switches digits and operators off first, so a group whose
     * flag is false stays off. Called from registraMossa, this leaves exactly one of the two key
     * groups on.
     */
    private void inizializzaElementi(Esercizio dossier,boolean setFormula, boolean setNumeri, boolean setOperazioni) {

        this.lblRisultato.setText(String.valueOf(dossier.risultato));

        if (setFormula) {
            // Clears all nine slots, then enables the first numMosse of them with "?"; numMosse 5
            // enables F1 to F5 and leaves F6 to F9 blank and off.
            for (int i = 1; i < 10; i++) {
                int resID = getResources().getIdentifier("bttnF" + String.valueOf(i), "id", getPackageName());
                Button btn = findViewById(resID);
                btn.setEnabled(false);
                btn.setText("");
            }

            for (int i = 1; i < dossier.numMosse + 1; i++) {
                int resID = getResources().getIdentifier("bttnF" + String.valueOf(i), "id", getPackageName());
                Button btn = findViewById(resID);
                btn.setEnabled(true);
                btn.setText("?");
            }
        }

       disabilitaPulsantiNumeri();
        if (setNumeri) {
            // Digit keys are looked up by the names bttn_tasto_0 to bttn_tasto_9 and enabled only
            // for digits in listaNumDisponibili.
            for (int i = 0; i < 10; i++) {
                int resID = getResources().getIdentifier("bttn_tasto_" + String.valueOf(i), "id", getPackageName());
                Button btn = findViewById(resID);
                if (dossier.listaNumDisponibili.contains(i)) {
                    btn.setEnabled(true);
                    btn.setText(String.valueOf(i));
                    btn.setVisibility(View.VISIBLE);
                }
            }
        }

        disabilitaPulsantiOperazioni();
        // Each operator key is enabled only when the exercise offers it; its label is set again
        // because disabilitaPulsantiOperazioni blanks it.
        if(setOperazioni) {

            if (dossier.listaOperazioniDisponibili.contains(tipoOperazione.divisione)) {
                bttn_tasto_divisione.setEnabled(true);
                bttn_tasto_divisione.setText(":");
                bttn_tasto_divisione.setVisibility(View.VISIBLE);
            }
            if (dossier.listaOperazioniDisponibili.contains(tipoOperazione.somma)) {
                bttn_tasto_somma.setEnabled(true);
                bttn_tasto_somma.setVisibility(View.VISIBLE);
                bttn_tasto_somma.setText("+");
            }
            if (dossier.listaOperazioniDisponibili.contains(tipoOperazione.sottrazione)) {
                bttn_tasto_sottrazione.setEnabled(true);
                bttn_tasto_sottrazione.setText("-");
                bttn_tasto_sottrazione.setVisibility(View.VISIBLE);
            }
            if (dossier.listaOperazioniDisponibili.contains(tipoOperazione.moltiplicazione)) {
                bttn_tasto_moltiplicazione.setEnabled(true);
                bttn_tasto_moltiplicazione.setText("x");
                bttn_tasto_moltiplicazione.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Disables and blanks all ten digit keys without changing their visibility.
     */
    private void disabilitaPulsantiNumeri() {
        for (int i = 0; i < 10; i++) {
            int resID = getResources().getIdentifier("bttn_tasto_" + String.valueOf(i), "id", getPackageName());
            Button btn = findViewById(resID);
            btn.setEnabled(false);
            btn.setText("");
        }
    }


    /**
     * Disables and blanks the four operator keys, leaving their visibility as it is.
     */
    private void disabilitaPulsantiOperazioni() {
        bttn_tasto_divisione.setEnabled(false);
        bttn_tasto_divisione.setText("");
        bttn_tasto_somma.setEnabled(false);
        bttn_tasto_somma.setText("");
        bttn_tasto_moltiplicazione.setEnabled(false);
        bttn_tasto_moltiplicazione.setText("");
        bttn_tasto_sottrazione.setEnabled(false);
        bttn_tasto_sottrazione.setText("");
    }

    /**
     * Starts the exercise at dossierSelezionato with empty helps and formula. Past the end of the
     * list, it cancels the ranked countdown and goes to the scores.
     */
    private void generaDossier() {

        svuotaContenitori();
        resettaParametri();

        this.txtXP.setText(String.valueOf(appSettings.getset_integer(getApplicationContext(), "puntiXP", 0, false, 0)));
        if(partita.dossierSelezionato<partita.listaDossier.size()) {
            this.dossierCorrente = partita.listaDossier.get(partita.dossierSelezionato);

            inizializzaGrafica(this.dossierCorrente, true, true, false);
        }
        else{
            if(tipPartita==tipoPartita.classificata) resettaProcessi();
            vaiAiPunteggi();
        }
    }

    /**
     * Rebuilds the row with one "?" per move of the current exercise, so numMosse 5 gives five
     * empty slots, and turns on the slots and digit keys. The clear key uses it to restart an
     * exercise without counting an attempt.
     */
    private void resettaParametri()
    {
        this.lblRisultatoOttenutoFormula.setText("?");

        mosseEffettuate = 0;
        valoriFormula = new ArrayList<String>();
        etiValoriFormula = new ArrayList<String>();

        if(partita.dossierSelezionato<partita.listaDossier.size()) {
            for (int i = 0; i < partita.listaDossier.get(partita.dossierSelezionato).numMosse; i++) {
                etiValoriFormula.add("?");
            }
            inizializzaGrafica(partita.listaDossier.get(partita.dossierSelezionato), true, true, false);
        }
        azzeraValoriFormula();
    }

    /**
     * Resets only the working copy; the slot contents in etiValoriFormula are kept.
     */
    private void azzeraValoriFormula() {
        valoriFormula  = new ArrayList<String>();
    }

    /**
     * Offers each of the three helps not yet used on this exercise, always in the same order; once
     * all three have been used, the list is empty.
     */
    private ArrayList<Aiuto> generaAiuti() {
        Aiuto aiuto1 = new Aiuto(tipoAiuto.nascondiNumeriInutili);
        Aiuto aiuto2 = new Aiuto(tipoAiuto.nascondiOperazioniInutili);
        Aiuto aiuto3 = new Aiuto(tipoAiuto.scopriEspressione);

        ArrayList<Aiuto> lista = new ArrayList<Aiuto>();

        if (listaAiutiGiàUsati.contains(aiuto1.tipo) == false) lista.add(aiuto1);
        if (listaAiutiGiàUsati.contains(aiuto2.tipo) == false) lista.add(aiuto2);
        if (listaAiutiGiàUsati.contains(aiuto3.tipo) == false) lista.add(aiuto3);
        return lista;
    }


    //this method is called when the actionDialog is closed
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a help bought in the dialog adds an entry here; closing the dialog with its exit
        // button leaves the list empty, so nothing is applied or counted.
        if (listaAiutiAttivati.size() > 0) {
            Aiuto aiutoAttuale = listaAiutiAttivati.get(0);
            //aggiungi questo aiuto alla lista degli aiuti già usati
            listaAiutiAttivati.clear();
            // The type is recorded before the help is applied, so generaAiuti will not offer it
            // again for this exercise.
            listaAiutiGiàUsati.add(aiutoAttuale.tipo);
            //applica effetto
            applicaAiuto(aiutoAttuale.tipo);

            this.aiutiUsati++;
            partita.numAiutiUsati++;
            aggiornaParametriGioco();
        }

    }

    /**
     * Cancels the countdown and opens the main screen; super is not called, so the default back
     * handling does not run.
     */
    @Override
    public void onBackPressed() {
        resettaProcessi();
        Intent I = new Intent(PageGame.this, MainActivity.class);
        PageGame.this.startActivity(I);
    }




    /**
     * Hides every digit key that is not among the operands of the exercise's answer.
     */
    private void aiutoNascondiNumeriInutili() {
        for (int i = 0; i < 10; i++) {
            int resID = getResources().getIdentifier("bttn_tasto_" + String.valueOf(i), "id", getPackageName());
            Button btn = findViewById(resID);
            if (partita.listaDossier.get(partita.dossierSelezionato).operandiRisultato.contains(i) == false) {
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Hides every operator key that the exercise's answer does not use; the keys stay enabled and
     * only become invisible.
     */
    private void aiutoNascondiOperazioniInutili() {

        if (partita.listaDossier.get(partita.dossierSelezionato).operazioniRisultato.contains(tipoOperazione.divisione) == false) {
            bttn_tasto_divisione.setVisibility(View.INVISIBLE);

        }
        if (partita.listaDossier.get(partita.dossierSelezionato).operazioniRisultato.contains(tipoOperazione.somma) == false) {
            bttn_tasto_somma.setVisibility(View.INVISIBLE);

        }
        if (partita.listaDossier.get(partita.dossierSelezionato).operazioniRisultato.contains(tipoOperazione.sottrazione) == false) {
            bttn_tasto_sottrazione.setVisibility(View.INVISIBLE);
        }
        if (partita.listaDossier.get(partita.dossierSelezionato).operazioniRisultato.contains(tipoOperazione.moltiplicazione) == false) {
            bttn_tasto_moltiplicazione.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows the first half of the answer expression with spaces removed, rounding down: "3 + 4 x
     * 2" becomes "3+4x2", 5 characters, so "3+" is shown.
     */
    private void aiutoMostraEspressione() {
        String espressioneScopertaHalf = partita.listaDossier.get(partita.dossierSelezionato).espressioneRisultato.replace(" ", "");
        espressioneScopertaHalf = espressioneScopertaHalf.substring(0, espressioneScopertaHalf.length() / 2);
        OkDialog.getMessaggioPulsanteOK(this, MainActivity.context.getString(R.string.strumento_aiuto_scopriespressione_titolo), espressioneScopertaHalf).show();
    }

    /**
     * Sends a help type to its effect on the current exercise; any other type does nothing.
     */
    private void applicaAiuto(tipoAiuto aiutoUsato) {

            switch (aiutoUsato) {
                case nascondiNumeriInutili:
                    aiutoNascondiNumeriInutili();
                    break;
                case nascondiOperazioniInutili:
                    aiutoNascondiOperazioniInutili();
                    break;
                case scopriEspressione:
                    aiutoMostraEspressione();
                    break;
                default:
                    break;
            }

    }


    /**
     * Plays the key sound when effects are on, then opens the help dialog.
     */
    public void bttn_tasto_tips_Click(View view) {
        if(usaEffSonori){
            mp = MediaPlayer.create(getApplicationContext(), R.raw.tasto_lettera);
            mp.setVolume(0.5f, 0.5f);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
        ContentDialogAiuti_Visualizza();
    }

    /**
     * Sets the layout's height to the display height divided by percentuale, so 1.6 gives 62.5%;
     * for example, 1920 px becomes 1200 px.
     */
    public void adattaLinerLayoutContent(LinearLayout ll, double percentuale){
        double altezza = heightDisplay;
        ll.getLayoutParams().height = (int) (altezza/percentuale);
        ll.requestLayout();
    }

    /*VISTA CONTENT DIALOG*/
    public void ContentDialogAiuti_Visualizza() {
        // Builds the help dialog with this activity as its dismiss listener, so onDismiss runs on
        // every close, whether from the exit button or after a purchase.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.contentdialog_aiuti);
        dialog.setTitle(MainActivity.context.getString(R.string.carta_aiuto_titolo));
        dialog.setOnDismissListener(this);

        //adapting layout to device display resolution
        LinearLayout ll=dialog.findViewById(R.id.contenitoreEsito);
        adattaLinerLayoutContent(ll,1.6);

        Button bttnEsci = dialog.findViewById(R.id.bttnEsci);
        // The exit button is 70% as wide as the exercise panel.
        bttnEsci.getLayoutParams().width = (int) (gridEsercizio.getWidth() * 0.7);

        final ListView lstAiuti = dialog.findViewById(R.id.lstAiuti);

        final ArrayList<Aiuto> listaAiuti = generaAiuti();
        adapterSelezioneAiuto myAdapter = new adapterSelezioneAiuto(PageGame.this, 0, listaAiuti);
        // An exception while setting the adapter is absorbed, leaving the list without items.
        try {

            lstAiuti.setAdapter(myAdapter);
        } catch (Exception E) {
        }
        bttnEsci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lstAiuti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                final Aiuto aiutoSelezionato = listaAiuti.get(position);

                // A purchase needs at least the help's price in XP. The price is taken off puntiXP
                // and added to puntiXP_Usati, the saved help count rises by one, and the help is
                // queued for onDismiss; for example, 50 XP and a price of 20 leave 30.
                int puntiXP = appSettings.getset_integer(context, "puntiXP", 0, false, 0);
                if(puntiXP>=aiutoSelezionato.prezzo){
                    int puntiXPPost=puntiXP-aiutoSelezionato.prezzo;
                    appSettings.getset_integer(context, "puntiXP", 0, true, puntiXPPost);

                    int puntiXPUsatiPost = appSettings.getset_integer(context, "puntiXP_Usati", 0, false, 0) + aiutoSelezionato.prezzo;
                    appSettings.getset_integer(context, "puntiXP_Usati", 0, true, puntiXPUsatiPost);
                    //tengo conto del numero di aiuti usati
                    int aiutiUsatiPost = appSettings.getset_integer(context, "aiutiUsati", 0, false, 0) + 1;
                    appSettings.getset_integer(context, "aiutiUsati", 0, true, aiutiUsatiPost);
                    //imposto che è da applicare
                    listaAiutiAttivati.add(aiutoSelezionato);
                    dialog.dismiss();
                }
                else {
                    // With too little XP, an alert offers to open PagePotenziamenti, and the help
                    // dialog stays open.
                    String titoloFinestra = context.getString(R.string.BottomBar_VoceEsperienza);
                    String messaggio = context.getString(R.string.Messaggio_Store_Acquisto_XP_Insufficiente);
                    new AlertDialog.Builder(context)
                            .setTitle(titoloFinestra)
                            .setMessage(messaggio)
                            .setPositiveButton(context.getString(R.string.Messaggio_VisitaStore_Acquistami_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent I = new Intent(context, PagePotenziamenti.class);
                                    PageGame.this.startActivity(I);
                                }
                            })
                            .setNegativeButton(context.getString(R.string.Messaggio_VisitaStore_Acquistami_Cancella), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        dialog.show();
    }

    /*VISTA CONTENT DIALOG*/
    public void ContentDialogEsito_Visualizza(int risultatoOttenuto, int difficoltà, int tentativiMAX, int tentativiEffettuati,int aiutiEffettuati,int aiutiMAX,int risultatoAtteso,String espressione) {

        // Builds the result dialog. The attempt and help rows read the current counters now,
        // before the caller resets them for the next exercise.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.contentdialog_esito);

        LinearLayout ll=dialog.findViewById(R.id.contenitoreEsito);
        adattaLinerLayoutContent(ll,1.6);

        TextView lblTitolo = dialog.findViewById(R.id.lblTitolo);
        TextView lblDescrizione = dialog.findViewById(R.id.lblDescrizione);
        Button bttnContinua = dialog.findViewById(R.id.bttnContinua);
        ImageView img = dialog.findViewById(R.id.img);

        TextView lblEtiCampo1 = dialog.findViewById(R.id.lblEtiCampo1);
        TextView lblEtiCampo2 = dialog.findViewById(R.id.lblEtiCampo2);
        TextView lblEtiCampo3 = dialog.findViewById(R.id.lblEtiCampo3);
        TextView lblEtiCampo4 = dialog.findViewById(R.id.lblEtiCampo4);
        TextView lblEtiCampo5 = dialog.findViewById(R.id.lblEtiCampo5);

        TextView lblValoreCampo1 = dialog.findViewById(R.id.lblValoreCampo1);
        TextView lblValoreCampo2 = dialog.findViewById(R.id.lblValoreCampo2);
        TextView lblValoreCampo3 = dialog.findViewById(R.id.lblValoreCampo3);
        TextView lblValoreCampo4 = dialog.findViewById(R.id.lblValoreCampo4);
        TextView lblValoreCampo5 = dialog.findViewById(R.id.lblValoreCampo5);

        Button bttnCampo3 = dialog.findViewById(R.id.bttn_campo3);
        Button bttnCampo4 = dialog.findViewById(R.id.bttn_campo4);
        Button bttnCampo5 = dialog.findViewById(R.id.bttn_campo5);


        lblTitolo.setText(MainActivity.context.getString(R.string.esercizio));
        lblEtiCampo1.setText(MainActivity.context.getString(R.string.tentativi_rimasti));
        lblValoreCampo1.setText(String.valueOf(this.tentativiUsati) + "/" + String.valueOf(this.dossierCorrente.tentativiMAX));
        lblEtiCampo2.setText( MainActivity.context.getString(R.string.aiuti_usati));
        lblValoreCampo2.setText(String.valueOf(this.aiutiUsati) + "/" + String.valueOf(this.dossierCorrente.aiutiMAX));


        // Wrong answer: red styling, and the three XP rows are hidden. Once attempts exceed
        // tentativiMAX, the description also reveals the expression and dossierErrati goes up.
        if (risultatoOttenuto != risultatoAtteso ) {

            if(usaEffSonori){
                mp = MediaPlayer.create(getApplicationContext(), R.raw.access_denied);
                mp.setVolume(0.5f, 0.5f);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            }


            dialog.setTitle( MainActivity.context.getString(R.string.accesso_non_riuscito));
            lblTitolo.setTextColor(Color.RED);
            lblEtiCampo1.setTextColor(Color.RED);
            lblEtiCampo2.setTextColor(Color.RED);
            lblEtiCampo3.setTextColor(Color.RED);
            lblEtiCampo4.setTextColor(Color.RED);
            lblEtiCampo5.setTextColor(Color.RED);

            bttnContinua.setTextColor(Color.RED);
            bttnContinua.setBackgroundResource(R.drawable.sfondo_pulsante_errore);

            lblEtiCampo3.setVisibility(View.GONE);
            bttnCampo3.setVisibility(View.GONE);
            lblValoreCampo3.setVisibility(View.GONE);
            lblEtiCampo4.setVisibility(View.GONE);
            bttnCampo4.setVisibility(View.GONE);
            lblValoreCampo4.setVisibility(View.GONE);
            bttnCampo5.setVisibility(View.GONE);
            lblEtiCampo5.setVisibility(View.GONE);
            lblValoreCampo5.setVisibility(View.GONE);
            img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("esercizio_sbagliato",context));
            ll.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("griglia_rossa",context));

            lblDescrizione.setText( MainActivity.context.getString(R.string.esercizio_sbagliato));
            if(this.tentativiUsati>this.dossierCorrente.tentativiMAX)
            {
                lblDescrizione.setText( MainActivity.context.getString(R.string.esercizio_sbagliato) + MainActivity.context.getString(R.string.esercizio_tentativi_superati)+espressione);
                int dErrati = appSettings.getset_integer(context, "dossierErrati", 0, false, 0) + 1;
                appSettings.getset_integer(context, "dossierErrati", 0, true, dErrati);
            }
        }
        else {
            // Right answer: dossierEsatti goes up and XP is awarded.
            lblDescrizione.setText( MainActivity.context.getString(R.string.esercizio_corretto));

            if(usaEffSonori){
                mp = MediaPlayer.create(getApplicationContext(), R.raw.access_granted);
                mp.setVolume(0.5f, 0.5f);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            }

            int dEsatti = appSettings.getset_integer(context, "dossierEsatti", 0, false, 0) + 1;
            appSettings.getset_integer(context, "dossierEsatti", 0, true, dEsatti);

            dialog.setTitle( MainActivity.context.getString(R.string.accesso_riuscito));
            lblEtiCampo1.setTextColor(Color.WHITE);
            lblEtiCampo2.setTextColor(Color.WHITE);



            // XP is (match difficulty + 4) x 2, plus a bonus of half the unused attempts times
            // (difficulty + 4), halved, all in integer division. For example, difficulty 2 with 5
            // allowed and 1 used gives 12 + ((4 / 2) x 6) / 2 = 12 + 6, so 18 in total.
            int calcoloXP = this.partita.livelloDifficoltà+4;
            int guadagnatoXP = calcoloXP * 2;
            int guadagnatoBonus = ((this.dossierCorrente.tentativiMAX - this.tentativiUsati) / 2) * (calcoloXP) / 2;
            int guadagnatoTotale = guadagnatoXP + guadagnatoBonus;



            CaricaModuli.aggiornaPuntiXP(guadagnatoTotale,context);


            lblEtiCampo3.setText("XP");
            lblValoreCampo3.setText(String.valueOf(guadagnatoXP));
            lblEtiCampo4.setText("BONUS");
            lblValoreCampo4.setText(String.valueOf(guadagnatoBonus));
            lblEtiCampo5.setText( MainActivity.context.getString(R.string.totale).toUpperCase());
            lblValoreCampo5.setText(String.valueOf(guadagnatoTotale));

            // The bonus row's button explains the bonus, and the XP row's button is hidden.
            bttnCampo3.setVisibility(View.INVISIBLE);
            img.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("esercizio_corretto",context));
            bttnCampo4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkDialog.getMessaggioPulsanteOK(v.getContext(), "Bonus", v.getContext().getString(R.string.tip_7)).show();
                }
            });
        }
        bttnContinua.setText(MainActivity.context.getString(R.string.pulsante_continua));


        // After a right answer, Continue loads the next exercise and closes the dialog. After a
        // wrong one, a promotion popup may appear; the dialog is closed from its close callback,
        // or at once if no popup is shown. In both paths the exercise advances only when attempts
        // exceed tentativiMAX.
        bttnContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((risultatoOttenuto!=risultatoAtteso)){

                    int numeroConteggioAvvii ;
                    numeroConteggioAvvii = appSettings.getset_integer(MainActivity.context, "numeroAvviiDataBot", 0, false, 0);
                    String lang = CulturaManager.getCurrentLanguageCode(PageGame.this);
                    // showpopup returns whether a popup was shown. Its go callback opens the store
                    // page and falls back to the web store when no app handles the market scheme.
                    boolean contenuto = AutoPromote.getInstance().showpopup(PageGame.this, numeroConteggioAvvii, "T2", lang, new AutopromotePopup.PopupAutopromotionListener() {
                        @Override
                        public void close() {
                            dialog.dismiss();
                            if(tentativiUsati>dossierCorrente.tentativiMAX)
                            {
                                partita.numDossierSbagliati++;
                                tentativiUsati=0;
                                aiutiUsati=0;
                                partita.dossierSelezionato++;
                                generaDossier();
                            }
                        }
                        @Override
                        public void go(String pack) {
                            Uri uri = Uri.parse("market://details?id=" + pack);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            try {
                                PageGame.this.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                PageGame.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + pack)));
                            }
                        }
                    });
                    if(!contenuto)
                    {
                        dialog.dismiss();
                        if (tentativiUsati > dossierCorrente.tentativiMAX) {
                            partita.numDossierSbagliati++;
                            tentativiUsati = 0;
                            aiutiUsati = 0;
                            partita.dossierSelezionato++;
                            generaDossier();
                        }
                    }

                }
                else {
                    generaDossier();
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Each digit key passes its own value to registraNumero.
     */
    public void bttn_tasto_0_Click(View view) {
        registraNumero(0);
    }

    public void bttn_tasto_1_Click(View view) {
        registraNumero(1);
    }

    public void bttn_tasto_2_Click(View view) {
        registraNumero(2);
    }

    public void bttn_tasto_3_Click(View view) {
        registraNumero(3);
    }

    public void bttn_tasto_4_Click(View view) {
        registraNumero(4);
    }

    public void bttn_tasto_5_Click(View view) {
        registraNumero(5);
    }

    public void bttn_tasto_6_Click(View view) {
        registraNumero(6);
    }

    public void bttn_tasto_7_Click(View view) {
        registraNumero(7);
    }

    public void bttn_tasto_8_Click(View view) {
        registraNumero(8);
    }

    public void bttn_tasto_9_Click(View view) {
        registraNumero(9);
    }

    /**
     * Plays the key sound, switches the digit keys off and records the digit; registraMossa then
     * turns on whichever group the next free slot needs.
     */
    private void registraNumero(int N){
        if(usaEffSonori){
            mp = MediaPlayer.create(getApplicationContext(), R.raw.tasto_lettera);
            mp.setVolume(0.5f, 0.5f);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
        disabilitaPulsantiNumeri();
        mosseEffettuate++;
        registraMossa(String.valueOf(N));
    }

    /**
     * Puts the value in the first free slot and its button, F1 for slot 0 through F9 for slot 8.
     * The parity of the next free slot then picks the keypad: odd means an operator comes next,
     * even means a digit. With numMosse 5, a digit in slot 0 leaves slot 1 free, so the operators
     * are turned on. When no slot is free, trovaSlotFormulaLibero gives -1, IsOdd counts it as
     * odd, and the row is evaluated.
     */
    private void registraMossa(String valore)
    {

        int slot = trovaSlotFormulaLibero();

        etiValoriFormula.set(slot, valore);

        //aggiorna slot giusto
        switch (slot) {
            case 0:
                this.bttnF1.setText(valore);
                break;
            case 1:
                this.bttnF2.setText(valore);
                break;
            case 2:
                this.bttnF3.setText(valore);
                break;
            case 3:
                this.bttnF4.setText(valore);
                break;
            case 4:
                this.bttnF5.setText(valore);
                break;
            case 5:
                this.bttnF6.setText(valore);
                break;
            case 6:
                this.bttnF7.setText(valore);
                break;
            case 7:
                this.bttnF8.setText(valore);
                break;
            case 8:
                this.bttnF9.setText(valore);
                break;
            default:
                break;
        }


        if (IsOdd(trovaSlotFormulaLibero())) {
            inizializzaGrafica(partita.listaDossier.get(partita.dossierSelezionato), false, false, true);
            //abilita pulsanti operazioni
        } else {
            inizializzaGrafica(partita.listaDossier.get(partita.dossierSelezionato), false, true, false);
            //abilita pulsanti numerici
        }

        //se tutti gli slot della formula sono pieni calcola il risultato
        if (trovaSlotFormulaLibero() == -1) {
            effettuaCalcoloFinale();
        }
    }

    /**
     * Copies the slots into valoriFormula and evaluates multiplication and division before
     * addition and subtraction: 3 + 4 x 2 becomes 3 + 8, then 11. A single remaining value is the
     * result compared with the target.
     */
    private void effettuaCalcoloFinale() {
        //RIEMPI LA FORMULA CON I VALORI ETICHETTE
        valoriFormula.clear();
        for (int i = 0; i < etiValoriFormula.size(); i++) {
            valoriFormula.add(etiValoriFormula.get(i));
        }
        // AVVIA CALCOLO
        effettuaOperazione("x", ":");
        effettuaOperazione("+", "-");

        //RIEMPI LA LABEL CON IL RISULTATO FINALE
        if (valoriFormula.size() == 1) {
            // Every entry left is either a digit from a key or a number written by String.valueOf,
            // so parseInt accepts it.
            int calcolo = Integer.parseInt(valoriFormula.get(0));
            this.lblRisultatoOttenutoFormula.setText(String.valueOf(calcolo));

            // On a right answer the dialog is shown first. Then unused attempts are added to the
            // match, the counters reset, and the next exercise loads behind the dialog, or the
            // match ends if none is left.
            if (calcolo == partita.listaDossier.get(partita.dossierSelezionato).risultato) {
                //AVVISA UTENTE CHE IL RISULTATO è CORRETTO E CHE è STATO INDOVINATO
                ContentDialogEsito_Visualizza(Integer.parseInt(lblRisultatoOttenutoFormula.getText().toString()), dossierCorrente.livelloDifficoltà, dossierCorrente.tentativiMAX, tentativiUsati, aiutiUsati, dossierCorrente.aiutiMAX, dossierCorrente.risultato,dossierCorrente.espressioneRisultato);
                // Adds this exercise's unused attempts to the match total, so 5 allowed and 1 used
                // add 4.
                partita.numTentativiRimasti += dossierCorrente.tentativiMAX-this.tentativiUsati;
                partita.numDossierIndovinati++;
                tentativiUsati=0;
                aiutiUsati=0;
                partita.dossierSelezionato++;
                aggiornaParametriGioco();
                generaDossier();
            }
            else {
                // On a wrong answer the keys go off and an attempt is counted. The check is
                // strictly greater than, so with 3 allowed the fourth wrong answer is the one that
                // moves on.
                this.disabilitaPulsantiNumeri();
                this.disabilitaPulsantiOperazioni();
                tentativiUsati++;
                //AVVISA UTENTE CHE IL RISULTATO NON è CORRETTO
                ContentDialogEsito_Visualizza(Integer.parseInt(lblRisultatoOttenutoFormula.getText().toString()), dossierCorrente.livelloDifficoltà, dossierCorrente.tentativiMAX, tentativiUsati, aiutiUsati, dossierCorrente.aiutiMAX, dossierCorrente.risultato,dossierCorrente.espressioneRisultato);
                if(tentativiUsati>dossierCorrente.tentativiMAX)
                    {
                    partita.numDossierSbagliati++;
                    //aggiorna quantità tentativi
                    tentativiUsati=0;
                    aiutiUsati=0;
                    //metti tutto a zero
                    partita.dossierSelezionato++;
                    generaDossier();
                }
                aggiornaParametriGioco();
            }
        }
    }

    /**
     * Collapses the flat token list [num, op, num, op, ...] one operator at a time, replacing "a
     * op b" with its result. Called for x and : together, then for + and -, each left to right,
     * as in ordinary arithmetic. Example: 8 - 2 + 3 gives 9.
     */
    private void effettuaOperazione(String op1, String op2) {
        // Repeats until neither operator of the pair is left; the size check stops once only one
        // value remains.
        while (valoriFormula.contains(op1) || valoriFormula.contains(op2)) {
            for (int i = 0; i < valoriFormula.size(); i++) {
                if ((valoriFormula.get(i) == op1 || valoriFormula.get(i) == op2) && valoriFormula.size() > 1) {
                    String op = valoriFormula.get(i);
                    int risultatoOperazione = 0;

                    int dato1 = Integer.parseInt(valoriFormula.get(i - 1));
                    int dato2 = Integer.parseInt(valoriFormula.get(i + 1));

                    if (op.equals("+")) risultatoOperazione = (dato1) + (dato2);
                    else if (op.equals("-")) risultatoOperazione = (dato1) - (dato2);
                    else if (op.equals("x")) risultatoOperazione = (dato1) * (dato2);
                    else if (op.equals(":")) {
                        // Division is integer and truncates, so 7 : 2 gives 3; when either operand
                        // is 0, the result stays 0.
                        if (dato2 != 0 && dato1 != 0) {
                            risultatoOperazione = (dato1) / (dato2);
                        }
                    }

                    // Write the result over the operator, then remove the right operand before the
                    // left one so index i-1 is still valid. The result now sits at i-1 and the next
                    // operator at i, so i steps back to look at that operator next.
                    valoriFormula.set(i, String.valueOf(risultatoOperazione));
                    valoriFormula.remove(i + 1);
                    valoriFormula.remove(i - 1);
                    i--;
                }
            }
        }
    }
    /**
     * Java keeps the sign of the remainder, so -1 % 2 is -1 and IsOdd(-1) is true; the "no free
     * slot" value therefore takes the operator branch in registraMossa.
     */
    public static boolean IsOdd(int value)
    {
        //check if the value is odd
        if (value % 2 != 0)
            return true;
        return false;
    }
    /**
     * Returns the index of the first slot still holding "?", or -1 when every slot is filled or
     * the list is empty.
     */
    private int trovaSlotFormulaLibero() {
        int indice = -1;

        for (int h = 0; h < etiValoriFormula.size(); h++) {
            if (etiValoriFormula.get(h).equals("?"))
            {
                indice = h;
                break;
            }
        }
        return indice;
    }
    /**
     * The slot buttons F1 to F9 map to slot indexes 0 to 8.
     */
    public void bttn_F1_Click(View view) {
        gestisciModificaFormula(0);
    }

    public void bttn_F2_Click(View view) {
        gestisciModificaFormula(1);
    }

    public void bttn_F3_Click(View view) {
        gestisciModificaFormula(2);
    }

    public void bttn_F4_Click(View view) {
        gestisciModificaFormula(3);
    }

    public void bttn_F5_Click(View view) {
        gestisciModificaFormula(4);
    }

    public void bttn_F6_Click(View view) {
        gestisciModificaFormula(5);
    }

    public void bttn_F7_Click(View view) {
        gestisciModificaFormula(6);
    }

    public void bttn_F8_Click(View view) {
        gestisciModificaFormula(7);
    }

    public void bttn_F9_Click(View view) {
        gestisciModificaFormula(8);
    }

    /**
     * The clear key empties the whole formula of the current exercise; attempts and helps used are
     * kept.
     */
    public void bttn_tasto_ce_Click(View view) {
        if(usaEffSonori){
            mp = MediaPlayer.create(getApplicationContext(), R.raw.tasto_lettera);
            mp.setVolume(0.5f, 0.5f);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
        resettaParametri();
    }

    public void bttn_tasto_divisione_Click(View view) {
        registraOperazione(tipoOperazione.divisione);
    }

    public void bttn_tasto_moltiplicazione_Click(View view) {
        registraOperazione(tipoOperazione.moltiplicazione);
    }

    public void bttn_tasto_sottrazione_Click(View view) {
        registraOperazione(tipoOperazione.sottrazione);
    }

    public void bttn_tasto_somma_Click(View view) {
        registraOperazione(tipoOperazione.somma);
    }

    /**
     * Maps the operator type to the symbol effettuaOperazione expects (+, -, x or :); any other
     * type falls back to +.
     */
    private void registraOperazione(tipoOperazione op){
        if(usaEffSonori){
            mp = MediaPlayer.create(getApplicationContext(), R.raw.tasto_lettera);
            mp.setVolume(0.5f, 0.5f);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
        String operazione="+";
        if(op==tipoOperazione.sottrazione) operazione="-";
        else if(op==tipoOperazione.somma) operazione="+";
        else if(op==tipoOperazione.moltiplicazione) operazione="x";
        else if(op==tipoOperazione.divisione) operazione=":";
        mosseEffettuate++;
        registraMossa(operazione);
    }

    /**
     * Tapping a filled slot clears it back to "?", and the keypad switches to the kind the first
     * free slot needs, since registraMossa fills that one next. Tapping an empty slot only shows a hint.
     */
    private void gestisciModificaFormula(int slot) {
        if(usaEffSonori){
            mp = MediaPlayer.create(getApplicationContext(), R.raw.tasto_password);
            mp.setVolume(0.5f, 0.5f);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }


        // Clearing also lowers mosseEffettuate and resets the slot's button label to "?".
        if (etiValoriFormula.get(slot).equals("?") == false) {


            //elimina quell'elemento presente
            mosseEffettuate--;

            etiValoriFormula.set(slot,"?");
            //aggiorna campo corretto
            int resID = getResources().getIdentifier("bttnF" + String.valueOf(slot + 1), "id", getPackageName());
            Button bttnFormula = findViewById(resID);
            bttnFormula.setText("?");

            //aggiorna griglia
            if (IsOdd(trovaSlotFormulaLibero())) {
                inizializzaGrafica(partita.listaDossier.get(partita.dossierSelezionato), false, false, true);
                //abilita pulsanti operazioni
            } else {
                inizializzaGrafica(partita.listaDossier.get(partita.dossierSelezionato), false, true, false);
                //abilita pulsanti numerici
            }

            if(trovaSlotFormulaLibero()==-1){
                effettuaCalcoloFinale();
            }

        } else {
            OkDialog.getMessaggioPulsanteOK(context, "", context.getString(R.string.messaggio_tocco_tasti_espressione)).show();
        }
    }

    /**
     * Returns true without adding any items, so no options menu entries appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
