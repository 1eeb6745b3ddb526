/*
 * Exercises the main screen's options menu under Robolectric: info, store links with a browser
 * fallback, XP pages, the XP shop, settings, help, the promotion and the privacy page with its
 * consents. Before each test the media shadow is prepared and the app is launched through Avvio.
 * The default Locale is put back afterwards, because saving a language in settings can change it.
 * Menu clicks go through voce and apri, which return or build the activity that the item started.
 * Settings are read back through appSettings to prove that the app stored them.
 */
package com.talbeto.mathbot;

import static com.talbeto.mathbot.Gioco.assertTesto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Locale predefinita = Locale.getDefault();
    private MainActivity main;

    @Before
    public void avvia() throws Exception {
        Gioco.preparaMedia();
        main = Avvio.avviaApp();
    }

    @After
    public void ripristina() {
        Locale.setDefault(predefinita);
    }

    /**
     * Clicks a menu item and returns the intent it started. Robolectric returns null when the
     * click started nothing.
     */
    private Intent voce(int id) {
        shadowOf(main).clickMenuItem(id);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks that the menu item targets the expected class and builds that activity from the same
     * intent, so any extras the intent carries reach it.
     */
    private <T extends Activity> ActivityController<T> apri(Class<T> classe, int id) {
        Intent intent = voce(id);
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup();
    }

    /**
     * Reads an integer setting without writing it. The default is returned when the key was never
     * saved.
     */
    private int letto(String chiave, int predefinito) {
        return appSettings.getset_integer(app, chiave, predefinito, false, 0);
    }

    @Test
    public void infoMostraNomeEVersione() {
        PageInfo info = apri(PageInfo.class, R.id.voceInfo).get();
        assertTesto("Version 1.0.28", info, R.id.lblVersione);
    }

    @Test
    public void votoEPaginaSviluppatoreApronoLoStore() {
        Intent voto = voce(R.id.voceVotoSupporto);
        assertEquals(Uri.parse("market://details?id=com.talbeto.mathbot"), voto.getData());
        // NO_HISTORY is checked on the rating intent alone.
        assertTrue((voto.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // The second menu item opens the developer page through the same market scheme.
        assertEquals(Uri.parse("market://dev?id=8878830896945339393"), voce(R.id.voceRoboBot).getData());
    }

    @Test
    public void senzaStoreSiApreIlBrowser() {
        // With activity checking on, Robolectric throws on startActivity for any intent that no
        // activity resolves. Only the two web pages are registered below, so the market links fail
        // and the menu has to fall back to these web addresses.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[] pagine = {"http://play.google.com/store/apps/details?id=com.talbeto.mathbot",
                "https://play.google.com/store/apps/dev?id=8878830896945339393"};
        for (String pagina : pagine) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "browser.Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(pagina)), browser);
        }

        // The intents that were finally started carry the web URIs, one for each menu item.
        assertEquals(Uri.parse(pagine[0]), voce(R.id.voceVotoSupporto).getData());
        assertEquals(Uri.parse(pagine[1]), voce(R.id.voceRoboBot).getData());
    }

    @Test
    public void esperienzaMostraGliXP() {
        appSettings.getset_integer(app, "puntiXP", 0, true, 40);
        appSettings.getset_integer(app, "puntiXP_Usati", 0, true, 30);
        appSettings.getset_integer(app, "puntiXP_Comprati", 0, true, 500);

        PageXP xp = apri(PageXP.class, R.id.voceEsperienza).get();

        // Each stored counter is shown as it was saved: available, used and bought XP.
        assertTesto("40", xp, R.id.txtXP);
        assertTesto("30", xp, R.id.txtXPUsati);
        assertTesto("500", xp, R.id.txtXPComprati);
    }

    @Test
    public void ilNegozioElencaIPacchettiXP() {
        PagePotenziamenti negozio = apri(PagePotenziamenti.class, R.id.vocePotenziamenti).get();

        ListView lista = (ListView) negozio.findViewById(R.id.lstPotenziamenti);
        // The shop lists four packs. Row 3 is the 5000 XP pack, and its title carries a left-hand
        // drawable.
        assertEquals(4, lista.getAdapter().getCount());
        TextView titolo = (TextView) lista.getAdapter().getView(3, null, lista).findViewById(android.R.id.text1);
        assertEquals("5000 XP - ", titolo.getText().toString());
        assertNotNull(titolo.getCompoundDrawables()[0]);
    }

    @Test
    public void unAcquistoRifiutatoDalloStoreNonDaXP() {
        PagePotenziamenti negozio = apri(PagePotenziamenti.class, R.id.vocePotenziamenti).get();

        ((ListView) negozio.findViewById(R.id.lstPotenziamenti)).performItemClick(null, 0, 0);

        // Here the store refuses the purchase, and the app shows an error whose message starts
        // with the store error text.
        AlertDialog errore = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(errore.isShowing());
        assertTrue(shadowOf(errore).getMessage().toString().startsWith(app.getString(R.string.Messaggio_Store_Errore_Acquisto)));
        // A refused purchase must grant nothing: XP stays 0 and the ad-removal flag stays false.
        assertEquals(0, letto("puntiXP", 0));
        assertFalse(appSettings.getset_boolean(app, "rimuoviPubblicita", false, false, null));
    }

    @Test
    public void leImpostazioniSalvateValgonoNelleSchermate() throws Exception {
        ActivityController<configurazione> controller = apri(configurazione.class, R.id.voceConfigurazione);
        configurazione config = controller.get();
        EditText droide = (EditText) config.findViewById(R.id.txtDroideNome);
        // Before any change the droid name is MathBot and music is on.
        assertEquals("MathBot", droide.getText().toString());
        assertTrue(((CheckBox) config.findViewById(R.id.chkMusica)).isChecked());

        droide.setText("Robo");
        ((EditText) config.findViewById(R.id.txtUtenteNome)).setText("Anna");
        ((CheckBox) config.findViewById(R.id.chkMusica)).setChecked(false);
        ((CheckBox) config.findViewById(R.id.chkEffettiSonori)).setChecked(false);
        ((CheckBox) config.findViewById(R.id.chkNotifiche)).setChecked(false);
        Spinner lingua = (Spinner) config.findViewById(R.id.spnLingua);
        // The language is chosen by its display name and not by position, so the order of the
        // spinner does not matter.
        for (int i = 0; i < lingua.getCount(); i++) {
            if (lingua.getItemAtPosition(i).equals("Deutsch")) lingua.setSelection(i);
        }
        config.findViewById(R.id.bttnSalva).performClick();
        // The looper is drained so that the save, and any screen rebuild it causes, finish before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Anna", appSettings.getset_stringa(app, "Utente_Nome", "", false, ""));
        // controller.get() is asked again after the save. The language is then German and the
        // typed droid name is still in the field.
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Robo", ((EditText) controller.get().findViewById(R.id.txtDroideNome)).getText().toString());

        MainActivity nuova = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh main screen reads the saved droid name as its action bar title.
        assertEquals("Robo", nuova.getSupportActionBar().getTitle().toString());
        PageGame gioco = Gioco.apri(nuova, R.id.bttnPartitaRapida);
        // The game reads both sound switches from settings, and both are now off.
        assertFalse(gioco.usaMusica);
        assertFalse(gioco.usaEffSonori);

        // With notifications switched off, starting messaging must leave no alarm scheduled.
        new GMessaging().initFCM(app, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aiutoMostraLaGuida() {
        shadowOf(main).clickMenuItem(R.id.voceAiuto);
        AlertDialog guida = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guida.isShowing());
        assertEquals(app.getString(R.string.msg_aiuto_schermata_iniziale), shadowOf(guida).getMessage().toString());
    }

    @Test
    public void messaggioMostraLaPromozione() {
        shadowOf(main).clickMenuItem(R.id.voceMessaggio);
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promo.isShowing());
        // The dialog title must match promotion M000 in English, taken from the same AutoPromote
        // instance that the app uses.
        assertEquals(AutoPromote.getInstance().getMessage("M000", "en").title,
                ((TextView) promo.findViewById(R.id.lblTitolo)).getText().toString());
    }

    @Test
    public void privacyMostraPoliticaEConsensi() {
        PagePrivacy privacy = apri(PagePrivacy.class, R.id.vocePolicy).get();

        assertTesto("https://www.studio.example/privacy-policy.html", privacy, R.id.lblUrlPrivacy);
        assertTesto("Policy version 1", privacy, R.id.lblVersionePrivacy);
        CheckBox dati = (CheckBox) privacy.findViewById(R.id.chkConsensoDati);
        CheckBox ads = (CheckBox) privacy.findViewById(R.id.chkConsensoAds);
        // By default the data box is unchecked and the ads box is checked.
        assertFalse(dati.isChecked());
        assertTrue(ads.isChecked());

        ads.performClick();
        // Clicking ads unchecks it and stores 1. The stored value runs opposite to the box: 1
        // means refused and 0 means given.
        assertEquals(1, letto("privacyConsensoAds", 0));
        privacy.findViewById(R.id.bttnApriPolicy).performClick();
        // The policy button opens the same address that the page shows.
        assertEquals(Uri.parse("https://www.studio.example/privacy-policy.html"), shadowOf(privacy).getNextStartedActivity().getData());
    }

    @Test
    public void ilConsensoDatiDatoERitiratoAvviaEFermaIServizi() {
        PagePrivacy privacy = apri(PagePrivacy.class, R.id.vocePolicy).get();
        CheckBox dati = (CheckBox) privacy.findViewById(R.id.chkConsensoDati);
        NotificationManager notifiche = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        dati.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Giving data consent stores 0 (the read default of 1 proves it was written) and schedules
        // exactly one reminder alarm.
        assertEquals(0, letto("privacyConsensoDati", 1));
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // A notification is posted by hand under id 500. Withdrawing consent must clear it along
        // with the stored choice.
        notifiche.notify(500, new Notification());
        dati.performClick();
        assertEquals(1, letto("privacyConsensoDati", 1));
        assertEquals(0, shadowOf(notifiche).size());
    }
}
