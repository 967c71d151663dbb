/*
 * Tests of the history screens. They cover the day's unsent orders and no-order reasons listed by
 * date and filter, and sending them to the server as a batch, one by one, or from the
 * notifications screen once a connection exists. They also cover reopening an order from the day's
 * detail list. Each test activates the device, seeds rows through Dispositivo, opens a screen with
 * Robolectric, and checks list rows, toasts, and rows in both databases.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistorialTest extends Dispositivo {

    /**
     * The date field takes digits only, so dd-MM-yyyy loses its dashes and becomes eight digits.
     * Choosing a spinner position then applies the filter, and idle lets the list refresh.
     */
    private static void filtrar(android.app.Activity pantalla, String fecha, int opcion) {
        escribir(pantalla, R.id.fecha, fecha.replace("-", ""));
        ((Spinner) pantalla.findViewById(R.id.filtro)).setSelection(opcion);
        idle();
    }

    /** A no-order reason stored while offline, as PedidoActivity stores it. */
    private void motivoPendiente() {
        // ENVIADO 0 marks the reason as unsent. FECGRA holds today with a time; FECHANOTIFICACION
        // holds today alone, the value the list rows show.
        bd().execSQL("INSERT INTO NOTIFICACIONPRESUPUESTOVENTA (CODNOTIFICACION, CODTIPONOTIFICACION, CODVENDEDOR, CODCLIENTE, CODUSUARIO, CODEMPRESA, GPS_LATITUD, GPS_LONGITUD, FECGRA, ENVIADO, FECHANOTIFICACION) VALUES (1, 2, 1, 1002, 1, 0, '-25.3', '-57.6', ?, 0, ?)",
                new Object[]{HOY + " 10:15:00", HOY});
    }

    @Test
    public void losPedidosNoEnviadosDelDiaSeEnvian() throws Exception {
        activado();
        sincronizado();
        pedidoPendiente("1", "41");
        pedidoPendiente("2", "42");
        HistorialPedido historial = Robolectric.buildActivity(HistorialPedido.class).setup().get();
        // Pedidos is called directly with a null view. The intent it starts is read back and used
        // to open the orders screen.
        historial.Pedidos(null);
        HistorialPedido_Pedido pedidos = Robolectric.buildActivity(HistorialPedido_Pedido.class, siguiente(historial)).setup().get();

        // Filter position 3 with today's date lists both seeded orders and shows the send button.
        filtrar(pedidos, HOY, 3);
        assertEquals(2, ((ListView) pedidos.findViewById(R.id.lista)).getCount());
        assertEquals(View.VISIBLE, pedidos.findViewById(R.id.enviar).getVisibility());
        pedidos.findViewById(R.id.enviar).performClick();
        assertEquals("PEDIDO ENVIADO !", ShadowToast.getTextOfLatestToast());
        // After the batch send, no local order is left unsent, and orders 41 and 42 exist on the
        // server dated today.
        assertEquals("0", local("SELECT COUNT(*) FROM PEDIDO WHERE ENVIADO = 0"));
        assertEquals("2", servidor("SELECT COUNT(*) FROM PEDIDO WHERE NUMPEDIDO IN (41, 42) AND FECHAPEDIDO = CURRENT_DATE"));
        // The sent orders get server codes above 1, so this counts exactly their one line each.
        assertEquals("2", servidor("SELECT COUNT(*) FROM PEDIDODETALLE WHERE CODPEDIDO > 1"));
        // The line arrives with the IVA, discount, commission and both costs that pedidoPendiente
        // stored.
        assertEquals("10.00000:0.00000:3.00000:800.00000:850.00000", servidor("SELECT IVA||':'||[DESC]||':'||PORCENCOMI||':'||COSTOPROMEDIO||':'||COSTOULTIMO FROM PEDIDODETALLE WHERE CODPEDIDO = 2"));
    }

    @Test
    public void elEnvioUnoPorUnoMandaElPedidoEnteroONada() throws Exception {
        activado();
        pedidoPendiente("1", "41");
        HistorialPedido_Pedido pedidos = Robolectric.buildActivity(HistorialPedido_Pedido.class).setup().get();
        filtrar(pedidos, HOY, 3);
        // Enviar_original sends the listed orders one at a time.
        pedidos.Enviar_original(null);
        assertEquals("PEDIDO ENVIADO !", ShadowToast.getTextOfLatestToast());
        assertEquals("10.00000:0.00000:3.00000:800.00000:850.00000", servidor("SELECT IVA||':'||[DESC]||':'||PORCENCOMI||':'||COSTOPROMEDIO||':'||COSTOULTIMO FROM PEDIDODETALLE WHERE CODPEDIDO = 2"));

        // lines the server cannot take leave no header behind
        pedidoPendiente("2", "42");
        try (Connection c = servidor()) {
            // With the detail table gone, the server rejects the line insert.
            c.createStatement().execute("DROP TABLE PEDIDODETALLE");
        }
        pedidos = Robolectric.buildActivity(HistorialPedido_Pedido.class).setup().get();
        filtrar(pedidos, HOY, 3);
        pedidos.Enviar_original(null);
        // The header of order 42 must not stay on the server either. The local row stays unsent so
        // it can be tried again.
        assertEquals("0", servidor("SELECT COUNT(*) FROM PEDIDO WHERE NUMPEDIDO = 42"));
        assertEquals("0", local("SELECT ENVIADO FROM PEDIDO WHERE NUMPEDIDO = 42"));
    }

    @Test
    public void losMotivosSinGuardarSeListanConSuDia() {
        activado();
        motivoPendiente();
        HistorialPedido_Pedido pedidos = Robolectric.buildActivity(HistorialPedido_Pedido.class).setup().get();
        filtrar(pedidos, HOY, 5);
        // One row per stored reason, its fields joined with space-padded bars and ending with the
        // notification date.
        assertEquals("1  |  1002  |  1  |  " + HOY, ((ListView) pedidos.findViewById(R.id.lista)).getItemAtPosition(0));
    }

    @Test
    public void elDetalleDelDiaSumaYConsultarReabreElPedido() {
        activado();
        sincronizado();
        pedidoPendiente("1", "41");
        pedidoPendiente("2", "42");
        HistorialPedido_Detalle detalles = Robolectric.buildActivity(HistorialPedido_Detalle.class).setup().get();
        filtrar(detalles, HOY, 1);
        ListView lista = detalles.findViewById(R.id.lista);
        // Row 1 is order 42: one line of 2 × 1100 gives 2.200, and the footer adds both orders,
        // 2200 + 2200 = 4.400.
        assertEquals("42  |  0  |  100  |  2.200  |  " + HOY, lista.getItemAtPosition(1));
        assertEquals("4.400", ((TextView) detalles.findViewById(R.id.totalpedido)).getText().toString());
        // another date empties the list until a filter is chosen again
        escribir(detalles, R.id.fecha, "01012026");
        idle();
        // Once idle lets the date change run, the list is empty.
        assertEquals(0, lista.getCount());
        filtrar(detalles, HOY, 1);

        // the seller of the order is no longer on the device
        bd().execSQL("DELETE FROM VENDEDOR");
        // Row 1 is the order with local code 2, so the intent checked below carries codpresu 2.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 0);
        // The negative button reopens the order, as the intent read next shows.
        boton(DialogInterface.BUTTON_NEGATIVE);
        Intent reabierto = siguiente(detalles);
        assertEquals(PedidoDetalle.class.getName(), reabierto.getComponent().getClassName());
        assertEquals("1", reabierto.getStringExtra("modificar"));
        assertEquals("2", reabierto.getStringExtra("codpresu"));
        PedidoDetalle pedido = Robolectric.buildActivity(PedidoDetalle.class, reabierto).setup().get();
        // The reopened order still lists its line after its seller was deleted: quantity 2 at
        // 1100.0 for 2200.0.
        assertEquals("1 | 7790001 | GALLETITA DULCE | 2 | 0 | 1100.0 | 2200.0",
                ((ListView) pedido.findViewById(R.id.carrito)).getItemAtPosition(0));
        assertEquals("2.200", ((TextView) pedido.findViewById(R.id.totalgral)).getText().toString());
        // a cash order, MODALIDADPAGO 0
        assertEquals("CONTADO", ((TextView) pedido.findViewById(R.id.modpag)).getText().toString());
        assertEquals(View.GONE, pedido.findViewById(R.id.cred).getVisibility());
        // ListaDetalle holds more than the cart row: product code 101, IVA 10 and cost 850 as
        // well.
        assertEquals("1 | 101 | 7790001 | GALLETITA DULCE | 2 | 1100 | 10 | 850 | 1100.0 | 2200.0", pedido.ListaDetalle.get(0));
        ListView carrito = pedido.findViewById(R.id.carrito);
        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
        // A long press then the positive button removes the only line from the cart.
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, carrito.getCount());
    }

    @Test
    public void losMotivosPendientesSeEnvianCuandoHayConexion() throws Exception {
        activado();
        motivoPendiente();
        HistorialPedido historial = Robolectric.buildActivity(HistorialPedido.class).setup().get();
        historial.Notificacion(null);
        Intent abrir = siguiente(historial);
        // The intent was taken while connected. The device then logs in with a port nobody listens
        // on before the screen opens.
        sinConexion();
        HistorialPedido_Notificacion notificaciones = Robolectric.buildActivity(HistorialPedido_Notificacion.class, abrir).setup().get();
        notificaciones.findViewById(R.id.enviar).performClick();
        assertEquals("NO SE PUDO ENVIAR, NO SE ENCUENTRA CONEXIÓN!", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server, so the reason stays unsent.
        assertEquals("0", local("SELECT ENVIADO FROM NOTIFICACIONPRESUPUESTOVENTA"));

        // Pointing back at the live port and logging in again reloads the settings, so the same
        // open screen can now send.
        bd().execSQL("UPDATE CONFIGURACION SET DIRECCIONIP = ?", new Object[]{"127.0.0.1:" + puerto});
        Robolectric.buildActivity(LoginActivity.class).setup();
        notificaciones.findViewById(R.id.enviar).performClick();
        // Sending marks the local row as sent and changes its CODEMPRESA from 0 to 1.
        assertEquals("1|1", local("SELECT ENVIADO||'|'||CODEMPRESA FROM NOTIFICACIONPRESUPUESTOVENTA"));
        // The server stores the reason under code 2 with type, client and company carried over,
        // dated today. Its date is cast and compared as yyyy-MM-dd.
        assertEquals("2|1002|1|" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                servidor("SELECT CODTIPONOTIFICACION||'|'||CODCLIENTE||'|'||CODEMPRESA||'|'||CAST(FECHANOTIFICACION AS DATE) FROM NOTIFICACIONPRESUPUESTOVENTA WHERE CODNOTIFICACION = 2"));
        // The refreshed row now ends with the sent flag 1.
        assertEquals("1  |  1002  |  1  |  " + HOY + "  |  1", ((ListView) notificaciones.findViewById(R.id.lista)).getItemAtPosition(0));
    }
}
