/*
 * Lets ArrayAdapter inflate or reuse the two-line system row, then overwrites both text lines and
 * the title's left drawable from the item's fields.
 */
package com.talbeto.mathbot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeto.mathbot.model.droid.Utility;
import com.talbeto.mathbot.model.droid.selezioneEspansione;

import java.util.ArrayList;

/**
 * One row per XP pack: its small image (the drawable named by url_immagine_piccola), its title
 * with the store's price, and its short description.
 */
public class adapterPotenziamenti extends ArrayAdapter<selezioneEspansione> {

    public adapterPotenziamenti(Context context, ArrayList<selezioneEspansione> listaPotenziamenti) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, listaPotenziamenti);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView first writes the item's toString into text1; the lines below replace it,
        // so the user never sees toString.
        View riga = super.getView(position, convertView, parent);
        selezioneEspansione potenziamento = getItem(position);

        TextView lblTitolo = riga.findViewById(android.R.id.text1);
        TextView lblDescrizione = riga.findViewById(android.R.id.text2);
        lblTitolo.setText(potenziamento.titolo);
        // The drawable is set on every bind, so a recycled row does not keep the image of the item
        // it showed before.
        lblTitolo.setCompoundDrawablesWithIntrinsicBounds(Utility.getDrawableDaChiaveRisorsaFile(potenziamento.url_immagine_piccola, getContext()), 0, 0, 0);
        lblDescrizione.setText(potenziamento.descrizioneBreve);
        return riga;
    }
}
