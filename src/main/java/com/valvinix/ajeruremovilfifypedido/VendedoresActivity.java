/*
 * Lists salespeople from the local VENDEDOR table as "number  |  name" strings in a CustomAdapter.
 * Typing filters the adapter's list on each change, while Enter re-queries the table and installs
 * a new adapter. Tapping a row cuts the number out of its text. Depending on the "coduso" extra,
 * it then either opens VendedoresDetalle or returns the number to the caller as the "datos"
 * result.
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

public class VendedoresActivity extends AppCompatActivity {

    ListView ListViewVendedores;
    TextView vendedores;
    EditText busven;
    String numvenE;
    int coduso;
    private CustomAdapter mCustomAdapter;

    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendedores);

        // coduso 1 means browse mode. Any other value means pick mode, including a missing key,
        // which getInt reads as 0. The Intent must still carry some extras.
        coduso = getIntent().getExtras().getInt("coduso");

        ListViewVendedores = findViewById(R.id.ListViewVendedores);
        busven = findViewById(R.id.busven);
        vendedores = findViewById(R.id.vendedores);

        // This must run before the adapter is created, because it builds ListaSQlite, which is
        // null until then.
        ConsultarVendedores();

        mCustomAdapter = new CustomAdapter(VendedoresActivity.this, ListaSQlite);
        ListViewVendedores.setAdapter(mCustomAdapter);


        busven.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters in memory on every keystroke, without touching the database.
                mCustomAdapter.getFilter().filter(s);


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        busven.requestFocus();
        busven.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is handled only on key down and is consumed by returning true. Other keys
                // return false, so the EditText still receives them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            FiltrarVendedores();
                            return true;

                    }
                }
                return false;
            }
        });

        // Codigo al presionar algun elemento de la lista
        ListViewVendedores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                String linea = (String) ListViewVendedores.getItemAtPosition(pos);
                // Every row holds "  |  ". For "12  |  ANA" the bar is at index 4, and taking the
                // substring and removing spaces gives "12".
                int barra = linea.indexOf('|');
                numvenE = linea.substring(0, barra).replace(" ","");

                PasarDatos();
            }
        });

    }

    private void PasarDatos() {
        // In pick mode the activity closes and hands the number back with RESULT_OK.
        if (coduso == 1)
        {
            Intent i = new Intent(this, VendedoresDetalle.class);
            i.putExtra("numvenE",numvenE);
            startActivity(i);
        } else {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numvenE);
            setResult(RESULT_OK, returnIntent);
            finish();

        }
    }

    private void ConsultarVendedores() {
        ListaSQlite = new ArrayList<>();
        AjerureSQLite admin= new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd=admin.getReadableDatabase();


        Cursor vende = bd.rawQuery("SELECT RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR) FROM VENDEDOR", null);

        if(vende.moveToFirst()) {

            do {
                // onItemClick splits on this separator, so any change to the format must keep the
                // '|' right after the number.
                ListaSQlite.add(vende.getString(0) + "  |  " + vende.getString(1));

            } while (vende.moveToNext());
        }
        vende.close();

        // The label counts the non-null CODVENDEDOR values in the whole table, not the rows
        // currently visible.
        Cursor cant = bd.rawQuery("SELECT COUNT(CODVENDEDOR) FROM VENDEDOR", null);

        if(cant.moveToFirst()) {

            vendedores.setText("VENDEDORES: " + cant.getString(0));
        }
        cant.close();
        bd.close();
    }




    /**
     * Matches name or number containing the typed text. In the input, % and _ act as LIKE
     * wildcards. The list gets a new CustomAdapter, which typing then filters, and the count
     * label is left unchanged.
     */
    private void FiltrarVendedores() {
        ListaSQlite = new ArrayList<>();
        AjerureSQLite admin= new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd=admin.getReadableDatabase();

        String nombre = busven.getText().toString();

        Cursor vende = bd.rawQuery("SELECT RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR) FROM VENDEDOR WHERE DESVENDEDOR LIKE ? OR NUMVENDEDOR LIKE ?",
                new String[]{"%"+nombre+"%", "%"+nombre+"%"});

        if(vende.moveToFirst()) {

            do {
                ListaSQlite.add(vende.getString(0)+ "  |  " + vende.getString(1));

            } while (vende.moveToNext());
        }
        // Both fields point to the new adapter, so later typing filters this query's result rather
        // than the full list.
        adapter = mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewVendedores.setAdapter(adapter);

        vende.close();
        bd.close();
    }


}
