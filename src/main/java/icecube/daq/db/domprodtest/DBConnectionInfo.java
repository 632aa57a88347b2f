/*
 * Holds JDBC driver, URL and login settings and lazily builds one DbConnectionBroker pool from
 * them on the first getConnection, handing each caller a fresh BrokerConnection over that pool.
 * Every setter destroys the current pool, so the next getConnection rebuilds it from the new
 * values; setDriver also forces the driver class to be loaded again. Pool creation and destruction
 * run under a single lock shared by all instances.
 */
package icecube.daq.db.domprodtest;

import com.javaexchange.dbConnectionBroker.DbConnectionBroker;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Database connection parameters and their connection pool
 *
 */
public class DBConnectionInfo
{
    /**
     * Static, so pool creation and destruction are serialized across every instance, not just
     * within one.
     */
    private static final Object POOL_LOCK = new Object();

    private String driver;
    private String url;
    private String user;
    private String password;
    private Properties props;

    private boolean registered;
    private DbConnectionBroker pool;

    public DBConnectionInfo()
    {
    }

    public DBConnectionInfo(String driver, String url)
    {
	this(driver, url, null);
    }

    public DBConnectionInfo(String driver, String url, Properties props)
    {
	setDriver(driver);
	setURL(url);
	setProperties(props);
    }

    public DBConnectionInfo(String driver, String url, String user,
			    String password)
    {
	setDriver(driver);
	setURL(url);
	setUser(user);
	setPassword(password);
    }

    void close()
	throws SQLException
    {
	closePool();
    }

    private final void closePool()
    {
	synchronized (POOL_LOCK) {
	    if (pool != null) {
		try {
		    final int oneSecond = 1000;
		    // Gives the broker 1000 ms to shut down; any error is ignored so the pool reference is
		    // cleared regardless.
		    pool.destroy(oneSecond);
		} catch (SQLException se) {
		    // ignore errors
		}
		pool = null;
	    }
	}
    }

    public Connection getConnection()
	throws SQLException
    {
	// The driver is loaded once per setDriver; if loading fails, registered stays false and the
	// next call tries again.
	if (!registered) {
	    registerDriver();
	}

	Connection conn;
	synchronized (POOL_LOCK) {
	    if (pool == null) {
		final int defaultMinConn = 1;
		// The pool holds at least 1 and at most 100000 connections; the other broker arguments are
		// passed unchanged.
		final int defaultMaxConn = 100000;
		final int defaultMaxSeconds = 86400; /* 24 hours */

		try {
		    pool = new DbConnectionBroker(driver, url, user, password,
						  defaultMinConn, defaultMaxConn,
						  getTempLogName(), 1.0, false,
						  defaultMaxSeconds, 2);
		} catch (IOException ioe) {
		    // Turned into SQLException because getConnection declares only that type; pool stays
		    // null so the next call retries.
		    throw new SQLException("Couldn't open connection pool: " +
					   ioe.getMessage());
		}
	    }

	    // do not let clients close the pool
	    conn = new BrokerConnection(pool);
	}

	return conn;
    }

    public String getDriver()
    {
	return driver;
    }

    public String getPassword()
    {
	return password;
    }

    public Properties getProperties()
    {
	// Returns a clone so callers cannot alter the stored properties; null stays null.
	return ((props == null) ? null : ((Properties) props.clone()));
    }

    Statement getStatement(Connection conn)
	throws SQLException
    {
	return conn.createStatement();
    }

    private static final String getTempLogName()
    {
	String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
	String userName = System.getProperties().getProperty("user.name");
	// For example, temp directory /tmp and user daq give /tmp/connpool.daq, so every pool run by
	// one OS user shares the same log path.
	return new File(tmpDir, "connpool." + userName).getAbsolutePath();
    }

    public String getURL()
    {
	return url;
    }

    public String getUser()
    {
	return user;
    }

    boolean isInitialized()
    {
	// True only while a pool exists; close or any setter makes it false again.
	return (pool != null);
    }

    public void registerDriver()
	throws SQLException
    {
	try {
	    Class.forName(driver).newInstance();
	} catch (Exception e) {
	    throw new SQLException("Unable to load driver \"" +
				   driver + "\"");
	}

	registered = true;
    }

    public void setDriver(String driver)
    {
	this.driver = driver;
	registered = false;

	closePool();
    }

    public void setPassword(String password)
    {
	this.password = password;
	closePool();
    }

    public void setProperties(Properties props)
    {
	this.props = props;
	closePool();
    }

    public void setURL(String url)
    {
	this.url = url;
	closePool();
    }

    public void setUser(String user)
    {
	this.user = user;
	closePool();
    }
}
