/*
 * Shows the locally stored orders in a list, filtered by a typed date and a spinner choice, and
 * sends the pending orders of that date from the SQLite database to a remote SQL server. The date
 * field is masked into dd-MM-yyyy as the user types. Any edit resets the spinner to its first
 * entry and hides the send button, so a list is only rebuilt when a filter is chosen again. Each
 * filter method queries SQLite and replaces the list adapter, and the send handlers check
 * ListaSQlite, the last list built, for emptiness. The send handlers read each unsent order and
 * its lines, insert them on the server under a new server-side code, and then mark the local row
 * as sent.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Expects the layout to hold the views fecha, enviar, lista and filtro. Enviar and Enviar_original
 * are public void methods taking a View, the signature Android requires for click handlers named
 * in a layout.
 */
public class HistorialPedido_Pedido extends AppCompatActivity {
    /**
     * Holds the date as dd-MM-yyyy text. Todas, Enviadas, NoEnviadas and both send handlers
     * compare FECHAPEDIDO to this text exactly.
     */
    private EditText fecha;
    ListView ListViewPedidos;
    /**
     * Rebuilt by each filter method and cleared after a sent order. It stays null until a filter
     * has run, so the send handlers need a filter to have been chosen first.
     */
    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;
    Button enviar;
    private Spinner filtro;
    String Opcion;

    /**
     * Used only for ConexionBD, which returns the server Connection, and for CONEX, which the send
     * code reads right after that call, treating 1 as connected.
     */
    MainActivity Main= new MainActivity();
    /**
     * Values of the order being sent, overwritten for each pending order and for each detail line.
     * CODPRESUPUESTO is the local order code and CODPRESUPUESTOFINAL the code the order gets on
     * the server.
     */
    public String
            CODPRESUPUESTO,
            CODMONEDA,
            CODCOMPROBANTE,
            CODCLIENTE,
            CODVENDEDOR,
            CODSUCURSAL,
            CODUSUARIO,
            CODEMPRESA,
            NUMPRESUPUESTO,
            FECHAPRESUPUESTO,
            PORCENTAJEDESCUENTO,
            TOTALDESCUENTO,
            COTIZACION1,
            COTIZACION2,
            MODALIDADPAGO,
            TIPOVENTA,
            TIPOPRECIO,
            ESTADO,
            FECGRA,
            LINEANUMERO,
            CANTIDAD,
            PRECIOVENTABRUTO,
            PRECIOVENTANETO,
            PRECIOVENTALISTA,
            COSTOPROMEDIO,
            COSTOULTIMO,
            CODPRODUCTO,
            USUAUTORI,
            FECHAAUTORI,
            IVA,
            DESCUENTO,
            DIRENVIO,
            NUMPRESUPUESTOFINAL,
            CODPRESUPUESTOFINAL,
            CODLISTA,
            PORCENCOMI,
            GPS_LATITUD,
            GPS_LONGITUD,
            FECHAENVIO,
            CANTIDADDETALLE,
            PROMEDIOCOMISION;

    public String CODCONDICION;
    public String user;

    /**
     * Read from SQLite as doubles. In Enviar they are concatenated into the SQL text with Java's
     * double formatting, so 1500 becomes 1500.0.
     */
    public double
            TOTALEXENTA,
            TOTALGRAVADA,
            TOTALIVA;
    /**
     * Text of the header batch for one order, while sqlDetalle collects one INSERT per line.
     * Enviar resets both to empty before each order.
     */
    public String sqlCabecera;
    public String sqlDetalle;
    /**
     * Set to "1" at the start of Enviar, which makes that method build and run the server batch.
     */
    public String ban_env;



    @Override
    protected void onCreate(Bundle savedInstanceState) { //Region Metodos iniciales
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_pedido_pedido);

