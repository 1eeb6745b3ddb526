/*
 * Pairs a title with a description, both set once by the constructor.
 */
package com.talbeto.mathbot.model.droid;

public class dettaglio {

    public String titolo;
    public String descrizione;

    public dettaglio(String titolo, String descrizione) {
        this.titolo = titolo;
        this.descrizione = descrizione;
    }
}
