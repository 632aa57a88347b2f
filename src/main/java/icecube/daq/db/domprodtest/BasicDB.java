package icecube.daq.db.domprodtest;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * DOM production/testing database (MySQL or PostgreSQL)
 *
 */
public class BasicDB
{
    /** JDBC class for MySQL */
    private static final String MYSQL_DRIVER = "org.gjt.mm.mysql.Driver";
    /** JDBC class for PostgreSQL */
    private static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";

    /** database URL */
    private String url;
    /** database user name */
    private String user;
    /** database password */
    private String password;

    /**
     * Default Constructor - get database parameters from property file
     *
     * @throws IOException if there is a problem reading the
     * database properties
     * @throws SQLException if there is a problem connecting to the database
     */
    public BasicDB()
	throws IOException, SQLException
    {
	// With every argument null, all parameters, driver included, come from the "domprodtest"
	// property group.
	this(null, null, null, null, null, null);
    }

    /**
     * Constructor - get database parameters from property file
     *
     * @param database name of database
     *
     * @throws IOException if there is a problem reading the
     * database properties
     * @throws SQLException if there is a problem connecting to the database
     */
    public BasicDB(String database)
	throws IOException, SQLException
    {
	this(null, null, database, null, null, null);
    }

    /**
     * Constructor - get database parameters from property file
     *
     * @param database name of database
     * @param propGroup name of section of properties file which holds
     *                  database connection info
     *
     * @throws IOException if there is a problem reading the
     * database properties
     * @throws SQLException if there is a problem connecting to the database
     */
    public BasicDB(String database, String propGroup)
	throws IOException, SQLException
    {
	this(null, null, database, null, null, propGroup);
    }

    /**
     * Constructor using passed parameters.
     *
     * @param host host where database is running
     * @param database name of database
     * @param user database user name
     * @param password database password
     *
     * @throws IOException if there is a problem reading the
     * database properties
     * @throws SQLException if there is a problem connecting to the database
     */
    public BasicDB(String host, String database, String user, String password)
	throws IOException, SQLException
    {
	this(null, host, database, user, password, null);
    }

    /**
     * Constructor using passed parameters.
     *
     * @param driver database driver (null for default)
     * @param host host where database is running (null for default)
     * @param database name of database (null for default)
     * @param user database user name (null for default)
     * @param password database password (null for default)
     * @param propGroup name of section of properties file which holds
     *                  database connection info (null for default)
     *
     * @throws IOException if there is a problem reading the
     * database properties
     * @throws SQLException if there is a problem connecting to the database
     */
    public BasicDB(String driver, String host, String database, String user,
		   String password, String propGroup)
	throws IOException, SQLException
    {
        final String dbDrvr;
        final String dbHost;
        final String dbName;
        final String dbUser;
        final String dbPass;


	// The property file is read if any of host, database, user or password is missing. A null
	// driver alone does not trigger it.
	if (host == null || database == null || user == null ||
	    password == null)
	{
	    // read missing database parameters from property file

	    String group;
	    if (propGroup != null) {
		group = propGroup;
	    } else {
		// The default group gives keys such as "database.domprodtest.url".
		group = "domprodtest";
	    }

	    File propFile = DOMProdTestUtil.findPropertiesFile();
	    if (propFile == null) {
		final String errMsg = "Couldn't find properties file";
		throw new SQLException(errMsg);
	    }

	    Properties props;
	    try {
		props = DOMProdTestUtil.readProperties(propFile);
	    } catch (DOMProdTestException dpte) {
		// The exception is rethrown as SQLException so the constructor only throws IOException or
		// SQLException.
		throw new SQLException(dpte.getMessage());
	    }

	    final String driverName =
		"database." + group + "." + "driver";
	    final String urlName =
		"database." + group + "." + "url";
	    final String userName =
		"database." + group + "." + "user";
	    final String passwordName =
		"database." + group + "." + "password";

	    // cache copies of property values
	    final String propDriver = props.getProperty(driverName);
	    final String propUrl = props.getProperty(urlName);
	    final String propUser = props.getProperty(userName);
	    final String propPass = props.getProperty(passwordName);

	    // The URL property is required whenever this branch runs, even if host and database were
	    // passed in.
	    if (propUrl == null) {
		throw new SQLException("Database URL property \"" + urlName +
				       "\" not found in \"" + propFile + "\"");
	    } else if (!propUrl.startsWith("jdbc:")) {
		throw new SQLException("Bad database URL \"" + propUrl +
				       "\" specified for property \"" +
				       urlName + "\" in \"" + propFile + "\"");
	    }

	    // strip leading JDBC driver from database URL
	    int subIdx = propUrl.indexOf(':', 5);
	    String fakeStr = "http" + propUrl.substring(subIdx);

	    // A MalformedURLException is an IOException, which this constructor declares.
	    URL fakeUrl = new URL(fakeStr);

	    // get host and database name
	    String propHost = fakeUrl.getHost() +
		(fakeUrl.getPort() < 0 ? "" : ":" + fakeUrl.getPort());
	    // substring(1) drops the leading slash, so "/prod" becomes "prod". A port in the URL is
	    // kept after the host.
	    String propName = fakeUrl.getPath().substring(1);

	    // use any non-null values
	    dbDrvr = (driver != null ? driver :
		      (propDriver != null ? propDriver : MYSQL_DRIVER));
	    dbHost = (host != null ? host : propHost);
	    dbName = (database != null ? database : propName);
	    dbUser = (user != null ? user : propUser);
	    dbPass = (password != null ? password : propPass);
	} else {
	    // When all four are given, no file is read. In either branch the driver defaults to MySQL.
	    dbDrvr = (driver != null ? driver : MYSQL_DRIVER);
	    dbHost = host;
	    dbName = database;
	    dbUser = user;
	    dbPass = password;
	}

	initialize(dbDrvr, dbHost, dbName, dbUser, dbPass);
    }

    /**
     * Get a new database connection.
     *
     * @return database Connection
     *
     * @throws SQLException if an error occurs
     */
    public Connection getConnection()
	throws SQLException
    {
	// Each call opens a new connection, which the caller must close.
	return DriverManager.getConnection(url, user, password);
    }

    /**
     * Get a new database statement.
     *
     * @param conn open database connection
     *
     * @return database Statement
     *
     * @throws SQLException if an error occurs
     */
    public static final Statement getStatement(Connection conn)
	throws SQLException
    {
	return conn.createStatement();
    }

    /**
     * Initialize the database parameters.
     *
     * @param driver JDBC driver class name
     * @param host host where database is running
     * @param database name of database
     * @param user database user name
     * @param password database password
     *
     * @throws SQLException if there is a problem connecting to the database
     */
    private void initialize(String driver, String host, String database,
			    String user, String password)
	throws SQLException
    {
	final String protocol;
	// Only the two known driver classes map to a URL protocol. Any other is rejected before the
	// class is loaded.
	if (driver.equals(MYSQL_DRIVER)) {
	    protocol = "mysql";
	} else if (driver.equals(POSTGRESQL_DRIVER)) {
	    protocol = "postgresql";
	} else {
	    String msg = "Don't know how to build JDBC URL for driver " + driver;
	    throw new SQLException(msg);
	}

        try {
            // Loading the class lets the driver register itself with DriverManager.
            Class.forName(driver);
        } catch (ClassNotFoundException cnfe) {
            throw new SQLException("Couldn't load driver class \"" + driver +
				   "\"");
        }

	// remember database parameters
        url = "jdbc:" + protocol + "://" + host + "/" + database;
        this.user = user;
        this.password = password;
    }
}
