/*
 * Replaces a real JDBC driver: loading the class registers one shared instance with DriverManager,
 * and connect hands out the MockConnection objects that tests queued with addConnection, first in,
 * first out, whatever the URL. verify checks that every queued connection was handed out.
 */
package icecube.daq.db.domprodtest.test;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

public class MockDriver
    implements Driver
{
    /**
     * This is the shared instance that the static initializer registers; tests queue connections
     * on it because DriverManager calls connect on this object.
     */
    public static MockDriver myDriver;

    private ArrayList connList;

    static {
        // The static initializer runs when the class is loaded; if registration fails, the stack
        // trace is printed and the driver stays unregistered.
        if (myDriver == null) {
            myDriver = new MockDriver();
            try {
                DriverManager.registerDriver(myDriver);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public MockDriver()
    {
        connList = new ArrayList();
    }

    public void addConnection(MockConnection conn)
    {
        connList.add(conn);
    }

    public boolean acceptsURL(String url)
    {
        // Claiming every URL means DriverManager may pick this driver for any connection request
        // while it is registered.
        return true;
    }

    public Connection connect(String url, Properties info)
        throws SQLException
    {
        // The URL and properties are ignored, and an empty queue fails with SQLException.
        if (connList.size() == 0) {
            throw new SQLException("No connections remaining");
        }

        return (Connection) connList.remove(0);
    }

    public int getMajorVersion()
    {
        return 0;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return null;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("Unimplemented");
    }

    public void verify()
    {
        // Connections still in the queue mean the code under test opened fewer connections than
        // the test scripted.
        if (connList.size() != 0) {
            throw new Error("Not all connections were used");
        }
    }
}
