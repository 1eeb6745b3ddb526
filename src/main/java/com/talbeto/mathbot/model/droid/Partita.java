/*
 * Holds the state of one game: its level, whether it is ranked, the score, answer and help
 * counters, the list of Esercizio exercises and the index of the selected one. Only the
 * constructor fills the list. An unranked game gets five fixed exercises per level, and a ranked
 * one gets a random set built by generaElencoDossierCompetitivi. Levels outside 1–5 leave the list
 * empty in both modes.
 */
package com.talbeto.mathbot.model.droid;

import java.util.ArrayList;
import java.util.Random;

public class Partita {

    public int livelloDifficoltà;
    public Boolean partitaClassificata;
    public int punteggio;
    /**
     * These counters, like numAiutiUsati and numTentativiRimasti, are not set by the constructor
     * and start at Java's default of 0.
     */
    public int numDossierIndovinati;
    public int numDossierSbagliati;
    public ArrayList<Esercizio> listaDossier;
    public int numAiutiUsati;
    public int numTentativiRimasti;
    /**
     * Index into listaDossier; it is set to 0 even when the list is empty, so check the size
     * before reading the selected exercise.
     */
    public int dossierSelezionato;
    Random ran;

    /**
     * competitive is a Boolean that the negation below unboxes, so passing null throws a
     * NullPointerException.
     */
    public Partita(int livello, Boolean competitive) {

        this.ran=new Random();
        this.listaDossier=new ArrayList<>();
        this.livelloDifficoltà=livello;
        this.partitaClassificata=competitive;
        this.punteggio=0;

        if (!competitive) {

            // Levels 2–4 give one exercise of the level below, three of the level itself and one
            // of the level above; level 1 gives three of 1 and two of 2, and level 5 gives three
            // of 4 and two of 5. Any other level adds nothing.
            switch (this.livelloDifficoltà){

                case 1:

                    //5 dossier con livelli 1-2

                    Esercizio dossier1= new Esercizio(1);
                    Esercizio dossier2= new Esercizio(1);
                    Esercizio dossier3= new Esercizio(1);
                    Esercizio dossier4= new Esercizio(2);
                    Esercizio dossier5= new Esercizio(2);

                    this.listaDossier.add(dossier1);
                    this.listaDossier.add(dossier2);
                    this.listaDossier.add(dossier3);
                    this.listaDossier.add(dossier4);
                    this.listaDossier.add(dossier5);

                    break;

                case 2:

                    //5 dossier con livelli 1-2-3

                    Esercizio dossier11= new Esercizio(1);
                    Esercizio dossier22= new Esercizio(2);
                    Esercizio dossier33= new Esercizio(2);
                    Esercizio dossier44= new Esercizio(2);
                    Esercizio dossier55= new Esercizio(3);

                    this.listaDossier.add(dossier11);
                    this.listaDossier.add(dossier22);
                    this.listaDossier.add(dossier33);
                    this.listaDossier.add(dossier44);
                    this.listaDossier.add(dossier55);

                    break;

                case 3:

                    //5 dossier con livelli 2-3-4

                    Esercizio dossier111= new Esercizio(2);
                    Esercizio dossier222= new Esercizio(3);
                    Esercizio dossier333= new Esercizio(3);
                    Esercizio dossier444= new Esercizio(3);
                    Esercizio dossier555= new Esercizio(4);

                    this.listaDossier.add(dossier111);
                    this.listaDossier.add(dossier222);
                    this.listaDossier.add(dossier333);
                    this.listaDossier.add(dossier444);
                    this.listaDossier.add(dossier555);

                    break;

                case 4:

                    //5 dossier con livelli 3-4-5

                    Esercizio dossier1111= new Esercizio(3);
                    Esercizio dossier2222= new Esercizio(4);
                    Esercizio dossier3333= new Esercizio(4);
                    Esercizio dossier4444= new Esercizio(4);
                    Esercizio dossier5555= new Esercizio(5);

                    this.listaDossier.add(dossier1111);
                    this.listaDossier.add(dossier2222);
                    this.listaDossier.add(dossier3333);
                    this.listaDossier.add(dossier4444);
                    this.listaDossier.add(dossier5555);

                    break;

                case 5:

                    //5 dossier con livelli 4-5

                    Esercizio dossier11111= new Esercizio(4);
                    Esercizio dossier22222= new Esercizio(4);
                    Esercizio dossier33333= new Esercizio(4);
                    Esercizio dossier44444= new Esercizio(5);
                    Esercizio dossier55555= new Esercizio(5);

                    this.listaDossier.add(dossier11111);
                    this.listaDossier.add(dossier22222);
                    this.listaDossier.add(dossier33333);
                    this.listaDossier.add(dossier44444);
                    this.listaDossier.add(dossier55555);

                    break;


            }


        }else{

            // Ranked games grow longer with the level: 8, 10, 12, 14 and 15 exercises for levels 1
            // to 5, each with a level drawn by Utility.getNumero from the given bounds.
            switch (this.livelloDifficoltà){

                case 1:


                    generaElencoDossierCompetitivi(8,1,2);
                    break;

                case 2:

                    generaElencoDossierCompetitivi(10,2,3);
                    break;


                case 3:
                    generaElencoDossierCompetitivi(12,3,3);
                    break;

                case 4:
                    generaElencoDossierCompetitivi(14,3,4);
                    break;

                case 5:
                    generaElencoDossierCompetitivi(15,4,5);
                    break;


            }





        }



        //inizializzo dossier selezionato a 0 sempre
        this.dossierSelezionato=0;
    }

    /**
     * Appends to listaDossier without clearing it, so a call after construction adds to the
     * existing exercises. Each exercise gets its own random level from Utility.getNumero, and a
     * count of 0 or less adds none.
     */
    public void generaElencoDossierCompetitivi(int maxNumeroDossier,int livelloMinimo,int livelloMassimo){

        for (int i=0;i<maxNumeroDossier;i++){
            Esercizio dossierGenerato=new Esercizio(Utility.getNumero(livelloMinimo,livelloMassimo));
            this.listaDossier.add(dossierGenerato);
        }

    }

}
