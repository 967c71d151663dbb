/*
 * Tests of taking an order. They cover the header screen (seller, client, payment condition, GPS
 * position) and the detail screen (cart lines, discounts, totals, limits), through to saving the
 * order locally or sending it, plus the service that sends pending orders. cabeceraGuardada drives
 * the header and returns the intent for the detail screen. detalle opens that screen, agregar adds
 * one line, and guardar confirms the order. The two controller fields keep the screens so a test
 * can destroy them and check that their location listeners are released.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidoTest extends Dispositivo {

    /**
     * Kept so a test can pause, stop and destroy the header screen and then see that its location
     * listener is gone.
     */
    private ActivityController<PedidoActivity> pantallaCabecera;
    /**
     * Kept for the same reason for the detail screen and its network listener.
     */
    private ActivityController<PedidoDetalle> pantallaDetalle;

    /**
     * Opens the header screen as a seller login would leave it: "code - name" as user and code 1
     * as coduser.
     */
    private PedidoActivity cabecera() {
        Intent i = new Intent(app, PedidoActivity.class);
        i.putExtra("user", "1 - CARLOS LOPEZ");
        i.putExtra("coduser", "1");
        pantallaCabecera = Robolectric.buildActivity(PedidoActivity.class, i).setup();
        return pantallaCabecera.get();
    }

    /** The header of a sale to client 100 (list 1) or 200 (list 7), as PedidoActivity hands it on. */
    private Intent cabeceraGuardada(String cliente, boolean credito) {
        PedidoActivity pedido = cabecera();
        // The position is set before the client, so the header has a location when saved.
        ubicar(-25.2637, -57.5759);
        escribir(pedido, R.id.codcli, cliente);
        enter(pedido.findViewById(R.id.codcli));
        // Condition 1 is entered with Enter, so it is looked up at once.
        escribir(pedido, R.id.condpag, "1");
        enter(pedido.findViewById(R.id.condpag));
        if (credito) {
            pedido.findViewById(R.id.credito).performClick();
        }
        pedido.GuardarCabecera(null);
        // Answers yes to the dialog asking whether the order was made. That starts the detail
        // screen, whose intent is returned.
        boton(DialogInterface.BUTTON_POSITIVE);
        return siguiente(pedido);
    }

    private PedidoDetalle detalle(Intent cabecera) {
        // setup runs create, start and resume with the header's extras.
        pantallaDetalle = Robolectric.buildActivity(PedidoDetalle.class, cabecera).setup();
        return pantallaDetalle.get();
    }

    private static void agregar(PedidoDetalle detalle, String codigo, String cantidad) {
        // Each Enter runs the field's lookup: the code loads the product, and the quantity
        // computes the amount and discount. AddCarrito then adds the line.
        escribir(detalle, R.id.codprod, codigo);
        enter(detalle.findViewById(R.id.codprod));
        escribir(detalle, R.id.canprod, cantidad);
        enter(detalle.findViewById(R.id.canprod));
        detalle.AddCarrito(null);
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private static void guardar(PedidoDetalle detalle) {
        // Confirming opens one dialog after another, and both are answered yes. Any dialog after
        // them is left for the test to read.
        detalle.Confirmar(null);
        boton(DialogInterface.BUTTON_POSITIVE);
        boton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void laCabeceraJuntaVendedorClienteCondicionYUbicacion() {
        activado();
        sincronizado();
        PedidoActivity pedido = cabecera();
        // The seller name comes from coduser.
        assertEquals("CARLOS LOPEZ", texto(pedido, R.id.nomven));

        pedido.Busqueda(null);
        Intent clientes = siguiente(pedido);
        assertEquals(ClientesActivity.class.getName(), clientes.getComponent().getClassName());
        ClientesActivity lista = Robolectric.buildActivity(ClientesActivity.class, clientes).setup().get();
        // The list counts 2 clients in the synced data.
        assertEquals("CLIENTES: 2", texto(lista, R.id.clientes));
        ListView filas = lista.findViewById(R.id.ListViewClientes);
        filas.performItemClick(null, 1, 0);
        // receiveResult hands the chosen row back to the header, as onActivityResult would.
        shadowOf(pedido).receiveResult(clientes, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        assertEquals("MARIA GOMEZ", texto(pedido, R.id.nomcli));

        pedido.Busqueda2(null);
        Intent condiciones = siguiente(pedido);
        CondicionPagoActivity condicion = Robolectric.buildActivity(CondicionPagoActivity.class, condiciones).setup().get();
        ((ListView) condicion.findViewById(R.id.ListViewCondicion)).performItemClick(null, 1, 0);
        shadowOf(pedido).receiveResult(condiciones, Activity.RESULT_OK, shadowOf(condicion).getResultIntent());
        // This is row 1 of the condition list.
        assertEquals("CONTADO CON DESCUENTO", texto(pedido, R.id.despago));

        // codes typed without Enter: the condition is looked up on saving, a client must be first
        escribir(pedido, R.id.codcli, "100");
        escribir(pedido, R.id.condpag, "30");
        pedido.GuardarCabecera(null);
        // Saving with no client looked up fails, yet the typed condition 30 was still looked up.
        assertEquals("Hay parametros vacios", ShadowToast.getTextOfLatestToast());
        assertEquals("CREDITO 30 DIAS", texto(pedido, R.id.despago));
        escribir(pedido, R.id.codcli, "200");
        enter(pedido.findViewById(R.id.codcli));
        escribir(pedido, R.id.condpag, "8");
        // the vendor lookup that starts the location again keeps one listener
        enter(pedido.findViewById(R.id.codven));
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Starting location updates again through the seller lookup leaves exactly one GPS
        // listener.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        ubicar(-25.2637, -57.5759);
        // The header shows the simulated position.
        assertEquals("-25.2637", texto(pedido, R.id.lat));
        pedido.GuardarCabecera(null);
        assertEquals("Pudo realizar el pedido ?", mensaje());
        boton(DialogInterface.BUTTON_POSITIVE);
        Intent detalle = siguiente(pedido);
        assertEquals(PedidoDetalle.class.getName(), detalle.getComponent().getClassName());
        // The extras carry client code 1002, found for the typed 200, and list 7. They also carry
        // condition 8, typed without Enter and looked up on saving.
        assertEquals("1002", detalle.getStringExtra("codcliE"));
        assertEquals("7", detalle.getStringExtra("LISTA"));
        assertEquals("8", detalle.getStringExtra("Condicion"));
        // The regex drops a trailing point and zeros, so "5.0" and "5" both compare as "5".
        assertEquals("5", detalle.getStringExtra("condicporcen").replaceAll("\\.0*$", ""));
        assertEquals("-57.5759", detalle.getStringExtra("LON"));
        assertEquals("0", detalle.getStringExtra("codpag"));
        pantallaCabecera.pause().stop().destroy();
        // Destroying the screen removes its GPS listener.
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void sinPedidoElMotivoVaAlServidorOQuedaParaDespues() throws Exception {
        activado();
        sincronizado();
        PedidoActivity pedido = cabecera();
        escribir(pedido, R.id.codcli, "100");
        enter(pedido.findViewById(R.id.codcli));
        escribir(pedido, R.id.condpag, "1");
        enter(pedido.findViewById(R.id.condpag));
        pedido.GuardarCabecera(null);
        // The negative answer asks for a no-order reason from a list.
        boton(DialogInterface.BUTTON_NEGATIVE);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        assertEquals("GUARDADO Y ENVIADO !", ShadowToast.getTextOfLatestToast());
        // The server gives the reason code 2 and stores client 1001 and seller 1.
        assertEquals("2|1001|1", servidor("SELECT CODTIPONOTIFICACION||'|'||CODCLIENTE||'|'||CODVENDEDOR FROM NOTIFICACIONPRESUPUESTOVENTA WHERE CODNOTIFICACION = 2"));
        // The local row keeps the server's code 2, marked sent and dated today.
        assertEquals("2|1|" + HOY, local("SELECT CODNOTIFICACION||'|'||ENVIADO||'|'||FECHANOTIFICACION FROM NOTIFICACIONPRESUPUESTOVENTA"));

        sinConexion();
        pedido.GuardarCabecera(null);
        boton(DialogInterface.BUTTON_NEGATIVE);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("GUARDADO INTERNAMENTE, SE ENVIARA DESPUES !", ShadowToast.getTextOfLatestToast());
        // Offline, the next local code, 3, is used and the row stays unsent.
        assertEquals("3|1|0|" + HOY, local("SELECT CODNOTIFICACION||'|'||CODTIPONOTIFICACION||'|'||ENVIADO||'|'||FECHANOTIFICACION FROM NOTIFICACIONPRESUPUESTOVENTA WHERE CODNOTIFICACION = 3"));

        // the first reason on an empty server table takes code 1
        bd().execSQL("UPDATE CONFIGURACION SET DIRECCIONIP = ?", new Object[]{"127.0.0.1:" + puerto});
        // Logging in again reloads the live address.
        Robolectric.buildActivity(LoginActivity.class).setup();
        try (Connection c = servidor()) {
            c.createStatement().execute("DELETE FROM NOTIFICACIONPRESUPUESTOVENTA");
        }
        pedido.GuardarCabecera(null);
        boton(DialogInterface.BUTTON_NEGATIVE);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("GUARDADO Y ENVIADO !", ShadowToast.getTextOfLatestToast());
        // The server row takes code 1.
        assertEquals("1|1001", servidor("SELECT CODNOTIFICACION||'|'||CODCLIENTE FROM NOTIFICACIONPRESUPUESTOVENTA"));
    }

    @Test
    public void lasLineasSeGuardanYSeEnvianEnUnLote() throws Exception {
        activado();
        sincronizado();
        PedidoDetalle detalle = detalle(cabeceraGuardada("100", false));

        detalle.Busqueda(null);
        Intent elegir = siguiente(detalle);
        Activity productos = Robolectric.buildActivity(ProductosActivity.class, elegir).setup().get();
        ListView lista = productos.findViewById(R.id.ListViewProductos);
        // A product list row: discount, wholesale quantity, stock, price and the two box sizes,
        // joined with space-padded bars.
        assertEquals("7790001  |  GALLETITA DULCE  |  DTO : 10  |  Cant. May 24  |  Cant. Stock 120  |  Prec. 1.100  |  C. Cajita 12  |  C. Cerrada 48",
                lista.getItemAtPosition(0));
        lista.performItemClick(null, 0, 0);
        shadowOf(detalle).receiveResult(elegir, Activity.RESULT_OK, shadowOf(productos).getResultIntent());
        assertEquals("GALLETITA DULCE", texto(detalle, R.id.nomprod));
        assertEquals("1.100", texto(detalle, R.id.precprod));
        // 12 reach the 10 of the quantity discount: 3 % more
        escribir(detalle, R.id.canprod, "12");
        enter(detalle.findViewById(R.id.canprod));
        assertEquals("3", texto(detalle, R.id.descuento));
        // 12 × 1100 = 13200, and 3 % of that is 396, leaving 12.804.
        assertEquals("12.804", texto(detalle, R.id.improd));
        // Enter again gives the same discount, not a second one
        enter(detalle.findViewById(R.id.canprod));
        assertEquals("3", texto(detalle, R.id.descuento));
        assertEquals("396", texto(detalle, R.id.impdesc));
        detalle.AddCarrito(null);
        agregar(detalle, "7790002", "2");
        agregar(detalle, "7790003", "3");
        // The cart holds three lines.
        assertEquals("3", texto(detalle, R.id.cantidaddet));
        // 12.804 + 2 × 2100 + 3 × 500 = 18.504.
        assertEquals("18.504", texto(detalle, R.id.totalgral));

        guardar(detalle);
        assertEquals("PEDIDO GUARDADO Y ENVIADO !", ShadowToast.getTextOfLatestToast());
        // The detail screen closes after saving.
        assertTrue(detalle.isFinishing());
        // IVA 10: 1100 / 1.1 less 3 % = 970; IVA 5: 2100 / 1.05 = 2000; exenta: 500
        assertEquals("41|1500|15640|1760|1", local("SELECT NUMPEDIDO||'|'||TOTALEXENTA||'|'||TOTALGRAVADA||'|'||TOTALIVA||'|'||ENVIADO FROM PEDIDO"));
        assertEquals("3", local("SELECT COUNT(*) FROM PEDIDODETALLE WHERE CODPEDIDO = 1"));
        assertEquals("10|3|800|850|3", local("SELECT IVA||'|'||DESCUENTO||'|'||COSTOPROMEDIO||'|'||COSTOULTIMO||'|'||PORCENCOMI FROM PEDIDODETALLE WHERE CODPRODUCTO = 101"));
        // The settings keep the last number used, 41.
        assertEquals("41", local("SELECT INICIOFACTURA FROM CONFIGURACION"));
        // On the server, the order gets code 2 and counts its 3 lines.
        assertEquals("41|1500.00000|15640.00000|1760.00000|3", servidor("SELECT NUMPEDIDO||'|'||TOTALEXENTA||'|'||TOTALGRAVADA||'|'||TOTALIVA||'|'||CANTIDADDETALLE FROM PEDIDO WHERE CODPEDIDO = 2"));
        // GROUP_CONCAT with ORDER BY lists the lines by line number, each as product:quantity:net
        // price:IVA:discount.
        assertEquals("101:12.00000:970.00000:10.00000:3.00000,102:2.00000:2000.00000:5.00000:0.00000,103:3.00000:500.00000:0.00000:0.00000",
                servidor("SELECT GROUP_CONCAT(CODPRODUCTO||':'||CANTIDADPEDIDO||':'||PRECIOVENTANETO||':'||IVA||':'||[DESC] ORDER BY LINEANUMERO) FROM PEDIDODETALLE WHERE CODPEDIDO = 2"));
    }

    @Test
    public void laLista7LlevaDecimalesYSinConexionQuedaGuardado() {
        activado();
        sincronizado();
        Intent cabecera = cabeceraGuardada("200", false);
        // The header was saved while connected; the detail screen then opens offline.
        sinConexion();
        // a device whose locale writes decimals with a point
        Locale.setDefault(Locale.US);
        // no comprobante set and no exchange rate synced: the defaults apply
        bd().execSQL("UPDATE CONFIGURACION SET NUMSUCURSAL = NULL");
        bd().execSQL("DELETE FROM COTIZACION");
        PedidoDetalle detalle = detalle(cabecera);
        agregar(detalle, "7790001", "2");
        // Even under Locale.US the total keeps a comma: 2 × 13.75 = 27.5.
        assertEquals("27,5", texto(detalle, R.id.totalgral));
        guardar(detalle);
        assertEquals("GUARDADO, SE ENVIARA DESPUES !", ShadowToast.getTextOfLatestToast());
        // The order is in currency 2 with gravada 27.5 / 1.1 = 25 and IVA 2.5, and it is left
        // unsent.
        assertEquals("2|25|2.5|0", local("SELECT CODMONEDA||'|'||TOTALGRAVADA||'|'||TOTALIVA||'|'||ENVIADO FROM PEDIDO"));
        assertEquals("13.75", local("SELECT PRECIOVENTABRUTO FROM PEDIDODETALLE"));
        // With no comprobante set and no rate synced, the order still gets 108 and 6059.
        assertEquals("108|6059", local("SELECT CODCOMPROBANTE||'|'||COTIZACION2 FROM PEDIDO"));
    }

    @Test
    public void seQuitanYSeCorrigenLineas() {
        activado();
        sincronizado();
        PedidoDetalle detalle = detalle(cabeceraGuardada("100", false));
        agregar(detalle, "7790002", "2");
        agregar(detalle, "7790003", "3");
        ListView carrito = detalle.findViewById(R.id.carrito);

        // A long press on the first line, 7790002, then yes removes it.
        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", texto(detalle, R.id.cantidaddet));
        // Only 3 × 500 remains.
        assertEquals("1.500", texto(detalle, R.id.totalgral));
        assertTrue(((String) carrito.getItemAtPosition(0)).startsWith("1 | 7790003"));

        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
        // The negative answer loads the line back into the fields and takes it out of the cart.
        boton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("7790003", texto(detalle, R.id.codprod));
        assertEquals("3", texto(detalle, R.id.canprod));
        assertEquals(0, carrito.getCount());
    }

    @Test
    public void noAceptaMasDe25Lineas() {
        activado();
        sincronizado();
        for (int n = 1; n <= 26; n++) {
            // Adds 26 extra products, codes 501 to 526 with barcodes 551 to 5526, each priced 100
            // in list 1.
            bd().execSQL("INSERT INTO PRODUCTOS (CODPRODUCTO, CODIVA, CODMONEDA, DESPRODUCTO, CODIGOBARRA, ULTIMOCOSTO, COSTOPP, CANTIDAD, PORCENCANTIDAD) VALUES (?, 1, 1, 'ITEM', ?, 1, 1, 100, 0)", new Object[]{500 + n, "55" + n});
            bd().execSQL("INSERT INTO PRECIO (CODTIPOCLIENTE, CODSUCURSAL, CODPRODUCTO, CODMONEDA, CODEMPRESA, PRECIOVENTA, CODLISTA) VALUES (1, 1, ?, 1, 1, 100, 1)", new Object[]{500 + n});
        }
        PedidoDetalle detalle = detalle(cabeceraGuardada("100", false));
        for (int n = 1; n <= 26; n++) {
            agregar(detalle, "55" + n, "1");
        }
        // The 26th line is refused with a dialog.
        assertEquals("Ya tiene 25 detalles agregados", mensaje());
        assertEquals(25, ((ListView) detalle.findViewById(R.id.carrito)).getCount());
        assertEquals("25", texto(detalle, R.id.cantidaddet));
    }

    @Test
    public void aCreditoPreguntaSiSuperaElLimite() {
        activado();
        sincronizado();
        // Client 200, on credit.
        PedidoDetalle detalle = detalle(cabeceraGuardada("200", true));
        agregar(detalle, "7790001", "1");
        guardar(detalle);
        // A single line is enough to pass this client's credit limit.
        assertEquals("Este pedido supera el Limite de Crédito, ¿Desea continuar?", mensaje());
        boton(DialogInterface.BUTTON_NEGATIVE);
        // Declining saves nothing.
        assertEquals("0", local("SELECT COUNT(*) FROM PEDIDO"));
        // ValidarVenta runs the save check again, and this time the answer is yes.
        detalle.ValidarVenta();
        boton(DialogInterface.BUTTON_POSITIVE);
        // The credit order is saved with MODALIDADPAGO 1.
        assertEquals("1", local("SELECT MODALIDADPAGO FROM PEDIDO"));
    }

    @Test
    public void sinUbicacionOfreceReintentar() {
        activado();
        sincronizado();
        Intent cabecera = cabeceraGuardada("100", false);
        // the header had no fix yet
        cabecera.putExtra("LAT", "...");
        cabecera.putExtra("LON", "...");
        PedidoDetalle detalle = detalle(cabecera);
        agregar(detalle, "7790001", "1");
        guardar(detalle);
        // Saving with no position shows this dialog and disables the save button.
        assertEquals("No se encuentra localizacion", mensaje());
        assertFalse(detalle.findViewById(R.id.imageButton5).isEnabled());
        boton(DialogInterface.BUTTON_POSITIVE);
        // Retrying re-enables the button and leaves exactly one network location listener.
        assertTrue(detalle.findViewById(R.id.imageButton5).isEnabled());
        assertEquals("0", local("SELECT COUNT(*) FROM PEDIDO"));
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        ubicar(-25.3, -57.6);
        guardar(detalle);
        // With a position, the order saves with the new latitude.
        assertEquals("-25.3", local("SELECT GPS_LATITUD FROM PEDIDO"));
        pantallaDetalle.pause().stop().destroy();
        // Destroying the screen removes the network listener.
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void elServicioEnviaCadaPedidoPendienteConSusLineas() throws Exception {
        activado();
        pedidoPendiente("1", "41");
        pedidoPendiente("2", "42");
        Intent i = new Intent(app, EnviarVentaService.class);
        i.putExtra("hayEnvio", "1");
        // hayEnvio holds a pending order's local code. startCommand runs the service as if it had
        // been started.
        Robolectric.buildService(EnviarVentaService.class, i).create().startCommand(0, 1);
        idle();
        assertEquals("0", local("SELECT COUNT(*) FROM PEDIDO WHERE ENVIADO = 0"));
        // Both pending orders reach the server and get codes 2 and 3.
        assertEquals("2|3", servidor("SELECT COUNT(*)||'|'||MAX(CODPEDIDO) FROM PEDIDO WHERE NUMPEDIDO IN (41, 42)"));
        // the line was saved with last cost 850 and average cost 800
        assertEquals("101:2.00000:1000.00000:10.00000:800.00000:850.00000:0.00000:3.00000", servidor("SELECT CODPRODUCTO||':'||CANTIDADPEDIDO||':'||PRECIOVENTANETO||':'||IVA||':'||COSTOPROMEDIO||':'||COSTOULTIMO||':'||[DESC]||':'||PORCENCOMI FROM PEDIDODETALLE WHERE CODPEDIDO = 3"));
    }
}
