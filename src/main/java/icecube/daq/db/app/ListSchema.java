package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DOMProdTestDB;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.stftest.STFTest;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Dump STF test definition to stdout.
 */
public final class ListSchema
    extends DOMProdTestDB
{

    /**
     * Load a test definition and dump it to stdout.
     *
     * @param testName name of test
     * @param version version of test
     *
     * @throws DOMProdTestException if something goes wrong
     */
    private ListSchema(String testName, String version)
	throws DOMProdTestException, IOException, SQLException
    {
	// open connection to database
	Connection conn = getConnection();
	// The statement is taken before the try block, so the test lookup and the super.close() below
	// share one connection.
	Statement stmt = getStatement(conn);

	// extract test information from database
	STFTest tst;
	try {
            tst = new STFTest(stmt, testName, version);
	} finally {
	    // super.close() runs even if the STFTest lookup throws, but in that case the statement and
	    // connection below are never closed.
	    super.close();
	}

	// close database statement and connection
	try { stmt.close(); } catch (SQLException se) { }
	try { conn.close(); } catch (SQLException se) { }

	// display test definition to stdout
	tst.dump(System.out);
    }

    /**
     * Print an STF test definition to stdout.
     *
     * @param args command-line arguments
     *
     * @throws DOMProdTestException if something goes wrong
     * @throws IOException if an I/O error occurs
     * @throws SQLException if a query failed
     */
    public static final void main(String args[])
	throws DOMProdTestException, IOException, SQLException
    {
	String name = null;
	String version = null;
	// Zero arguments or more than two print the usage message and exit with status 1.
	if (args != null && args.length > 0 && args.length <= 2) {
	    name = args[0];
	    if (args.length == 1) {
		// When only a name is given, the version defaults to "1.0".
		version = "1.0";
	    } else {
		version = args[1];
	    }
	}
	if (name == null || version == null) {
	    System.err.println("Usage: ListSchema name [version]");
	    System.exit(1);
	}

	new ListSchema(name, version);
    }
}
