/*
 * Builds the detail lines of a sales order on screen, keeps running totals, and saves the order to
 * local SQLite tables before trying to send it in one batch to a remote SQL server. onCreate reads
 * the header values from the launching intent and picks currency and decimals from the price list;
 * in edit mode it reloads the saved lines. A line is built in three steps: Enter on the code field
 * (ConsultaProducto), Enter on the quantity field (price, discount, amount), then AddCarrito;
 * Borrar, Modificar and ordenarLinea change the list afterwards. Each line is a " | "-joined
 * string held in two index-aligned lists plus a list of barcodes, and Borrar, Modificar and Grabar
 * read those strings by counting separators. Saving runs Confirmar, ConfirmarGuardado,
 * ValidarVenta and Grabar in turn, and Grabar needs the coordinates that Localizacion writes into
 * GPS_LATITUD and GPS_LONGITUD.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the permission callback so that locationStart can run again once the user grants fine
 * location.
 */
public class PedidoDetalle extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Discount percentage of the pending line, kept as integer text; the quantity Enter adds or
     * removes the quantity bonus here, and AddCarrito resets it to "0" or to the condition
     * percentage.
     */
    private EditText des;
    
    /**
     * Rounds half up to the given number of decimals by scaling by 10^n, rounding to a long and
     * scaling back: 1234.567 with 2 gives 123456.7, rounded to 123457, result 1234.57; with 0 it
     * rounds to a whole number. Callers pass candecimales, which is 0 for currency 1 and 2 for
     * currency 2.
     */
    public static Double FormatearDecimales(Double numero, Integer numeroDecimales){
        return Math.round(numero * Math.pow(10, numeroDecimales)) / Math.pow(10, numeroDecimales);
    }

    /**
     * Grabar uses Main for ConexionBD() and CONEX to reach the remote server.
     */
    MainActivity Main = new MainActivity();
    /**
     * Created once by locationStart and taken off the location service in onDestroy.
     */
    Localizacion Local;
    
    ListView carrito;
    TextView cantidaddet;
    ArrayAdapter adapter;
    /**
     * ListaDetalleMostrar holds the rows shown in carrito, ListaDetalle the rows Grabar parses to
     * save, and existeProducto the barcode of each row for the duplicate check in
     * ConsultaProducto. Every add or remove must touch all three at the same index, or the rows
     * fall out of step.
     */
    ArrayList<String> ListaDetalle, ListaDetalleMostrar,existeProducto;
    Button add;
    ImageButton guardar;
    
    private EditText canprod;
    private EditText codprod;
    TextView cred;
    /**
     * Search text returned by the product search; ConsultaProducto passes it back as "buscar" the
     * next time it opens the search.
     */
    public String buscado;
    public String cerrada;
    
    public TextView nomprod, precprod, improd, modpag, fecped, nomven, nomcli;
    public TextView impdesc, totalgral;
    
	public String nomprodmostrar;
	
    public String comprobantePedido;
    /**
     * CANTIDADESC and PORCENCANTIDAD come from the product query: when the quantity reaches
     * CANTIDADESC, the quantity Enter adds PORCENCANTIDAD to the discount. cajita and cerrada are
     * appended to the display row only.
     */
    public String CANTIDADESC,PORCENCANTIDAD,canStock,cajita;
    public String dolar;
    
    public String ultimoNroPedido;
    public String comisionVen;
    
    /**
     * conteo is the line count shown in cantidaddet; candecimales is 0 for currency 1 and 2 for
     * currency 2; pos is the scan index shared by the row parsers; codelim is the row chosen by a
     * long click; modificardetalle set to 1 tells Borrar that Modificar called it.
     */
    public int candecimales,pos,conteo,mod,contadordetalle,modificardetalle;
    /** The quantity bonus that the last Enter put into the discount field of the pending line. */
    public int bonoCantidad;
    public int codelim;
    /**
     * total is quantity × price of the pending line, descacular its discount amount and totalneto
     * its amount after discount; totaldescuento sums the discounts of the order, totalpedido its
     * net amounts, and limcredito is the client's limit from CLIENTES.
     */
    public double total, descacular, limcredito, totaldescuento, totalpedido, totalneto, impordesc;
    
    public String  MODALIDADPAGO, FECHAPRESUPUESTO, CODCLIENTE, CODVENDEDOR, CODLISTA,CODPRESUPUESTOFINAL, CODPRESUPUESTO, NUMPRESUPUESTO,
            CODMONEDA, CODCOMPROBANTE, CODSUCURSAL, CODUSUARIO, CODEMPRESA, PORCENTAJEDESCUENTO, TOTALDESCUENTO, COTIZACION1, COTIZACION2,
            TIPOVENTA, TIPOPRECIO, ESTADO, FECGRA, FECHAENVIO, USUAUTORI, FECHAAUTORI, DIRENVIO, PREBRUTO, PRENETO, GPS_LATITUD,GPS_LONGITUD,
            CANTIDADDETALLE,NUMPEDIDOTIMBRADO,CONDPORCEN,CODCHOFER,CODCONDICION,CODCLIENTEPROFESIONAL,CODRUTA,
            COMISIONPROFESIONAL,PROMEDIOCOMISION;
    public String CODPRODUCTO, CANTIDAD, DESPRODUCTO,  PRECIOVENTABRUTO, COHEFICIENTE ,
            PRECIOVENTANETO, PRECIOVENTALISTA, NUMIVA, COSTOULTIMO,COSTOPROMEDIO,
            DESCUENTO,LINEANUMERO,PORCENCOMI,DESPORCEN,IVA;
    public String nomcliE;
    public String nomvenE;
    public String modificar,codpresu,enviado;
    public String observacion;
    /**
     * Grabar sums TOTALEXENTA, TOTALGRAVADA and TOTALIVA over the lines; TOTALDETALLE follows the
     * same amounts as totalpedido, without its rounding.
     */
    public double TOTALEXENTA,TOTALGRAVADA,TOTALGRAL,TOTALDETALLE,TOTALIVA;
	/**
	 * Remote batch text built by Grabar: sqlCabecera inserts the header, sqlDetalle the lines plus
	 * the totals update.
	 */
	public String sqlDetalle;
	public String sqlCabecera;

    /**
     * Request code shared by locationStart and onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1000;

    /**
     * Sets up the screen from the intent extras, reads the client's credit limit, reloads the
     * saved lines in edit mode, and wires the key, text and long-click listeners that drive the
     * line entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_detalle);

        add=findViewById(R.id.btadd);
        guardar=findViewById(R.id.imageButton5);
        carrito=findViewById(R.id.carrito);
        cantidaddet=findViewById(R.id.cantidaddet);
        cred=findViewById(R.id.cred);
        
        codprod=findViewById(R.id.codprod);
        canprod=findViewById(R.id.canprod);
        
        nomprod=findViewById(R.id.nomprod);
        precprod=findViewById(R.id.precprod);
        improd=findViewById(R.id.improd);
        modpag=findViewById(R.id.modpag);
        fecped=findViewById(R.id.fecped);
        nomven=findViewById(R.id.nomven);
        nomcli=findViewById(R.id.nomcli);
        totalgral=findViewById(R.id.totalgral);
        des=findViewById(R.id.descuento);
        impdesc=findViewById(R.id.impdesc);
        ListaDetalle=new ArrayList<String>();
        ListaDetalleMostrar=new ArrayList<String>();
        existeProducto=new ArrayList<String>();
         
        // MODALIDADPAGO, CODLISTA and modificar are used below without a null check, so those
        // extras are required; LAT and LON are needed for a new order and CODCONDICION too.
        Bundle extras = getIntent().getExtras();  
        MODALIDADPAGO = extras.getString("codpag");
        FECHAPRESUPUESTO = extras.getString("fecped");
        CODCLIENTE = extras.getString("codcliE");
        CODVENDEDOR = extras.getString("codvenE");
        CODLISTA = extras.getString("LISTA");
        CODCONDICION = extras.getString("Condicion");
        comisionVen = extras.getString("porcencomi");
        CONDPORCEN= extras.getString("condicporcen");
        
        GPS_LATITUD= extras.getString("LAT");
        GPS_LONGITUD= extras.getString("LON");
        
		nomvenE=extras.getString("nomven");
        nomcliE=extras.getString("nomcli");
        modpag.setText(extras.getString("modpag"));
        modificar=extras.getString("modificar");
        fecped.setText(FECHAPRESUPUESTO);
        nomven.setText(nomvenE);
        nomcli.setText(nomcliE);
        // Only codpag "1" shows the credit limit, and ValidarVenta checks the limit in the same
        // case.
        if (MODALIDADPAGO.equals("1")) cred.setVisibility(View.VISIBLE);
        // Lists 7 and 10 work in currency 2 with two decimals, every other list in currency 1 with
        // whole amounts; ConsultaProducto sets CODMONEDA again by the same rule.
        if (CODLISTA.equals("7")||CODLISTA.equals("10")){
            CODMONEDA="2";
            candecimales=2;
        }
        else{
            CODMONEDA="1";
            candecimales=0;
        }
        
    	AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
          SQLiteDatabase db = admin.getWritableDatabase();
          Cursor credito = db.rawQuery("SELECT LIMCREDITO FROM CLIENTES WHERE CODCLIENTE = ?", new String[]{CODCLIENTE});
          if(credito.moveToFirst()){
              limcredito = credito.getDouble(0);
              cred.setText(Double.toString(limcredito));
          }
          
          
          // enviado stays "0" for a new order, which also turns on the long-click menu below.
          enviado = "0";
          
                
          // Edit mode takes totals, discount and line count from the extras and the lines from
          // PEDIDODETALLE under codpresu.
          if (Integer.parseInt(modificar)==1){
        	  TOTALDETALLE=FormatearDecimales(extras.getDouble("TOTAL"), candecimales);
        	  codpresu =extras.getString("codpresu");
        	  enviado =extras.getString("enviado");
        	  TOTALDESCUENTO =extras.getString("desc");
        	  cantidaddet.setText(extras.getString("cantdet").toString());
        	  CANTIDADDETALLE=extras.getString("cantdet").toString();
		      // conteo starts at the saved line count, so lines added later continue the
		      // numbering.
		      conteo=Integer.parseInt(extras.getString("cantdet")); 
		      totalpedido=FormatearDecimales(extras.getDouble("TOTAL"), candecimales);
              totalgral.setText(ponerPuntos(totalpedido));
              impdesc.setText(ponerPuntos(Double.parseDouble(TOTALDESCUENTO)));  
              // Inputs and the save button are disabled when enviado is "1" or "0", so a reloaded
              // order with either value can only be viewed here.
              if (Integer.parseInt(enviado)==1 || Integer.parseInt(enviado)==0){
           	   add.setEnabled(false);
           	   guardar.setEnabled(false);
           	   canprod.setEnabled(false);
           	   codprod.setEnabled(false);
           	   des.setEnabled(false);
     		  }
              
              AjerureSQLite adminDetalle = new AjerureSQLite(getApplicationContext());
	          SQLiteDatabase dbDetalle = adminDetalle.getWritableDatabase();
	          
    		  // RTRIM on code, name and barcode keeps padding out of the row strings and out of
    		  // existeProducto, which the duplicate check compares as exact text.
    		  Cursor detalle = dbDetalle.rawQuery("SELECT RTRIM(PVD.CODPRODUCTO), PVD.LINEANUMERO, RTRIM(P.DESPRODUCTO), PVD.CANTIDAD, PVD.PRECIOVENTABRUTO, PVD.PRECIOVENTANETO, PVD.PRECIOVENTALISTA, PVD.IVA, PVD.COSTOULTIMO, IVA.COHEFICIENTE, RTRIM(P.CODIGOBARRA), PVD.DESCUENTO, PVD.CODMONEDA, PVD.COSTOPROMEDIO, PVD.PORCENCOMI, PVD.CODPEDIDO " +
    		  									"FROM PEDIDODETALLE PVD " +
    		  									"INNER JOIN PRODUCTOS P ON PVD.CODPRODUCTO = P.CODPRODUCTO " +
    		  									"INNER JOIN IVA IVA ON P.CODIVA = IVA.CODIVA " +
    		  									"WHERE CODPEDIDO = ?", new String[]{codpresu});

    		  while(detalle.moveToNext()){
    			  CODPRODUCTO = detalle.getString(0);
    			  LINEANUMERO = detalle.getString(1);
    			  DESPRODUCTO = detalle.getString(2);
    			  CANTIDAD = detalle.getString(3);
                  COHEFICIENTE = detalle.getString(9);
    			  PREBRUTO = Double.toString(detalle.getDouble(4));
    			  
    			  // In currency 1 the price is rounded to whole units before it is shown or
    			  // summed, so 1320.4 becomes "1320".
    			  if (CODMONEDA.equals("1")) {
                	  PREBRUTO =Integer.toString((int) Math.round(Double.parseDouble(PREBRUTO)));
                    } 
    			  PRENETO = detalle.getString(5);
    			  PRECIOVENTALISTA = detalle.getString(6);
    			  NUMIVA = detalle.getString(7);
    			  COSTOULTIMO = detalle.getString(8);
    			  
    				// The shown amount is quantity × price minus the percentage in column 11
    				// (PVD.DESCUENTO in the select), rounded: 3 × 1500 = 4500, and with 10 it
    				// becomes 4050.
    				double importeCdesc=Double.parseDouble(CANTIDAD)*Double.parseDouble(PREBRUTO)*(detalle.getDouble(11))/100;
    			    importeCdesc=FormatearDecimales(importeCdesc, candecimales);
    				double imptotal=(Double.parseDouble(CANTIDAD)*Double.parseDouble(PREBRUTO))-importeCdesc;
    			    
	    			  // Reloaded display rows have seven fields (line, barcode, name, quantity,
	    			  // discount, price, amount) with no cajita or cerrada, so Borrar finds no
	    			  // seventh '|' and keeps them whole; the price shows as a plain double such
	    			  // as 1320.0.
	    			  ListaDetalleMostrar.add(LINEANUMERO+" | "+detalle.getString(10)+" | "+DESPRODUCTO+" | "+CANTIDAD+" | "+detalle.getString(11)+" | "+Double.parseDouble(PREBRUTO)+" | "+String.valueOf(imptotal));
	    			  // Layout of a reloaded save row: line, product code, barcode, name,
	    			  // quantity, price, VAT, last cost, price again, then quantity × price.
	    			  ListaDetalle.add(LINEANUMERO+" | "+CODPRODUCTO+" | "+detalle.getString(10)+" | "+DESPRODUCTO+" | "+CANTIDAD+" | "+PREBRUTO+" | "+NUMIVA+" | "+COSTOULTIMO+" | "+Double.parseDouble(PREBRUTO)+" | "+String.valueOf(Double.parseDouble(CANTIDAD)*Double.parseDouble(PREBRUTO)));
	    			  existeProducto.add(detalle.getString(10));
    		   }
    		   detalle.close();
    		   dbDetalle.close();
    		   
    		   adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
			   carrito.setAdapter(adapter);
          }else {
                // A new order that arrives with no position ("...") starts the location listener
                // so Grabar can find coordinates later.
                if (GPS_LATITUD.equals("...") || GPS_LONGITUD.equals("...")) {
                    locationStart();
                }
              // Conditions 8, 10 and 24 prefill the discount with condicporcen, and AddCarrito
              // puts that value back after each line.
              if (CODCONDICION.equals("8") || CODCONDICION.equals("10") || CODCONDICION.equals("24")){
                    des.setText(CONDPORCEN);
                  }
          }
        // Enter on the quantity prices the pending line; it needs a non-empty quantity and a
        // loaded price (precprod not "..."), then sends focus back to the code field. Returning
        // true consumes the Enter.
        canprod.setOnKeyListener(new View.OnKeyListener(){
             @Override
  			 public boolean onKey(View v, int keyCode, KeyEvent event) {
  			    if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))  {
	  			    // Only the exact text "0" is refused, and that Enter is passed on unconsumed.
	  			    if (canprod.getText().toString().equals("0")) {
                        Toast.makeText(getApplicationContext(), "Ingrese una cantidad distinta de 0", Toast.LENGTH_LONG).show();
                        return false;
                    }
	  			    if (!canprod.getText().toString().equals("") && !precprod.getText().toString().equals("...")){
                         // The quantity goes through Integer.parseInt, so it must be a whole
                         // number; PREBRUTO is the price set by ConsultaProducto.
                         total=Integer.parseInt(canprod.getText().toString())* Double.parseDouble(PREBRUTO);

                         // An empty discount counts as 0 so that the parses below work.
                         if (des.getText().toString().equals("")) des.setText("0");
                         // An Enter again on the pending line first takes back what the last one
                         // added: its quantity bonus and its discount amount.
                         des.setText(String.valueOf(Integer.parseInt(des.getText().toString()) - bonoCantidad));
                         bonoCantidad = 0;
                         totaldescuento -= descacular;
                         // Example: CANTIDADESC 10, PORCENCANTIDAD 5, quantity 12, price 2000,
                         // discount 0. The discount becomes 5, descacular is 24000 × 5 / 100 =
                         // 1200, totalneto is 22800, and totaldescuento grows by 1200. A second
                         // Enter first takes the 5 and the 1200 back, so the result does not pile
                         // up.
                         if (Integer.parseInt(canprod.getText().toString())>= Integer.parseInt(CANTIDADESC)){
                             int descCantidad=Integer.parseInt(des.getText().toString())+ Integer.parseInt(PORCENCANTIDAD);
                             des.setText(String.valueOf(descCantidad));
                             bonoCantidad = Integer.parseInt(PORCENCANTIDAD);
                         }
                         descacular = (Integer.parseInt(canprod.getText().toString())* Double.parseDouble(PREBRUTO)) * Double.parseDouble(des.getText().toString()) / 100;
                         totalneto=total-((total*Double.parseDouble(des.getText().toString())/100));
                         totalneto= FormatearDecimales(totalneto,candecimales);
	    			
                         totaldescuento+=descacular;
                         totaldescuento= FormatearDecimales(totaldescuento,candecimales);
	    			    
	    			    
                         improd.setText(ponerPuntos(totalneto));
                         // impdesc only changes when the line has a discount; improd holds the
                         // amount that AddCarrito reads back.
                         if (!des.getText().toString().equals("0")){
                             impdesc.setText(ponerPuntos(totaldescuento));
                         }
	    			   
                     }
                     	// Focus goes back to the code field even when nothing was computed.
                     	codprod.requestFocus();
						 return true;
  			    }
  			    return false;
  			}
         });
         
        // CUANDO EDICION CAMBIA EN CANTIDAD
        TextWatcher tw = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after){ }
         
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count){
                    improd.setText("...");
                }
                @Override
                public void afterTextChanged(Editable s)
                { }
            };
        canprod.addTextChangedListener(tw);
        
        // CUANDO EDICION CAMBIA EN EL CODIGO DE PRODUCTO
        TextWatcher twCodigo = new TextWatcher()
        {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after){ }

          @Override
          public void onTextChanged(CharSequence s, int start, int before,
                                    int count){
              improd.setText("...");
              nomprod.setText("...");
              precprod.setText("...");
          }
         
          @Override
          public void afterTextChanged(Editable s)
          { }
        };
        codprod.addTextChangedListener(twCodigo);
        // Enter on the code looks the product up, or opens the search when the field is empty, and
        // toggles the soft keyboard.
        codprod.setOnKeyListener(new View.OnKeyListener(){
 			   @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				    //If the event is a key-down event on the "enter" button
				    
				    if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))  {
				        ConsultaProducto();
				        //alternar teclado
				        InputMethodManager imm = (InputMethodManager)getSystemService(PedidoDetalle.this.INPUT_METHOD_SERVICE);
					       imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				        return true;
				    }
				    return false;
				}
			});
        
        // The long-click menu is only set up when enviado is "0". It offers delete, edit (new
        // orders only) and cancel for the pressed row.
        if (Integer.parseInt(enviado)==0){
   		  carrito.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
   			public boolean onItemLongClick(AdapterView<?> adapter, View v, final int position, long arg) {

   			   AlertDialog.Builder b = new AlertDialog.Builder(PedidoDetalle.this);
   			   
   			   b.setIcon(android.R.drawable.ic_dialog_alert);
   			   b.setMessage("Seleccione: ");
   			   
   			    b.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
   				   public void onClick(DialogInterface dialog, int whichButton) {
					   codelim=position;
					   // && binds tighter than ||: deleting needs no pending product in edit mode
					   // (nomprod "..."), and in a new order it is always allowed.
					   if (Integer.parseInt(modificar)==1 && nomprod.getText().toString().equals("...") || Integer.parseInt(modificar)==0 ){
						   // modificardetalle 0 makes Borrar confirm with a toast instead of
						   // moving focus to the quantity.
						   modificardetalle=0;
       				      Borrar();
					   }
       				   else Toast.makeText(PedidoDetalle.this, "Modificacion en proceso...", Toast.LENGTH_SHORT).show();
   				  
   				   }
   				});
   				if (Integer.parseInt(modificar)==0){
		   				   b.setNegativeButton("Modificar", new DialogInterface.OnClickListener() {
				  			   public void onClick(DialogInterface dialog, int whichButton) {
				  				   // Edit is refused while a product is pending, because Modificar
				  				   // loads the row into the same fields.
				  				   if (precprod.getText().equals("...")) {
				  					   codelim=position; 
					  				   Modificar();
				  				   } else {
									   Toast.makeText(PedidoDetalle.this, "Agregar al carrito primero", Toast.LENGTH_SHORT).show();
									   dialog.cancel();
								   }
				  			   }
		  				});
   				}
   			    b.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
   				   public void onClick(DialogInterface dialog, int whichButton) {
					   if (precprod.getText().equals("...")) {
						   codelim=position; 
						   dialog.cancel();
   					   }
   				   }
   				});

   			   b.show();


   			    return true;
   			   }
   			  });
   		  }
        // Focus goes to the code when it is empty, otherwise to the quantity.
        if (codprod.getText().toString().equals("")){
        	 codprod.requestFocus();
        }else canprod.requestFocus();
        // The credit cursor and its database stay open until the end of onCreate.
        credito.close();
        db.close();
    }
    
    /**
     * Request 1 is the product search started by ConsultaProducto. On RESULT_OK the returned
     * "datos" barcode goes into the code field and is looked up, and "buscado" is kept for the
     * next search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      if (requestCode == 1) {

        if(resultCode == RESULT_OK){
          String result=data.getStringExtra("datos");
          buscado = data.getStringExtra("buscado");
          codprod.setText(result);
          ConsultaProducto();
        }
      }
    }

    /**
     * Loads the values Grabar needs for numbering: comprobantePedido from MAX(NUMSUCURSAL) and
     * ultimoNroPedido from MAX(INICIOFACTURA) of configuration row 1, and COTIZACION2 from the
     * first COTIZACION row. An aggregate without GROUP BY returns one row even when no row
     * matches, so the first two can be null.
     */
    public void traerConfiguracion(){
    	//buscamos COMPROBANTE
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila = bd.rawQuery("SELECT  MAX(NUMSUCURSAL),MAX(INICIOFACTURA) FROM CONFIGURACION where CODCONFIGURACION =1",null);
        if (fila.moveToFirst()){
          comprobantePedido=fila.getString(0);
          ultimoNroPedido=fila.getString(1);
        }
         fila.close();
         //buscamos coeficiente de cambio de dolar
	        Cursor cotiz = bd.rawQuery("SELECT  FACTORVENTA FROM COTIZACION",null);
	        if (cotiz.moveToFirst()){
	        	COTIZACION2=cotiz.getString(0);
	        }
	         cotiz.close();
	         bd.close();
    }
    
    /**
     * With an empty code it opens ProductosActivity for result 1, which returns through
     * onActivityResult and calls this again with a code. With a code it refuses a barcode already
     * in the cart, then reads description, costs, VAT, price and the quantity-bonus values for the
     * current list into the pending-line fields.
     */
    public void ConsultaProducto() {
        if (codprod.getText().toString().equals("")) {
            Intent i = new Intent(this, com.valvinix.ajeruremovilfifypedido.ProductosActivity.class);
            i.putExtra("coduso",2);
            i.putExtra("cantdesc",1);
            i.putExtra("codlista",CODLISTA);
            // buscado is the text of the previous search; it is only passed back when a search has
            // already run.
            if (buscado!=null){
                i.putExtra("buscar",buscado);
            }
            startActivityForResult(i,1);

        } else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            if (ListaDetalleMostrar.size()>0){
                // The barcode is compared as exact text against every cart row; the check only
                // runs when the cart has rows.
                for (int i=0; i < existeProducto.size(); i++) {
                    if (codprod.getText().toString().equals((existeProducto.get(i)))) {
                        Toast.makeText(this, "El producto ya se encuentra en los detalles", Toast.LENGTH_SHORT).show();
                        bd.close();
                        return;
                    }
                }
            }
            // Same currency rule as onCreate. In currency 1, the costs of products priced in
            // currency 2 are multiplied inside the query by the highest FACTORVENTA of currency 2;
            // currency 2 lists keep costs as stored.
            if (CODLISTA.equals("7")||CODLISTA.equals("10")){
                dolar="";
                CODMONEDA="2";
            }
            else {
                //convertir los costos en moneda 2 con la cotizacion de CODMONEDA=2
                dolar = " * (SELECT MAX(FACTORVENTA) FROM COTIZACION WHERE CODMONEDA=2)";
                CODMONEDA="1";
            }
            String codigo=codprod.getText().toString();
            // The list code and the trimmed barcode are bound parameters, and dolar is one of the
            // two fixed fragments chosen above. The indexes read below follow this select's column
            // order.
            Cursor fila = bd.rawQuery("select RTRIM(PRO.DESPRODUCTO),CASE PRO.CODMONEDA WHEN 2 THEN \n (PRO.ULTIMOCOSTO "+dolar+")\n ELSE\n PRO.ULTIMOCOSTO \n END AS  ULTIMOCOSTO,CASE PRO.CODMONEDA WHEN 2 THEN \n (PRO.COSTOPP"+dolar+")\n ELSE\n PRO.COSTOPP \n END AS  COSTOPROMEDIO, RTRIM(IVA.NUMIVA), PRE.PRECIOVENTA, IVA.COHEFICIENTE, PRO.CODPRODUCTO, CANTIDAD, PORCENCANTIDAD, PRO.CANTIDADSTOCK, PRO.PESOMINIMO ,PRO.PESOMAXIMO \n" +
                    "from PRODUCTOS PRO, PRECIO PRE, IVA IVA \n" +
                    "where PRE.CODPRODUCTO=PRO.CODPRODUCTO \n" +
                    "AND PRO.CODIVA=IVA.CODIVA AND PRE.CODLISTA = ? AND RTRIM(PRO.CODIGOBARRA)=?", new String[]{CODLISTA, codigo});

            // Only the first matching row is used.
            if (fila.moveToFirst()) {
                nomprod.setText(fila.getString(0));
                nomprodmostrar=fila.getString(0);
                COSTOULTIMO = fila.getString(1);
                COSTOPROMEDIO = fila.getString(2);
                NUMIVA = fila.getString(3);
                COHEFICIENTE=fila.getString(5);

                // The price is PRECIOVENTA × COHEFICIENTE, rounded to whole units in currency 1
                // (1200 × 1.1 becomes "1320") and to two decimals in currency 2.
                if (CODMONEDA.equals("1")) {
                    PREBRUTO =Double.toString(fila.getDouble(4)* Double.parseDouble(COHEFICIENTE));
                    PREBRUTO =Integer.toString((int) Math.round(Double.parseDouble(PREBRUTO)));


                } else {
                    PREBRUTO =Double.toString(FormatearDecimales((fila.getDouble(4)* Double.parseDouble(COHEFICIENTE)),2));
                }

                // precprod shows the price through ponerPuntos; "..." there means that no product
                // is loaded.
                precprod.setText(ponerPuntos(Double.parseDouble(PREBRUTO)));

                // Columns are read by index: 7 goes to CANTIDADESC, 8 to PORCENCANTIDAD, 10 to
                // cajita and 11 to cerrada; column 9 is not read.
                cajita=fila.getString(10);
                cerrada=fila.getString(11);
                CODPRODUCTO=fila.getString(6);
                CANTIDADESC=fila.getString(7);
                PORCENCANTIDAD=fila.getString(8);
            } else {
                // Clearing the code fires twCodigo, which also resets price and amount.
                codprod.setText("");
                nomprod.setText("...");
                Toast.makeText(this, "No se encuentra producto, verificar precio por tipo", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
            canprod.requestFocus();
        }
    }

    /**
     * Button handler that commits the pending line. It needs name, quantity, price and amount all
     * filled (none empty or "...") and fewer than 25 lines. It adds the amount to the totals,
     * appends a row to each of the three lists, then clears the fields for the next product.
     */
    public void AddCarrito(View v) {
        //actualizar y agregar a listview
        String cant=canprod.getText().toString();
        String impprods=improd.getText().toString();
        if (!nomprod.getText().toString().equals("...") && !canprod.getText().toString().equals("") && !precprod.getText().toString().equals("...") && !improd.getText().toString().equals("...") ){
    		if (ListaDetalle.size()<25){
    			 codprod.setEnabled(true);
    			 // conteo is shown in cantidaddet and read back from there once the row is added.
    			 conteo++;
                  //SUMAR IMPORTE AL TOTAL DEL PEDIDO

                 if (CODMONEDA.equals("1")) {
                     totalpedido+=Double.parseDouble(improd.getText().toString().replace(".",""));
                     }
                 else if (improd.getText().toString().contains(".")){
                     String converdecimal=improd.getText().toString();
                     converdecimal=converdecimal.replace(".","").replace(",",".");
                     totalpedido+=Double.parseDouble(converdecimal);
                 }
                 else  totalpedido+=Double.parseDouble(improd.getText().toString().replace(",","."));

                  // The shown total is rounded to the currency's decimals, while totalpedido keeps
                  // the unrounded sum.
                  totalgral.setText(ponerPuntos(FormatearDecimales(totalpedido,candecimales)));
                  cantidaddet.setText(Integer.toString(conteo));
                  //CUANDO EDICION
                  if (Integer.parseInt(modificar)==1 && mod==1){
                	  conteo=Integer.parseInt(LINEANUMERO);
                  }

    			 // Display row layout: line, barcode, name, quantity, discount, price, amount,
    			 // cajita, cerrada. Borrar and Modificar count '|' separators to read it, so the
    			 // order of the fields must not change.
    			 ListaDetalleMostrar.add(conteo+" | "+codprod.getText().toString()+" | " +nomprodmostrar+" | "+cant+" | "+des.getText()+" | "+ponerPuntos(Double.parseDouble(PREBRUTO))+" | "+impprods+" | "+cajita+" | "+cerrada);
                 // Save row layout read by Grabar: line, product code, barcode, name, quantity,
                 // price, VAT, last cost, average cost, amount, discount. The trailing separator
                 // ends the discount with a '|' like every other field, which the parser needs to
                 // find it.
                 ListaDetalle.add(conteo+" | "+CODPRODUCTO+" | "+codprod.getText().toString()+" | "+nomprod.getText().toString()+" | "+canprod.getText().toString()+" | "+ Double.parseDouble(PREBRUTO)+" | "+NUMIVA +" | "+COSTOULTIMO+" | "+ COSTOPROMEDIO +" | "+impprods+" | "+des.getText()+" | ");
                 existeProducto.add(codprod.getText().toString());

                 adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
                 carrito.setAdapter(adapter);
                 //suma detalle
                 if (CODMONEDA.equals("1")) {
                     TOTALDETALLE +=Double.parseDouble(improd.getText().toString().trim().replace(".", ""));
                 }
                 else if (improd.getText().toString().contains(".")){
                     String converdecimal=improd.getText().toString();
                     converdecimal=converdecimal.replace(".","").replace(",",".");
                     TOTALDETALLE+=Double.parseDouble(converdecimal);
                 }
                 else  TOTALDETALLE+=Double.parseDouble(improd.getText().toString().trim().replace(",", "."));
                 codprod.setText("");
                 canprod.setText("");
                 nomprod.setText("...");
                 precprod.setText("...");
                 improd.setText("...");
                    // The discount goes back to the condition percentage for conditions 8, 10 and
                    // 24, or to "0", ready for the next line.
                    if (CODCONDICION.equals("8")  || CODCONDICION.equals("10") || CODCONDICION.equals("24")){
                        des.setText(CONDPORCEN);
                    }
                    else{
                        des.setText("0");
                    }

                 conteo=Integer.parseInt(cantidaddet.getText().toString());
                 // The line's discount is now in the totals; the next Enter starts a new line.
                 descacular=0;
                 bonoCantidad=0;
                 mod=0;
                 codprod.requestFocus();
                 Toast.makeText(this, "Producto agregado al carrito", Toast.LENGTH_SHORT).show();
    		}
    		else{
    			// At 25 lines the pending product is dropped and a dialog explains why; the same
    			// limit is checked again in ValidarVenta.
    			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle("Aviso!!");
                dialogo1.setMessage("Ya tiene 25 detalles agregados");
                dialogo1.setCancelable(false);

                dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
    			
    			codprod.setText("");
                canprod.setText("");
                nomprod.setText("...");
                precprod.setText("...");
                improd.setText("...");
                cantidaddet.setText(Integer.toString(conteo));
    		}
			
        } else {
            Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes the row at codelim from the three lists and takes its amount, and its discount when
     * there is one, out of the totals. It parses the display row from the end: the amount after
     * the last '|', then price, discount and quantity walking backwards. ordenarLinea renumbers
     * the remaining rows afterwards.
     */
    public void Borrar() {
        String fila = ListaDetalleMostrar.get(codelim);
        // Rows added by AddCarrito show cajita and cerrada after the amount; they are left out.
        for (int n = 0, campos = 0; n < fila.length(); n++) {
            if (fila.charAt(n) == '|' && ++campos == 7) {
                // The cut ends at n-1 to drop the space before that '|', so "... | 4.050 | a | b"
                // keeps "... | 4.050".
                fila = fila.substring(0, n - 1);
                break;
            }
        }
        // Example: "1 | 123 | NAME | 3 | 10 | 1.500 | 4.050" gives the amount 4050, the price
        // "1500" (dots removed), the discount "10" and the quantity "3". posc always stops on the
        // space before a '|', so each substring from m+2 to posc has no spaces.
        int posc = 0;
        String preciodetalle = "";
        String porcendetalle = "";
        String cantdetalle = "";
        for (int n = fila.length()-1; n >0; n--) {
            if (fila.charAt(n) == '|') {
                if (CODMONEDA.equals("1")) {
                    // totalpedido and TOTALDETALLE lose the amount, parsed from ponerPuntos text
                    // as in AddCarrito, and the line count drops by one.
                    totalpedido-= Double.parseDouble(fila.substring(n + 1, fila.length()).replace(".", ""));
                }
                else if (fila.substring(n + 1, fila.length()).contains(".")){
                    String converdecimal=fila.substring(n + 1, fila.length());
                    converdecimal=converdecimal.replace(".","").replace(",",".");
                    totalpedido-= Double.parseDouble(converdecimal);
                }
                else   totalpedido-= Double.parseDouble(fila.substring(n + 1, fila.length()).replace(",", "."));
                totalgral.setText(ponerPuntos(FormatearDecimales(totalpedido,candecimales)));
                conteo--;
                cantidaddet.setText(Integer.toString(conteo));
                if (CODMONEDA.equals("1")) {
                    TOTALDETALLE-=Double.parseDouble(fila.substring(n + 1, fila.length()).replace(".",""));
                }
                else if (fila.substring(n + 1, fila.length()).contains(".")){
                    String converdecimal=fila.substring(n + 1, fila.length());
                    converdecimal=converdecimal.replace(".","").replace(",",".");
                    TOTALDETALLE-=Double.parseDouble(converdecimal);
                }
                else  TOTALDETALLE-=Double.parseDouble(fila.substring(n + 1, fila.length()).replace(",","."));
                posc = n - 1;
                break;
            }
        }

        for (int m = posc; m > 0; m--) {
            if (fila.charAt(m) == '|') {
                preciodetalle = fila.substring(m + 2, posc).replace(".","");
                posc = m - 1;
                break;
            }
        }

        for (int m = posc; m > 0; m--) {
            if (fila.charAt(m) == '|') {
                porcendetalle = fila.substring(m + 2, posc);
                posc = m - 1;
                break;
            }
        }
        for (int m = posc; m > 0; m--) {
            if (fila.charAt(m) == '|') {
                cantdetalle = fila.substring(m + 2, posc);
                break;
            }
        }

        // A row with discount "0" leaves the discount totals alone. Otherwise quantity × percent ×
        // price / 100 is worked out again, for example 3 × 10 × 1500 / 100 = 450, and taken off
        // both the shown impdesc and totaldescuento.
        if (!porcendetalle.equals("0")) {
            double descuenDetalle=Double.parseDouble(cantdetalle) * Double.parseDouble(porcendetalle) *Double.parseDouble(preciodetalle)/ 100;
            descuenDetalle=FormatearDecimales(descuenDetalle, candecimales);
            double totaldetalle;
            if (CODMONEDA.equals("1")) {
                // In currency 1 the shown discount goes through Integer.parseInt once its dots are
                // removed, so it must be whole.
                totaldetalle=Integer.parseInt(impdesc.getText().toString().replace(".", ""))-descuenDetalle;

            }
            else if (impdesc.getText().toString().contains(".")){
                String converdecimal=impdesc.getText().toString();
                converdecimal=converdecimal.replace(".","").replace(",",".");
                totaldetalle= Double.parseDouble(converdecimal)-descuenDetalle;
            }
            else  totaldetalle=Double.parseDouble(impdesc.getText().toString().replace(",", "."))-descuenDetalle;
            totaldescuento-=descuenDetalle;
            impdesc.setText(ponerPuntos(totaldetalle));

        }
        // The same index is removed from all three lists, which keeps them aligned.
        ListaDetalleMostrar.remove(codelim);
        ListaDetalle.remove(codelim);
        existeProducto.remove(codelim);
        
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
        carrito.setAdapter(adapter);
        // Called from Modificar (modificardetalle 1), it selects the quantity text instead of
        // showing the toast.
        if (modificardetalle==0){
        	  Toast.makeText(this, "Borrado", Toast.LENGTH_SHORT).show();
        } else {
        	 canprod.requestFocus();
        	 canprod.setSelection(0, canprod.length());
        }
        ordenarLinea();
    }
    
    /**
     * Renumbers the display rows 1..n by replacing the text before each row's first '|' with the
     * row's position, so "3 | 55 | ..." at index 1 becomes "2 | 55 | ...". ListaDetalle keeps its
     * old numbers, and Grabar numbers lines by position instead.
     */
    public void ordenarLinea(){
    	for (int i=0;i<ListaDetalleMostrar.size();i++){
    		String fila = ListaDetalleMostrar.get(i);
    		for (int n = 0; n < fila.length(); n++) {
                if (fila.charAt(n) == '|') {
                    String linea = fila.substring(n, fila.length());                    
                    String fila2= (i+1)+" "+linea;
                    // Inserting at i and then removing i+1 replaces the row in place, so the list
                    // size the loop checks stays the same.
                    ListaDetalleMostrar.add(i, fila2);
                    ListaDetalleMostrar.remove(i+1);
                    break;
                }
    		}
    	}
    	adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
        carrito.setAdapter(adapter);
    }
    
    
    /**
     * Save button handler: it asks for a free-text observation, stores it in DIRENVIO (sent in the
     * header's DIRENVIO column), then asks for confirmation.
     */
    public void Confirmar(View v) {
        final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        // Clearing these window flags lets the dialog's text field take focus and the soft
        // keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        final EditText edittext = new EditText(this);
        edittext.setTextSize(20);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        edittext.requestFocus();
        
    	alert.setIcon(R.mipmap.pencil_writing);
    	alert.setTitle("Observacion: "); 
    	alert.setView(edittext);
    	
    	alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Guardar Editext, Funcion para guardar
				
				DIRENVIO=edittext.getText().toString();
				ConfirmarGuardado();
			}
		});
		alert.show();
    }
    
    /**
     * Only "Guardar" goes on to ValidarVenta; the dialog can't be dismissed without choosing a
     * button.
     */
    public void ConfirmarGuardado() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Confirmar");
        dialogo1.setMessage("¿Está seguro?");
        dialogo1.setCancelable(false);
        
        dialogo1.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            	ValidarVenta();
            }
        });
        
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            	dialogo1.cancel();
            }
        });
        
        dialogo1.show();
    }
    
    /**
     * Saves only with 1 to 25 lines and, in edit mode, no pending product. With codpag "1" and
     * totalpedido above limcredito the user must confirm first. Both paths disable the save button
     * again after Grabar returns; the retry button of Grabar's location dialog enables it.
     */
    public void ValidarVenta() {
        if (!ListaDetalleMostrar.isEmpty() && ListaDetalleMostrar.size()<= 25 ) {
            if (Integer.parseInt(modificar)== 1 && nomprod.getText().toString().equals("...") || Integer.parseInt(modificar)==0 ) {

                if (totalpedido>limcredito && MODALIDADPAGO.equals("1")){
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                    dialogo1.setTitle("Alerta");
                    dialogo1.setMessage("Este pedido supera el Limite de Crédito, ¿Desea continuar?");
                    dialogo1.setCancelable(false);

                    dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            Grabar();
                            guardar.setEnabled(false);
                            impdesc.setText("");
                        }
                    });

                    dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            dialogo1.cancel();
                        }
                    });

                    dialogo1.show();
                } else {
                    Grabar(); //GUARDADO
                    guardar.setEnabled(false);}
            } else Toast.makeText(PedidoDetalle.this, "Modificacion en proceso...", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getApplicationContext(), "Verifique los detalles", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Saves the order locally, then tries to send it in one batch. Saving needs coordinates that
     * are neither empty, "0.0" nor the "..." of no fix, and a TIPOCOMPROBANTE row matching the
     * LIKE pattern; otherwise a message or a retry dialog is shown.
     */
    public void Grabar() {
    	guardar.setEnabled(false);
    	if (!GPS_LONGITUD.equals("") && !GPS_LATITUD.equals("") && !GPS_LONGITUD.equals("0.0") && !GPS_LATITUD.equals("0.0") && !GPS_LONGITUD.equals("...") && !GPS_LATITUD.equals("...")) {
    		AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
    		SQLiteDatabase bd = admin.getWritableDatabase();

            Cursor compro = bd.rawQuery("select CODCOMPROBANTE from TIPOCOMPROBANTE where DESCOMPROBANTE LIKE '%PEDIDOS%AJERURE%'",null);
            if (compro.moveToFirst()){
                traerConfiguracion();
                // The header's comprobante is the comprobantePedido read by traerConfiguracion, or
                // "108" when that value is null.
                CODCOMPROBANTE=String.valueOf(comprobantePedido);
                if (CODCOMPROBANTE.equals("null")){
                    CODCOMPROBANTE="108";
                }
	    	    // One timestamp in day-month-year form fills both FECGRA and FECHAENVIO; the
	    	    // remote send renews FECHAENVIO.
	    	    FECHAENVIO = FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
	    	    
	    	    //COMPLETAR REGISTROS MANDATORYS
	    	    CODSUCURSAL = "11";
	    	    CODUSUARIO = "1";
	    	    CODEMPRESA = "1";
	    	    PORCENTAJEDESCUENTO = "0";
	    	    // TOTALDESCUENTO takes totaldescuento, the sum of the line discounts built up by
	    	    // the quantity Enter and reduced by Borrar.
	    	    TOTALDESCUENTO = String.valueOf(totaldescuento);
	    	    COTIZACION1="1";
                // COTIZACION2 stays null when COTIZACION has no rows, and String.valueOf turns
                // that into "null", which selects the fallback.
                if (String.valueOf(COTIZACION2).equals("null")){
                    COTIZACION2="6059";
                }
	    	    TIPOVENTA="1";
	    	    TIPOPRECIO ="0";
	    	    ESTADO ="1";
	    	    PROMEDIOCOMISION="0";
	    	    TOTALEXENTA=0.00;
	    	    TOTALGRAVADA=0.00;
	    	    TOTALIVA=0.00;
	    	    
	    	   //OBTENEMOS EL NUMERO DE PEDIDO Y SE INCREMENTA	  
                NUMPRESUPUESTO= Integer.toString(Integer.parseInt(ultimoNroPedido)+1);
	    		// CODSUCURSAL was set to "11" just above, so this block runs on every save.
	    		if (CODSUCURSAL.equals("11")) {
	    			if (Integer.parseInt(modificar)==1) {
	    				// In edit mode the header is kept. Its rows in PEDIDODETALLE are deleted,
	    				// and the lines are written again under the same code.
	    				bd.execSQL("DELETE FROM PEDIDODETALLE WHERE CODPEDIDO = ?", new Object[]{codpresu});
                        CODPRESUPUESTO=codpresu;
	    			} else {
                        //CONTADOR ID DE CABECERA
	    				Cursor max = bd.rawQuery("select max(CODPEDIDO) from PEDIDO",null);
	    				if (max.moveToFirst()){
                            CODPRESUPUESTO=max.getString(0);
	    					if (CODPRESUPUESTO!= null) { CODPRESUPUESTO = max.getString(0); } else { CODPRESUPUESTO = "0"; }
	    					if (NUMPRESUPUESTO == null) { NUMPRESUPUESTO = "0"; }
	    					CODPRESUPUESTO = Integer.toString((Integer.parseInt(CODPRESUPUESTO))+1);

                        }
                        max.close();
                        AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
                        CANTIDADDETALLE=cantidaddet.getText().toString();
                        // The header goes in with zero totals; the UPDATE after the line loop
                        // writes the sums.
                        Ajerure.InsertPedidoCab(CODPRESUPUESTO,CODMONEDA,CODCOMPROBANTE,CODCLIENTE,CODVENDEDOR,CODSUCURSAL,CODUSUARIO,CODEMPRESA,NUMPRESUPUESTO,FECHAPRESUPUESTO,PORCENTAJEDESCUENTO,String.valueOf(TOTALEXENTA),String.valueOf(TOTALGRAVADA),String.valueOf(TOTALIVA),TOTALDESCUENTO,COTIZACION1,COTIZACION2,MODALIDADPAGO,TIPOVENTA,TIPOPRECIO,ESTADO,FECGRA,FECHAAUTORI,USUAUTORI,DIRENVIO,CODLISTA,GPS_LATITUD,GPS_LONGITUD,"0",null,CANTIDADDETALLE,NUMPEDIDOTIMBRADO,CODCHOFER,CODCONDICION,CODCLIENTEPROFESIONAL,COMISIONPROFESIONAL,CODRUTA,PROMEDIOCOMISION);

                    }
	    			 // Each ListaDetalle row is read by scanning for '|' from pos. Fields 1, 3, 4
	    			 // and 10 are skipped, and the others are copied with their surrounding
	    			 // spaces, such as " 10 " for VAT; that is why NUMIVA is trimmed below and
	    			 // compared with " 0 " for exempt lines.
	    			 for (int x=0;x<ListaDetalle.size();x++){ 
	    			    	
			    			String fila = ListaDetalle.get(x);
			    			for (int n = 0; n < fila.length(); n++) {
			    	    		  if (fila.charAt(n) == '|') {
			    	    		     pos=n+1;
			    	    		     break;
			    	    		  }
			    	    		}
			    	    		for (int n = pos; n < fila.length(); n++) {
			    	    		  if (fila.charAt(n) == '|') {
			    	    		    
			    	    		    CODPRODUCTO =fila.substring( pos, n);
			    	    		    pos=n+1;
			    	    		    break;
			    	    		  }
			    	    		}
			    	    		for (int n = pos; n < fila.length(); n++) {
			      	    		  if (fila.charAt(n) == '|') {
			      	    		     pos=n+1;
			      	    		     break;
			      	    		  }
			      	    		} 
							    for (int n = pos; n < fila.length(); n++) {
								      	 if (fila.charAt(n) == '|') {
								      	     pos=n+1;
								      		 
								      		 break;
								      	}}
			    	    		for (int n = pos; n < fila.length(); n++) {
				    	    		  if (fila.charAt(n) == '|') {
				    	    		    
				    	    		    CANTIDAD =fila.substring( pos, n);
				    	    		    pos=n+1;
				    	    		    break;
				    	    		  }
				    	    	}
				    	    	for (int n = pos; n < fila.length(); n++) {
				    	    		if (fila.charAt(n) == '|') {
				    	    		    
				    	    		     PREBRUTO = fila.substring( pos, n);
				    	    		    pos=n+1;
				    	    		     break;
				    	    		}
				    	    	}
				    	    			
				    	    	for (int n = pos; n < fila.length(); n++) {
			    	    		  if (fila.charAt(n) == '|') {
			    	    		    
			    	    		    NUMIVA =fila.substring( pos, n);
			    	    		    pos=n+1;
			    	    		    break;
			    	    		  }
			    	    	}
			      	    	for (int n = pos; n < fila.length(); n++) {
			  	    		  if (fila.charAt(n) == '|') {
			  	    		    
			  	    		    COSTOULTIMO =fila.substring( pos, n);
			  	    		    pos=n+1;
			  	    		    break;
			  	    		  }
			  	    		}
			      	    	for (int n = pos; n < fila.length(); n++) {
				    	    		  if (fila.charAt(n) == '|') {
				    	    		    
				    	    		    COSTOPROMEDIO =fila.substring( pos, n);
				    	    		    pos=n+1;
				    	    		    break;
				    	    		  }
			  	    		 }
			      	    	for (int n = pos; n < fila.length(); n++) {
				    	    		  if (fila.charAt(n) == '|') {
				    	    		     pos=n+1;
				    	    		     break;
				    	    		  }
				    	    	} 
			      	    	for (int n = pos; n < fila.length(); n++) {
			      	    		  if (fila.charAt(n) == '|') {
			      	    		    
			      	    		    DESPORCEN = fila.substring( pos, n);

			      	    		    pos=n+1;
			      	    		    break;
			      	    		  }
			      	    		}
				    	    	
				    			// The net price takes VAT out at 10 or 5 percent, then takes the
				    			// line discount off: 11000 at VAT 10 gives 10000, and a 10 percent
				    			// discount makes it 9000. Any other VAT value keeps the gross
				    			// price.
				    			if (NUMIVA.trim().equals("10")) {
				    				PRENETO = Double.toString(Double.parseDouble(PREBRUTO)/1.10);
				    			} else if (NUMIVA.trim().equals("5")) {
				    				PRENETO = Double.toString(Double.parseDouble(PREBRUTO)/1.05);
				    			} else PRENETO = PREBRUTO;
				    			
				    			if (!DESPORCEN.trim().equals("0")) {
				    			PRENETO =String.valueOf(Double.parseDouble(PRENETO) - ((Double.parseDouble(PRENETO)*Double.parseDouble(DESPORCEN))/100));}
				    			
				    			// Exempt lines add net × quantity to TOTALEXENTA and the others to
				    			// TOTALGRAVADA, rounded to whole units in currency 1. TOTALIVA
				    			// adds (gross − net) × quantity: 11000 gross, 10000 net and
				    			// quantity 2 add 20000 taxed and 2000 VAT.
				    			if (NUMIVA.equals(" 0 ")) { TOTALEXENTA = FormatearDecimales(TOTALEXENTA +
                                        (Double.parseDouble(PRENETO) * Double.parseDouble(CANTIDAD)), candecimales);

                                    if (CODMONEDA.equals("1")) {
                                        TOTALEXENTA=(int) Math.round(TOTALEXENTA);
                                    }

                                }
				    			else {TOTALGRAVADA = FormatearDecimales(TOTALGRAVADA +
                                        (Double.parseDouble(PRENETO) * Double.parseDouble(CANTIDAD)), candecimales);

                                    if (CODMONEDA.equals("1")) {
                                        TOTALGRAVADA=(int) Math.round(TOTALGRAVADA);
                                    }
                                }
				    			TOTALIVA = FormatearDecimales(TOTALIVA+ ((Double.parseDouble(PREBRUTO) - Double.parseDouble(PRENETO))*Double.parseDouble(CANTIDAD)), candecimales);

                                if (CODMONEDA.equals("1")) {
                                   TOTALIVA=(int) Math.round(TOTALIVA);
                                }
				    			// Line numbers come from list position, so gaps left by deletes
				    			// don't reach the database.
				    			LINEANUMERO = String.valueOf((x+1));
				    			PRECIOVENTANETO = PRENETO;
				    			PRECIOVENTALISTA = PRECIOVENTABRUTO = PREBRUTO;
				    			IVA = NUMIVA;
				    			DESCUENTO = DESPORCEN;
				    			PORCENCOMI = comisionVen;


		    					AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
				    			Ajerure.InsertPedidoDet(CODPRODUCTO,CODPRESUPUESTO,CODMONEDA,LINEANUMERO,CANTIDAD,PRECIOVENTABRUTO,PRECIOVENTANETO,PRECIOVENTALISTA,COSTOULTIMO,IVA,DESCUENTO,PORCENCOMI,COSTOPROMEDIO);
			    	    	}
		    				
		    				// The header totals are written once, after every line has been added
		    				// to them.
		    				CANTIDADDETALLE = cantidaddet.getText().toString();
		    				//Actualizar Totales en Pedido Cabecera
		    				bd.execSQL("UPDATE PEDIDO SET TOTALEXENTA=?, TOTALGRAVADA=?, CANTIDADDETALLE=?, TOTALIVA=? WHERE CODPEDIDO=?",
		    						new Object[]{TOTALEXENTA, TOTALGRAVADA, CANTIDADDETALLE, TOTALIVA, CODPRESUPUESTO});
		    				
                            // ACTUALIZAMOS EL INICIOFACTURA EN CONFIGURACION
                            bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = "+NUMPRESUPUESTO );

	    			} 
	    		
	    		//ENVIO DEL PEDIDO
                Main.ConexionBD();
                // With CONEX other than 1 the order stays only in the local tables and the screen
                // closes.
                if(Main.CONEX!=1){
                    Toast.makeText(getApplicationContext(), "GUARDADO, SE ENVIARA DESPUES !", Toast.LENGTH_LONG).show();
                   finish();
                }
                else{


                      try {
                            if (CODEMPRESA.equals("1")) {
                                FECHAENVIO  = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());

                                //Datos de la tabla pedido encabezado
                                CANTIDADDETALLE=cantidaddet.getText().toString();
                                TOTALGRAL=TOTALEXENTA+TOTALGRAVADA+TOTALIVA-Double.parseDouble(TOTALDESCUENTO);
                                TOTALGRAL=FormatearDecimales(TOTALGRAL, 3);
                                List<Object> parametros = new ArrayList<Object>();
                                sqlCabecera="";
                                // The server numbers the order itself: @CODIGO is the server's
                                // MAX(CODPEDIDO) + 1. The header, every line insert and the final
                                // UPDATE all use it, and the closing SELECT returns it. The local
                                // CODPRESUPUESTO is not sent.
                                sqlCabecera=sqlCabecera+"DECLARE @CODIGO AS NUMERIC(18) \n" +
                                        "BEGIN \n"+
                                        "       SET @CODIGO = (SELECT ISNULL(MAX(CODPEDIDO), 0) + 1 FROM PEDIDO) \n"+
                                        "END \n" +
                                        "INSERT into PEDIDO " +
                                        "(CODPEDIDO,CODMONEDA,CODCOMPROBANTE,CODCLIENTE,CODVENDEDOR,CODSUCURSAL,CODUSUARIO,CODEMPRESA," +
                                        "NUMPEDIDO,FECHAPEDIDO,PORCENTAJEDESCUENTO,TOTALEXENTA,TOTALGRAVADA,TOTALIVA,TOTALDESCUENTO,COTIZACION1,"+
                                        "COTIZACION2,MODALIDADPAGO,TIPOPEDIDO,TIPOPRECIO,ESTADO,FECGRA,DIRENVIO,CODLISTA,GPS_LATITUD,GPS_LONGITUD,FECHAENVIO," +
                                        "CANTIDADDETALLE,PROMEDIOCOMISION, CODCONDICION)"+
                                        "values(@CODIGO,?,?,?,?,?,?,?," +
                                        "?,?,?,?,?,?," +
                                        "?,?,?,?,?,?,?,?,?,?," +
                                        "?,?,?,?,?,?) \n\n";
                                // These 29 values must follow the column list order, one per ?
                                // mark; TIPOVENTA goes into TIPOPEDIDO.
                                parametros.add(CODMONEDA);
                                parametros.add(CODCOMPROBANTE);
                                parametros.add(CODCLIENTE);
                                parametros.add(CODVENDEDOR);
                                parametros.add(CODSUCURSAL);
                                parametros.add(CODUSUARIO);
                                parametros.add(CODEMPRESA);
                                parametros.add(NUMPRESUPUESTO);
                                parametros.add(FECHAPRESUPUESTO);
                                parametros.add(PORCENTAJEDESCUENTO);
                                parametros.add(TOTALEXENTA);
                                parametros.add(TOTALGRAVADA);
                                parametros.add(TOTALIVA);
                                parametros.add(TOTALDESCUENTO);
                                parametros.add(COTIZACION1);
                                parametros.add(COTIZACION2);
                                parametros.add(MODALIDADPAGO);
                                parametros.add(TIPOVENTA);
                                parametros.add(TIPOPRECIO);
                                parametros.add(ESTADO);
                                parametros.add(FECGRA);
                                parametros.add(DIRENVIO);
                                parametros.add(CODLISTA);
                                parametros.add(GPS_LATITUD);
                                parametros.add(GPS_LONGITUD);
                                parametros.add(FECHAENVIO);
                                parametros.add(CANTIDADDETALLE);
                                parametros.add(PROMEDIOCOMISION);
                                parametros.add(CODCONDICION);


                                // The rows are parsed again exactly as in the local save. Each one
                                // appends an INSERT with 12 values, so parametros stays in step
                                // with the ? marks.
                                sqlDetalle="";
                                for (int x=0;x<ListaDetalle.size();x++){
                                    String fila = ListaDetalle.get(x);
                                    for (int n = 0; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            CODPRODUCTO =fila.substring( pos, n);
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {
                                            pos=n+1;

                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            CANTIDAD =fila.substring( pos, n);
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            PREBRUTO = fila.substring( pos, n);
                                            pos=n+1;
                                            break;
                                        }
                                    }

                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            NUMIVA =fila.substring( pos, n);
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            COSTOULTIMO =fila.substring( pos, n);
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            COSTOPROMEDIO =fila.substring( pos, n);
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {
                                            pos=n+1;
                                            break;
                                        }
                                    }
                                    for (int n = pos; n < fila.length(); n++) {
                                        if (fila.charAt(n) == '|') {

                                            DESPORCEN = fila.substring( pos, n);

                                            pos=n+1;
                                            break;
                                        }
                                    }

                                    // Same net-price rule as the local save, so both copies carry
                                    // the same prices.
                                    if (NUMIVA.trim().equals("10")) {
                                        PRENETO = Double.toString(Double.parseDouble(PREBRUTO)/1.10);
                                    } else if (NUMIVA.trim().equals("5")) {
                                        PRENETO = Double.toString(Double.parseDouble(PREBRUTO)/1.05);
                                    } else PRENETO = PREBRUTO;

                                    if (!DESPORCEN.trim().equals("0")) {
                                        PRENETO =String.valueOf(Double.parseDouble(PRENETO) - ((Double.parseDouble(PRENETO)*Double.parseDouble(DESPORCEN))/100));
                                    }


                                    LINEANUMERO = String.valueOf((x+1));
                                    PRECIOVENTANETO = PRENETO;
                                    PRECIOVENTALISTA = PRECIOVENTABRUTO = PREBRUTO;
                                    IVA = NUMIVA;
                                    DESCUENTO = DESPORCEN;
                                    PORCENCOMI = comisionVen;

                                    // DESC is bracketed because it is a reserved word in T-SQL.
                                    sqlDetalle=sqlDetalle+" \nINSERT INTO PEDIDODETALLE (CODPRODUCTO,CODPEDIDO,LINEANUMERO,CODMONEDA,CANTIDADPEDIDO,PRECIOVENTABRUTO,PRECIOVENTANETO,PRECIOVENTALISTA,COSTOPROMEDIO,COSTOULTIMO,IVA,[DESC],PORCENCOMI)" +
                                            "VALUES(?,@CODIGO,?,?,?,?,?,?,?,?,?,?,?)";
                                    parametros.add(CODPRODUCTO);
                                    parametros.add(LINEANUMERO);
                                    parametros.add(CODMONEDA);
                                    parametros.add(CANTIDAD);
                                    parametros.add(PRECIOVENTABRUTO);
                                    parametros.add(PRECIOVENTANETO);
                                    parametros.add(PRECIOVENTALISTA);
                                    parametros.add(COSTOPROMEDIO);
                                    parametros.add(COSTOULTIMO);
                                    parametros.add(IVA);
                                    parametros.add(DESCUENTO);
                                    parametros.add(PORCENCOMI);
                                    // Counts the lines appended, for the completeness check after
                                    // the send.
                                    contadordetalle++;
                                }
                                // The closing UPDATE writes the totals summed in the local save
                                // loop.
                                sqlDetalle=sqlDetalle+" \n\nUPDATE PEDIDO SET TOTALEXENTA= ?,TOTALGRAVADA=?, TOTALIVA=? WHERE CODPEDIDO=@CODIGO \n\n SELECT @CODIGO AS CODPEDIDO";
                                parametros.add(TOTALEXENTA);
                                parametros.add(TOTALGRAVADA);
                                parametros.add(TOTALIVA);
                                // Header, lines and update go out as one prepared batch, bound in
                                // order by asignarParametros.
                                PreparedStatement st = Main.ConexionBD().prepareStatement(sqlCabecera+sqlDetalle);
                                asignarParametros(st, parametros);
                                ResultSet rs = st.executeQuery();


                                if (rs.next()){
                                    // CODPEDIDO is the alias that the closing SELECT gives
                                    // @CODIGO.
                                    CODPRESUPUESTOFINAL=rs.getString("CODPEDIDO");
                                }

                                ContentValues registro = new ContentValues();
                                //ACTUALIZAMOS ENVIADO EN TABLA PEDIDO SI SE ENVIARON TODOS LOS DETALLES
                                if (contadordetalle  ==Integer.parseInt( CANTIDADDETALLE)){
                                    registro.put("ENVIADO","1");
                                    registro.put("FECHAENVIO",FECHAENVIO);
                                    bd.update("PEDIDO",registro,"CODPEDIDO = ?",new String[]{CODPRESUPUESTO});
                                    Toast.makeText(getApplicationContext(), "PEDIDO GUARDADO Y ENVIADO !", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), "EL ENVÍO DEL PEDIDO NO FUÉ CORRECTO", Toast.LENGTH_SHORT).show();
                                }
                                // After a send attempt the list is emptied and the screen closes.
                                carrito.setAdapter(null);
                                codpresu=CODPRESUPUESTO;
                                finish();
                            }
            			} catch (SQLException e) {
                      	    // On SQLException only the message is shown; the local copy is already
                      	    // written and the screen stays open.
                      	    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            			}
                }
            }
            else Toast.makeText(this, "No tiene un tipo de comprobante asignado !", Toast.LENGTH_SHORT).show();
    		   
    		compro.close();
    		bd.close();
    	} else {
    		    	// With no usable position the save stops; "Reintentar" enables the save button
    		    	// and restarts location updates.
    		    	AlertDialog.Builder dialogo1 = new AlertDialog.Builder(PedidoDetalle.this);
    	            dialogo1.setTitle("Atención");
    	            dialogo1.setMessage("No se encuentra localizacion");
    	            dialogo1.setCancelable(false);
    	            dialogo1.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialogo1, int id) {
    	            	
    	            	guardar.setEnabled(true);
    	            	locationStart();
    	            }
    	        });
    	        dialogo1.show();

    	}
    	
    }
    
    
    
    /**
     * Moves a cart row back into the entry fields: it reads barcode, quantity and discount from
     * the display row, deletes the row with Borrar, then looks the barcode up again and refills
     * quantity and discount. Borrar must run before ConsultaProducto, because the barcode stays in
     * existeProducto until then and the lookup would refuse it as a duplicate.
     */
    public void Modificar() {
		String codigobarra = "";
		String cant = "";
		String desc = "";
		modificardetalle = 1;
		String fila = ListaDetalleMostrar.get(codelim);
		
		
    	for (int n = 0; n < fila.length(); n++) {
  		  if (fila.charAt(n) == '|') {
  		     pos=n+1;
  		     break;
  		  }
  		}
    	for (int n = pos; n < fila.length(); n++) {
  		  if (fila.charAt(n) == '|') {
  			codigobarra=fila.substring(pos, n);
  		    pos=n+1;
  		    break;
  		  }
  		}
      	for (int n = pos; n < fila.length(); n++) {
	    		  if (fila.charAt(n) == '|') {
	    		    pos=n+1;
	    		    break;
	    		  }
	    		 
	    	}
      	for (int n = pos; n < fila.length(); n++) {
      		  if (fila.charAt(n) == '|') {
      			  // pos+1 and n-1 drop the spaces around the value, so in "... | 3 | 10 | ..." the
      			  // quantity reads "3" and the discount "10".
      			  cant=fila.substring(pos+1, n-1);
      			pos=n+1;
				  break;
      		  }
      		}
      	for (int n = pos; n < fila.length(); n++) {
      		  if (fila.charAt(n) == '|') {
      			  desc=fila.substring(pos+1, n-1);
      			pos=n+1;
      		    break;
      		  }
      		}
      	for (int n = pos; n < fila.length(); n++) {
      		  if (fila.charAt(n) == '|') {
      			pos=n+1;
      		    break;
      		  }
      		}
      	
      	Borrar();
      	
      	
		codprod.setText(codigobarra.trim());
		ConsultaProducto();
		// Setting the quantity fires tw, so improd stays "..." until Enter on the quantity
		// computes the amount with the restored discount.
		canprod.setText(cant);
		des.setText(desc);
		
		canprod.requestFocus();
		canprod.setSelection(0, canprod.length());
		InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
	       imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
    }
    
    /**
     * In edit mode this opens HistorialPedido_Detalle as a new activity before closing; otherwise
     * it only closes.
     */
    public void cancelar() {
    	 if (Integer.parseInt(modificar)==1){
    		 Intent i = new Intent(PedidoDetalle.this, HistorialPedido_Detalle.class);
    		 startActivity(i);
    		 finish(); 
    	 } else finish(); 	 
    }
    
    /**
     * Starts the position updates that Localizacion writes into GPS_LATITUD and GPS_LONGITUD. If
     * GPS is off it opens the location settings and still goes on; without fine-location
     * permission it asks for it and returns, and onRequestPermissionsResult calls it again once
     * granted.
     */
    public void locationStart() {
    	LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // One listener serves every call, so a retry renews its requests instead of adding one.
        if (Local == null) Local = new Localizacion();
        Local.setActividad(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
            return;
        }

        // Network and GPS both report every second with no minimum distance, and the same listener
        // takes either fix.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, Local);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates so the listener does not keep running for this activity after it is
        // gone.
        if (Local != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for REQUEST_LOCATION restarts locationStart; after a denial the coordinates
        // stay as they were, and Grabar keeps showing its retry dialog.
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                locationStart();

            }
            return;
        }

    }

    /* Aqui empieza la Clase Localizacion */
    public class Localizacion implements LocationListener {
    	PedidoDetalle actividad;
        public PedidoDetalle getActividad() {
            return actividad;
        }
        public void setActividad(PedidoDetalle actividad) {
                this.actividad = actividad;
            }
        @Override
  	   public void onLocationChanged(Location loc) {
        	   // Este método se ejecuta cada vez que el GPS recibe nuevas coordenadas
               // debido a la deteccion de un cambio de ubicacion
               GPS_LATITUD = "" + loc.getLatitude();
               GPS_LONGITUD = "" + loc.getLongitude();
       }
       @Override
       public void onProviderDisabled(String provider) {
           // Este método se ejecuta cuando el GPS es desactivado
       }
       @Override
       public void onProviderEnabled(String provider) {
           // Este método se ejecuta cuando el GPS es activado
       }
       @Override
       public void onStatusChanged(String provider, int status, Bundle extras) {
    	   // Status changes are only written to the debug log.
    	   switch (status) {
               case LocationProvider.AVAILABLE:
                   Log.d("debug", "LocationProvider.AVAILABLE");
                   break;
               case LocationProvider.OUT_OF_SERVICE:
                   Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                   break;
               case LocationProvider.TEMPORARILY_UNAVAILABLE:
                   Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                   break;
           }
       }



   }

   /**
    * Looks up one street address for a position whose latitude and longitude are both non-zero,
    * using the platform Geocoder; an IOException from the lookup is printed and ignored.
    */
   public void setLocation(Location loc) {
	    
            //Obtener la dirección de la calle a partir de la latitud y la longitud
            if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
                try {
                    Geocoder geocoder =
                            new Geocoder(this, Locale.getDefault());

                    List<Address> list = geocoder.getFromLocation(
                            loc.getLatitude(), loc.getLongitude(), 1);

                    if (!list.isEmpty()) {
                        Address DirCalle = list.get(0);
                      
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

   
   @Override
   public void onBackPressed() {
	   // In edit mode Back opens HistorialPedido_Detalle and closes this screen; for a new order
	   // it asks first, and "Si" runs the normal Back through PedidoDetalle.super.
	   if (Integer.parseInt(modificar)==1){
		   Intent i = new Intent(PedidoDetalle.this, HistorialPedido_Detalle.class);
   		   startActivity(i);
   		   finish(); 
	   }
	   else{
	        android.app.AlertDialog.Builder dialogo1 = new android.app.AlertDialog.Builder(this);
	        dialogo1.setTitle("Importante");
	        dialogo1.setMessage("¿ Desea salir del Pedido ?");
	        dialogo1.setCancelable(false);
	        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialogo1, int id) {
	        	   PedidoDetalle.super.onBackPressed();
	            
	            }
	        });
	        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialogo1, int id) {
	               dialogo1.cancel();
	            }
	        });
	        dialogo1.show();
	   }
   }
   
   /**
    * Search button handler: an empty code opens the product list, and a filled one is looked up
    * directly.
    */
   public void Busqueda(View view){
	   ConsultaProducto();
   }

    /**
     * Binds values in list order to the 1-based parameter slots, Double through setDouble and any
     * other value cast to String, so a value of another type would raise ClassCastException; null
     * goes through setString.
     */
    private static void asignarParametros(PreparedStatement ps, List<Object> valores) throws SQLException {
        for (int i = 0; i < valores.size(); i++) {
            Object valor = valores.get(i);
            if (valor instanceof Double) {
                ps.setDouble(i + 1, (Double) valor);
            } else {
                ps.setString(i + 1, (String) valor);
            }
        }
    }

    /**
     * Formats with up to two decimals and no trailing zeros, grouping with dots and with a comma
     * before the decimals whatever the device locale, so 16560 shows as "16.560" and 13.75 as
     * "13,75". AddCarrito and Borrar parse this text back.
     */
    public String ponerPuntos(double cifra){
        DecimalFormat formatea = new DecimalFormat("###,###.##", DecimalFormatSymbols.getInstance(new Locale("es")));
        String cifra2 = formatea.format(cifra);
        // The Spanish symbols give '.' grouping and ',' decimals. In currency 1 the comma becomes
        // a dot as well, so every separator is a dot and AddCarrito and Borrar strip them all.
        if (CODMONEDA.equals("1")){
            cifra2=cifra2.replace(",",".");
        }

        return cifra2;
    }

}
