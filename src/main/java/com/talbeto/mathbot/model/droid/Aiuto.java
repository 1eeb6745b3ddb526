package com.talbeto.mathbot.model.droid;

/**
 * A hint of a game and its price in XP: 10 for hiding the useless digits or operators, 20 for
 * showing half of the expression.
 */
public class Aiuto {

    public tipoAiuto tipo;
    public int prezzo;

    public Aiuto(tipoAiuto tipoScelto) {
        this.tipo = tipoScelto;
        this.prezzo = (tipoScelto == tipoAiuto.scopriEspressione) ? 20 : 10;
    }
}
