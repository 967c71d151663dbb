/*
 * Tests of the main screen. They cover the menu fragment shown first and its buttons, which open
 * an order or start syncing only the ticked tables. They also cover the drawer entries, which open
 * other screens or show text fragments. Finally, a timer starts the sending service for a pending
 * order, and after the screen is destroyed nothing starts it any more.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuPrincipalTest extends Dispositivo {

    /**
     * Builds the main screen with the user and coduser extras that login passes, then lets the
     * looper run any posted work.
     */
    private MainActivity principal(String user, String coduser) {
        Intent i = new Intent(app, MainActivity.class);
        i.putExtra("user", user);
        i.putExtra("coduser", coduser);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return main;
    }

    private Fragment elegir(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.navview);
        // Acts as a tap on the drawer item. After idle, the fragment now in content_frame is
        // returned.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void elMenuAbreElPedidoYLaSincronizacionDeLasTablasMarcadas() {
        activado();
        MainActivity main = principal("1 - CARLOS LOPEZ", "1");
        // Before any choice, the content frame holds the Menu fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Menu);

        main.findViewById(R.id.pedido).performClick();
        Intent pedido = siguiente(main);
        assertEquals(PedidoActivity.class.getName(), pedido.getComponent().getClassName());
        // Of the order screen's extras, only the user code is checked.
        assertEquals("1", pedido.getStringExtra("coduser"));

        // Each click toggles a box, so only checkBox3 and checkBox14 end up ticked.
        main.findViewById(R.id.checkBox3).performClick();
        main.findViewById(R.id.checkBox14).performClick();
        main.findViewById(R.id.sincronizar).performClick();
        Intent sinc = siguiente(main);
        assertEquals(Sincronizacion.class.getName(), sinc.getComponent().getClassName());
        assertTrue(sinc.getBooleanExtra("checkBox3", false));
        assertTrue(sinc.getBooleanExtra("checkBox14", false));
        // With a default of true, a false result proves checkBox1 is in the intent as false rather
        // than just absent.
        assertEquals(false, sinc.getBooleanExtra("checkBox1", true));
    }

    @Test
    public void elCajonAbreAjustesAdministracionCensoYLosTextos() {
        activado();
        MainActivity main = principal("admin", null);
        elegir(main, R.id.menu_ajuste);
        assertEquals(Configuraciones.class.getName(), siguiente(main).getComponent().getClassName());
        elegir(main, R.id.menu_admin);
        assertEquals(ConfigAvanzada.class.getName(), siguiente(main).getComponent().getClassName());
        elegir(main, R.id.menu_geo);
        assertEquals(CensoActivity.class.getName(), siguiente(main).getComponent().getClassName());

        // These entries replace the content with a fragment whose root view is a TextView holding
        // the string resource.
        assertEquals(app.getString(R.string.texto_manual), ((TextView) elegir(main, R.id.menu_manual).getView()).getText().toString());
        assertEquals(app.getString(R.string.texto_acerca), ((TextView) elegir(main, R.id.menu_acerca).getView()).getText().toString());
        assertEquals(app.getString(R.string.texto_politica), ((TextView) elegir(main, R.id.menu_politica).getView()).getText().toString());
    }

    @Test
    public void elTemporizadorEnviaLosPedidosPendientes() {
        activado();
        pedidoPendiente("7", "41");
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("user", "admin")).setup();
        idle();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(EnviarVentaService.class.getName(), servicio.getComponent().getClassName());
        // The extra carries the local code of the pending order, 7.
        assertEquals("7", servicio.getStringExtra("hayEnvio"));

        // a closed screen sends no more
        pantalla.pause().stop().destroy();
        // Advancing the main looper 31 minutes runs any delayed work due in that span. None of it
        // may start the service once the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
