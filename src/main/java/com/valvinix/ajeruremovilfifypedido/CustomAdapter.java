package com.valvinix.ajeruremovilfifypedido;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adaptador de las listas de busqueda: cada fila es el texto mismo, y getFilter() deja las filas
 * que tienen una palabra que empieza con lo tecleado.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, ArrayList<String> lista) {
        super(context, android.R.layout.simple_list_item_1, lista);
    }
}
