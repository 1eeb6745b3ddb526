/*
 * Checks the game's rules by playing PageGame through its keys under Robolectric: every generated
 * exercise can be solved, operator precedence, level and league bands, which keys are enabled,
 * attempt limits, the slot-clearing rules, paid hints and the score page's level and league
 * changes. Exercises are read from, and sometimes rewritten in, the static PageGame.partita, which
 * the game screen and the score page both use. Score-page tests put a Partita there directly and
 * build PageScore without an intent. Scores are checked through the stored integer settings.
 */
package com.talbeto.mathbot;

import static com.talbeto.mathbot.Gioco.assertTesto;
import static com.talbeto.mathbot.Gioco.letto;
import static com.talbeto.mathbot.Gioco.salva;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeto.mathbot.model.droid.Esercizio;
import com.talbeto.mathbot.model.droid.Lega;
import com.talbeto.mathbot.model.droid.Livello;
import com.talbeto.mathbot.model.droid.Partita;
import com.talbeto.mathbot.model.droid.tipoOperazione;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegoleGiocoTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void prepara() {
        Gioco.preparaMedia();
    }

    @Test
    public void laSoluzioneDiOgniLivelloVinceNelGioco() throws Exception {
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        for (int livello = 1; livello <= 5; livello++) {
            // Eight extra exercises for each difficulty from 1 to 5 are added after the five in
            // the game, giving 45 in the list.
            for (int i = 0; i < 8; i++) PageGame.partita.listaDossier.add(new Esercizio(livello));
        }

        // 41 rounds cover the five starting exercises and 36 of the added ones, reaching every
        // added difficulty from 1 to 5.
        for (int i = 0; i < 41; i++) {
            Esercizio esercizio = Gioco.corrente();
            Gioco.componi(gioco, esercizio.espressioneRisultato);
            // The failure message shows the formula and its expected result.
            assertEquals(esercizio.espressioneRisultato + " = " + esercizio.risultato,
                    app.getString(R.string.accesso_riuscito), Gioco.titolo(ShadowDialog.getLatestDialog()));
            Gioco.continua();
        }
        assertEquals(41, PageGame.partita.numDossierIndovinati);
    }

    @Test
    public void xEDivisionePrimaDiPiuEMenoOgniCoppiaDaSinistraADestra() throws Exception {
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        // 8 : 2 x 3 - 4 + 1 is 4 x 3 = 12, then 12 - 4 + 1 = 9. 9 - 2 - 3 + 1 is worked left to
        // right, giving 5.
        String[][] casi = {{"8 : 2 x 3 - 4 + 1", "9"}, {"9 - 2 - 3 + 1", "5"}};
        for (String[] caso : casi) {
            Esercizio esercizio = Gioco.corrente();
            esercizio.risultato = Integer.parseInt(caso[1]);
            // The current exercise is rewritten so these formulas are legal: the move count is the
            // number of symbols (9 and 7), and the keypad offers these digits and all four
            // operations.
            esercizio.numMosse = caso[0].split(" ").length;
            esercizio.listaNumDisponibili = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 8, 9));
            esercizio.listaOperazioniDisponibili = new ArrayList<>(Arrays.asList(tipoOperazione.somma,
                    tipoOperazione.sottrazione, tipoOperazione.moltiplicazione, tipoOperazione.divisione));
            // CE clears whatever was entered before the exercise was rewritten.
            Gioco.premi(gioco, R.id.bttn_tasto_ce);

            Gioco.componi(gioco, caso[0]);
            assertEquals(caso[0], app.getString(R.string.accesso_riuscito), Gioco.titolo(ShadowDialog.getLatestDialog()));
            Gioco.continua();
        }
    }

    @Test
    public void leBandeDiLivelloELegaIncludonoIlMassimo() {
        // Each result is {level, band minimum, band maximum}. A maximum such as 500 or 1,000 still
        // belongs to its own band.
        assertArrayEquals(new int[]{1, 0, 500}, Livello.getDatiLivello(500));
        assertArrayEquals(new int[]{2, 501, 1_000}, Livello.getDatiLivello(1_000));
        assertArrayEquals(new int[]{3, 1_001, 2_000}, Livello.getDatiLivello(1_001));
        assertArrayEquals(new int[]{12, 512_001, 1_024_000}, Livello.getDatiLivello(1_024_000));
        // One point past 1,024,000 gives level 13.
        assertEquals(13, Livello.getDatiLivello(1_024_001)[0]);

        assertArrayEquals(new int[]{1, 0, 500}, Lega.getDatiRank(500));
        assertArrayEquals(new int[]{2, 501, 1_000}, Lega.getDatiRank(501));
        assertArrayEquals(new int[]{5, 4_001, 8_000}, Lega.getDatiRank(8_000));
        assertArrayEquals(new int[]{6, 8_001, 16_000}, Lega.getDatiRank(8_001));
        // League bands stop at 6: 50,000 points still return the 8,001..16,000 band.
        assertArrayEquals(new int[]{6, 8_001, 16_000}, Lega.getDatiRank(50_000));
    }

    @Test
    public void allInizioDellEsercizioSoloICifreSonoAttivi() throws Exception {
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        String primaCifra = Gioco.corrente().espressioneRisultato.split(" ")[0];

        // The first digit of the solution can be pressed, while no operator key is enabled before
        // a digit.
        assertTrue(gioco.findViewById(Gioco.tasto(gioco, primaCifra)).isEnabled());
        for (String operazione : new String[]{"+", "-", "x", ":"}) {
            assertFalse(operazione, gioco.findViewById(Gioco.tasto(gioco, operazione)).isEnabled());
        }
    }

    @Test
    public void oltreITentativiMassimiLEsercizioEPerso() throws Exception {
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        Esercizio esercizio = Gioco.corrente();

        // Each of the tentativiMAX wrong tries shows the failure title and moves the counter, for
        // example 1/3, then 2/3, then 3/3. CE clears the slots after each try.
        for (int tentativo = 1; tentativo <= esercizio.tentativiMAX; tentativo++) {
            Gioco.componi(gioco, Gioco.formulaSbagliata(esercizio));
            assertEquals(app.getString(R.string.accesso_non_riuscito), Gioco.titolo(ShadowDialog.getLatestDialog()));
            assertTesto(tentativo + "/3", gioco, R.id.txtTentativi);
            Gioco.continua();
            Gioco.premi(gioco, R.id.bttn_tasto_ce);
        }
        // One more wrong formula after the maximum loses the exercise.
        Gioco.componi(gioco, Gioco.formulaSbagliata(esercizio));

        TextView descrizione = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblDescrizione);
        // The loss dialog ends with the solution. The game then moves to exercise 2/5 and resets
        // the attempts to 0/3.
        assertTrue(descrizione.getText().toString().endsWith(esercizio.espressioneRisultato));
        assertEquals(1, letto("dossierErrati"));
        assertEquals(1, PageGame.partita.numDossierSbagliati);
        assertTesto("2/5", gioco, R.id.txtDossierCorrente);
        assertTesto("0/3", gioco, R.id.txtTentativi);

        // Losing the last exercise opens the score page once.
        PageGame.partita.listaDossier.subList(2, 5).clear();
        // With indices 2 to 4 removed, two exercises remain, and the current one at index 1 is now
        // the last.
        Esercizio ultimo = Gioco.corrente();
        // tentativiMAX + 1 wrong formulas lose this one too. Each pass first closes the dialog
        // left by the previous formula.
        for (int tentativo = 0; tentativo <= ultimo.tentativiMAX; tentativo++) {
            Gioco.continua();
            Gioco.premi(gioco, R.id.bttn_tasto_ce);
            Gioco.componi(gioco, Gioco.formulaSbagliata(ultimo));
        }
        // Exactly one score page is started. A second read finds nothing.
        assertEquals(PageScore.class.getName(), shadowOf(gioco).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(gioco).getNextStartedActivity());
    }

    @Test
    public void CEEIlToccoSuUnoSpazioPienoLoSvuotano() throws Exception {
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        String[] simboli = Gioco.corrente().espressioneRisultato.split(" ");

        Gioco.premi(gioco, Gioco.tasto(gioco, simboli[0]));
        // A digit fills the first slot F1, and tapping the filled slot empties it back to "?".
        assertTesto(simboli[0], gioco, R.id.bttnF1);
        Gioco.premi(gioco, R.id.bttnF1);
        assertTesto("?", gioco, R.id.bttnF1);

        Gioco.premi(gioco, R.id.bttnF3);
        // Tapping the empty slot F3 shows an alert with this hint instead of changing the formula.
        assertEquals(app.getString(R.string.messaggio_tocco_tasti_espressione),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Gioco.premi(gioco, Gioco.tasto(gioco, simboli[0]));
        Gioco.premi(gioco, Gioco.tasto(gioco, simboli[1]));
        Gioco.premi(gioco, R.id.bttn_tasto_ce);
        assertTesto("?", gioco, R.id.bttnF1);
        assertTesto("?", gioco, R.id.bttnF2);

        // After a wrong formula, clearing F1 and then F2 asks for a digit again.
        Gioco.componi(gioco, Gioco.formulaSbagliata(Gioco.corrente()));
        Gioco.continua();
        Gioco.premi(gioco, R.id.bttnF1);
        Gioco.premi(gioco, R.id.bttnF2);
        // Re-entering the first digit and operator completes the correct formula, and that wins.
        Gioco.premi(gioco, Gioco.tasto(gioco, simboli[0]));
        Gioco.premi(gioco, Gioco.tasto(gioco, simboli[1]));
        assertEquals(app.getString(R.string.accesso_riuscito), Gioco.titolo(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void senzaXPLAiutoPortaAlNegozio() throws Exception {
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);

        Gioco.premi(gioco, R.id.bttn_tasto_tips);
        Dialog aiuti = ShadowDialog.getLatestDialog();
        ((ListView) aiuti.findViewById(R.id.lstAiuti)).performItemClick(null, 2, 2);
        AlertDialog negozio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Messaggio_Store_Acquisto_XP_Insufficiente), shadowOf(negozio).getMessage().toString());
        negozio.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PagePotenziamenti.class.getName(), shadowOf(gioco).getNextStartedActivity().getComponent().getClassName());
        // Declining to pay leaves both XP and the hint counter at 0.
        assertEquals(0, letto("puntiXP"));
        assertEquals(0, letto("aiutiUsati"));
    }

    @Test
    public void scoprireLEspressioneCosta20XPEMostraMetaSoluzione() throws Exception {
        salva("puntiXP", 25);
        PageGame gioco = Gioco.apri(Avvio.avviaApp(), R.id.bttnPartitaRapida);
        // Spaces are removed, so the half is counted in characters. For example "3+4x2" has 5
        // characters, and 5 / 2 = 2 gives "3+".
        String soluzione = Gioco.corrente().espressioneRisultato.replace(" ", "");

        Gioco.premi(gioco, R.id.bttn_tasto_tips);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstAiuti)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // The row 2 hint costs 20 XP: 25 - 20 = 5.
        assertEquals(5, letto("puntiXP"));
        assertEquals(soluzione.substring(0, soluzione.length() / 2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The score page reads its game from the static PageGame.partita, so the game is put there
     * before PageScore is built with no intent.
     */
    private PageScore punteggioDi(Partita partita) {
        PageGame.partita = partita;
        return Robolectric.buildActivity(PageScore.class).setup().get();
    }

    /**
     * Builds a difficulty-1 game with the chosen mode, number of exercises solved and attempts
     * left.
     */
    private Partita partita(boolean classificata, int indovinati, int tentativiRimasti) {
        Partita partita = new Partita(1, classificata);
        partita.numDossierIndovinati = indovinati;
        partita.numTentativiRimasti = tentativiRimasti;
        return partita;
    }

    @Test
    public void ilPunteggioAlzaIlLivelloSoloOltreIlMassimoDellaBanda() throws Exception {
        Avvio.avviaApp();
        // The app is launched first, and then the stored score is replaced with 490.
        salva("livelloPunteggio", 490);

        PageScore punteggio = punteggioDi(partita(false, 5, 15));
        // 490 + 34 = 524, which passes the band maximum of 500, so the level becomes 2 and the
        // new-level panel is shown.
        assertEquals(524, letto("livelloPunteggio"));
        assertEquals(2, letto("livello"));
        assertEquals(View.VISIBLE, punteggio.findViewById(R.id.gridNuovoLivello).getVisibility());
        assertTesto("New level: 2!", punteggio, R.id.lblDescrizioneNuovoLivello);

        salva("livelloPunteggio", 966);
        punteggio = punteggioDi(partita(false, 5, 15));
        // 966 + 34 = 1,000, the top of band 2 itself, so the level stays 2 and no new-level panel
        // is shown.
        assertEquals(1_000, letto("livelloPunteggio"));
        assertEquals(2, letto("livello"));
        assertEquals(View.GONE, punteggio.findViewById(R.id.gridNuovoLivello).getVisibility());
        assertEquals(View.VISIBLE, punteggio.findViewById(R.id.imgLivello).getVisibility());
    }

    @Test
    public void iPuntiLegaAlzanoEAbbassanoIlRankMaiSottoZero() throws Exception {
        Avvio.avviaApp();

        salva("rankPunteggio", 490);
        PageScore punteggio = punteggioDi(partita(true, 8, 0));
        // 8 exercises at difficulty 1: 8*5 points, and for none missed 8*1 + 40 bonus.
        assertEquals(578, letto("rankPunteggio"));
        // 490 + 40 + 8 + 40 = 578, which passes 500, so the league becomes rank 2.
        assertEquals(2, letto("rank"));
        assertEquals(View.VISIBLE, punteggio.findViewById(R.id.gridNuovoRank).getVisibility());
        assertTesto("New league: Bronze!", punteggio, R.id.lblDescrizioneNuovoRANK);

        salva("rankPunteggio", 520);
        punteggio = punteggioDi(partita(true, 0, 0));
        // A ranked game with nothing solved takes points away here: 520 drops to 480, back into
        // band 1.
        assertEquals(480, letto("rankPunteggio"));
        assertEquals(1, letto("rank"));
        assertEquals(View.GONE, punteggio.findViewById(R.id.gridNuovoRank).getVisibility());
        assertTesto("Academy", punteggio, R.id.txtRank);

        salva("rankPunteggio", 10);
        punteggioDi(partita(true, 0, 0));
        // A loss from 10 points stops at 0 and does not go negative.
        assertEquals(0, letto("rankPunteggio"));
        // Three ranked score pages were built in this test, so the counter of ranked games is 3.
        assertEquals(3, letto("partiteClassificate"));
    }
}
