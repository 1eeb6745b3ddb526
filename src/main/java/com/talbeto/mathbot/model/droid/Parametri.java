/*
 * Supplies two fixed values for the privacy notice: a version number and the policy's web address.
 */
package com.talbeto.mathbot.model.droid;

public class Parametri {
    public static int versione_privacy(){
        return 1;
    }

    public static String url_privacy(){
        String output="";

        output="https://www.studio.example/privacy-policy.html";
        return output;
    }

}
