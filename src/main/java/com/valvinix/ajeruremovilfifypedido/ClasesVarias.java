package com.valvinix.ajeruremovilfifypedido;

/**
 * Clases de datos sueltas que usan varias pantallas.
 */
public class ClasesVarias {

    /**
     * Una fila del resumen de stock: sucursal, su numero y la cantidad, tal como los lee
     * Funcion.CargarResumen.
     */
    public static class StockPorSucursal {
        public String Sucursal;
        public String NumSucursal;
        public String Cantidad;
    }
}
