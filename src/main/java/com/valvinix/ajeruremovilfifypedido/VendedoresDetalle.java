/*
 * Shows one salesperson's stored fields for the number passed in the "numvenE" extra: number,
 * name, FECGRA, status and discount flag. It reads them from the local VENDEDOR table once, in
 * onCreate.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class VendedoresDetalle extends AppCompatActivity {

    private TextView codigo,descripcion, fecgrab, estado, descuento  ;
    String numvenE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendedores_detalle);

        // VendedoresActivity sends this number with all spaces removed.
        numvenE = getIntent().getExtras().getString("numvenE");

        codigo = findViewById(R.id.codigo);
        descripcion = findViewById(R.id.descripcion);
        fecgrab = findViewById(R.id.fecgra);
        estado = findViewById(R.id.estado);
        descuento = findViewById(R.id.descuento);

        ConsultarVendedores();
    }


    private void ConsultarVendedores() {

        AjerureSQLite admin= new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd=admin.getWritableDatabase();

        // The stored number is right-trimmed before the comparison, so padded values match the
        // space-free number passed in. A number with inner spaces would not match.
        Cursor clien = bd.rawQuery("SELECT RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR), " +
                "FECGRA, ESTADOVENDEDOR, TIENEDESCUENTO FROM VENDEDOR " +
                "WHERE RTRIM(NUMVENDEDOR)=?", new String[]{String.valueOf(numvenE)});

        // Only the first match is shown. With no match, the five views keep their layout text.
        if(clien.moveToFirst())
        {
            codigo.setText( clien.getString(0));
            descripcion.setText( clien.getString(1));
            fecgrab.setText( clien.getString(2));
            estado.setText( clien.getString(3));
            descuento.setText( clien.getString(4));
        }
        clien.close();


        bd.close();
    }

}
