package com.talbeto.mathbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.talbeto.mathbot.model.droid.Esercizio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays PageGame through its own buttons, as the player does.
 */
class Gioco {

    /** The host's part: Robolectric's media player knows no media until it is told (ten minutes each). */
    static void preparaMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    static void salva(String chiave, int valore) {
        appSettings.getset_integer(RuntimeEnvironment.getApplication(), chiave, 0, true, valore);
    }

    static int letto(String chiave) {
        return appSettings.getset_integer(RuntimeEnvironment.getApplication(), chiave, 0, false, 0);
    }

    static PageGame apri(MainActivity main, int idBottone) {
        return avvia(main, idBottone).get();
    }

    /** The game that the button starts, with its controller, to pause and resume it. */
    static ActivityController<PageGame> avvia(MainActivity main, int idBottone) {
        main.findViewById(idBottone).performClick();
        return Robolectric.buildActivity(PageGame.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static Esercizio corrente() {
        return PageGame.partita.listaDossier.get(PageGame.partita.dossierSelezionato);
    }

    /** A key that the player can press: enabled and shown. */
    static void premi(Activity activity, int id) {
        View tasto = activity.findViewById(id);
        assertTrue("key not available: " + activity.getResources().getResourceEntryName(id),
                tasto.isEnabled() && tasto.getVisibility() == View.VISIBLE);
        tasto.performClick();
    }

    static int tasto(Activity activity, String simbolo) {
        switch (simbolo) {
            case "+": return R.id.bttn_tasto_somma;
            case "-": return R.id.bttn_tasto_sottrazione;
            case "x": return R.id.bttn_tasto_moltiplicazione;
            case ":": return R.id.bttn_tasto_divisione;
            default: return activity.getResources().getIdentifier("bttn_tasto_" + simbolo, "id", activity.getPackageName());
        }
    }

    /** Keys in a formula written as espressioneRisultato writes it: "3 + 4 x 2". */
    static void componi(PageGame gioco, String espressione) {
        for (String simbolo : espressione.split(" ")) premi(gioco, tasto(gioco, simbolo));
    }

    /** The solution with its first digit changed to another digit of the keypad. */
    static String formulaSbagliata(Esercizio esercizio) {
        String[] simboli = esercizio.espressioneRisultato.split(" ");
        for (Integer numero : esercizio.listaNumDisponibili) {
            if (!String.valueOf(numero).equals(simboli[0])) {
                simboli[0] = String.valueOf(numero);
                break;
            }
        }
        return String.join(" ", simboli);
    }

    /** Closes the result dialog with its Continue button. */
    static void continua() {
        Dialog esito = ShadowDialog.getLatestDialog();
        esito.findViewById(R.id.bttnContinua).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String titolo(Dialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static void assertTesto(String atteso, Activity activity, int id) {
        assertEquals(atteso, ((android.widget.TextView) activity.findViewById(id)).getText().toString());
    }
}
