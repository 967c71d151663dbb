/*
 * Hosts the signed-in app shell: it reads the user passed at login, shows the Menu fragment, and
 * routes drawer items either to other activities or to fragments swapped into content_frame.
 * Static fields hold the SQL Server settings that ConexionBD uses to open a jTDS connection; other
 * classes fill them through the setters or TraerDatosConfiguracion. A repeating countdown timer
 * checks the local PEDIDO table for unsent orders and restarts EnviarVentaService when it finds
 * one.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import java.sql.Connection;
import java.sql.DriverManager;

public class MainActivity extends AppCompatActivity {
	//CONFIGURACION DE VARIABLES
	public int CONEX;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	public String mensaje, NUMPRESUPUESTO, CODPRESUPUESTO, FECHAPRESUPUESTO, CODLISTA, DESCUENTO, PORCENTAJEDESCUENTO,
			TOTALDESCUENTO, CODPRODUCTO, PRECIOVENTALISTA, PRECIOVENTANETO, PRECIOVENTABRUTO, CANTIDAD,
			CANTIDADDETALLE, IVA, CODVENDEDOR, CODCLIENTE, CODEMPRESA, CODSUCURSAL, ESTADO, CODUSUARIO,
			FECGRA, COSTOULTIMO, CODNOTIFICACION, CODNOTIFICACIONANTERIOR, CODTIPONOTIFICACION, FECHANOTIFICACION, LINEANUMERO, FECHAENVIO,
			MODALIDADPAGO, MAXLOCAL, MAXSERVER,TIPOPRECIO, CODMONEDA, COTIZACION1, COTIZACION2,
			GPS_LATITUD, GPS_LONGITUD, CODCOMPROBANTE, NUMPRESUPUESTOFINAL, CODPRESUPUESTOFINAL, user, coduser,
			TIPOVENTA, DIRENVIO, PORCENCOMI, FECHAAUTORI, USUAUTORI;
	/**
	 * Static so values set through any instance, such as the one LoginActivity creates, are seen
	 * by every ConexionBD call.
	 */
	public double TOTALGRAVADA, TOTALEXENTA, TOTALIVA;
	public static String ip, basedatos, usuariobd, passbd;
	/**
	 * Static guard so the Menu fragment is added only once; onBackPressed resets it to 0.
	 */
	public static int bandera = 0;
	private CountDownTimer countDownTimer;
	/**
	 * First countdown of 1800000 ms, which is 30 minutes; onFinish lowers it to 600000 ms, 10
	 * minutes, for every later round.
	 */
	private long timeLeftInMiliseconds = 1800000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//CARGA EL LAYOUT
		setContentView(R.layout.activity_main);
		//CONFIGURACION DE BUNDLE Y FRAGMENT
		Bundle bundle = this.getIntent().getExtras();
		// Login always sends "user"; "coduser" is absent on the admin path, so coduser is null
		// then.
		user = bundle.getString("user");
		coduser = bundle.getString("coduser");
		Bundle args = new Bundle();
		args.putString("user", user);
		args.putString("coduser", coduser);
		if (bandera == 0) {
			Menu newFragment = new Menu();
			newFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment).commit();
			bandera = 1;
		}
		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.navview);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				Fragment fragment = null;
				// Only the fragment items set this, so only they swap content and close the
				// drawer; activity items leave it open.
				boolean fragmentTransaction = false;

				switch (item.getItemId()) {
					case R.id.menu_ajuste:
						Intent i = new Intent(getApplicationContext(), Configuraciones.class);
						i.putExtra("user", user);
						i.putExtra("coduser", coduser);
						startActivity(i);

						break;
					case R.id.menu_admin:
						Intent myIntent2 = new Intent(getApplicationContext(), ConfigAvanzada.class);
						myIntent2.putExtra("user", user);
						myIntent2.putExtra("coduser", coduser);
						startActivity(myIntent2);

						break;
					case R.id.menu_manual:
						fragment = new Manual();
						fragmentTransaction = true;
						break;
					case R.id.menu_acerca:
						fragment = new Acercade();
						fragmentTransaction = true;
						break;
					case R.id.menu_politica:
						fragment = new Politica();
						fragmentTransaction = true;
						break;
					case R.id.menu_geo:
						Intent myIntent = new Intent(getApplicationContext(), CensoActivity.class);
						myIntent.putExtra("user", user);
						startActivityForResult(myIntent, 0);
						break;
				}
				if (fragmentTransaction) {
					cambiarFragmento(fragment, item);
					drawerLayout.closeDrawers();
				}
				return true;
			}
		});
		StartTimer();
	}

	public Connection ConexionBD() {
		// CONEX and mensaje report the outcome: 1 with the success text, or 0 with the exception
		// message and a null Connection.
		CONEX = 0;
		mensaje = "Conexión Establecida";
		Connection cnn = null;

		try {
			// Relaxes the thread policy so the blocking JDBC connect is allowed on the calling
			// thread, including the UI thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			//CREA CONEXION DIRECTA HACIA LA BASE DE DATOS
			cnn = DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + ";databaseName=" + basedatos + ";user=" + usuariobd + ";password=" + passbd + ";");
			CONEX = 1;
		} catch (Exception e) {
			mensaje = e.getMessage();
		}
		return cnn;
	}

	private void cambiarFragmento(Fragment fragment, MenuItem item) {
		// Added to the back stack so back returns to the previous fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		item.setChecked(true);
	}

	public void TraerDatosConfiguracion() {
		AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
		SQLiteDatabase bd = admin.getWritableDatabase();
		Cursor config = bd.rawQuery("SELECT DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION", null);
		if (config.moveToFirst()) {
			ip = config.getString(0);
			basedatos = config.getString(1);
			usuariobd = config.getString(2);
			passbd = config.getString(3);
		}
		config.close();
		bd.close();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super, so the next onCreate adds the Menu fragment again.
		bandera = 0;
	}

	private void StartTimer() {
		// The tick interval equals the first countdown, so ticks are sparse; the work runs in
		// onTick and each finish starts a fresh 10-minute countdown.
		countDownTimer = new CountDownTimer(timeLeftInMiliseconds, 1800000) {
			@Override
			public void onTick(long l) {
				AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
				SQLiteDatabase bd = admin.getWritableDatabase();
				Cursor controlnoenv = bd.rawQuery("select  CODPEDIDO from PEDIDO where ENVIADO = 0", null);
				// Only the first unsent order's code is passed, as "hayEnvio"; stopping first
				// makes the service start again with the new extra.
				if(controlnoenv.moveToFirst()){
					String paraEnviar = controlnoenv.getString(0);
					stopService(new Intent(MainActivity.this,EnviarVentaService.class));
					Intent intent = new Intent(MainActivity.this, EnviarVentaService.class);
					intent.putExtra("hayEnvio",paraEnviar);
					startService(intent);
				}
				controlnoenv.close();
				admin.close();
				bd.close();
			}

			@Override
			public void onFinish() {
				timeLeftInMiliseconds = 600000;
				StartTimer();
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks and restarts once the activity is gone.
		countDownTimer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void setIp(String ip) {
		MainActivity.ip = ip;
	}


	public void setBasedatos(String basedatos) {
		MainActivity.basedatos = basedatos;
	}

	public void setUsuariobd(String usuariobd) {
		MainActivity.usuariobd = usuariobd;
	}

	public void setPassbd(String passbd) {
		MainActivity.passbd = passbd;
	}


}
