/*
 * Manual fragment that shows the about text resource instead.
 */
package com.valvinix.ajeruremovilfifypedido;

public class Acercade extends Manual {

    public Acercade() {
        texto = R.string.texto_acerca;
    }
}
