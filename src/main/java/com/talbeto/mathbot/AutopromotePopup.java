package com.talbeto.mathbot;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class AutopromotePopup {
    public interface PopupAutopromotionListener {
        void close();
        void go(String link);
    }

    private final Activity callerActivity;
    private final PopupAutopromotionListener listener;
    private final View popupView;
    AlertDialog dialog;

    public AutopromotePopup(final Activity ctx, AutoPromote.message messageAuto, final PopupAutopromotionListener listener) {
        callerActivity = ctx;
        this.listener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(false);
        popupView = callerActivity.getLayoutInflater().inflate(R.layout.contentdialog_autopromote, null);
        builder.setView(popupView);
        dialog = builder.create();
        TextView lblTitolo = popupView.findViewById(R.id.lblTitolo);
        lblTitolo.setText(messageAuto.title);
        TextView lblDescription = popupView.findViewById(R.id.lblDescrizione);
        lblDescription.setText(messageAuto.message);
        ImageView imgAdvert = popupView.findViewById(R.id.imgAdvert);
        // recupera la larghezza massima disponibile dall'immagine (attualmente settata col XML)
        if(messageAuto.imageBmp != null){
            int realWidth = messageAuto.imageBmp.getWidth();
            int realHeight = messageAuto.imageBmp.getHeight();
            // Height-to-width ratio of the bitmap; e.g. a 400x200 image gives 0.5, so a 300-wide
            // slot gets a height of 150.
            float aspectRatio = (float) realHeight / (float) realWidth;
            // These are the layout sizes from the XML; if they are MATCH_PARENT or WRAP_CONTENT
            // they are negative constants, not pixels, and the arithmetic below stops meaning a
            // size.
            float startWidth = imgAdvert.getLayoutParams().width;
            float startHeight = imgAdvert.getLayoutParams().height;
            //heigth = width * aspectRatio
            float calculatedHeight = startWidth * aspectRatio;
            imgAdvert.getLayoutParams().height = (int)(calculatedHeight);
            // controlla che in ridimensio anon si sia superata l'altezza standard, sennò
            // ridimensiona in base all'altezza standard (non devo ricalcolare altezza usando l'aspect ratio).
            // width = height / aspectRatio
            if(imgAdvert.getLayoutParams().height > startHeight){
                imgAdvert.getLayoutParams().height = (int)(startHeight);
                imgAdvert.getLayoutParams().width = (int)(startHeight / aspectRatio);
            }
            imgAdvert.setImageBitmap(messageAuto.imageBmp);
        }
        Button bttnNo = popupView.findViewById(R.id.bttnNo);
        // Dismiss comes before the callback so the listener can open another dialog or activity
        // without this one still on screen.
        bttnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chiudi la popup window
                dialog.dismiss();
                if (listener != null) {
                    listener.close();
                }
            }
        });
        Button bttnSi = popupView.findViewById(R.id.bttnDownload);
        bttnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //usa il riferimento dentro message per aprire il link
                // chiudi la popup window
                dialog.dismiss();
                if (listener != null) {
                    // The store field is handed to the listener as is; opening it is left to the
                    // listener.
                    listener.go(messageAuto.store);
                }
            }
        });
    }

    public void showPopupWindow() {
        this.dialog.show();
    }

    // ridimensionamento immagine
    private byte[] getScaledImage(byte[] in, int desiredWidth, int desiredHeight){
        // recupera le dimensioni dell'immagine originale
        Bitmap bmImage = BitmapFactory.decodeByteArray(in, 0, in.length);
        int width = bmImage.getWidth();
        int height = bmImage.getHeight();
        // ridimensiona
        Bitmap scaledImage = Bitmap.createScaledBitmap(bmImage, desiredWidth, desiredHeight, false);
        // traduci in array di byte
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Ottieni il Bitmap in formato PNG
        scaledImage.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        byte[] byteArray = stream.toByteArray();
        //recycle le due immagini
        if (scaledImage != bmImage) {
            scaledImage.recycle();
        }
        bmImage.recycle();
        return byteArray;
    }
}
