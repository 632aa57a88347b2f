/*
 * Exercises the STF library end to end against a live database: it creates a laboratory,
 * technician, main board and DOM, parses and saves a test definition, reloads it to check
 * parameter types, saves a result document through STFRun, and lists the stored result parameters.
 * Every row the test created is removed in the finally block, so a failed assertion still leaves
 * the database as it found it.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.Technician;
import icecube.daq.db.stftest.STFParameter;
import icecube.daq.db.stftest.STFResult;
import icecube.daq.db.stftest.STFResultParameter;
import icecube.daq.db.stftest.STFRun;
import icecube.daq.db.stftest.STFSchemaParser;
import icecube.daq.db.stftest.STFTest;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * An STF test definition, a result document and a DOM on its main board
 * saved through the library and read back, against the database named in
 * the sample properties file (a MariaDB loaded with the schema, as .ci/run
 * sets up).
 */
public class STFLibraryTest
    extends TestCase
{
    /**
     * Declares one scalar input, volts, and one output, counts, an unsigned int array of length 3.
     */
    private static final String TEST_XML =
        "<stf:test xmlns:stf=\"http://bogus.site/stf\"><name>libtest</name>" +
        "<description>Library test</description>" +
        "<version major=\"1\" minor=\"0\"/>" +
        "<inputParameter><name>volts</name><Int/></inputParameter>" +
        "<outputParameter><name>counts</name>" +
        "<unsignedIntArray length=\"3\"/></outputParameter>" +
        "</stf:test>";

    /**
     * Supplies a value for each parameter of libtest 1.0; boardID matches the main board serial
     * created below, and counts carries the three array elements.
     */
    private static final String RESULT_XML =
        "<stf:result xmlns:stf=\"http://bogus.site/stf\"><libtest>" +
        "<version major=\"1\" minor=\"0\"/><parameters>" +
        "<volts>5</volts><counts>7 8 9</counts><passed>true</passed>" +
        "<testRunnable>true</testRunnable><boardID>0123456789ab</boardID>" +
        "</parameters></libtest></stf:result>";

    public STFLibraryTest(String name)
    {
        super(name);
    }

    /**
     * Only the id is a bound parameter; table and column are concatenated into the SQL, so callers
     * pass fixed names.
     */
    private static void delete(Statement stmt, String table, String idCol,
                               int id)
        throws Exception
    {
        DOMProdTestUtil.executeUpdate(stmt, "delete from " + table +
                                      " where " + idCol + "=?",
                                      new Object[] { new Integer(id) });
    }

    public void testSaveAndReadBack()
        throws Exception
    {
        STFRun run = new STFRun();
        Connection conn = run.getConnection();
        Statement stmt = run.getStatement(conn);

        // Gives the lab its own ID range, 1810000000 to 1810999999.
        int labId = Laboratory.create(stmt, "STFLibraryTest", 'S',
                                      1810000000, 1810999999);
        Laboratory lab = new Laboratory(stmt, labId);
        int techId = Technician.create(stmt, lab, "libtech");
        MainBoardProduct mainBd =
            MainBoardProduct.create(stmt, lab, "0123456789ab");
        DOMProduct dom = DOMProduct.create(stmt, lab, new Technician(stmt, techId),
                                           mainBd.getId(), "TP605H0042");

        STFTest tst = STFSchemaParser.parse(TEST_XML);
        STFResult result = null;
        try {
            tst.save(stmt, lab);
            // The DOM created above sits on this main board, so its tag serial is read back
            // through the board.
            assertEquals("Bad DOM tag serial", "TP605H0042",
                         mainBd.getDOMTagSerial(stmt));

            STFTest loaded = new STFTest(stmt, "libtest", "1.0");
            STFParameter counts = loaded.getParameter("counts");
            assertEquals("Bad array type", 6, counts.getType());
            assertTrue("Array is not output", counts.isOutput());
            // The array length is kept as the parameter's maximum value, as a string.
            assertEquals("Array length was not kept", "3",
                         counts.getMaxValue());
            assertEquals("Bad input type", 2,
                         loaded.getParameter("volts").getType());

            // These names must match the laboratory and technician created above so the run can
            // look them up.
            run.setLaboratory("STFLibraryTest");
            run.setTechnician("libtech");
            ArrayList saved = run.save(RESULT_XML, false, 21.5);
            assertEquals("Bad number of results", 1, saved.size());
            result = (STFResult) saved.get(0);

            // The assertions rely on the list returning volts before counts.
            Iterator iter = STFResultParameter.list(stmt, result.getId());
            STFResultParameter volts = (STFResultParameter) iter.next();
            assertEquals("Bad scalar", "5", volts.getValue());
            STFResultParameter array = (STFResultParameter) iter.next();
            StringBuffer buf = new StringBuffer();
            // The elements are appended with no separator, so 7 8 9 becomes "789".
            for (Iterator v = array.getValues(); v.hasNext(); ) {
                buf.append(v.next());
            }
            assertEquals("Bad array", "789", buf.toString());
            assertFalse("Extra parameters", iter.hasNext());
        } finally {
            // result is still null if the test failed before run.save returned, and there is then
            // nothing to delete.
            if (result != null) {
                result.delete(stmt);
            }
            tst.delete(stmt);
            // Rows are removed in the reverse order of creation: the assembly links and DOM first,
            // then the main board, technician and laboratory.
            delete(stmt, "AssemblyProduct", "assem_id", dom.getAssemblyId(stmt));
            delete(stmt, "Assembly", "prod_id", dom.getId());
            delete(stmt, "Product", "prod_id", dom.getId());
            delete(stmt, "Product", "prod_id", mainBd.getId());
            delete(stmt, "Technician", "tech_id", techId);
            delete(stmt, "Laboratory", "lab_id", labId);
            conn.close();
            run.close();
        }
    }
}
