/*
 * Shows the details of one product chosen by barcode. onCreate binds the views, fills a
 * RecyclerView through MyAdapter with per-branch stock rows from Funcion.CargarResumen, then reads
 * the product and its price lists from the local SQLite database. ConsultarProductos runs two
 * queries in a fixed order, and the second is keyed by the barcode that the first wrote into the
 * codigo view. consultarStockLambare reads one branch quantity over a JDBC connection into the
 * cantidad view.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ProductosDetalle2 extends AppCompatActivity {
    MainActivity Main;
    private RecyclerView RecView;

    private TextView codigo,descripcion,iva,unidad, embalaje,
            precio1, cantidad, cantidadstock, proveedor, precio2, precio3,
            precio4, precio5, precio6, precio7, precio8, precio9, precio10, cantRepuestos, cantCajitas, cajaCerradas, cantBenko, cantDescuentos  ;
    String codbarraE;
    String codproducto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos_detalle2);

        // The launching Intent must carry extras with "codbarraE". Without any extras, getExtras()
        // returns null and onCreate stops here.
        codbarraE = getIntent().getExtras().getString("codbarraE");

        codigo = findViewById(R.id.codigo);
        descripcion = findViewById(R.id.descripcion);
        iva = findViewById(R.id.iva);
        unidad = findViewById(R.id.unidad);
        cantidadstock = findViewById(R.id.cantidadstock);
        // embalaje receives the STOCKPAQUETE column but is bound to the view with id proveedor,
        // and cantidad below is bound to desprod, so the field names and layout ids differ.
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



        RecView = findViewById(R.id.RecView);
       LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecView.setLayoutManager(layoutManager);

        Funcion funcion = new Funcion();
        // The branch stock list is loaded before the product query and does not depend on
        // codbarraE.
        List<ClasesVarias.StockPorSucursal> itemList = funcion.CargarResumen(getApplicationContext());
       MyAdapter adapter = new MyAdapter(itemList);
        RecView.setAdapter(adapter);


        // Any exception from the queries is caught and shown as a short toast with its message.
        // The activity stays open with whatever views were already filled.
        try {
            ConsultarProductos();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Explote\n:"+ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void ConsultarProductos()
    {
        AjerureSQLite admin= new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd=admin.getReadableDatabase();

        // Only the stored barcode is right-trimmed before the comparison, so codbarraE must carry
        // no trailing spaces to match. Only columns 0 to 6 are read below.
        String sql="select RTRIM(PRO.CODIGOBARRA), RTRIM(PRO.DESPRODUCTO), IVA.NUMIVA,  IVA.COHEFICIENTE, IFNULL(RTRIM(PRO.CANTIDADSTOCK),0), " +
                "RTRIM(PRO.CODPRODUCTO), IFNULL(PRO.STOCKPAQUETE, 0), IFNULL(PRO.CANTIDAD, 0), IFNULL(PRO.EMPREUSUPP,0), " +
                "IFNULL(PRO.CANTIDADREPUESTO, 0) AS CANTIDADREPUESTO, IFNULL(PRO.PESOMINIMO, 0) AS CANTIDADCAJITA, IFNULL(PRO.PESOMAXIMO, 0) AS CAJACERRADA, " +
                "IFNULL(PRO.CANTIDAD, 0) AS CANTIDADDESCUENTO " +
                "\nfrom PRODUCTOS PRO, IVA IVA , PRECIO PRE where PRO.CODIVA=IVA.CODIVA AND " +
                "RTRIM(PRO.CODIGOBARRA)=?";

        Cursor produ = bd.rawQuery(sql, new String[]{String.valueOf(codbarraE)});

        // Only the first row is used. If no row matches, the views keep their layout text and
        // codproducto stays null.
        if(produ.moveToFirst())
        {
            codigo.setText( produ.getString(0));
            descripcion.setText( produ.getString(1));
            // Spaces are stripped from NUMIVA, so a stored "10 " with coefficient 1.1 shows as
            // "IVA AL 10 % coef: 1.1".
            iva.setText("IVA AL " + produ.getString(2).replace(" ","") + " % coef: " +  produ.getString(3));
            cantidadstock.setText( produ.getString(4));
            codproducto = produ.getString(5);
            embalaje.setText( produ.getString(6));
        }
        produ.close();

        // Each list's price is the sale price times the IVA coefficient, rounded to two decimals
        // in SQL, so 1000 × 1.1 gives 1100.0. The parameter is codigo's text, so this query only
        // finds the product after the first query has set codigo.
        Cursor precio = bd.rawQuery("select  ROUND((PRE.PRECIOVENTA * IVA.COHEFICIENTE),2), " +
                "PRE.CODLISTA\n" +
                "from PRODUCTOS PRO, PRECIO PRE, IVA IVA \n" +
                "where PRE.CODPRODUCTO = PRO.CODPRODUCTO \n" +
                "AND PRO.CODIVA = IVA.CODIVA AND RTRIM(PRO.CODIGOBARRA) = ?", new String[]{codigo.getText().toString()});
        // CODLISTA picks the view for each row. Lists 1 to 6 go to precio1 to precio6, list 10
        // goes to precio7, list 7 to precio8, and lists 8 and 9 to precio9 and precio10. Any other
        // list is ignored, and a later row for the same list overwrites the earlier one.
        while (precio.moveToNext())
        {

            if (precio.getString(1).equals("1")){
                // Shown as a whole number, so 1234.56 becomes "1235".
                precio1.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("2")){
                precio2.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("3")){
                precio3.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("4")){
                precio4.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("5")){
                precio5.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("6")){
                precio6.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("10")){
                // Lists 10 and 7 keep the SQL's two decimals through Double.toString, so they show
                // "1234.56", or "1100.0" for a whole value.
                precio7.setText(Double.toString((precio.getDouble(0))));
            }
            if (precio.getString(1).equals("7")){
                precio8.setText(Double.toString((precio.getDouble(0))));
            }
            if (precio.getString(1).equals("8")){
                precio9.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
            if (precio.getString(1).equals("9")){
                precio10.setText(Integer.toString((int)Math.round(precio.getDouble(0))));
            }
        }
        precio.close();

        // The database is closed only after both cursors are closed.
        bd.close();
    }

    // Consulta en el servidor el stock de la sucursal 003
    private void consultarStockLambare(String codigox) {

        // Gives the quantity of the product with this barcode at the branch numbered '003', with a
        // missing quantity read as 0. codigox is placed as-is into the SQL text after the equals
        // sign.
        String query =  " SELECT CAST(ISNULL(PS.CANTIDAD, 0) AS NUMERIC(18,2)) as CANTIDADLAMBARE" +
                " FROM PRODUCTOSUCURSAL PS " +
                " INNER JOIN PRODUCTOS P ON P.CODPRODUCTO = PS.CODPRODUCTO " +
                " INNER JOIN SUCURSAL S ON S.CODSUCURSAL = PS.CODSUCURSAL" +
                " WHERE RTRIM(S.NUMSUCURSAL) = '003' AND RTRIM(P.CODIGOBARRA) = "+ codigox;
        // These start as null so the finally block can refer to them whether or not the connection
        // and query succeeded.
        ResultSet rs = null;
        Statement st = null;

        try {
            Main = new MainActivity();
            st = Main.ConexionBD().createStatement();
            rs = st.executeQuery(query);

            // Each row overwrites cantidad, so the last row is the one shown. With no rows, the
            // view is left unchanged.
            while (rs.next()) {
                cantidad.setText(rs.getString("CANTIDADLAMBARE"));
            }
        } catch (SQLException e) {
            // SQL errors are only printed, and the view keeps its previous text.
            e.printStackTrace();
        } finally {
            // Any exception while closing is swallowed, including one from a result set or
            // statement that was never created.
            try {
                rs.close();
                st.close();

            } catch (Exception e) {
            }
        }
    }



    /**
     * Binds each StockPorSucursal to a row showing the branch name, branch number and quantity. It
     * keeps the list it is given by reference.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        //Creamos lista de objetos Items
        private List<ClasesVarias.StockPorSucursal> itemList;

        //Adaptador toma como parametro la list Items
        public MyAdapter(List<ClasesVarias.StockPorSucursal> itemList) {
            this.itemList = itemList;
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false for attachToRoot lets the RecyclerView add the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stock_sucursal, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            //Establecer Datos
           ClasesVarias.StockPorSucursal item = itemList.get(position);

            ((ViewHolder) holder).sucursal.setText(item.Sucursal.toString());
            ((ViewHolder) holder).numSucursal.setText(item.NumSucursal.toString());
            ((ViewHolder) holder).cantidadSucursal.setText(item.Cantidad.toString());

        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        //Creamos el ViewHolder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView sucursal;
            public TextView numSucursal;
            public TextView cantidadSucursal;



            public ViewHolder(View itemView) {
                super(itemView);
                sucursal = itemView.findViewById(R.id.textView);
                numSucursal = itemView.findViewById(R.id.textView2);
                cantidadSucursal = itemView.findViewById(R.id.textView3);

            }
        }

        /**
         * Replaces the contents of the same list object passed to the constructor, so the caller's
         * list changes too. It then redraws every row.
         */
        public void updateData(List<ClasesVarias.StockPorSucursal> nuevosDatos) {

            itemList.clear();   // Limpia los datos antiguos
            itemList.addAll(nuevosDatos);   // Agrega los nuevos datos
            notifyDataSetChanged();
        }
    }
}
