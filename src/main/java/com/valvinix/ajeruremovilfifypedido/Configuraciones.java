/*
 * Hosts the account and print settings fragments and passes the caller's "user" extra to both.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Ajustes del menu lateral: la cuenta (ConfigCuenta) y la impresion (ConfigImpresion).
 */
public class Configuraciones extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuraciones);

        // Runs only on first creation; after recreation the fragment manager restores both
        // fragments, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The caller must supply extras, since getExtras() is null otherwise; both fragments
            // receive the same args bundle.
            args.putString("user", getIntent().getExtras().getString("user"));
            ConfigCuenta cuenta = new ConfigCuenta();
            cuenta.setArguments(args);
            ConfigImpresion impresion = new ConfigImpresion();
            impresion.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cuenta, cuenta)
                    .add(R.id.impresion, impresion)
                    .commit();
        }
    }
}
