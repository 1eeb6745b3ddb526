/*
 * Seven operation values: four arithmetic ones plus nessuna, annulla, cancella.
 */
package com.talbeto.mathbot.model.droid;

public enum tipoOperazione {
    somma,
    sottrazione,
    moltiplicazione,
    divisione,
    nessuna,
    annulla,
    cancella
}
