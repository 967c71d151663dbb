/*
 * Fragment showing one string resource in a TextView; subclasses pick the resource.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Texto fijo del menu lateral; Acercade y Politica cambian solo el texto.
 */
public class Manual extends Fragment {

    /**
     * Subclass constructors run after this initializer, so their value replaces it.
     */
    int texto = R.string.texto_manual;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView for this cast.
        TextView vista = (TextView) inflater.inflate(R.layout.fragment_texto, container, false);
        vista.setText(texto);
        return vista;
    }
}
