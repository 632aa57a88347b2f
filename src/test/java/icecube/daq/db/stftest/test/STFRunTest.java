/*
 * JUnit tests for a run's bench/machine/jig, laboratory and technician setters and for its save
 * method. Each test scripts the database side by registering a MockStatement and queuing on it the
 * exact SQL text it expects, together with the canned row each query returns. A null row stands
 * for a lookup that finds nothing. setUp calls MockRun.initStatic and tearDown calls
 * MockRun.verifyStatic around every test. The save tests pass lists that mix MockResult objects
 * with DOMProdTestException objects and check what save throws or returns and how many results it
 * stores.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Technician;
import icecube.daq.db.domprodtest.test.MockSQLUtil;
import icecube.daq.db.domprodtest.test.MockStatement;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class STFRunTest
    extends TestCase
{
    /** Run temperature */
    private static final double TEMP = -43.21;

    public STFRunTest(String name)
    {
        super(name);
    }

    protected void setUp()
    {
        MockRun.initStatic();
    }

    public static Test suite()
    {
        return new TestSuite(STFRunTest.class);
    }

    protected void tearDown()
    {
        MockRun.verifyStatic();
    }

    // test the setBenchMachineJig() method
    public void testSetBMJ()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockRun mock = new MockRun();

        try {
            // This runs before any MockStatement is registered, so a null name is expected to be
            // rejected with no SQL queued.
            mock.setBenchMachineJig(null, true);
            fail("Shouldn't be able to set bench/machine/jig with null string");
        } catch (DOMProdTestException dpte) {
            // expect this to fail
        }

        String bmjName = "Bench#1";

        // The prodtype_id of 2 here matches the first id passed to addProductTypeQueries below.
        // The lab_id of 3 is the lab id used in the other tests' lab rows.
        final String bmjQuery = "select bmj_id from BenchMachineJig where" +
            " name=" + DOMProdTestUtil.quoteString("Bench#1") +
            " and lab_id=" + 3 +
            " and prodtype_id=" + 2;

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        // The product-type lookups are queued ahead of the bench/machine/jig query, and the query
        // returns id 666.
        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        stmt.addExpectedQuery(bmjQuery, "BMJ ID", new Object[] { new
            Integer(666) });

        mock.setBenchMachineJig("Bench#1", true);
    }

    // test the setLaboratory() method
    public void testSetLab()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockRun mock = new MockRun();

        try {
            mock.setLaboratory(null);
            fail("Shouldn't be able to set lab using null string");
        } catch (DOMProdTestException dpte) {
            // expect this to fail
        }

        String labName = "abc";

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        // offset and range are backquoted because MySQL treats them as keywords.
        final String labQuery = "select lab_id,abbreviation,`offset`,`range`" +
                                " from Laboratory where" +
                                " name=" + DOMProdTestUtil.quoteString(labName);
        // The row values follow the selected column order: lab id 3, abbreviation "X", offset 1,
        // range 10.
        stmt.addExpectedQuery(labQuery, "Lab ID", new Object[] {
                new Integer(3),
                "X", new Integer(1),
                new Integer(10) });

        mock.setLaboratory(labName);
    }

    // test the setTechnician() method
    public void testSetTech()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockRun mock = new MockRun();

        try {
            mock.setTechnician(null);
            fail("Shouldn't be able to set technician with null string");
        } catch (DOMProdTestException dpte) {
            // expect this to fail
        }

        String techName = "some dude";

        // The technician is looked up by name within lab 3, and the canned row gives tech id 666.
        final String techQuery = "select tech_id from Technician" +
            " where name=" + DOMProdTestUtil.quoteString(techName) +
            " and lab_id=" + 3;

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        stmt.addExpectedQuery(techQuery, "Tech ID",
                              new Object[] { new Integer(666) });

        mock.setTechnician(techName);
    }

    public void testGetResults()
    {
    }

    public void testBadLab()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        // The lab is looked up by the local host name. A null row means no Laboratory entry
        // exists, so the LabMachine lookups queued below must also be expected.
        String labName = Laboratory.getHostName();
        final String labQuery = "select lab_id,abbreviation,`offset`,`range`" +
                                " from Laboratory where" +
                                " name=" + DOMProdTestUtil.quoteString(labName);
        stmt.addExpectedQuery(labQuery, "Lab ID", (Object[]) null);

        String tmpName = labName;
        // One LabMachine query is queued for the full host name and one for each suffix left after
        // dropping the leading dotted label. For example, "a.b.c" queues "a.b.c", then "b.c", then
        // "c", and stops because "c" has no dot. All of them return no row, so no lab can be
        // found.
        while (true) {
            final String machQuery = "select lab_id from LabMachine" +
                                    " where machine='" + tmpName + "'";
            stmt.addExpectedQuery(machQuery, "Lab Machine", (Object[]) null);
            int dot = tmpName.indexOf(".");
            if (dot < 0) {
                break;
            }

            tmpName = tmpName.substring(dot + 1);
        }

        MockSaveRun mock = new MockSaveRun();

        ArrayList results = new ArrayList();
        results.add(new MockResult(mock, "xxx", null));
        mock.setResults(results);

        // Zero results are expected to be saved because the missing lab makes save fail before any
        // result is written.
        mock.setExpectedNumSaved(0);

        try {
            mock.save("xxx", false, TEMP);
            fail("Expected save with bad lab to fail");
        } catch (DOMProdTestException dpte) {
            // expect this to be thrown
        }

        mock.verify();
    }

    public void testBadTech()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        final String labQuery = "select lab_id,abbreviation,`offset`,`range`" +
                                " from Laboratory where" +
                                " name=" +
                                DOMProdTestUtil.quoteString(Laboratory.getHostName());
        // This time the lab lookup succeeds with lab id 3, and the technician query below is
        // filtered by that id.
        stmt.addExpectedQuery(labQuery, "Lab ID",
                              new Object[] { new Integer(3),
                                             "X",
                                             new Integer(1),
                                             new Integer(20) });

        // The user name is wrapped in literal single quotes here rather than passed through
        // quoteString, so the queued text is built that way.
        final String techQuery = "select tech_id from Technician" +
                                " where name='" + Technician.getUserName() +
                                "' and lab_id=" + 3;
        // A null row means no technician is found, so save is expected to throw and store nothing.
        stmt.addExpectedQuery(techQuery, "Tech ID", (Object[]) null);

        MockSaveRun mock = new MockSaveRun();

        ArrayList results = new ArrayList();
        results.add(new MockResult(mock, "xxx", null));
        mock.setResults(results);

        mock.setExpectedNumSaved(0);

        try {
            mock.save("xxx", false, TEMP);
            fail("Expected save with bad tech to fail");
        } catch (DOMProdTestException dpte) {
            // expect this to be thrown
        }

        mock.verify();
    }

    public void testEmptySave()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockSaveRun mock = new MockSaveRun();

        // A null result list and an empty one are each expected to make save throw. No statement
        // is registered for either case.
        mock.setResults(null);

        try {
            mock.save("xxx", false, TEMP);
            fail("Expected save of null results to fail");
        } catch (DOMProdTestException dpte) {
            // expect this to be thrown
        }

        mock.setResults(new ArrayList());

        try {
            mock.save("xxx", false, TEMP);
            fail("Expected save of empty results to fail");
        } catch (DOMProdTestException dpte) {
            // expect this to be thrown
        }

        mock.verify();
    }

    public void testSave1Bad()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockSaveRun mock = new MockSaveRun();

        // With a single exception as the only entry, save is expected to throw rather than return
        // the error.
        ArrayList errors = new ArrayList();
        errors.add(new DOMProdTestException("Fake error one"));
        mock.setResults(errors);

        try {
            mock.save("xxx", false, TEMP);
            fail("Expected single exception to be thrown");
        } catch (DOMProdTestException dpte) {
            // expect this to be thrown
        }

        mock.verify();
    }

    public void testSave2Bad()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockSaveRun mock = new MockSaveRun();

        // Unlike the single-error case, two exceptions are expected to come back from save, in
        // input order, instead of being thrown.
        ArrayList errors = new ArrayList();
        errors.add(new DOMProdTestException("Fake error one"));
        errors.add(new DOMProdTestException("Fake error two"));
        mock.setResults(errors);

        // A statement is registered here because this save is expected to return normally.
        MockSaveRun.addActualStatement(new MockStatement());

        ArrayList rtnList = mock.save("xxx", false, TEMP);
        assertEquals("Number of returned errors", 2, rtnList.size());
        assertEquals("Bad first error", errors.get(0), rtnList.get(0));
        assertEquals("Bad second error", errors.get(1), rtnList.get(1));

        mock.verify();
    }

    public void testSave1Good()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockSaveRun mock = new MockSaveRun();

        ArrayList results = new ArrayList();
        results.add(new MockResult(mock, "xxx", null));
        mock.setResults(results);

        MockSaveRun.addActualStatement(new MockStatement());

        // One MockResult in the list means exactly one saved result is expected.
        mock.setExpectedNumSaved(1);

        ArrayList rtnList = mock.save("xxx", false, TEMP);
        assertEquals("Bad return list size", results.size(), rtnList.size());
        assertEquals("Bad result", results.get(0), rtnList.get(0));

        mock.verify();
    }

    public void testSave1Bad1Good()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();

        MockSaveRun mock = new MockSaveRun();

        // The exception at index 0 is returned in place, and only the MockResult at index 1 counts
        // toward the one expected save.
        ArrayList results = new ArrayList();
        results.add(new DOMProdTestException("Fake error one"));
        results.add(new MockResult(mock, "xxx", null));
        mock.setResults(results);

        MockSaveRun.addActualStatement(new MockStatement());

        mock.setExpectedNumSaved(1);

        ArrayList rtnList = mock.save("xxx", false, TEMP);
        assertEquals("Bad return list size", results.size(), rtnList.size());
        assertEquals("Bad error", results.get(0), rtnList.get(0));
        assertEquals("Bad result", results.get(1), rtnList.get(1));

        mock.verify();
    }

    public static final void main(String[] args)
    {
        // Runs the whole suite with the text-mode JUnit runner.
        TestRunner.run(suite());
    }
}
