package com.talbeto.mathbot.model.droid;

import com.talbeto.mathbot.MainActivity;
import com.talbeto.mathbot.R;
import com.talbeto.mathbot.appSettings;

/**
 * Maps the rank points of league games to a rank 1..6, one for each tipoLega in its order.
 */
public class Lega {

    /**
     * Fills the XXX placeholder with the stored rank points and YYY with the points left to the
     * rank's upper bound.
     */
    public static String visualizzaStatoRank(){
        int punteggioRank=appSettings.getset_integer(MainActivity.context,"rankPunteggio",0,false,0);
        int diff=getDatiRank(punteggioRank)[2]-punteggioRank;

        String out=MainActivity.context.getString(R.string.lega_msg_spiegazione_punteggio);
        out = out.replace("XXX",String.valueOf(punteggioRank));
        out = out.replace("YYY",String.valueOf(diff));
        return out;
    }

    /**
     * [0] rank, [1] punteggio minimo, [2] punteggio massimo: up to 500, 501-1000, 1001-2000,
     * 2001-4000, 4001-8000, above 8000 (maximum 16000). Each band includes its upper bound.
     */
    public static int[] getDatiRank(int punteggio){
        int[] output={1,0,500};

        while (output[0]<tipoLega.values().length && punteggio>output[2]){
            output[0]++;
            output[1]=output[2]+1;
            output[2]=output[2]*2;
        }
        return output;
    }

    /**
     * The league's name comes from the string named after its tipoLega constant, e.g. lega_bronzo.
     */
    public static String getNomeLega(int rank){
        String chiave="lega_"+tipoLega.values()[rank-1].toString();
        return Utility.getValoreDaChiaveRisorsaFile(chiave, MainActivity.context);
    }

    /**
     * Ranks 1 to 4 play at the same difficulty; higher ranks at difficulty 5.
     */
    public static int getLivelloDifficoltà(int rank){
        return Math.min(rank,5);
    }
}
