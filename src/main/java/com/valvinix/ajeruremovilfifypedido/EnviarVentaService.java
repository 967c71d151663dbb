/*
 * A started service that uploads locally saved orders to a remote SQL Server database through a
 * background AsyncTask. Each start runs one pass: every PEDIDO row with ENVIADO = 0 is read from
 * SQLite, turned into one SQL batch holding a header insert plus one insert per PEDIDODETALLE
 * line, and run on the connection from MainActivity. When the batch returns the new server code,
 * the local order is flagged as sent. The public fields are shared scratch space, overwritten for
 * each order and each detail line. The task toasts before and after the pass, then stops the
 * service.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EnviarVentaService extends Service {
    /**
     * Header values of the order being sent; reassigned for each pending PEDIDO row read in
     * doInBackground.
     */
    MainActivity Main;
    public String CODPRESUPUESTO, CODVENDEDOR;
    public String CODCLIENTE, CODEMPRESA;
    public String NUMPRESUPUESTO, FECHAPRESUPUESTO,  CODMONEDA;
    public String PORCENTAJEDESCUENTO, TOTALEXENTA, TOTALGRAVADA;
    public String TOTALIVA, TOTALDESCUENTO, COTIZACION1, COTIZACION2, MODALIDADPAGO, TIPOPRECIO;
    public String ESTADO, FECGRA, DIRENVIO, CANTIDADDETALLE, CODSUCURSAL;
    public String CODUSUARIO, PROMEDIOCOMISION, FECHAENVIO, modificar;
    public String sqlCabecera, sqlDetalle, enviado, CODCONDICION;
    //Datos para hacer la inserción, Para el Detalle
    public String CANTIDAD, LINEANUMERO, COSTOPROMEDIO, IVA;
    public String DESCUENTO, CODPRODUCTO, COSTOULTIMO, TIPOVENTA, PRECIOVENTABRUTO, PRECIOVENTANETO, PRECIOVENTALISTA, CODLISTA;
    public String GPS_LATITUD, GPS_LONGITUD, CODCOMPROBANTE, PORCENCOMI;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("servicioVenta: ", "Sevicio Creado");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String datos = intent.getStringExtra("hayEnvio");

        enviarVenta(datos);
        // If the system kills the service, it is not recreated; orders left with ENVIADO = 0 are
        // picked up on the next start instead.
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("servicioVenta: ", "Sevicio Terminado");
    }
    public void enviarVenta(String paraEnviar){

        // doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it,
        // so the toasts and stopSelf stay on the main thread.
        new EnviarTask().execute(paraEnviar);
    }

    private class EnviarTask extends AsyncTask<String, Void, Void> {
        /**
         * Main is used only for ConexionBD() and its CONEX flag.
         */
        MainActivity Main = new MainActivity();
        /**
         * mensaje keeps only the outcome of the last order processed, which is what the final
         * toast shows. With no pending orders it is never assigned and stays null.
         */
        String mensaje, NUMVENTAFINAL, CODVENTAFINAL = "";
        private ProgressBar miprogress;
        private ObjectAnimator anim;

        @Override
        protected Void doInBackground(String... strings) {

            try {
//****************************************************************************************************
                //************SELECT PARA EXTRAER LA CABECERA DEL PEDIDO QUE SERA ENVIADO*************
                //****************************************************************************************************
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Column positions here must match the getString indexes below. Index 26
                // (FECHAENVIO) is selected but replaced by the current device time.
                Cursor falta = bd.rawQuery(
                        "select CODPEDIDO,CODMONEDA, CODCOMPROBANTE,CODCLIENTE,CODVENDEDOR,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMPEDIDO,FECHAPEDIDO,PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA,TOTALIVA,TOTALDESCUENTO,COTIZACION1," +
                                "COTIZACION2,MODALIDADPAGO,TIPOPEDIDO,TIPOPRECIO,ESTADO,FECGRA,DIRENVIO,CODLISTA,GPS_LATITUD,GPS_LONGITUD,FECHAENVIO,CANTIDADDETALLE,PROMEDIOCOMISION, CODCONDICION from PEDIDO where ENVIADO = 0", null);

                while (falta.moveToNext()) {
                    CODPRESUPUESTO = falta.getString(0);
                    CODMONEDA = falta.getString(1);
                    CODCOMPROBANTE = falta.getString(2);
                    CODCLIENTE = falta.getString(3);
                    CODVENDEDOR = falta.getString(4);
                    CODSUCURSAL = falta.getString(5);
                    CODUSUARIO = falta.getString(6);
                    CODEMPRESA = falta.getString(7);
                    NUMPRESUPUESTO = falta.getString(8);
                    FECHAPRESUPUESTO = falta.getString(9);
                    PORCENTAJEDESCUENTO = falta.getString(10);
                    TOTALEXENTA = falta.getString(11);
                    TOTALGRAVADA = falta.getString(12);
                    TOTALIVA = falta.getString(13);
                    TOTALDESCUENTO = falta.getString(14);
                    COTIZACION1 = falta.getString(15);
                    COTIZACION2 = falta.getString(16);
                    MODALIDADPAGO = falta.getString(17);
                    // The local TIPOPEDIDO column is carried in the TIPOVENTA field and sent back
                    // into TIPOPEDIDO on the server.
                    TIPOVENTA = falta.getString(18);
                    TIPOPRECIO = falta.getString(19);
                    ESTADO = falta.getString(20);
                    FECGRA = falta.getString(21);
                    DIRENVIO = falta.getString(22);
                    CODLISTA = falta.getString(23);
                    GPS_LATITUD = falta.getString(24);
                    GPS_LONGITUD = falta.getString(25);
                    // The send time is taken from the device clock at upload, formatted as
                    // day-month-year with 24-hour time.
                    FECHAENVIO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                    CANTIDADDETALLE = falta.getString(27);
                    PROMEDIOCOMISION = falta.getString(28);
                    CODCONDICION = falta.getString(29);

                    //***************************
                    //Preparamos para la inserción
                    try {

                        // Parameters must be added in exactly the order of the ? placeholders: 29
                        // header values, then 12 per detail line. An order with 3 lines binds 29 +
                        // 3 × 12 = 65 strings.
                        List<String> parametros = new ArrayList<String>();
                        // Both strings are reset for every order, so detail inserts from the
                        // previous order don't leak into this batch.
                        sqlCabecera = "";
                        sqlDetalle = "";
                        // The server computes @CODIGO as MAX(CODPEDIDO) + 1, or 1 on an empty
                        // table. The header uses it as its key, every detail insert reuses it, and
                        // the closing SELECT returns it as CODPRESU.
                        sqlCabecera = sqlCabecera + "DECLARE @CODIGO AS NUMERIC(18) " +
                                "\nBEGIN " +
                                "\n       SET @CODIGO = (SELECT ISNULL(MAX(CODPEDIDO), 0) + 1 FROM PEDIDO) " +
                                "\nEND " +
                                "\nINSERT into PEDIDO (CODPEDIDO,CODMONEDA,CODCOMPROBANTE,CODCLIENTE,CODVENDEDOR,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMPEDIDO,FECHAPEDIDO,PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA," +
                                "TOTALIVA,TOTALDESCUENTO,COTIZACION1,COTIZACION2,MODALIDADPAGO,TIPOPEDIDO,TIPOPRECIO,ESTADO,FECGRA,DIRENVIO,CODLISTA," +
                                "GPS_LATITUD,GPS_LONGITUD,FECHAENVIO,CANTIDADDETALLE,PROMEDIOCOMISION, CODCONDICION)" +
                                "values" +
                                "(@CODIGO,?,?,?,?,?,?,?,?," +
                                "?,?,?,?,?,?,?,?,?," +
                                "?,?,?,?,?,?,?,?,?,?,?,?) " +
                                "\nSELECT @CODIGO AS CODPRESU \n\n";
                        // Added before the detail loop because that loop overwrites CODMONEDA with
                        // each line's currency.
                        parametros.addAll(Arrays.asList(CODMONEDA, CODCOMPROBANTE, CODCLIENTE, CODVENDEDOR, CODSUCURSAL, CODUSUARIO, CODEMPRESA, NUMPRESUPUESTO,
                                FECHAPRESUPUESTO, PORCENTAJEDESCUENTO, TOTALEXENTA, TOTALGRAVADA, TOTALIVA, TOTALDESCUENTO, COTIZACION1, COTIZACION2, MODALIDADPAGO,
                                TIPOVENTA, TIPOPRECIO, ESTADO, FECGRA, DIRENVIO, CODLISTA, GPS_LATITUD, GPS_LONGITUD, FECHAENVIO, CANTIDADDETALLE, PROMEDIOCOMISION, CODCONDICION));

                        //****************************************************************************************************
                        //***************SELECT PARA EXTRAER EL DETALLE DEL PEDIDO QUE SERA ENVIADO*******************
                        //****************************************************************************************************
                        Cursor detEnviar = bd.rawQuery(
                                "select CODPRODUCTO,LINEANUMERO,CODMONEDA,CANTIDAD,PRECIOVENTABRUTO,PRECIOVENTANETO,PRECIOVENTALISTA, COSTOPROMEDIO,COSTOULTIMO,IVA,DESCUENTO,PORCENCOMI from PEDIDODETALLE where CODPEDIDO = " + CODPRESUPUESTO, null);

                        // Each local detail line appends one INSERT that shares @CODIGO, so header
                        // and lines travel in a single statement execution.
                        while (detEnviar.moveToNext()) {
                            CODPRODUCTO = detEnviar.getString(0);
                            LINEANUMERO = detEnviar.getString(1);
                            CODMONEDA = detEnviar.getString(2);
                            CANTIDAD = detEnviar.getString(3);
                            PRECIOVENTABRUTO = detEnviar.getString(4);
                            PRECIOVENTANETO = detEnviar.getString(5);
                            PRECIOVENTALISTA = detEnviar.getString(6);

                            COSTOPROMEDIO = detEnviar.getString(7);
                            COSTOULTIMO = detEnviar.getString(8);
                            IVA = detEnviar.getString(9);
                            DESCUENTO = detEnviar.getString(10);
                            PORCENCOMI = detEnviar.getString(11);

                            ////************ Preparamos las variables para el insert del detalle
                            sqlDetalle = sqlDetalle +
                                    " \nINSERT INTO PEDIDODETALLE (CODPRODUCTO,CODPEDIDO,LINEANUMERO,CODMONEDA,CANTIDADPEDIDO,PRECIOVENTABRUTO," +
                                    "PRECIOVENTANETO,PRECIOVENTALISTA,COSTOPROMEDIO,COSTOULTIMO,IVA,[DESC],PORCENCOMI)" +
                                    "VALUES(?,@CODIGO,?,?,?,?,"
                                    + "?,?,?,?,?,"
                                    + "?,?)";
                            parametros.addAll(Arrays.asList(CODPRODUCTO, LINEANUMERO, CODMONEDA, CANTIDAD, PRECIOVENTABRUTO,
                                    PRECIOVENTANETO, PRECIOVENTALISTA, COSTOPROMEDIO, COSTOULTIMO, IVA,
                                    DESCUENTO, PORCENCOMI));

                        }
                        detEnviar.close();

                        // ConexionBD() is called before CONEX is read. When CONEX is not 1, the
                        // order keeps ENVIADO = 0 and is retried on a later start.
                        Main.ConexionBD();
                        if (Main.CONEX == 1) {
                            PreparedStatement st = Main.ConexionBD().prepareStatement(sqlCabecera + sqlDetalle);
                            // JDBC parameter indexes start at 1, hence p + 1. Every value is bound
                            // as a string, whatever its column type.
                            for (int p = 0; p < parametros.size(); p++) {
                                st.setString(p + 1, parametros.get(p));
                            }
                            //************************************************************************************************
                            ResultSet rs = st.executeQuery();
                            // The row from the batch's final SELECT confirms the header insert.
                            // Only then is the local order flagged, so an order with no returned
                            // row stays pending.
                            if (rs.next()) {
                                NUMVENTAFINAL = rs.getString("CODPRESU");
                                mensaje = "Pedido Enviado";

                                //Actualizamos CABECERA
                                AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
                                SQLiteDatabase bd2 = admin2.getWritableDatabase();
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");

                                // Setting ENVIADO to 1 keeps this order out of the ENVIADO = 0
                                // query on later runs.
                                bd2.update("PEDIDO", registro, "CODPEDIDO=" + CODPRESUPUESTO, null);
                                bd2.close();
                                admin2.close();

                            }
                        } else {
                            mensaje = "Se enviara despues, No se encuentra Conexión";

                        }

                    } catch (SQLException g) {
                        // Caught per order, so the loop moves on to the remaining pending orders;
                        // the local row stays unsent.
                        mensaje = g.getMessage().toString();
                    }
                }
                falta.close();
                admin.close();
                bd.close();
            } catch (Exception h) {
                // Any other exception, including a failure while reading SQLite, ends the whole
                // pass and skips the remaining orders.
                Log.e("venta: ", h.toString());
                mensaje = h.toString();
            }
            return null;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("asyntaskPedido: ","Tarea creada");
            Toast.makeText(getApplicationContext(), "Pedido Guardado, Enviando...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("asyntaskPedido: ","tarea terminada");
            Toast.makeText(getApplicationContext(),  mensaje, Toast.LENGTH_LONG).show();
            // The service lives for exactly one upload pass; a new start command is needed to send
            // again.
            stopSelf(); //PARA QUE EL SERVICIO SE CIERRE AL FINALIZAR LA TAREA
            this.cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("asyntaskPedido: ","tarea cancelada");
        }
    }

}
