/*
 * Starts the app's launcher activity under Robolectric and prints the visible text on screen, then
 * on any dialog still showing. The launcher intent comes from the package manager, its activity
 * class is loaded by name and brought up through setup(), and imprimir walks the decor view tree,
 * skipping hidden branches.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part: Robolectric stands for the device. Starts the app from its manifest's launcher
 * intent and prints what the screen shows, and the dialog over it when one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher component is not an
        // Activity.
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity pantalla = Robolectric.buildActivity(clase, lanzador).setup().get();
        System.out.println("== " + pantalla.getTitle() + " (" + pantalla.getLocalClassName() + ")");
        imprimir(pantalla.getWindow().getDecorView(), "  ");
        // getLatestDialog may return null or a dialog already dismissed, hence both checks before
        // printing.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("== dialogo");
            imprimir(dialogo.getWindow().getDecorView(), "  ");
        }
    }

    private static void imprimir(View vista, String sangria) {
        // A hidden view ends the walk for its whole subtree, so children of a GONE layout are
        // never printed.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // An empty text with a hint prints the hint in brackets, e.g. an empty EditText with
            // hint X prints "EditText: [X]".
            System.out.println(sangria + vista.getClass().getSimpleName() + ": " + texto.getText()
                    + (texto.getText().length() == 0 && texto.getHint() != null ? "[" + texto.getHint() + "]" : ""));
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i), sangria);
            }
        }
    }
}
