/*
 * Builds a DOMProdTestDB whose connection properties name MockDriver and a mock JDBC URL, so tests
 * connect through the mock driver instead of a real database.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestDB;
import icecube.daq.db.domprodtest.DOMProdTestException;

import java.util.Properties;

/**
 * Fake DOM Production Testing DB connection. 
 */
class FakeDB
    extends DOMProdTestDB
{
    /**
     * Create a fake DB connection.
     */
    FakeDB()
        throws DOMProdTestException
    {
        super(fakeProperties());
    }

    private static final Properties fakeProperties()
    {
        Properties props = new Properties();
        props.setProperty("database.domprodtest.url", "jdbc:mock://localhost/mockDOM");
        // The driver is given by class name, so it resolves to the mock driver class.
        props.setProperty("database.domprodtest.driver", MockDriver.class.getName());
        props.setProperty("database.domprodtest.user", "mocker");
        props.setProperty("database.domprodtest.password", "mockpass");
        props.setProperty("database.domprodtest.idlesecs", "32767");

        return props;
    }
}
