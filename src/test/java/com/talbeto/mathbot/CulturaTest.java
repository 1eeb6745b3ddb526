/*
 * Checks under Robolectric that a language saved in the forceLanguageRuntime setting is applied
 * when a screen starts, and that Utility reads dates in the order set by SplashScreen.id_cultura
 * and the boolean flag. The default Locale is kept per instance and put back after each test, so a
 * forced language does not leak into later tests.
 */
package com.talbeto.mathbot;

import static org.junit.Assert.assertEquals;

import com.talbeto.mathbot.model.droid.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CulturaTest {
    private final Locale predefinita = Locale.getDefault();

    @After
    public void ripristina() {
        Locale.setDefault(predefinita);
    }

    @Test
    public void laLinguaSalvataValePerOgniSchermata() {
        appSettings.getset_stringa(RuntimeEnvironment.getApplication(), "forceLanguageRuntime", "", true, "de");

        PageXP schermata = Robolectric.buildActivity(PageXP.class).setup().get();

        assertEquals("de", schermata.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", CulturaManager.getCurrentLanguageName(schermata));
    }

    @Test
    public void leDateSiLeggonoNellOrdineDellaLinguaEIlTestoNonLeSovrascrive() {
        Date natale = new GregorianCalendar(2020, Calendar.DECEMBER, 25).getTime();
        SplashScreen.id_cultura = "it";
        // Under culture "it" with the flag false, "12/25/2020" is read month first. With the flag
        // true, "03-04-2020" is read day first as 3 April. Under "en" with the flag true,
        // "25/12/2020" is still read day first.
        assertEquals(natale, Utility.trasformaStringaInData("12/25/2020", false));
        assertEquals(new GregorianCalendar(2020, Calendar.APRIL, 3).getTime(), Utility.trasformaStringaInData("03-04-2020", true));
        SplashScreen.id_cultura = "en";
        assertEquals(natale, Utility.trasformaStringaInData("25/12/2020", true));

        // findDate returns just the date part of the sentence and leaves out the time that follows
        // it.
        assertEquals("12-March-2020", Utility.findDate("on 12-March-2020 at 10:30:45", ""));
    }
}
