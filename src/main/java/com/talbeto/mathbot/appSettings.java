/*
 * Every read and write goes through one private SharedPreferences file named appSettings, so all
 * screens share a single set of keys. Writes use apply(), which updates the in-memory values at
 * once and saves to disk in the background, so a read right after a write already sees the new
 * value.
 */
package com.talbeto.mathbot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings store on SharedPreferences. Each getset_* reads the key (the default when absent) when
 * scrivi is false, and stores valore and returns it when scrivi is true.
 */
public class appSettings {
    public static final boolean stopRichiesteVoto_Default = false;
    public static final boolean rimuoviPubblicita_Default = false;
    public static final boolean EffettiSonoriDefault = true;
    public static final boolean MusicaDefault = true;
    public static final String Lista_PotenziamentiDefault = "";

    private static SharedPreferences getPreferenze(Context ctx) {
        return ctx.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
    }

    public static int getset_integer(Context ctx, String chiave, int predefinito, boolean scrivi, int valore) {
        if (scrivi) {
            getPreferenze(ctx).edit().putInt(chiave, valore).apply();
            // Returns the value it was given, so a caller can store a value and use it in one
            // expression.
            return valore;
        }
        // predefinito is returned only when the key is absent; it is never written.
        return getPreferenze(ctx).getInt(chiave, predefinito);
    }

    /**
     * valore is boxed so that readers can pass null, which the read branch never touches.
     */
    public static boolean getset_boolean(Context ctx, String chiave, boolean predefinito, boolean scrivi, Boolean valore) {
        if (scrivi) {
            getPreferenze(ctx).edit().putBoolean(chiave, valore).apply();
            return valore;
        }
        return getPreferenze(ctx).getBoolean(chiave, predefinito);
    }

    public static String getset_stringa(Context ctx, String chiave, String predefinito, boolean scrivi, String valore) {
        if (scrivi) {
            getPreferenze(ctx).edit().putString(chiave, valore).apply();
            return valore;
        }
        return getPreferenze(ctx).getString(chiave, predefinito);
    }
}
