/*
 * Picks a random dialogue line from string resources named id_1, id_2 and so on, then fills the
 * {NOME_UTENTE} and {NOME_DROIDE} placeholders from saved settings.
 */
package com.talbeto.mathbot.model.droid;

import com.talbeto.mathbot.MainActivity;
import com.talbeto.mathbot.appSettings;

import java.util.ArrayList;
import java.util.Random;

public class Vocabolario {

    public static String getRispostaDialogo(String id) {
        ArrayList<String> risposte = new ArrayList<>();
        int numeroRisposte=0;
        // Probes up to 999 numbered keys; a missing key makes the lookup throw, and the exception
        // is caught, so only keys that exist are counted.
        for (int i=1;i<1000;i++){
            try{
                String newId=id+"_"+Integer.toString(i);
                String testo= Utility.getValoreDaChiaveRisorsaFile(newId, MainActivity.context);
                if (testo!=null){
                    risposte.add(testo);
                }else{
                    break;
                }
            }catch (Exception ex){

            }
        }

        numeroRisposte=risposte.size();

        Random generator = new Random();
        // Picks from 1 to the number of keys found, so the keys must run without gaps from id_1;
        // with none found, nextInt(0) throws IllegalArgumentException.
        int randomNum = generator.nextInt((numeroRisposte - 1) + 1) + 1;

        String chiave=id+"_"+String.valueOf(randomNum);

        String risposta=Utility.getValoreDaChiaveRisorsaFile(chiave, MainActivity.context);

        if (risposta.contains("{NOME_UTENTE}")){

            String nomeUtente=appSettings.getset_stringa(MainActivity.context,"Utente_Nome","",false,"");
            if (nomeUtente.equals("")){
                // With no saved user name, a recursive call supplies a random entry of the
                // NomiAlternativiUtente group.
                nomeUtente=getRispostaDialogo("NomiAlternativiUtente");
            }

            risposta=risposta.replace("{NOME_UTENTE}",nomeUtente);
        }
        if (risposta.contains("{NOME_DROIDE}")){

            String nomeDroide=appSettings.getset_stringa(MainActivity.context,"Droide_Nome","MathBot",false,"");

            risposta=risposta.replace("{NOME_DROIDE}",nomeDroide);
        }
        //aggiungere altre keywords personalizzate

        return risposta;
    }
}
