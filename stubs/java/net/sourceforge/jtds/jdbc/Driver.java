/*
 * SQL Server stand-in (stubs/): not jTDS. It takes jTDS's driver name and URLs,
 * jdbc:jtds:sqlserver://HOST[:PORT];databaseName=DB;user=U;password=P;
 * and connects to the H2 TCP server at HOST:PORT (1433 when none is given), database DB, in
 * MSSQLServer mode. Statements run through Lote, as SQL Server runs a batch.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

    private static final String PREFIJO = "jdbc:jtds:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] partes = url.substring(PREFIJO.length()).split(";");
        String servidor = partes[0].contains(":") ? partes[0] : partes[0] + ":1433";
        Properties datos = new Properties();
        for (int i = 1; i < partes.length; i++) {
            int igual = partes[i].indexOf('=');
            if (igual > 0) {
                datos.setProperty(partes[i].substring(0, igual).toLowerCase(), partes[i].substring(igual + 1));
            }
        }
        Properties credenciales = new Properties();
        credenciales.setProperty("user", datos.getProperty("user", ""));
        credenciales.setProperty("password", datos.getProperty("password", ""));
        // IFEXISTS: a database the server does not hold fails, as on SQL Server
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:tcp://" + servidor + "/mem:"
                + datos.getProperty("databasename") + ";IFEXISTS=TRUE;MODE=MSSQLServer", credenciales);
        return Lote.conexion(h2);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIJO);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
