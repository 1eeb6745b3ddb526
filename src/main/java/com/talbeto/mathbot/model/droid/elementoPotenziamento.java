/*
 * Bundles an identifier, a tipologia value and an integer xp, all set by the constructor and
 * exposed as public fields.
 */
package com.talbeto.mathbot.model.droid;

public class elementoPotenziamento {

    public String id;
    public tipologia tipoPotenziamento;
    public int xp;

    public elementoPotenziamento(String id, tipologia tipoPotenziamento, int xp) {
        this.id = id;
        this.xp = xp;
        this.tipoPotenziamento = tipoPotenziamento;
    }
}
