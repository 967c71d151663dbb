/*
 * Drives the settings screens end to end and checks what lands in the local CONFIGURACION, PEDIDO,
 * CLIENTES and PRODUCTOS tables and on the server. Each test first calls activado, and most also
 * call sincronizado, before building the screen under test with Robolectric. Pickers are built
 * from the intent the screen started, and their result is fed back with receiveResult.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AjustesTest extends Dispositivo {

    @Test
    public void elAdminCambiaLaCuentaYElComprobanteDeImpresion() {
        activado();
        sincronizado();
        Configuraciones ajustes = Robolectric.buildActivity(Configuraciones.class,
                new Intent(app, Configuraciones.class).putExtra("user", "admin")).setup().get();
        View cuenta = ajustes.getSupportFragmentManager().findFragmentById(R.id.cuenta).getView();
        // The account fragment starts with code 1; changing the branch code to 012 and confirming
        // stores it, keeps ESVENDEDOR at 1 and hides the save button again.
        assertEquals("1", ((TextView) cuenta.findViewById(R.id.codigo)).getText().toString());
        cuenta.findViewById(R.id.modificar).performClick();
        ((EditText) cuenta.findViewById(R.id.codsucursal)).setText("012");
        cuenta.findViewById(R.id.guardar).performClick();
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("012|1", local("SELECT CODIGOSUCURSAL||'|'||ESVENDEDOR FROM CONFIGURACION"));
        assertEquals(View.GONE, cuenta.findViewById(R.id.guardar).getVisibility());

        View impresion = ajustes.getSupportFragmentManager().findFragmentById(R.id.impresion).getView();
        // In the print fragment the codsucursal field holds the voucher number, 10 at first.
        assertEquals("10", ((TextView) impresion.findViewById(R.id.codsucursal)).getText().toString());
        impresion.findViewById(R.id.modificar).performClick();
        EditText comprobante = impresion.findViewById(R.id.codsucursal);
        comprobante.setText("");
        // Enter on the emptied field must start an activity, whose intent siguiente supplies for
        // building the picker.
        enter(comprobante);
        Intent elegir = siguiente(ajustes);
        Activity lista = Robolectric.buildActivity(ComprobanteActivity.class, elegir).setup().get();
        ((ListView) lista.findViewById(R.id.ListViewComprobantes)).performItemClick(null, 1, 0);
        // Robolectric does not route results between separately built activities, so the picker's
        // result is handed to the settings screen by hand.
        shadowOf(ajustes).receiveResult(elegir, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        assertEquals("11", comprobante.getText().toString());
        ((EditText) impresion.findViewById(R.id.empresa)).setText("AJERURE S.A.");
        impresion.findViewById(R.id.guardar).performClick();
        boton(DialogInterface.BUTTON_POSITIVE);
        // The stored NUMSUCURSAL differs from the number shown: picking 11 stores 109, and typing
        // 10 later stores 108.
        assertEquals("109|AJERURE S.A.|012", local("SELECT NUMSUCURSAL||'|'||DESEMPRESA||'|'||CODIGOSUCURSAL FROM CONFIGURACION"));

        // backing out of the picker changes nothing; a number typed without Enter is the one saved
        impresion.findViewById(R.id.modificar).performClick();
        comprobante.setText("");
        enter(comprobante);
        // A cancelled result with no data must leave the emptied field untouched.
        shadowOf(ajustes).receiveResult(siguiente(ajustes), Activity.RESULT_CANCELED, null);
        comprobante.setText("10");
        impresion.findViewById(R.id.guardar).performClick();
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("108", local("SELECT NUMSUCURSAL FROM CONFIGURACION"));
    }

    @Test
    public void laAdministracionCambiaElEstadoYVaciaLasTablasElegidas() {
        activado();
        sincronizado();
        pedidoPendiente("1", "41");
        ConfigAvanzada avanzada = Robolectric.buildActivity(ConfigAvanzada.class,
                new Intent(app, ConfigAvanzada.class).putExtra("user", "admin")).setup().get();
        ListView lista = avanzada.findViewById(R.id.lista);
        // The pending order 41 appears first; a long press and confirmation mark it sent.
        assertTrue(((String) lista.getItemAtPosition(0)).startsWith("41  |  0  |  2200"));
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", local("SELECT ENVIADO FROM PEDIDO"));

        assertTrue(avanzada.findViewById(R.id.vaciar).isEnabled());
        avanzada.findViewById(R.id.vaciar).performClick();
        View dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CheckBox) dialogo.findViewById(R.id.clientes)).setChecked(true);
        dialogo.findViewById(R.id.confirmar).performClick();
        assertEquals("Se eliminaran datos de la BD ¿Está Seguro?", mensaje());
        boton(DialogInterface.BUTTON_POSITIVE);
        // Only clients were ticked, so the client count drops to 0 and the 3 products remain.
        assertEquals("0|3", local("SELECT (SELECT COUNT(*) FROM CLIENTES)||'|'||(SELECT COUNT(*) FROM PRODUCTOS)"));
    }

    @Test
    public void soloElAdminPuedeVaciar() {
        activado();
        ConfigAvanzada avanzada = Robolectric.buildActivity(ConfigAvanzada.class,
                new Intent(app, ConfigAvanzada.class).putExtra("user", "1 - CARLOS LOPEZ").putExtra("coduser", "1")).setup().get();
        // A user other than admin gets the empty button disabled.
        assertFalse(avanzada.findViewById(R.id.vaciar).isEnabled());
    }

    @Test
    public void elCensoGuardaLaUbicacionDelCliente() throws Exception {
        activado();
        sincronizado();
        CensoActivity censo = Robolectric.buildActivity(CensoActivity.class,
                new Intent(app, CensoActivity.class).putExtra("user", "admin")).setup().get();
        EditText cliente = censo.findViewById(R.id.codcli);
        enter(cliente);
        // Enter on an empty client field starts ClientesActivity.
        assertEquals(ClientesActivity.class.getName(), siguiente(censo).getComponent().getClassName());
        cliente.setText("100");
        enter(cliente);
        assertEquals("JUAN PEREZ", ((TextView) censo.findViewById(R.id.nomcli)).getText().toString());
        censo.Guardar(null);
        assertEquals("Elija un cliente y espere la ubicacion", ShadowToast.getTextOfLatestToast());
        // Without a fix Guardar refuses, and client 1001, number 100, keeps no latitude.
        assertNull(local("SELECT GPS_LATITUD FROM CLIENTES WHERE CODCLIENTE = 1001"));

        ubicar(-25.2901, -57.6102);
        censo.Guardar(null);
        assertEquals("-25.2901|-57.6102", local("SELECT GPS_LATITUD||'|'||GPS_LONGITUD FROM CLIENTES WHERE CODCLIENTE = 1001"));
        // The server copy must carry the same coordinates and today's date in FECGRACENSO.
        assertEquals("-25.2901|-57.6102|" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                servidor("SELECT GPS_LATITUD||'|'||GPS_LONGITUD||'|'||CAST(FECGRACENSO AS DATE) FROM CLIENTES WHERE CODCLIENTE = 1001"));
    }
}
