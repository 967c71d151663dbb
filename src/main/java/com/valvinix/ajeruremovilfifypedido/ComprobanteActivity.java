/*
 * Shows the voucher types of company 1 from the local TIPOCOMPROBANTE table and returns the tapped
 * one's number in "datos" with RESULT_OK. The rows are read once in onCreate; typing only filters
 * them in memory, and Enter does not query the database again.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lista los comprobantes de la empresa 1 como "NUMTIPOCOMPRO  |  DESCOMPROBANTE" y devuelve el
 * numero elegido en "datos".
 */
public class ComprobanteActivity extends AppCompatActivity {

    ListView ListViewComprobantes;
    EditText buscom;
    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprobante);

        ListViewComprobantes = findViewById(R.id.ListViewComprobantes);
        buscom = findViewById(R.id.buscom);

        ArrayList<String> ListaSQlite = new ArrayList<>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // Company 1 is fixed in the query, so rows for other companies never appear.
        Cursor compro = bd.rawQuery("SELECT RTRIM(NUMTIPOCOMPRO), RTRIM(DESCOMPROBANTE) FROM TIPOCOMPROBANTE WHERE CODEMPRESA = 1", null);
        if (compro.moveToFirst()) {
            do {
                ListaSQlite.add(compro.getString(0) + "  |  " + compro.getString(1));
            } while (compro.moveToNext());
        }
        compro.close();
        bd.close();

        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewComprobantes.setAdapter(mCustomAdapter);

        // Attached after the adapter is set, so the first keystroke already has an adapter to
        // filter.
        buscom.addTextChangedListener(new TextWatcher() {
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

        ListViewComprobantes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position is resolved through the filtered adapter, so it matches the visible
                // row.
                String linea = (String) ListViewComprobantes.getItemAtPosition(pos);
                Intent returnIntent = new Intent();
                // Text before '|' with spaces removed, e.g. a row starting "11  |" yields "11".
                returnIntent.putExtra("datos", linea.substring(0, linea.indexOf('|')).replace(" ", ""));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
