package com.valvinix.ajeruremovilfifypedido;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Acercade extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView texto = (TextView) inflater.inflate(R.layout.fragment_texto, container, false);
        texto.setText(R.string.texto_acerca);
        return texto;
    }
}
