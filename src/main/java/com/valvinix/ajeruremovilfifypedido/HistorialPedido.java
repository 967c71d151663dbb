/*
 * A menu screen for order history. Each of its three public handlers opens one sub-screen: orders,
 * order details or notifications. All three have the View-parameter signature used for layout
 * click bindings.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class HistorialPedido extends AppCompatActivity {

    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_pedido);

        textView=findViewById(R.id.textView41);

    }

    public void Pedidos(View v){

        Intent i = new Intent(this, HistorialPedido_Pedido.class);
        startActivity(i);
    }
    public void Detalles(View v){

        Intent i = new Intent(this, HistorialPedido_Detalle.class);
        startActivity(i);

    }

    public void Notificacion(View v){

        Intent i = new Intent(this, HistorialPedido_Notificacion.class);
        startActivity(i);
    }
}
