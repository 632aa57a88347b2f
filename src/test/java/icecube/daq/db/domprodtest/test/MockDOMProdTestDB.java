/*
 * Builds a DOMProdTestDB from fixed properties whose driver setting names MockDriver, so the
 * database layer gets the MockConnection objects that a test has queued on that driver. MockDriver
 * accepts any URL and ignores the user and password, and idlesecs is set to 32767.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestDB;
import icecube.daq.db.domprodtest.DOMProdTestException;

import java.io.IOException;
import java.util.Properties;

public class MockDOMProdTestDB
    extends DOMProdTestDB
{
    public MockDOMProdTestDB()
        throws DOMProdTestException, IOException
    {
        super(fakeProperties());
    }

    public static final Properties fakeProperties()
    {
        Properties props = new Properties();

        props.setProperty("database.domprodtest.url",
                          "jdbc:mock://localhost/mockDOM");
        props.setProperty("database.domprodtest.driver",
                          MockDriver.class.getName());
        props.setProperty("database.domprodtest.user", "mocker");
        props.setProperty("database.domprodtest.password", "mockpass");
        props.setProperty("database.domprodtest.idlesecs", "32767");

        return props;
    }
}
