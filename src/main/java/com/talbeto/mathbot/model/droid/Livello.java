/*
 * Maps a saved score to one of 13 levels whose top scores double from 500 up to 2,048,000, and
 * turns a level number into a difficulty tier and a reward. visualizzaStatoLivello reads the score
 * through appSettings and asks getDatiLivello for that score's level bounds. It then fills a
 * localized message with the score and the points still missing to the level's top.
 * getLivelloDifficoltà and getReward work on a level number alone and share no state.
 */
package com.talbeto.mathbot.model.droid;

import com.talbeto.mathbot.MainActivity;
import com.talbeto.mathbot.R;
import com.talbeto.mathbot.appSettings;

public class Livello {

    /**
     * Level reported for any score above 1,024,000; getReward hard-codes case 13 instead of
     * reading this, so the two must be changed together.
     */
    public static int MAX_LIVELLO=13;

    public static String visualizzaStatoLivello(){
        String out="";

        out=MainActivity.context.getString(R.string.livello_msg_spiegazione_punteggio);

        int punteggioglobale=appSettings.getset_integer(MainActivity.context,"livelloPunteggio",0,false,0);

        int[] datiLivello=getDatiLivello(punteggioglobale);


        // Points left to the top of the current level; e.g. a score of 750 falls in level 2
        // (501–1,000), giving 1,000 − 750 = 250.
        int diff=datiLivello[2]-punteggioglobale;
        // String.replace swaps every occurrence, so the resource may use each placeholder more
        // than once.
        out = out.replace("XXX",String.valueOf(punteggioglobale));
        out = out.replace("YYY",String.valueOf(diff));



        return out;

    }

    // [0] livello, [1] punteggio minimo, [2] punteggio massimo del livello
    public static int[] getDatiLivello(int punteggio){

        // Each band's top is twice the one before; e.g. a score of 3,000 yields {4, 2,001, 4,000}.
        int[] output=new int[3];

        // Zero and negative scores also land in level 1.
        if (punteggio<=500){
            output[0]=1;
            output[1]=0;
            output[2]=500;
        }else if(punteggio>=501 && punteggio<=1000){
            //fino a 1000
            output[0]=2;
            output[1]=501;
            output[2]=1_000;
        }
        else if(punteggio>=1_001 && punteggio<=2_000){
            output[0]=3;
            output[1]=1_001;
            output[2]=2_000;
        }
        else if(punteggio>=2_001 && punteggio<=4_000){
            output[0]=4;
            output[1]=2_001;
            output[2]=4_000;
        }
        else if(punteggio>=4_001 && punteggio<=8_000){
            output[0]=5;
            output[1]=4_001;
            output[2]=8_000;
        }
        else if(punteggio>=8_001 && punteggio<=16_000){
            output[0]=6;
            output[1]=8_001;
            output[2]=16_000;
        }
        else if(punteggio>=16_001 && punteggio<=32_000){
            output[0]=7;
            output[1]=16_001;
            output[2]=32_000;
        }
        else if(punteggio>=32_001 && punteggio<=64_000){
            output[0]=8;
            output[1]=32_001;
            output[2]=64_000;
        }
        else if(punteggio>=64_001 && punteggio<=128_000){
            output[0]=9;
            output[1]=64_001;
            output[2]=128_000;
        }
        else if(punteggio>=128_001 && punteggio<=256_000){
            output[0]=10;
            output[1]=128_001;
            output[2]=256_000;
        }
        else if(punteggio>=256_001 && punteggio<=512_000){
            output[0]=11;
            output[1]=256_001;
            output[2]=512_000;
        }
        else if(punteggio>=512_001 && punteggio<=1_024_000){
            output[0]=12;
            output[1]=512_001;
            output[2]=1_024_000;
        }else {
            // Anything above 1,024,000 lands here; above 2,048,000 the reported maximum is lower
            // than the score and diff becomes negative.
            output[0]=MAX_LIVELLO;
            output[1]=1_024_001;
            output[2]=2_048_000;
        }

        return output;

    }

    /**
     * Groups levels into five tiers: 1–2 give 1, 3–4 give 2, 5–7 give 3, 8–10 give 4, and every
     * other value, including 11–13, 0 and negatives, gives 5; e.g. level 6 gives 3. The starting
     * value 2 is always overwritten, and the 1–5 result matches the levels Partita's constructor
     * handles.
     */
    public static int getLivelloDifficoltà(int livello){

        int difficolta=2;

        switch (livello){

            case 1:
            case 2:
                difficolta=1;
                break;

            case 3:
            case 4:
                difficolta=2;
                break;

            case 5:
            case 6:
            case 7:
                difficolta=3;
                break;

            case 8:
            case 9:
            case 10:
                difficolta=4;
                break;

            default:
                difficolta=5;
                break;
        }

        return difficolta;


    }

    /**
     * Rewards rise from 200 at level 2 to 100,000 at level 13; level 1 and any number outside 2–13
     * give 0, e.g. level 9 yields 4,000.
     */
    public static int getReward(int livello){

        int output=0;
        switch (livello){

            case 2:
                output=200;
                break;

            case 3:
                output=400;
                break;

            case 4:
                output=1000;
                break;

            case 5:
                output=1500;
                break;

            case 6:
                output=2000;
                break;

            case 7:
                output=2500;
                break;

            case 8:
                output=3000;
                break;

            case 9:
                output=4000;
                break;

            case 10:
                output=5000;
                break;

            case 11:
                output=10_000;
                break;

            case 12:
                output=50_000;
                break;

            case 13:
                output=100_000;
                break;

            default:
                output=0;
                break;

        }

        return output;
    }

}
