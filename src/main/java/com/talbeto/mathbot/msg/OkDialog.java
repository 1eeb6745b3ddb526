package com.talbeto.mathbot.msg;

import android.app.AlertDialog;
import android.content.Context;

public class OkDialog {
    /**
     * A message with a single OK button that closes it. The dialog is returned unshown, so the
     * caller calls show().
     */
    public static AlertDialog getMessaggioPulsanteOK(Context ctx, String titolo, String messaggio) {
        return new AlertDialog.Builder(ctx)
                .setTitle(titolo)
                .setMessage(messaggio)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
