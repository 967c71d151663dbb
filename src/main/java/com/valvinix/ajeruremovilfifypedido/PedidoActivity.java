/*
 * Builds the header of a sales order from a vendor code, a client code and a payment condition
 * code, each looked up in the local SQLite database through AjerureSQLite, while a GPS listener
 * fills the latitude and longitude fields. Pressing Enter in a code field runs its lookup; an
 * empty field opens a picker activity whose result comes back through onActivityResult and is
 * looked up the same way. Lookups fill the public key fields read later, so they must run before
 * saving. GuardarCabecera then either hands everything to PedidoDetalle or records a no-order
 * reason locally and, when Main reports a connection, remotely as well.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the permission callback so that the location permission requested in locationStart
 * can restart location updates once it is granted.
 */
public class PedidoActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView dir;
    private TextView user;
    /**
     * nomven and nomcli hold "..." while no vendor or client has been found; both the save check
     * and the location restart treat that text as "not looked up".
     */
    private TextView nomven;
    private TextView nomcli;
    private TextView tipo;
    private TextView ruc;
    private TextView direccion;
    private TextView telefono;
    /**
     * Written by Localizacion on each GPS fix and read back as text when saving or sending, so
     * they keep the layout's initial text until a first fix arrives.
     */
    private TextView lat;
    private TextView lon;
    private TextView fecped;
    private TextView despago;
    /**
     * The code fields hold the user-facing numbers (NUMVENDEDOR, NUMCLIENTE, NUMCONDICION),
     * matched against the trimmed columns; the internal keys found by each lookup are kept in the
     * string fields below.
     */
    private EditText codven;
    private EditText codcli;
    private EditText condpag;
    /**
     * When contado is checked the order goes out as CONTADO with code "0"; in every other case,
     * including neither being checked, it goes out as CREDITO with code "1".
     */
    private RadioButton contado,credito;
    /**
     * codvenE and codcliE hold the internal CODVENDEDOR and CODCLIENTE keys from the last
     * successful lookups; most of the remaining fields are filled by the lookups or while saving a
     * notification.
     */
    public String codvenE,codcliE,GPS_LATITUD,GPS_LONGITUD,CODLISTA,CODCONDICION,PORCENCOMI,PORCENTAJE;
    public String CODVENDEDOR,CODTIPONOTIFICACION,FECGRA,CODUSUARIO,CODEMPRESA,CODNOTIFICACION,codtiponoti,FECHANOTIFICACION,CODCLIENTE;
    /**
     * Next free slot while filling the reason list in NotificacionPedido.
     */
    int conteo;
    /**
     * Used here only for its ConexionBD method and its CONEX flag, which together decide whether a
     * notification is also sent remotely.
     */
    MainActivity Main = new MainActivity();
    /**
     * Created on the first locationStart call and unregistered in onDestroy.
     */
    Localizacion Local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido);

        contado = findViewById(R.id.contado);
        credito = findViewById(R.id.credito);

        codven = findViewById(R.id.codven);
        codcli = findViewById(R.id.codcli);
        condpag = findViewById(R.id.condpag);
        dir = findViewById(R.id.dir);
        user = findViewById(R.id.user);
        lat = findViewById(R.id.lat);
        lon = findViewById(R.id.lon);
        fecped = findViewById(R.id.fecped);
        nomven = findViewById(R.id.nomven);
        nomcli = findViewById(R.id.nomcli);
        tipo = findViewById(R.id.tipo);
        ruc = findViewById(R.id.ruc);
        direccion = findViewById(R.id.direccion);
        telefono = findViewById(R.id.telefono);
        despago = findViewById(R.id.despago);

        Bundle bundle = getIntent().getExtras();
        // When both the user code and the user name are passed in, the name is shown and the code
        // is prefilled as the vendor code and looked up at once; if that lookup misses, the vendor
        // field is cleared.
        if (bundle.getString("coduser") != null && bundle.getString("user") != null) {
            user.setText(bundle.getString("user"));
            CODVENDEDOR = bundle.getString("coduser");
            codven.setText(CODVENDEDOR);
            ConsultaVendedor();
        }
        // The order date is today's date, formatted as day-month-year with dashes, and it is
        // passed on to PedidoDetalle as shown.
        String fechax = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Starting location here gives the GPS time to deliver a fix before the user saves.
        locationStart();
        fecped.setText(fechax);

        // Focus goes to the first field still to fill: the vendor field when no code is prefilled
        // or the prefilled one was not found, otherwise the client field.
        if (codven.getText().toString().equals("")) {
            codven.requestFocus();
        }else{
            codcli.requestFocus();
        }
        // Shows the soft keyboard as soon as the screen opens, ready for typing the first code.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //TODO CONSULTA VENDEDOR BY CODIGO
        codven.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                // Only the key-down of Enter triggers the lookup; returning true consumes that
                // press so the field does not handle it, while other keys return false and reach
                // the field as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ConsultaVendedor();
                    return true;
                }
                return false;
            }
        });
        //TODO CONSULTA CLIENTE BY CODIGO
        codcli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ConsultaCliente();
                    return true;
                }
                return false;
            }
        });
        //TODO CONSULTA CONDICIONPAGO BY CODIGO
        condpag.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ConsultaCondicion();
                    return true;
                }
                return false;
            }
        });
        //TODO EVENTO ONCHANGE DE CAMPO CLIENTE
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the client code resets the name to "...", so a changed code counts
                // as not looked up until its lookup runs again.
                nomcli.setText("...");
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        codcli.addTextChangedListener(tw);
        //TODO EVENTO ONCHANGE DE CAMPO VENDEDOR
        TextWatcher tw2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the vendor field. Setting codven in code also fires this, which is
                // why each lookup runs only after the code text has been set.
                nomven.setText("...");
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        codven.addTextChangedListener(tw2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result;
        // Request codes 1, 2 and 3 belong to the vendor, client and condition pickers. Each picker
        // returns the chosen code in the "datos" extra, which is written into its field (resetting
        // the name through the watcher) and then looked up. Cancelled pickers change nothing.
        if(requestCode==1 && resultCode== Activity.RESULT_OK)
        {
            result = data.getStringExtra("datos");
            codven.setText(result);
            ConsultaVendedor();
        }
        if (requestCode==2 && resultCode== Activity.RESULT_OK)
        {
            result = data.getStringExtra("datos");
            codcli.setText(result);
            ConsultaCliente();
        }
        if (requestCode==3 && resultCode== Activity.RESULT_OK)
        {
            result = data.getStringExtra("datos");
            condpag.setText(result);
            ConsultaCondicion();
        }
    }
    /**
     * With an empty field this opens VendedoresActivity for result 1; otherwise it finds the
     * vendor whose trimmed NUMVENDEDOR equals the typed text exactly and keeps its internal key,
     * trimmed name and commission percentage.
     */
    public void ConsultaVendedor()
    {
        //consulta si ingreso codigo o no
        if ( codven.getText().toString().equals(""))
        {
            Intent i = new Intent(this, VendedoresActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        }
        else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo=codven.getText().toString();
            // Only the stored column is trimmed, so a code typed with trailing spaces does not
            // match.
            Cursor fila = bd.rawQuery("select CODVENDEDOR, NUMVENDEDOR, RTRIM(DESVENDEDOR), PORCENCOMI from VENDEDOR where RTRIM(NUMVENDEDOR)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                codvenE=fila.getString(0);
                nomven.setText(fila.getString(2));
                PORCENCOMI=fila.getString(3);
                // Location is restarted only once both vendor and client are found and both codes
                // are filled. During onCreate the client field is still empty, so this branch does
                // not run there.
                if (!nomven.getText().toString().equals("...") && !nomcli.getText().toString().equals("...") && !codcli.getText().toString().equals("") && !codven.getText().toString().equals(""))
                {
                    Toast.makeText(this, "Obteniendo Ubicaci\u00f3n", Toast.LENGTH_SHORT).show();
                    locationStart();
                }
            } else
            {
                // Clearing the code also makes the save check fail until a valid vendor is chosen.
                codven.setText("");
                nomven.setText("...");
                Toast.makeText(this, "No existe Vendedor con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            // Each lookup opens its own helper and database and closes both before returning.
            fila.close();
            bd.close();
        }
    }
    /**
     * Same pattern for clients with picker request 2. The inner join with TIPOCLIENTE means a
     * client whose CODTIPOCLIENTE has no matching type row is reported as not existing.
     */
    public void ConsultaCliente()
    {
        if ( codcli.getText().toString().equals(""))
        {
            Intent i = new Intent(this, ClientesActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 2);
        }
        else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo=codcli.getText().toString();
            Cursor fila = bd.rawQuery("select RTRIM(CLI.NOMBRE), RTRIM(CLI.APELLIDO), RTRIM(TIP.DESTIPOCLIENTE), CLI.RUC, RTRIM(CLI.DIRECCION), RTRIM(CLI.TELEFONO), CLI.CODLISTA, CLI.CODCLIENTE  from CLIENTES CLI, TIPOCLIENTE TIP where CLI.CODTIPOCLIENTE=TIP.CODTIPOCLIENTE AND RTRIM(CLI.NUMCLIENTE)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                // The shown name is NOMBRE and APELLIDO joined by one space.
                nomcli.setText(fila.getString(0) + " "+fila.getString(1));
                tipo.setText(fila.getString(2));
                ruc.setText(fila.getString(3));
                direccion.setText(fila.getString(4));
                telefono.setText(fila.getString(5));
                // CODLISTA is passed on as the LISTA extra.
                CODLISTA=fila.getString(6);
                // Both fields get the internal client key: codcliE goes to PedidoDetalle and
                // CODCLIENTE into the notification rows.
                CODCLIENTE=codcliE=fila.getString(7);
            } else
            {
                codcli.setText("");
                nomcli.setText("...");
                Toast.makeText(this, "No existe Cliente con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
            // Whether or not the client was found, focus moves to the condition field and the soft
            // keyboard is toggled.
            condpag.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
    /**
     * Same pattern for payment conditions with picker request 3. Unlike the other two code fields,
     * condpag has no text watcher, so despago keeps its text after an edit.
     */
    public void ConsultaCondicion()
    {
        if ( condpag.getText().toString().equals(""))
        {
            Intent i = new Intent(this, CondicionPagoActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 3);
        }
        else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo=condpag.getText().toString();
            Cursor fila = bd.rawQuery("select RTRIM(DESCONDICION), RTRIM(NUMCONDICION), CODCONDICION, PORCENTAJE FROM CONDICIONPAGO where RTRIM(NUMCONDICION)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                despago.setText(fila.getString(0));
                // Writes back the trimmed code; since the match compared that same trimmed value
                // with the typed text, the field shows what was typed.
                condpag.setText(fila.getString(1));
                // CODCONDICION and PORCENTAJE go to PedidoDetalle as Condicion and condicporcen.
                CODCONDICION=fila.getString(2);
                PORCENTAJE=fila.getString(3);
            } else
            {
                // Clearing the field makes a later save check fail on the empty condition.
                condpag.setText("");
                despago.setText("...");
                Toast.makeText(this, "No existe Condicion de Pago con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
        }
    }
    /**
     * Saves only when all three code fields hold text and the vendor and client typed were looked
     * up (their names are not "..."); the condition typed is looked up here. The internal keys
     * sent on come from those lookups.
     */
    public void GuardarCabecera(View v)
    {
        // Skipped when the field is empty so no picker opens on save; a typed code that does not
        // exist is cleared here and then fails the check just below.
        if (!condpag.getText().toString().equals("")) ConsultaCondicion();
        if (!codcli.getText().toString().equals("") && !codven.getText().toString().equals("") && !condpag.getText().toString().equals("")
                && !nomven.getText().toString().equals("...") && !nomcli.getText().toString().equals("..."))
        {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo = codcli.getText().toString();
            // The credit check reads LIMCREDITO of the client typed. A limit of 0 or below with
            // credito checked only shows a warning, for example a limit of 0 gives a long toast,
            // and the dialog below still appears.
            Cursor pedido = bd.rawQuery("SELECT LIMCREDITO FROM CLIENTES WHERE RTRIM(NUMCLIENTE) = ?", new String[]{codigo});
            if (pedido.moveToFirst()) {

                if (pedido.getDouble(0) <= 0) {
                    if (credito.isChecked()) {
                        Toast.makeText(this, "Este cliente no tiene cr\u00e9dito disponible", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // show returns at once, so the cursor and database are closed right after; the button
            // handlers read the fields when they are clicked, not now.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setIcon(android.R.drawable.ic_menu_help);
            b.setMessage("Pudo realizar el pedido ?");
            b.setPositiveButton("SI", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Passes the internal keys, the shown names, the date, the list, condition and
                    // percentages, and the coordinates as text to the detail screen.
                    Intent i = new Intent(PedidoActivity.this, PedidoDetalle.class);
                    i.putExtra("codvenE", codvenE);
                    i.putExtra("codcliE", codcliE);
                    i.putExtra("nomven", nomven.getText().toString());
                    i.putExtra("nomcli", nomcli.getText().toString());
                    i.putExtra("fecped", fecped.getText().toString());
                    i.putExtra("LISTA", CODLISTA);
                    i.putExtra("Condicion", CODCONDICION);
                    i.putExtra("porcencomi", PORCENCOMI);
                    i.putExtra("condicporcen", PORCENTAJE);
                    i.putExtra("LAT", lat.getText().toString());
                    i.putExtra("LON", lon.getText().toString());
                    if (contado.isChecked())
                    {
                        i.putExtra("modpag", "CONTADO");
                        i.putExtra("codpag", "0");
                    }
                    else
                    {
                        i.putExtra("modpag", "CREDITO");
                        i.putExtra("codpag", "1");
                    }
                    i.putExtra("modificar", "0");
                    // finish removes this header screen, so going back from the detail does not
                    // return here.
                    startActivity(i);
                    finish();
                }
            });
            b.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Answering no records why no order was placed instead of opening the detail
                    // screen.
                    NotificacionPedido();
                }
            });
            b.show();
            pedido.close();
            bd.close();
        }
        else {
            Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts the reason types to size the array, reads them in query order into "number |
     * description | key" items, and shows them as a pick list. The chosen item's number is looked
     * up again to get its internal key, and a notification row is written.
     */
    private void NotificacionPedido() {
        //TODO BUSQUEDA DE CANTIDAD DE MOTIVOS
        conteo=0;
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor cantidad = bd.rawQuery("SELECT count(CODTIPONOTIFICACION) FROM TIPONOTIFICACION", null);
        cantidad.moveToFirst();
        // With no reason types the array is empty and the dialog shows an empty list.
        final CharSequence[] items = new CharSequence[cantidad.getInt(0)];
        conteo=0;
        Cursor notifi = bd.rawQuery("select RTRIM(NUMTIPONOTIFICACION), RTRIM(DESTIPONOTIFICACION), CODTIPONOTIFICACION from TIPONOTIFICACION", null);
        while (notifi.moveToNext())
        {
            // For a number "03", description "CERRADO" and key 7 the item reads "03 | CERRADO |
            // 7".
            items[conteo]= notifi.getString(0)+ " | " + notifi.getString(1)+ " | " +notifi.getString(2);
            conteo++;
        }
        cantidad.close();
        notifi.close();
        bd.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Seleccione el motivo:")
                .setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The 'which' argument contains the index position of the selected item
                        for (int n=0; n<items[which].length();n++) {
                            if (items[which].charAt(n) == '|') {
                                CODTIPONOTIFICACION=(String) items[which].subSequence(0,n-1);
                                break;
                            }
                        }
                        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                        SQLiteDatabase bd = admin.getWritableDatabase();
                        ContentValues registro = new ContentValues();
                        // If no row matches, codtiponoti keeps whatever value an earlier selection
                        // left in it.
                        Cursor codnoti = bd.rawQuery("SELECT CODTIPONOTIFICACION FROM TIPONOTIFICACION WHERE RTRIM(NUMTIPONOTIFICACION) = '"+CODTIPONOTIFICACION+"'", null);
                        if (codnoti.moveToFirst())
                        {
                            codtiponoti=codnoti.getString(0);
                        }
                        codnoti.close();
                        // The local row is stored with user "1" and company "0"; the coordinates
                        // are whatever the fields show at the moment of the click.
                        CODUSUARIO="1";
                        CODEMPRESA="0";
                        GPS_LATITUD=lat.getText().toString();
                        GPS_LONGITUD=lon.getText().toString();
                        // FECGRA carries date and time, while FECHANOTIFICACION further down
                        // carries the date only.
                        FECGRA=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                        // From here on CODTIPONOTIFICACION holds the internal key instead of the
                        // number parsed from the item.
                        CODTIPONOTIFICACION=codtiponoti;
                        // CONEX is read after this call; when it equals 1 the row is numbered from
                        // the remote table and sent, otherwise it is only saved locally.
                        Main.ConexionBD();
                        //TODO Verificar Coneccion
                        if (Main.CONEX==1) {
                            try {
                                Statement st = Main.ConexionBD().createStatement();
                                // The next code is the remote maximum plus one, 1 on an empty
                                // table. The same code is
                                // used for the local insert, the remote insert and the local
                                // update below, so the rows stay linked by CODNOTIFICACION.
                                ResultSet rs = st.executeQuery("select max(CODNOTIFICACION) as MAXCOD from NOTIFICACIONPRESUPUESTOVENTA");
                                if (rs.next()) {
                                    CODNOTIFICACION=String.valueOf( rs.getInt("MAXCOD") + 1);
                                    registro.put("CODNOTIFICACION",CODNOTIFICACION);
                                    registro.put("CODTIPONOTIFICACION",CODTIPONOTIFICACION);
                                    registro.put("CODVENDEDOR",codvenE);
                                    registro.put("CODCLIENTE",CODCLIENTE);
                                    registro.put("CODUSUARIO",CODUSUARIO);
                                    registro.put("CODEMPRESA",CODEMPRESA);
                                    registro.put("GPS_LATITUD",GPS_LATITUD);
                                    registro.put("GPS_LONGITUD",GPS_LONGITUD);
                                    registro.put("FECGRA",FECGRA);
                                    // The local row is written before the remote insert, so if
                                    // that insert throws, the local row stays without ENVIADO or
                                    // FECHANOTIFICACION and the catch shows the error.
                                    bd.insert("NOTIFICACIONPRESUPUESTOVENTA", null, registro);
                                    FECHANOTIFICACION=new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                                    PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO NOTIFICACIONPRESUPUESTOVENTA (CODNOTIFICACION,CODTIPONOTIFICACION,CODVENDEDOR,CODCLIENTE,CODUSUARIO,CODEMPRESA,GPS_LATITUD,GPS_LONGITUD,FECGRA,FECHANOTIFICACION) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                    pst.setString(1,CODNOTIFICACION);
                                    pst.setString(2,CODTIPONOTIFICACION);
                                    pst.setString(3,codvenE);
                                    pst.setString(4,CODCLIENTE);
                                    pst.setString(5,CODUSUARIO);
                                    // The remote row is sent with CODEMPRESA "1" while the local
                                    // insert used "0". The update below then sets the local row to
                                    // "1", adds the notification date, matching what was sent, and
                                    // marks it ENVIADO.
                                    pst.setString(6,"1");
                                    pst.setString(7,GPS_LATITUD);
                                    pst.setString(8,GPS_LONGITUD);
                                    pst.setString(9,FECGRA);
                                    pst.setString(10,FECHANOTIFICACION);
                                    pst.execute();
                                    ContentValues registro1 = new ContentValues();
                                    registro1.put("CODEMPRESA","1");
                                    registro1.put("FECHANOTIFICACION",FECHANOTIFICACION);
                                    registro1.put("ENVIADO","1");
                                    // The where clause matches the local row through the shared
                                    // code, so only the row just inserted is updated.
                                    bd.update("NOTIFICACIONPRESUPUESTOVENTA", registro1, "CODNOTIFICACION=" + CODNOTIFICACION, null);
                                    Toast.makeText(getApplicationContext(), "GUARDADO Y ENVIADO !", Toast.LENGTH_SHORT).show();
                                }
                            } catch (SQLException e) {
                                // The error message is shown as a long toast; the database is
                                // still closed after the branch.
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // Offline path: the code is the local maximum plus one, and ENVIADO
                            // "0" marks the row to be sent later.
                            Cursor fila = bd.rawQuery("select max(CODNOTIFICACION) as ultimo from NOTIFICACIONPRESUPUESTOVENTA", null);
                            if (fila.moveToFirst()) {
                                // For example, a local maximum of 41 gives code 42.
                                CODNOTIFICACION=String.valueOf(fila.getInt(0) + 1);
                            }
                            registro.put("CODNOTIFICACION",CODNOTIFICACION);
                            registro.put("CODTIPONOTIFICACION",CODTIPONOTIFICACION);
                            registro.put("CODVENDEDOR",codvenE);
                            registro.put("CODCLIENTE",CODCLIENTE);
                            registro.put("CODUSUARIO",CODUSUARIO);
                            registro.put("CODEMPRESA",CODEMPRESA);
                            registro.put("GPS_LATITUD",GPS_LATITUD);
                            registro.put("GPS_LONGITUD",GPS_LONGITUD);
                            registro.put("FECGRA",FECGRA);
                            registro.put("ENVIADO","0");
                            // The offline row gets its notification date now and keeps company
                            // "0".
                            registro.put("FECHANOTIFICACION",new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
                            bd.insert("NOTIFICACIONPRESUPUESTOVENTA", null, registro);
                            Toast.makeText(getApplicationContext(), "GUARDADO INTERNAMENTE, SE ENVIARA DESPUES !", Toast.LENGTH_SHORT).show();
                            fila.close();
                        }
                        // Closes the database opened for this selection on both the online and
                        // offline paths.
                        bd.close();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Button handlers: Busqueda runs the client lookup and Busqueda2 the condition lookup, so an
     * empty field opens its picker and a filled one is looked up.
     */
    public void Busqueda(View view) {
        ConsultaCliente();
    }
    public void Busqueda2(View view) {
        ConsultaCondicion();
    }
    /**
     * If GPS is off, the location settings screen is opened but the method carries on. Without the
     * fine location permission it requests it with code 1000 and returns, and
     * onRequestPermissionsResult calls back in when it is granted.
     */
    public void locationStart() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One listener serves every call; registering it again only renews its request.
        if (Local == null) Local = new Localizacion();
        Local.setActividad(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(PedidoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(PedidoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    PedidoActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1000);
            return;
        }
        // Asks for GPS fixes at most every 1000 ms with no minimum distance, so every fix updates
        // the fields.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, Local);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates once the screen is gone; skipped if locationStart never created the
        // listener.
        if (Local != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request 1000 restarts location; a denial leaves the coordinate fields
        // unchanged.
        if(requestCode == 1000 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            locationStart();
            return;
        }
    }
    /**
     * Listener that writes each fix straight into the enclosing activity's lat and lon fields.
     */
    public class Localizacion implements LocationListener {
        PedidoActivity actividad;
        public PedidoActivity getActividad() {
            return actividad;
        }
        public void setActividad(PedidoActivity actividad) {
            this.actividad = actividad;
        }
        @Override
        public void onLocationChanged(Location loc) {
            // Each fix overwrites the previous one with latitude and longitude in decimal degrees,
            // as Location returns them.
            lat.setText("" + loc.getLatitude());
            lon.setText("" + loc.getLongitude());
        }
        @Override
        public void onProviderDisabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es desactivado
        }
        @Override
        public void onProviderEnabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es activado
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged under the "debug" tag and do not change the
            // screen.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }
}
