/*
 * Two match types, rapida and classificata, with ordinals zero and one.
 */
package com.talbeto.mathbot.model.droid;

public enum tipoPartita {
    rapida,
    classificata
}