        // Masks the date field. It keeps only digits, fills missing positions from the DDMMYYYY
        // template and inserts dashes. Once eight digits are typed, it clamps month, year and day
        // to a valid date.
        TextWatcher tw = new TextWatcher() {
            // Last formatted text this watcher wrote. Because setText inside onTextChanged fires
            // the watcher again, the comparison with current stops the recursion.
            private String current = "";
            private String ddmmyyyy = "DDMMYYYY";
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit puts the spinner back on its neutral first entry and hides the send
                // button, so the user must pick a filter again before the list and the button
                // reflect the new date.
                filtro.setSelection(0);
                enviar.setVisibility(View.INVISIBLE);
                if (!s.toString().equals(current)) {
                    // The pattern drops every non-digit, including the dot, so both the dashes and
                    // the template letters vanish; for example "15D-MM-YYYY" cleans to "15".
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    // The cursor position counts one extra place for each dash already passed: one
                    // dash for 2 or 3 digits, two for 4 or more. Typing "1" then "5" gives cl = 2
                    // and sel = 3, so the cursor lands after the first dash.
                    int cl = clean.length();
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a separator
                    if (clean.equals(cleanC)) sel--;

                    // With fewer than eight digits the rest comes from the template, so "15"
                    // becomes "15MMYYYY" and is shown as "15-MM-YYYY".
                    if (clean.length() < 8){
                        clean = clean + ddmmyyyy.substring(clean.length());
                    }else{
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day  = Integer.parseInt(clean.substring(0,2));
                        int mon  = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));

                        // Month is clamped into 1..12 and year into 1900..2100 before the day is
                        // checked against the real length of that month.
                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(Calendar.MONTH, mon-1);
                        year = (year<1900)?1900:(year>2100)?2100:year;
                        cal.set(Calendar.YEAR, year);
                        // ^ first set year for the line below to work correctly
                        //with leap years - otherwise, date e.g. 29/02/2012
                        //would be automatically corrected to 28/02/2012

                        day = (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;
                        // Worked case: typing 31022023 gives day 31, month 2 and year 2023.
                        // February 2023 has 28 days, so day becomes 28 and the text ends as
                        // 28-02-2023. Because the year is clamped to four digits, the result is
                        // exactly eight digits, and digits typed past the eighth are dropped.
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }

                    clean = String.format("%s-%s-%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    // sel can fall below zero after the separator decrement. It is raised to 0
                    // here and then capped to the text length.
                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    // Writing the text back re-enters onTextChanged. The equality check then skips
                    // formatting, though the spinner reset and the button hide run again.
                    fecha.setText(current);
                    fecha.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        //-------------Region para declaracion de variables---------------------
        fecha = findViewById(R.id.fecha);
        fecha.addTextChangedListener(tw);
        enviar = findViewById(R.id.enviar);
        ListViewPedidos = findViewById(R.id.lista);
        filtro = findViewById(R.id.filtro);

        //----------Region para relleno del spinner------------------------------------
        String[] opciones = {"   OPCIONES", "TODAS", "ENVIADAS", "NO ENVIADAS", "INICIO - FIN", "NO GUARDADAS"};
        // The first entry is a neutral label that no case in the switch matches, so selecting it,
        // as the date watcher does, loads nothing. This local adapter serves only the spinner,
        // while the field adapter holds the order list.
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, opciones);
        filtro.setAdapter(adapter);

        //------------end-region---------------------------------------------------------

        filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the entry's text, so the case labels must match the strings in
                // opciones exactly, including spacing.
                Opcion = filtro.getSelectedItem().toString();
                switch (Opcion) {
                    case "TODAS":
                        Todas();
                        break;
                    case "ENVIADAS":
                        Enviadas();
                        break;
                    case "NO ENVIADAS":
                        NoEnviadas();
                        break;
                    case "INICIO - FIN":
                        InicioFin();
                        break;
                    case "NO GUARDADAS":
                        NoGuardadas();
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }//---------------------------------end-region-------------------------------------------------

    //-------------------------------metodo de rellenado de lvw-------------------------------------
    private void Todas() {//---------todos los pedidos de la fecha----------------------------
        // Lists every order whose FECHAPEDIDO equals the date field, sent or not, as number | sent
        // flag | total | order date. The total is TOTALGRAVADA + TOTALIVA - TOTALDESCUENTO, for
        // example 1000 + 100 - 50 = 1050. The send button stays hidden for this list.
        enviar.setVisibility(View.INVISIBLE);
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // The date is wrapped in single quotes and pasted into the query, so the match is exact
        // text equality with the stored FECHAPEDIDO.
        String codigo = "'" + fecha.getText().toString() + "'";

        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO, (TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECHAPEDIDO FROM PEDIDO WHERE FECHAPEDIDO = " + codigo, null);
        // moveToFirst is false on an empty result and the list stays empty. The adapter is still
        // replaced, so rows from the previous filter disappear.
        if (pedido.moveToFirst()) {
            do {
                ListaSQlite.add(pedido.getString(0) + "  |  " + pedido.getString(1) + "  |  " + pedido.getString(2) + "  |  " + pedido.getString(3));
            } while (pedido.moveToNext());
        }
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewPedidos.setAdapter(adapter);
        // Cursor and database are closed after the adapter is set, since the list keeps only the
        // built strings.
        pedido.close();
        bd.close();

    }//---------------------------------end-region-------------------------------------------------

    /**
     * Same as Todas but limited to rows with ENVIADO = 1, and the fourth column shows FECGRA
     * instead of FECHAPEDIDO.
     */
    private void Enviadas() {//---------enviados de la fecha----------------------------
        enviar.setVisibility(View.INVISIBLE);
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String codigo = "'" + fecha.getText().toString() + "'";

        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM PEDIDO WHERE ENVIADO = 1 AND FECHAPEDIDO = " + codigo, null);
        if (pedido.moveToFirst()) {
            do {
                ListaSQlite.add(pedido.getString(0) + "  |  " + pedido.getString(1) + "  |  " + pedido.getString(2) + "  |  " + pedido.getString(3));
            } while (pedido.moveToNext());
        }
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewPedidos.setAdapter(adapter);
        pedido.close();
        bd.close();

    }//---------------------------------end-region-------------------------------------------------

    /**
     * Lists the unsent orders of the date. This method only ever shows the send button and never
     * hides it.
     */
    private void NoEnviadas() {//---------no enviados de la fecha----------------------------
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String codigo = "'" + fecha.getText().toString() + "'";

        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM PEDIDO WHERE ENVIADO = 0 AND FECHAPEDIDO = " + codigo, null);
        if (pedido.moveToFirst()) {
            // The button is shown inside the moveToFirst branch, so an empty result does not
            // reveal it.
            enviar.setVisibility(View.VISIBLE);
            do {
                ListaSQlite.add(pedido.getString(0) + "  |  " + pedido.getString(1) + "  |  " + pedido.getString(2) + "  |  " + pedido.getString(3));
            } while (pedido.moveToNext());
        }
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewPedidos.setAdapter(adapter);
        pedido.close();
        bd.close();
    }//---------------------------------end-region-------------------------------------------------

    /**
     * Lists every local order with no date or sent filter and shows FECGRA as the last column. The
     * button stays hidden for this list.
     */
    private void InicioFin() {//---------todos los pedidos sin filtro de fecha----------------------------
        enviar.setVisibility(View.INVISIBLE);
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor pedido = bd.rawQuery(
                "SELECT NUMPEDIDO, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECGRA FROM PEDIDO", null);
        if (pedido.moveToFirst()) {
            do {
                ListaSQlite.add(pedido.getString(0) + "  |  " + pedido.getString(1) + "  |  " + pedido.getString(2) + "  |  " + pedido.getString(3));
            } while (pedido.moveToNext());
        }
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewPedidos.setAdapter(adapter);
        pedido.close();
        bd.close();
    }

    /**
     * Lists rows of NOTIFICACIONPRESUPUESTOVENTA instead of orders: code | client | seller |
     * notification date. The send button's visibility is left as it was.
     */
    private void NoGuardadas() {//---------notificaciones de presupuesto----------------------------
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor notif = bd.rawQuery("SELECT CODNOTIFICACION, CODCLIENTE, CODVENDEDOR, FECHANOTIFICACION FROM NOTIFICACIONPRESUPUESTOVENTA", null);
        if (notif.moveToFirst()) {
            do {
                // substring(0,10) keeps the first ten characters of FECHANOTIFICACION. It needs
                // the value to be non-null and at least that long, otherwise the call throws.
                ListaSQlite.add(notif.getString(0) + "  |  " + notif.getString(1) + "  |  " + notif.getString(2) + "  |  " + notif.getString(3).substring(0,10));
            } while (notif.moveToNext());
        }
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewPedidos.setAdapter(adapter);
        notif.close();
        bd.close();
    }


    //---------------------------------enviar a servidor--------------------------------------------
    public void Enviar_original(View view) {
        // Sends the unsent orders of the typed date using JDBC parameters. The empty check uses
        // the list built by the last filter, not the database; the query below reads the pending
        // rows itself, so the list only gates the send.
        if (ListaSQlite.isEmpty()) {
            Toast.makeText(this, "No hay pedidos pendientes", Toast.LENGTH_SHORT).show();
        } else {
            //--------region para extraer los datos desde sqlite---------------------------------------
            AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd1 = admin2.getWritableDatabase();
            String codigo = "'" + fecha.getText().toString() + "'";

            // The getters below depend on these column positions. Columns 22, 23 and 28 are not
            // read, since FECHAENVIO is replaced by the current time.
            Cursor falta1 = bd1.rawQuery("select CODPEDIDO, CODMONEDA, CODCOMPROBANTE, CODCLIENTE, CODVENDEDOR, CODSUCURSAL, CODUSUARIO, CODEMPRESA, NUMPEDIDO, FECHAPEDIDO, " +
                    "PORCENTAJEDESCUENTO, TOTALEXENTA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO, COTIZACION1, COTIZACION2, MODALIDADPAGO, TIPOPEDIDO, TIPOPRECIO, ESTADO, FECGRA, " +
                    "CODPRIORIDAD, CODCONPEDIDO, DIRENVIO, CODLISTA, GPS_LATITUD, GPS_LONGITUD, FECHAENVIO, CANTIDADDETALLE, PROMEDIOCOMISION, CODCONDICION from PEDIDO where ENVIADO = 0 AND FECHAPEDIDO = " + codigo, null);

            // One server round per pending row. A duplicate, a failure or a missing connection for
            // one order does not stop the loop.
            while (falta1.moveToNext()) {
                // Header and lines go on this one connection in one transaction, so a failed line
                // leaves nothing of the order on the server.
                Connection con = Main.ConexionBD();
                // ConexionBD is called again for every order. CONEX, as left by that call, decides
                // whether this order is attempted; otherwise a no-connection message is shown and
                // the loop goes on.
                if (Main.CONEX == 1) {
                    CODPRESUPUESTO = falta1.getString(0);
                    CODMONEDA = falta1.getString(1);
                    CODCOMPROBANTE = falta1.getString(2);
                    // A voucher column that reads as the text "null" is replaced by 108 before it
                    // is used in the duplicate check and the insert.
                    if (CODCOMPROBANTE.equals("null")) {
                        CODCOMPROBANTE = "108";
                    }
                    CODCLIENTE = falta1.getString(3);
                    CODVENDEDOR = falta1.getString(4);
                    CODSUCURSAL = falta1.getString(5);
                    CODUSUARIO = falta1.getString(6);
                    CODEMPRESA = falta1.getString(7);
                    NUMPRESUPUESTO = falta1.getString(8);
                    FECHAPRESUPUESTO = falta1.getString(9);
                    PORCENTAJEDESCUENTO = falta1.getString(10);
                    TOTALEXENTA = falta1.getDouble(11);
                    TOTALGRAVADA = falta1.getDouble(12);
                    TOTALIVA = falta1.getDouble(13);
                    TOTALDESCUENTO = falta1.getString(14);
                    COTIZACION1 = falta1.getString(15);
                    COTIZACION2 = falta1.getString(16);
                    MODALIDADPAGO = falta1.getString(17);
                    TIPOVENTA = falta1.getString(18);
                    TIPOPRECIO = falta1.getString(19);
                    ESTADO = falta1.getString(20);
                    FECGRA = falta1.getString(21);
                    DIRENVIO = falta1.getString(24);
                    CODLISTA = falta1.getString(25);
                    GPS_LATITUD = falta1.getString(26);
                    GPS_LONGITUD = falta1.getString(27);
                    // The send time is formatted as dd-MM-yyyy HH:mm:ss and used both on the
                    // server row and in the local FECHAENVIO update.
                    FECHAENVIO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    CANTIDADDETALLE = falta1.getString(29);
                    PROMEDIOCOMISION = falta1.getString(30);
                    CODCONDICION = falta1.getString(31);


                    try {

                        con.setAutoCommit(false);
                        Statement st = con.createStatement();
                        // Duplicate check: a server order with the same voucher, seller and number
                        // means this order was already sent. RTRIM only shapes the returned value.
                        ResultSet rs1 = st.executeQuery("select RTRIM(NUMPEDIDO) FROM PEDIDO WHERE CODCOMPROBANTE = " + CODCOMPROBANTE + " AND CODVENDEDOR = " + CODVENDEDOR + " AND NUMPEDIDO = '" + NUMPRESUPUESTO + "'");

                        if (rs1.next()) {
                            Toast.makeText(getApplicationContext(), "Este Pedido nro " + NUMPRESUPUESTO + " ya fue Enviado", Toast.LENGTH_LONG).show();
                            // In this branch nothing is inserted and the local row is not marked
                            // sent, so the order stays pending.
                            enviar.setEnabled(true);
                        } else {
                            ResultSet rs = st.executeQuery("select MAX(codpedido) as MAXCOD from PEDIDO");
                            if (rs.next()) {
                                // The new server code is one above the largest existing one, so a
                                // MAX of 41 gives "42". getInt returns 0 for a NULL max, so an
                                // empty table gives 1.
                                CODPRESUPUESTOFINAL = String.valueOf(rs.getInt("MAXCOD") + 1);
                                NUMPRESUPUESTOFINAL = NUMPRESUPUESTO;
                                // The thirty placeholders map one-to-one to the column list, and
                                // the setters below must keep that same order.
                                PreparedStatement pst = con.prepareStatement("INSERT into PEDIDO " +
                                        "(CODPEDIDO,CODMONEDA,CODCOMPROBANTE,CODCLIENTE,CODVENDEDOR,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMPEDIDO," +
                                        "FECHAPEDIDO,PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA,TOTALIVA,TOTALDESCUENTO,COTIZACION1," +
                                        "COTIZACION2,MODALIDADPAGO,TIPOPEDIDO,TIPOPRECIO," +
                                        "ESTADO,FECGRA,DIRENVIO,CODLISTA,GPS_LATITUD,GPS_LONGITUD,FECHAENVIO,CANTIDADDETALLE,PROMEDIOCOMISION, CODCONDICION)" +
                                        " values " +
                                        "(?,?,?,?,?,?,?,?,?,?," +
                                        "?,?,?,?,?,?,?,?,?,?," +
                                        "?,?,?,?,?,?,?,?,?,?)");


                                pst.setString(1, CODPRESUPUESTOFINAL);
                                pst.setString(2, CODMONEDA);
                                pst.setString(3, CODCOMPROBANTE);
                                pst.setString(4, CODCLIENTE);
                                pst.setString(5, CODVENDEDOR);
                                pst.setString(6, CODSUCURSAL);
                                pst.setString(7, CODUSUARIO);
                                pst.setString(8, CODEMPRESA);
                                pst.setString(9, NUMPRESUPUESTOFINAL);
                                pst.setString(10, FECHAPRESUPUESTO);
                                pst.setString(11, PORCENTAJEDESCUENTO);
                                pst.setDouble(12, TOTALEXENTA);
                                pst.setDouble(13, TOTALGRAVADA);
                                pst.setDouble(14, TOTALIVA);
                                pst.setString(15, TOTALDESCUENTO);
                                pst.setString(16, COTIZACION1);
                                pst.setString(17, COTIZACION2);
                                pst.setString(18, MODALIDADPAGO);
                                pst.setString(19, TIPOVENTA);
                                pst.setString(20, TIPOPRECIO);
                                pst.setString(21, ESTADO);
                                pst.setString(22, FECGRA);
                                pst.setString(23, DIRENVIO);
                                pst.setString(24, CODLISTA);
                                pst.setString(25, GPS_LATITUD);
                                pst.setString(26, GPS_LONGITUD);
                                pst.setString(27, FECHAENVIO);
                                pst.setString(28, CANTIDADDETALLE);
                                pst.setString(29, PROMEDIOCOMISION);
                                pst.setString(30, CODCONDICION);
                                pst.execute();
                                //-------------------------Detalle------------------------------------------
                                Cursor faltadet = bd1.rawQuery("select CODPRODUCTO, CODPEDIDO, LINEANUMERO,CODMONEDA,CANTIDAD,PRECIOVENTABRUTO," +
                                        "PRECIOVENTANETO,PRECIOVENTALISTA,COSTOULTIMO,IVA,DESCUENTO,PORCENCOMI, COSTOPROMEDIO from PEDIDODETALLE where CODPEDIDO = " + CODPRESUPUESTO, null);
                                // Lines are read by the local code CODPRESUPUESTO but inserted
                                // under the server code CODPRESUPUESTOFINAL, which ties them to
                                // the header just inserted.
                                while (faltadet.moveToNext()) {
                                    CODPRODUCTO = faltadet.getString(0);
                                    LINEANUMERO = faltadet.getString(2);
                                    // CODMONEDA is overwritten for each line. The header has
                                    // already been inserted, so only the lines use these values.
                                    CODMONEDA = faltadet.getString(3);
                                    CANTIDAD = faltadet.getString(4);
                                    PRECIOVENTABRUTO = faltadet.getString(5);
                                    PRECIOVENTANETO = faltadet.getString(6);
                                    PRECIOVENTALISTA = faltadet.getString(7);
                                    COSTOULTIMO = faltadet.getString(8);
                                    IVA = faltadet.getString(9);
                                    DESCUENTO = faltadet.getString(10);
                                    // The text "null" is turned into a Java null before it is
                                    // bound to the [DESC] column.
                                    if (DESCUENTO.equals("null")) {
                                        DESCUENTO = null;
                                    }
                                    PORCENCOMI = faltadet.getString(11);
                                    COSTOPROMEDIO = faltadet.getString(12);
                                    // Placeholder 9 receives COSTOPROMEDIO and placeholder 10
                                    // COSTOULTIMO to follow this column list, which names them in
                                    // the opposite order to the local query.
                                    pst = con.prepareStatement("INSERT INTO PEDIDODETALLE " +
                                            "(CODPRODUCTO,CODPEDIDO,LINEANUMERO,CODMONEDA,CANTIDADPEDIDO,PRECIOVENTABRUTO,PRECIOVENTANETO,PRECIOVENTALISTA,COSTOPROMEDIO,COSTOULTIMO,IVA,[DESC],PORCENCOMI)VALUES" +
                                            "(?," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "?,?," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "?)");

                                    pst.setString(1, CODPRODUCTO);
                                    pst.setString(2, CODPRESUPUESTOFINAL);
                                    pst.setString(3, LINEANUMERO);
                                    pst.setString(4, CODMONEDA);
                                    pst.setString(5, CANTIDAD);
                                    pst.setString(6, PRECIOVENTABRUTO);
                                    pst.setString(7, PRECIOVENTANETO);
                                    pst.setString(8, PRECIOVENTALISTA);
                                    pst.setString(9, COSTOPROMEDIO);
                                    pst.setString(10, COSTOULTIMO);
                                    pst.setString(11, IVA);
                                    pst.setString(12, DESCUENTO);
                                    pst.setString(13, PORCENCOMI);
                                    pst.execute();
                                }
                                // The commit comes after every line insert, so the header and all
                                // its lines are committed together.
                                con.commit();
                                faltadet.close();
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                registro.put("FECHAENVIO", FECHAENVIO);
                                // The local row is marked sent only after the commit. If an insert
                                // throws, this update is skipped and the order stays pending.
                                bd1.update("PEDIDO", registro, "CODPEDIDO=" + CODPRESUPUESTO, null);

                            }

                            // This message and the update below run whenever the order was not
                            // found on the server, and they repeat the same local update.
                            Toast.makeText(getApplicationContext(), "PEDIDO ENVIADO !", Toast.LENGTH_SHORT).show();

                            //------------------modificar pedidos no enviados---------------------------------------------------------------
                            ContentValues registro = new ContentValues();
                            registro.put("ENVIADO", "1");
                            registro.put("FECHAENVIO", FECHAENVIO);
                            bd1.update("PEDIDO", registro, "CODPEDIDO=" + CODPRESUPUESTO, null);
                            enviar.setVisibility(View.INVISIBLE);
                            // The list is emptied after each sent order, while the cursor loop
                            // carries on with the remaining pending rows.
                            ListaSQlite.clear();
                            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                            ListViewPedidos.setAdapter(adapter);

                        }

                    } catch (SQLException e1) {
                        try {
                            // Undoes any partial insert of this order. A failure of the rollback
                            // itself is ignored, and the text of the first exception is shown.
                            con.rollback();
                        } catch (SQLException e2) {
                        }
                        Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR PEDIDO, NO SE ENCUENTRA CONEXIÓN!", Toast.LENGTH_SHORT).show();
                }
            }
            falta1.close();
            bd1.close();
        }
    }

    public void Enviar(View view) {
        if (ListaSQlite.isEmpty()) {
            Toast.makeText(this, "No hay pedidos pendientes", Toast.LENGTH_SHORT).show();
        } else {
            // Set here so the batch-building branch below runs for each order not found on the
            // server.
            ban_env="1";
            //--------region para extraer los datos desde sqlite---------------------------------------
            AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd1 = admin2.getWritableDatabase();
            String codigo = "'" + fecha.getText().toString() + "'";

            Cursor falta1 = bd1.rawQuery("select CODPEDIDO, CODMONEDA, CODCOMPROBANTE, CODCLIENTE, CODVENDEDOR, CODSUCURSAL, CODUSUARIO, CODEMPRESA, NUMPEDIDO, FECHAPEDIDO, " +
                    "PORCENTAJEDESCUENTO, TOTALEXENTA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO, COTIZACION1, COTIZACION2, MODALIDADPAGO, TIPOPEDIDO, TIPOPRECIO, ESTADO, FECGRA, " +
                    "CODPRIORIDAD, CODCONPEDIDO, DIRENVIO, CODLISTA, GPS_LATITUD, GPS_LONGITUD, FECHAENVIO, CANTIDADDETALLE, PROMEDIOCOMISION, CODCONDICION from PEDIDO where ENVIADO = 0 AND FECHAPEDIDO = " + codigo, null);

            while (falta1.moveToNext()) {
                // The returned connection is not kept. This call is made for its effect on CONEX,
                // which is checked next.
                Main.ConexionBD();
                if (Main.CONEX == 1) {
                    CODPRESUPUESTO = falta1.getString(0);
                    CODMONEDA = falta1.getString(1);
                    CODCOMPROBANTE = falta1.getString(2);
                    if (CODCOMPROBANTE.equals("null")) {
                        CODCOMPROBANTE = "108";
                    }
                    CODCLIENTE = falta1.getString(3);
                    CODVENDEDOR = falta1.getString(4);
                    CODSUCURSAL = falta1.getString(5);
                    CODUSUARIO = falta1.getString(6);
                    CODEMPRESA = falta1.getString(7);
                    NUMPRESUPUESTO = falta1.getString(8);
                    FECHAPRESUPUESTO = falta1.getString(9);
                    PORCENTAJEDESCUENTO = falta1.getString(10);
                    TOTALEXENTA = falta1.getDouble(11);
                    TOTALGRAVADA = falta1.getDouble(12);
                    TOTALIVA = falta1.getDouble(13);
                    TOTALDESCUENTO = falta1.getString(14);
                    COTIZACION1 = falta1.getString(15);
                    COTIZACION2 = falta1.getString(16);
                    MODALIDADPAGO = falta1.getString(17);
                    TIPOVENTA = falta1.getString(18);
                    TIPOPRECIO = falta1.getString(19);
                    ESTADO = falta1.getString(20);
                    FECGRA = falta1.getString(21);
                    DIRENVIO = falta1.getString(24);
                    CODLISTA = falta1.getString(25);
                    GPS_LATITUD = falta1.getString(26);
                    GPS_LONGITUD = falta1.getString(27);
                    FECHAENVIO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    CANTIDADDETALLE = falta1.getString(29);
                    PROMEDIOCOMISION = falta1.getString(30);
                    CODCONDICION = falta1.getString(31);


                    try {

                        // The statement comes from a further ConexionBD call, separate from the
                        // one made at the top of the loop.
                        Statement st = Main.ConexionBD().createStatement();
                        // Both strings are cleared so one order's lines never carry into the next
                        // order's batch.
                        sqlCabecera = "";
                        sqlDetalle = "";

                        // Same duplicate check as in Enviar_original: a server order with the same
                        // voucher, seller and number means this one was already sent.
                        ResultSet rs1 = st.executeQuery("select RTRIM(NUMPEDIDO) FROM PEDIDO WHERE CODCOMPROBANTE = " + CODCOMPROBANTE + " AND CODVENDEDOR = " + CODVENDEDOR + " AND NUMPEDIDO = '" + NUMPRESUPUESTO + "'");

                        if (rs1.next()) {
                            Toast.makeText(getApplicationContext(), "Este Pedido nro " + NUMPRESUPUESTO + " ya fue Enviado", Toast.LENGTH_LONG).show();
                            enviar.setEnabled(true);
                        } else {

                            if (ban_env.equals("1")){
                                // The local number is kept as the server number, and only
                                // CODPEDIDO is new. In the batch, @CODIGO is
                                // ISNULL(MAX(CODPEDIDO), 0) + 1, so an empty table gives 1 and a
                                // MAX of 41 gives 42. Values are pasted as text and quoted only
                                // for number, dates, address, GPS and send time, so the other
                                // columns must hold numeric text. A Java null is pasted as the
                                // word null, which the server reads as NULL.
                                NUMPRESUPUESTOFINAL = NUMPRESUPUESTO;

                                // la direccion es texto libre: se duplican las comillas simples para el literal SQL
                                sqlCabecera = "DECLARE @CODIGO AS NUMERIC(18) \n" +
                                        "BEGIN \n" +
                                        "       SET @CODIGO = (SELECT ISNULL(MAX(CODPEDIDO), 0) + 1 FROM PEDIDO) \n" +
                                        "END \n INSERT into PEDIDO (CODPEDIDO,CODMONEDA,CODCOMPROBANTE,CODCLIENTE,CODVENDEDOR,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMPEDIDO,FECHAPEDIDO," +
                                        "PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA,TOTALIVA,TOTALDESCUENTO,COTIZACION1,COTIZACION2,MODALIDADPAGO,TIPOPEDIDO,TIPOPRECIO," +
                                        "ESTADO,FECGRA,DIRENVIO,CODLISTA,GPS_LATITUD,GPS_LONGITUD,FECHAENVIO,CANTIDADDETALLE,PROMEDIOCOMISION, CODCONDICION)" +
                                        " values " + "(@CODIGO," +
                                        CODMONEDA + "," + CODCOMPROBANTE + "," + CODCLIENTE + "," + CODVENDEDOR + "," +
                                        CODSUCURSAL + "," + CODUSUARIO + "," + CODEMPRESA + ",'" + NUMPRESUPUESTOFINAL + "','" + FECHAPRESUPUESTO + "'," + PORCENTAJEDESCUENTO + "," +
                                        TOTALEXENTA + "," + TOTALGRAVADA + "," + TOTALIVA + "," + TOTALDESCUENTO + "," + COTIZACION1 + "," + COTIZACION2 + "," + MODALIDADPAGO + "," +
                                        TIPOVENTA + "," + TIPOPRECIO + "," +
                                        ESTADO + ",'" + FECGRA + "','" + String.valueOf(DIRENVIO).replace("'", "''") + "'," + CODLISTA + ",'" + GPS_LATITUD + "','" + GPS_LONGITUD + "','" + FECHAENVIO + "'," + CANTIDADDETALLE + "," + PROMEDIOCOMISION + "," +
                                        CODCONDICION + ")\nSELECT @CODIGO AS MAXCODPED  \n";

                                //-------------------------Detalle------------------------------------------

                                Cursor faltadet = bd1.rawQuery("select CODPRODUCTO, CODPEDIDO, LINEANUMERO,CODMONEDA,CANTIDAD,PRECIOVENTABRUTO," +
                                        "PRECIOVENTANETO,PRECIOVENTALISTA,COSTOULTIMO,IVA,DESCUENTO,PORCENCOMI, COSTOPROMEDIO from PEDIDODETALLE where CODPEDIDO = " + CODPRESUPUESTO, null);
                                // Each local line becomes one INSERT that uses @CODIGO for
                                // CODPEDIDO, so it joins the header declared in the same batch.
                                // With no lines, the batch inserts only the header.
                                while (faltadet.moveToNext()) {
                                    CODPRODUCTO = faltadet.getString(0);
                                    LINEANUMERO = faltadet.getString(2);
                                    CODMONEDA = faltadet.getString(3);
                                    CANTIDAD = faltadet.getString(4);
                                    PRECIOVENTABRUTO = faltadet.getString(5);
                                    PRECIOVENTANETO = faltadet.getString(6);
                                    PRECIOVENTALISTA = faltadet.getString(7);
                                    COSTOULTIMO = faltadet.getString(8);
                                    IVA = faltadet.getString(9);
                                    DESCUENTO = faltadet.getString(10);
                                    // Turning the text "null" into a Java null still pastes the
                                    // word null into the SQL, which the server reads as NULL.
                                    if (DESCUENTO.equals("null")) {
                                        DESCUENTO = null;
                                    }
                                    PORCENCOMI = faltadet.getString(11);
                                    COSTOPROMEDIO = faltadet.getString(12);

                                    // COSTOPROMEDIO is pasted before COSTOULTIMO to follow the
                                    // column list. DESC is in brackets because it is an SQL
                                    // keyword.
                                    sqlDetalle = sqlDetalle + "\nINSERT INTO PEDIDODETALLE (CODPRODUCTO,CODPEDIDO,LINEANUMERO,CODMONEDA,CANTIDADPEDIDO,PRECIOVENTABRUTO,PRECIOVENTANETO,PRECIOVENTALISTA,COSTOPROMEDIO,COSTOULTIMO,IVA,[DESC],PORCENCOMI)VALUES(" +
                                            CODPRODUCTO + "," +
                                            "@CODIGO," +
                                            LINEANUMERO + "," +
                                            CODMONEDA + "," +
                                            CANTIDAD + "," +
                                            PRECIOVENTABRUTO + "," +
                                            PRECIOVENTANETO + "," +
                                            PRECIOVENTALISTA + "," +
                                            COSTOPROMEDIO + "," +
                                            COSTOULTIMO + "," +
                                            IVA + "," +
                                            DESCUENTO + "," +
                                            PORCENCOMI + ")  \n";

                                }
                                // Header and all lines go to the server as one text in one call.
                                // When a row comes back, CODPRESUPUESTOFINAL takes its MAXCODPED
                                // value, the code @CODIGO received.
                                ResultSet rs2 = st.executeQuery(sqlCabecera + sqlDetalle);
                                if (rs2.next()) {
                                    CODPRESUPUESTOFINAL = rs2.getString("MAXCODPED");
                                }
                                faltadet.close();
                                rs2.close();
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                registro.put("FECHAENVIO", FECHAENVIO);
                                // The order is marked sent only after the server call returned. If
                                // the call threw, the catch below shows the error and the order
                                // stays pending locally.
                                bd1.update("PEDIDO", registro, "CODPEDIDO=" + CODPRESUPUESTO, null);
                            }

                            // Runs whenever the order was not on the server, and the update below
                            // repeats the one just made.
                            Toast.makeText(getApplicationContext(), "PEDIDO ENVIADO !", Toast.LENGTH_SHORT).show();

                            //------------------modificar pedidos no enviados---------------------------------------------------------------
                            ContentValues registro = new ContentValues();
                            registro.put("ENVIADO", "1");
                            registro.put("FECHAENVIO", FECHAENVIO);
                            bd1.update("PEDIDO", registro, "CODPEDIDO=" + CODPRESUPUESTO, null);
                            enviar.setVisibility(View.INVISIBLE);
                            // After each sent order the list is emptied and the button hidden,
                            // while the cursor loop goes on with the next pending row.
                            ListaSQlite.clear();
                            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                            ListViewPedidos.setAdapter(adapter);
                            rs1.close();

                        }

                    } catch (SQLException e1) {
                        // The error text is shown and the loop moves to the next pending order.
                        Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR PEDIDO, NO SE ENCUENTRA CONEXIÓN!", Toast.LENGTH_SHORT).show();
                }
            }
            // Cursor and database are closed only after all pending rows have been processed.
            falta1.close();
            bd1.close();
        }
    }
}
