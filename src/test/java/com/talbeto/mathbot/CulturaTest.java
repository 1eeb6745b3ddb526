package com.talbeto.mathbot;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
