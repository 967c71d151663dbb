/*
 * Records the device's current GPS position on a chosen client. The client is found by typing its
 * number and pressing Enter, or by leaving the field empty and picking from ClientesActivity; a
 * successful lookup sets CODCLIENTE. Location updates keep the lat and lon labels current. Guardar
 * writes those labels with a timestamp to the server when MainActivity's connection reports CONEX
 * 1, and then always to the local CLIENTES table, so it needs both a lookup and a first fix
 * beforehand.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Censo: guarda la ubicacion GPS actual en el cliente elegido, en el servidor cuando hay conexion
 * y en la tabla CLIENTES del dispositivo.
 */
public class CensoActivity extends AppCompatActivity {

    private EditText codcli;
    private TextView nomcli, lat, lon;
    /**
     * Key of the looked-up client; null until a lookup succeeds and reset to null on a miss, which
     * is what blocks Guardar.
     */
    public String CODCLIENTE;
    /**
     * Used only for its ConexionBD method and the CONEX flag read after each call.
     */
    MainActivity Main = new MainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_censo);

        codcli = findViewById(R.id.codcli);
        nomcli = findViewById(R.id.nomcli);
        lat = findViewById(R.id.lat);
        lon = findViewById(R.id.lon);

        codcli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers, so one Enter press runs one lookup instead of two;
                // returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    ConsultaCliente();
                    return true;
                }
                return false;
            }
        });
        locationStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the picker started by ConsultaCliente; a cancelled pick leaves the
        // field as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            codcli.setText(data.getStringExtra("datos"));
            ConsultaCliente();
        }
    }

    public void ConsultaCliente() {
        // An empty field opens the picker instead of querying, passing coduso 2 to
        // ClientesActivity.
        if (codcli.getText().toString().equals("")) {
            Intent i = new Intent(this, ClientesActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        } else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getReadableDatabase();
            // RTRIM on the stored number lets padded values match what is typed, e.g. stored "100
            // " matches "100"; the row's CODCLIENTE, which can differ from that number, becomes
            // the key.
            Cursor fila = bd.rawQuery("select RTRIM(NOMBRE), RTRIM(APELLIDO), CODCLIENTE from CLIENTES where RTRIM(NUMCLIENTE)=?", new String[]{codcli.getText().toString()});
            if (fila.moveToFirst()) {
                nomcli.setText(fila.getString(0) + " " + fila.getString(1));
                CODCLIENTE = fila.getString(2);
            } else {
                // On a miss the field, name and key are all cleared so Guardar cannot save onto
                // the previously found client.
                codcli.setText("");
                nomcli.setText("...");
                CODCLIENTE = null;
                Toast.makeText(this, "No existe Cliente con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
        }
    }

    public void Guardar(View view) {
        // The text "..." in lat is taken as no fix yet; both a client and a fix are required.
        if (CODCLIENTE == null || lat.getText().toString().equals("...")) {
            Toast.makeText(this, "Elija un cliente y espere la ubicacion", Toast.LENGTH_SHORT).show();
            return;
        }
        // Day-month-year with 24-hour time; the same string goes to both writes.
        String FECGRACENSO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        Connection cnn = Main.ConexionBD();
        // A server error only shows a toast; the local update below still runs.
        if (Main.CONEX == 1) {
            try {
                PreparedStatement pst = cnn.prepareStatement("UPDATE CLIENTES SET GPS_LATITUD = ?, GPS_LONGITUD = ?, FECGRACENSO = ? WHERE CODCLIENTE = ?");
                pst.setString(1, lat.getText().toString());
                pst.setString(2, lon.getText().toString());
                pst.setString(3, FECGRACENSO);
                pst.setString(4, CODCLIENTE);
                pst.execute();
            } catch (SQLException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ContentValues registro = new ContentValues();
        registro.put("GPS_LATITUD", lat.getText().toString());
        registro.put("GPS_LONGITUD", lon.getText().toString());
        registro.put("FECGRACENSO", FECGRACENSO);
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        bd.update("CLIENTES", registro, "CODCLIENTE = ?", new String[]{CODCLIENTE});
        bd.close();
        Toast.makeText(this, Main.CONEX == 1 ? "CENSO GUARDADO Y ENVIADO !" : "CENSO GUARDADO EN EL DISPOSITIVO", Toast.LENGTH_SHORT).show();
    }

    public void locationStart() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the permission it asks for it under code 1000 and returns;
        // onRequestPermissionsResult calls back here once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Updates come about once a second with no minimum distance, so the labels refresh even
        // when standing still; they hold Java double text such as -25.2901, the exact strings
        // Guardar stores.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                lat.setText("" + loc.getLatitude());
                lon.setText("" + loc.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because a single permission was requested; a denial
        // registers no listener.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationStart();
        }
    }
}
