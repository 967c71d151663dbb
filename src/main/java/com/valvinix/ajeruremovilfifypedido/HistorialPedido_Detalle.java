/*
 * Shows the saved orders for one date, entered in a masked DD-MM-YYYY field, and lets the user
 * open one of them for editing. Choosing a filter in the spinner runs one query over PEDIDO joined
 * to CLIENTES, turns each row into a pipe-separated line in ListaSQlite, and shows those lines
 * through adapter. Long-pressing a line stores its index in codelim, and "Consultar" then calls
 * Modificar. Modificar reads the order number back out of that text line, loads the full order and
 * starts PedidoDetalle. Typing in the date field clears the list and sets the spinner back to its
 * placeholder, so a filter has to be chosen again after each edit.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HistorialPedido_Detalle extends AppCompatActivity {

    /**
     * Rows come from ListaSQlite through adapter, so a clicked position is also an index into
     * ListaSQlite.
     */
    ListView ListViewPedidos;

    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;

    private Spinner filtro;
    private EditText fecha;
    private TextView totalpedidomostrar;

    public Activity context;

    /**
     * Index in ListaSQlite of the long-pressed row, read by Modificar and Borrar.
     */
    public int codelim;
    /**
     * Index where the order number ends in the parsed row text.
     */
    public int pos;
    /**
     * Sum of the listed order totals shown in totalpedidomostrar, rebuilt from zero by each dated
     * filter.
     */
    public double totalPedido = 0;

    String cantdet, DESCUENTOTOTAL, MODALIDADPAGO, Opcion;
    String numpresu, codpresu, enviado, FECHAPRESUPUESTO, CODCLIENTE, CODVENDEDOR, GPS_LATITUD, GPS_LONGITUD, CODLISTA, nomcliE, nomvenE;
    public Double TOTAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_pedido_detalle);

        TextWatcher tw = new TextWatcher() {
            // Last text this watcher wrote, used to tell its own setText call apart from user
            // input.
            private String current = "";
            // Mask whose remaining letters fill the positions the user has not typed yet.
            private String ddmmyyyy = "DDMMYYYY";
            // Reused only to find how many days the chosen month and year have.
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the current list, so the spinner goes back to the
                // placeholder and the rows are emptied.
                filtro.setSelection(0);
                ListaSQlite.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                // The setText below calls this method again with current, and this check stops
                // that second call from reformatting the text.
                if (!s.toString().equals(current)) {
                    // Strips every character except digits, so separators and mask letters drop
                    // out and only typed digits are left.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // Cursor position is the digit count plus one for each separator passed: with
                    // 3 digits the loop adds one (i=2), giving 4, just after the third digit in
                    // "12-3M-YYYY".
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix para el caso en especial
                    if (clean.equals(cleanC)) sel--;

                    // Short input is padded from the mask, so "123" becomes "123MYYYY" and then
                    // "12-3M-YYYY".
                    if (clean.length() < 8){
                        clean = clean + ddmmyyyy.substring(clean.length());
                    }else{
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day  = Integer.parseInt(clean.substring(0,2));
                        int mon  = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));

                        // With all eight digits, the month is clamped to 1–12 and the year to
                        // 1900–2100.
                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.MONTH, mon-1);
                        year = (year<1900)?1900:(year>2100)?2100:year;
                        cal.set(Calendar.YEAR, year);
                        // ^ first set year for the line below to work correctly
                        //with leap years - otherwise, date e.g. 29/02/2012
                        //would be automatically corrected to 28/02/2012

                        day = (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }

                    // Inserts the two dashes, giving ten characters in the form DD-MM-YYYY.
                    clean = String.format("%s-%s-%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    fecha.setText(current);
                    // Keeps the cursor within the new text length.
                    fecha.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        fecha = findViewById(R.id.fecha);
        fecha.addTextChangedListener(tw);

        ListViewPedidos = findViewById(R.id.lista);
        totalpedidomostrar = findViewById(R.id.totalpedido);

        ListaSQlite = new ArrayList<String>();

        filtro     = findViewById(R.id.filtro);
        String [] opciones = {"   OPCIONES","TODAS","ENVIADAS","NO ENVIADAS","INICIO - FIN"};
        // This local adapter feeds only the spinner and hides the field of the same name, so the
        // list adapter field stays null until a filter runs. That is why onTextChanged checks it
        // for null.
        ArrayAdapter adapter= new ArrayAdapter(this,android.R.layout.simple_spinner_item,opciones);

        filtro.setAdapter(adapter);
        filtro.setSelection(0);

        ListViewPedidos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {

                AlertDialog.Builder b = new AlertDialog.Builder(HistorialPedido_Detalle.this);
                b.setIcon(android.R.drawable.ic_dialog_alert);
                b.setMessage("Seleccione: ");
                // Only stores the position.
                b.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        codelim = position;
                    }
                });

                // Stores the row index before Modificar, which reads it through codelim.
                b.setNegativeButton("Consultar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                        codelim = position;
                        Modificar();
                    }
                });
                b.show();

                return true;
            }
        });

        filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The placeholder at index 0 matches no case, so choosing it leaves the list as it
                // is.
                Opcion = filtro.getSelectedItem().toString();

                switch (Opcion) {
                    case "TODAS": Todas();
                        break;
                    case "ENVIADAS": Enviadas();
                        break;
                    case "NO ENVIADAS": NoEnviadas();
                        break;

                    case "INICIO - FIN": InicioFin();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Lists every order whose FECHAPEDIDO equals the date field text exactly, and sums their
     * totals.
     */
    private void Todas() {

        ListaSQlite = new ArrayList<String>();
        totalPedido = 0;

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        final String codigo = fecha.getText().toString();

        // Each order's total is TOTALGRAVADA + TOTALIVA − TOTALDESCUENTO, and RTRIM removes
        // trailing spaces from the client number.
        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO, (TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, FECHAPEDIDO, RTRIM(C.NUMCLIENTE) " +
                "FROM PEDIDO P JOIN CLIENTES C ON P.CODCLIENTE = C.CODCLIENTE " +
                "WHERE FECHAPEDIDO  = ?", new String[]{codigo});

        if (pedido.moveToFirst()) {
            do {
                // Row layout is number | ENVIADO | client number | formatted total | date.
                // Modificar and Borrar rely on the order number coming first, followed by two
                // spaces and a pipe. substring(0,10) needs the date column to hold at least ten
                // characters.
                ListaSQlite.add(pedido.getString( 0 )+"  |  "+pedido.getString(1)+"  |  "+pedido.getString(4)+
                        "  |  "+ ponerPuntos(Double.parseDouble(pedido.getString(2)))+"  |  "+pedido.getString(3).substring(0,10));

                totalPedido += pedido.getDouble(2);
            }
            while(pedido.moveToNext());
        }

        // A new adapter over the new list keeps ListaSQlite and the displayed rows in step.
        adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,ListaSQlite);
        totalpedidomostrar.setText(ponerPuntos(totalPedido));

        ListViewPedidos.setAdapter(adapter);

        pedido.close();
        bd.close();
    }

    /**
     * Same as Todas but keeps only orders with ENVIADO = 1, and the last column shows FECGRA
     * instead of FECHAPEDIDO.
     */
    private void Enviadas() {

        ListaSQlite = new ArrayList<String>();
        totalPedido = 0;

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        final String codigo = fecha.getText().toString();

        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, P.FECGRA, RTRIM(C.NUMCLIENTE) " +
                "FROM PEDIDO P " +
                "JOIN CLIENTES C ON P.CODCLIENTE = C.CODCLIENTE " +
                "WHERE ENVIADO = 1 AND FECHAPEDIDO = ?", new String[]{codigo});

        if (pedido.moveToFirst()) {
            do {
                ListaSQlite.add(pedido.getString( 0 )+"  |  "+pedido.getString(1)+"  |  "+pedido.getString(4)+
                        "  |  "+ponerPuntos(Double.parseDouble(pedido.getString(2)))+"  |  "+pedido.getString(3).substring(0,10));

                totalPedido += pedido.getDouble(2);

            }
            while(pedido.moveToNext());
        }

        adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,ListaSQlite);
        ListViewPedidos.setAdapter(adapter);

        totalpedidomostrar.setText(ponerPuntos(totalPedido));

        pedido.close();
        bd.close();

    }

    /**
     * Same as Enviadas but for ENVIADO = 0.
     */
    private void NoEnviadas() {

        ListaSQlite = new ArrayList<String>();
        totalPedido = 0;

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        final String codigo = fecha.getText().toString();

        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, ENVIADO,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, P.FECGRA, RTRIM(C.NUMCLIENTE) " +
                "FROM PEDIDO P " +
                "JOIN CLIENTES C ON P.CODCLIENTE = C.CODCLIENTE " +
                "WHERE ENVIADO = 0 AND FECHAPEDIDO = ?", new String[]{codigo});

        if (pedido.moveToFirst()) {
            do {
                ListaSQlite.add(pedido.getString( 0 )+"  |  "+pedido.getString(1)+"  |  "+pedido.getString(4)+
                        "  |  "+ponerPuntos(Double.parseDouble(pedido.getString(2)))+"  |  "+pedido.getString(3).substring(0,10));

                totalPedido += pedido.getDouble(2);

            }
            while(pedido.moveToNext());
        }

        adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,ListaSQlite);
        ListViewPedidos.setAdapter(adapter);

        totalpedidomostrar.setText(ponerPuntos(totalPedido));

        pedido.close();
        bd.close();

    }
    /**
     * Lists every order regardless of date. The second column is CANTIDADDETALLE instead of
     * ENVIADO, and totalPedido and the total label are left as the previous filter set them.
     */
    private void InicioFin() {

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();


        Cursor pedido = bd.rawQuery("SELECT NUMPEDIDO, CANTIDADDETALLE,(TOTALGRAVADA+TOTALIVA-TOTALDESCUENTO) AS TOTAL, P.FECGRA, RTRIM(C.NUMCLIENTE) " +
                "FROM PEDIDO P " +
                "JOIN CLIENTES C ON P.CODCLIENTE = C.CODCLIENTE" ,null);

        if (pedido.moveToFirst()) {
            do {
                ListaSQlite.add(pedido.getString( 0 )+"  |  "+pedido.getString(1)+"  |  "+pedido.getString(4)+
                        "  |  "+ponerPuntos(Double.parseDouble(pedido.getString(2)))+"  |  "+pedido.getString(3).substring(0,10));
            }
            while(pedido.moveToNext());
        }

        adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,ListaSQlite);
        ListViewPedidos.setAdapter(adapter);

        pedido.close();
        bd.close();
    }

    /**
     * Deletes the budget whose number heads the row at codelim, then removes that row from the
     * list.
     */
    public void Borrar(){

        String  fila = ListaSQlite.get(codelim);

        // Rows begin "NUMBER  |", so the text up to two characters before the first pipe is the
        // number: for "15  |  1  |..." the pipe is at 4 and substring(0,2) gives "15".
        for (int n = 0; n<fila.length(); n++) {
            if (fila. charAt(n) == '|')
            {
                numpresu = fila.substring(0, pos =n-2);
                break;
            }
        }

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor pedido = bd.rawQuery("SELECT CODPRESUPUESTO FROM PRESUPUESTOVENTAS WHERE NUMPRESUPUESTO = "+numpresu, null);

        if (pedido.moveToFirst()) {
            codpresu = pedido.getString(0);

            // Detail rows are removed before their header, so none are left pointing at a deleted
            // header.
            bd.execSQL("DELETE FROM PRESUPUESTOVENTASDETALLE WHERE CODPRESUPUESTO = "+codpresu);
            bd.execSQL("DELETE FROM PRESUPUESTOVENTAS WHERE CODPRESUPUESTO = "+codpresu);
        }

        // The row is removed even when no matching budget was found.
        ListaSQlite.remove(codelim);
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewPedidos.setAdapter(adapter);

        Toast.makeText(this, "Borrado", Toast.LENGTH_SHORT).show();

        pedido.close();
        bd.close();
    }
    /**
     * Loads the order behind the row at codelim and opens PedidoDetalle in edit mode with its data
     * passed as extras.
     */
    public void Modificar(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Gets the order number from the row text in the same way as Borrar.
        String  fila = ListaSQlite.get(codelim);
        for (int n = 0; n<fila.length(); n++) {
            if (fila. charAt(n) == '|')
            {
                numpresu = fila.substring(0, pos =n-2);
                break;
            }
        }

        // Maps the shown order number to its CODPEDIDO key and its sent flag.
        Cursor pedidos = bd.rawQuery("SELECT CODPEDIDO, ENVIADO FROM PEDIDO WHERE NUMPEDIDO = "+numpresu, null);

        if (pedidos.moveToFirst()) {
            codpresu = pedidos.getString(0);
            enviado = pedidos.getString(1);
        }

        // INNER JOIN gives no row when the client is missing. LEFT JOIN keeps the order when the
        // vendor is missing, in which case DESVENDEDOR is null.
        Cursor pedido = bd.rawQuery("SELECT PV.MODALIDADPAGO, PV.FECHAPEDIDO, PV.CODCLIENTE, PV.CODVENDEDOR, PV.CODLISTA, " +
                "PV.GPS_LATITUD, PV.GPS_LONGITUD, CL.NOMBRE, CL.APELLIDO, VEN.DESVENDEDOR , PV.TOTALGRAVADA, PV.TOTALEXENTA, PV.TOTALIVA, " +
                "PV.TOTALDESCUENTO, PV.CANTIDADDETALLE " +
                "FROM PEDIDO AS PV " +
                "INNER JOIN CLIENTES AS CL ON PV.CODCLIENTE = CL.CODCLIENTE " +
                "LEFT JOIN VENDEDOR AS VEN ON PV.CODVENDEDOR = VEN.CODVENDEDOR " +
                "WHERE PV.CODPEDIDO = "+codpresu, null);

        if (pedido.moveToFirst()) {

            MODALIDADPAGO = pedido.getString(0);
            FECHAPRESUPUESTO = pedido.getString(1);
            CODCLIENTE = pedido.getString(2);
            CODVENDEDOR = pedido.getString(3);
            CODLISTA = pedido.getString(4);
            GPS_LATITUD = pedido.getString(5);
            GPS_LONGITUD = pedido.getString(6);
            // Joins first name and surname with a space, and the extra sent below is trimmed.
            nomcliE = pedido.getString(7)+" "+pedido.getString(8);
            nomvenE = pedido.getString(9);
            cantdet = pedido.getString(14);
            DESCUENTOTOTAL = pedido.getString(13);
        }

        // This total includes TOTALEXENTA, unlike the totals in the list.
        TOTAL = (pedido.getDouble(10)+pedido.getDouble(11)+pedido.getDouble(12))-pedido.getDouble(13);

        Intent i = new Intent(this, PedidoDetalle.class);

        i.putExtra("fecped",FECHAPRESUPUESTO);
        i.putExtra("codcliE",CODCLIENTE);
        i.putExtra("codvenE",CODVENDEDOR);
        i.putExtra("LISTA",CODLISTA);
        i.putExtra("LAT",GPS_LATITUD);
        i.putExtra("LON",GPS_LONGITUD);
        i.putExtra("nomven",nomvenE);
        i.putExtra("nomcli",nomcliE.trim());
        i.putExtra("TOTAL",TOTAL);
        i.putExtra("enviado",enviado);
        i.putExtra("cantdet",cantdet);
        i.putExtra("desc",DESCUENTOTOTAL);

        // A value of 0 maps to CONTADO with codpag "0", and any other value maps to CREDITO with
        // codpag "1", as PedidoActivity stores them.
        if (Integer.parseInt(MODALIDADPAGO) == 0) {
            i.putExtra("modpag", "CONTADO");
            i.putExtra("codpag", "0");
        }else {
            i.putExtra("modpag", "CREDITO");
            i.putExtra("codpag", "1");
        }

        // "modificar" = "1" and codpresu tell PedidoDetalle to edit this order rather than create
        // one.
        i.putExtra("modificar","1");
        i.putExtra("codpresu",codpresu);
        startActivityForResult(i,1);

        pedido.close();
        pedidos.close();
        bd.close();

        // The history screen closes once the detail screen has been started.
        finish();
    }

    /**
     * True when the screen size class is LARGE or XLARGE, found by masking the size bits of
     * screenLayout.
     */
    public boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String ponerPuntos(double cifra){
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        return formatea.format(cifra).replace(",",".");
    }
}
