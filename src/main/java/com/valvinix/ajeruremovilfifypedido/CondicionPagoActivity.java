/*
 * Shows the payment conditions stored in CONDICIONPAGO as "number  |  description" rows and passes
 * the chosen number on. Typing in the search box hands the text to the adapter's filter, and
 * pressing Enter reruns the query with LIKE on both columns and rebuilds the adapter. A tap cuts
 * the number out of the row text, and PasarDatos either opens VendedoresDetalle or returns the
 * number as this activity's result, depending on the coduso extra.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CondicionPagoActivity extends AppCompatActivity {
    String numcondE;
    EditText buscond;
    TextView condicion;
    ArrayList<String> ListaSQlite;
    ListView ListViewCondicion;
    private CustomAdapter mCustomAdapter;
    ArrayAdapter adapter;
    int coduso;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condicion_pago);
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a caller that does not pass 1 takes
        // the result-returning path in PasarDatos.
        coduso = extras.getInt("coduso");
        ListViewCondicion = findViewById(R.id.ListViewCondicion);
        buscond = findViewById(R.id.buscond);
        condicion = findViewById(R.id.condicion);
        // Must run before the adapter is built, because it is what assigns ListaSQlite; without it
        // the adapter would receive null.
        ConsultarCondicion();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewCondicion.setAdapter(mCustomAdapter);
        buscond.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus goes to the search box so the key listener below receives Enter without the user
        // first tapping the box.
        buscond.requestFocus();
        buscond.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event runs the query, so one press of Enter queries once and
                // not again on key up; returning true consumes Enter.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            FiltrarCondicion();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        ListViewCondicion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String concatena = ListViewCondicion.getItemAtPosition(position).toString();
                int barra = concatena.indexOf('|');
                // Example: the row "12  |  Contado" has its bar at index 4, substring gives "12
                // ", and removing spaces leaves "12".
                numcondE = concatena.substring(0,barra).replace(" ","");
                PasarDatos();
            }
        });
    }

    private void PasarDatos(){
        // coduso 1 opens VendedoresDetalle with the number under "numvenE" and keeps this screen;
        // any other value returns it under "datos" with RESULT_OK and closes.
        if(coduso==1){
            Intent i = new Intent (CondicionPagoActivity.this,VendedoresDetalle.class);
            i.putExtra("numvenE", numcondE);
            startActivity(i);
        } else {
            Intent intent = new Intent();
            intent.putExtra("datos", numcondE);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void ConsultarCondicion(){
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // RTRIM strips trailing spaces from the stored values, so the only padding in a row is the
        // separator's, which the click handler relies on.
        Cursor condiciones = bd.rawQuery("SELECT RTRIM(NUMCONDICION), RTRIM(DESCONDICION) FROM CONDICIONPAGO",null);
        if(condiciones.moveToFirst()){
            do{
                ListaSQlite.add(condiciones.getString(0)+"  |  "+condiciones.getString(1));
            } while(condiciones.moveToNext());
        }
        condiciones.close();
        bd.close();
    }

    private void FiltrarCondicion(){
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String nombre = buscond.getText().toString();
        String patron = "%"+nombre+"%";
        // The same pattern is bound to both placeholders, so a row matches on either column; an
        // empty box gives "%%", which matches every non-null value.
        Cursor condiciones = bd.rawQuery("SELECT RTRIM(NUMCONDICION), RTRIM(DESCONDICION) FROM CONDICIONPAGO WHERE DESCONDICION LIKE ? OR NUMCONDICION LIKE ?",new String[]{patron, patron});
        if(condiciones.moveToFirst()){
            do{
                ListaSQlite.add(condiciones.getString(0)+"  |  "+condiciones.getString(1));
            } while(condiciones.moveToNext());
        }
        // The new adapter replaces the old one in mCustomAdapter too, so later typing filters this
        // query result rather than the full list.
        adapter = mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewCondicion.setAdapter(adapter);
        condiciones.close();
        bd.close();
    }
}
