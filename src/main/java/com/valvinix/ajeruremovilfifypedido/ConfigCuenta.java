/*
 * Shows and edits the account part of the single CONFIGURACION row: user name, password, vendor
 * code and branch code. onCreateView wires the buttons and, when a row exists, fills the fields
 * through CargarDatos. Modificar unlocks the two code fields and shows the save and cancel
 * buttons. Saving asks for confirmation, then Guardar updates or inserts the row and calls
 * Cancelar, which locks the fields, hides those buttons and reloads them from the database. Each
 * method opens and closes its own database handle.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigCuenta extends Fragment {

    public TextView usuario, contraseña, codigo, codsucursal;
    public Button guardar, cancelar, modificar;

    String user;
    /**
     * Guardar fills these just before writing. The INSERT binds all of them by position, so their
     * order there has to match the table's column order.
     */
    public String CODCONFIGURACION;
    public String FECGRA;
    public String NUMSUCURSAL;
    public String PUNTOVENTA;
    public String INICIOFACTURA;
    public String DIRECCIONIP;
    public String DIASLIMPIEZA;
    public String HORASINCROAUTO;
    public String FECHALIMPIEZA;
    public String USUARIO;
    public String PASSUSUARIO;
    public String INSTANCIASQL;
    public String USUARIOSQL;
    public String PASSSQL;
    public String DESEMPRESA;
    public String RUCCONTRIBUYENTE;
    public String TELEFONO;
    public String DIRECCION;
    public String CODIGOSUCURSAL;
    public String CODIGOVENDEDOR;
    public String ESVENDEDOR;
    public String ESCOBRADOR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_config_cuenta, container, false);

        usuario = view.findViewById(R.id.usuario);
        contraseña = view.findViewById(R.id.contraseña);
        codigo = view.findViewById(R.id.codigo);
        codsucursal = view.findViewById(R.id.codsucursal);

        guardar = view.findViewById(R.id.guardar);
        modificar = view.findViewById(R.id.modificar);
        cancelar = view.findViewById(R.id.cancelar);

        // The fragment needs an argument bundle with a "user" string; without it these lines throw
        // a NullPointerException.
        user = getArguments().getString("user");

        // Only "admin" has the Modificar button made visible here, which is the path into edit
        // mode.
        if(user.equals("admin")){
            modificar.setVisibility(view.VISIBLE);
        }

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // This query only tests whether a configuration row exists. With none, the fields stay
        // empty until the first save inserts one.
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);

        if(config.moveToFirst()){
            CargarDatos();
        }

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be dismissed by tapping outside it or pressing back. Only
                // Confirmar writes; Cancelar closes it without changes.
                final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                dialogo1.setTitle("Confirmar");
                dialogo1.setMessage("¿Desea guardar esta configuracion?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        Guardar();
                    }
                });
                dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();

            }
        });

        modificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Modificar();
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancelar();
            }
        });

        bd.close();
        config.close();

        return view;
    }

    private void CargarDatos(){

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Column indexes follow this SELECT list, so index 4 is CODIGOVENDEDOR and index 3 is
        // CODIGOSUCURSAL. ESVENDEDOR at index 2 is read but not displayed. With no row the fields
        // keep their current text.
        Cursor config = bd.rawQuery("SELECT USUARIO, PASSUSUARIO, ESVENDEDOR, CODIGOSUCURSAL, CODIGOVENDEDOR FROM CONFIGURACION", null);

        if(config.moveToFirst()){
            usuario.setText(config.getString(0));
            contraseña.setText(config.getString(1));
            codigo.setText(config.getString(4));
            codsucursal.setText(config.getString(3));
        }

        config.close();
        bd.close();

    }

    /**
     * Only the timestamp and the four form fields come from the screen. On update just six columns
     * change, so the print settings written by ConfigImpresion survive. On insert every other
     * column gets an empty string and ESVENDEDOR is set to "1".
     */
    public void Guardar(){

        CODCONFIGURACION = "1";
        // Stored as text in day-month-year order with 24-hour time, formatted with the device's
        // default locale.
        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        NUMSUCURSAL = "";
        PUNTOVENTA = "";
        INICIOFACTURA = "";
        DIRECCIONIP = "";
        DIASLIMPIEZA = "";
        HORASINCROAUTO = "";
        FECHALIMPIEZA = "";
        USUARIO = usuario.getText().toString();
        PASSUSUARIO = contraseña.getText().toString();
        INSTANCIASQL = "";
        USUARIOSQL = "";
        PASSSQL = "";
        DESEMPRESA = "";
        RUCCONTRIBUYENTE = "";
        TELEFONO = "";
        DIRECCION = "";
        CODIGOVENDEDOR = codigo.getText().toString();
        CODIGOSUCURSAL = codsucursal.getText().toString();
        ESVENDEDOR = "1";
        ESCOBRADOR = "";

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);

        // Any existing row selects the update path. That path targets CODCONFIGURACION 1, the code
        // this method gives a newly inserted row.
        if(config.moveToFirst()){
            //actualizar
            bd.execSQL("UPDATE CONFIGURACION SET FECGRA = ?, USUARIO = ?, PASSUSUARIO = ?, ESVENDEDOR = ?, CODIGOSUCURSAL = ?, CODIGOVENDEDOR = ? WHERE CODCONFIGURACION = "+CODCONFIGURACION+"",
                    new Object[]{FECGRA, USUARIO, PASSUSUARIO, ESVENDEDOR, CODIGOSUCURSAL, CODIGOVENDEDOR});
            Toast.makeText(getActivity(), "Configuracion Actualizada Exitosamente", Toast.LENGTH_LONG).show();
            // Locks the form and reloads it so the screen shows exactly what was stored.
            Cancelar();
        }else{
            //insertar
            bd.execSQL("INSERT INTO CONFIGURACION VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{CODCONFIGURACION, FECGRA, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, USUARIO, PASSUSUARIO, INSTANCIASQL, USUARIOSQL, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, CODIGOSUCURSAL, CODIGOVENDEDOR, ESVENDEDOR, ESCOBRADOR});
            Toast.makeText(getActivity(), "Configuracion Guardada Exitosamente", Toast.LENGTH_LONG).show();
            Cancelar();
        }

        config.close();
        bd.close();
    }

    /**
     * Only the vendor and branch code fields are unlocked; the user name and password stay as they
     * are.
     */
    public void Modificar(){
        codigo.setEnabled(true);
        codsucursal.setEnabled(true);

        guardar.setVisibility(View.VISIBLE);
        cancelar.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the cancel button and after each save. The reload through CargarDatos discards any
     * unsaved edits.
     */
    public void Cancelar(){
        usuario.setEnabled(false);
        contraseña.setEnabled(false);
        codigo.setEnabled(false);
        codsucursal.setEnabled(false);

        guardar.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);

        CargarDatos();
    }
}
