/*
 * Shows the info layout and sets only its version label, joining the localized info_versione
 * prefix, a space and whatever Utility.getVersionName() returns, so the rest of the screen comes
 * from the layout itself.
 */
package com.talbeto.mathbot;

import android.os.Bundle;
import android.widget.TextView;

import com.talbeto.mathbot.model.droid.Utility;

/**
 * The app's name, version and a line on the game.
 */
public class PageInfo extends CulturaAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_info);

        TextView lblVersione = findViewById(R.id.lblVersione);
        lblVersione.setText(getString(R.string.info_versione) + " " + Utility.getVersionName());
    }
}
