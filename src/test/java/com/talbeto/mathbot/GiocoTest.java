/*
 * Drives the app's main flows under Robolectric through real clicks: main-screen level and league
 * display, the rate prompt, a full quick game, paid hints, the timed league game, the score page,
 * music restart, statistics and the exit dialog. Settings are written through appSettings before
 * Avvio.avviaApp starts the main screen, and the shared Gioco helpers do the key presses. State
 * passes between screens through stored settings and the static PageGame.partita. Every test first
 * gives the media shadow a known duration so the sound track can be prepared and played.
 */
package com.talbeto.mathbot;

import static com.talbeto.mathbot.Gioco.assertTesto;
import static com.talbeto.mathbot.Gioco.salva;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbeto.mathbot.model.droid.Esercizio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GiocoTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void prepara() {
        Gioco.preparaMedia();
    }

    @Test
    public void laSchermataPrincipaleMostraLivelloELegaDeiPunti() throws Exception {
        // Level and league both get 750 points in band 2, so both bars must show the same
        // progress.
        salva("livello", 2);
        salva("livelloPunteggio", 750);
        salva("rank", 2);
        salva("rankPunteggio", 750);

        MainActivity main = Avvio.avviaApp();

        assertTesto("2", main, R.id.lblLivelloValore);
        assertTesto("Bronze", main, R.id.lblLeagueValore);
        // 750 lies in the band 501..1000: 249 of 499 points.
        assertEquals(49, ((ProgressBar) main.findViewById(R.id.progressBarLivello)).getProgress());
        assertEquals(49, ((ProgressBar) main.findViewById(R.id.progressBarRank)).getProgress());
    }

    @Test
    public void ilVotoArrivaOgniAndroidVotoAvviiFinoANonChiederloPiu() throws Exception {
        // The launch counter is stored one below Android_Voto, so the launch that follows is the
        // one that asks for a rating.
        salva("numeroAvviiDataBot", SplashScreen.Android_Voto - 1);
        Avvio.avviaApp();
        AlertDialog voto = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(voto.isShowing());
        assertEquals(app.getString(R.string.Messaggio_Store_Votami_Titolo), shadowOf(voto).getTitle().toString());
        ((CheckBox) voto.findViewById(R.id.checkbox)).setChecked(true);

        // This is one below the next multiple of Android_Voto. Because the box was ticked, the
        // latest alert must still be the first dialog and no new prompt is built.
        salva("numeroAvviiDataBot", 2 * SplashScreen.Android_Voto - 1);
        Avvio.avviaApp();
        assertSame(voto, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laPartitaRapidaSiVinceConLeSoluzioniEFinisceNelPunteggio() throws Exception {
        MainActivity main = Avvio.avviaApp();
        PageGame gioco = Gioco.apri(main, R.id.bttnPartitaRapida);
        // A quick game has five exercises, and the counter starts at the first one.
        assertTesto("1/5", gioco, R.id.txtDossierCorrente);

        for (int i = 0; i < 5; i++) {
            Gioco.componi(gioco, Gioco.corrente().espressioneRisultato);
            Dialog esito = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.accesso_riuscito), Gioco.titolo(esito));
            // Only the first win is checked for XP: 12 points from a start of 0.
            if (i == 0) assertEquals(12, appSettings.getset_integer(app, "puntiXP", 0, false, 0));
            Gioco.continua();
        }

        // Only one score page may be started after the fifth win. The second read returns null
        // when nothing else was queued.
        Intent punteggio = shadowOf(gioco).getNextStartedActivity();
        assertEquals(PageScore.class.getName(), punteggio.getComponent().getClassName());
        assertNull(shadowOf(gioco).getNextStartedActivity());
        assertEquals(5, appSettings.getset_integer(app, "dossierEsatti", 0, false, 0));
        assertEquals(5, PageGame.partita.numDossierIndovinati);
    }

    @Test
    public void gliAiutiSiPaganoInXPESiApplicano() throws Exception {
        // 100 XP is enough for the first hint, which is priced at 10 XP in row 0.
        salva("puntiXP", 100);
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        Esercizio esercizio = Gioco.corrente();

        Gioco.premi(gioco, R.id.bttn_tasto_tips);
        Dialog aiuti = ShadowDialog.getLatestDialog();
        ListView lista = (ListView) aiuti.findViewById(R.id.lstAiuti);
        assertEquals(3, lista.getAdapter().getCount());
        View riga = lista.getAdapter().getView(0, null, lista);
        assertEquals("10 XP", ((TextView) riga.findViewById(android.R.id.text2)).getText().toString());

        // The click goes to the list itself, and the looper is drained so that the dismissal and
        // the XP charge take effect before the checks.
        lista.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(aiuti.isShowing());
        assertEquals(90, appSettings.getset_integer(app, "puntiXP", 0, false, 0));
        for (int n = 0; n < 10; n++) {
            View tasto = gioco.findViewById(Gioco.tasto(gioco, String.valueOf(n)));
            // After the hint, a digit key is visible only when that digit is among the operands of
            // the solution.
            assertEquals("digit " + n, esercizio.operandiRisultato.contains(n), tasto.getVisibility() == View.VISIBLE);
        }
        // The hint counter shows one hint used out of three.
        assertTesto("1/3", gioco, R.id.txtAiuti);
    }

    @Test
    public void laPartitaDiLegaApreSoloDalLivello2EFinisceColTempo() throws Exception {
        MainActivity main = Avvio.avviaApp();
        // At level 1 the league button starts no activity and shows an alert instead.
        main.findViewById(R.id.bttnPartitaClassificata).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        salva("livello", 2);
        ActivityController<PageGame> partita = Gioco.avvia(main, R.id.bttnPartitaClassificata);
        PageGame gioco = partita.get();
        assertEquals(View.VISIBLE, gioco.findViewById(R.id.gridTimer).getVisibility());
        // The clock reads 02:59 right after setup. 170 seconds later there is still no score page.
        assertTesto("02:59", gioco, R.id.txtTimer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertNull(shadowOf(gioco).getNextStartedActivity());
        // Paused and resumed with less than a minute left, the clock goes on from where it was.
        partita.pause().resume();
        // 170 + 11 = 181 seconds in all. The score page appears only if the pause did not put the
        // clock back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent punteggio = shadowOf(gioco).getNextStartedActivity();
        assertEquals(PageScore.class.getName(), punteggio.getComponent().getClassName());
    }

    @Test
    public void ilPunteggioDellaPartitaRapidaVaNelLivello() throws Exception {
        MainActivity main = Avvio.avviaApp();
        PageGame gioco = Gioco.apri(main, R.id.bttnPartitaRapida);
        for (int i = 0; i < 5; i++) {
            Gioco.componi(gioco, Gioco.corrente().espressioneRisultato);
            Gioco.continua();
        }
        ActivityController<PageScore> schermata = Robolectric.buildActivity(PageScore.class, shadowOf(gioco).getNextStartedActivity()).setup();
        PageScore punteggio = schermata.get();

        // Difficulty 1: 2*5*2 for the exercises, 15 attempts left give 15/2*2.
        assertTesto("34", punteggio, R.id.txtNumPunteggioAttuale);
        // The 34 points are added to the stored level score, and the quick-game counter goes from
        // 0 to 1.
        assertEquals(34, appSettings.getset_integer(app, "livelloPunteggio", 0, false, 0));
        assertEquals(1, appSettings.getset_integer(app, "partiteRapide", 0, false, 0));
        // A quick game is not ranked, so the league panel stays hidden.
        assertEquals(View.GONE, punteggio.findViewById(R.id.pannelloRank).getVisibility());

        // Turning the device does not add the same game again.
        Configuration girato = new Configuration(punteggio.getResources().getConfiguration());
        girato.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change rebuilds the activity. Both counters must stay at 34 and 1.
        schermata.configurationChange(girato);
        assertEquals(34, appSettings.getset_integer(app, "livelloPunteggio", 0, false, 0));
        assertEquals(1, appSettings.getset_integer(app, "partiteRapide", 0, false, 0));

        // Back goes to the main screen and closes this one.
        punteggio.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(punteggio).getNextStartedActivity().getComponent().getClassName());
        assertTrue(punteggio.isFinishing());
    }

    @Test
    public void laMusicaRiparteConUnNuovoLettoreELaVecchiaVieneLiberata() throws Exception {
        ActivityController<PageGame> partita = Gioco.avvia(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        MediaPlayer prima = partita.get().mpSoundTrack;
        assertTrue(prima.isPlaying());

        partita.pause().resume();
        // Pausing releases the first player, which reaches END. Resuming builds a new player that
        // plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(prima).getState());
        assertTrue(partita.get().mpSoundTrack.isPlaying());
    }

    @Test
    public void leStatisticheMostranoIContatori() throws Exception {
        salva("dossierEsatti", 7);
        salva("dossierErrati", 2);
        salva("aiutiUsati", 3);
        salva("partiteRapide", 4);
        salva("partiteClassificate", 1);
        salva("puntiXP", 55);
        MainActivity main = Avvio.avviaApp();

        main.findViewById(R.id.bttnStatistiche).performClick();
        PageStatistiche statistiche = Robolectric.buildActivity(PageStatistiche.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertTesto("7", statistiche, R.id.txtNumCorretti);
        assertTesto("2", statistiche, R.id.txtNumSbagliati);
        assertTesto("3", statistiche, R.id.txtNumAiuti);
        assertTesto("4", statistiche, R.id.txtNumPartiteRapide);
        assertTesto("1", statistiche, R.id.txtNumPartiteClassificate);
        assertTesto("55", statistiche, R.id.txtXP);
        // The level label pairs level 1 with 13, the level that Livello.getDatiLivello returns
        // above 1,024,000 points.
        assertTesto("1/13", statistiche, R.id.txtLivello);
    }

    @Test
    public void indietroChiedeDiUscireENoResta() throws Exception {
        MainActivity main = Avvio.avviaApp();

        main.onBackPressed();
        AlertDialog uscita = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(uscita.isShowing());
        // The native ad area in the exit dialog is hidden in this run.
        assertEquals(View.GONE, uscita.findViewById(R.id.nativeTemplate_exit).getVisibility());

        uscita.findViewById(R.id.bttnExitNo).performClick();
        assertFalse(uscita.isShowing());
        // The No button only closes the dialog, so the main screen keeps running.
        assertFalse(main.isFinishing());
    }
}
