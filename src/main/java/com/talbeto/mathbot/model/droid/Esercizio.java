package com.talbeto.mathbot.model.droid;

import java.util.ArrayList;
import java.util.Random;

/**
 * One exercise: a target number and the formula of numMosse slots (digit, operator, digit, ...)
 * that reaches it. Level 1: 3 slots with + and -; level 2: 5 slots, also x; level 3: 5 slots, also
 * :; level 4: 7 slots; level 5: 9 slots.
 */
public class Esercizio {

    // Symbols in tipoOperazione's order: somma, sottrazione, moltiplicazione, divisione.
    private static final String[] SIMBOLI = {"+", "-", "x", ":"};

    public int livelloDifficoltà;
    public int risultato;
    public int numMosse;
    public int tentativiMAX = 3;
    public int aiutiMAX = 3;
    public String espressioneRisultato;
    public ArrayList<Integer> operandiRisultato = new ArrayList<>();
    public ArrayList<tipoOperazione> operazioniRisultato = new ArrayList<>();
    public ArrayList<Integer> listaNumDisponibili = new ArrayList<>();
    public ArrayList<tipoOperazione> listaOperazioniDisponibili = new ArrayList<>();

    public Esercizio(int livello) {
        this.livelloDifficoltà = livello;
        this.numMosse = (livello == 1) ? 3 : (livello <= 3) ? 5 : (livello == 4) ? 7 : 9;

        listaOperazioniDisponibili.add(tipoOperazione.somma);
        listaOperazioniDisponibili.add(tipoOperazione.sottrazione);
        if (livello >= 2) listaOperazioniDisponibili.add(tipoOperazione.moltiplicazione);
        if (livello >= 3) listaOperazioniDisponibili.add(tipoOperazione.divisione);

        Random ran = new Random();
        ArrayList<String> formula = new ArrayList<>();
        Integer calcolo = null;
        // A formula is drawn again until every division, in the game's order, is exact.
        while (calcolo == null) {
            formula.clear();
            operandiRisultato.clear();
            operazioniRisultato.clear();
            for (int i = 0; i < numMosse; i++) {
                if (i % 2 == 0) {
                    int numero = 1 + ran.nextInt(9);
                    operandiRisultato.add(numero);
                    formula.add(String.valueOf(numero));
                } else {
                    tipoOperazione op = listaOperazioniDisponibili.get(ran.nextInt(listaOperazioniDisponibili.size()));
                    operazioniRisultato.add(op);
                    formula.add(SIMBOLI[op.ordinal()]);
                }
            }
            espressioneRisultato = String.join(" ", formula);
            calcolo = calcola(formula);
        }
        risultato = calcolo;

        // The keypad holds the solution's digits and two more.
        for (Integer numero : operandiRisultato) {
            if (!listaNumDisponibili.contains(numero)) listaNumDisponibili.add(numero);
        }
        int aggiunti = 0;
        while (aggiunti < 2) {
            int numero = 1 + ran.nextInt(9);
            if (!listaNumDisponibili.contains(numero)) {
                listaNumDisponibili.add(numero);
                aggiunti++;
            }
        }
    }

    /**
     * Evaluates as PageGame does: x and : left to right, then + and - left to right. Returns null
     * when a division is not exact.
     */
    private static Integer calcola(ArrayList<String> valori) {
        for (String[] livello : new String[][]{{"x", ":"}, {"+", "-"}}) {
            while (valori.contains(livello[0]) || valori.contains(livello[1])) {
                for (int i = 0; i < valori.size(); i++) {
                    String op = valori.get(i);
                    if ((op.equals(livello[0]) || op.equals(livello[1])) && valori.size() > 1) {
                        int dato1 = Integer.parseInt(valori.get(i - 1));
                        int dato2 = Integer.parseInt(valori.get(i + 1));
                        int risultatoOperazione;
                        if (op.equals("+")) risultatoOperazione = dato1 + dato2;
                        else if (op.equals("-")) risultatoOperazione = dato1 - dato2;
                        else if (op.equals("x")) risultatoOperazione = dato1 * dato2;
                        else if (dato1 % dato2 != 0) return null;
                        else risultatoOperazione = dato1 / dato2;

                        valori.set(i, String.valueOf(risultatoOperazione));
                        valori.remove(i + 1);
                        valori.remove(i - 1);
                        i--;
                    }
                }
            }
        }
        return Integer.valueOf(valori.get(0));
    }
}
