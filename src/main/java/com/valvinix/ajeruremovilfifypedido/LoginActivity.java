/*
 * Handles app start-up and login: it prepares the local SQLite configuration, gates the app behind
 * a one-time serial activation checked against a remote SQL Server, and signs in either the
 * configured admin or a vendor. onCreate runs the set-up steps in a fixed order. Vendor login
 * needs ConsultaVendedor to resolve the typed vendor number first, which fills coduser,
 * codvendedor and the name label. Ingresar then checks the admin pair, and otherwise the vendor
 * password loaded by consultaPass. Remote calls go through a MainActivity instance whose static
 * connection settings are filled by traerDatosIp.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoginActivity extends AppCompatActivity {
    /**
     * Never started as an activity here; used only for its static connection setters and
     * ConexionBD.
     */
    MainActivity Main = new MainActivity();
    private EditText user, pass, codven, passvendedor;
    private TextView nomven;
    /**
     * 0 while the serial is not activated, 1 once activated; it decides whether the serial dialog
     * appears and how the back key behaves.
     */
    public int bandserial;
    public String usuario, passusuario, coduser, codvendedor, codigoserial, contr;
    private String estadoserial, consulta,idserial;
    /**
     * Set by checkDataBase: true if the local database file could be opened read-only.
     */
    public boolean siconex;
    Statement st;
    private ImageButton buscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Checked before any of the calls below opens the database through AjerureSQLite.
        checkDataBase();
        if (siconex == false) {
            // With no database yet, a default CONFIGURACION row 1 is written so the later reads
            // find settings and an ACTIVADO_SERIAL of 0.
            insertarSERIALPRUEBA();
        }
        // Must precede any remote query, since ConexionBD builds its URL from the static fields
        // set here.
        traerDatosIp();
        ConsultarSERIAL();
        CrearCampoSiNoExiste();
        if (bandserial == 0) {
            // Shown only while ConsultarSERIAL reports no activation.
            createLoginDialogo();
        }
        user = findViewById(R.id.user);
        pass = findViewById(R.id.pass);
        codven = findViewById(R.id.codven);
        nomven = findViewById(R.id.nomven);
        buscar = findViewById(R.id.buscar);
        passvendedor = findViewById(R.id.codven2);
        user.requestFocus();
        // Enter on the vendor field runs the lookup; returning true consumes the key.
        codven.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ConsultaVendedor();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the vendor picker opened by ConsultaVendedor; the picked number comes
        // back in "datos" and is looked up again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("datos");
                codven.setText(result);
                ConsultaVendedor();
            }
        }
    }

    private void ConsultaVendedor() {
        // An empty code opens the picker instead of querying.
        if (codven.getText().toString().equals("")) {
            Intent i = new Intent(LoginActivity.this, VendedoresActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        } else {
            AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = Ajerure.getWritableDatabase();
            // Stored numbers are trimmed but the typed text is not, so input with spaces around it
            // does not match.
            Cursor fila = bd.rawQuery("select RTRIM(NUMVENDEDOR), RTRIM(DESVENDEDOR), CODVENDEDOR from VENDEDOR where RTRIM(NUMVENDEDOR)=?", new String[]{codven.getText().toString()});
            if (fila.moveToFirst()) {
                // coduser keeps the trimmed vendor number, while codvendedor keeps the internal
                // code that consultaPass needs.
                coduser = fila.getString(0);
                nomven.setText(fila.getString(1));
                codvendedor = fila.getString(2);
            } else {
                codven.setText("");
                nomven.setText("...");
                Toast.makeText(LoginActivity.this, "No existe Vendedor con el codigo ingresado", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(LoginActivity.this, VendedoresActivity.class);
                i.putExtra("coduso", 2);
                startActivityForResult(i, 1);
            }
            // Runs for both outcomes, so the password field appears even after a failed lookup.
            passvendedor.setVisibility(View.VISIBLE);
            buscar.setVisibility(View.INVISIBLE);
            fila.close();
            bd.close();
        }
    }

    public void Ingresar(View view) {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT USUARIO, PASSUSUARIO FROM CONFIGURACION", null);
        if (config.moveToFirst()) {
            usuario = config.getString(0);
            passusuario = config.getString(1);
        }
        // The admin pair from CONFIGURACION wins first; that path passes only "user", so
        // MainActivity gets no coduser.
        if (user.getText().toString().equals(usuario) && pass.getText().toString().equals(passusuario)) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("user", user.getText().toString());
            startActivity(i);
            finish();
        } else {
            // Loads contr for the current vendor; if it stays null, equals below is false and
            // login is refused.
            consultaPass();
            // "..." is the label set after a failed lookup, so it counts as no vendor chosen.
            if (codven.getText().toString().equals("") || nomven.getText().toString().equals("...")) {
                Toast.makeText(LoginActivity.this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
            } else {
                if (passvendedor.getText().toString().equals(contr)) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("user", codven.getText().toString() + " - " + nomven.getText().toString());
                    i.putExtra("coduser", coduser);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Contraseña o Vendedor incorrecto", Toast.LENGTH_SHORT).show();
                }
            }
        }
        config.close();
        bd.close();
    }

    public void Busqueda(View view) {
        ConsultaVendedor();
    }

    public void checkDataBase() {
        String myPath = LoginActivity.this.getDatabasePath("AjerureDB").toString();
        try {
            // Opening read-only does not create the file, so a missing database throws instead of
            // being made empty.
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(myPath,
                    null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            siconex = true;
        } catch (SQLiteException e) {
            siconex = false;
            Log.e("Error", "No existe la base de datos " + e.getMessage());
        }
    }
    public void createLoginDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogo_serial, null);
        builder.setView(dialogView);
        Button btnAceptar = (Button) dialogView.findViewById(R.id.buttonaceptar);
        final EditText serial = (EditText) dialogView.findViewById(R.id.serial_input);
        final AlertDialog dialog = builder.create();
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codigoserial = serial.getText().toString();
                if (codigoserial.equals("")) {
                    Toast.makeText(getApplicationContext(), "Ingrese un codigo serial", Toast.LENGTH_SHORT).show();
                } else {
                    // ESTADO null is read as "1", so a serial without a state counts as
                    // unavailable.
                    consulta = "SELECT RTRIM(isnull(ESTADO,1)) as ESTADO,CODIGOSERIAL AS CODIGOSERIAL FROM AJERURESERIALES WHERE RTRIM(ISNULL(dbo.fnLeeClave(CONVERT(VARBINARY(8000),NUMSERIAL ,0)),'')) = RTRIM(?)";
                    try {
                        PreparedStatement ps = Main.ConexionBD().prepareStatement(consulta);
                        st = ps;
                        ps.setString(1, codigoserial);
                        ResultSet rs = ps.executeQuery();
                        // Only the last matching row's state and code are kept.
                        while (rs.next()) {
                            estadoserial = rs.getString("ESTADO");
                            idserial = rs.getString("CODIGOSERIAL");
                        }
                    } catch (SQLException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The fields are set only when a row is read, so null here means no row has
                    // matched yet.
                    if (estadoserial == null) {
                        Toast.makeText(getApplicationContext(), "El codigo serial no existe", Toast.LENGTH_SHORT).show();
                    } else if (estadoserial.equals("1")) {
                        Toast.makeText(getApplicationContext(), "El codigo serial no esta disponible", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Any state other than "1" activates: the serial is marked used
                            // remotely, then the flag and serial id are stored locally.
                            consulta = "UPDATE AJERURESERIALES SET ESTADO = 1, FECACTIVACION = GETDATE() WHERE CODIGOSERIAL =" + idserial;
                            PreparedStatement comm = Main.ConexionBD().prepareStatement(consulta);
                            comm.executeUpdate();
                        } catch (SQLException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        bandserial = 1;
                        ConfirmarSERIAL();
                        Toast.makeText(getApplicationContext(), "CODIGO HABILITADO! BIENVENIDO", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // While not activated, back sends the task to the background instead of closing
                // the dialog.
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (bandserial == 0) {
                        moveTaskToBack(true);
                        return true;
                    }
                }
                return false;
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Before activation the task is moved to the background before the default back handling
        // runs.
        if (bandserial == 0) {
            moveTaskToBack(true);
        }
        super.onBackPressed();
    }

    public int ConsultarSERIAL() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String codconfiguracion = "1";
        // Only configuration row 1 is read; with no row, bandserial keeps its earlier value.
        Cursor config = bd.rawQuery("select ACTIVADO_SERIAL, FECACTIVACION, IDSERIAL from CONFIGURACION where CODCONFIGURACION = " + codconfiguracion, null);
        if (config.moveToFirst()) {
            bandserial = config.getInt(0);
        }
        config.close();
        bd.close();
        return (bandserial);
    }

    private void CrearCampoSiNoExiste() {
        SQLiteDatabase bd;
        Cursor cr;
        try {
            bd = new AjerureSQLite(this).getReadableDatabase();
            cr = bd.rawQuery("SELECT COUNT(*) AS EXISTE FROM pragma_table_info('PRODUCTOS') WHERE name='CANTIDADREPUESTO' ", null);
            if (cr.moveToFirst()) {
                int existe = cr.getInt(cr.getColumnIndex("EXISTE"));
                if (existe == 0) {
                    bd.execSQL("ALTER TABLE PRODUCTOS ADD CANTIDADREPUESTO NUMERIC (18,5)");
                }
            }
            cr.close();
            bd.close();
        } catch (Exception e) {
            // Any failure in the check or ALTER only shows a toast; start-up continues.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void ConfirmarSERIAL() {
        // Writes the activation state from the dialog into row 1; bandserial is 1 at that point.
        ContentValues valores = new ContentValues();
        valores.put("ACTIVADO_SERIAL", bandserial);
        valores.put("IDSERIAL", idserial);
        valores.put("FECACTIVACION", "SELECT date('now')");
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        try {
            bd.update("CONFIGURACION", valores, "CODCONFIGURACION = 1", null);
        } catch (SQLiteConstraintException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        bd.close();
    }

    public void insertarSERIALPRUEBA() {
        ContentValues valores = new ContentValues();
        // Row 1 is the only configuration row the other methods read by code.
        valores.put("CODCONFIGURACION", 1);
        valores.put("ACTIVADO_SERIAL", 0);
        valores.put("DIRECCIONIP", "203.0.113.10");
        valores.put("INSTANCIASQL", "EMPRESA_PRUEBA");
        valores.put("USUARIOSQL", "sa");
        valores.put("PASSSQL", "CHANGE_ME");
        valores.put("USUARIO", "admin");
        valores.put("PASSUSUARIO", "admin");
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        try {
            bd.insert("CONFIGURACION", null, valores);
        } catch (SQLiteConstraintException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        bd.close();
    }

    public void traerDatosIp() {
        String ip = null, basedatos = null, usuariobd = null, passbd = null;
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Reads the first row; with none, all four settings stay null and are still passed on.
        Cursor config = bd.rawQuery("SELECT DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION", null);
        if (config.moveToFirst()) {
            ip = config.getString(0);
            basedatos = config.getString(1);
            usuariobd = config.getString(2);
            passbd = config.getString(3);
        }
        config.close();
        bd.close();

        Main.setIp(ip);
        Main.setBasedatos(basedatos);
        Main.setUsuariobd(usuariobd);
        Main.setPassbd(passbd);
    }

    public void consultaPass() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Reset so a password from an earlier vendor cannot be reused.
        contr = null;
        // codvendedor comes from ConsultaVendedor; the vendor must also match the typed number,
        // and the password is read from that vendor's USUARIO row.
        Cursor config = bd.rawQuery("SELECT RTRIM(PASSUSUARIO) FROM USUARIO WHERE CODUSUARIO = (SELECT USUARIO FROM VENDEDOR WHERE CODVENDEDOR = " + codvendedor + " AND RTRIM(NUMVENDEDOR) = ?)", new String[]{codven.getText().toString()});
        if (config.moveToFirst()) {
            contr = config.getString(0);
        }
        config.close();
        bd.close();
    }
}
