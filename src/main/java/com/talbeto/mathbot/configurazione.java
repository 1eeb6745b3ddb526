/*
 * Loads the stored values into the form on creation and writes them back only when the save button
 * is pressed, so leaving without saving keeps the old values. Reads and writes use the same
 * defaults: the droid's name falls back to MathBot, sound effects and music to appSettings'
 * defaults, and notifications to true. The language spinner lists CulturaManager's language names
 * in alphabetical order, and the chosen name is handed back to CulturaManager on save.
 */
package com.talbeto.mathbot;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Settings: the user's and the droid's names, sound effects, music, notifications and language.
 */
public class configurazione extends CulturaAppCompatActivity {

    private EditText txtUtenteNome;
    private EditText txtDroideNome;
    private CheckBox chkEffettiSonori;
    private CheckBox chkMusica;
    private CheckBox chkNotifiche;
    private Spinner spnLingua;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurazione);

        txtUtenteNome = findViewById(R.id.txtUtenteNome);
        txtDroideNome = findViewById(R.id.txtDroideNome);
        chkEffettiSonori = findViewById(R.id.chkEffettiSonori);
        chkMusica = findViewById(R.id.chkMusica);
        chkNotifiche = findViewById(R.id.chkNotifiche);
        spnLingua = findViewById(R.id.spnLingua);

        txtUtenteNome.setText(appSettings.getset_stringa(this, "Utente_Nome", "", false, ""));
        txtDroideNome.setText(appSettings.getset_stringa(this, "Droide_Nome", "MathBot", false, ""));
        chkEffettiSonori.setChecked(appSettings.getset_boolean(this, "CheckBoxDroideEffettiSonori", appSettings.EffettiSonoriDefault, false, null));
        chkMusica.setChecked(appSettings.getset_boolean(this, "CheckBoxDroideMusica", appSettings.MusicaDefault, false, null));
        chkNotifiche.setChecked(appSettings.getset_boolean(this, "receiveNotifications", true, false, null));

        // The spinner follows the sorted list rather than the map's own order, so the current
        // language is selected by finding its name in that same sorted list.
        ArrayList<String> lingue = new ArrayList<>(CulturaManager.languagesMap.values());
        Collections.sort(lingue);
        spnLingua.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, lingue));
        spnLingua.setSelection(lingue.indexOf(CulturaManager.getCurrentLanguageName(this)));
    }

    /**
     * Stores every field, applies the chosen language and rebuilds the screen in it.
     */
    public void bttnSalva_Click(View view) {
        // All fields are saved before the language changes, so the recreated screen reads back
        // exactly what was entered.
        appSettings.getset_stringa(this, "Utente_Nome", "", true, txtUtenteNome.getText().toString());
        appSettings.getset_stringa(this, "Droide_Nome", "MathBot", true, txtDroideNome.getText().toString());
        appSettings.getset_boolean(this, "CheckBoxDroideEffettiSonori", appSettings.EffettiSonoriDefault, true, chkEffettiSonori.isChecked());
        appSettings.getset_boolean(this, "CheckBoxDroideMusica", appSettings.MusicaDefault, true, chkMusica.isChecked());
        appSettings.getset_boolean(this, "receiveNotifications", true, true, chkNotifiche.isChecked());
        // Passes the display name selected in the spinner; CulturaManager resolves it to a
        // language.
        CulturaManager.setNewLanguageByName(this, (String) spnLingua.getSelectedItem());
        // recreate() rebuilds this activity so its texts load in the new language, and onCreate
        // then reads the values just saved.
        recreate();
    }
}
