/*
 * Shows the results of the game just played, read from the static PageGame.partita, and adds them
 * to the player's saved progress. onCreate styles the action bar and then calls
 * inizializzaPunteggi. That method adds this game's score to the stored level points, then stores
 * and shows the new level with a progress bar. For a ranked game it also scores the dossiers with
 * a larger factor, updates the stored rank points and rank, and shows any promotion. Otherwise it
 * shows the plain breakdown and counts one more quick game.
 */
package com.talbeto.mathbot;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.talbeto.mathbot.model.droid.Lega;
import com.talbeto.mathbot.model.droid.Livello;
import com.talbeto.mathbot.model.droid.Utility;

public class PageScore extends CulturaAppCompatActivity{

	/**
	 * Final score of a quick game: correct points minus wrong points plus the points for unused
	 * tries.
	 */
	int scoreFinale;
	/**
	 * Points per unit: twice the difficulty for the level score, replaced by five times the
	 * difficulty in the ranked branch.
	 */
	int coefficiente;
	int punteggioCorretti;
	int punteggioSbagliati;
	int punteggioTentativiNonUsati;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_score);

		// Imposto la barra personalizzata
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.VerdeChiaro)));
		bar.setStackedBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.VerdeScuro)));

		// The title is the bot name from the settings, or MathBot when none is stored, wrapped in
		// a font tag for Html.fromHtml.
		bar.setTitle(Html.fromHtml("<font color=\"2131034123\">"
				+ appSettings.getset_stringa(getApplicationContext(),"Droide_Nome","MathBot",false,"") + "</font>"));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_barra);
		
		// Runs after setContentView, since it looks up the views of this layout.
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
	
	/**
	 * Back always opens MainActivity and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(PageScore.this, MainActivity.class);  
	    PageScore.this.startActivity(intent);		
	    finish();
		
	}
	
	/**
	 * Reads the game counters from PageGame.partita, so that object must hold the finished game
	 * before this activity starts. The level section always runs; the rank section runs only for
	 * ranked games.
	 */
	public void inizializzaPunteggi(){
		
		
		LinearLayout gridNuovoLivello = findViewById(R.id.gridNuovoLivello);
		LinearLayout pannelloRank = findViewById(R.id.pannelloRank);
		LinearLayout gridNuovoRank = findViewById(R.id.gridNuovoRank);
		ImageView imgLivello = findViewById(R.id.imgLivello);
		TextView lblDescrizioneNuovoLivello = findViewById(R.id.lblDescrizioneNuovoLivello);
		ImageView imgNuovoLivello = findViewById(R.id.imgNuovoLivello);
		TextView txtLivello = findViewById(R.id.txtLivello);
		TextView txtNumCorretti = findViewById(R.id.txtNumCorretti);
		TextView txtNumSbagliati = findViewById(R.id.txtNumSbagliati);
		TextView txtNumPunteggioAttuale= findViewById(R.id.txtNumPunteggioAttuale);
		TextView txtNumBonus = findViewById(R.id.txtNumBonus);
		TextView txtRank = findViewById(R.id.txtRank);
		TextView lblDescrizioneNuovoRANK = findViewById(R.id.lblDescrizioneNuovoRANK);
		ImageView imgNuovoRank = findViewById(R.id.imgNuovoRank);
		ImageView imgRank = findViewById(R.id.imgRank);
		TextView lblDescrizioneLivello = findViewById(R.id.lblDescrizioneLivello);
		TextView lblDescrizioneRank = findViewById(R.id.lblDescrizioneRank);
		ProgressBar progressBarAvanzamentoLivello = findViewById(R.id.progressBarAvanzamentoLivello);
		ProgressBar progressBarAvanzamentoRank = findViewById(R.id.progressBarAvanzamentoRank);
		
		// The promotion panels and the rank panel start hidden, and the branches below show only
		// those that apply.
		gridNuovoLivello.setVisibility(View.GONE);
		pannelloRank.setVisibility(View.GONE);
		gridNuovoRank.setVisibility(View.GONE);

        // Read before the update so the new level can be compared with it. A call with false reads
        // the value, or the default when none is stored; a call with true stores the last
        // argument.
        int livelloPrecedente = appSettings.getset_integer(getApplicationContext(),"livello",1,false,0); 
		int livelloPunteggioPrecedente = appSettings.getset_integer(getApplicationContext(),"livelloPunteggio",0,false,0);        
		
		coefficiente = 2*PageGame.partita.livelloDifficoltà;
		punteggioCorretti = 2*PageGame.partita.numDossierIndovinati*coefficiente;
		punteggioSbagliati = PageGame.partita.numDossierSbagliati*coefficiente;
		// Java evaluates the division first, left to right, so unused tries count in pairs. With
		// difficulty 3 (coefficient 6), 4 right, 1 wrong and 5 tries left, the parts are 48, 6 and
		// 5/2*6 = 12, for a score of 54.
		punteggioTentativiNonUsati = PageGame.partita.numTentativiRimasti/2*coefficiente;
		
		scoreFinale = punteggioCorretti-punteggioSbagliati+punteggioTentativiNonUsati;  
		
		// This total goes down when wrong answers outweigh the rest, and it is stored with no
		// lower bound, unlike the rank points.
		int livelloPunteggioAggiornato = livelloPunteggioPrecedente + scoreFinale;
		
        appSettings.getset_integer(getApplicationContext(),"livelloPunteggio",0,true,livelloPunteggioAggiornato);
        // Index 0 of the level data is the level reached by the total; indexes 1 and 2, used
        // below, bound that level's point range.
        int livello = Livello.getDatiLivello(livelloPunteggioAggiornato)[0];
        
        appSettings.getset_integer(getApplicationContext(),"livello",1,true,livello);
        
        // If the level did not go up, the level now stored is shown, also when the points went
        // down.
        if (livello > livelloPrecedente) {
        	imgLivello.setVisibility(View.GONE);
        	gridNuovoLivello.setVisibility(View.VISIBLE);
			lblDescrizioneNuovoLivello.setText(getApplicationContext().getString(R.string.schermatascore_msg_nuovo_livello).replace("NUM_LIVELLO", String.valueOf(livello)));
			imgNuovoLivello.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("livello_"+String.valueOf(livello),getApplicationContext()));   
		} else {
			imgLivello.setVisibility(View.VISIBLE);
			imgLivello.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("livello_"+String.valueOf(livello),getApplicationContext()));
		}
        
        txtLivello.setText(String.valueOf(livello) + "/" + String.valueOf(Livello.MAX_LIVELLO));
        
        int punteggioMinimo = Livello.getDatiLivello(livelloPunteggioAggiornato)[1];
        int punteggioMassimo = Livello.getDatiLivello(livelloPunteggioAggiornato)[2];
        // Fraction of the way through the current level: 150 points in a range of 100 to 200 give
        // 0.5, shown as 50 on the bar.
        double step = (double)(livelloPunteggioAggiornato-punteggioMinimo) / (double)(punteggioMassimo-punteggioMinimo);
        
        progressBarAvanzamentoLivello.setProgress((int)(step*100));
        lblDescrizioneLivello.setText(Livello.visualizzaStatoLivello());

		if (PageGame.partita.partitaClassificata) {
			// Overwrites the field's level value, which has already been used above.
			coefficiente = 5*PageGame.partita.livelloDifficoltà;
			int partiteClassificate = appSettings.getset_integer(getApplicationContext(),"partiteClassificate",0,false,0);
			appSettings.getset_integer(getApplicationContext(),"partiteClassificate",0,true,partiteClassificate+1);
			pannelloRank.setVisibility(View.VISIBLE);
			int rankPrecedente = appSettings.getset_integer(getApplicationContext(),"rank",1,false,0);
			txtRank.setText(Lega.getNomeLega(rankPrecedente));
			// Every dossier not guessed counts as wrong here, whatever the game's own wrong
			// counter says.
			int numDossierErrati = PageGame.partita.listaDossier.size()-PageGame.partita.numDossierIndovinati;
			int punteggioFinaleCorretti = PageGame.partita.numDossierIndovinati*coefficiente;
			int punteggioFinaleErrati = numDossierErrati*coefficiente;
			txtNumCorretti.setText(String.valueOf(punteggioFinaleCorretti));
			txtNumSbagliati.setText(String.valueOf(punteggioFinaleErrati));
			int puntegiSpareggi = (punteggioFinaleCorretti-punteggioFinaleErrati);
			int numDossierBase = PageGame.partita.listaDossier.size();
			int bonus = 0;
			// The bonus applies only to a perfect game. With difficulty 2 and 5 of 5 dossiers
			// right: 50 correct, 0 wrong, bonus 5*2+50 = 60, total 110. With 3 of 5 right the
			// total is 30-20+0 = 10.
			if (PageGame.partita.numDossierIndovinati == numDossierBase) {
				bonus = numDossierBase*PageGame.partita.livelloDifficoltà+puntegiSpareggi;
			}
			int punteggioAttuale = punteggioFinaleCorretti-punteggioFinaleErrati+bonus;
			txtNumBonus.setText(String.valueOf(bonus));
			txtNumPunteggioAttuale.setText(String.valueOf(punteggioAttuale));
			int punteggioRank = appSettings.getset_integer(getApplicationContext(),"rankPunteggio",0,false,0);
			punteggioRank += (punteggioAttuale);
			// The stored rank points never drop below zero, so a losing game at zero leaves them
			// at zero.
			if (punteggioRank < 0) punteggioRank = 0;
			appSettings.getset_integer(getApplicationContext(),"rankPunteggio",0,true,punteggioRank);
			punteggioMinimo = Lega.getDatiRank(punteggioRank)[1];
			punteggioMassimo = Lega.getDatiRank(punteggioRank)[2];
			step = (double)(punteggioRank-punteggioMinimo) / (double)(punteggioMassimo-punteggioMinimo);
			progressBarAvanzamentoRank.setProgress((int)(step*100));
			lblDescrizioneRank.setText(Lega.visualizzaStatoRank());
			// The rank comes from the new points, and its name replaces the previous rank's name
			// set above.
			int rank = Lega.getDatiRank(punteggioRank)[0];
			appSettings.getset_integer(getApplicationContext(),"rank",1,true,rank);
			txtRank.setText(Lega.getNomeLega(rank));
			// A promotion shows the new-rank panel, with the league name put into the message;
			// otherwise only the rank image is shown.
			if (rank > rankPrecedente) {
				gridNuovoRank.setVisibility(View.VISIBLE);
				imgRank.setVisibility(View.GONE);
				lblDescrizioneNuovoRANK.setText(getApplicationContext().getString(R.string.score_msg_nuovo_rank).replace("NOME_LEGA", Lega.getNomeLega(rank)));
				imgNuovoRank.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("rank_"+String.valueOf(rank),getApplicationContext()));
			} else {
				imgRank.setVisibility(View.VISIBLE);
				imgRank.setBackgroundResource(Utility.getDrawableDaChiaveRisorsaFile("rank_"+String.valueOf(rank),getApplicationContext()));
			}
		} else {
			int partiteRapide = appSettings.getset_integer(getApplicationContext(),"partiteRapide",0,false,0);
			appSettings.getset_integer(getApplicationContext(),"partiteRapide",0,true,partiteRapide+1);
			// Quick games show the breakdown computed above, with the unused-tries points in the
			// bonus field.
			txtNumCorretti.setText(String.valueOf(punteggioCorretti));
			txtNumSbagliati.setText(String.valueOf(punteggioSbagliati));
			txtNumBonus.setText(String.valueOf(punteggioTentativiNonUsati));
			txtNumPunteggioAttuale.setText(String.valueOf(scoreFinale));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
}
