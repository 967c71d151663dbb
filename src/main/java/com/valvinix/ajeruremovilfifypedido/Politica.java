/*
 * Manual fragment that shows the policy text resource instead.
 */
package com.valvinix.ajeruremovilfifypedido;

public class Politica extends Manual {

    public Politica() {
        texto = R.string.texto_politica;
    }
}
