/*
 * Shows every locally stored notification and sends the unsent ones to the server. Listar reads
 * NOTIFICACIONPRESUPUESTOVENTA from the device into a plain list. Enviar connects through
 * MainActivity, copies each row with ENVIADO = 0 to the server under a new code, and marks that
 * row sent locally. It then calls Listar again so the list shows the new flags.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Lista los motivos de no pedido guardados en el dispositivo y envia al servidor los que quedaron
 * pendientes (ENVIADO = 0), como lo hace PedidoActivity cuando hay conexion.
 */
public class HistorialPedido_Notificacion extends AppCompatActivity {

    ListView lista;
    MainActivity Main = new MainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_pedido_notificacion);

        lista = findViewById(R.id.lista);
        Listar();
    }

    private void Listar() {
        ArrayList<String> ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // Columns shown in order: local code, client, seller, date, sent flag.
        Cursor notif = bd.rawQuery("SELECT CODNOTIFICACION, CODCLIENTE, CODVENDEDOR, FECHANOTIFICACION, ENVIADO FROM NOTIFICACIONPRESUPUESTOVENTA", null);
        while (notif.moveToNext()) {
            ListaSQlite.add(notif.getString(0) + "  |  " + notif.getString(1) + "  |  " + notif.getString(2) + "  |  " + notif.getString(3) + "  |  " + notif.getString(4));
        }
        notif.close();
        bd.close();
        lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaSQlite));
    }

    public void Enviar(View view) {
        Connection cnn = Main.ConexionBD();
        // Anything but CONEX 1 aborts before the local database is opened, so nothing is marked.
        if (Main.CONEX != 1) {
            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR, NO SE ENCUENTRA CONEXIÓN!", Toast.LENGTH_SHORT).show();
            return;
        }
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor pendiente = bd.rawQuery("SELECT CODNOTIFICACION, CODTIPONOTIFICACION, CODVENDEDOR, CODCLIENTE, CODUSUARIO, GPS_LATITUD, GPS_LONGITUD, FECGRA, FECHANOTIFICACION FROM NOTIFICACIONPRESUPUESTOVENTA WHERE ENVIADO = 0", null);
        int enviados = 0;
        try {
            while (pendiente.moveToNext()) {
                // El codigo en el servidor es su maximo mas uno, igual que en PedidoActivity
                ResultSet rs = cnn.createStatement().executeQuery("select max(CODNOTIFICACION) as MAXCOD from NOTIFICACIONPRESUPUESTOVENTA");
                // MAX over an empty table is NULL, which getInt reads as 0, so the first code sent
                // is 1; with a maximum of 57 the next is 58.
                rs.next();
                String CODNOTIFICACION = String.valueOf(rs.getInt("MAXCOD") + 1);
                PreparedStatement pst = cnn.prepareStatement("INSERT INTO NOTIFICACIONPRESUPUESTOVENTA (CODNOTIFICACION,CODTIPONOTIFICACION,CODVENDEDOR,CODCLIENTE,CODUSUARIO,CODEMPRESA,GPS_LATITUD,GPS_LONGITUD,FECGRA,FECHANOTIFICACION) VALUES (?,?,?,?,?,?,?,?,?,?)");
                // Parameters 2 to 5 take cursor columns 1 to 4, parameter 6 is company 1, and 7 to
                // 10 take columns 5 to 8; column 0, the local code, is not sent.
                pst.setString(1, CODNOTIFICACION);
                pst.setString(2, pendiente.getString(1));
                pst.setString(3, pendiente.getString(2));
                pst.setString(4, pendiente.getString(3));
                pst.setString(5, pendiente.getString(4));
                pst.setString(6, "1");
                pst.setString(7, pendiente.getString(5));
                pst.setString(8, pendiente.getString(6));
                pst.setString(9, pendiente.getString(7));
                pst.setString(10, pendiente.getString(8));
                pst.execute();
                ContentValues registro = new ContentValues();
                registro.put("ENVIADO", "1");
                registro.put("CODEMPRESA", "1");
                // Each row is marked right after its own insert, so if a later row throws, the
                // rows already sent are not sent again next time.
                bd.update("NOTIFICACIONPRESUPUESTOVENTA", registro, "ENVIADO = 0 AND CODNOTIFICACION = ?", new String[]{pendiente.getString(0)});
                enviados++;
            }
            // Reached only when every pending row went through; an SQLException skips the count.
            Toast.makeText(getApplicationContext(), "ENVIADAS: " + enviados, Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Closed after the try so both the success path and the SQLException path release the
        // cursor and database.
        pendiente.close();
        bd.close();
        Listar();
    }
}
