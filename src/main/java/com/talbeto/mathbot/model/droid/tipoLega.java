/*
 * Six league tiers, declared in order from accademia up to master.
 */
package com.talbeto.mathbot.model.droid;

public enum tipoLega {
    accademia,
    bronzo,
    argento,
    oro,
    platino,
    master
}
