/*
 * Shows local clients and returns the one tapped to the caller. The list is loaded from CLIENTES
 * with a LIKE pattern, first "%" for all. Typing filters the loaded rows in memory, while Enter
 * reloads from the database with the text as a substring pattern. Tapping a row finishes with
 * RESULT_OK and the client number in the "datos" extra.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lista los clientes locales como "NUMCLIENTE  |  NOMBRE APELLIDO" y devuelve el numero elegido
 * en "datos".
 */
public class ClientesActivity extends AppCompatActivity {

    ListView ListViewClientes;
    TextView clientes;
    EditText buscli;
    /**
     * Replaced on every ConsultarClientes call; the text watcher always filters the current one.
     */
    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);

        ListViewClientes = findViewById(R.id.ListViewClientes);
        buscli = findViewById(R.id.buscli);
        clientes = findViewById(R.id.clientes);

        // Must run before the watcher is attached, since onTextChanged dereferences
        // mCustomAdapter.
        ConsultarClientes("%");

        buscli.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buscli.requestFocus();
        buscli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter matches the text anywhere in name, surname or number, e.g. "ANA"
                    // becomes "%ANA%".
                    ConsultarClientes("%" + buscli.getText().toString() + "%");
                    return true;
                }
                return false;
            }
        });

        ListViewClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position is resolved through the filtered adapter, so the row is the one
                // actually shown.
                String linea = (String) ListViewClientes.getItemAtPosition(pos);
                Intent returnIntent = new Intent();
                // Keeps the part before '|' and drops every space: "100  |  JUAN PEREZ" gives
                // "100".
                returnIntent.putExtra("datos", linea.substring(0, linea.indexOf('|')).replace(" ", ""));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Carga los clientes cuyo nombre, apellido o numero coinciden con el patron LIKE; "%" los
     * trae todos. El rotulo cuenta todos los clientes.
     */
    private void ConsultarClientes(String patron) {
        ArrayList<String> ListaSQlite = new ArrayList<>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        // LIKE is tested on the untrimmed columns, while only the displayed values are trimmed.
        Cursor clien = bd.rawQuery("SELECT RTRIM(NUMCLIENTE), RTRIM(NOMBRE), RTRIM(APELLIDO) FROM CLIENTES " +
                "WHERE NOMBRE LIKE ? OR APELLIDO LIKE ? OR NUMCLIENTE LIKE ?", new String[]{patron, patron, patron});
        if (clien.moveToFirst()) {
            do {
                ListaSQlite.add(clien.getString(0) + "  |  " + clien.getString(1) + " " + clien.getString(2));
            } while (clien.moveToNext());
        }
        clien.close();

        Cursor cant = bd.rawQuery("SELECT COUNT(CODCLIENTE) FROM CLIENTES", null);
        if (cant.moveToFirst()) {
            clientes.setText("CLIENTES: " + cant.getString(0));
        }
        cant.close();
        bd.close();

        // A fresh adapter per query, so any earlier filter text is not reapplied to the new rows.
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewClientes.setAdapter(mCustomAdapter);
    }
}
