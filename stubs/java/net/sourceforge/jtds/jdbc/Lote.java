/*
 * SQL Server stand-in (stubs/): runs what the app sends as SQL Server runs a batch. The batch is
 * cut into its statements (each starts a line with DECLARE, BEGIN, END, SET, INSERT, UPDATE,
 * DELETE or SELECT outside quotes and brackets); DECLARE, BEGIN and END are dropped, @variables
 * are H2's own; the ? parameters are bound in order across the statements; executeQuery answers
 * with the first result set. Dates are read as with DATEFORMAT dmy: 'dd-MM-yyyy[ HH:mm:ss]',
 * and 'yyyy-dd-MM HH:mm:ss[.f]' in literals.
 */
package net.sourceforge.jtds.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Lote {

    private static final Pattern INICIO = Pattern.compile("(?i)\\s*(DECLARE|BEGIN|END|SET|INSERT|UPDATE|DELETE|SELECT)\\b");
    private static final Pattern OMITIR = Pattern.compile("(?i)(DECLARE|BEGIN|END)\\b.*", Pattern.DOTALL);
    private static final Pattern FECHA_DMY = Pattern.compile("(\\d{2})-(\\d{2})-(\\d{4})((?: \\d{2}:\\d{2}:\\d{2})?)");
    private static final Pattern LITERAL_DMY = Pattern.compile("'(\\d{2})-(\\d{2})-(\\d{4})((?: \\d{2}:\\d{2}:\\d{2})?)'");
    private static final Pattern LITERAL_YDM = Pattern.compile("'(\\d{4})-(\\d{2})-(\\d{2})( \\d{2}:\\d{2}:\\d{2}(?:\\.\\d+)?)'");

    private Lote() {
    }

    static Connection conexion(final Connection h2) {
        return (Connection) Proxy.newProxyInstance(Lote.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, metodo, args) -> {
                    if (metodo.getName().equals("createStatement") && args == null) {
                        return sentencia((Connection) proxy, h2, null);
                    }
                    if (metodo.getName().equals("prepareStatement") && args.length == 1) {
                        return sentencia((Connection) proxy, h2, (String) args[0]);
                    }
                    return invocar(h2, metodo, args);
                });
    }

    private static Object sentencia(final Connection conexion, final Connection h2, final String preparada) {
        final List<Object> parametros = new ArrayList<>();
        return Proxy.newProxyInstance(Lote.class.getClassLoader(), new Class<?>[]{PreparedStatement.class},
                (proxy, metodo, args) -> {
                    String nombre = metodo.getName();
                    // Values are kept here and bound only when the batch runs, in order across its
                    // statements. A jTDS statement binds each value to its own parameter. A
                    // three-argument setter, such as setObject with a type, is not caught here and
                    // throws in the default branch.
                    if (nombre.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
                        int indice = (Integer) args[0];
                        while (parametros.size() < indice) {
                            parametros.add(null);
                        }
                        parametros.set(indice - 1, nombre.equals("setNull") ? null : args[1]);
                        return null;
                    }
                    switch (nombre) {
                        case "executeQuery":
                        case "execute":
                        case "executeUpdate": {
                            String sql = args == null ? preparada : (String) args[0];
                            ResultSet primero = ejecutar(h2, sql, parametros);
                            if (nombre.equals("executeQuery")) {
                                if (primero == null) {
                                    throw new SQLException("The executeQuery method must return a result set.");
                                }
                                return primero;
                            }
                            // executeUpdate always gives 0 here, while JDBC drivers such as jTDS
                            // give the number of rows changed. execute gives true when any
                            // statement of the batch returned a result set, not only the first
                            // one.
                            return nombre.equals("execute") ? (Object) (primero != null) : (Object) 0;
                        }
                        case "getConnection":
                            return conexion;
                        case "close":
                        case "clearParameters":
                            parametros.clear();
                            return null;
                        default:
                            // Other statement methods, such as getUpdateCount or addBatch, throw
                            // here, although jTDS supports them.
                            throw new SQLException("Not in the SQL Server stand-in: " + nombre);
                    }
                });
    }

    /**
     * Runs each statement of the batch in order and returns the first result set, if any.
     */
    static ResultSet ejecutar(Connection h2, String lote, List<Object> parametros) throws SQLException {
        ResultSet primero = null;
        int siguiente = 0;
        for (String sql : dividir(lote)) {
            if (OMITIR.matcher(sql).matches()) {
                continue;
            }
            sql = LITERAL_YDM.matcher(sql).replaceAll("'$1-$3-$2$4'");
            sql = LITERAL_DMY.matcher(sql).replaceAll("'$3-$2-$1$4'");
            PreparedStatement ps = h2.prepareStatement(sql);
            int cantidad = ps.getParameterMetaData().getParameterCount();
            for (int i = 1; i <= cantidad; i++) {
                Object valor = parametros.get(siguiente++);
                if (valor instanceof String) {
                    Matcher fecha = FECHA_DMY.matcher(((String) valor).trim());
                    if (fecha.matches()) {
                        valor = fecha.replaceAll("$3-$2-$1$4");
                    }
                }
                ps.setObject(i, valor);
            }
            if (ps.execute() && primero == null) {
                primero = ps.getResultSet();
            }
        }
        return primero;
    }

    /**
     * Cuts the batch where a new line, outside quotes, brackets and parentheses, starts with a
     * statement keyword.
     */
    static List<String> dividir(String lote) {
        List<String> sentencias = new ArrayList<>();
        int profundidad = 0, desde = 0;
        char cierre = 0;
        for (int i = 0; i < lote.length(); i++) {
            char c = lote.charAt(i);
            if (cierre != 0) {
                if (c == cierre) {
                    cierre = 0;
                }
            } else if (c == '\'') {
                cierre = '\'';
            } else if (c == '[') {
                cierre = ']';
            } else if (c == '(') {
                profundidad++;
            } else if (c == ')') {
                profundidad--;
            } else if (c == '\n' && profundidad == 0 && INICIO.matcher(lote).region(i + 1, lote.length()).lookingAt()) {
                agregar(sentencias, lote.substring(desde, i));
                desde = i + 1;
            }
        }
        agregar(sentencias, lote.substring(desde));
        return sentencias;
    }

    private static void agregar(List<String> sentencias, String sql) {
        if (!sql.trim().isEmpty()) {
            sentencias.add(sql.trim());
        }
    }

    private static Object invocar(Object destino, Method metodo, Object[] args) throws Throwable {
        try {
            return metodo.invoke(destino, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
