/*
 * Shows the player's saved statistics without changing them. onCreate styles the action bar and
 * calls inizializzaPunteggi, which reads the stored level, rank, point totals and counters and
 * fills the views. The level and rank images come from the stored level and rank numbers. The
 * progress bars are worked out from the stored point totals.
 */
package com.talbeto.mathbot;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.talbeto.mathbot.model.droid.Lega;
import com.talbeto.mathbot.model.droid.Livello;
import com.talbeto.mathbot.model.droid.Utility;

public class PageStatistiche extends CulturaAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_statistiche);

		// Imposto la barra personalizzata
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.VerdeChiaro)));
		bar.setStackedBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.VerdeScuro)));

		// Relies on the static MainActivity.context being non-null when this screen is created.
		bar.setTitle(Html.fromHtml("<font color=\"2131034123\">"
				+ MainActivity.context.getString(R.string.statistiche) + "</font>"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_barra);
		inizializzaPunteggi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onBackPressed() {
		// Opens MainActivity; unlike the score page, this method does not call finish().
		Intent intent = new Intent(PageStatistiche.this, MainActivity.class);  
	    PageStatistiche.this.startActivity(intent);		
	}
	
	/**
	 * Every settings call here passes false, so nothing is written. Missing keys show their
	 * defaults: level and rank 1, counts 0.
	 */
	private void inizializzaPunteggi() {
		
		ImageView imgLivello = findViewById(R.id.imgLivello);
		TextView txtLivello = findViewById(R.id.txtLivello);
		TextView txtNumCorretti = findViewById(R.id.txtNumCorretti);
		TextView txtNumSbagliati = findViewById(R.id.txtNumSbagliati);
		TextView txtNumAiuti = findViewById(R.id.txtNumAiuti);
		TextView txtNumPartiteRapide = findViewById(R.id.txtNumPartiteRapide);
		TextView txtNumPartiteClassificate= findViewById(R.id.txtNumPartiteClassificate);
		TextView txtXP = findViewById(R.id.txtXP);
		ProgressBar progressBarAvanzamentoLivello = findViewById(R.id.progressBarAvanzamentoLivello);
		ProgressBar progressBarAvanzamentoRank = findViewById(R.id.progressBarAvanzamentoRank);
		ImageView imgRank = findViewById(R.id.imgRank);
		TextView txtRank = findViewById(R.id.txtRank);
		TextView lblDescrizioneLivello = findViewById(R.id.lblDescrizioneLivello);
		TextView lblDescrizioneRank = findViewById(R.id.lblDescrizioneRank);
		
		int livello = appSettings.getset_integer(getApplicationContext(),"livello",1,false,0);
		int livelloPunteggio = appSettings.getset_integer(getApplicationContext(),"livelloPunteggio",0,false,0);

		// The drawable is looked up by the key livello_ plus the stored level, the same naming
		// PageScore uses.
		imgLivello.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("livello_"+String.valueOf(livello),getApplicationContext()));
		txtLivello.setText(String.valueOf(livello) + "/" + String.valueOf(Livello.MAX_LIVELLO));
		int punteggioMinimo = Livello.getDatiLivello(livelloPunteggio)[1];
        int punteggioMassimo = Livello.getDatiLivello(livelloPunteggio)[2];
        
        // The same formula as the score page: the stored points' place within the level's range.
        // The int cast truncates, so 0.257 becomes 25.
        double step = (double)(livelloPunteggio-punteggioMinimo) / (double)(punteggioMassimo-punteggioMinimo);
        progressBarAvanzamentoLivello.setProgress((int)(step*100));
        lblDescrizioneLivello.setText(Livello.visualizzaStatoLivello());
        
		int rank = appSettings.getset_integer(getApplicationContext(),"rank",1,false,0);
		int punteggioRank = appSettings.getset_integer(getApplicationContext(),"rankPunteggio",0,false,0);
		// The image follows the stored rank number, while the bar below is worked out from the
		// stored rank points.
		imgRank.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("rank_"+String.valueOf(rank),getApplicationContext()));
		punteggioMinimo = Lega.getDatiRank(punteggioRank)[1];
        punteggioMassimo = Lega.getDatiRank(punteggioRank)[2];
		step = (double)(punteggioRank-punteggioMinimo) / (double)(punteggioMassimo-punteggioMinimo);
        progressBarAvanzamentoRank.setProgress((int)(step*100)); 
        lblDescrizioneRank.setText(Lega.visualizzaStatoRank());
        txtRank.setText(Lega.getNomeLega(rank));
        
        // The remaining values are shown as stored. The ranked and quick game counts are the ones
        // PageScore adds one to after each game.
        int puntiXP = appSettings.getset_integer(getApplicationContext(),"puntiXP",0,false,0);
        txtXP.setText(String.valueOf(puntiXP));
        int aiutiUsati = appSettings.getset_integer(getApplicationContext(),"aiutiUsati",0,false,0);
        txtNumAiuti.setText(String.valueOf(aiutiUsati));
        int numDossierEsatti = appSettings.getset_integer(getApplicationContext(),"dossierEsatti",0,false,0);
        txtNumCorretti.setText(String.valueOf(numDossierEsatti));
        int numDossierErrati = appSettings.getset_integer(getApplicationContext(),"dossierErrati",0,false,0);
        txtNumSbagliati.setText(String.valueOf(numDossierErrati));
        int partiteClassificate = appSettings.getset_integer(getApplicationContext(),"partiteClassificate",0,false,0);
        txtNumPartiteClassificate.setText(String.valueOf(partiteClassificate));
        int partiteRapide = appSettings.getset_integer(getApplicationContext(),"partiteRapide",0,false,0);
        txtNumPartiteRapide.setText(String.valueOf(partiteRapide));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
