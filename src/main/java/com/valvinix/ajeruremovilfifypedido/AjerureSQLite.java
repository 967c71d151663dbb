/*
 * Creates and fills the app's local SQLite database. A SQLiteOpenHelper subclass opens the
 * database file under a fixed name and version. When that file does not exist yet, onCreate runs
 * one CREATE TABLE for each of 25 tables. InsertPedidoCab and InsertPedidoDet each get a writable
 * handle, bind every value as text through comoTexto into a positional INSERT on PEDIDO or
 * PEDIDODETALLE, and close the handle again. The two kinds of row are tied only by an equal
 * order-code value; the schema declares no link between them.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns one database file; neither insert method keeps a handle in a field, and each fetches its
 * own handle from the helper on every call.
 */
public class AjerureSQLite extends SQLiteOpenHelper {

	// Constantes de la base de datos
	private static final int VERSION_BD = 1;
	/**
	 * SQLiteOpenHelper opens or creates a file of this name in the app's database directory, and
	 * compares the version stored in that file with VERSION_BD to decide whether onCreate or
	 * onUpgrade runs.
	 */
	private static final String NOMBRE_BD = "AjerureDB";

	/**
	 * Stores only the name, the version and a null cursor factory, which selects the default
	 * cursor; no file is opened until getWritableDatabase or getReadableDatabase is first called.
	 */
	public AjerureSQLite(Context contexto){
		super(contexto, NOMBRE_BD, null, VERSION_BD);
	}
	
