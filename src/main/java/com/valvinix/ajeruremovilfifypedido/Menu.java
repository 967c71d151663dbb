/*
 * Builds the main menu and starts one screen per button through a single shared click listener.
 * The user and coduser arguments must be set, and they are passed on to the order and sync
 * screens. The sync intent also carries the state of the sixteen table checkboxes.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * Menu principal de MainActivity. Abre el pedido, el historial, los productos, el stock por
 * sucursal, los vendedores y la sincronizacion de las tablas marcadas.
 */
public class Menu extends Fragment {

    String user, coduser;
    // En el orden en que Sincronizacion lee checkBox1 ... checkBox16
    private final int[] casillas = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4,
            R.id.checkBox5, R.id.checkBox6, R.id.checkBox7, R.id.checkBox8, R.id.checkBox9,
            R.id.checkBox10, R.id.checkBox11, R.id.checkBox12, R.id.checkBox13, R.id.checkBox14,
            R.id.checkBox15, R.id.checkBox16};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the listener can read the checkboxes when clicked, picking up their
        // state at that moment.
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);

        user = getArguments().getString("user");
        coduser = getArguments().getString("coduser");

        View.OnClickListener abrir = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // Product and seller screens get a coduso; 1 opens the plain product list and 3
                // the same screen for stock by branch.
                switch (v.getId()) {
                    case R.id.pedido:
                        i = new Intent(getActivity(), PedidoActivity.class);
                        i.putExtra("user", user);
                        i.putExtra("coduser", coduser);
                        break;
                    case R.id.historial:
                        i = new Intent(getActivity(), HistorialPedido.class);
                        break;
                    case R.id.productos:
                        i = new Intent(getActivity(), ProductosActivity.class).putExtra("coduso", 1);
                        break;
                    case R.id.stock:
                        i = new Intent(getActivity(), ProductosActivity.class).putExtra("coduso", 3);
                        break;
                    case R.id.vendedores:
                        i = new Intent(getActivity(), VendedoresActivity.class).putExtra("coduso", 1);
                        break;
                    // The default case covers only the sync button, since it is the one remaining
                    // id given this listener.
                    default:
                        i = new Intent(getActivity(), Sincronizacion.class);
                        i.putExtra("coduser", coduser);
                        for (int n = 0; n < casillas.length; n++) {
                            // Index n goes out as "checkBox" + (n + 1), so casillas[0] is sent as
                            // checkBox1 and casillas[15] as checkBox16.
                            i.putExtra("checkBox" + (n + 1), ((CheckBox) view.findViewById(casillas[n])).isChecked());
                        }
                }
                startActivity(i);
            }
        };
        // Any button missing from this list gets no listener and does nothing.
        for (int boton : new int[]{R.id.pedido, R.id.historial, R.id.productos, R.id.stock, R.id.vendedores, R.id.sincronizar}) {
            view.findViewById(boton).setOnClickListener(abrir);
        }
        return view;
    }
}
