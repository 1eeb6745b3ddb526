/*
 * Shows the policy address and version from Parametri, plus two checkboxes. Each checkbox mirrors
 * one stored flag and is ticked when that flag is 0. An absent data consent reads as 1, so it
 * starts unticked; an absent ads consent reads as 0, so it starts ticked. Ticking a box stores 0
 * and unticking stores 1.
 */
package com.talbeto.mathbot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talbeto.mathbot.model.droid.Parametri;

/**
 * The privacy policy and the two consents: data (privacyConsensoDati) and personalised ads
 * (privacyConsensoAds), each 0 when given.
 */
public class PagePrivacy extends CulturaAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_privacy);

        ((TextView) findViewById(R.id.lblUrlPrivacy)).setText(Parametri.url_privacy());
        ((TextView) findViewById(R.id.lblVersionePrivacy)).setText(getString(R.string.privacy_versione) + " " + Parametri.versione_privacy());

        CheckBox chkConsensoDati = findViewById(R.id.chkConsensoDati);
        CheckBox chkConsensoAds = findViewById(R.id.chkConsensoAds);
        chkConsensoDati.setChecked(appSettings.getset_integer(this, "privacyConsensoDati", 1, false, 0) == 0);
        chkConsensoAds.setChecked(appSettings.getset_integer(this, "privacyConsensoAds", 0, false, 0) == 0);

        // The listeners are attached only after setChecked, so setting the initial ticks neither
        // writes the values back nor restarts the services.
        chkConsensoDati.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int consenso = isChecked ? 0 : 1;
                // The value is saved before the services are switched, so the next start of the
                // app, which reads this key in MyApplication.onCreate, agrees with what is applied
                // now.
                appSettings.getset_integer(PagePrivacy.this, "privacyConsensoDati", 1, true, consenso);
                ((MyApplication) getApplication()).applicaConsensoDati(consenso);
            }
        });
        chkConsensoAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The ads consent is only stored; no service is told about the change from here.
                appSettings.getset_integer(PagePrivacy.this, "privacyConsensoAds", 0, true, isChecked ? 0 : 1);
            }
        });
    }

    public void bttnApriPolicy_Click(View view) {
        // Opens the same address shown in lblUrlPrivacy in whichever app handles ACTION_VIEW for
        // it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Parametri.url_privacy())));
    }
}
