/*
 * Tests FakeDB against a mock JDBC driver. Two mock connections are queued on the shared
 * MockDriver, and each expects one close. The second connection gets two statements, and each
 * statement expects a "select 1" primer query. The test then opens a connection, asks for a
 * statement twice with a pause between, closes the database and verifies both mocks.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DOMProdTestDBTest extends TestCase
{
    public DOMProdTestDBTest(String name)
    {
        super(name);
    }

    //
    // JUnit boilerplate
    //
    static Class testClass;

    public static Test suite()
    {
        // Looks the class up on the first call only, then reuses the copy cached in testClass.
        return new TestSuite((testClass == null) ?
                             (testClass =
                              classForName("icecube.daq.db.domprodtest.test.DOMProdTestDBTest")) :
                             testClass);
    }

    public void testDriver()
        throws ClassNotFoundException, DOMProdTestException, SQLException
    {
        // One-value result holding 1, returned for each expected "select 1" primer query.
        Object[] primerResult = {new Integer(1)};

        MockConnection mockConn1 = new MockConnection();
        MockDriver.myDriver.addConnection(mockConn1);
        MockStatement stmt1 = new MockStatement();
        mockConn1.setExpectedClose(1);
        stmt1.addExpectedQuery
            ("select 1", "primer1", primerResult);

        MockConnection mockConn2 = new MockConnection();
        MockDriver.myDriver.addConnection(mockConn2);
        MockStatement stmt21 = new MockStatement();
        mockConn2.addStatement(stmt21);
        stmt21.addExpectedQuery
            ("select 1", "primer2", primerResult);
        MockStatement stmt22 = new MockStatement();
        mockConn2.addStatement(stmt22);
        stmt22.addExpectedQuery
            ("select 1", "primer2", primerResult);
        mockConn2.setExpectedClose(1);

        FakeDB fakeDB = new FakeDB();
        try {
            Connection conn = fakeDB.getConnection();
            Statement stmt = fakeDB.getStatement(conn);
            try {
                // The second statement request on the same connection comes 1.5 seconds after the
                // first.
                Thread.sleep(1500);
            } catch (InterruptedException ie) {
                /* IGNRE */
            }
            stmt = fakeDB.getStatement(conn);
        } finally {
            // Runs whether or not a request throws, so the database is closed in either case.
            fakeDB.close();
        }
        
        mockConn1.verify();
        mockConn2.verify();
    }


    //
    // boilerplate
    //
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so suite() needs no
     * throws clause.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
