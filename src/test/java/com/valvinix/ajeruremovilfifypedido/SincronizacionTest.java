/*
 * Runs the Sincronizacion activity under Robolectric against the server database and checks both
 * the counts it shows on screen and the rows it leaves in the local database. Each test first
 * calls activado(), then starts the activity through sincronizar, which passes a user code and the
 * ticked checkboxes as extras. The second test changes server rows between two runs to check what
 * a later run brings. The third test covers an inactive seller and a lost connection.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SincronizacionTest extends Dispositivo {

    /**
     * Each number n becomes the boolean extra "checkBox"+n set to true, so the order of the
     * numbers does not matter, and a null coduser is still put as an extra. idle() runs before
     * returning so the caller reads the views after the posted work has run.
     */
    private Sincronizacion sincronizar(String coduser, int... casillas) {
        Intent i = new Intent(app, Sincronizacion.class);
        i.putExtra("coduser", coduser);
        for (int n : casillas) {
            i.putExtra("checkBox" + n, true);
        }
        Sincronizacion sinc = Robolectric.buildActivity(Sincronizacion.class, i).setup().get();
        idle();
        return sinc;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String texto(Sincronizacion sinc, int id) {
        return ((TextView) sinc.findViewById(id)).getText().toString();
    }

    @Test
    public void traeLasTablasMaestrasYElStockPorSucursal() {
        activado();
        // Boxes 1 to 16 are all ticked and no user code is given, so this is a full first run.
        Sincronizacion sinc = sincronizar(null, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);

        assertEquals("Sincronizacion Exitosa", texto(sinc, R.id.error));
        assertEquals("Ingresados: 2", texto(sinc, R.id.ingven));
        assertEquals("Ingresados: 3", texto(sinc, R.id.ingpro));
        assertEquals("Ingresados: 2", texto(sinc, R.id.ingcli));
        assertEquals("Ingresados: 6", texto(sinc, R.id.ingpre));
        // only the active products of branch 003, only the clients of seller 1
        assertEquals("101,102,103", local("SELECT group_concat(CODPRODUCTO) FROM (SELECT CODPRODUCTO FROM PRODUCTOS ORDER BY 1)"));
        assertEquals("1001,1002", local("SELECT group_concat(CODCLIENTE) FROM (SELECT CODCLIENTE FROM CLIENTES ORDER BY 1)"));
        // Four columns of product 101 are joined with '|' so one assertion checks the stock values
        // read per branch together.
        assertEquals("120|15|7|300", local("SELECT CANTIDADSTOCK||'|'||EMPREUSUPP||'|'||CANTIDADREPUESTO||'|'||ORDPRE FROM PRODUCTOS WHERE CODPRODUCTO = 101"));
        assertEquals("7300", local("SELECT FACTORVENTA FROM COTIZACION"));
        assertEquals("1234", local("SELECT PASSUSUARIO FROM USUARIO WHERE CODUSUARIO = 1"));

        // leaving with Home lets the screen go dark
        Robolectric.buildActivity(Sincronizacion.class, new Intent(app, Sincronizacion.class).putExtra("coduser", "1")).setup()
                .pause().saveInstanceState(new Bundle()).stop();
        // The latest wake lock must no longer be held once the activity has gone through pause,
        // save and stop.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void unaSegundaVueltaTraeSoloLoGrabadoDespues() throws Exception {
        activado();
        // The second run logs in with "17", which matches this NUMVENDEDOR and not any
        // CODVENDEDOR.
        try (Connection c = servidor()) {
            // an active seller whose number is not its code; login hands on the number
            c.createStatement().execute("INSERT INTO VENDEDOR (CODVENDEDOR, NUMVENDEDOR, USUARIO, DESVENDEDOR, FECGRA, PORCENCOMI, ESTADOVENDEDOR) VALUES (7, '17', 1, 'JUAN PAEZ', '2026-12-01 08:00:00', 1, 0)");
        }
        // The first run loads sellers, products and their related tables so the second run has
        // rows to compare against.
        sincronizar(null, 3, 2, 4);
        // Every change here carries a FECGRA later than the rows of the first run. One new seller
        // and one changed seller should give one insert and one update. Product 103 and the branch
        // row of product 102 should give two product updates.
        try (Connection c = servidor()) {
            c.createStatement().execute("UPDATE PRODUCTOS SET DESPRODUCTO = 'ARROZ 5 KG', FECGRA = '2026-12-05 12:00:00' WHERE CODPRODUCTO = 103");
            c.createStatement().execute("INSERT INTO PRECIO (CODTIPOCLIENTE, CODSUCURSAL, CODPRODUCTO, CODMONEDA, CODUSUARIO, CODEMPRESA, PRECIOVENTA, CODLISTA, ESTADO, FECGRA) VALUES (2, 1, 101, 1, 1, 1, 950, 1, 1, '2026-12-05 12:00:00')");
            c.createStatement().execute("UPDATE VENDEDOR SET DESVENDEDOR = 'CARLOS A. LOPEZ', FECGRA = '2026-12-02 09:30:00' WHERE CODVENDEDOR = 1");
            c.createStatement().execute("INSERT INTO VENDEDOR (CODVENDEDOR, NUMVENDEDOR, USUARIO, DESVENDEDOR, FECGRA, PORCENCOMI, ESTADOVENDEDOR) VALUES (3, '3', 1, 'LUCIA SOSA', '2026-12-03 10:00:00', 1, 0)");
            c.createStatement().execute("UPDATE PRODUCTOSUCURSAL SET FECGRA = '2026-12-05 11:00:00' WHERE CODPRODUCTO = 102 AND CODSUCURSAL = 1");
        }
        Sincronizacion sinc = sincronizar("17", 3, 2, 4);

        assertEquals("En dispositivo: 3", texto(sinc, R.id.disven));
        assertEquals("Ingresados: 1", texto(sinc, R.id.ingven));
        assertEquals("Actualizados: 1", texto(sinc, R.id.actven));
        assertEquals("CARLOS A. LOPEZ", local("SELECT DESVENDEDOR FROM VENDEDOR WHERE CODVENDEDOR = 1"));
        assertEquals("Ingresados: 0", texto(sinc, R.id.ingpro));
        assertEquals("Actualizados: 2", texto(sinc, R.id.actpro));
        assertEquals("ARROZ 5 KG", local("SELECT DESPRODUCTO FROM PRODUCTOS WHERE CODPRODUCTO = 103"));
        // a price for another client type stands beside the first one
        assertEquals("1:1000|2:950", local("SELECT group_concat(CODTIPOCLIENTE||':'||PRECIOVENTA, '|') FROM (SELECT * FROM PRECIO WHERE CODPRODUCTO = 101 AND CODLISTA = 1 ORDER BY CODTIPOCLIENTE)"));
    }

    @Test
    public void rechazaAlVendedorInactivoYAvisaSinConexion() {
        activado();
        // A first run without a user fills the local seller table, so the next run can look up
        // seller "2". The test expects that seller to be rejected as inactive.
        sincronizar(null, 3);
        Sincronizacion sinc = sincronizar("2", 3);
        assertEquals("Favor ingrese con un vendedor activo", ShadowToast.getTextOfLatestToast());
        // The rejection shows only as a toast, and the error view stays empty.
        assertEquals("", texto(sinc, R.id.error));

        sinConexion();
        // An active seller is used here, so the only expected failure is the missing connection.
        sinc = sincronizar("1", 3);
        assertEquals("NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR", texto(sinc, R.id.error));
    }
}
