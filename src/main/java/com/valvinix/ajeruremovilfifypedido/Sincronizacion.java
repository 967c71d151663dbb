/*
 * Runs a one-way, incremental download of master data from a remote SQL database, reached through
 * JDBC, into the device's local SQLite tables, and shows per-table counts while it runs. onCreate
 * reads which tables to sync from the launching intent's checkbox extras and checks the local
 * vendor state. Only when that check passes does it start the Sincronizar task, which does all
 * network and database work on a worker thread. The task hands its counters to the screen's
 * TextViews through publishProgress, onPostExecute or onCancelled, and leaves one result message.
 * A screen-dim wake lock is held while the screen is shown, and leaving the screen or saving its
 * state releases the lock and cancels the task.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds the screen's views, the table flags copied from the intent, and the running task. The task
 * gets almost every view and flag through its constructor. The two exceptions are sucursal and
 * pass, which it reads straight from this outer instance, along with TraerSucursal and
 * TraerVendedor.
 */
public class Sincronizacion extends AppCompatActivity {

    /**
     * Made visible by onPreExecute before the worker starts, and hidden again by onPostExecute or
     * onCancelled, whichever ends the run.
     */
    ProgressBar progressBar1;
    /**
     * The views come in threes per table. The dis* view shows the local row count read just before
     * that table's sync, the ing* view shows the rows inserted and the act* view the rows updated.
     * The suffix names the table the way the task's counter fields do, for example mo with
     * dismocont, ingmocont and actmocont.
     */
    public TextView dismo;
    public TextView ingmo;
    public TextView actmo;
    public TextView disemp;
    public TextView ingemp;
    public TextView actemp;
    public TextView disiva;
    public TextView ingiva;
    public TextView activa;
    public TextView distico;
    public TextView ingtico;
    public TextView actico;
    public TextView disven;
    public TextView ingven;
    public TextView actven;
    public TextView discli;
    public TextView ingcli;
    public TextView actcli;
    public TextView disprosuc;
    public TextView ingprosuc;
    public TextView actprosuc;
    public TextView disticli;
    public TextView ingticli;
    public TextView acticli;
    public TextView distinot;
    public TextView ingtinot;
    public TextView actinot;
    public TextView disban;
    public TextView ingban;
    public TextView actban;
    public TextView distitar;
    public TextView ingtitar;
    public TextView actitar;
    public TextView acttra;
    public TextView distra;
    public TextView ingtra;
    public TextView disnot;
    public TextView ingnot;
    public TextView actnot;
    public TextView dispro;
    public TextView ingpro;
    public TextView actpro;
    public TextView dispre;
    public TextView ingpre;
    public TextView actpre;
    /**
     * Receives the task's result text, which is one of three things: the success text, an
     * SQLException message or the no-connection text. It is made visible only in onPostExecute.
     */
    public TextView error;
    public TextView actcob;
    public TextView discob;
    public TextView ingcob;
    /**
     * Stays null when onCreate shows the vendor toast instead of starting a sync, which is why
     * each lifecycle method checks it for null before cancelling.
     */
    Sincronizar sincronizar;

    /**
     * The first sixteen flags are copied from the checkBox1 to checkBox16 extras in onCreate, and
     * a missing key gives false. sucursal and pass are always set to true there. The task reads
     * those two to gate the SUCURSAL, CONDICIONPAGO, COTIZACION and USUARIO blocks, so those
     * blocks run on every sync.
     */
    public boolean clientes , productos, vendedores, precios, moneda, empresa, IVA, comprobantes,
            cobradores, tipos_cliente, tipos_notificacion,bancos, tarjetas, stock, sucursal, tranferencia,
            notificacion_pedido, pass;
    /**
     * Vendor number from the "coduser" extra, or null when the extra is absent. EstadoVendedor
     * matches it against VENDEDOR.NUMVENDEDOR after trimming the column's trailing spaces.
     */
    public String coduser;

    /**
     * Created and first acquired in onCreate, and acquired again in onResume. It is released in
     * onDestroy, onSaveInstanceState and onBackPressed, each of which also cancels the task.
     */
    protected PowerManager.WakeLock wakelock;

    /**
     * Order matters here. The views must be looked up before the task is built, because the
     * constructor copies the references it is given. The flags and coduser must be read before the
     * vendor check, which decides whether the task is created at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacion);

        // SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on (dimmed) while the sync
        // works, so the device does not sleep in the middle of a long download.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta:");
        // Not reference counted: this acquire and the one in onResume hold one lock, and the first
        // release, when the screen leaves, drops it.
        wakelock.setReferenceCounted(false);
        wakelock.acquire();


        // Needed before the task starts, because onPreExecute makes this bar visible on the UI
        // thread right after execute() is called.
        progressBar1 = findViewById(R.id.progressBar1);

        dismo = findViewById(R.id.dismo);
        ingmo = findViewById(R.id.ingmo);
        actmo = findViewById(R.id.actmo);
        disemp = findViewById(R.id.disemp);
        ingemp = findViewById(R.id.ingemp);
        actemp = findViewById(R.id.actemp);
        disiva = findViewById(R.id.disiva);
        ingiva = findViewById(R.id.ingiva);
        activa = findViewById(R.id.activa);
        distico = findViewById(R.id.distico);
        ingtico = findViewById(R.id.ingtico);
        actico = findViewById(R.id.actico);
        discob = findViewById(R.id.discob);
        ingcob = findViewById(R.id.ingcob);
        actcob = findViewById(R.id.actcob);
        disven = findViewById(R.id.disven);
        ingven = findViewById(R.id.ingven);
        actven = findViewById(R.id.actven);
        discli = findViewById(R.id.discli);
        ingcli = findViewById(R.id.ingcli);
        actcli = findViewById(R.id.actcli);
        disticli = findViewById(R.id.disticli);
        ingticli = findViewById(R.id.ingticli);
        acticli = findViewById(R.id.acticli);
        distinot = findViewById(R.id.distinot);
        ingtinot = findViewById(R.id.ingtinot);
        actinot = findViewById(R.id.actinot);
        disban = findViewById(R.id.disban);
        ingban = findViewById(R.id.ingban);
        actban = findViewById(R.id.actban);
        distitar = findViewById(R.id.distitar);
        ingtitar = findViewById(R.id.ingtitar);
        actitar = findViewById(R.id.actitar);
        dispro = findViewById(R.id.dispro);
        ingpro = findViewById(R.id.ingpro);
        actpro = findViewById(R.id.actpro);
        dispre = findViewById(R.id.dispre);
        ingpre = findViewById(R.id.ingpre);
        actpre = findViewById(R.id.actpre);

        error = findViewById(R.id.error);

        // The keys checkBox1 to checkBox16 are tied to the flags only by the order below. The
        // launching screen must put the same numbered keys for the same tables, or a table would
        // be synced when another was ticked.
        Bundle bundle = this.getIntent().getExtras();
        clientes = bundle.getBoolean("checkBox1");
        productos = bundle.getBoolean("checkBox2");
        vendedores = bundle.getBoolean("checkBox3");
        precios = bundle.getBoolean("checkBox4");
        moneda = bundle.getBoolean("checkBox5");
        empresa = bundle.getBoolean("checkBox6");
        IVA = bundle.getBoolean("checkBox7");
        comprobantes = bundle.getBoolean("checkBox8");
        cobradores = bundle.getBoolean("checkBox9");
        tipos_cliente= bundle.getBoolean("checkBox10");
        tipos_notificacion= bundle.getBoolean("checkBox11");
        bancos= bundle.getBoolean("checkBox12");
        tarjetas= bundle.getBoolean("checkBox13");
        stock= bundle.getBoolean("checkBox14");
        tranferencia = bundle.getBoolean("checkBox15");
        notificacion_pedido = bundle.getBoolean("checkBox16");

        // Read as a String. When the extra is missing, coduser is null, which affects both the
        // first branch below and the lookup in EstadoVendedor.
        coduser = bundle.getString("coduser");

        // These two flags are not in the intent, so CONDICIONPAGO, COTIZACION, USUARIO and
        // SUCURSAL are refreshed on every run, whatever the user ticked.
        sucursal = true;
        pass= true;

        //DATOS DEL VENDEDOR SINCRONIZACION

        Integer CantVendedores = Funcion.GetInt(getApplicationContext(), " count(codvendedor) ", " vendedor ", "1", "1");
        // CantVendedores, from the line above, and estadoVendedor both come only from the local
        // database. On a fresh install the local vendor table is empty, so the first branch below
        // is the only way to get its first download.
        Integer estadoVendedor = EstadoVendedor(coduser);

        // Sync runs in two cases. First, with no coduser and 0 local vendors, for example on first
        // use. Second, when the vendor row is found with ESTADOVENDEDOR 0 and at least one vendor
        // exists locally. For coduser "7", with 3 local vendors and state 0, the sync runs; with
        // state 1, or no matching row (EstadoVendedor then gives 1), the toast shows. With coduser
        // null and 3 vendors, the first test fails, and EstadoVendedor returns 1 unless its lookup
        // finds a value of 0, so the toast shows.
        if (coduser == null && CantVendedores == 0)
        {
            sincronizar = new Sincronizar(this,clientes,productos,vendedores,precios,moneda,empresa,IVA,comprobantes,
                    cobradores,tipos_cliente,tipos_notificacion,bancos,tarjetas,stock,tranferencia,
                    notificacion_pedido,dismo,ingmo,actmo,disemp,ingemp,actemp,disiva,ingiva,activa,
                    distico,ingtico,actico,discob,ingcob,actcob,disven,ingven,actven,discli,
                    ingcli,actcli,disticli,ingticli,acticli,distinot,ingtinot,actinot,disban,
                    ingban,actban,distitar,ingtitar,actitar,dispro,ingpro,actpro,dispre,ingpre,actpre,
                    disprosuc,ingprosuc,actprosuc, distra,ingtra,acttra,disnot,ingnot,actnot,error,progressBar1);
            // execute() runs onPreExecute on the UI thread, then doInBackground on a worker
            // thread. The constructor arguments must stay in the same order as the constructor's
            // parameter list: many are TextViews, so a swap compiles and only shows numbers in the
            // wrong place.
            sincronizar.execute();
        }
        else
        {
            if (estadoVendedor==0 && CantVendedores >0){

                sincronizar = new Sincronizar(this,clientes,productos,vendedores,precios,moneda,empresa,IVA,comprobantes,
                        cobradores,tipos_cliente,tipos_notificacion,bancos,tarjetas,stock,tranferencia,
                        notificacion_pedido,dismo,ingmo,actmo,disemp,ingemp,actemp,disiva,ingiva,activa,
                        distico,ingtico,actico,discob,ingcob,actcob,disven,ingven,actven,discli,
                        ingcli,actcli,disticli,ingticli,acticli,distinot,ingtinot,actinot,disban,
                        ingban,actban,distitar,ingtitar,actitar,dispro,ingpro,actpro,dispre,ingpre,
                        actpre,disprosuc,ingprosuc,actprosuc, distra,ingtra,acttra,disnot,ingnot,actnot,
                        error,progressBar1);
                sincronizar.execute();

            } else {
                // No task is created on this path, so sincronizar stays null and every count view
                // keeps whatever text the layout gave it.
                Toast.makeText(getApplicationContext(), "Favor ingrese con un vendedor activo", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Looks up ESTADOVENDEDOR for one vendor number. It returns that value when a row exists, and
     * 1 when no row matches or when any exception is thrown. onCreate treats only 0 as an active
     * vendor. The helper and database are closed in finally, so they are released on both paths.
     */
    public Integer EstadoVendedor(String coduser) {

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        Integer estadoVendedor=null;

        try {
            // The number is bound as a parameter, and RTRIM is applied to the column, so a stored
            // value padded with trailing spaces still equals an unpadded coduser. Only the first
            // matching row is read.
            Cursor config = bd.rawQuery("select ESTADOVENDEDOR  from VENDEDOR where RTRIM(NUMVENDEDOR) = ?", new String[]{coduser});
            if (config.moveToFirst()) {
                estadoVendedor =  config.getInt(0);
            }
            config.close();
        }catch (Exception ex) {
            // The exception is swallowed. estadoVendedor then stays null, and the null check below
            // turns it into 1, so a failed lookup blocks the sync exactly like a missing vendor
            // does.
            ex.getMessage();
        }
        finally {
            bd.close();
            admin.close();
        }
        // Null covers two cases: no row matched, and the query failed. Mapping both to 1 means
        // that on the second branch in onCreate only an explicit 0 in the table lets the sync
        // start.
        if (estadoVendedor==null){
            estadoVendedor=1;
        }
        return estadoVendedor;
    }

