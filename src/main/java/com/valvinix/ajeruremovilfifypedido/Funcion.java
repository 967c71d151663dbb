/*
 * Lookup helpers over the local SQLite database opened through AjerureSQLite. The three Get
 * methods build a SELECT by string concatenation from field, table, search column and search
 * value. They then return the first row's value, or whether any row matched. Errors are shown as a
 * short toast, and a default is returned. CargarResumen lists stock quantities per branch. Each
 * method opens and closes its own database handle.
 */
package com.valvinix.ajeruremovilfifypedido;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Funcion {


    public  String GetString(Context contexto, String Campo, String Tabla, String ParametroDeBusqueda, String VarBusqueda)
    {
        AjerureSQLite admin = new AjerureSQLite(contexto);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // VarBusqueda is inserted as raw SQL, so text values must carry their own quotes. For
        // example, "CODCLIENTE" and "5" give "WHERE CODCLIENTE = 5", while a text code needs
        // "'A1'".
        String sql = "SELECT " + Campo + " FROM " + Tabla + " WHERE " + ParametroDeBusqueda + " = " + VarBusqueda;
        Cursor consulta = null;
        // Stays null when no row matches or the query throws; only the first matching row is read.
        String Respuesta = null;
        try
        {
            consulta = bd.rawQuery(sql, null);
            if (consulta.moveToFirst())
            {
                Respuesta = consulta.getString(0);
            }
        }
        catch(Exception Ex)
        {
            Toast.makeText(contexto, Ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
        if (consulta != null) consulta.close();
        bd.close();
        return Respuesta;
    }

    public static int GetInt(Context contexto, String Campo, String Tabla, String ParametroDeBusqueda, String VarBusqueda)
    {
        AjerureSQLite admin = new AjerureSQLite(contexto);
        SQLiteDatabase bd = admin.getWritableDatabase();
        String sql = "SELECT " + Campo + " FROM " + Tabla + " WHERE " + ParametroDeBusqueda + " = " + VarBusqueda;
        Cursor consulta = null;
        // 0 is returned both on no match and on error, so callers can't tell those apart from a
        // stored 0.
        int Respuesta = 0;
        try
        {
            consulta = bd.rawQuery(sql, null);
            if (consulta.moveToFirst())
            {
                Respuesta = consulta.getInt(0);
            }
        }
        catch(Exception Ex)
        {
            Toast.makeText(contexto, Ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (consulta != null) consulta.close();
        bd.close();
        return Respuesta;
    }

    public  Boolean GetBoolean(Context contexto,String Campo, String Tabla, String ParametroDeBusqueda, String VarBusqueda)
    {
        AjerureSQLite admin = new AjerureSQLite(contexto);
        SQLiteDatabase bd = admin.getWritableDatabase();
        String sql = "SELECT " + Campo + " FROM " + Tabla + " WHERE " + ParametroDeBusqueda + " = " + VarBusqueda;
        Cursor consulta = null;
        // True only when at least one row matches. A query error also yields false.
        Boolean Respuesta = false;
        try
        {
            consulta = bd.rawQuery(sql, null);
            if (consulta.moveToFirst())
            {
                Respuesta = true;
            }
            else
                {
                    Respuesta = false;
                }
        }
        catch(Exception Ex)
        {
            Toast.makeText(contexto, Ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (consulta != null) consulta.close();
        bd.close();
        return Respuesta;
    }

    public List<ClasesVarias.StockPorSucursal> CargarResumen(Context contexto)
    {
        List<ClasesVarias.StockPorSucursal> itemList = new ArrayList<ClasesVarias.StockPorSucursal>();
        AjerureSQLite admin = new AjerureSQLite(contexto);
        SQLiteDatabase bd = admin.getWritableDatabase();
        // The join has no product filter, so every branch appears once per PRODUCTOSUCURSAL row it
        // owns.
        String sql = " SELECT S.DESSUCURSAL, S.NUMSUCURSAL, PS.CANTIDAD FROM SUCURSAL S  INNER JOIN PRODUCTOSUCURSAL PS ON S.CODSUCURSAL = PS.CODSUCURSAL ";
        Cursor consulta = null;

        try
        {
            consulta = bd.rawQuery(sql, null);
            // An empty result leaves itemList empty rather than null.
            if (consulta.moveToFirst())
            {
                do
                {
                    ClasesVarias.StockPorSucursal suc = new ClasesVarias.StockPorSucursal();
                    suc.Sucursal = consulta.getString(0);
                    suc.NumSucursal = consulta.getString(1);
                    suc.Cantidad = consulta.getString(2);
                    itemList.add(suc);
                }
                while (consulta.moveToNext());
                consulta.close();
            }
        }
        catch(Exception Ex)
        {
            Toast.makeText(contexto, Ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (consulta != null) consulta.close();
        bd.close();
        return itemList;
    }
}
