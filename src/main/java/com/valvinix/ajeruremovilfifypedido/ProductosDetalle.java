/*
 * Shows one product's details, found by the "codbarraE" extra, from the local SQLite database.
 * onCreate binds the TextViews, then ConsultarProductos fills the product fields from the first
 * matching row. A second query then fills one price view per price list, using the code just
 * displayed. Any exception during the lookup is shown in a Toast. Two further methods read stock
 * per branch through the JDBC connection from MainActivity.ConexionBD and write it into cantidad
 * and cantBenko.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ProductosDetalle extends AppCompatActivity {
	private TextView codigo, descripcion, iva, unidad, cantidadstock,  embalaje, cantidad,  precio1, precio2, precio3, precio4, precio5, precio6, precio7, precio8, precio9, precio10, cantBenko, cantRepuestos, cantCajitas, cajaCerradas, cantLambare2;
	String codbarraE;
	String codproducto;
	private TextView cantDescuentos;
	MainActivity Main;
	private TextView proveedor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productos_detalle);

		// The value must have no trailing spaces, because the query compares it to
		// RTRIM(PRO.CODIGOBARRA); ProductosActivity strips spaces before passing it.
		codbarraE = getIntent().getExtras().getString("codbarraE");

		codigo = findViewById(R.id.codigo);
		descripcion = findViewById(R.id.descripcion);
		iva = findViewById(R.id.iva);
		unidad = findViewById(R.id.unidad);
		cantidadstock = findViewById(R.id.cantidadstock);
		// Some fields are bound to ids with different names: embalaje to proveedor, cantidad to
		// desprod and cantBenko to cant2.
		embalaje = findViewById(R.id.proveedor);
		cantidad = findViewById(R.id.desprod);
		precio1 = findViewById(R.id.precio1);
		precio2 = findViewById(R.id.precio2);
		precio3 = findViewById(R.id.precio3);
		precio4 = findViewById(R.id.precio4);
		precio5 = findViewById(R.id.precio5);
		precio6 = findViewById(R.id.precio6);
		precio7 = findViewById(R.id.precio7);
		precio8 = findViewById(R.id.precio8);
		precio9 = findViewById(R.id.precio9);
		precio10 = findViewById(R.id.precio10);
		cantBenko = findViewById(R.id.cant2);
		cantRepuestos = findViewById(R.id.cantRepuesto);
		cantCajitas = findViewById(R.id.cantCajita);
		cajaCerradas = findViewById(R.id.cajaCerrada);
		cantLambare2 = findViewById(R.id.cantLambare2);

		// Any exception from the lookups is caught and its message shown in a short Toast, and the
		// views keep what was set before the failure.
		try {
			ConsultarProductos();
		} catch (Exception ex) {
			Toast.makeText(ProductosDetalle.this, "Explote\n:" + ex.getMessage(),
			Toast.LENGTH_SHORT).show();
		}

	}

	private void ConsultarProductos() {
		AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
		SQLiteDatabase bd = admin.getReadableDatabase();


		// IFNULL turns null columns into 0. The aliases let four columns be read by name, while
		// the rest are read by position; columns 7 and 12 both read PRO.CANTIDAD.
		String sql = "select RTRIM(PRO.CODIGOBARRA), RTRIM(PRO.DESPRODUCTO), IVA.NUMIVA,  IVA.COHEFICIENTE, IFNULL(RTRIM(PRO.CANTIDADSTOCK),0), RTRIM(PRO.CODPRODUCTO), IFNULL(PRO.STOCKPAQUETE, 0), IFNULL(PRO.CANTIDAD, 0), IFNULL(PRO.EMPREUSUPP,0), IFNULL(PRO.CANTIDADREPUESTO, 0) AS CANTIDADREPUESTO, IFNULL(PRO.PESOMINIMO, 0) AS CANTIDADCAJITA, IFNULL(PRO.PESOMAXIMO, 0) AS CAJACERRADA, IFNULL(PRO.CANTIDAD, 0) AS CANTIDADDESCUENTO, IFNULL(PRO.ORDPRE, 0) AS ORDPRE \nfrom PRODUCTOS PRO, IVA IVA , PRECIO PRE where PRO.CODIVA=IVA.CODIVA AND RTRIM(PRO.CODIGOBARRA)=?";

		Cursor produ = bd.rawQuery(sql,new String[]{codbarraE});

		// Only the first row is used. If none matches, no view is set, and the price query below
		// searches with whatever codigo already shows.
		if (produ.moveToFirst()) {
			codigo.setText(produ.getString(0));
			descripcion.setText(produ.getString(1));
			// Spaces are removed from NUMIVA, so " 10" with coefficient 1.1 shows "IVA AL 10 %
			// coef: 1.1".
			iva.setText("IVA AL "+ produ.getString(2).replace(" ","")+" % coef: "+produ.getString(3));
			cantidadstock.setText(produ.getString(4));
			codproducto = produ.getString(5);
			cantRepuestos.setText(produ.getString(produ.getColumnIndex("CANTIDADREPUESTO")));
			cantCajitas.setText(produ.getString(produ.getColumnIndex("CANTIDADCAJITA")));
			cajaCerradas.setText(produ.getString(produ.getColumnIndex("CAJACERRADA")));
			cantLambare2.setText(produ.getString(produ.getColumnIndex("ORDPRE")));
			embalaje.setText(produ.getString(6));
			cantidad.setText(produ.getString(7));
			cantBenko.setText(produ.getString(8));
		}
		produ.close();

		// The query returns one row per price list, holding net price times the IVA coefficient
		// rounded to two decimals in SQL, plus the list code.
		Cursor precio = bd.rawQuery("select  ROUND((PRE.PRECIOVENTA * IVA.COHEFICIENTE),2), PRE.CODLISTA\nfrom PRODUCTOS PRO, PRECIO PRE, IVA IVA \nwhere PRE.CODPRODUCTO = PRO.CODPRODUCTO \nAND PRO.CODIVA = IVA.CODIVA AND RTRIM(PRO.CODIGOBARRA) = ?",new String[]{codigo.getText().toString()});
		// La columna 1 es el codigo de lista; las listas 10 y 7 se muestran con decimales
		while (precio.moveToNext()) {
			// The list code chooses the view: lists 1–6 fill precio1–6 and lists 8 and 9 fill
			// precio9 and precio10, all rounded to whole numbers, e.g. 1357.95 → 1358. Codes
			// outside 1–10 are ignored, and if a code appears twice the later row wins.
			if(precio.getString(1).equals("1")==true)
				precio1.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("2")==true)
				precio2.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("3")==true)
				precio3.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("4")==true)
				precio4.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("5")==true)
				precio5.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("6")==true)
				precio6.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("10")==true)
				precio7.setText(Double.toString((precio.getDouble(0))));
			if(precio.getString(1).equals("7")==true)
				precio8.setText(Double.toString((precio.getDouble(0))));
			if(precio.getString(1).equals("8")==true)
				precio9.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
			if(precio.getString(1).equals("9")==true)
				precio10.setText(Integer.toString((int) Math.round(precio.getDouble(0))));
		}
		precio.close();


		bd.close();
	}

	/**
	 * This runs over the JDBC connection, not the local database, and reads the stock for branch
	 * '003' and the given barcode. Each returned row overwrites cantidad, so the last row is what
	 * shows.
	 */
	private void consultarStockLambare(String codigox){
		String query = " SELECT CAST(ISNULL(PS.CANTIDAD, 0) AS NUMERIC(18,2)) as CANTIDADLAMBARE " +
				  "FROM PRODUCTOSUCURSAL PS " +
				  " INNER JOIN PRODUCTOS P ON P.CODPRODUCTO = PS.CODPRODUCTO " +
				  " INNER JOIN SUCURSAL S ON S.CODSUCURSAL = PS.CODSUCURSAL " +
				  " WHERE RTRIM(S.NUMSUCURSAL) = '003' AND RTRIM(P.CODIGOBARRA) = ?";

		PreparedStatement st = null;
		ResultSet rs = null;

		try {
			Main = new  MainActivity();
			st = Main.ConexionBD().prepareStatement(query);
			st.setString(1, codigox);

			rs = st.executeQuery();

			while (rs.next()){
				cantidad.setText(rs.getString("CANTIDADLAMBARE"));
			}

		}catch (SQLException ex){
			// A SQLException is only printed, and cantidad keeps its earlier text.
			ex.printStackTrace();
		} finally {
			// Any exception while closing is caught and ignored, so nothing is thrown from here.
			try {
				rs.close();
				st.close();

			}catch (Exception ex){
				/*NO HACE FALTA hacer algo*/
			}
		}
	}

	/**
	 * This works like consultarStockLambare, but for branch '012', and it writes the quantity into
	 * cantBenko.
	 */
	private void consultarStockAsuncion(String codigox){
		PreparedStatement st=null;
		String query = " SELECT CAST(ISNULL(PS.CANTIDAD, 0) AS NUMERIC(18,2)) as CANTIDADASUNCION " +
				"FROM PRODUCTOSUCURSAL PS " +
				" INNER JOIN PRODUCTOS P ON P.CODPRODUCTO = PS.CODPRODUCTO " +
				" INNER JOIN SUCURSAL S ON S.CODSUCURSAL = PS.CODSUCURSAL " +
				" WHERE RTRIM(S.NUMSUCURSAL) = '012' AND RTRIM(P.CODIGOBARRA) = ?";

		ResultSet rs = null;

		try {
			Main = new  MainActivity();
			st=Main.ConexionBD().prepareStatement(query);
			st.setString(1, codigox);
			rs=st.executeQuery();
			while (rs.next()){
				cantBenko.setText(rs.getString("CANTIDADASUNCION"));
			}
		} catch (SQLException ex){
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
				st.close();
			}catch (Exception ex){
				/*NO HACE FALTA hacer algo*/
			}
		}
	}


}