	/**
	 * SQLiteOpenHelper calls this only when the file's stored version is 0, inside a transaction
	 * it opens itself; if any statement below throws, all tables roll back, the version stays 0,
	 * and the next open runs onCreate again from the start.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// One string is reassigned for each table, and each value is executed before the next
		// assignment overwrites it.
		String SSQL;
		
		// SQLite accepts the bracketed names and SQL Server style types, ignores the lengths and
		// precisions in parentheses, and picks each column's affinity from the type name: tinyint
		// contains INT and gets INTEGER, char gets TEXT, and numeric, datetime and bit fall to
		// NUMERIC.
		SSQL = "CREATE TABLE [MONEDA]("
				+ " [CODMONEDA] [numeric](9, 0) NOT NULL,"
				+ "[CODUSUARIO] [numeric](9, 0) NULL,"
				+ "[CODEMPRESA] [numeric](9, 0) NULL,"
				+ "[NUMMONEDA] [char](5) NULL,"
				+ "[DESMONEDA] [char](40) NULL,"
				+ "[SIMBOLO] [char](3) NULL,"
				+ "[FECGRA] [datetime] NULL,"
				+ "[PRIORIDAD] [tinyint] NULL,"
				+ "[DECIMALES] [bit] NULL)";

		// No table declares a PRIMARY KEY, UNIQUE or FOREIGN KEY clause, so the creation order
		// does not matter and only NOT NULL columns restrict inserts; a repeated CODMONEDA is
		// stored as a second row.
		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [EMPRESA]("
				+ "[CODEMPRESA] [numeric](9, 0) NOT NULL,"
				+ "[USUGRA] [numeric](9, 0) NULL,"
				+ "[NOMFANTASIA] [char](80) NULL,"
				+ "[NOMCONTRIBUYENTE] [char](80) NULL,"
				+ "[RUCCONTRIBUYENTE] [char](20) NULL,"
				+ "[DESEMPRESA] [char](80) NULL,"
				+ "[DIRECCION] [char](80) NULL,"
				+ "[TELEFONO] [char](25) NULL,"
				+ "[EMAIL] [char](50) NULL,"
				+ "[NUMREGPATRONAL] [char](10) NULL,"
				+ "[RETENTOR] [tinyint] NULL,"
				+ "[NOMREPRESENTANTE] [char](80) NULL,"
				+ "[RUCREPRESENTANTE] [char](20) NULL,"
				+ "[FECGRA] [datetime] NULL,"
				+ "[LOCALIDAD] [char](40) NULL,"
				+ "[NUMREGISTRO] [char](10) NULL)";

		db.execSQL(SSQL);


		// With NUMERIC affinity, text bound to PORCENTAJEIVA such as '10.5' is stored as the real
		// 10.5, '10.0' becomes the integer 10, and text that is not a well-formed number stays
		// text.
		SSQL= "CREATE TABLE [IVA]("
		+ "[CODIVA][numeric] (9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMIVA] [char](5) NULL,"
		+ "[DESIVA] [char](35) NULL,"
		+ "[PORCENTAJEIVA] [numeric](18, 5)NULL,"
		+ "[COHEFICIENTE] [numeric](18, 5)NULL,"
		+ "[PRIORIDAD] [tinyint]NULL,"
		+ "[FECGRA] [datetime]NULL,"
		+ "[CUENTADEBE] [numeric](25, 0)NULL,"
		+ "[CUENTAHABER] [numeric](25, 0)NULL)";
		
		db.execSQL(SSQL);	
		
		
		// SQLite does not check type names: varchar(9, 0) still gets TEXT affinity, and bolean
		// contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so it gets NUMERIC.
		SSQL= "CREATE TABLE [CONFIGURACION]("
		+ "[CODCONFIGURACION] [numeric](9, 0) NOT NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[NUMSUCURSAL] [varchar](9, 0) NULL,"
		+ "[PUNTOVENTA] [char](20) NULL,"
		+ "[INICIOFACTURA] [char](20) NULL,"
		+ "[DIRECCIONIP] [char](20) NULL,"
		+ "[DIASLIMPIEZA] [numeric](9, 0) NULL,"
		+ "[HORASINCROAUTO] [numeric](20, 0) NULL," 
		+ "[FECHALIMPIEZA] [datetime] NULL,"
		+ "[USUARIO] [char](20) NULL,"
		+ "[PASSUSUARIO] [numeric](20) NULL,"
		+ "[INSTANCIASQL] [char](80) NULL,"
		+ "[USUARIOSQL] [char](20) NULL,"
		+ "[PASSSQL] [numeric](20, 0) NULL," 
		+ "[DESEMPRESA] [char](40) NULL,"
		+ "[RUCCONTRIBUYENTE] [char](20) NULL,"
		+ "[TELEFONO] [char](20) NULL,"
		+ "[DIRECCION] [char](40) NULL,"
		+ "[CODIGOSUCURSAL] [char](20) NULL," 
		+ "[CODIGOVENDEDOR] [char](20) NULL," 
		+ "[ESVENDEDOR] [bolean] NULL," 
		+ "[ESCOBRADOR] [bolean] NULL," 
		+ "[ACTIVADO_SERIAL] [tinyint] NULL,"
		+ "[FECACTIVACION] [datetime] NULL,"
		+ " [IDSERIAL] [tinyint] NULL"
		+ ")";
		
		db.execSQL(SSQL);


		// CONDICIONVENTA has neither NULL nor NOT NULL, which in SQLite means it accepts NULL just
		// like the columns marked NULL.
		SSQL= "CREATE TABLE [TIPOCOMPROBANTE]("
		+ "[CODCOMPROBANTE] [numeric](9, 0) NOT NULL,"
		+ "[CODPLANCUENTA] [numeric](25, 0) NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMTIPOCOMPRO] [char](5) NULL,"
		+ "[DESCOMPROBANTE] [char](40) NULL,"
		+ "[COMPRAS] [tinyint] NULL,"
		+ "[VENTAS] [tinyint] NULL,"
		+ "[COBROS] [tinyint] NULL,"
		+ "[PAGOS] [tinyint] NULL,"
		+ "[INVENTARIO] [tinyint] NULL,"
		+ "[CONVENTAS] [tinyint] NULL,"
		+ "[CONCOMPRAS] [tinyint] NULL,"
		+ "[NCREDITO] [tinyint] NULL,"
		+ "[NDEBITO] [tinyint] NULL,"
		+ "[OTROS] [tinyint] NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[MODALIDADPAGO] [tinyint] NULL,"
		+ "[CONDICIONVENTA] [tinyint] )";
		
		db.execSQL(SSQL);

		// NROPLANILLA and NROCUENTA are numeric(18, 5), so a whole-number text such as '42' is
		// stored as the integer 42, not as text.
		SSQL= "CREATE TABLE [COBRADOR]("
		+ "[CODCOBRADOR] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMCOBRADOR] [char](5) NULL,"
		+ "[USUARIO] [numeric](9, 0) NULL,"
		+ "[DESCOBRADOR] [char](40) NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[PORCENCOMI] [numeric](18, 5) NULL,"
		+ "[NROPLANILLA] [numeric](18, 5) NULL,"
		+ "[NROCUENTA] [numeric](18, 5) NULL,"
		+ "[ESTADOCOBRADOR] [tinyint] NULL,"
		+ "[ZONA] [tinyint] NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [VENDEDOR]("
		+ "[CODVENDEDOR] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMVENDEDOR] [char](5) NULL,"
		+ "[USUARIO] [numeric](9, 0) NULL,"
		+ "[DESVENDEDOR] [char](40) NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[CODSUCURSALPERTENECE] [numeric](9, 0) NULL,"
		+ "[CODSUPERVISOR] [numeric](18, 0) NULL,"
		+ "[CEDULA] [char](30) NULL,"
		+ "[PORCENCOMI] [numeric](18, 5) NULL,"
		+ "[ESTADOVENDEDOR] [tinyint] NULL,"
		+ "[TIENEDESCUENTO] [tinyint] NULL)";

		db.execSQL(SSQL);


		// GPS_LATITUD and GPS_LONGITUD are varchar with TEXT affinity, so a coordinate keeps its
		// exact text, such as '-25.2637', and is never turned into a number; the 3000 limit on
		// OBSERVACION is not enforced.
		SSQL= "CREATE TABLE [CLIENTES]("
		+ "[CODCLIENTE] [numeric](18, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[CODPLANCUENTA] [numeric](25, 0) NULL,"
		+ "[CODZONA] [numeric](9, 0) NULL,"
		+ "[CODCOBRADOR] [numeric](9, 0) NULL,"
		+ "[CODVENDEDOR] [numeric](9, 0) NULL,"
		+ "[CODTIPOCLIENTE] [numeric](9, 0) NULL,"
		+ "[NUMCLIENTE] [char](30) NULL,"
		+ "[NOMBRE] [char](80) NULL,"
		+ "[APELLIDO] [char](80) NULL,"
		+ "[NUMCEDULA] [char](30) NULL,"
		+ "[RUC] [char](20) NULL,"
		+ "[DIRECCION] [char](80) NULL,"
		+ "[TELEFONO] [char](40) NULL,"
		+ "[CELULAR] [char](25) NULL,"
		+ "[FAX] [char](25) NULL,"
		+ "[EMAIL] [char](50) NULL,"
		+ "[WEB] [char](150) NULL,"
		+ "[LIMCREDITO] [numeric](18, 5) NULL,"
		+ "[FECHAINGRESO] [datetime] NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[PORCENTAJE] [numeric](18, 5) NULL,"
		+ "[OBSERVACION] [varchar](3000) NULL,"
		+ "[DIASVENCIMIENTO] [numeric](9, 0) NULL,"
		+ "[CONDICIONVENTA] [char](100) NULL,"
		+ "[DIRENVIO] [char](80) NULL,"
		+ "[CLIENTEEXENTO] [tinyint] NULL,"
		+ "[CODIGOCOMISION] [varchar](50) NULL,"
		+ "[NUMEROTOL] [varchar](50) NULL,"
		+ "[CODSUCURSAL] [numeric](9, 0) NULL,"
		+ "[FECHANACIMIENTO] [datetime] NULL,"
		+ "[CODEJECUTIVOCTA] [numeric](9, 0) NULL,"
		+ "[CODCIRCUITO] [numeric](18, 0) NULL,"
		+ "[CODLISTA] [numeric](9, 0) NULL,"
		+ "[ESTADOCLIENTE] [tinyint] NULL,"
		+ "[CODCIUDAD] [numeric](9, 0) NULL,"
		+ "[BARRIO] [char](80) NULL,"
		+ "[CODCHOFER] [numeric](9, 0) NULL,"
		+ "[CODRUTA] [numeric](9, 0) NULL,"
		+ "[CODRUBROCLIENTE] [numeric](9, 0) NULL,"
		+ "[TIPOCLIENTE] [tinyint] NULL,"
		+ "[MAYORISTA] [tinyint] NULL,"
		+ "[PUNTOCOBRANZA] [numeric](9, 0) NULL,"
		+ "[GPS_LATITUD] [varchar](20) NULL,"
		+ "[GPS_LONGITUD] [varchar](20) NULL,"
		+ "[FECGRACENSO] [datetime] NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [TIPOCLIENTE]("
		+ "[CODTIPOCLIENTE] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMTIPOCLIENTE] [char](5) NULL,"
		+ "[DESTIPOCLIENTE] [char](40) NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[RUC] [varchar](30) NULL,"
		+ "[DIRECCION] [varchar](80) NULL,"
		+ "[TELEFONO] [varchar](40) NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [TIPONOTIFICACION]("
		+ "[CODTIPONOTIFICACION] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMTIPONOTIFICACION] [char](5) NULL,"
		+ "[DESTIPONOTIFICACION] [char](100) NULL,"
		+ "[FECGRA] [datetime] NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [SUCURSAL]("
		+ "[CODSUCURSAL] [numeric](9, 0) NOT NULL,"
		+ "[NUMSUCURSAL] [char](5) NULL,"
		+ "[DESSUCURSAL] [char](100) NULL,"
		+ "[FECGRA] [datetime] NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [BANCO]("
		+ "[CODBANCO] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMBANCO] [char](5) NULL,"
		+ "[DESBANCO] [char](40) NULL,"
		+ "[DIRECCION] [char](80) NULL,"
		+ "[TELEFONO] [char](25) NULL,"
		+ "[WEB] [char](150) NULL,"
		+ "[EMAIL] [char](50) NULL,"
		+ "[FECGRA] [datetime] NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [TIPOTARJETA]("
		+ "[CODTARJETA] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMTIPOTARJE] [char](5) NULL,"
		+ "[DESTARJETA] [char](40) NULL,"
		+ "[FECGRA] [datetime] NULL)";

		db.execSQL(SSQL);
		
		
		// IMAGEN's type name image has none of the affinity substrings, so it gets NUMERIC; a byte
		// array bound to it is still kept as a blob, because affinity never converts blobs.
		// GARANTIA's DEFAULT 0 applies only to inserts that list their columns and leave it out.
		SSQL ="CREATE TABLE [PRODUCTOS]("
		+ "[CODPRODUCTO] [numeric](18, 0) NOT NULL,"
		+ "[CODRUBRO] [numeric](9, 0) NULL,"
		+ "[CODFAMILIA] [numeric](9, 0) NULL,"
		+ "[CODLINEA] [numeric](9, 0) NULL,"
		+ "[NUMCOLOR] [char](5) NULL,"
		+ "[COL_CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMTALLE] [char](5) NULL,"
		+ "[TAL_CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[CODIVA] [numeric](9, 0) NULL,"
		+ "[CODMEDIDA] [numeric](9, 0) NULL,"
		+ "[CODMONEDA] [numeric](9, 0) NULL,"
		+ "[CODESTADOPRODUCTO] [numeric](9, 0) NULL,"
		+ "[CUENTAMERCADERIA] [numeric](25, 0) NULL,"
		+ "[CUENTAVENTA] [numeric](25, 0) NULL,"
		+ "[CUENTACOSTO] [numeric](25, 0) NULL,"
		+ "[CODDESCUENTO] [numeric](9, 0) NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[CODPROVEEDOR] [numeric](18, 0) NULL,"
		+ "[DESPRODUCTO] [char](80) NULL,"
		+ "[CODIGOBARRA] [char](25) NULL,"
		+ "[COSTOANTERIOR] [numeric](18, 5) NULL,"
		+ "[STOCKMINIMO] [numeric](18, 5) NULL,"
		+ "[STOCKMAXIMO] [numeric](18, 5) NULL,"
		+ "[FECHAINGRESO] [datetime] NULL,"
		+ "[CODIGOORIGINAL] [char](25) NULL,"
		+ "[PRODUCTOACTIVO] [tinyint] NULL,"
		+ "[ULTIMOCOSTO] [numeric](18, 5) NULL,"
		+ "[PORCENCOMI] [numeric](18, 5) NULL,"
		+ "[IMAGEN] [image] NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[COSTOPP] [numeric](18, 5) NULL,"
		+ "[FECHAPP] [datetime] NULL,"
		+ "[USUPP] [numeric](9, 0) NULL,"
		+ "[ORDPRE] [numeric](9, 0) NULL,"
		+ "[EMPREUSUPP] [numeric](9, 0) NULL,"
		+ "[PESOMINIMO] [numeric](18, 5) NULL,"
		+ "[PESOMAXIMO] [numeric](18, 5) NULL,"
		+ "[CANTIDADMAYORISTA] [numeric](18, 5) NULL,"
		+ "[ACTUALIZARSTOCK] [tinyint] NULL,"
		+ "[CODCATEGORIA] [numeric](9, 0) NULL,"
		+ "[CODSUBCATEGORIA] [numeric](9, 0) NULL,"
		+ "[CODMARCA] [numeric](9, 0) NULL,"
		+ "[STOCKPAQUETE] [numeric](18, 5) NULL,"
		+ "[CANTIDAD] [numeric](18, 5) NULL,"
		+ "[PORCENCANTIDAD] [numeric](18, 5) NULL,"
		+ "[OBSERVACION] [varchar](300) NULL,"
		+ "[CODIGOANTERIOR] [char](25) NULL,"
		+ "[DESCRIPCION] [char](80) NULL," 
		+ "[CODIGOULTIMO] [char](25) NULL,"
		+ "[GARANTIA] [tinyint] NULL DEFAULT ((0)),"
		+ "[CANTIDADSTOCK] [numeric](18, 5) NULL,"
		+ "[CANTIDADREPUESTO] [numeric](18, 5) NULL)";

		db.execSQL(SSQL);


		// Six columns are NOT NULL, but no composite key is declared, so two rows for the same
		// product, list, branch, currency, company and client type can both be stored.
		SSQL= "CREATE TABLE [PRECIO]("
		+ "[CODTIPOCLIENTE] [numeric](9, 0) NOT NULL, [CODSUCURSAL] [numeric](9, 0) NOT NULL,"
		+ "[CODPRIORIDAD] [numeric](9, 0) NULL,"
		+ "[CODPRODUCTO] [numeric](18, 0) NOT NULL,"
		+ "[CODMONEDA] [numeric](9, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NOT NULL,"
		+ "[PRECIOVENTA] [numeric](18, 5) NULL,"
		+ "[CODLISTA] [numeric](9, 0) NOT NULL,"
		+ "[PORCENTAJE] [numeric](18, 5) NULL,"
		+ "[CODLISTABASE] [numeric](9, 0) NULL,"
		+ "[REDONDEO] [numeric](9, 5) NULL,"
		+ "[ESTADO] [tinyint] NULL,"
		+ "[FECGRA] [datetime] NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [PRODUCTOSUCURSAL]("
		+ "[CODPRODUCTO] [numeric](18, 0) NOT NULL,"
		+ "[CODSUCURSAL] [numeric](9, 0) NOT NULL,"
		+ "[CANTIDAD] [numeric](18, 5) NULL,"
		+ "[STOCKINICIAL] [numeric](18, 5) NULL,"
		+ "[ULTIMOINVENTARIO] [datetime] NULL,"
		+ "[UBICACION] [char](5) NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[COSTOPPALCIERRE] [numeric](18, 5) NULL,"
		+ "[CANTIDADLIMITE] [numeric](18, 5) NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [TRANFERENCIA]("
		+ "[CODTRANSFERENCIA] [numeric](18, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[CODSUCURSAL] [numeric](9, 0) NULL,"
		+ "[NUMTRANSFERENCIA] [varchar](25) NULL,"
		+ "[FECHATRANSFERENCIA] [datetime] NULL,"
		+ "[SUCURSALDESTINO] [numeric](9, 0) NULL,"
		+ "[COTIZACION1] [numeric](18, 5) NULL,"
		+ "[COTIZACION2] [numeric](18, 5) NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[CODCOMPROBANTE] [numeric](9, 0) NULL,"
		+ "[CODMONEDA] [numeric](9, 0) NULL,"
		+ "[ASR] [tinyint] NULL,"
		+ "[OBSERVACION] [varchar](200) NULL)";

		db.execSQL(SSQL);


		// These rows match a TRANFERENCIA row only through an equal CODTRANSFERENCIA value, with
		// LINEANUMERO numbering the lines, and the three NOT NULL columns are the only constraint.
		SSQL= "CREATE TABLE [TRANSFERENCIASDETALLE]("
		+ "[CODTRANSFERENCIA] [numeric](18, 0) NOT NULL,"
		+ "[CODPRODUCTO] [numeric](18, 0) NOT NULL,"
		+ "[LINEANUMERO] [numeric](18, 0) NOT NULL,"
		+ "[CANTIDADBRUTA] [numeric](18, 5) NULL,"
		+ "[CANTIDADMINIMA] [numeric](18, 5) NULL,"
		+ "[CANTIDADTRANFERENCIA] [numeric](18, 5) NULL,"
		+ "[CANTIDADENVASE] [numeric](18, 5) NULL,"
		+ "[COSTOPROMEDIO] [numeric](18, 5) NULL,"
		+ "[COSTOULTIMO] [numeric](18, 5) NULL)";

		db.execSQL(SSQL);


		// ENVIADO is NOT NULL with DEFAULT 0, so an insert that lists columns and omits ENVIADO
		// stores 0, while an explicit NULL makes the insert fail.
		SSQL= "CREATE TABLE [NOTIFICACIONPRESUPUESTOVENTA]("
		+ "[CODNOTIFICACION] [numeric](9, 0) NOT NULL,"
		+ "[CODTIPONOTIFICACION] [numeric](9, 0) NOT NULL,"
		+ "[CODVENDEDOR] [numeric](9, 0) NOT NULL,"
		+ "[CODCLIENTE] [numeric](18, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[GPS_LATITUD] [char](20) NULL,"
		+ "[GPS_LONGITUD] [char](20) NULL,"
		+ "[FECGRA] [datetime] NULL,"
		+ "[ENVIADO] [tinyint] NOT NULL DEFAULT ((0)),"
		+ "[FECHANOTIFICACION] [datetime] NULL)";

		db.execSQL(SSQL);

		
		// InsertPedidoCab binds its 38 placeholders in this column order because its INSERT lists
		// no columns. Adding, removing or moving a column here misaligns or breaks that insert
		// unless its placeholders and argument list change with it.
		SSQL= "CREATE TABLE [PEDIDO]("
		+ "[CODPEDIDO] [numeric](18, 0) NOT NULL,"
		+ "[CODMONEDA] [numeric](9, 0) NULL,"
		+ "[CODVENDEDOR] [numeric](9, 0) NULL,"
		+ "[CODCOMPROBANTE] [numeric](9, 0) NULL,"
		+ "[CODCLIENTE] [numeric](18, 0) NULL,"
		+ "[CODSUCURSAL] [numeric](9, 0) NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NULL,"
		+ "[CODEMPRESA] [numeric](9, 0) NULL,"
		+ "[NUMPEDIDO] [numeric](18, 0) NULL,"
		+ "[FECHAPEDIDO] [datetime] NULL,"
		+ "[PORCENTAJEDESCUENTO] [numeric](18, 5) NULL,"
		+ "[TOTALEXENTA] [numeric](18, 5) NULL,"
		+ "[TOTALGRAVADA] [numeric](18, 5) NULL,"
		+ "[TOTALIVA] [numeric](18, 5) NULL,"
		+ "[TOTALDESCUENTO] [numeric](18, 5) NULL,"
		+ "[COTIZACION1] [numeric](18, 5) NULL,"
		+ "[COTIZACION2] [numeric](18, 5) NULL,"
		+ "[MODALIDADPAGO] [tinyint] NULL,"
		+ "[FECGRA] [datetime] NOT NULL,"
		+ "[ESTADO] [tinyint] NULL,"
		+ "[TIPOPEDIDO] [tinyint] NULL,"
		+ "[CODPRIORIDAD] [numeric](9,0) NULL,"
		+ "[DIRENVIO] [char](80) NULL,"
		+ "[TIPOPRECIO] [tinyint] NULL,"
		+ "[CODCONPEDIDO] [numeric](25, 0) NULL,"	
		+ "[NUMPEDIDOTIMBRADO] [numeric](9, 0) NULL,"	
		+ "[CODCHOFER] [numeric](9, 0) NULL,"	
		+ "[CODLISTA] [numeric](9, 0) NULL,"	
		+ "[CODCONDICION] [numeric](9, 0) NULL,"	
		+ "[CODCLIENTEPROFESIONAL] [numeric](18, 0) NULL,"	
		+ "[COMISIONPROFESIONAL] [numeric](18, 5) NULL,"	
		+ "[CODRUTA] [numeric](9, 0) NULL,"
		+ "[PROMEDIOCOMISION] [numeric](9, 2) NULL,"
		+ "[GPS_LATITUD] [varchar](20) NULL,"
		+ "[GPS_LONGITUD] [varchar](20) NULL,"
		+ "[ENVIADO] [tinyint] NOT NULL DEFAULT ((0)),"
		+ "[FECHAENVIO] [datetime] NULL,"
		+ "[CANTIDADDETALLE] [varchar](20) NULL)";

		db.execSQL(SSQL);

		// InsertPedidoDet depends on this 13-column order in the same way. CODPEDIDO and
		// LINEANUMERO are NOT NULL but not unique together, so a repeated line number for one
		// order is stored twice.
		SSQL= "CREATE TABLE [PEDIDODETALLE]("
		+ "[CODPRODUCTO] [numeric](18, 0) NOT NULL,"
		+ "[CODPEDIDO] [numeric](18, 0) NOT NULL,"
		+ "[CODMONEDA] [numeric](9, 0) NULL,"
		+ "[LINEANUMERO] [numeric](18, 0) NOT NULL,"
		+ "[CANTIDAD] [numeric](18, 5) NULL,"
		+ "[PRECIOVENTABRUTO] [numeric](18, 5) NULL,"
		+ "[PRECIOVENTANETO] [numeric](18, 5) NULL,"
		+ "[PRECIOVENTALISTA] [numeric](18, 5) NULL,"
		+ "[COSTOPROMEDIO] [numeric](18, 5) NULL,"
		+ "[COSTOULTIMO] [numeric](18, 5) NULL,"
		+ "[IVA] [numeric](9, 5) NULL,"
		+ "[DESCUENTO] [numeric](9, 5) NULL,"
		+ "[PORCENCOMI] [numeric](6, 5) NULL)";

		db.execSQL(SSQL);


		SSQL= "CREATE TABLE [PASSVENDEDORAJERURE]("
		+ "[CODACCESO] [numeric](18, 0) NOT NULL,"
		+ "[CODVENDEDOR] [numeric](18, 5) NULL,"
		+ "[PASSWORD] [char](40) NULL,"
		+ "[FECGRA] [numeric](18, 5) NULL,"
		+ "[COSTOULTIMO] [numeric](18, 5) NULL)";

		db.execSQL(SSQL);


		// The numbers in datetime(18, 5) and numeric(18, 5) are accepted because SQLite ignores
		// them; only CODCONDICION and CODUSUARIO are NOT NULL.
		SSQL= "CREATE TABLE [CONDICIONPAGO]("
		+ "[CODCONDICION] [numeric](18, 0) NOT NULL,"
		+ "[CODUSUARIO] [numeric](9, 0) NOT NULL,"
		+ "[CODEMPRESA] [numeric](18, 5) NULL,"
		+ "[NUMCONDICION] [char](5) NULL,"
		+ "[DESCONDICION] [char](40) NULL,"
		+ "[PORCENTAJE] [numeric](18, 5) NULL,"
		+ "[TIPOCONDICION] [numeric](9, 0) NULL,"
		+ "[FECGRA] [datetime](18, 5) NULL,"
		+ "[PLAZO] [numeric](9, 2) NULL)";

		db.execSQL(SSQL);
		
		// FECHAMOVIMIENTO is a NOT NULL datetime with NUMERIC affinity, so a text date that is not
		// a plain number is kept as text.
		SSQL ="CREATE TABLE [COTIZACION]("
				+ "[FECHAMOVIMIENTO] [datetime] NOT  NULL,"
				+ "[CODMONEDA] [numeric](9, 0) NULL,"
				+ "[CODUSUARIO] [numeric](9,0) NULL,"
				+ "[CODEMPRESA] [NUMERIC](9,0) NULL,"
				+ "[FACTORVENTA] [numeric](18, 5)NULL,"
				+ "[FACTORCOBRO] [numeric](18, 5)NULL,"
				+ "[FECGRA] [datetime]NULL)";
		
		db.execSQL(SSQL);	

		// PASSUSUARIO here is char(20) with TEXT affinity, while the CONFIGURACION column of the
		// same name is numeric(20) with NUMERIC affinity.
		SSQL ="CREATE TABLE [USUARIO]("
				+ "[CODUSUARIO] [numeric](9,0) NOT NULL,"
				+ "[CODEMPRESA] [numeric](9,0) NULL,"
				+ "[DESUSUARIO] [char](40) NULL,"
				+ "[PASSUSUARIO] [char](20) NULL,"
				+ "[FECGRA] [datetime]NULL)";
		
		db.execSQL(SSQL);	
	}

	/**
	 * SQLiteOpenHelper calls this only when VERSION_BD is greater than the version stored in the
	 * file; the body changes no schema, so an existing file keeps the tables onCreate built.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		

	}

	// Los valores se enlazan como texto; un null se guarda como 'null'
	private static Object[] comoTexto(String... valores) {
		// Builds the bind array that execSQL(String, Object[]) takes, one slot per argument in the
		// same order; calling it with no arguments gives an empty array.
		Object[] resultado = new Object[valores.length];
		for (int i = 0; i < valores.length; i++) {
			// String.valueOf resolves to the Object overload here, so every slot holds a String,
			// never a bound SQL NULL. SQLite then converts each value by column affinity: '12.5'
			// in a NUMERIC column is stored as 12.5 and '3' as 3, while the null text stays text.
			// NOT NULL columns such as ENVIADO and FECGRA therefore never reject a null argument.
			resultado[i] = String.valueOf(valores[i]);
		}
		return resultado;
	}
	
	/**
	 * Inserts one PEDIDO row from 38 strings. The parameters are in a different order from the
	 * table (CODCOMPROBANTE comes before CODVENDEDOR, and ESTADO before FECGRA), and the argument
	 * list below reorders them to the column order; CODPRESUPUESTO, NUMPRESUPUESTO and
	 * FECHAPRESUPUESTO fill CODPEDIDO, NUMPEDIDO and FECHAPEDIDO.
	 */
	public void InsertPedidoCab(String CODPRESUPUESTO, String CODMONEDA, String CODCOMPROBANTE,
			String CODCLIENTE, String CODVENDEDOR, String CODSUCURSAL, String CODUSUARIO, 
			String CODEMPRESA, String NUMPRESUPUESTO, String FECHAPRESUPUESTO,
			String PORCENTAJEDESCUENTO,String TOTALEXENTA, String TOTALGRAVADA,String TOTALIVA,
			String TOTALDESCUENTO,String COTIZACION1,String COTIZACION2,
			String MODALIDADPAGO,String TIPOPEDIDO, String TIPOPRECIO, String ESTADO, 
			String FECGRA, String CODPRIORIDAD, String CODCONPEDIDO, String DIRENVIO, String CODLISTA,
			String GPS_LATITUD, String GPS_LONGITUD, String ENVIADO, String FECHAENVIO, String CANTIDADDETALLE,
			String NUMPEDIDOTIMBRADO, String CODCHOFER,  String CODCONDICION , String CODCLIENTEPROFESIONAL,
			String COMISIONPROFESIONAL ,String CODRUTA, String PROMEDIOCOMISION
			) {

    	// The first call on a new install creates the file and runs onCreate before the insert; if
    	// the file cannot be opened, getWritableDatabase throws an SQLiteException.
    	SQLiteDatabase bd = getWritableDatabase();
   		
    	if (bd != null) {

    		// The INSERT has no column list, so the 38 placeholders, written as groups of 10, 10,
    		// 10 and 8, bind one to one with PEDIDO's columns. The array must follow the table
    		// order, not the signature, and a count mismatch makes execSQL throw.
    		bd.execSQL("INSERT INTO PEDIDO VALUES("
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?)",
					comoTexto(
					CODPRESUPUESTO,
					CODMONEDA,
                    CODVENDEDOR,
                    CODCOMPROBANTE,
                    CODCLIENTE,
                    CODSUCURSAL,
                    CODUSUARIO,
                    CODEMPRESA,
                    NUMPRESUPUESTO,
                    FECHAPRESUPUESTO,
                    PORCENTAJEDESCUENTO,
                    TOTALEXENTA,
                    TOTALGRAVADA,
                    TOTALIVA,
                    TOTALDESCUENTO,
                    COTIZACION1,
                    COTIZACION2,
                    MODALIDADPAGO,
                    FECGRA,  // FECHA DE GRABACION
                    ESTADO,
                    TIPOPEDIDO,
                    CODPRIORIDAD,
                    DIRENVIO,
                    TIPOPRECIO,
                    CODCONPEDIDO,
                    
					NUMPEDIDOTIMBRADO,
					CODCHOFER,
					CODLISTA,
					CODCONDICION,
					CODCLIENTEPROFESIONAL,
					COMISIONPROFESIONAL,
					CODRUTA,
					PROMEDIOCOMISION,
                    
					GPS_LATITUD,
					GPS_LONGITUD,
					ENVIADO,
					FECHAENVIO,
					CANTIDADDETALLE));
				
			
				  // Closes the handle right after the single insert, and the next call reopens it
				  // through getWritableDatabase. If execSQL throws, this line is skipped and the
				  // exception reaches the caller.
				  bd.close(); 
				 
				  				} 
	
		}
	

	/**
	 * Inserts one PEDIDODETALLE row. CODPRESUPUESTO goes into CODPEDIDO and is the only tie to a
	 * header: a header saved with code '15' and lines saved with '15' and LINEANUMERO '1' and '2'
	 * belong together only through that shared value. COSTOPROMEDIO is the last parameter but is
	 * bound ninth, at its column's position.
	 */
	public void InsertPedidoDet(String CODPRODUCTO, String CODPRESUPUESTO, String CODMONEDA,
			String LINEANUMERO, String CANTIDAD, String PRECIOVENTABRUTO, String PRECIOVENTANETO,
			String PRECIOVENTALISTA, String COSTOULTIMO, String IVA, String DESCUENTO,
			String PORCENCOMI, String COSTOPROMEDIO) {
        
    	SQLiteDatabase bd = getWritableDatabase();
    	if (bd != null) {
	
		// Uses the same positional scheme as the header insert: 13 placeholders, written as groups
		// of 10 and 3, bound in column order. Each call runs in its own autocommit, so lines
		// already written stay stored if a later line throws.
		bd.execSQL("INSERT INTO PEDIDODETALLE VALUES("
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?)",
				comoTexto(
				CODPRODUCTO,
				CODPRESUPUESTO,
				CODMONEDA,
				LINEANUMERO,
				CANTIDAD,
				PRECIOVENTABRUTO,
				PRECIOVENTANETO,
				PRECIOVENTALISTA,
				COSTOPROMEDIO,
				COSTOULTIMO,
				IVA,
				DESCUENTO,
				PORCENCOMI));
		
		 // As in InsertPedidoCab, the handle is closed after every row, so writing n lines opens
		 // and closes the database n times.
		 bd.close();
	
   	    }

		}
}
