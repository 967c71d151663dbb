/*
 * Lists products from the local SQLite database in a ListView, lets the user narrow the list by
 * typing or by a database search on Enter, and passes on the barcode of the tapped row. onCreate
 * reads the intent extras, and ConsultarProductos then builds one pipe-separated string per
 * product, with prices only when cant is 1. The click handler cuts the barcode out of the tapped
 * string and PasarDatos routes it according to coduso. ListaSQlite and mCustomAdapter are shared
 * state that FiltrarProductos replaces.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductosActivity extends AppCompatActivity {
	/**
	 * The text watcher reads this field on every keystroke, so after FiltrarProductos swaps it,
	 * typing filters the search result rather than the first list.
	 */
	private CustomAdapter mCustomAdapter;
	int coduso;
	/**
	 * Filled from the "cantdesc" extra; the value 1 selects the price listing and adds "buscado"
	 * to the returned result.
	 */
	int cant;
	ArrayAdapter adapter;
	ArrayList<String> ListaSQlite;
	ListView ListViewProductos;
	EditText buspro;
	String codbarraE;
	String buscar;
	String CODLISTA;
	/**
	 * Starts as "1"; ConsultarProductos sets "2" for price lists 7 and 10, which keeps decimals in
	 * prices and skips the comma-to-dot swap in ponerPuntos.
	 */
	String CODMONEDA;
	TextView productos;
	String buscado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productos);

		Bundle bundle = getIntent().getExtras();

		coduso = bundle.getInt("coduso");
		cant = bundle.getInt("cantdesc");
		buscar = bundle.getString("buscar");
		// getString gives null when the extra is absent, and ConsultarProductos calls
		// CODLISTA.equals when cant is 1, so codlista is required in that case.
		CODLISTA = bundle.getString("codlista");
		CODMONEDA = "1";

		ListViewProductos = findViewById(R.id.ListViewProductos);
		buspro = findViewById(R.id.buspro);
		productos = findViewById(R.id.productos);

		// This call must come before the adapter is built, because it creates ListaSQlite; it also
		// writes the product count into productos, which is looked up just above.
		ConsultarProductos();
		mCustomAdapter = new CustomAdapter(this, ListaSQlite);
		ListViewProductos.setAdapter(mCustomAdapter);

		if(buscar!=null) {
			buspro.setText(buscar);
			// The whole prefilled text is selected, so the first key typed replaces it.
			buspro.setSelection(0, buscar.length());
			getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		buspro.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				mCustomAdapter.getFilter().filter(arg0);
			}
			@Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override public void afterTextChanged(Editable arg0) { }

		});

		buspro.requestFocus();
		buspro.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press of Enter runs the search once and not
				// again on key-up; returning true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Searches the database by description or barcode and gives the list a new
					// adapter, which typing then filters.
					FiltrarProductos();
					return true;
				}
				return false;
			}
		});
		ListViewProductos.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final String seleccion = (String) ListViewProductos.getItemAtPosition(position);
				// Every row string starts with the RTRIMmed barcode followed by "  |  ", so for
				// "7801234  |  LECHE" the substring is "7801234  " and removing spaces gives
				// "7801234".
				int barra = seleccion.indexOf('|');
				codbarraE = seleccion.substring(0, barra);
				codbarraE = codbarraE.replace(" ","");
				// The search text is captured when the row is tapped; PasarDatos returns it only
				// when cant is 1.
				buscado= buspro.getText().toString();
				PasarDatos();
			}
		});
	}
	/**
	 * With coduso 1 this opens the detail screen, with coduso 3 the stock per branch. Otherwise it
	 * returns the barcode as "datos", and adds "buscado" only when cant is 1.
	 */
	private void PasarDatos() {
		if(coduso == 1){
			Intent i = new Intent(ProductosActivity.this, ProductosDetalle.class);
			i.putExtra("codbarraE", codbarraE);
			startActivityForResult(i, 1);
		}else if(coduso == 3){
			Intent i = new Intent(ProductosActivity.this, ProductosDetalle2.class);
			i.putExtra("codbarraE", codbarraE);
			startActivity(i);
		}else{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("datos", codbarraE);
			if (cant == 1) returnIntent.putExtra("buscado", buscado);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
	private void ConsultarProductos(){
		ListaSQlite = new ArrayList<String>();
		Cursor produ;
		AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
		SQLiteDatabase bd = admin.getReadableDatabase();
		// When cant is 1, PRODUCTOS is joined to PRECIO and IVA for the single list CODLISTA,
		// giving one row per product priced on that list.
		if (cant==1){
			if (CODLISTA.equals("7")||CODLISTA.equals("10"))
				CODMONEDA = "2";
			else CODMONEDA = "1";
			produ = bd.rawQuery("SELECT RTRIM(PRO.CODIGOBARRA), RTRIM(PRO.DESPRODUCTO), PRO.CANTIDAD, PRO.CANTIDADSTOCK, PRE.PRECIOVENTA, I.COHEFICIENTE, PRO.CANTIDADMAYORISTA,PRO.PESOMINIMO ,PRO.PESOMAXIMO FROM PRODUCTOS PRO, PRECIO PRE, IVA I WHERE PRE.CODPRODUCTO=PRO.CODPRODUCTO AND PRO.CODIVA=I.CODIVA AND PRE.CODLISTA = ?",new String[]{CODLISTA});
		}
		else {
			produ = bd.rawQuery("SELECT RTRIM(PRO.CODIGOBARRA), RTRIM(PRO.DESPRODUCTO), PRO.CANTIDAD ,PRO.PESOMINIMO ,PRO.PESOMAXIMO  FROM PRODUCTOS PRO",null);
		}
		if (produ.moveToFirst()) {
			do{
				if (cant==1) {
					double precio;
					if (CODMONEDA.equals("1")) {
						// For currency "1" the price is net price times the IVA coefficient,
						// rounded to a whole number, e.g. 1234.5 × 1.1 = 1357.95 → 1358; for
						// currency "2" the fraction is kept.
						precio = (int) Math.round(produ.getDouble(4) * produ.getDouble(5));
					}
					else precio = produ.getDouble(4) * produ.getDouble(5);
					// The DTO and Cant. May segments are added only when PRO.CANTIDAD is above
					// zero; columns 7 and 8 are PESOMINIMO and PESOMAXIMO.
					if (produ.getInt(2) > 0)
						ListaSQlite.add(produ.getString(0) +"  |  "+ produ.getString(1) +"  |  DTO : "+ produ.getString(2) +"  |  Cant. May "+ produ.getString(6) +"  |  Cant. Stock " + produ.getString(3) +"  |  Prec. " + ponerPuntos(precio)+"  |  C. Cajita "+produ.getString(7)+"  |  C. Cerrada "+ produ.getString(8));
					else
						ListaSQlite.add(produ.getString(0) +"  |  "+ produ.getString(1) +"  |  Cant. Stock " + produ.getString(3) +"  |  Prec. " + ponerPuntos(precio)+"  |  C. Cajita "+produ.getString(7)+"  |  C. Cerrada "+ produ.getString(8));
				}
				else
					ListaSQlite.add(produ.getString(0) +"  |  "+ produ.getString(1) +"  |  C. Cajita "+produ.getString(3)+"  |  C. Cerrada "+produ.getString(4));
			}while(produ.moveToNext());
		}
		produ.close();
		// This Cursor named cant hides the int field cant until the method ends; it counts every
		// product, not only the rows listed.
		Cursor cant = bd.rawQuery("SELECT COUNT(CODPRODUCTO) FROM PRODUCTOS",null);
		if (cant.moveToFirst()) {
			productos.setText("PRODUCTOS: "+cant.getString(0));
		}
		cant.close();
		bd.close();
	}
	/**
	 * The pattern %text% matches anywhere in the description or the barcode, and an empty field
	 * gives "%%", which matches all rows. Rows keep only barcode and description, so the click
	 * handler still finds a '|'.
	 */
	private void FiltrarProductos(){
		Cursor produ;
		ListaSQlite = new ArrayList<String>();
		AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
		SQLiteDatabase bd = admin.getReadableDatabase();
		String nombre = buspro.getText().toString();
		String patron = "%" + nombre + "%";
		produ = bd.rawQuery("SELECT RTRIM(CODIGOBARRA), RTRIM(DESPRODUCTO) FROM PRODUCTOS WHERE DESPRODUCTO LIKE ? OR CODIGOBARRA LIKE ?",new String[]{patron, patron});
		if (produ.moveToFirst()) {
			do{
				ListaSQlite.add(produ.getString(0) +"  |  "+ produ.getString(1));
			}while(produ.moveToNext());
		}
		adapter = mCustomAdapter = new CustomAdapter(this, ListaSQlite);
		ListViewProductos.setAdapter(adapter);
		produ.close();
		bd.close();
	}
	//Metodo para colocar los puntos a los miles
	public String ponerPuntos(double cifra) {
		// The pattern groups thousands and keeps at most two decimals, using the default locale's
		// symbols. In a locale with comma grouping, 1234567 becomes "1,234,567", and currency "1"
		// turns it into "1.234.567".
		DecimalFormat formatea = new DecimalFormat("###,###.##");
		String cifra2 = formatea.format(cifra);
		if (CODMONEDA.equals("1"))	cifra2 = cifra2.replace(",", ".");
		return cifra2;
	}
}
