package com.talbeto.mathbot;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CulturaManager {
    public static final Map<String, String> languagesMap;

    static {
        // Keys are language codes; values are each language's name written in that same language,
        // e.g. "de" to "Deutsch".
        languagesMap = new HashMap<>();

        // Crea oggetti Locale per ciascuna lingua
        Locale localeEnglish = new Locale("en");
        languagesMap.put("en", localeEnglish.getDisplayLanguage(localeEnglish));

        Locale localeArabic = new Locale("ar");
        languagesMap.put("ar", localeArabic.getDisplayLanguage(localeArabic));

        Locale localeGerman = new Locale("de");
        languagesMap.put("de", localeGerman.getDisplayLanguage(localeGerman));

        Locale localeSpanish = new Locale("es");
        languagesMap.put("es", localeSpanish.getDisplayLanguage(localeSpanish));

        Locale localeFrench = new Locale("fr");
        languagesMap.put("fr", localeFrench.getDisplayLanguage(localeFrench));

        Locale localeItalian = new Locale("it");
        languagesMap.put("it", localeItalian.getDisplayLanguage(localeItalian));

        Locale localeJapanese = new Locale("ja");
        languagesMap.put("ja", localeJapanese.getDisplayLanguage(localeJapanese));

        Locale localeKorean = new Locale("ko");
        languagesMap.put("ko", localeKorean.getDisplayLanguage(localeKorean));

        Locale localeDutch = new Locale("nl");
        languagesMap.put("nl", localeDutch.getDisplayLanguage(localeDutch));

        Locale localePolish = new Locale("pl");
        languagesMap.put("pl", localePolish.getDisplayLanguage(localePolish));

        Locale localePortuguese = new Locale("pt");
        languagesMap.put("pt", localePortuguese.getDisplayLanguage(localePortuguese));

        Locale localeRussian = new Locale("ru");
        languagesMap.put("ru", localeRussian.getDisplayLanguage(localeRussian));

        Locale localeSwedish = new Locale("sv");
        languagesMap.put("sv", localeSwedish.getDisplayLanguage(localeSwedish));

        Locale localeTurkish = new Locale("tr");
        languagesMap.put("tr", localeTurkish.getDisplayLanguage(localeTurkish));

        Locale localeChinese = new Locale("zh");
        languagesMap.put("zh", localeChinese.getDisplayLanguage(localeChinese));
    }

    /**
     * Recupera la lingua impostata dall'utente e applicala a tutto il sistema.
     *
     * @param context the context.
     *
     * @return the wrapped context.
     */
    public static Context retrieveStoredLanguage(Context context) {
        String localeCode = getStoredLanguageCode(context);

        return setNewLanguageByCode(context, localeCode);
    }
    /**
     * Imposta una nuova lingua usando il nome della lingua (es. italiano)
     *
     * @param context the context.
     * @param languageName il nome semplice della lingua.
     *
     * @return the wrapped context.
     */
    public static Context setNewLanguageByName(Context context, String languageName) {
        // Matches the native name exactly; an unknown name leaves both the context and the saved
        // setting unchanged.
        for (Map.Entry<String, String> entry : CulturaManager.languagesMap.entrySet()) {
            if (entry.getValue().equals(languageName)) {
                context = CulturaManager.setNewLanguageByCode(context, entry.getKey());
                break;
            }
        }
        return context;
    }
    /**
     * Imposta una nuova lingua usando il tag "en", "it", ecc.ecc.ecc.
     *
     * @param context the context.
     * @param localeCode Il tag di lingua.
     *
     * @return the wrapped context.
     */
    public static Context setNewLanguageByCode(Context context, String localeCode) {
        // salva il valore del locale code in user settings.
        appSettings.getset_stringa(context, "forceLanguageRuntime", "", true, localeCode);
        return updateResources(context, localeCode);
    }

    /**
     * Recupera il locale code impostato dall'utente.
     *
     * @param context the context.
     *
     * @return the locale code.
     */
    public static String getStoredLanguageCode(Context context){
        return appSettings.getset_stringa(context, "forceLanguageRuntime", "", false, "");
    }

    /**
     * Recupera il locale code impostato dal sistema.
     *
     * @param context the context.
     *
     * @return the locale code.
     */
    public static String getCurrentLanguageCode(Context context){
        Configuration config = context.getResources().getConfiguration();
        String currentLanguage;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList langList = config.getLocales();
            // An empty locale list falls back to the default list so get(0) always has an element.
            Locale currentLocale = (langList.isEmpty() ? LocaleList.getDefault() : langList).get(0);
            currentLanguage = currentLocale.getLanguage();
        } else {
            currentLanguage = config.locale.getLanguage();
        }

        return currentLanguage;
    }
    /**
     * Recupera il nome, nella lingua stessa, dell'attuale lingua impostata dal sistema.
     *
     * @param context the context.
     *
     * @return il nome della lingua.
     */
    public static String getCurrentLanguageName(Context context){
        String localeCode = getCurrentLanguageCode(context);
        String currentLanguage = CulturaManager.languagesMap.get(localeCode);

        // Codes missing from the map, such as a system language not listed here, show as English.
        return currentLanguage == null ? "English" : currentLanguage; // di default inglese
    }

    private static Context updateResources(Context context, String language){
        // An empty code leaves the context untouched and keeps the system language.
        if(!language.isEmpty()) {
            Locale locale = new Locale(language);
            // Sets the JVM default too, so formatting that does not go through this context also
            // uses the chosen language.
            Locale.setDefault(locale);

            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());

            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        }

        return context;
    }
}
