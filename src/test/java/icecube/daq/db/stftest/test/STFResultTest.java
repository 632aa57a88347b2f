/*
 * Tests STFResult: its construction defaults, its setters, the rule for when a result is complete,
 * the rules for adding parameters, saving through a scripted MockStatement, and listing by date.
 * The helper saveResult scripts the SQL that save should issue: a board or DOM lookup, a test
 * lookup, a locked id allocation and insert, the XML insert, and the parameter rows. It then calls
 * save and checks either the new id or the expected exception. verify afterwards confirms the
 * scripted statements were met. A needProdTypes flag is passed from call to call so that the
 * ProductType queries are scripted only once.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.domprodtest.test.FakeUtil;
import icecube.daq.db.domprodtest.test.MockDOMProdTestDB;
import icecube.daq.db.domprodtest.test.MockResultSet;
import icecube.daq.db.domprodtest.test.MockSQLUtil;
import icecube.daq.db.domprodtest.test.MockStatement;
import icecube.daq.db.stftest.STFResult;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class STFResultTest
    extends TestCase
{
    /**
     * Fixed ids that the scripted rows return and that the expected SQL embeds; each must match
     * whatever save writes back into its insert statements.
     */
    private static final int DOM_PROD_ID = 1;
    private static final int DOM_TYPE_ID = 2;
    private static final int MAINBD_PROD_ID = 3;
    private static final int MAINBD_TYPE_ID = 4;

    private static final int TECH_ID = 5;

    private static final int TST_ID = 6;

    /**
     * Passed to save as its fifth argument and used as the expected id when save is expected to
     * fail, so a failed save must leave the result's id at -1.
     */
    private static final int BMJ_ID = -1;

    public STFResultTest(String name)
    {
        super(name);
    }

    /**
     * Sets three string fields, checks that each reads back unchanged, then does the same for the
     * passed flag; null, empty and blank values all have to round-trip.
     */
    private void checkSet(STFResult result, String boardId, String desc,
                          String version, boolean passed)
    {
        result.setBoardId(boardId);
        result.setDescription(desc);
        result.setVersion(version);

        assertEquals("board ID", boardId, result.getBoardId());
        assertEquals("description", desc, result.getDescription());
        assertEquals("version", version, result.getVersion());

        result.setPassed(passed);
        assertEquals("'passed' value was not set", passed, result.isPassed());
    }

    /**
     * Scripts the statements one save call needs, runs save, and returns the updated needProdTypes
     * flag. When name, version, boardId or params is missing, nothing is scripted and save must
     * throw DOMProdTestException; otherwise the result must receive newId.
     */
    private boolean saveResult(String name, String xml, String boardId,
                               String version, boolean passed, boolean runnable,
                               ParamData[] params, boolean domTest,
                               boolean needProdTypes, int newId)
        throws DOMProdTestException, SQLException
    {
        // The same Timestamp object is passed to save and quoted into the expected insert, so both
        // render the identical text.
        Timestamp today = new Timestamp(System.currentTimeMillis());
        String tsText = DOMProdTestUtil.quoteString(today.toString());

        // Concatenated into the insert as "-32.1", so save must format the temperature the same
        // way.
        double temp = -32.1;

        MockStatement stmt = new MockStatement();

        Laboratory lab = FakeUtil.fakeLab(stmt);

        String mbLabel = "V00 00";

        int expectedId = BMJ_ID;

        boolean tryException = false;
        // Set when save is expected to reject the input; cleared only once the matching exception
        // has been caught.
        boolean needProdError = false;

        // A null xml is not in this check, so a result with no XML is still expected to save and
        // to quote a null into the XML insert.
        if (name == null || version == null || boardId == null ||
            params == null || params.length == 0)
        {
            needProdError = true;
        } else {
            // A main-board test needs only the main board lookup; a DOM test also resolves the DOM
            // that holds that board, and the result is then filed against DOM_PROD_ID.
            if (!domTest) {
                MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, boardId,
                                              MAINBD_PROD_ID, lab.getId(),
                                              mbLabel);
            } else {
                String mbString = "XX401P0001";
                MockSQLUtil.addDOMQueries(stmt, MAINBD_TYPE_ID, boardId,
                                          MAINBD_PROD_ID, lab.getId(),
                                          mbLabel, DOM_TYPE_ID, DOM_PROD_ID,
                                          mbString);
            }

            // Resolves the test name and version to TST_ID, which every later insert refers to.
            STFSQLUtil.addSTFTestQuery(stmt, name, version, TST_ID, 666,
                                       "Desc");

            // Lock, max-id query, insert and unlock are scripted in this order, the order save is
            // expected to run them in.
            stmt.addExpectedUpdate("lock tables STFResult write", 1);

            // The max-id query is limited to the laboratory's id range; returning newId - 1 makes
            // save allocate newId, so newId 5 gets a max row of 4.
            String qStr = "select max(stf_result_id) from STFResult where" +
                " stf_result_id>=" + lab.getMinimumId() +
                " and stf_result_id<=" + lab.getMaximumId();
            Object keys[] = new Object[] { new Integer(newId - 1) };
            stmt.addExpectedQuery(qStr, "MaxId", keys);

            int prodId = (domTest ? DOM_PROD_ID : MAINBD_PROD_ID);

            // Flags go into the SQL as 1 or 0, so passed=true with runnable=false gives ",1,0,".
            int intPassed = (passed ? 1 : 0);
            int intRunnable = (runnable ? 1 : 0);

            String rsltCre =
                "insert into STFResult" +
                "(stf_result_id,prod_id,tech_id,stf_test_id," +
                "date_tested,passed,runnable,temp)" +
                "values(" +
                newId + "," + prodId + "," + TECH_ID + "," + TST_ID + "," +
                tsText + "," + intPassed + "," + intRunnable + "," + temp + ")";
            stmt.addExpectedUpdate(rsltCre, 1);

            stmt.addExpectedUpdate("unlock tables", 1);

            String xmlCre = "insert into STFResultXML(stf_result_id,text)" +
                "values(" + newId + "," + DOMProdTestUtil.quoteString(xml) +
                ")";
            stmt.addExpectedUpdate(xmlCre, 1);

            String tmpQry = "select p.stf_param_id,p.name,p.description," +
                "p.stf_paramtype_id,p.is_output,p.default_value," +
                "p.min_value,p.max_value from STFTestParameter tp,STFParameter p" +
                " where tp.stf_test_id=" + TST_ID +
                " and tp.stf_param_id=p.stf_param_id" +
                " order by p.stf_param_id";

            // One row per parameter, in the column order of tmpQry; description, default, min and
            // max are null because save does not need them here.
            MockResultSet rs = new MockResultSet("loadParams");
            for (int i = 0; i < params.length; i++) {
                rs.addActualRow(new Object[] {
                    new Integer(params[i].id),
                    params[i].name,
                    null,
                    new Integer(params[i].type),
                    (params[i].isOutput ? Boolean.TRUE : Boolean.FALSE),
                    null, null, null });

                // type 6 values are split on whitespace, one row per element
                if (params[i].type != 6) {
                    String rsltParamCre =
                        "insert into STFResultParameter" +
                        "(stf_result_id,stf_param_id,value,value_index)" +
                        "values(" +
                        newId + "," + params[i].id + "," +
                        DOMProdTestUtil.quoteString(params[i].value) + ",1)";
                    stmt.addExpectedUpdate(rsltParamCre, 1);
                } else {
                    // StringTokenizer splits on whitespace, so the value "1 2 3" of a type 6
                    // parameter becomes three rows with value_index 1, 2 and 3, while a type 4
                    // parameter with the same value is stored whole at index 1.
                    StringTokenizer tok = new StringTokenizer(params[i].value);
                    int idx = 1;
                    while (tok.hasMoreTokens()) {
                        String rsltParamCre =
                            "insert into STFResultParameter" +
                            "(stf_result_id,stf_param_id,value,value_index)" +
                            "values(" +
                            newId + "," + params[i].id + "," +
                            DOMProdTestUtil.quoteString(tok.nextToken()) +
                            "," + (idx++) + ")";
                        stmt.addExpectedUpdate(rsltParamCre, 1);
                    }
                }
            }
            stmt.addExpectedQuery(tmpQry, rs);

            // Only the success path moves the expected id off BMJ_ID.
            expectedId = newId;
        }

        STFResult result = new STFResult(name, xml);
        result.setBoardId(boardId);
        result.setVersion(version);
        result.setRunnable(runnable);
        result.setPassed(passed);

        // The null check lets the failure case with no parameters still build a result.
        for (int i = 0; params != null && i < params.length; i++) {
            result.addParameter(params[i].name, params[i].value);
        }

        // ProductType is loaded at most once per run, and only a save that gets past validation
        // reaches that load, so its queries are scripted only on the success path; clearing the
        // flag stops later calls from scripting them again.
        if (needProdTypes && expectedId == newId) {
            // need to load ProductType table
            MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID,
                                              MAINBD_TYPE_ID);
            needProdTypes = false;
        }

        // Exceptions of the expected kind are swallowed and clear their flag; any other exception
        // is rethrown and fails the test.
        try {
            result.save(stmt, lab, TECH_ID, BMJ_ID, domTest, today, temp);
        } catch (SQLException se) {
            if (!tryException) {
                throw se;
            }

            tryException = false;
        } catch (DOMProdTestException pe) {
            if (!needProdError) {
                throw pe;
            }

            needProdError = false;
        }

        // A flag still set means the expected exception never came; otherwise the id is compared,
        // which for a rejected save must still be BMJ_ID.
        if (tryException) {
            throw new Error("Didn't get expected SQLException");
        } else if (needProdError) {
            throw new Error("Didn't get expected DOMProdTestException");
        } else if (result.getId() != expectedId) {
            throw new Error("Expected result ID " + expectedId +
                            ", got " + result.getId() + " for " +
                            result);
        }

        // verify reports any scripted statement that save never issued.
        stmt.close();
        stmt.verify();

        return needProdTypes;
    }

    protected void setUp()
        throws DOMProdTestException, IOException
    {
        // A new MockDOMProdTestDB is built before each test; the instance is not kept, so only its
        // construction matters.
        new MockDOMProdTestDB();
    }

    public static Test suite()
    {
        return new TestSuite(STFResultTest.class);
    }

    /**
     * A new result keeps the name and XML it was given, has null board ID, description and
     * version, is neither complete nor passed, and yields an empty, non-null parameter iterator.
     */
    public void testInitial()
    {
        String name = "foo";
        String xml = "<bogus>bad XML</bogus>";

        STFResult result = new STFResult(name, xml);

        assertEquals("Bad name", name, result.getName());
        assertEquals("Bad XML", xml, result.getXML());

        assertNull("Initial board ID was not null", result.getBoardId());
        assertNull("Initial description was not null",
                   result.getDescription());
        assertNull("Initial version was not null", result.getVersion());

        assertFalse("Initial result is already complete", result.isComplete());
        assertFalse("Initial result has already passed", result.isPassed());

        Iterator iter = result.getParameters();
        assertNotNull("Initial parameter iterator was null", iter);
        assertFalse("Initial result has parameter(s)", iter.hasNext());
    }

    public void testSet()
    {
        STFResult result = new STFResult("bar", "<xml>stuff</xml>");

        checkSet(result, "boardId", "description", "version", true);
        checkSet(result, null, null, null, false);

        // Empty and single-space strings are stored as given, not turned into null.
        checkSet(result, "", "", "", true);

        checkSet(result, " ", " ", " ", true);
    }

    /**
     * Runs all 16 combinations; a result is complete only with a non-null name, board ID and
     * version plus at least one parameter, and the null XML never affects this.
     */
    public void testComplete()
    {
        for (int n = 0; n < 2; n++) {
            String name = (n == 0 ? null : "xxx");

            for (int b = 0; b < 2; b++) {
                String boardId = (b == 0 ? null : "xxx");

                for (int v = 0; v < 2; v++) {
                    String version = (v == 0 ? null : "xxx");

                    for (int p = 0; p < 2; p++) {
                        STFResult result = new STFResult(name, null);
                        result.setBoardId(boardId);
                        result.setVersion(version);

                        if (p > 0) {
                            result.addParameter("xxx", "yyy");
                        }

                        boolean expic =
                            (name != null && boardId != null &&
                             version != null && p > 0);

                        assertEquals("Bad 'complete' status for name " + name +
                                     " boardId " + boardId +
                                     " version " + version +
                                     (p > 0 ? " with params" : " no params"),
                                     expic, result.isComplete());
                    }
                }
            }
        }
    }

    /**
     * addParameter returns false and stores nothing when the name or value is null, and returns
     * false when the same name and value are added again.
     */
    public void testParams()
    {
        STFResult result = new STFResult(null, null);

        assertFalse("Initial result has parameter(s)", result.hasParameters());
        assertFalse("Added null name", result.addParameter(null, "b"));
        assertFalse("Added null value", result.addParameter("a", null));
        assertFalse("Added null name and value", result.addParameter(null, null));
        assertFalse("Bogus parameter(s) added", result.hasParameters());

        assertTrue("Couldn't add initial param", result.addParameter("a", "b"));
        assertTrue("Initial parameter not found", result.hasParameters());

        assertFalse("Re-added initial param", result.addParameter("a", "b"));
        assertTrue("Initial parameter not found", result.hasParameters());
    }

    public void testSaveOne()
        throws DOMProdTestException, SQLException
    {
        // ProductType may already be loaded by an earlier test in the same JVM, and then its
        // queries must not be scripted.
        boolean needProdTypes = (! ProductType.isInitialized());

        // Increases once per saveResult call; the loops make 2*2*2*2*2*2*3*2 = 384 calls, so the
        // ids run from 1 to 384.
        int newId = 1;

        for (int n = 0; n < 2; n++) {
            String name = (n == 0 ? null : "tstX");

            for (int x = 0; x < 2; x++) {
                String xml = (x == 0 ? null : "<xml />");

                for (int b = 0; b < 2; b++) {
                    String boardId = (b == 0 ? null : "bdX");

                    for (int v = 0; v < 2; v++) {
                        String version = (v == 0 ? null : "0.0");

                        for (int p = 0; p < 2; p++) {
                            boolean passed = (p == 0 ? false : true);

                            for (int r = 0; r < 2; r++) {
                                boolean runnable = (r == 0 ? false : true);

                                for (int m = 0; m < 3; m++) {
                                    ParamData pdata[];

                                    // Case 0 gives no parameters, so save must fail; case 1 gives
                                    // a single type 5 value; case 2 pairs a type 4 value with a
                                    // type 6 value that is split into elements.
                                    switch (m) {
                                    case 0:
                                        pdata = null;
                                        break;
                                    case 1:
                                    {
                                        int uType = 5;
                                        pdata = new ParamData[] {
                                            new ParamData(888, "paramName", "1",
                                                          uType, true),
                                        };
                                        break;
                                    }
                                    default:
                                    {
                                        int sType = 4;
                                        int aType = 6;
                                        pdata = new ParamData[] {
                                            new ParamData(889, "p1", "1 2 3",
                                                          sType, false),
                                            new ParamData(890, "p2", "1 2 3",
                                                          aType, true),
                                        };
                                        break;
                                    }
                                    }

                                    // Each combination is saved once as a main-board test and once
                                    // as a DOM test, which differ only in the lookup queries and
                                    // the prod_id written.
                                    for (int d = 0; d < 2; d++) {
                                        boolean domTest = (d != 0);

                                        needProdTypes =
                                            saveResult(name, xml, boardId,
                                                       version, passed,
                                                       runnable, pdata,
                                                       domTest, needProdTypes,
                                                       newId++);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The query is scripted with null in place of rows; listByDate must still return a non-null
     * iterator with no elements.
     */
    public void testListByDateBad()
        throws SQLException
    {
        final int numListed = 3;

        MockStatement stmt = new MockStatement();

        String qstr;
        // The limit clause comes from the count given to listByDate, here 3; rows are newest
        // first, with ties ordered by descending id.
        qstr = "select r.stf_result_id,tt.name,t.version," +
            "p.hardware_serial,r.date_tested,r.temp,r.passed,r.runnable" +
            " from STFResult r,Product p,STFTest t,STFTestType tt" +
            " where r.prod_id=p.prod_id" +
            " and r.stf_test_id=t.stf_test_id" +
            " and t.stf_testtype_id=tt.stf_testtype_id" +
            " order by r.date_tested desc,r.stf_result_id desc" +
            " limit 3";

        stmt.addExpectedQuery(qstr, "Bad ListByDate", null);

        Iterator iter = STFResult.listByDate(stmt, 3);
        assertNotNull("Null iterator", iter);

        int actualListed = 0;
        while (iter.hasNext()) {
            iter.next();
            actualListed++;
        }

        assertEquals("Bad list length", 0, actualListed);

        stmt.close();
        stmt.verify();
    }

    public void testListByDateGood()
        throws SQLException
    {
        final int numListed = 3;

        // ResultData(i) supplies the field values of row i, and later serves as the expected
        // object for that row.
        ResultData expectedList[] = new ResultData[numListed];
        for (int i = 0; i < numListed; i++) {
            expectedList[i] = new ResultData(i);
        }

        MockResultSet rs = new MockResultSet("Good ListByDate");

        for (int i = 0; i < numListed; i++) {
            // Columns follow the select list: id, test name, version, hardware serial, date,
            // temperature, passed, runnable.
            rs.addActualRow(new Object[] {
                new Integer(expectedList[i].id),
                expectedList[i].name,
                expectedList[i].version,
                expectedList[i].boardId,
                expectedList[i].dateTested,
                new Double(expectedList[i].temp),
                (expectedList[i].passed ? Boolean.TRUE : Boolean.FALSE),
                (expectedList[i].runnable ? Boolean.TRUE : Boolean.FALSE) });
        }

        MockStatement stmt = new MockStatement();

        String qstr;
        qstr = "select r.stf_result_id,tt.name,t.version," +
            "p.hardware_serial,r.date_tested,r.temp,r.passed,r.runnable" +
            " from STFResult r,Product p,STFTest t,STFTestType tt" +
            " where r.prod_id=p.prod_id" +
            " and r.stf_test_id=t.stf_test_id" +
            " and t.stf_testtype_id=tt.stf_testtype_id" +
            " order by r.date_tested desc,r.stf_result_id desc" +
            " limit 3";

        stmt.addExpectedQuery(qstr, rs);

        Iterator iter = STFResult.listByDate(stmt, 3);
        assertNotNull("Null iterator", iter);

        int actualListed = 0;
        while (iter.hasNext()) {
            STFResult result = (STFResult) iter.next();
            // assertEquals calls the ResultData's equals with the STFResult, so it is that class's
            // comparison that decides a match; results must come back in row order.
            assertEquals("Didn't match result#" + actualListed,
                         expectedList[actualListed], result);
            actualListed++;
        }

        assertEquals("Bad list length", numListed, actualListed);

        stmt.close();
        stmt.verify();
    }

    /**
     * Runs the whole suite with the JUnit text runner.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
