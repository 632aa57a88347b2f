package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.BasicDB;

import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;

import junit.framework.TestCase;

/**
 * JUnit tests for <tt>BasicDB</tt> class.
 */
public class BasicDBTest
    extends TestCase
{
    public BasicDBTest(String name)
    {
        super(name);
    }

    /**
     * A properties file without a driver entry falls back to the MySQL
     * driver, which is not on the class path here.
     */
    public void testDefaultDriver()
        throws Exception
    {
        File dir = new File("target", "basicdb");
        dir.mkdirs();
        FileWriter out =
            new FileWriter(new File(dir, "domprodtest.properties"));
        out.write("database.domprodtest.url=jdbc:mysql://localhost/prod\n");
        out.close();

        String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.getPath());
        try {
            new BasicDB();
            fail("Missing MySQL driver was not reported");
        } catch (SQLException se) {
            assertEquals("Couldn't load driver class" +
                         " \"org.gjt.mm.mysql.Driver\"", se.getMessage());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
