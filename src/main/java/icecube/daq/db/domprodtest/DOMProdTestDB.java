package icecube.daq.db.domprodtest;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Access the DOMProdTest database
 *
 */
public abstract class DOMProdTestDB
{
    /** shared database information */
    private static DOMProdTestInfo dbInfo;
    /** number of database instances using the shared database information */
    private static int numInfoRefs;
    /** lock for database object modification */
    private static Object infoLock = new Object();

    /**
     * Default Constructor - get database parameters from property file
     *
     * @throws DOMProdTestException if database cannot be opened
     * @throws IOException if database cannot be opened
     */
    public DOMProdTestDB()
	throws DOMProdTestException, IOException
    {
	// The properties file is read only if no shared info is initialized yet. Otherwise null is
	// passed and the existing settings are reused.
	this((dbInfo == null || !dbInfo.isInitialized() ?
	      findProperties() : null));
    }

    /**
     * Constructor - get database parameters from Properties
     *
     * @param props user-specified database connection properties
     *
     * @throws DOMProdTestException if database cannot be opened
     */
    public DOMProdTestDB(Properties props)
	throws DOMProdTestException
    {
	// dbInfo is shared by every instance and counted. It is created on first use under this lock.
	synchronized (infoLock) {
	    if (dbInfo == null) {
		dbInfo = new DOMProdTestInfo();
	    }

	    // verify any new properties once they have been loaded
	    if (dbInfo.isInitialized()) {
		// Once loaded, later properties are only checked against the existing settings and never
		// replace them.
		dbInfo.checkProperties(props);
	    } else if (props != null) {
		dbInfo.loadProperties(props);
	    }

	    // add this user
	    numInfoRefs++;
	}
    }

    /**
     * Clean up any resources allocated by this object.
     *
     * @throws SQLException if there is a problem
     */
    public void close()
	throws SQLException
    {
	synchronized (infoLock) {
	    numInfoRefs--;
	    // When the last user closes, the shared info is closed and cleared, and the next
	    // constructor starts fresh.
	    if (numInfoRefs <= 0) {
		dbInfo.close();
		dbInfo = null;
	    }
	}
    }

    /**
     * Find and read the database properties
     *
     * @return database properties
     *
     * @throws DOMProdTestException if the properties could not be loaded
     * @throws IOException if the file cannot be read
     */
    public static final Properties findProperties()
	throws DOMProdTestException, IOException
    {
	return DOMProdTestUtil.findProperties();
    }

    /**
     * Find the database properties file
     *
     * @return property file
     */
    public static final File findPropertiesFile()
    {
	return DOMProdTestUtil.findPropertiesFile();
    }

    /**
     * Get a new database connection.
     *
     * @return database Connection
     *
     * @throws SQLException if the database is no longer accessible
     */
    public Connection getConnection()
	throws SQLException
    {
	// dbInfo is null after the last close, so a leftover instance gets SQLException here.
	if (dbInfo == null) {
	    throw new SQLException("Database is no longer accessible" +
				   " from this object");
	}

	return dbInfo.getConnection();
    }

    /**
     * Get a new database statement.
     *
     * @param conn valid database connection
     *
     * @return database Statement
     *
     * @throws SQLException if the database is no longer accessible
     */
    public Statement getStatement(Connection conn)
	throws SQLException
    {
	if (dbInfo == null) {
	    throw new SQLException("Database is no longer accessible" +
				   " from this object");
	}

	return dbInfo.getStatement(conn);
    }
}
