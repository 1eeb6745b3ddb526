package com.talbeto.mathbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    @Test
    public void unaNuovaInstallazioneArrivaAllaSchermataPrincipale() throws Exception {
        MainActivity main = Avvio.avviaApp();

        String titolo = main.getSupportActionBar().getTitle().toString();
        String livello = ((TextView) main.findViewById(R.id.lblLivelloValore)).getText().toString();
        String lega = ((TextView) main.findViewById(R.id.lblLeagueValore)).getText().toString();
        System.out.println("Main screen: title " + titolo + ", level " + livello + ", league " + lega);

        assertEquals("MathBot", titolo);
        assertEquals("1", livello);
        assertEquals(main.getString(R.string.lega_accademia), lega);
        assertEquals(1, appSettings.getset_integer(main, "numeroAvviiDataBot", 0, false, 0));
        assertTrue(SplashScreen.primoAvvioEffettuato);
    }
}
