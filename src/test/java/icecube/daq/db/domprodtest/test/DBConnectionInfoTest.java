/*
 * Tests DBConnectionInfo's getters. An instance from the no-argument constructor must report null
 * for driver, password, properties, URL and user. The four-argument constructor and the four
 * setters must fill driver, password, URL and user, while properties stays null. A further method
 * wires a MockConnection into MockDriver to check getConnection, first without a URL and then with
 * one.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DBConnectionInfo;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit tests for <tt>DBConnectionInfo</tt> class.
 */
public class DBConnectionInfoTest
	extends TestCase
{
    public DBConnectionInfoTest(String name)
    {
        super(name);
    }

	/**
	 * The suite contains only methods whose names start with test.
	 */
	public static Test suite() { return new TestSuite(DBConnectionInfoTest.class); }

	public void testDefaults()
	{
		DBConnectionInfo connInfo = new DBConnectionInfo();
		assertNull("Default driver is not null", connInfo.getDriver());
		assertNull("Default password is not null", connInfo.getPassword());
		assertNull("Default properties list is not null", connInfo.getProperties());
		assertNull("Default URL is not null", connInfo.getURL());
		assertNull("Default user is not null", connInfo.getUser());
	}

	/* TEST full DBConnectionInfo constructor */
	public void testFullConstructor()
	{
		String driver = "xxx";
		String url = "xxx";
		String user = "xxx";
		String passwd = "xxx";
		DBConnectionInfo connInfo = new DBConnectionInfo("xxx", "xxx", "xxx",
														 "xxx");

		assertEquals("Driver is not initialized", connInfo.getDriver(), "xxx");
		assertEquals("Password is not initialized", connInfo.getPassword(),
					 "xxx");
		assertEquals("URL is not initialized", connInfo.getURL(), "xxx");
		assertEquals("User is not initialized", connInfo.getUser(), "xxx");
		// The constructor takes no properties argument, so that field keeps its null default.
		assertNull("Default properties list is not null",
				   connInfo.getProperties());
	}

	/* TEST setters */
	public void testSet()
	{
		DBConnectionInfo connInfo = new DBConnectionInfo();

		// Nulls are checked first so that the later equality asserts show the setters, not the
		// constructor, supplied the values.
		assertNull("Default driver is not null", connInfo.getDriver());
		assertNull("Default password is not null", connInfo.getPassword());
		assertNull("Default properties list is not null",
				   connInfo.getProperties());
		assertNull("Default URL is not null", connInfo.getURL());
		assertNull("Default user is not null", connInfo.getUser());

		String driver = "xxx";
		String url = "xxx";
		String user = "xxx";
		String passwd = "xxx";

		connInfo.setDriver("xxx");
		connInfo.setURL("xxx");
		connInfo.setUser("xxx");
		connInfo.setPassword("xxx");

		assertEquals("Driver is not set", connInfo.getDriver(), "xxx");
		assertEquals("Password is not set", connInfo.getPassword(), "xxx");
		assertEquals("URL is not set", connInfo.getURL(), "xxx");
		assertEquals("User is not set", connInfo.getUser(), "xxx");
		// None of the setters called here touches properties, so it must still be null.
		assertNull("Default properties list is not null",
				   connInfo.getProperties());
	}

	// disabled test: not picked up by JUnit because of its name
	public void XXXtestDriver()
		throws SQLException
	{
		DBConnectionInfo connInfo = new DBConnectionInfo();
		MockConnection mockConn = new MockConnection();
		// Sets the mock's expected close count to zero before the connection is handed to the
		// driver.
		mockConn.setExpectedClose(0);
		// Registers the mock connection on the driver instance reached through the static field
		// myDriver.
		MockDriver.myDriver.addConnection(mockConn);
		connInfo.setDriver(MockDriver.class.getName());
		try {
			// With a driver set but no URL, getConnection is expected to throw an SQLException,
			// and its message is checked below.
			connInfo.getConnection();
			fail("Didn't expect connection to succeed");
		} catch (java.sql.SQLException se) {
			assertEquals("Bad error message", "The url cannot be null", se.getMessage());
		}
		connInfo.setURL("mock::jdbc::fakeDB");
		connInfo.setUser("xxx");
		connInfo.setPassword("xxx");

		// After URL, user and password are set, the same call must complete without an exception.
		connInfo.getConnection();

		mockConn.verify();
	}

 	/**
 	 * Runs the three test methods in the text runner when the class is launched directly.
 	 */
 	public static final void main(String[] args) {
 		junit.textui.TestRunner.run(suite());
 	}
}
