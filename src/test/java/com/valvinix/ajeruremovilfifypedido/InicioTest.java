/*
 * Tests of the first screens. They cover a new device creating its local configuration and asking
 * for a serial, and a serial the server does not confirm. They also cover login as admin and as a
 * seller found by code and password. Each test reads toasts, dialogs and the next started intent.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InicioTest extends Dispositivo {

    @Test
    public void unDispositivoNuevoCreaSuBaseYPideElSerial() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // A device with no settings gets configuration row 1 created, not yet activated.
        assertEquals("0", local("SELECT ACTIVADO_SERIAL FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));

        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // Accepting with an empty serial shows a warning and leaves the dialog open.
        dialogo.findViewById(R.id.buttonaceptar).performClick();
        assertEquals("Ingrese un codigo serial", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
    }

    @Test
    public void elServidorNoConfirmaElSerialYElDialogoQueda() {
        activado();
        // Clearing the flag makes the next login ask for the serial again, while the server
        // address stays reachable.
        bd().execSQL("UPDATE CONFIGURACION SET ACTIVADO_SERIAL = 0");
        Robolectric.buildActivity(LoginActivity.class).setup();

        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.serial_input)).setText("AJ-0001");
        dialogo.findViewById(R.id.buttonaceptar).performClick();
        assertEquals("El codigo serial no existe", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        // The rejected serial leaves the device unactivated.
        assertEquals("0", local("SELECT ACTIVADO_SERIAL FROM CONFIGURACION"));
    }

    @Test
    public void ingresanElAdminYUnVendedorConSuContrasena() {
        activado();
        sincronizado();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.user, "admin");
        escribir(login, R.id.pass, "admin");
        // The typed credentials match the USUARIO and PASSUSUARIO that activado stored. The next
        // screen gets the user name as an extra.
        login.Ingresar(null);
        assertEquals("admin", siguiente(login).getStringExtra("user"));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.codven, "1");
        // Enter on the seller code fills in the name and shows the password field codven2.
        enter(login.findViewById(R.id.codven));
        assertEquals("CARLOS LOPEZ", ((TextView) login.findViewById(R.id.nomven)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.codven2).getVisibility());
        escribir(login, R.id.codven2, "9999");
        login.Ingresar(null);
        assertEquals("Contraseña o Vendedor incorrecto", ShadowToast.getTextOfLatestToast());
        // 1234 is accepted. The main screen then gets "code - name" as user and the bare code as
        // coduser.
        escribir(login, R.id.codven2, "1234");
        login.Ingresar(null);
        Intent principal = siguiente(login);
        assertEquals(MainActivity.class.getName(), principal.getComponent().getClassName());
        assertEquals("1 - CARLOS LOPEZ", principal.getStringExtra("user"));
        assertEquals("1", principal.getStringExtra("coduser"));
    }

    @Test
    public void unVendedorVacioAbreLaListaDeVendedores() {
        activado();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the seller code left empty, Busqueda opens the seller list with coduso 2.
        login.Busqueda(null);
        Intent lista = siguiente(login);
        assertEquals(VendedoresActivity.class.getName(), lista.getComponent().getClassName());
        assertEquals(2, lista.getIntExtra("coduso", 0));
    }
}
