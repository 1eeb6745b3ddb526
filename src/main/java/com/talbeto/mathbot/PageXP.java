/*
 * Shows three stored counters as plain numbers: puntiXP, puntiXP_Usati and puntiXP_Comprati, the
 * last of which PagePotenziamenti.assegnaAcquisto adds to. A counter that was never written shows
 * 0.
 */
package com.talbeto.mathbot;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The player's XP: available, used on hints, and bought in the store.
 */
public class PageXP extends CulturaAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_xp);

        ((TextView) findViewById(R.id.txtXP)).setText(String.valueOf(appSettings.getset_integer(this, "puntiXP", 0, false, 0)));
        ((TextView) findViewById(R.id.txtXPUsati)).setText(String.valueOf(appSettings.getset_integer(this, "puntiXP_Usati", 0, false, 0)));
        ((TextView) findViewById(R.id.txtXPComprati)).setText(String.valueOf(appSettings.getset_integer(this, "puntiXP_Comprati", 0, false, 0)));
    }
}
