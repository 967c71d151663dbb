/*
 * Checks the query screens against the data loaded by sincronizado: the product list and detail,
 * stock by branch, sellers, payment conditions, and the empty values Funcion returns for a missing
 * column. Screens are opened through abrir with a coduso. The detail screen that a row opens is
 * built from the intent the list started.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ConsultasTest extends Dispositivo {

    /**
     * Reads a TextView's text by id; the cast fails if the id belongs to another kind of widget.
     */
    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /**
     * coduso chooses the screen's mode; the activity is taken through setup() before it is
     * returned.
     */
    private Activity abrir(Class<? extends Activity> clase, int coduso) {
        return Robolectric.buildActivity(clase, new Intent(app, clase).putExtra("coduso", coduso)).setup().get();
    }

    @Test
    public void losProductosMuestranSusPreciosPorLista() {
        activado();
        sincronizado();
        Activity productos = abrir(ProductosActivity.class, 1);
        ListView lista = productos.findViewById(R.id.ListViewProductos);
        assertEquals("PRODUCTOS: 3", texto(productos, R.id.productos));
        // Each product row is code, description and two more fields, joined by "  |  ".
        assertEquals("7790001  |  GALLETITA DULCE  |  C. Cajita 12  |  C. Cerrada 48", lista.getItemAtPosition(0));

        escribir(productos, R.id.buspro, "ACEITE");
        enter(productos.findViewById(R.id.buspro));
        // Enter re-queries, which leaves only the one product whose text contains ACEITE.
        assertEquals(1, lista.getCount());
        lista.performItemClick(null, 0, 0);
        Activity detalle = Robolectric.buildActivity(ProductosDetalle.class, siguiente(productos)).setup().get();
        assertEquals("ACEITE 1 LT", texto(detalle, R.id.descripcion));
        assertEquals("IVA AL 5 % coef: 1.05", texto(detalle, R.id.iva));
        assertEquals("40", texto(detalle, R.id.cantidadstock));
        assertEquals("2100", texto(detalle, R.id.precio1));
        assertEquals("3.15", texto(detalle, R.id.precio8));
    }

    @Test
    public void elStockPorSucursalSeAbreDesdeLaLista() {
        activado();
        sincronizado();
        Activity productos = abrir(ProductosActivity.class, 3);
        ((ListView) productos.findViewById(R.id.ListViewProductos)).performItemClick(null, 0, 0);
        Intent stock = siguiente(productos);
        // With coduso 3 a tap opens ProductosDetalle2 rather than ProductosDetalle.
        assertEquals(ProductosDetalle2.class.getName(), stock.getComponent().getClassName());
        Activity detalle = Robolectric.buildActivity(ProductosDetalle2.class, stock).setup().get();
        assertEquals("120", texto(detalle, R.id.cantidadstock));
        assertEquals("1100", texto(detalle, R.id.precio1));
        assertEquals("13.75", texto(detalle, R.id.precio8));
        RecyclerView sucursales = detalle.findViewById(R.id.RecView);
        // The branch RecyclerView must show ten rows.
        assertEquals(10, sucursales.getAdapter().getItemCount());
    }

    @Test
    public void losVendedoresAbrenSuDetalle() {
        activado();
        sincronizado();
        Activity vendedores = abrir(VendedoresActivity.class, 1);
        assertEquals("VENDEDORES: 2", texto(vendedores, R.id.vendedores));
        ListView lista = vendedores.findViewById(R.id.ListViewVendedores);
        // Position 1 is the second seller, ANA RUIZ.
        lista.performItemClick(null, 1, 0);
        Activity detalle = Robolectric.buildActivity(VendedoresDetalle.class, siguiente(vendedores)).setup().get();
        assertEquals("ANA RUIZ", texto(detalle, R.id.descripcion));
        assertEquals("1", texto(detalle, R.id.estado));

        // after a search with Enter, typing still narrows the list
        escribir(vendedores, R.id.busven, "R");
        enter(vendedores.findViewById(R.id.busven));
        assertEquals(2, lista.getCount());
        escribir(vendedores, R.id.busven, "ANA");
        // Filter results arrive asynchronously, so the looper is run before counting.
        idle();
        assertEquals(1, lista.getCount());
    }

    @Test
    public void lasConsultasDeFuncionQueFallanDevuelvenSuValorVacio() {
        activado();
        // A missing column makes each lookup fail, and each must return its empty value: null, 0
        // and false.
        assertEquals(null, new Funcion().GetString(app, "NOEXISTE", "VENDEDOR", "1", "1"));
        assertEquals(0, Funcion.GetInt(app, "NOEXISTE", "VENDEDOR", "1", "1"));
        assertEquals(false, new Funcion().GetBoolean(app, "NOEXISTE", "VENDEDOR", "1", "1"));
    }

    @Test
    public void laBusquedaDeCondicionesBuscaCondiciones() {
        activado();
        sincronizado();
        Activity condiciones = abrir(CondicionPagoActivity.class, 2);
        escribir(condiciones, R.id.buscond, "CREDITO");
        enter(condiciones.findViewById(R.id.buscond));
        ListView lista = condiciones.findViewById(R.id.ListViewCondicion);
        assertEquals(1, lista.getCount());
        // A search with coduso 2 must hit payment conditions, returning the single CREDITO row
        // with code 30.
        assertEquals("30  |  CREDITO 30 DIAS", lista.getItemAtPosition(0));
    }
}
