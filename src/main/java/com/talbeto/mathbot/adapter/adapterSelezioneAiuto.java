/*
 * Reuses ArrayAdapter's two-line system row and replaces both of its lines each time a row is
 * bound.
 */
package com.talbeto.mathbot.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbeto.mathbot.R;
import com.talbeto.mathbot.model.droid.Aiuto;
import com.talbeto.mathbot.model.droid.Utility;

import java.util.ArrayList;

/**
 * One row per hint: its name (the string aiuto_ plus its tipoAiuto) and its price in XP.
 */
public class adapterSelezioneAiuto extends ArrayAdapter<Aiuto> {

    public adapterSelezioneAiuto(Context context, int resource, ArrayList<Aiuto> listaAiuti) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, listaAiuti);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View riga = super.getView(position, convertView, parent);
        Aiuto aiuto = getItem(position);

        TextView lblNome = riga.findViewById(android.R.id.text1);
        TextView lblPrezzo = riga.findViewById(android.R.id.text2);
        // For example, the tipo scopriEspressione looks up the string resource
        // aiuto_scopriEspressione.
        lblNome.setText(Utility.getValoreDaChiaveRisorsaFile("aiuto_" + aiuto.tipo.toString(), getContext()));
        // The XP_PRICE placeholder becomes the hint's prezzo, which is 20 for scopriEspressione
        // and 10 for any other type.
        lblPrezzo.setText(getContext().getString(R.string.aiuto_prezzo).replace("XP_PRICE", String.valueOf(aiuto.prezzo)));
        return riga;
    }
}
