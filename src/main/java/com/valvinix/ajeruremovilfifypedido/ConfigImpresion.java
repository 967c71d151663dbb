/*
 * Shows and edits the receipt header kept in the CONFIGURACION row: company name, RUC, phone,
 * address, comprobante type, point of sale and first invoice number. The comprobante field shows a
 * TIPOCOMPROBANTE number, while the row keeps that type's CODCOMPROBANTE in NUMSUCURSAL.
 * CargarDatos maps the code to a number for display, and ConsultaComprobante maps a typed number
 * back to a code. An empty comprobante field opens ComprobanteActivity instead; its answer arrives
 * later in onActivityResult, which fills the field and runs the lookup.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigImpresion extends Fragment {

    /**
     * Despite its name, codsucursal holds a trimmed NUMTIPOCOMPRO from TIPOCOMPROBANTE, not a
     * branch code. ConsultaComprobante resolves it to the code that is saved.
     */
    public TextView empresa, ruc, telefono, direccion, codsucursal, codpuntoventa, iniciofactura;
    public Button guardar, cancelar, modificar;

    String user;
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
    public String ESVENDEDOR;
    public String ESCOBRADOR;
    /**
     * Set only when ConsultaComprobante finds a match. Guardar resets it to null first, so an
     * earlier match cannot be saved for a different number.
     */
    public String codcomprobante;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_config_impresion, container, false);

        empresa = view.findViewById(R.id.empresa);
        ruc = view.findViewById(R.id.ruc);
        telefono = view.findViewById(R.id.telefono);
        direccion = view.findViewById(R.id.direccion);
        codsucursal = view.findViewById(R.id.codsucursal);
        codpuntoventa = view.findViewById(R.id.codpuntoventa);
        iniciofactura = view.findViewById(R.id.iniciofactura);

        guardar = view.findViewById(R.id.guardar);
        modificar = view.findViewById(R.id.modificar);
        cancelar = view.findViewById(R.id.cancelar);

        user = getArguments().getString("user");

        // Only "admin" gets the Modificar button, the path into edit mode.
        if(user.equals("admin")){
            modificar.setVisibility(view.VISIBLE);
        }

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);

        if(config.moveToFirst()){
            CargarDatos();
        }

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        codsucursal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter runs the lookup and is consumed. Its key-up and all
                // other keys return false, so the field handles them normally.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            ConsultaComprobante();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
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

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Handles the picker started with request code 1. resultCode is not checked, and a null
        // Intent leaves the field alone. The returned "datos" text is looked up at once so that
        // codcomprobante matches it.
        if (requestCode == 1 && data != null){
            String dato = data.getStringExtra("datos");
            codsucursal.setText(dato);
            ConsultaComprobante();
        }

    }

    private void CargarDatos(){
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String compr = null;
        // NUMSUCURSAL at index 4 is not shown directly; it holds a comprobante code that is turned
        // back into its number below.
        Cursor config = bd.rawQuery("SELECT DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA FROM CONFIGURACION", null);

        if(config.moveToFirst()){
            empresa.setText(config.getString(0));
            ruc.setText(config.getString(1));
            telefono.setText(config.getString(2));
            direccion.setText(config.getString(3));
            compr = config.getString(4);
            codpuntoventa.setText(config.getString(5));
            iniciofactura.setText(config.getString(6));
        }

        // A SQL NULL and the text "null" both mean no comprobante and skip the lookup. Otherwise
        // the value must be a whole number for parseInt. For example, a stored "3" queries
        // CODCOMPROBANTE 3 of company 1 and shows its trimmed NUMTIPOCOMPRO; with no match the
        // field keeps its previous text.
        if(compr != null) {
            if (!compr.equals("null")) {
                int codig = Integer.parseInt(compr);
                Cursor config2 = bd.rawQuery("SELECT RTRIM(NUMTIPOCOMPRO) FROM TIPOCOMPROBANTE WHERE CODCOMPROBANTE = " + codig + " AND CODEMPRESA = 1", null);
                if (config2.moveToFirst()) {
                    codsucursal.setText(config2.getString(0));
                }
                config2.close();
            }
        }

        config.close();
        bd.close();
        admin.close();
    }

    /**
     * The update writes only the timestamp, six text fields and the resolved comprobante code, so
     * the account data from ConfigCuenta survives. On insert every other column gets an empty
     * string.
     */
    public void Guardar(){

        CODCONFIGURACION = "1";
        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        // The field text is resolved here, so the number shown is the one saved. With an empty
        // field this only launches the picker, so codcomprobante stays null and is saved as
        // "null".
        codcomprobante = null;
        // A typed number with no match also leaves codcomprobante null: the lookup clears the
        // field and shows its message, and the save still goes ahead.
        ConsultaComprobante();
        NUMSUCURSAL = codcomprobante;
        PUNTOVENTA = codpuntoventa.getText().toString();
        INICIOFACTURA = iniciofactura.getText().toString();
        DIRECCIONIP = "";
        DIASLIMPIEZA = "";
        HORASINCROAUTO = "";
        FECHALIMPIEZA = "";
        USUARIO = "";
        PASSUSUARIO = "";
        INSTANCIASQL = "";
        USUARIOSQL = "";
        PASSSQL = "";
        DESEMPRESA = empresa.getText().toString();
        RUCCONTRIBUYENTE = ruc.getText().toString();
        TELEFONO = telefono.getText().toString();
        DIRECCION = direccion.getText().toString();
        CODIGOSUCURSAL = "";
        ESVENDEDOR = "";
        ESCOBRADOR = "";

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);

        // a missing comprobante is stored as the text "null", which CargarDatos checks for
        if(config.moveToFirst()){
            //actualizar
            bd.execSQL("UPDATE CONFIGURACION SET FECGRA = ?, DESEMPRESA = ?, RUCCONTRIBUYENTE = ?, TELEFONO = ?, DIRECCION = ?, NUMSUCURSAL = ?, PUNTOVENTA = ?, INICIOFACTURA = ?  WHERE CODCONFIGURACION = "+CODCONFIGURACION+"",
                    new Object[]{FECGRA, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, String.valueOf(NUMSUCURSAL), PUNTOVENTA, INICIOFACTURA});
            Toast.makeText(getActivity(), "Configuracion Actualizada Exitosamente", Toast.LENGTH_LONG).show();
            Cancelar();
        }else{
            //insertar
            bd.execSQL("INSERT INTO CONFIGURACION VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{CODCONFIGURACION, FECGRA, String.valueOf(NUMSUCURSAL), PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, USUARIO, PASSUSUARIO, INSTANCIASQL, USUARIOSQL, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, CODIGOSUCURSAL, ESVENDEDOR, ESCOBRADOR});
            Toast.makeText(getActivity(), "Configuracion Guardada Exitosamente", Toast.LENGTH_LONG).show();
            Cancelar();
        }

        config.close();
        bd.close();
    }

    /**
     * Unlike the account screen, every field here is unlocked, including the comprobante field
     * whose Enter key runs the lookup.
     */
    public void Modificar(){
        empresa.setEnabled(true);
        ruc.setEnabled(true);
        telefono.setEnabled(true);
        direccion.setEnabled(true);
        codsucursal.setEnabled(true);
        codpuntoventa.setEnabled(true);
        iniciofactura.setEnabled(true);

        guardar.setVisibility(View.VISIBLE);
        cancelar.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads stored values. Guardar looks the comprobante up again from the field.
     */
    public void Cancelar(){
        empresa.setEnabled(false);
        ruc.setEnabled(false);
        telefono.setEnabled(false);
        direccion.setEnabled(false);
        codsucursal.setEnabled(false);
        codpuntoventa.setEnabled(false);
        iniciofactura.setEnabled(false);

        guardar.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);

        // The reload replaces any unsaved text, including a number picked but not yet saved.
        CargarDatos();
    }

    /**
     * Works in two modes. With an empty field it starts ComprobanteActivity with coduso 2 and
     * request code 1 and returns at once, so codcomprobante is only set later, through
     * onActivityResult. Otherwise it looks the text up among company 1's types.
     */
    public void ConsultaComprobante(){

        if(codsucursal.getText().toString().equals("")){
            Intent i = new Intent(getActivity(), ComprobanteActivity.class);
            i.putExtra("coduso",2);
            startActivityForResult(i,1);
        }else{
            AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo = codsucursal.getText().toString();

            // The typed text is bound as a parameter and compared with the column after RTRIM, so
            // a stored "01  " matches a typed "01". Spaces the user types at the end are not
            // trimmed.
            Cursor fila = bd.rawQuery(" SELECT CODCOMPROBANTE, RTRIM(NUMTIPOCOMPRO), RTRIM(DESCOMPROBANTE) FROM TIPOCOMPROBANTE WHERE RTRIM(NUMTIPOCOMPRO) = ? AND CODEMPRESA = 1", new String[]{codigo});

            if(fila.moveToFirst()){
                // On a match the field is rewritten with the trimmed number, and codcomprobante
                // gets the CODCOMPROBANTE that Guardar saves.
                codsucursal.setText(fila.getString(1));
                codcomprobante = fila.getString(0);

            }else{
                // Clearing the field means the next lookup, from Enter or from Guardar, opens the
                // picker instead.
                codsucursal.setText("");
                Toast.makeText(getActivity().getApplicationContext(), "No existe Comprobante con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
        }
    }
}