    /**
     * Reads CODIGOSUCURSAL from CONFIGURACION row 1 with trailing spaces trimmed, and returns ""
     * when that row is missing. The PRODUCTOS block calls it from the worker thread. It opens its
     * own helper and database and closes both before returning, separately from the task's
     * writable handle.
     */
    public String TraerSucursal() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String codconfiguracion="1";
        String codigosucursal = "";
        // codconfiguracion is a fixed "1", so the concatenated text is always the same query. Only
        // the first row is read.
        Cursor config = bd.rawQuery("select RTRIM(CODIGOSUCURSAL)  from CONFIGURACION where CODCONFIGURACION = " + codconfiguracion , null);
        if (config.moveToFirst()) {
            codigosucursal =  config.getString(0);
        }
        config.close();
        bd.close();
        admin.close();
        return codigosucursal;
    }

    /**
     * Reads the vendor number from CONFIGURACION row 1 with trailing spaces trimmed. Returns ""
     * when that row does not exist.
     */
    public String TraerVendedor() {
        // The CLIENTES block calls this from the worker thread and binds the result as the
        // NUMVENDEDOR parameter of the server query. The server's NUMVENDEDOR has to equal this
        // trimmed value for that vendor's clients to be fetched.
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String codconfiguracion="1";
        String codigovendedor = "";
        Cursor config = bd.rawQuery("select RTRIM(CODIGOVENDEDOR)  from CONFIGURACION where CODCONFIGURACION = " + codconfiguracion , null);
        if (config.moveToFirst()) {
            codigovendedor =  config.getString(0);
        }
        config.close();
        bd.close();
        admin.close();
        return codigovendedor;
    }

    /**
     * Runs when the screen is torn down. It releases the lock and asks the task to stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) marks the task cancelled and interrupts its thread, and AsyncTask then
        // calls onCancelled instead of onPostExecute. The worker checks isCancelled only inside
        // the PRODUCTOS, PRECIO and CLIENTES loops and the final stock-column loop. A break there
        // only leaves that table's loop, and the blocks after it still run.
        wakelock.release();
        if (sincronizar != null) {
            sincronizar.cancel(true);
        }


    }
    /**
     * This re-acquires the lock after onSaveInstanceState released it when the user returns. A
     * task cancelled there is not started again; the screen would have to be opened anew.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. The lock is not reference counted, so that
        // second acquire changes nothing and one release frees it.
        wakelock.acquire();
    }

    /**
     * The system calls this when the screen may be stopped, for example on rotation or when
     * another app comes to the front. Doing so stops the running sync and frees the lock, and the
     * counts shown are those onCancelled writes.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        wakelock.release();
        if (sincronizar != null) {
            sincronizar.cancel(true);
        }


    }
    /**
     * The back key releases the lock and cancels the sync before the screen is closed, so a
     * running download does not continue after the user leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();



        wakelock.release();
        if (sincronizar != null) {
            sincronizar.cancel(true);
        }



        finish();
    }

    /**
     * AsyncTask<Void, Void, Void>: the task takes no input, publishes progress with no payload and
     * returns nothing. onProgressUpdate, onPostExecute and onCancelled read the counter fields
     * directly, and the outcome travels in the mensaje field.
     */
    public class Sincronizar extends AsyncTask<Void, Void, Void>
    {
        /**
         * Of this instance, only ConexionBD() and the CONEX field are used, both inside
         * doInBackground.
         */
        MainActivity Main = new MainActivity();

        /**
         * References to the outer screen's views, passed through the constructor. They shadow the
         * outer fields of the same names, so inside the task these names refer to the copies set
         * here.
         */
        TextView dismo;
        TextView ingmo;
        TextView actmo;
        TextView disemp;
        TextView ingemp;
        TextView actemp;
        TextView disiva;
        TextView ingiva;
        TextView activa;
        TextView distico;
        TextView ingtico;
        TextView actico;
        TextView discob;
        TextView ingcob;
        TextView actcob;
        TextView disven;
        TextView ingven;
        TextView actven;
        TextView discli;
        TextView ingcli;
        TextView actcli;
        TextView disticli;
        TextView ingticli;
        TextView acticli;
        TextView distinot;
        TextView ingtinot;
        TextView actinot;
        TextView disban;
        TextView ingban;
        TextView actban;
        TextView distitar;
        TextView ingtitar;
        TextView actitar;
        TextView dispro;
        TextView ingpro;
        TextView actpro;
        TextView dispre;
        TextView ingpre;
        TextView actpre;
        TextView disprosuc;
        TextView ingprosuc;
        TextView actprosuc;
        TextView distra;
        TextView ingtra;
        TextView acttra;
        TextView disnot;
        TextView ingnot;
        TextView actnot;
        TextView error;
        /**
         * Scratch count of local rows for the table being synced. It is set from a COUNT query at
         * the start of each block and copied into that table's dis*cont field, which is the number
         * shown as "En dispositivo".
         */
        int disconteo;
        int dismocont;
        int disvencont;
        int disempcont;
        int disivacont;
        int disticocont;
        int disclicont;
        int disticlicont;
        int distinotcont;
        int disbancont;
        int distitarcont;
        int disprocont;
        int disprecont;
        int discobcont;
        /**
         * Scratch count of rows inserted in the current block. It is reset to 0 before each
         * table's result loop and copied into the table's ing*cont field.
         */
        int ingconteo;
        int ingmocont;
        int ingvencont;
        int ingempcont;
        int ingivacont;
        int ingticocont;
        int ingclicont;
        int ingticlicont;
        int ingtinotcont;
        int ingbancont;
        int ingtitarcont;
        int ingprocont;
        int ingprecont;
        int ingcobcont;
        /**
         * Scratch count of rows updated in the current block, handled like ingconteo. actprocont
         * and actprecont start at 0 explicitly, which equals the default for int fields.
         */
        int actconteo;
        int actmocont;
        int actvencont;
        int actempcont;
        int activacont;
        int acticocont;
        int actclicont;
        int acticlicont;
        int actinotcont;
        int actbancont;
        int actitarcont;
        int actprocont= 0;
        int actprecont=0;
        int actcobcont;



        /**
         * Pieces of the last parsed FECGRA watermark. Every block that parses one writes these
         * shared fields again, so their values carry over from one table to the next.
         */
        int pos;
        String dia;
        String ano;
        String mes;
        String hora;
        /**
         * Query text for the block being run. Each block assigns it before its executeQuery or
         * prepareStatement call.
         */
        String Consulta;
        /**
         * Outcome text set in doInBackground on each path that returns normally. onPostExecute
         * shows it in the error view and a toast; onCancelled does not show it.
         */
        String mensaje;

        /**
         * The creating activity, since onCreate passes this.
         */
        Context context;
        /**
         * Boxed flags. onCreate passes primitive booleans, so none is null, and the unboxing in
         * each if cannot fail.
         */
        Boolean clientes;
        Boolean productos;
        Boolean vendedores;
        Boolean precios;
        Boolean moneda;
        Boolean empresa;
        Boolean IVA;
        Boolean comprobantes;
        Boolean cobradores;
        Boolean tipos_cliente;
        Boolean tipos_notificacion;
        Boolean bancos;
        Boolean tarjetas;
        Boolean stock;
        Boolean tranferencia;
        Boolean notificacion_pedido;
        /**
         * Shown by onPreExecute and hidden by onPostExecute or onCancelled.
         */
        ProgressBar progressBar1;


        /**
         * Copies every argument into the fields of the same name. The parameters are positional
         * and share types, so both call sites in onCreate must list them in exactly this order.
         */
        public Sincronizar(Context context, Boolean clientes, Boolean productos, Boolean vendedores,
                           Boolean precios, Boolean moneda, Boolean empresa, Boolean IVA, Boolean comprobantes,
                           Boolean cobradores, Boolean tipos_cliente, Boolean tipos_notificacion,
                           Boolean bancos, Boolean tarjetas, Boolean stock, Boolean tranferencia,
                           Boolean notificacion_pedido,
                           TextView dismo, TextView ingmo, TextView actmo, TextView disemp, TextView ingemp,
                           TextView actemp, TextView disiva, TextView ingiva, TextView activa, TextView distico,
                           TextView ingtico, TextView actico, TextView discob, TextView ingcob, TextView actcob,
                           TextView disven, TextView ingven, TextView actven, TextView discli, TextView ingcli,
                           TextView actcli, TextView disticli, TextView ingticli, TextView acticli,
                           TextView distinot, TextView ingtinot, TextView actinot, TextView disban,
                           TextView ingban, TextView actban, TextView distitar, TextView ingtitar,
                           TextView actitar, TextView dispro, TextView ingpro, TextView actpro,
                           TextView dispre, TextView ingpre, TextView actpre, TextView disprosuc,
                           TextView ingprosuc, TextView actprosuc, TextView distra, TextView ingtra,
                           TextView acttra, TextView disnot, TextView ingnot,
                           TextView actnot, TextView error, ProgressBar progressBar1)
        {
            this.context = context;
            this.clientes = clientes;
            this.productos = productos;
            this.vendedores = vendedores;
            this.precios = precios;
            this.moneda = moneda;
            this.empresa = empresa;
            this.IVA = IVA;
            this.comprobantes = comprobantes;
            this.cobradores = cobradores;
            this.tipos_cliente = tipos_cliente;
            this.tipos_notificacion = tipos_notificacion;
            this.bancos = bancos;
            this.tarjetas = tarjetas;
            this.stock = stock;
            this.tranferencia = tranferencia;
            this.notificacion_pedido = notificacion_pedido;
            this.dismo = dismo;
            this.ingmo = ingmo;
            this.actmo = actmo;
            this.disemp = disemp;
            this.ingemp = ingemp;
            this.actemp = actemp;
            this.disiva = disiva;
            this.ingiva = ingiva;
            this.activa = activa;
            this.distico = distico;
            this.ingtico = ingtico;
            this.actico = actico;
            this.discob = discob;
            this.ingcob = ingcob;
            this.actcob = actcob;
            this.disven = disven;
            this.ingven = ingven;
            this.actven = actven;
            this.discli = discli;
            this.ingcli = ingcli;
            this.actcli = actcli;
            this.disticli = disticli;
            this.ingticli = ingticli;
            this.acticli = acticli;
            this.distinot = distinot;
            this.ingtinot = ingtinot;
            this.actinot = actinot;
            this.disban = disban;
            this.ingban = ingban;
            this.actban = actban;
            this.distitar = distitar;
            this.ingtitar = ingtitar;
            this.actitar = actitar;
            this.dispro = dispro;
            this.ingpro = ingpro;
            this.actpro = actpro;
            this.dispre = dispre;
            this.ingpre = ingpre;
            this.actpre = actpre;
            this.disprosuc = disprosuc;
            this.ingprosuc = ingprosuc;
            this.actprosuc = actprosuc;
            this.distra = distra;
            this.ingtra = ingtra;
            this.acttra = acttra;
            this.disnot = disnot;
            this.ingnot = ingnot;
            this.actnot = actnot;
            this.error = error;
            this.progressBar1 = progressBar1;
        }

        /**
         * Runs on the UI thread before doInBackground starts, so the bar is visible for the whole
         * download.
         */
        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after doInBackground returns, and only when the task was not
         * cancelled. Tables whose flag was off keep their counters at 0. For example, with only
         * moneda ticked, every other trio shows "En dispositivo: 0", "Ingresados: 0" and
         * "Actualizados: 0".
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar1.setVisibility(View.GONE);
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));
            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));
            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));
            disiva.setText("En dispositivo: " + String.valueOf(disivacont));
            ingiva.setText("Ingresados: " + String.valueOf(ingivacont));
            activa.setText("Actualizados: " + String.valueOf(activacont));
            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));
            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));
            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));
            disticli.setText("En dispositivo: " + String.valueOf(disticlicont));
            ingticli.setText("Ingresados: " + String.valueOf(ingticlicont));
            acticli.setText("Actualizados: " + String.valueOf(acticlicont));
            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));
            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));
            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));
            dispro.setText("En dispositivo: " + String.valueOf(disprocont));
            ingpro.setText("Ingresados: " + String.valueOf(ingprocont));
            actpro.setText("Actualizados: " + String.valueOf(actprocont));
            dispre.setText("En dispositivo: " + String.valueOf(disprecont));
            ingpre.setText("Ingresados: " + String.valueOf(ingprecont));
            actpre.setText("Actualizados: " + String.valueOf(actprecont));
            // The error view shows the result text whether the run succeeded or not, so on success
            // it holds the success text.
            error.setText(mensaje);
            error.setVisibility(View.VISIBLE);
            // getApplicationContext here is the outer activity's method, reached from the inner
            // class.
            Toast.makeText(getApplicationContext(),mensaje,Toast.LENGTH_SHORT).show();
        }
        /**
         * Called on the UI thread for each publishProgress. The Void values are empty; it rewrites
         * all thirteen count trios from the fields the worker has filled so far. Because
         * PRODUCTOS, PRECIO and CLIENTES publish once per row, a large table causes many rewrites.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));
            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));
            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));
            disiva.setText("En dispositivo: " + String.valueOf(disivacont));
            ingiva.setText("Ingresados: " + String.valueOf(ingivacont));
            activa.setText("Actualizados: " + String.valueOf(activacont));
            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));
            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));
            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));
            disticli.setText("En dispositivo: " + String.valueOf(disticlicont));
            ingticli.setText("Ingresados: " + String.valueOf(ingticlicont));
            acticli.setText("Actualizados: " + String.valueOf(acticlicont));
            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));
            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));
            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));
            dispro.setText("En dispositivo: " + String.valueOf(disprocont));
            ingpro.setText("Ingresados: " + String.valueOf(ingprocont));
            actpro.setText("Actualizados: " + String.valueOf(actprocont));
            dispre.setText("En dispositivo: " + String.valueOf(disprecont));
            ingpre.setText("Ingresados: " + String.valueOf(ingprecont));
            actpre.setText("Actualizados: " + String.valueOf(actprecont));
        }

        /**
         * This runs on the worker thread. It syncs the tables in this fixed order: MONEDA,
         * EMPRESA, IVA, TIPOCOMPROBANTE, COBRADOR, VENDEDOR, TIPOCLIENTE, TIPONOTIFICACION, BANCO,
         * TIPOTARJETA, SUCURSAL, PRODUCTOS, PRECIO, CLIENTES, CONDICIONPAGO, COTIZACION, USUARIO,
         * PRODUCTOSUCURSAL, and last the per-branch stock columns. Each table is updated or
         * inserted row by row, and no local row is ever deleted. No transaction wraps the writes, so an SQLException
         * partway leaves the tables synced up to that point in place.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // ConexionBD() is called once here so that CONEX can be checked, and again below to
            // get the connection whose createStatement serves every plain query. Only CONEX equal
            // to 1 leads into the sync.
            Main.ConexionBD();
            if (Main.CONEX == 1) {
                // One writable handle is kept for the whole run and closed after the try/catch.
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();
                try {
                    // Every plain executeQuery below runs on this one Statement. In JDBC,
                    // executing a new query on a Statement closes its previous ResultSet. Each
                    // block finishes its row loop before the next block queries, so these blocks
                    // must not be interleaved.
                    Statement st = Main.ConexionBD().createStatement();
                    // MONEDA
                    disconteo = 0;
                    if (moneda) {
                        ContentValues registro = new ContentValues();
                        // COUNT always yields exactly one row, so this loop runs once and leaves
                        // that number in disconteo.
                        Cursor tabla = bd.rawQuery("select COUNT(CODMONEDA) from MONEDA", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        dismocont = disconteo;
                        // MAX without GROUP BY always returns one row, so moveToFirst succeeds and
                        // Consulta is always assigned. The value is null when the local table has
                        // no non-null FECGRA, for example when it is empty, and then the full
                        // server table is fetched.
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from MONEDA",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM MONEDA";
                            } else {

                                // The three loops split the stored FECGRA text at the first '-',
                                // then the next '-', then the next space. For text shaped
                                // "YYYY-MM-DD hh:mm:ss", ano gets "YYYY" and pos moves to 5, mes
                                // gets "MM" and pos moves to 8, dia gets "DD" and pos moves to 11,
                                // and hora takes the rest, "hh:mm:ss".
                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                // The parsed pieces are joined, as written here, into a quoted
                                // literal. Only server rows whose FECGRA compares strictly greater
                                // are fetched, so a row with exactly the stored maximum FECGRA is
                                // not fetched again.
                                Consulta = "SELECT * FROM MONEDA" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";

                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        // The insert and update counts restart for this table, and the results are
                        // copied into ingmocont and actmocont after the loop.
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            // One ContentValues is reused for every row. Each row puts the same
                            // set of keys, so each put replaces the previous row's value and no
                            // column from an earlier row leaks into the next write.
                            registro.put("CODMONEDA", rs.getString("CODMONEDA"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMMONEDA", rs.getString("NUMMONEDA"));
                            registro.put("DESMONEDA", rs.getString("DESMONEDA"));
                            registro.put("SIMBOLO", rs.getString("SIMBOLO"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("PRIORIDAD", rs.getString("PRIORIDAD"));
                            registro.put("DECIMALES", rs.getString("DECIMALES"));
                            // The existence check decides the write. A local row with the same
                            // CODMONEDA is updated, with the same key in the where clause, and
                            // counts as "Actualizados". Otherwise a new row is inserted and counts
                            // as "Ingresados". The check cursor is closed at the end of each row.
                            Cursor existe = bd.rawQuery("select * from MONEDA where CODMONEDA=?", new String[]{rs.getString("CODMONEDA")});
                            if (existe.moveToFirst()) {
                                bd.update("MONEDA", registro, "CODMONEDA=?", new String[]{rs.getString("CODMONEDA")});
                                actconteo = actconteo + 1;
                            } else {
                                bd.insert("MONEDA", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();
                        }

                        // The counters are copied and published only after the whole table is
                        // done, so during this loop the screen still shows the values from before.
                        ingmocont = ingconteo;
                        actmocont = actconteo;
                        tabla.close();
                        fila.close();
                        // Pushes the MONEDA numbers to the screen through onProgressUpdate.
                        publishProgress();

                    }

                    // EMPRESA
                    disconteo = 0;
                    // Same pattern as MONEDA, keyed on CODEMPRESA and feeding disempcont,
                    // ingempcont and actempcont. This block does not call publishProgress, so its
                    // numbers reach the screen at the next publish from a later block, or at the
                    // end of the run.
                    if (empresa) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODEMPRESA) from EMPRESA", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disempcont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from EMPRESA",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM EMPRESA";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM EMPRESA" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";

                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("USUGRA", rs.getString("USUGRA"));
                            registro.put("NOMFANTASIA", rs.getString("NOMFANTASIA"));
                            registro.put("NOMCONTRIBUYENTE", rs.getString("NOMCONTRIBUYENTE"));
                            registro.put("RUCCONTRIBUYENTE", rs.getString("RUCCONTRIBUYENTE"));
                            registro.put("DESEMPRESA", rs.getString("DESEMPRESA"));
                            registro.put("DIRECCION", rs.getString("DIRECCION"));
                            registro.put("TELEFONO", rs.getString("TELEFONO"));
                            registro.put("EMAIL", rs.getString("EMAIL"));
                            registro.put("NUMREGPATRONAL", rs.getString("NUMREGPATRONAL"));
                            registro.put("RETENTOR", rs.getString("RETENTOR"));
                            registro.put("NOMREPRESENTANTE", rs.getString("NOMREPRESENTANTE"));
                            registro.put("RUCREPRESENTANTE", rs.getString("RUCREPRESENTANTE"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("LOCALIDAD", rs.getString("LOCALIDAD"));
                            registro.put("NUMREGISTRO", rs.getString("NUMREGISTRO"));

                            Cursor existe = bd.rawQuery("select * from EMPRESA where CODEMPRESA=?", new String[]{rs.getString("CODEMPRESA")});

                            if (existe.moveToFirst()) {

                                bd.update("EMPRESA", registro, "CODEMPRESA=?", new String[]{rs.getString("CODEMPRESA")});
                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("EMPRESA", null, registro);
                                ingconteo = ingconteo + 1;

                            }
                            existe.close();

                        }
                        ingempcont = ingconteo;
                        actempcont = actconteo;
                        tabla.close();
                        fila.close();
                    }

                    // IVA
                    disconteo = 0;
                    // Same watermark and update-or-insert pattern, keyed on CODIVA, with the
                    // results in disivacont, ingivacont and activacont, published once after the
                    // loop.
                    if (IVA) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODIVA) from IVA", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disivacont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from IVA",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM IVA";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM IVA" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODIVA", rs.getString("CODIVA"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMIVA", rs.getString("NUMIVA"));
                            registro.put("DESIVA", rs.getString("DESIVA"));
                            registro.put("PORCENTAJEIVA", rs.getString("PORCENTAJEIVA"));
                            registro.put("COHEFICIENTE", rs.getString("COHEFICIENTE"));
                            registro.put("PRIORIDAD", rs.getString("PRIORIDAD"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("CUENTADEBE", rs.getString("CUENTADEBE"));
                            registro.put("CUENTAHABER", rs.getString("CUENTAHABER"));

                            Cursor existe = bd.rawQuery("select * from IVA where CODIVA=?", new String[]{rs.getString("CODIVA")});

                            if (existe.moveToFirst()) {
                                bd.update("IVA", registro, "CODIVA=?", new String[]{rs.getString("CODIVA")});
                                actconteo = actconteo + 1;


                            } else {
                                bd.insert("IVA", null, registro);
                                ingconteo = ingconteo + 1;


                            }
                            existe.close();
                        }

                        ingivacont = ingconteo;
                        activacont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    //TIPO COMPROBANTE

                    disconteo = 0;
                    // TIPOCOMPROBANTE follows the same pattern, keyed on CODCOMPROBANTE, feeding
                    // disticocont, ingticocont and acticocont.
                    if (comprobantes) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCOMPROBANTE) from TIPOCOMPROBANTE", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disticocont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOCOMPROBANTE",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";;
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODCOMPROBANTE", rs.getString("CODCOMPROBANTE"));
                            registro.put("CODPLANCUENTA", rs.getString("CODPLANCUENTA"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMTIPOCOMPRO", rs.getString("NUMTIPOCOMPRO"));
                            registro.put("DESCOMPROBANTE", rs.getString("DESCOMPROBANTE"));
                            registro.put("COMPRAS", rs.getString("COMPRAS"));
                            registro.put("VENTAS", rs.getString("VENTAS"));
                            registro.put("COBROS", rs.getString("COBROS"));
                            registro.put("PAGOS", rs.getString("PAGOS"));
                            registro.put("INVENTARIO", rs.getString("INVENTARIO"));
                            registro.put("CONVENTAS", rs.getString("CONVENTAS"));
                            registro.put("CONCOMPRAS", rs.getString("CONCOMPRAS"));
                            registro.put("NCREDITO", rs.getString("NCREDITO"));
                            registro.put("NDEBITO", rs.getString("NDEBITO"));
                            registro.put("OTROS", rs.getString("OTROS"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("MODALIDADPAGO", rs.getString("MODALIDADPAGO"));
                            registro.put("CONDICIONVENTA", rs.getString("CONDICIONVENTA"));

                            Cursor existe = bd.rawQuery("select * from TIPOCOMPROBANTE where CODCOMPROBANTE=?", new String[]{rs.getString("CODCOMPROBANTE")});
                            if (existe.moveToFirst()) {
                                bd.update("TIPOCOMPROBANTE", registro, "CODCOMPROBANTE=?", new String[]{rs.getString("CODCOMPROBANTE")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("TIPOCOMPROBANTE", null, registro);

                                ingconteo = ingconteo + 1;

                            }
                            existe.close();
                        }

                        ingticocont = ingconteo;
                        acticocont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    //COBRADORES
                    disconteo = 0;
                    // COBRADOR, keyed on CODCOBRADOR. It fills discobcont, ingcobcont and
                    // actcobcont, which the cob trio shows.
                    if (cobradores) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCOBRADOR) from COBRADOR", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        discobcont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from COBRADOR",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM COBRADOR";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM COBRADOR" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMCOBRADOR", rs.getString("NUMCOBRADOR"));
                            registro.put("USUARIO", rs.getString("USUARIO"));
                            registro.put("DESCOBRADOR", rs.getString("DESCOBRADOR"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("PORCENCOMI", rs.getString("PORCENCOMI"));
                            registro.put("NROPLANILLA", rs.getString("NROPLANILLA"));
                            registro.put("NROCUENTA", rs.getString("NROCUENTA"));
                            registro.put("ESTADOCOBRADOR", rs.getString("ESTADOCOBRADOR"));
                            registro.put("ZONA", rs.getString("ZONA"));

                            Cursor existe = bd.rawQuery("select * from COBRADOR where CODCOBRADOR=?", new String[]{rs.getString("CODCOBRADOR")});
                            if (existe.moveToFirst()) {
                                bd.update("COBRADOR", registro, "CODCOBRADOR=?", new String[]{rs.getString("CODCOBRADOR")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("COBRADOR", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();
                        }

                        ingcobcont = ingconteo;
                        actcobcont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }



                    // VENDEDORES
                    disconteo = 0;
                    // VENDEDOR, keyed on CODVENDEDOR. The ESTADOVENDEDOR and NUMVENDEDOR values
                    // copied here are what EstadoVendedor and the vendor count read in onCreate. A
                    // state change fetched in this run therefore decides whether the next opening
                    // of this screen may sync.
                    if (vendedores) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODVENDEDOR) from VENDEDOR", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disvencont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from VENDEDOR",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM VENDEDOR";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                // Besides the spacing around ">", this literal is built the same
                                // way as the other tables' watermark literals.
                                Consulta = "SELECT * FROM VENDEDOR" + " " + "WHERE FECGRA > " + "'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODVENDEDOR", rs.getString("CODVENDEDOR"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMVENDEDOR", rs.getString("NUMVENDEDOR"));
                            registro.put("USUARIO", rs.getString("USUARIO"));
                            registro.put("DESVENDEDOR", rs.getString("DESVENDEDOR"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("CODSUCURSALPERTENECE", rs.getString("CODSUCURSALPERTENECE"));
                            registro.put("CODSUPERVISOR", rs.getString("CODSUPERVISOR"));
                            registro.put("CEDULA", rs.getString("CEDULA"));
                            registro.put("PORCENCOMI", rs.getString("PORCENCOMI"));
                            registro.put("ESTADOVENDEDOR", rs.getString("ESTADOVENDEDOR"));
                            registro.put("TIENEDESCUENTO", rs.getString("TIENEDESCUENTO"));


                            Cursor existe = bd.rawQuery("select * from VENDEDOR where CODVENDEDOR=?", new String[]{rs.getString("CODVENDEDOR")});
                            if (existe.moveToFirst()) {
                                bd.update("VENDEDOR", registro, "CODVENDEDOR=?", new String[]{rs.getString("CODVENDEDOR")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("VENDEDOR", null, registro);
                                ingconteo = ingconteo + 1;

                            }
                            existe.close();
                        }

                        ingvencont = ingconteo;
                        actvencont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    //TIPO CLIENTE

                    disconteo = 0;
                    // TIPOCLIENTE, keyed on CODTIPOCLIENTE, with the results shown by the ticli
                    // trio.
                    if (tipos_cliente) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODTIPOCLIENTE) from TIPOCLIENTE", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disticlicont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOCLIENTE",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOCLIENTE";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM TIPOCLIENTE" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMTIPOCLIENTE", rs.getString("NUMTIPOCLIENTE"));
                            registro.put("DESTIPOCLIENTE", rs.getString("DESTIPOCLIENTE"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("RUC", rs.getString("RUC"));
                            registro.put("DIRECCION", rs.getString("DIRECCION"));
                            registro.put("TELEFONO", rs.getString("TELEFONO"));

                            Cursor existe = bd.rawQuery("select * from TIPOCLIENTE where CODTIPOCLIENTE=?", new String[]{rs.getString("CODTIPOCLIENTE")});
                            if (existe.moveToFirst()) {
                                bd.update("TIPOCLIENTE", registro, "CODTIPOCLIENTE=?", new String[]{rs.getString("CODTIPOCLIENTE")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("TIPOCLIENTE", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();
                        }

                        ingticlicont = ingconteo;
                        acticlicont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    //TIPO NOTIFICACION

                    disconteo = 0;
                    // TIPONOTIFICACION, keyed on CODTIPONOTIFICACION, with the results shown by
                    // the tinot trio.
                    if (tipos_notificacion) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODTIPONOTIFICACION) from TIPONOTIFICACION", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        distinotcont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPONOTIFICACION",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPONOTIFICACION";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM TIPONOTIFICACION" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODTIPONOTIFICACION", rs.getString("CODTIPONOTIFICACION"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMTIPONOTIFICACION", rs.getString("NUMTIPONOTIFICACION"));
                            registro.put("DESTIPONOTIFICACION", rs.getString("DESTIPONOTIFICACION"));
                            registro.put("FECGRA", rs.getString("FECGRA"));

                            Cursor existe = bd.rawQuery("select * from TIPONOTIFICACION where CODTIPONOTIFICACION=?", new String[]{rs.getString("CODTIPONOTIFICACION")});
                            if (existe.moveToFirst()) {
                                bd.update("TIPONOTIFICACION", registro, "CODTIPONOTIFICACION=?", new String[]{rs.getString("CODTIPONOTIFICACION")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("TIPONOTIFICACION", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();
                        }

                        ingtinotcont = ingconteo;
                        actinotcont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    //BANCOS
                    disconteo = 0;
                    // BANCO, keyed on CODBANCO, with the results shown by the ban trio.
                    if (bancos) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODBANCO) from BANCO", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disbancont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from BANCO",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM BANCO";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM BANCO" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODBANCO", rs.getString("CODBANCO"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMBANCO", rs.getString("NUMBANCO"));
                            registro.put("DESBANCO", rs.getString("DESBANCO"));
                            registro.put("DIRECCION", rs.getString("DIRECCION"));
                            registro.put("TELEFONO", rs.getString("TELEFONO"));
                            registro.put("WEB", rs.getString("WEB"));
                            registro.put("EMAIL", rs.getString("EMAIL"));
                            registro.put("FECGRA", rs.getString("FECGRA"));

                            Cursor existe = bd.rawQuery("select * from BANCO where CODBANCO=?", new String[]{rs.getString("CODBANCO")});
                            if (existe.moveToFirst()) {
                                bd.update("BANCO", registro, "CODBANCO=?", new String[]{rs.getString("CODBANCO")});
                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("BANCO", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();
                        }

                        ingbancont = ingconteo;
                        actbancont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    //TIPO TARJETA

                    disconteo = 0;
                    // TIPOTARJETA, keyed on CODTARJETA, with the results shown by the titar trio.
                    if (tarjetas) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODTARJETA) from TIPOTARJETA", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        distitarcont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOTARJETA",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOTARJETA";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM TIPOTARJETA" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {
                            registro.put("CODTARJETA", rs.getString("CODTARJETA"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMTIPOTARJE", rs.getString("NUMTIPOTARJE"));
                            registro.put("DESTARJETA", rs.getString("DESTARJETA"));
                            registro.put("FECGRA", rs.getString("FECGRA"));

                            Cursor existe = bd.rawQuery("select * from TIPOTARJETA where CODTARJETA=?", new String[]{rs.getString("CODTARJETA")});
                            if (existe.moveToFirst()) {
                                bd.update("TIPOTARJETA", registro, "CODTARJETA=?", new String[]{rs.getString("CODTARJETA")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("TIPOTARJETA", null, registro);
                                ingconteo = ingconteo + 1;

                            }
                            existe.close();
                        }

                        ingtitarcont = ingconteo;
                        actitarcont = actconteo;
                        tabla.close();
                        fila.close();
                        publishProgress();
                    }

                    // SUCURSAL
                    if (sucursal) {
                        // Gated by the outer sucursal flag, which onCreate always sets to true, so
                        // this block runs on every sync. It copies four columns keyed on
                        // CODSUCURSAL, updates no per-table counter and does not publish progress.
                        // disconteo is read here but not copied anywhere.
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODSUCURSAL) from SUCURSAL", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from SUCURSAL",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM SUCURSAL";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM SUCURSAL" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);

                        while (rs.next()) {
                            registro.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));

                            registro.put("NUMSUCURSAL", rs.getString("NUMSUCURSAL"));
                            registro.put("DESSUCURSAL", rs.getString("DESSUCURSAL"));
                            registro.put("FECGRA", rs.getString("FECGRA"));

                            Cursor existe = bd.rawQuery("select * from SUCURSAL where CODSUCURSAL=?", new String[]{rs.getString("CODSUCURSAL")});
                            if (existe.moveToFirst()) {
                                bd.update("SUCURSAL", registro, "CODSUCURSAL=?", new String[]{rs.getString("CODSUCURSAL")});


                            } else {
                                bd.insert("SUCURSAL", null, registro);

                            }
                            existe.close();
                        }

                        tabla.close();
                        fila.close();
                    }

                    // PRODUCTOS
                    if (productos) {

                        // The device's branch number, read from local CONFIGURACION, becomes the
                        // single parameter of the product query. Which products arrive therefore
                        // depends on that configuration row.
                        String sucursalsinc =TraerSucursal();

                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODPRODUCTO) from PRODUCTOS", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disprocont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from PRODUCTOS",null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                // First sync, with no local FECGRA. The server returns every
                                // active product that has a PRODUCTOSUCURSAL row for the branch
                                // whose NUMSUCURSAL equals the bound value. The join can return
                                // one product only once per matching branch row, because it
                                // matches a single CODSUCURSAL.
                                Consulta = "SELECT P.* FROM PRODUCTOS P JOIN PRODUCTOSUCURSAL PS ON P.CODPRODUCTO = PS.CODPRODUCTO WHERE P.PRODUCTOACTIVO = 1 AND PS.CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?)";

                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                // Only active products linked to the device's branch are fetched.
                                // The watermark read above is the max of the FECGRA stored from P.*
                                // rows; a product changed after it, or linked to the branch after
                                // it, is fetched again.
                                String desde = "'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                Consulta = "SELECT P.* FROM PRODUCTOS P JOIN PRODUCTOSUCURSAL PS ON P.CODPRODUCTO = PS.CODPRODUCTO WHERE P.PRODUCTOACTIVO = 1 AND PS.CODSUCURSAL = (SELECT CODSUCURSAL FROM SUCURSAL WHERE NUMSUCURSAL = ?)" + " AND (P.FECGRA>" + desde + " OR PS.FECGRA>" + desde + ")";
                            }
                        }
                        // A PreparedStatement on the same connection binds the branch number as
                        // the only "?". The watermark literal in the incremental query is part of
                        // the text, not a parameter.
                        PreparedStatement pst = st.getConnection().prepareStatement(Consulta);
                        pst.setString(1, sucursalsinc);
                        ResultSet rs = pst.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;

                        while (rs.next()) {
                            // Stops this table's loop at the next row once the task is cancelled.
                            // The rows already written stay in place, and the later blocks still
                            // run.
                            if (isCancelled()) {
                                break;
                            }
                            registro.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                            registro.put("CODIVA", rs.getString("CODIVA"));
                            registro.put("CODMONEDA", rs.getString("CODMONEDA"));
                            registro.put("CODESTADOPRODUCTO", rs.getString("CODESTADOPRODUCTO"));
                            registro.put("CODDESCUENTO", rs.getString("CODDESCUENTO"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("DESPRODUCTO", rs.getString("DESPRODUCTO"));
                            registro.put("CODIGOBARRA", rs.getString("CODIGOBARRA"));
                            registro.put("COSTOANTERIOR", rs.getString("COSTOANTERIOR"));
                            registro.put("CODIGOORIGINAL", rs.getString("CODIGOORIGINAL"));
                            registro.put("PRODUCTOACTIVO", rs.getString("PRODUCTOACTIVO"));
                            registro.put("ULTIMOCOSTO", rs.getString("ULTIMOCOSTO"));
                            registro.put("PORCENCOMI", rs.getString("PORCENCOMI"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("COSTOPP", rs.getString("COSTOPP"));
                            registro.put("PESOMINIMO", rs.getString("PESOMINIMO"));
                            registro.put("PESOMAXIMO", rs.getString("PESOMAXIMO"));
                            registro.put("CANTIDADMAYORISTA", rs.getString("CANTIDADMAYORISTA"));
                            registro.put("STOCKPAQUETE", rs.getString("STOCKPAQUETE"));
                            registro.put("CANTIDAD", rs.getString("CANTIDAD"));
                            registro.put("PORCENCANTIDAD", rs.getString("PORCENCANTIDAD"));
                            registro.put("DESCRIPCION", rs.getString("DESCRIPCION"));
                            registro.put("CODIGOULTIMO", rs.getString("CODIGOULTIMO"));

                            if ("002".equals(rs.getString("CODIGOBARRA"))){
                                System.err.println(rs.getString("PESOMINIMO")+ "\n" +rs.getString("PESOMAXIMO"));

                            }

                            // Keyed on CODPRODUCTO. The update only sets the columns in registro,
                            // so the stock columns the last block of this method writes into
                            // PRODUCTOS are left untouched here.
                            Cursor existe = bd.rawQuery("select * from PRODUCTOS where CODPRODUCTO=?", new String[]{rs.getString("CODPRODUCTO")});
                            if (existe.moveToFirst()) {
                                bd.update("PRODUCTOS", registro, "CODPRODUCTO=?", new String[]{rs.getString("CODPRODUCTO")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("PRODUCTOS", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();

                            // Counters are copied and published after each row, so the pro trio
                            // climbs while the products arrive.
                            ingprocont = ingconteo;
                            actprocont = actconteo;
                            publishProgress();

                        }

                        tabla.close();
                        fila.close();

                    }
                    // PRECIOS
                    disconteo = 0;

                    if (precios) {

                        ContentValues registro = new ContentValues();
                        // COUNT(CODTIPOCLIENTE) counts only rows whose CODTIPOCLIENTE is not NULL.
                        // That number decides below whether each incoming price is looked up first
                        // or inserted directly.
                        Cursor tabla = bd.rawQuery("select COUNT(CODTIPOCLIENTE) from PRECIO", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disprecont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from PRECIO",
                                null);

                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM PRECIO";
                            } else {
                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM PRECIO" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        // If PRECIO already holds counted rows, each incoming row is matched and
                        // then updated or inserted. With a count of 0 the lookup is skipped and
                        // every row is inserted, which avoids one query per row on a first full
                        // download. For example, a first sync with 0 local prices inserts all
                        // rows, and the next sync, which sees the count above 0, matches each row.
                        if (disconteo > 0){
                            while (rs.next()) {
                               if (isCancelled()) {
                                    break;
                                }
                                registro.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                                registro.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                                registro.put("CODPRIORIDAD", rs.getString("CODPRIORIDAD"));
                                registro.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                                registro.put("CODMONEDA", rs.getString("CODMONEDA"));
                                registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                                registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                                registro.put("PRECIOVENTA", rs.getString("PRECIOVENTA"));
                                registro.put("CODLISTA", rs.getString("CODLISTA"));
                                registro.put("PORCENTAJE", rs.getString("PORCENTAJE"));
                                registro.put("CODLISTABASE", rs.getString("CODLISTABASE"));
                                registro.put("REDONDEO", rs.getString("REDONDEO"));
                                registro.put("ESTADO", rs.getString("ESTADO"));
                                registro.put("FECGRA", rs.getString("FECGRA"));

                                // A local price is matched on its six key columns: CODSUCURSAL,
                                // CODPRODUCTO, CODMONEDA, CODEMPRESA, CODLISTA and CODTIPOCLIENTE,
                                // so each client type keeps its own price. CODPRIORIDAD may be
                                // NULL and is copied but is not part of the match.
                                String[] clavePrecio = new String[]{rs.getString("CODSUCURSAL"), rs.getString("CODPRODUCTO"), rs.getString("CODMONEDA"), rs.getString("CODEMPRESA"), rs.getString("CODLISTA"), rs.getString("CODTIPOCLIENTE")};
                                Cursor existe = bd.rawQuery("select * from PRECIO where CODSUCURSAL=?" + " AND " + "CODPRODUCTO=?" + " AND " + "CODMONEDA=?" + " AND " + "CODEMPRESA=?" + " AND " + "CODLISTA=?" + " AND " + "CODTIPOCLIENTE=?", clavePrecio);
                                if (existe.moveToFirst()) {
                                    bd.update("PRECIO", registro, " CODSUCURSAL=?" + " AND " + "CODPRODUCTO=?" + " AND " + "CODMONEDA=?" + " AND " + "CODEMPRESA=?" + " AND " + "CODLISTA=?" + " AND " + "CODTIPOCLIENTE=?", clavePrecio);
                                    actconteo = actconteo + 1;

                                } else {
                                    bd.insert("PRECIO", null, registro);
                                    ingconteo = ingconteo + 1;

                                }
                                existe.close();

                                ingprecont = ingconteo;
                                actprecont = actconteo;
                                // Published after every price row, so the pre trio updates as the
                                // rows arrive.
                                publishProgress();

                            }

                        }else {
                            while (rs.next()) {
                                if (isCancelled()) {
                                    break;
                                }

                                registro.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                                registro.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                                registro.put("CODPRIORIDAD", rs.getString("CODPRIORIDAD"));
                                registro.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                                registro.put("CODMONEDA", rs.getString("CODMONEDA"));
                                registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                                registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                                registro.put("PRECIOVENTA", rs.getString("PRECIOVENTA"));
                                registro.put("CODLISTA", rs.getString("CODLISTA"));
                                registro.put("PORCENTAJE", rs.getString("PORCENTAJE"));
                                registro.put("CODLISTABASE", rs.getString("CODLISTABASE"));
                                registro.put("REDONDEO", rs.getString("REDONDEO"));
                                registro.put("ESTADO", rs.getString("ESTADO"));
                                registro.put("FECGRA", rs.getString("FECGRA"));
                                // Insert only, with no existence check and no update path. The
                                // update counter stays 0 on this path.
                                bd.insert("PRECIO", null, registro);
                                ingconteo = ingconteo + 1;

                                ingprecont = ingconteo;
                                actprecont = actconteo;
                                publishProgress();


                            }

                        }


                        tabla.close();
                        fila.close();

                    }
                    // Reset so the CLIENTES block starts its count from 0.
                    disconteo = 0;

                    // CLIENTES
                    if (clientes) {
                        // The vendor number from local CONFIGURACION becomes the only parameter of
                        // the client query, so only that vendor's clients are downloaded.
                        String vendedorsinc =TraerVendedor();
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCLIENTE) from CLIENTES", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disclicont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from CLIENTES",null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                // The server returns only clients with ESTADOCLIENTE 0 whose
                                // CODVENDEDOR belongs to the vendor with the bound NUMVENDEDOR.
                                Consulta = "SELECT * FROM CLIENTES WHERE ESTADOCLIENTE = 0 AND CODVENDEDOR = (SELECT CODVENDEDOR  FROM VENDEDOR WHERE NUMVENDEDOR = ?)";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                // On later syncs, the same filter is narrowed to clients whose
                                // FECGRA is newer than the local maximum. The parameter stays the
                                // first and only "?".
                                Consulta = "SELECT * FROM CLIENTES WHERE ESTADOCLIENTE = 0 AND CODVENDEDOR = (SELECT CODVENDEDOR  FROM VENDEDOR WHERE NUMVENDEDOR = ?)";
                                Consulta += " " + "AND FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                            }
                        }
                        // Prepared on the same connection as the plain Statement, with the vendor
                        // number bound to the single "?".
                        PreparedStatement pst = st.getConnection().prepareStatement(Consulta);
                        pst.setString(1, vendedorsinc);
                        ResultSet rs = pst.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs.next()) {

                            if (isCancelled()) {
                                break;
                            }
                            registro.put("CODCLIENTE", rs.getString("CODCLIENTE"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("CODZONA", rs.getString("CODZONA"));
                            registro.put("CODCOBRADOR", rs.getString("CODCOBRADOR"));
                            registro.put("CODVENDEDOR", rs.getString("CODVENDEDOR"));
                            registro.put("CODTIPOCLIENTE", rs.getString("CODTIPOCLIENTE"));
                            registro.put("NUMCLIENTE", rs.getString("NUMCLIENTE"));
                            registro.put("NOMBRE", rs.getString("NOMBRE"));
                            registro.put("APELLIDO", rs.getString("APELLIDO"));
                            registro.put("NUMCEDULA", rs.getString("NUMCEDULA"));
                            registro.put("RUC", rs.getString("RUC"));
                            registro.put("DIRECCION", rs.getString("DIRECCION"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("TELEFONO", rs.getString("TELEFONO"));
                            registro.put("CELULAR", rs.getString("CELULAR"));
                            registro.put("FAX", rs.getString("FAX"));
                            registro.put("EMAIL", rs.getString("EMAIL"));
                            registro.put("WEB", rs.getString("WEB"));
                            registro.put("LIMCREDITO", rs.getString("LIMCREDITO"));
                            registro.put("FECHAINGRESO", rs.getString("FECHAINGRESO"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("DIASVENCIMIENTO", rs.getString("DIASVENCIMIENTO"));
                            registro.put("CONDICIONVENTA", rs.getString("CONDICIONVENTA"));
                            registro.put("DIRENVIO", rs.getString("DIRENVIO"));
                            registro.put("CLIENTEEXENTO", rs.getString("CLIENTEEXENTO"));
                            registro.put("CODIGOCOMISION", rs.getString("CODIGOCOMISION"));
                            registro.put("NUMEROTOL", rs.getString("NUMEROTOL"));
                            registro.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            registro.put("FECHANACIMIENTO", rs.getString("FECHANACIMIENTO"));
                            registro.put("CODEJECUTIVOCTA", rs.getString("CODEJECUTIVOCTA"));
                            registro.put("CODCIRCUITO", rs.getString("CODCIRCUITO"));
                            registro.put("CODLISTA", rs.getString("CODLISTA"));
                            registro.put("ESTADOCLIENTE", rs.getString("ESTADOCLIENTE"));
                            registro.put("CODCIUDAD", rs.getString("CODCIUDAD"));
                            registro.put("BARRIO", rs.getString("BARRIO"));
                            registro.put("CODCHOFER", rs.getString("CODCHOFER"));
                            registro.put("CODRUTA", rs.getString("CODRUTA"));
                            registro.put("CODRUBROCLIENTE", rs.getString("CODRUBROCLIENTE"));
                            registro.put("TIPOCLIENTE", rs.getString("TIPOCLIENTE"));
                            registro.put("MAYORISTA", rs.getString("MAYORISTA"));
                            registro.put("GPS_LATITUD", rs.getString("GPS_LATITUD"));
                            registro.put("GPS_LONGITUD", rs.getString("GPS_LONGITUD"));
                            registro.put("FECGRACENSO", rs.getString("FECGRACENSO"));


                            // Keyed on CODCLIENTE. The counters are copied and published after
                            // each row, so the cli trio climbs during the download.
                            Cursor existe = bd.rawQuery("select * from CLIENTES where CODCLIENTE=?", new String[]{rs.getString("CODCLIENTE")});
                            if (existe.moveToFirst()) {
                                bd.update("CLIENTES", registro, "CODCLIENTE=?", new String[]{rs.getString("CODCLIENTE")});

                                actconteo = actconteo + 1;

                            } else {
                                bd.insert("CLIENTES", null, registro);
                                ingconteo = ingconteo + 1;
                            }
                            existe.close();
                            ingclicont = ingconteo;
                            actclicont = actconteo;
                            publishProgress();
                        }

                        tabla.close();
                        fila.close();
                    }
                    // CONDICIONES DE PAGO
                    disconteo = 0;

                    // Gated by pass, which onCreate always sets to true. CONDICIONPAGO is keyed on
                    // CODCONDICION and updates no counter and no view.
                    if (pass){
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCONDICION) from CONDICIONPAGO", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from CONDICIONPAGO",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM CONDICIONPAGO";
                            } else {

                                for (int i = 0; i < fila.getString(0).length(); i++) {
                                    if (fila.getString(0).charAt(i) == '-') {
                                        ano = fila.getString(0).substring(0, i);
                                        pos = i + 1;
                                        break;
                                    }
                                }
                                for (int i2 = pos; i2 < fila.getString(0).length(); i2++) {
                                    if (fila.getString(0).charAt(i2) == '-') {
                                        mes = fila.getString(0).substring(pos, i2);
                                        pos = i2 + 1;
                                        break;
                                    }
                                }
                                for (int i3 = pos; i3 < fila.getString(0).length(); i3++) {
                                    if (fila.getString(0).charAt(i3) == ' ') {
                                        dia = fila.getString(0).substring(pos, i3);
                                        pos = i3 + 1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM CONDICIONPAGO" + " WHERE FECGRA>" + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        while (rs.next()) {
                            registro.put("CODCONDICION", rs.getString("CODCONDICION"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("NUMCONDICION", rs.getString("NUMCONDICION"));
                            registro.put("DESCONDICION", rs.getString("DESCONDICION"));
                            registro.put("PORCENTAJE", rs.getString("PORCENTAJE"));
                            registro.put("TIPOCONDICION", rs.getString("TIPOCONDICION"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            registro.put("PLAZO", rs.getString("PLAZO"));

                            Cursor existe = bd.rawQuery("select * from CONDICIONPAGO where CODCONDICION = ?", new String[]{rs.getString("CODCONDICION")});
                            if (existe.moveToFirst())
                            {
                                bd.update("CONDICIONPAGO", registro, "CODCONDICION = ?", new String[]{rs.getString("CODCONDICION")});

                            } else
                            {
                                bd.insert("CONDICIONPAGO", null, registro);

                            }
                            existe.close();

                        }
                        tabla.close();
                        fila.close();
                    }
                    // TABLA PARA TRAER COTIZACION
                    disconteo = 0;

                    // Also gated by pass. Both branches below set the same query, so the local
                    // FECGRA does not narrow what is fetched.
                    if (pass){
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(FECHAMOVIMIENTO) from COTIZACION", null);
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from COTIZACION",
                                null);
                        if (fila.moveToFirst()) {

                            if (fila.getString(0) == null) {
                                // The server picks, for CODMONEDA 2, the rows at the latest
                                // FECHAMOVIMIENTO not after its own GETDATE(). Each sync fetches
                                // those rows again, whatever was stored before.
                                Consulta = "SELECT * FROM COTIZACION  WHERE FECHAMOVIMIENTO=(SELECT  MAX(FECHAMOVIMIENTO) FROM COTIZACION WHERE CODMONEDA=2 AND FECHAMOVIMIENTO<=GETDATE()) AND CODMONEDA=2";
                            } else {

                                hora = fila.getString(0).substring(pos, fila.getString(0).length());
                                Consulta = "SELECT * FROM COTIZACION  WHERE FECHAMOVIMIENTO=(SELECT  MAX(FECHAMOVIMIENTO) FROM COTIZACION WHERE CODMONEDA=2 AND FECHAMOVIMIENTO<=GETDATE()) AND CODMONEDA=2";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        while (rs.next()) {
                            registro.put("FECHAMOVIMIENTO", rs.getString("FECHAMOVIMIENTO"));
                            registro.put("CODMONEDA", rs.getString("CODMONEDA"));
                            registro.put("CODUSUARIO", rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", rs.getString("CODEMPRESA"));
                            registro.put("FACTORVENTA", rs.getString("FACTORVENTA"));
                            registro.put("FACTORCOBRO", rs.getString("FACTORCOBRO"));
                            registro.put("FECGRA", rs.getString("FECGRA"));


                            // Local rows are matched on FECHAMOVIMIENTO alone, so a row with the
                            // same FECHAMOVIMIENTO is overwritten regardless of its CODMONEDA.
                            Cursor existe = bd.rawQuery("select * from COTIZACION where FECHAMOVIMIENTO = ?", new String[]{rs.getString("FECHAMOVIMIENTO")});
                            if (existe.moveToFirst())
                            {
                                bd.update("COTIZACION", registro, "FECHAMOVIMIENTO = ?", new String[]{rs.getString("FECHAMOVIMIENTO")});

                            } else
                            {
                                bd.insert("COTIZACION", null, registro);
                            }
                            existe.close();

                        }
                        tabla.close();
                        fila.close();
                    }
                    // TABLA DE USUARIOS



                    disconteo = 0;

                    // Also gated by pass. USUARIO uses the watermark pattern, keyed on CODUSUARIO,
                    // and writes no counters.
                    if (pass)
                    {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODUSUARIO) from USUARIO", null);
                        while (tabla.moveToNext())
                        {
                            disconteo = tabla.getInt(0);
                        }
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from USUARIO",
                                null);
                        if (fila.moveToFirst())
                        {

                            if (fila.getString(0)==null)
                            {
                                Consulta = "SELECT * FROM USUARIO";
                            }
                            else
                            {

                                for(int i=0;i < fila.getString(0).length();i++)
                                {
                                    if (fila.getString(0).charAt(i) == '-')
                                    {
                                        ano = fila.getString(0).substring(0,i);
                                        pos = i+1;
                                        break;
                                    }
                                }
                                for(int i2=pos;i2 < fila.getString(0).length();i2++)
                                {
                                    if (fila.getString(0).charAt(i2) == '-')
                                    {
                                        mes = fila.getString(0).substring(pos,i2);
                                        pos = i2+1;
                                        break;
                                    }
                                }
                                for(int i3=pos;i3 < fila.getString(0).length();i3++)
                                {
                                    if (fila.getString(0).charAt(i3) == ' ')
                                    {
                                        dia = fila.getString(0).substring(pos,i3);
                                        pos = i3+1;
                                        break;
                                    }
                                }
                                hora = fila.getString(0).substring(pos,fila.getString(0).length());
                                Consulta = "SELECT * FROM USUARIO" + " WHERE FECGRA > " + "'" + ano + "-" + dia + "-" + mes + " " + hora+ "'";
                            }
                        }
                        ResultSet rs = st.executeQuery(Consulta);
                        while (rs.next())
                        {
                            // Copies five columns, including PASSUSUARIO, exactly as the server
                            // returns them.
                            registro.put("CODUSUARIO",rs.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA",rs.getString("CODEMPRESA"));
                            registro.put("DESUSUARIO",rs.getString("DESUSUARIO"));
                            registro.put("PASSUSUARIO",rs.getString("PASSUSUARIO"));
                            registro.put("FECGRA",rs.getString("FECGRA"));

                            Cursor existe  = bd.rawQuery("select * from USUARIO where CODUSUARIO = ?",new String[]{rs.getString("CODUSUARIO")});
                            if (existe.moveToFirst())
                            {
                                bd.update("USUARIO",registro,"CODUSUARIO = ?",new String[]{rs.getString("CODUSUARIO")});
                            }
                            else
                            {
                                bd.insert("USUARIO",null,registro);
                            }
                            existe.close();

                        }

                        tabla.close();
                        fila.close();

                    }
                    disconteo = 0;


                    // PRODUCTOSUCURSAL: the stock of each product in each branch, which
                    // Funcion.CargarResumen lists. Matched on product and branch.
                    if (stock) {
                        // Gated by the stock flag. The whole server PRODUCTOSUCURSAL table is read
                        // on every run with no watermark, and no counter or view is updated.
                        ContentValues registro = new ContentValues();
                        ResultSet rs = st.executeQuery("SELECT CODPRODUCTO, CODSUCURSAL, CANTIDAD, FECGRA FROM PRODUCTOSUCURSAL");
                        while (rs.next()) {
                            registro.put("CODPRODUCTO", rs.getString("CODPRODUCTO"));
                            registro.put("CODSUCURSAL", rs.getString("CODSUCURSAL"));
                            registro.put("CANTIDAD", rs.getString("CANTIDAD"));
                            registro.put("FECGRA", rs.getString("FECGRA"));
                            String[] clave = new String[]{rs.getString("CODPRODUCTO"), rs.getString("CODSUCURSAL")};
                            // update returns the number of rows changed. A result of 0 means no
                            // local row has this product and branch pair, so the row is inserted,
                            // with no separate lookup query.
                            if (bd.update("PRODUCTOSUCURSAL", registro, "CODPRODUCTO = ? AND CODSUCURSAL = ?", clave) == 0) {
                                bd.insert("PRODUCTOSUCURSAL", null, registro);
                            }
                        }
                    }

                    // Cantidades de stock por sucursal para cada producto
                    ContentValues registro = new ContentValues();
                    // Not gated by any flag, so it runs whenever the connection worked and nothing
                    // earlier threw. For each server product, four scalar subqueries pick the
                    // CANTIDAD of that product at the branches with the fixed NUMSUCURSAL values
                    // shown, one output column each.
                    ResultSet rs = st.executeQuery(
                            "SELECT PP.CODPRODUCTO, (" +
                                    "\nSELECT CANTIDAD FROM PRODUCTOSUCURSAL PS1 " +
                                    "\nINNER JOIN SUCURSAL S1 ON S1.CODSUCURSAL = PS1.CODSUCURSAL" +
                                    "\nWHERE S1.NUMSUCURSAL = '003'" +
                                    "\nAND PS1.CODPRODUCTO = PP.CODPRODUCTO" +
                                    "\n) AS CANTIDADLAMBARE, " +
                                    "\n(" +
                                    "\nSELECT CANTIDAD FROM PRODUCTOSUCURSAL PS2 " +
                                    "\nINNER JOIN SUCURSAL S2 ON S2.CODSUCURSAL = PS2.CODSUCURSAL" +
                                    "\nWHERE S2.NUMSUCURSAL = '012'" +
                                    "\nAND PS2.CODPRODUCTO = PP.CODPRODUCTO" +
                                    "\n) AS CANTIDADTECNICO, " +
                                    "\n" +
                                    "\n(SELECT CANTIDAD FROM PRODUCTOSUCURSAL PS2 " +
                                    "\nINNER JOIN SUCURSAL S2 ON S2.CODSUCURSAL = PS2.CODSUCURSAL" +
                                    "\nWHERE S2.NUMSUCURSAL = '15'" +
                                    "\nAND PS2.CODPRODUCTO = PP.CODPRODUCTO" +
                                    "\n) AS CANTIDADREPUESTO" +
                                    "\n" +
                                    "\n, (SELECT CANTIDAD FROM PRODUCTOSUCURSAL PS2 " +
                                    "\nINNER JOIN SUCURSAL S2 ON S2.CODSUCURSAL = PS2.CODSUCURSAL " +
                                    "\nWHERE S2.NUMSUCURSAL = '31' " +
                                    "\nAND PS2.CODPRODUCTO = PP.CODPRODUCTO" +
                                    "\n) AS ORDPRE " +
                                    "\n" +
                                    "\nFROM PRODUCTOS PP ");


                    // Published once before the loop, so the screen shows the counts reached so
                    // far; this loop adds no counters of its own.
                    publishProgress();

                    while (rs.next())
                    {
                        // A cancel stops this loop at the next row. Since this is the last block,
                        // the method then goes straight to the success text.
                        if (isCancelled())
                        {
                            break;
                        }

                        // The four subquery aliases go into four local PRODUCTOS columns. A
                        // product with no PRODUCTOSUCURSAL row at one of those branches gets NULL
                        // from its subquery, and that column is set to NULL locally.
                        registro.put("CANTIDADSTOCK",rs.getString("CANTIDADLAMBARE"));
                        registro.put("EMPREUSUPP",rs.getString("CANTIDADTECNICO"));
                        registro.put("CANTIDADREPUESTO",rs.getString("CANTIDADREPUESTO"));
                        registro.put("ORDPRE",rs.getString("ORDPRE"));
                        // Only products already stored locally are updated. A server product not
                        // present on the device, for example one outside the synced branch, is
                        // skipped and never inserted here.
                        Cursor existe  = bd.rawQuery("select * from PRODUCTOS where CODPRODUCTO = ?",new String[]{rs.getString("CODPRODUCTO")});
                        if (existe.moveToFirst())
                        {
                            bd.update("PRODUCTOS",registro,"CODPRODUCTO = ?",new String[]{rs.getString("CODPRODUCTO")});
                        }
                        existe.close();

                    }

                    // Reached only when no SQLException was thrown. It is also reached after a
                    // cancel, but then onCancelled runs instead of onPostExecute and this text is
                    // not shown.
                    mensaje="Sincronizacion Exitosa";

                } catch (SQLException sqle) {
                    // The driver's message becomes the result text, shown by onPostExecute in the
                    // error view and a toast. The blocks after the failing one do not run.
                    mensaje=sqle.getMessage();
                }
                // Reached both after success and after a caught SQLException, so the local handle
                // is closed on both paths.
                bd.close();
                admin.close();
            } else {
                // Without a connection, the local database is never opened, all counters stay 0,
                // and only this text reaches the screen.
                mensaje="NO SE ENCUENTRA CONEXI\u00d3N CON EL SERVIDOR";
            }
            // The Void result carries nothing; onPostExecute reads the counter and mensaje fields
            // instead.
            return null;
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel has been requested, after
         * doInBackground returns. It hides the bar and shows the thirteen count trios as far as
         * they got, but does not touch the error view or show a toast.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar1.setVisibility(View.GONE);
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));
            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));
            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));
            disiva.setText("En dispositivo: " + String.valueOf(disivacont));
            ingiva.setText("Ingresados: " + String.valueOf(ingivacont));
            activa.setText("Actualizados: " + String.valueOf(activacont));
            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));
            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));
            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));
            disticli.setText("En dispositivo: " + String.valueOf(disticlicont));
            ingticli.setText("Ingresados: " + String.valueOf(ingticlicont));
            acticli.setText("Actualizados: " + String.valueOf(acticlicont));
            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));
            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));
            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));
            dispro.setText("En dispositivo: " + String.valueOf(disprocont));
            ingpro.setText("Ingresados: " + String.valueOf(ingprocont));
            actpro.setText("Actualizados: " + String.valueOf(actprocont));
            dispre.setText("En dispositivo: " + String.valueOf(disprecont));
            ingpre.setText("Ingresados: " + String.valueOf(ingprecont));
            actpre.setText("Actualizados: " + String.valueOf(actprecont));
        }
    }
}
