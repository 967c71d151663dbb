package com.valvinix.ajeruremovilfifypedido;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConfigAvanzada extends AppCompatActivity {

    Button vaciar;
    /**
     * These stay null until crearDialogoVaciar inflates its dialog; each box controls the deletion
     * of one table in Vaciar.
     */
    CheckBox clientes,productos,vendedores,precios,moneda,empresa,iva,comprobantes,cobradores,tipocliente,tiponotificacion,notificacionpedido,bancos,tarjetas,pedido,detalle;
    public String user;
    public String coduser;
    public String codpresu,enviado;
    ListView lista;
    ArrayList<String>ListaSQlite;
    ArrayAdapter adapter;
    /**
     * Row index of the long-pressed entry, set by the "Si" button just before CambiarEstado reads
     * it.
     */
    public int codelim;
    public String numpresu;
    /**
     * Index in the row text where the order number ends, found by CambiarEstado.
     */
    public int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avanzada);

        lista = findViewById(R.id.lista);
        vaciar = findViewById(R.id.vaciar);

        ListaSQlite = new ArrayList<String>();

        Bundle bundle = getIntent().getExtras();
        user = bundle.getString("user");
        coduser = bundle.getString("coduser");
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // The local cursor named pedido hides the CheckBox field of the same name inside this
        // method. TOTAL is computed in SQL, e.g. 100 + 21 - 5 gives 116, and is read back as text.
        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM PEDIDO",null);
        if(pedido.moveToFirst()){
            do{
                ListaSQlite.add(pedido.getString(0)+"  |  "+pedido.getString(1)+"  |  "+pedido.getString(2)+"  |  "+pedido.getString(3));
            } while(pedido.moveToNext());
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaSQlite);
        lista.setAdapter(adapter);

        // Only the "admin" user gets the empty-tables button enabled here; for others it keeps
        // whatever state the layout gives it.
        if(user.equals("admin")){
            vaciar.setEnabled(true);
        }
        // For this one user value no long-press handler is attached, so orders cannot change
        // state; every other user gets it.
        if(user.equals("8521684655")){
            Toast.makeText(this,"Requiere Permisos de Administrador",Toast.LENGTH_LONG).show();
        } else {
            lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
                    final AlertDialog.Builder b = new AlertDialog.Builder(ConfigAvanzada.this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setMessage("¿Cambiar estado?: ");
                    b.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                            // position is final so this callback can still read it after the
                            // long-press handler has returned.
                            codelim = position;
                            CambiarEstado();
                        }
                    });
                    b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    b.show();
                    // Returning true consumes the long press so no ordinary item click fires as
                    // well.
                    return true;
                }
            });
        }
        // The cursor is closed only after the rows were copied into strings, so the list and its
        // handler do not depend on it.
        pedido.close();
        bd.close();
    }

    public void CambiarEstado(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String fila = ListaSQlite.get(codelim);
        // The order number ends two spaces before the first separator
        for(int n=0;n<fila.length();n++){
            if(fila.charAt(n)=='|'){
                pos=n-2;
                // Example: in "1045  |  0  |  116  |  ..." the bar is at index 6, pos becomes 4
                // and the number read is "1045".
                numpresu = fila.substring(0,pos);
                break;
            }
        }
        Cursor pedido = bd.rawQuery("SELECT CODPEDIDO, ENVIADO FROM PEDIDO WHERE NUMPEDIDO = "+numpresu,null);
        // With no matching order nothing is updated, no message shows and the list is not
        // reloaded.
        if(pedido.moveToFirst()){
            codpresu = pedido.getString(0);
            enviado = pedido.getString(1);
            // Only "1" turns into 0; any other stored value, 0 included, turns into 1.
            if(enviado.equals("1")){
                bd.execSQL("UPDATE PEDIDO SET ENVIADO = 0 WHERE CODPEDIDO = "+codpresu);
                Toast.makeText(this,"El estado cambio a No-Enviado",Toast.LENGTH_SHORT).show();
            } else {
                bd.execSQL("UPDATE PEDIDO SET ENVIADO = 1 WHERE CODPEDIDO = "+codpresu);
                Toast.makeText(this,"El estado cambio a Enviado",Toast.LENGTH_SHORT).show();
            }
            // The list is emptied and detached before the same query as onCreate refills it, so
            // the view shows the new flag instead of the old rows.
            ListaSQlite.clear();
            lista.setAdapter(null);
            Cursor pedidos = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO, (TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM PEDIDO",null);
            if(pedidos.moveToFirst()){
                do{
                    ListaSQlite.add(pedidos.getString(0)+"  |  "+pedidos.getString(1)+"  |  "+pedidos.getString(2)+"  |  "+pedidos.getString(3));
                } while(pedidos.moveToNext());
            }
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaSQlite);
            lista.setAdapter(adapter);
            pedidos.close();
        }
        pedido.close();
        bd.close();
    }

    public void crearDialogoVaciar (View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogo_vaciar,null);
        builder.setView(dialogView);
        final Button confirmar = dialogView.findViewById(R.id.confirmar);
        final Button todos = dialogView.findViewById(R.id.todos);
        final Button ninguno = dialogView.findViewById(R.id.ninguno);
        todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Todos();
            }
        });
        ninguno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ninguno();
            }
        });

        clientes = dialogView.findViewById(R.id.clientes);
        productos = dialogView.findViewById(R.id.productos);
        vendedores = dialogView.findViewById(R.id.vendedores);
        precios = dialogView.findViewById(R.id.precios);
        moneda = dialogView.findViewById(R.id.moneda);
        empresa = dialogView.findViewById(R.id.empresa);
        iva = dialogView.findViewById(R.id.iva);
        comprobantes = dialogView.findViewById(R.id.comprobantes);
        cobradores = dialogView.findViewById(R.id.cobradores);
        tipocliente = dialogView.findViewById(R.id.tipocliente);
        tiponotificacion = dialogView.findViewById(R.id.tiponotificacion);
        bancos = dialogView.findViewById(R.id.bancos);
        tarjetas = dialogView.findViewById(R.id.tarjetas);
        notificacionpedido = dialogView.findViewById(R.id.notificacionpedido);
        detalle = dialogView.findViewById(R.id.detalle);
        pedido = dialogView.findViewById(R.id.pedido);
        // The dialog is created before the confirm listener so that the listener can cancel it.
        final AlertDialog dialog = builder.create();
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the checkbox dialog right after Confirmar does not lose the choices,
                // since the CheckBox fields keep their state for Vaciar to read when the second
                // dialog is confirmed.
                Confirmar();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void Confirmar(){
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Confirmar");
        dialogo1.setMessage("Se eliminaran datos de la BD ¿Está Seguro?");
        // Not cancelable, so back or a touch outside cannot dismiss it; the user must choose
        // Confirmar or Cancelar.
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Vaciar();
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }
        });
        dialogo1.show();
    }

    /**
     * Each checked box deletes every row of its table with no condition, one statement at a time;
     * PEDIDO and PEDIDODETALLE have separate boxes, so clearing one leaves the other's rows.
     */
    public void Vaciar(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        if(clientes.isChecked()){ bd.execSQL("DELETE FROM CLIENTES"); }
        if(productos.isChecked()){ bd.execSQL("DELETE FROM PRODUCTOS"); }
        if(vendedores.isChecked()){ bd.execSQL("DELETE FROM VENDEDOR"); }
        if(precios.isChecked()){ bd.execSQL("DELETE FROM PRECIO"); }
        if(moneda.isChecked()){ bd.execSQL("DELETE FROM MONEDA"); }
        if(empresa.isChecked()){ bd.execSQL("DELETE FROM EMPRESA"); }
        if(iva.isChecked()){ bd.execSQL("DELETE FROM IVA"); }
        if(comprobantes.isChecked()){ bd.execSQL("DELETE FROM TIPOCOMPROBANTE"); }
        if(cobradores.isChecked()){ bd.execSQL("DELETE FROM COBRADOR"); }
        if(tipocliente.isChecked()){ bd.execSQL("DELETE FROM TIPOCLIENTE"); }
        if(tiponotificacion.isChecked()){ bd.execSQL("DELETE FROM TIPONOTIFICACION"); }
        if(bancos.isChecked()){ bd.execSQL("DELETE FROM BANCO"); }
        if(tarjetas.isChecked()){ bd.execSQL("DELETE FROM TIPOTARJETA"); }
        if(notificacionpedido.isChecked()){ bd.execSQL("DELETE FROM NOTIFICACIONPRESUPUESTOVENTA"); }
        if(pedido.isChecked()){ bd.execSQL("DELETE FROM PEDIDO"); }
        if(detalle.isChecked()){ bd.execSQL("DELETE FROM PEDIDODETALLE"); }
        bd.close();
		// The message shows even when no box was checked and nothing was deleted.
		Toast.makeText(getApplicationContext(),"VACIADO",Toast.LENGTH_LONG).show();
    }

    /**
     * Checks all sixteen boxes; the checkboxes are only marked, and nothing is deleted until
     * confirmation.
     */
    public void Todos(){
        clientes.setChecked(true);
        productos.setChecked(true);
        vendedores.setChecked(true);
        precios.setChecked(true);
        moneda.setChecked(true);
        empresa.setChecked(true);
        iva.setChecked(true);
        comprobantes.setChecked(true);
        cobradores.setChecked(true);
        tipocliente.setChecked(true);
        tiponotificacion.setChecked(true);
        bancos.setChecked(true);
        tarjetas.setChecked(true);
        notificacionpedido.setChecked(true);
        pedido.setChecked(true);
        detalle.setChecked(true);
    }

    /**
     * Clears all sixteen boxes, so a confirmation after this deletes nothing.
     */
    public void Ninguno(){
        clientes.setChecked(false);
        productos.setChecked(false);
        vendedores.setChecked(false);
        precios.setChecked(false);
        moneda.setChecked(false);
        empresa.setChecked(false);
        iva.setChecked(false);
        comprobantes.setChecked(false);
        cobradores.setChecked(false);
        tipocliente.setChecked(false);
        tiponotificacion.setChecked(false);
        bancos.setChecked(false);
        tarjetas.setChecked(false);
        notificacionpedido.setChecked(false);
        pedido.setChecked(false);
        detalle.setChecked(false);
    }
}
