/*
 * Base activity that loads subclass resources in the language saved through CulturaManager; an
 * empty stored code keeps the system language.
 */
package com.talbeto.mathbot;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CulturaAppCompatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CulturaManager.retrieveStoredLanguage(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        // Called for its side effects, such as resetting the default Locale; its returned context
        // is dropped.
        CulturaManager.retrieveStoredLanguage(this);
    }
}
