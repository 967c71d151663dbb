/*
 * Shared base for the Robolectric tests. Before each test it makes sure an H2 server runs over TCP
 * in this JVM in SQL Server mode, wipes it, and reloads the schema and data from the stubs
 * scripts. It then resets static app state, the locale, how AsyncTask work runs and the location
 * permission. Subclasses call activado first to store a device configuration aimed at that server.
 * The other helpers seed local rows, push GPS positions, press dialog buttons, and read back one
 * value from either the device's SQLite (local) or the server (servidor).
 */
package com.valvinix.ajeruremovilfifypedido;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the SQL Server stand-in started in this process on a free port and loaded anew
 * before each test, and a device activated earlier whose settings point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Dispositivo {

    /**
     * Static, so the server is started only once per JVM. Zero means it has not started yet; every
     * later test reuses the same port.
     */
    static int puerto;
    /**
     * Today in dd-MM-yyyy, fixed when the class loads. The seeded rows and the expected list rows
     * are built from it.
     */
    static final String HOY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    Application app;

    @Before
    public void prepararServidor() throws Exception {
        if (puerto == 0) {
            // Binding port 0 lets the OS pick a free port. The socket closes at once so the H2
            // server can bind that same port.
            try (ServerSocket libre = new ServerSocket(0)) {
                puerto = libre.getLocalPort();
            }
            // -ifNotExists lets a remote client create the in-memory database on its first
            // connect.
            Server.createTcpServer("-tcpPort", String.valueOf(puerto), "-ifNotExists").start();
        }
        try (Connection c = servidor()) {
            // Every test starts from the same server contents: all objects are dropped, then both
            // scripts rerun. The script paths are relative to the test run's working directory.
            c.createStatement().execute("DROP ALL OBJECTS");
            RunScript.execute(c, new FileReader("stubs/sql/esquema.sql"));
            RunScript.execute(c, new FileReader("stubs/sql/datos.sql"));
        }
        app = RuntimeEnvironment.getApplication();
        // Paraguayan Spanish formatting, so amounts print with a dot for thousands, such as 1.100,
        // as the expected strings assume.
        Locale.setDefault(new Locale("es", "PY"));
        // A static field keeps its value across tests in one JVM, so it is reset here.
        MainActivity.bandera = 0;
        // AsyncTask work runs synchronously on the calling thread, so a click that starts a task
        // has finished, toasts included, when performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static Connection servidor() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the loaded
        // data is still there when the app connects. Host, port, database name and credentials
        // match what activado stores.
        return DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + puerto
                + "/mem:EMPRESA_PRUEBA;MODE=MSSQLServer;DB_CLOSE_DELAY=-1", "sa", "CHANGE_ME");
    }

    static String servidor(String consulta) throws Exception {
        try (Connection c = servidor()) {
            ResultSet rs = c.createStatement().executeQuery(consulta);
            // Only the first column of the first row is returned; null when the query yields no
            // row.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** A device activated earlier, its settings pointing at the stand-in; login loads them. */
    void activado() {
        ContentValues config = new ContentValues();
        config.put("CODCONFIGURACION", 1);
        config.put("ACTIVADO_SERIAL", 1);
        config.put("DIRECCIONIP", "127.0.0.1:" + puerto);
        config.put("INSTANCIASQL", "EMPRESA_PRUEBA");
        config.put("USUARIOSQL", "sa");
        config.put("PASSSQL", "CHANGE_ME");
        config.put("USUARIO", "admin");
        config.put("PASSUSUARIO", "admin");
        config.put("CODIGOSUCURSAL", "003");
        config.put("CODIGOVENDEDOR", "1");
        config.put("NUMSUCURSAL", "108");
        config.put("INICIOFACTURA", "40");
        // The row is written before any login screen runs, so the login built next finds an
        // activated device instead of asking for a serial.
        bd().insert("CONFIGURACION", null, config);
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** The settings point where nothing listens; the next login loads them. */
    void sinConexion() {
        // Port 1 on loopback has no listener, so every connection attempt fails.
        bd().execSQL("UPDATE CONFIGURACION SET DIRECCIONIP = '127.0.0.1:1'");
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** An order saved on the device and not sent, with one line, as PedidoDetalle saves it. */
    void pedidoPendiente(String codigo, String numero) {
        AjerureSQLite admin = new AjerureSQLite(app);
        // codigo is the local order code and numero the order number. Both date slots hold today,
        // so the history screens' day filters pick the order up.
        admin.InsertPedidoCab(codigo, "1", "108", "1001", "1", "11", "1", "1", numero, HOY, "0", "0", "2000", "200", "0",
                "1", "7300", "0", "1", "0", "1", HOY + " 09:00:00", null, null, "", "1", "-25.3", "-57.6", "0", null, "1",
                null, null, "1", null, null, null, "0");
        // One line for product 101: quantity 2 at 1100, so the order totals 2 × 1100 = 2200. The
        // send tests expect the later values on the server as IVA 10, discount 0, commission 3,
        // average cost 800 and last cost 850.
        admin.InsertPedidoDet("101", codigo, "1", "1", "2", "1100", "1000", "1100", "850", "10", "0", "3", "800");
    }

    void ubicar(double latitud, double longitud) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        // A current time keeps the position from looking stale.
        fijo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        // Runs whatever the location listener posted to the main looper.
        idle();
    }

    /** Presses a button of the dialog on top, framework or support. */
    static void boton(int cual) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The framework and support AlertDialog classes are separate types, so the cast must match
        // the class actually shown.
        if (dialogo instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialogo).getButton(cual).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialogo).getButton(cual).performClick();
        }
        idle();
    }

    static String mensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** The admin's first sync of every table, from the main menu. */
    void sincronizado() {
        Intent i = new Intent(app, Sincronizacion.class);
        // Extras checkBox1 to checkBox16, all set true.
        for (int n = 1; n <= 16; n++) {
            i.putExtra("checkBox" + n, true);
        }
        Robolectric.buildActivity(Sincronizacion.class, i).setup();
        idle();
    }

    SQLiteDatabase bd() {
        // A new helper on each call; getWritableDatabase creates or upgrades the local schema when
        // needed.
        return new AjerureSQLite(app).getWritableDatabase();
    }

    String local(String consulta) {
        Cursor c = bd().rawQuery(consulta, null);
        String valor = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return valor;
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including those posted by the step
        // just done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void enter(View campo) {
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    static Intent siguiente(Activity pantalla) {
        // Takes the next started activity off Robolectric's queue, so each call returns a later
        // intent, or null once none is left.
        return shadowOf(pantalla).getNextStartedActivity();
    }
}
