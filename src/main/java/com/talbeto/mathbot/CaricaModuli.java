/*
 * Keeps the app's XP points and bought upgrades in appSettings and builds the store's XP pack
 * list. Upgrades live in one string under Lista_Potenziamenti as entries "id;type;xp|":
 * registraPotenziamento appends them, while getPotenziamentiUtente,
 * ottiniListaCodiciPromozionaliUsati and verificaPotenziamenti parse that format back into
 * elementoPotenziamento objects. XP is kept in three integer settings, puntiXP (available),
 * puntiXP_Usati (spent) and puntiXP_Comprati (bought), which the add, remove and cloud-sync
 * methods update. Prices, the XP cap and the in-memory upgrade list are static fields of
 * SplashScreen, so these methods share state with that class.
 */
package com.talbeto.mathbot;

import android.content.Context;

import com.talbeto.mathbot.model.droid.Utility;
import com.talbeto.mathbot.model.droid.elementoPotenziamento;
import com.talbeto.mathbot.model.droid.selezioneEspansione;
import com.talbeto.mathbot.model.droid.tipologia;

import java.util.ArrayList;
import java.util.Random;

public class CaricaModuli {
    /**
     * Maps a purchased product id to its XP, ignoring case: "XP_1000" and "xp_1000" both give
     * 1000, any other id gives 0, and a null id throws.
     */
    public static int getPuntiEspansioneAcquistata(String item){
        // cerca il nome del prodotto e restituisci i punti corrispondenti
        if(item.toLowerCase().equals("xp_500")) return 500;
        else if(item.toLowerCase().equals("xp_1000")) return 1000;
        else if(item.toLowerCase().equals("xp_2000")) return 2000;
        else if(item.toLowerCase().equals("xp_5000")) return 5000;
        else return 0;
    }
    /**
     * Parses each stored entry into an elementoPotenziamento; each entry needs at least three ";"
     * fields with a numeric third one, or the array indexing or Integer.parseInt throws.
     */
    public static ArrayList<elementoPotenziamento> getPotenziamentiUtente(final Context ctx){
        ArrayList<elementoPotenziamento> lista = new ArrayList<>();
        // recupera il valore della stringa nei settings (lista potenziamenti)
        final String listaPotenziamentiRecuperata = appSettings.getset_stringa(ctx, "Lista_Potenziamenti", appSettings.Lista_PotenziamentiDefault, false, "");
        String[] listaFinaleSplitSeparatore = listaPotenziamentiRecuperata.split("\\|");
        // An empty list has no entries; one entry, with or without the trailing "|", is read.
        if(!listaPotenziamentiRecuperata.isEmpty()){
            // costruisci la lista di potenziamenti
            for(int c=0; c < listaFinaleSplitSeparatore.length; c++){
                String[] elementiInfoPotenziamento = listaFinaleSplitSeparatore[c].split("\\;");
                String idPotenziamento = elementiInfoPotenziamento[0];
                tipologia typClass = tipologia.codice;
                // The type field maps "grafica" and "comando" to their types; any other text falls
                // back to codice.
                if(elementiInfoPotenziamento[1].equals("grafica")) typClass = tipologia.grafica;
                else if(elementiInfoPotenziamento[1].equals("comando")) typClass = tipologia.comando;
                else typClass = tipologia.codice;
                int puntiPotenziamento = Integer.parseInt(elementiInfoPotenziamento[2]);
                elementoPotenziamento elementoAggiunto = new elementoPotenziamento(idPotenziamento, typClass, puntiPotenziamento);
                lista.add(elementoAggiunto);
            }
        }
        return lista;
    }
    /**
     * Builds the four fixed XP packs offered in the store. Each label joins the amount with the
     * price from getPrezzo, so it reads "500 XP - " with nothing after it when prices are not
     * loaded. The XP_PRICE placeholder in the shared description text is replaced by the pack's
     * amount for both the short and the long description.
     */
    public static ArrayList<selezioneEspansione> inizializzaPotenziamenti(final Context ctx){
        ArrayList<selezioneEspansione> lista = new ArrayList<>();
        String boilerplate = ctx.getString(R.string.Espansione_XP_descrizione);

        lista.add(new selezioneEspansione("XP_500", "500 XP - " + getPrezzo("XP_500"), boilerplate.replace("XP_PRICE", "500"), "store_xp500_small", boilerplate.replace("XP_PRICE", "500"), "store_xp500_large",  500, ""));
        lista.add(new selezioneEspansione("XP_1000", "1000 XP - " + getPrezzo("XP_1000"), boilerplate.replace("XP_PRICE", "1000"),"store_xp1000_small", boilerplate.replace("XP_PRICE", "1000"),  "store_xp1000_large",  1000, ""));
        lista.add(new selezioneEspansione("XP_2000", "2000 XP - " + getPrezzo("XP_2000"), boilerplate.replace("XP_PRICE", "2000"),"store_xp2000_small", boilerplate.replace("XP_PRICE", "2000"), "store_xp2000_large",  2000, ""));
        lista.add(new selezioneEspansione("XP_5000", "5000 XP - " + getPrezzo("XP_5000"), boilerplate.replace("XP_PRICE", "5000"), "store_xp5000_small", boilerplate.replace("XP_PRICE", "5000"),  "store_xp5000_large",  5000, ""));
        return lista;
    }
    /**
     * Finds the store item whose SKU matches case-insensitively and returns the price text of the
     * first match. It returns "" when the store list is null or empty, when no SKU matches, or
     * when the lookup throws.
     */
    public static String getPrezzo(String sku){
        String prezzo = "";
        try {
            if (SplashScreen.listaOggettiStore != null && SplashScreen.listaOggettiStore.size() > 0) {
                for (int c = 0; c < SplashScreen.listaOggettiStore.size(); c++) {
                    if (sku.toLowerCase().equals(SplashScreen.listaOggettiStore.get(c).getSku().toLowerCase())) {
                        prezzo = SplashScreen.listaOggettiStore.get(c).getPrice();
                        return prezzo;
                    }
                }
            }
        }catch(Exception e){
            // prezzo non disponibile: restituisce stringa vuota
        }
        return prezzo;
    }
    /**
     * Builds the resource key "Espansione_<id>_nome" (id "X" gives "Espansione_X_nome") and
     * resolves it with MainActivity.context, so that static context must be set. If the value
     * found still contains "_", it is taken as another key and resolved once more; a further
     * indirection is not followed.
     */
    public static String getNomePotenziamento(final String idPotenziamento){
        // recupera nome
        String shortName = "Espansione_" + idPotenziamento + "_nome";
        String ris = Utility.getValoreDaChiaveRisorsaFile(shortName, MainActivity.context);
        if(ris.contains("_"))
            ris = Utility.getValoreDaChiaveRisorsaFile(ris, MainActivity.context);
        return ris;
    }
    /**
     * Same two-step lookup as getNomePotenziamento, with the key ending in "_descrizione".
     */
    public static String getDescrizionePotenziamento(final String idPotenziamento){
        String shortName = "Espansione_" + idPotenziamento + "_descrizione";
        String ris = Utility.getValoreDaChiaveRisorsaFile(shortName, MainActivity.context);
        if(ris.contains("_"))
            ris = Utility.getValoreDaChiaveRisorsaFile(ris, MainActivity.context);
        return ris;
    }
    /**
     * Same two-step lookup, with the key ending in "_descrizioneEstesa".
     */
    public static String getDescrizioneEstesaPotenziamento(final String idPotenziamento){
        String shortName = "Espansione_" + idPotenziamento + "_descrizioneEstesa";
        String ris = Utility.getValoreDaChiaveRisorsaFile(shortName, MainActivity.context);
        if(ris.contains("_"))
            ris = Utility.getValoreDaChiaveRisorsaFile(ris, MainActivity.context);
        return ris;
    }
    public static int contaComandiNonAcquistati(final String tipologia, final ArrayList<String> listaComandi){
        return 0;
    }
    /**
     * Parses the stored upgrade list like getPotenziamentiUtente but keeps only entries of type
     * codice, the fallback for any type text other than "grafica" or "comando".
     */
    public static ArrayList<elementoPotenziamento> ottiniListaCodiciPromozionaliUsati(final Context ctx){
        ArrayList<elementoPotenziamento> lista = new ArrayList<>();
        // recupera il valore della stringa nei settings (lista potenziamenti)
        final String listaPotenziamentiRecuperata = appSettings.getset_stringa(ctx, "Lista_Potenziamenti", appSettings.Lista_PotenziamentiDefault, false, "");
        String[] listaFinaleSplitSeparatore = listaPotenziamentiRecuperata.split("\\|");
        if(listaFinaleSplitSeparatore.length > 1){
            // costruisci la lista di potenziamenti
            for(int c=0; c < listaFinaleSplitSeparatore.length; c++){
                String[] elementiInfoPotenziamento = listaFinaleSplitSeparatore[c].split("\\;");
                String idPotenziamento = elementiInfoPotenziamento[0];
                tipologia typClass = tipologia.codice;
                if(elementiInfoPotenziamento[1].equals("grafica")) typClass = tipologia.grafica;
                else if(elementiInfoPotenziamento[1].equals("comando")) typClass = tipologia.comando;
                else typClass = tipologia.codice;
                int puntiPotenziamento = Integer.parseInt(elementiInfoPotenziamento[2]);
                if(typClass == tipologia.codice){
                    elementoPotenziamento elementoAggiunto = new elementoPotenziamento(idPotenziamento, typClass, puntiPotenziamento);
                    lista.add(elementoAggiunto);
                }
            }
        }
        return lista;
    }
    public static ArrayList<String> verificaPromozioniDispositivo(){
        ArrayList<String> ris = new ArrayList<>();
        return ris;
    }
    /**
     * Each group is nextInt(9000) + 1000, so 1000 to 9999 inclusive and always four digits; the
     * key is four such groups joined by "-", for example "4821-1093-7777-2500".
     */
    public static String generaChiaveCasuale(){
        Random random = new Random();
        int gruppo1 = random.nextInt((9999-1000)+1) + 1000;
        int gruppo2 = random.nextInt((9999-1000)+1) + 1000;
        int gruppo3 = random.nextInt((9999-1000)+1) + 1000;
        int gruppo4 = random.nextInt((9999-1000)+1) + 1000;
        String chiave = Integer.toString(gruppo1) + "-" +  Integer.toString(gruppo2) + "-" +  Integer.toString(gruppo3) + "-" +  Integer.toString(gruppo4);
        return chiave;
    }
    public static int getXPComando(final String nomeComando){
        Random rand = new Random();
        // nextInt(21) + 10 gives an XP award from 10 to 30 inclusive.
        int randomNum = rand.nextInt((30 - 10) + 1) + 10;
        return randomNum;
    }
    /**
     * Adds bought XP to puntiXP and stores the total clipped to SplashScreen.XP_CAP; the
     * getset_integer calls pass false to read and true with the new value to write.
     */
    public static void assegnaPuntiXPComprati(int puntiXPComprati, Context calledContext){
        int nuovoValoreXP = appSettings.getset_integer(calledContext, "puntiXP", 0, false, 0);
        int nuovoPunteggio = nuovoValoreXP + puntiXPComprati;
        if(nuovoPunteggio > SplashScreen.XP_CAP)
            appSettings.getset_integer(calledContext, "puntiXP", 0, true, SplashScreen.XP_CAP);
        else
            appSettings.getset_integer(calledContext, "puntiXP", 0, true, nuovoPunteggio);
    }
    public static void aggiornaPuntiXP(int nuoviPuntiXP, Context calledContext){
        // A cap of 0 is taken as not yet set and replaced by 9000 before clipping; example: 8800
        // stored plus 500 gives 9300, above 9000, so 9000 is stored.
        if(SplashScreen.XP_CAP == 0) SplashScreen.XP_CAP = 9000;
        int nuovoValoreXP = appSettings.getset_integer(calledContext, "puntiXP", 0, false, 0);
        int nuovoPunteggio = nuovoValoreXP + nuoviPuntiXP;
        if(nuovoPunteggio > SplashScreen.XP_CAP)
            appSettings.getset_integer(calledContext, "puntiXP", 0, true, SplashScreen.XP_CAP);
        else
            appSettings.getset_integer(calledContext, "puntiXP", 0, true, nuovoPunteggio);
    }
    /**
     * Moves points from puntiXP to puntiXP_Usati, so their sum stays the same: 300 available and 0
     * used, removing 120, leaves 180 and 120. Sincronizza_XP_POTENZIAMENTI compares exactly that
     * sum.
     */
    public static void rimuoviPuntiXP(int puntiDaRimuovere, Context calledContext){
        // rimuovi XP_disponibili
        int nuovoValoreXP = appSettings.getset_integer(calledContext, "puntiXP", 0, false, 0) - puntiDaRimuovere;
        appSettings.getset_integer(calledContext, "puntiXP", 0, true, nuovoValoreXP);
        // aggiungi XP_usati
        int nuovoValoreXPUsati = appSettings.getset_integer(calledContext, "puntiXP_Usati", 0, false, 0) + puntiDaRimuovere;
        appSettings.getset_integer(calledContext, "puntiXP_Usati", 0, true, nuovoValoreXPUsati);
    }
    /**
     * Merges XP counters and upgrades received from the cloud into local settings. The three XP
     * strings must be decimal integers, or Integer.parseInt throws before anything is written.
     */
    public static void Sincronizza_XP_POTENZIAMENTI(String xpDisponibili_cloud, String xpComprati_cloud, String xpUsati_cloud, String stringaPotenziamenti_cloud, Context calledContext){
        int valoreNumericoXPDisponibili = Integer.parseInt(xpDisponibili_cloud);
        int valoreNumericoXPUsati = Integer.parseInt(xpUsati_cloud);
        int valoreNumericoXPComprati = Integer.parseInt(xpComprati_cloud);

        // verifica che il numero di XP_disponibili sia coerente con xpDisponibili e xpUsati
        int attuali_XPDisponibili = appSettings.getset_integer(calledContext, "puntiXP", 0, false,0);
        int attuali_XPUsati = appSettings.getset_integer(calledContext, "puntiXP_Usati", 0, false, 0);
        int attuali_XPComprati = appSettings.getset_integer(calledContext, "puntiXP_Comprati", 0, false, 0);

        // il cloud ha più XP? Allora sovrascrivi i valori locali
        if((valoreNumericoXPDisponibili + valoreNumericoXPUsati) > (attuali_XPDisponibili + attuali_XPUsati)){
            appSettings.getset_integer(calledContext, "puntiXP", 0, true, valoreNumericoXPDisponibili);
            appSettings.getset_integer(calledContext, "puntiXP_Usati", 0, true, valoreNumericoXPUsati);
        }

        // verifica che il numero di XP_comprati sia coerente
        if(valoreNumericoXPComprati > attuali_XPComprati){
            appSettings.getset_integer(calledContext, "puntiXP_Comprati", 0, true, valoreNumericoXPComprati);
            // disabilita pubblicità
            appSettings.getset_boolean(calledContext, "rimuoviPubblicita", appSettings.rimuoviPubblicita_Default, true, true);
            SplashScreen.verificaAcquistiConSoldi = true;
        }
        // verifica che i potenziamenti siano allineati
        String listaPotenziamentiSalvata = appSettings.getset_stringa(calledContext, "Lista_Potenziamenti", appSettings.Lista_PotenziamentiDefault, false, "");
        // ci sono potenziamenti o grafiche acquistate nel cloud che non ho?
        ArrayList<elementoPotenziamento> listaPotenziamenti_cloud = verificaPotenziamenti(stringaPotenziamenti_cloud);
        // A cloud upgrade counts as missing when its id text does not appear anywhere in the saved
        // list string; each missing one is appended to the settings and to
        // SplashScreen.listaPotenziamenti, which must be non-null.
        for(int c=0; c<listaPotenziamenti_cloud.size(); c++){
            if(!listaPotenziamentiSalvata.contains(listaPotenziamenti_cloud.get(c).id)) {
                // registra questo potenziamento (e i suoi punti XP)
                registraPotenziamento(listaPotenziamenti_cloud.get(c), calledContext);
                // registra questo potenziamento nella memoria locale (accanto ai vecchi)
                SplashScreen.listaPotenziamenti.add(listaPotenziamenti_cloud.get(c));
            }
        }
    }
    /**
     * Parses a cloud list in the same "id;type;xp|" format; an empty string gives an empty list,
     * and a malformed entry throws as in getPotenziamentiUtente.
     */
    public static ArrayList<elementoPotenziamento> verificaPotenziamenti(final String listaPotenziamentiCloud){
        ArrayList<elementoPotenziamento> listaPotenziamenti = new ArrayList<>();
        String[] listaFinaleSplitSeparatore = listaPotenziamentiCloud.split("\\|");
        if(!listaPotenziamentiCloud.isEmpty()){
            // costruisci la lista di potenziamenti
            for(int c=0; c < listaFinaleSplitSeparatore.length; c++){
                String[] elementiInfoPotenziamento = listaFinaleSplitSeparatore[c].split("\\;");
                String idPotenziamento = elementiInfoPotenziamento[0];
                tipologia typClass = tipologia.codice;
                if(elementiInfoPotenziamento[1].equals("grafica")) typClass = tipologia.grafica;
                else if(elementiInfoPotenziamento[1].equals("comando")) typClass = tipologia.comando;
                else typClass = tipologia.codice;
                int puntiPotenziamento = Integer.parseInt(elementiInfoPotenziamento[2]);
                listaPotenziamenti.add(new elementoPotenziamento(idPotenziamento, typClass, puntiPotenziamento));
            }
        }
        return listaPotenziamenti;
    }
    /**
     * Appends one entry to the stored list in the format the parsers read: id, the type's toString
     * text and xp, separated by ";" and ended by "|". Only the string grows here; the XP counters
     * are not changed.
     */
    public static void registraPotenziamento(final elementoPotenziamento potenziamento, final Context ctx){
        // recupera la lista attuale dei potenziamenti
        String listaPotenziamentiAttuale = appSettings.getset_stringa(ctx, "Lista_Potenziamenti", appSettings.Lista_PotenziamentiDefault, false, "");
        String aggiunta = potenziamento.id + ";" + potenziamento.tipoPotenziamento.toString() + ";" + potenziamento.xp + "|";
        String finale = listaPotenziamentiAttuale + aggiunta;
        appSettings.getset_stringa(ctx, "Lista_Potenziamenti", appSettings.Lista_PotenziamentiDefault, true, finale);
    }
}
