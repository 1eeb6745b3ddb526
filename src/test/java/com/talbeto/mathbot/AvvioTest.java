/*
 * Robolectric tests that launch the app through Avvio, from the manifest's launcher activity to
 * MainActivity. One test checks a fresh install's main screen; the other checks that an upgrade
 * saved before launch is read back.
 */
package com.talbeto.mathbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talbeto.mathbot.model.droid.elementoPotenziamento;
import com.talbeto.mathbot.model.droid.tipologia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    @Test
    public void unaNuovaInstallazioneArrivaAllaSchermataPrincipale() throws Exception {
        MainActivity main = Avvio.avviaApp();

        String titolo = main.getSupportActionBar().getTitle().toString();
        String livello = ((TextView) main.findViewById(R.id.lblLivelloValore)).getText().toString();
        String lega = ((TextView) main.findViewById(R.id.lblLeagueValore)).getText().toString();
        System.out.println("Main screen: title " + titolo + ", level " + livello + ", league " + lega);

        // With fresh preferences in each test: the title is the default droid name, the level and
        // league are the starting ones, and a single launch has stored a start count of 1.
        assertEquals("MathBot", titolo);
        assertEquals("1", livello);
        assertEquals(main.getString(R.string.lega_accademia), lega);
        assertEquals(1, appSettings.getset_integer(main, "numeroAvviiDataBot", 0, false, 0));
        // True only if MainActivity handled the start after the splash reset the flag to false.
        assertTrue(SplashScreen.primoAvvioEffettuato);
    }

    @Test
    public void unSoloPotenziamentoSalvatoONelCloudVieneLetto() throws Exception {
        // Registered before the launch so that the splash's CaricaModuli.getPotenziamentiUtente
        // finds it.
        CaricaModuli.registraPotenziamento(new elementoPotenziamento("tema_blu", tipologia.grafica, 100), RuntimeEnvironment.getApplication());
        Avvio.avviaApp();

        assertEquals(1, SplashScreen.listaPotenziamenti.size());
        assertEquals("tema_blu", SplashScreen.listaPotenziamenti.get(0).id);
        // The same upgrade written as one text entry, id;tipologia;value followed by |, must parse
        // to exactly one element.
        assertEquals(1, CaricaModuli.verificaPotenziamenti("tema_blu;grafica;100|").size());
    }
}
