/*
 * Runs STFTorture.main with its output captured and requires the add/delete summary at the end of
 * that output. It then counts rows through a new connection to check that the laboratory and
 * id-range rows the test names are gone.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.stftest.STFRun;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * STFTorture against the database named in the sample properties file
 * (a MariaDB loaded with the schema, as .ci/run sets up).
 */
public class STFTortureTest
    extends TestCase
{
    public STFTortureTest(String name)
    {
        super(name);
    }

    public void testTorture()
        throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        try {
            System.setOut(new PrintStream(out));
            // System.out is swapped only around main and restored in finally, so the assertion
            // message below can include the captured text.
            STFTorture.main(new String[] { "-r", "20", "-t", "3" });
        } finally {
            System.setOut(stdout);
        }

        // (?s) lets .* span earlier lines and \s* allows trailing whitespace, so the summary must
        // be the last thing printed. For example, "Added 5 tests and 7 results, deleted 5 tests
        // and 7 results" followed by a newline matches.
        assertTrue("Bad output: " + out,
                   out.toString().matches("(?s).*Added \\d+ tests and \\d+" +
                                          " results, deleted \\d+ tests and" +
                                          " \\d+ results\\s*"));

        // nothing may be left of the fake laboratory or in its ID range
        // (getId reads a count of 0 as -1)
        STFRun db = new STFRun();
        Connection conn = db.getConnection();
        Statement stmt = db.getStatement(conn);
        try {
            assertEquals("Fake laboratory was left", -1,
                         DOMProdTestUtil.getId(stmt, "select count(*) from" +
                                               " Laboratory where name=?",
                                               new Object[] { "FAKE" }));

            // Each pair gives a table and its id column, and the loop builds "select count(*) from
            // T where col>=?" from it.
            final String[][] tables = new String[][] {
                { "Technician", "tech_id" }, { "Product", "prod_id" },
                { "Assembly", "assem_id" }, { "STFTestType", "stf_testtype_id" },
                { "STFTest", "stf_test_id" }, { "STFParameter", "stf_param_id" },
                { "STFResult", "stf_result_id" },
            };
            for (int i = 0; i < tables.length; i++) {
                // The expected -1 requires a zero count for that table at or above the same bound
                // in every case.
                assertEquals("Rows left in " + tables[i][0], -1,
                             DOMProdTestUtil.getId(stmt, "select count(*) from " +
                                                   tables[i][0] + " where " +
                                                   tables[i][1] + ">=?",
                                                   new Object[] {
                                                       new Integer(1900000000) }));
            }
        } finally {
            // Both closes run even when an assertion above fails.
            conn.close();
            db.close();
        }
    }
}
