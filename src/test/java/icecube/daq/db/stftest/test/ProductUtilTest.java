/*
 * Checks ProductUtil's mainboard and DOM lookups and inserts against scripted database replies. In
 * each test, MockRun.prepare is called before a MockRun is built and handed to a new ProductUtil.
 * A MockStatement is then registered with MockRun.addActualStatement and loaded through the
 * MockSQLUtil helpers and addExpectedQuery/addExpectedUpdate with the statements ProductUtil is
 * expected to issue. The test then calls one ProductUtil method and checks its return value or
 * exception message. setUp and tearDown wrap every test with MockRun.initStatic and
 * MockRun.verifyStatic.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Technician;
import icecube.daq.db.domprodtest.test.MockSQLUtil;
import icecube.daq.db.domprodtest.test.MockStatement;
import icecube.daq.db.stftest.ProductUtil;

import java.io.IOException;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test ProductUtil class.
 */
public class ProductUtilTest
    extends TestCase
{
    /**
     * The hardware serial is the key every test passes to ProductUtil; the two tag serials are
     * what the scripted rows carry and what the lookups should return.
     */
    private static final String MB_HARD_SERIAL = "12345678";
    private static final String MB_TAG_SERIAL = "54321";
    private static final String DOM_TAG_SERIAL = "XX401P0001";
    /**
     * MB_PROD_ID and LAB_ID feed the scripted mainboard row; NEW_PROD_ID is the id ProductUtil
     * should pick for a newly inserted product.
     */
    private static final int MB_PROD_ID = 666;
    private static final int LAB_ID = 654;
    private static final int NEW_PROD_ID = 678;

    /**
     * Constructor.
     */
    public ProductUtilTest(String name)
    {
        super(name);
    }

    /**
     * JUnit 3 runs this before each test method, so every test starts from freshly initialised
     * MockRun static state.
     */
    protected void setUp()
    {
        MockRun.initStatic();
    }

    /**
     * Return the collection of tests.
     *
     * @return test cases
     */
    public static Test suite()
    {
        // The Class object is looked up on the first call and cached in testClass, so later calls
        // skip Class.forName.
        return new TestSuite(testClass == null ?
                             (testClass = loadClass("icecube.daq.db.stftest.test.ProductUtilTest")) :
                             testClass);
    }

    protected void tearDown()
    {
        // Runs after each test method, even one that failed, so MockRun's static expectations are
        // checked once per test.
        MockRun.verifyStatic();
    }

    public void testVerifyMBFalse()
        throws DOMProdTestException, IOException, SQLException
    {
        // prepare comes before the MockRun constructor in every test here, and the statement is
        // registered only after the run exists.
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        // In these tests 5 is the product type id used for mainboard rows and 2 the one used for
        // DOM rows; the expected inserts below use those same values.
        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        // A null tag serial scripts a mainboard row with no tag, which verifyMainboardId must
        // report as false.
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, null);

        assertFalse("Didn't expect verifyMainboardId to succeed",
                    util.verifyMainboardId(MB_HARD_SERIAL));
    }

    public void testVerifyMBTrue()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        // The same row with MB_TAG_SERIAL as its tag makes verification succeed.
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, MB_TAG_SERIAL);

        assertTrue("Didn't expect verifyMainboardId to fail",
                   util.verifyMainboardId(MB_HARD_SERIAL));
    }

    public void testVerifyDOMNoMB()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        // Only the mainboard row is scripted, without a tag, so verifyDOMId must return false.
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, null);

        assertFalse("Didn't expect verifyDOMId to succeed",
                    util.verifyDOMId(MB_HARD_SERIAL));
    }

    public void testVerifyDOMNoDOM()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        // The final null leaves the DOM without a tag serial even though the mainboard has one,
        // and that alone should make verification fail.
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID, null);

        assertFalse("Didn't expect verifyDOMId to succeed",
                    util.verifyDOMId(MB_HARD_SERIAL));
    }

    public void testVerifyDOMTrue()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        // Passing DOM_TAG_SERIAL as the last argument supplies the tagged DOM row that verifyDOMId
        // needs to return true.
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID,
                                  DOM_TAG_SERIAL);

        assertTrue("Didn't expect verifyDOMId to fail",
                    util.verifyDOMId(MB_HARD_SERIAL));
    }

    public void testGetMBTagBad()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, null);

        // With no tag on the board, getMainboardTagSerial is expected to return the hardware
        // serial it was given.
        assertEquals("Didn't expect getMainboardTagSerial to succeed",
                     MB_HARD_SERIAL, util.getMainboardTagSerial(MB_HARD_SERIAL));
    }

    public void testGetMBTagGood()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, MB_TAG_SERIAL);

        // When a tag exists, the tag serial is returned in place of the hardware serial.
        assertEquals("Didn't expect getMainboardTagSerial to fail",
                     MB_TAG_SERIAL, util.getMainboardTagSerial(MB_HARD_SERIAL));
    }

    public void testGetDOMTagNoDOM()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID, null);

        // Missing DOM tag: getDOMTagSerial is expected to fall back to the hardware serial.
        assertEquals("Didn't expect getDOMTagSerial to succeed",
                     MB_HARD_SERIAL, util.getDOMTagSerial(MB_HARD_SERIAL));
    }

    public void testGetDOMTagNoMB()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, null);

        assertEquals("Didn't expect getDOMTagSerial to succeed",
                     MB_HARD_SERIAL, util.getDOMTagSerial(MB_HARD_SERIAL));
    }

    public void testGetDOMTagGood()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID,
                                  DOM_TAG_SERIAL);

        // Both rows tagged: the DOM tag serial is returned.
        assertEquals("Didn't expect getDOMTagSerial to fail",
                     DOM_TAG_SERIAL, util.getDOMTagSerial(MB_HARD_SERIAL));
    }

    public void testAddMainbdExisting()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, MB_TAG_SERIAL);

        // No fail() follows the call, so this test passes when addMainboard returns normally or
        // throws with exactly the "already exists" message.
        try {
            util.addMainboard(MB_HARD_SERIAL, MB_TAG_SERIAL);
        } catch (DOMProdTestException dpte) {
            String errMsg = "Mainboard " + MB_HARD_SERIAL +
                " already exists in database";
            assertTrue("Unrecognized exception: " + dpte.getMessage(),
                       dpte.getMessage().equals(errMsg));
        }
    }

    public void testAddMainbdXXX()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, null);

        // The existence check ProductUtil is expected to run first: the quoted hardware serial
        // plus the mainboard type id 5.
        String checkMBStr = "select prod_id,tag_serial" +
            " from Product" +
            " where hardware_serial=" +
            DOMProdTestUtil.quoteString(MB_HARD_SERIAL) +
            " and prodtype_id=" + 5;
        // A null row means the mainboard is not found, which lets the insert path go ahead.
        stmt.addExpectedQuery(checkMBStr, "CheckMB", null);

        // lock table
        stmt.addExpectedUpdate("lock tables Product write", 1);

        // The lab's id range bounds the max(prod_id) query, so new ids are taken only from that
        // lab's block.
        Laboratory lab = run.getLaboratory();

        String maxProdIdQry = "select max(prod_id) from Product" +
            " where prod_id>=" + lab.getMinimumId() +
            " and prod_id<=" + lab.getMaximumId();
        // The scripted maximum is 677 (NEW_PROD_ID - 1), so the insert below expects prod_id 678,
        // one past the maximum.
        stmt.addExpectedQuery(maxProdIdQry, "Max Prod ID Query",
                              new Object[] { new Integer(NEW_PROD_ID - 1) });

        // The mainboard insert lists both hardware_serial and tag_serial; the DOM insert further
        // down has no hardware_serial column.
        String insertProd = "insert into Product" +
            "(prod_id,prodtype_id,lab_id,hardware_serial,tag_serial)" +
            "values(" +
            NEW_PROD_ID + "," +
            5 + "," +
            3 + "," +
            DOMProdTestUtil.quoteString(MB_HARD_SERIAL) + "," +
            DOMProdTestUtil.quoteString(MB_TAG_SERIAL) + ")";
        stmt.addExpectedUpdate(insertProd, 1);

        // The expected sequence is lock, read max id, insert, unlock, in that order.
        stmt.addExpectedUpdate("unlock tables", 1);

        try {
            util.addMainboard(MB_HARD_SERIAL, MB_TAG_SERIAL);
        } catch (DOMProdTestException dpte) {
            String errMsg = "Mainboard " + MB_HARD_SERIAL +
                " already exists in database";
            assertTrue("Unrecognized exception: " + dpte.getMessage(),
                       dpte.getMessage().equals(errMsg));
        }
    }


    public void testAddDOMNoMainBd()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addMainBoardQuery(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID,
                                      LAB_ID, null);

        // This call must throw; fail() reports a test failure if it returns normally.
        try {
            util.addDOM(MB_HARD_SERIAL, DOM_TAG_SERIAL);
            fail("Shouldn't succeed if mainbd entry does not exist");
        } catch (DOMProdTestException dpte) {
            // The message must match exactly, including the serial appended at the end.
            String errMsg = "Couldn't find main board entry for serial #" +
                MB_HARD_SERIAL;
            assertTrue("Unrecognized exception: " + dpte.getMessage(),
                       dpte.getMessage().equals(errMsg));
        }
    }

    public void testAddDOMExisting()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID,
                                  DOM_TAG_SERIAL);

        // Here the DOM row already carries DOM_TAG_SERIAL, so addDOM must refuse to add it again.
        try {
            util.addDOM(MB_HARD_SERIAL, DOM_TAG_SERIAL);
            fail("Shouldn't succeed if DOM already exists");
        } catch (DOMProdTestException dpte) {
            String errMsg = "DOM " + DOM_TAG_SERIAL +
                " already exists in database";
            assertTrue("Unrecognized exception: " + dpte.getMessage(),
                       dpte.getMessage().equals(errMsg));
        }
    }

    public void testAddDOMBadTag()
        throws DOMProdTestException, IOException, SQLException
    {
        // A tag that differs from DOM_TAG_SERIAL; addDOM must reject it with "Bad DOM serial
        // number" followed by the tag.
        final String domBadTag = "99999";

        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        // The null DOM tag rules out the "already exists" branch, so only the tag check can raise
        // the exception.
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID, null);

        try {
            util.addDOM(MB_HARD_SERIAL, domBadTag);
            fail("Shouldn't succeed if bad tag is specified");
        } catch (DOMProdTestException dpte) {
            String errMsg = "Bad DOM serial number " + domBadTag;
            assertTrue("Unrecognized exception: " + dpte.getMessage(),
                       dpte.getMessage().equals(errMsg));
        }
    }

    public void testAddDOMSuccess()
        throws DOMProdTestException, IOException, SQLException
    {
        MockRun.prepare();
        MockRun run = new MockRun();
        ProductUtil util = new ProductUtil(run);

        MockStatement stmt = new MockStatement();
        MockRun.addActualStatement(stmt);

        MockSQLUtil.addProductTypeQueries(stmt, 2, 5);
        MockSQLUtil.addDOMQueries(stmt, 5, MB_HARD_SERIAL, MB_PROD_ID, LAB_ID,
                                  MB_TAG_SERIAL, 2, NEW_PROD_ID,
                                  null);

        // lock table
        stmt.addExpectedUpdate("lock tables Product write", 1);

        Laboratory lab = run.getLaboratory();
        // The DOM's product row is inserted with type id 2, not the mainboard's 5.
        int prodtypeId = 2;

        String maxProdIdQry = "select max(prod_id) from Product" +
            " where prod_id>=" + lab.getMinimumId() +
            " and prod_id<=" + lab.getMaximumId();
        // The scripted maximum is 677 again, so the new DOM product is expected to get id 678.
        stmt.addExpectedQuery(maxProdIdQry, "Max Prod ID Query",
                              new Object[] { new Integer(NEW_PROD_ID - 1) });

        // Only the tag serial identifies the DOM; no hardware_serial is written.
        String insertProd = "insert into Product" +
            "(prod_id,prodtype_id,lab_id,tag_serial)" +
            "values(" +
            NEW_PROD_ID + "," +
            prodtypeId + "," +
            3 + "," +
            DOMProdTestUtil.quoteString(DOM_TAG_SERIAL) + ")";
        stmt.addExpectedUpdate(insertProd, 1);

        stmt.addExpectedUpdate("unlock tables", 1);

        // newAsmId is 654 (reusing LAB_ID's value), and the max(assem_id) reply of 653 below is
        // what leads to it.
        final int newAsmId = LAB_ID;

        // The expected Assembly row records this technician's id and the current time from now().
        Technician tech = run.getTechnician();

        // The Assembly table gets its own lock, max, insert and unlock cycle after the Product
        // cycle has been unlocked.
        stmt.addExpectedUpdate("lock tables Assembly write", 1);

        String maxAsmIdQry = "select max(assem_id) from Assembly" +
            " where assem_id>=" + lab.getMinimumId() +
            " and assem_id<=" + lab.getMaximumId();
        stmt.addExpectedQuery(maxAsmIdQry, "Max Asm ID Query",
                              new Object[] { new Integer(newAsmId - 1) });

        String insertAsm = "insert into Assembly" +
            "(assem_id,prod_id,tech_id,datetime)" +
            "values(" +
            newAsmId + "," +
            NEW_PROD_ID + "," +
            tech.getId() + "," +
            "now()" +
            ")";
        stmt.addExpectedUpdate(insertAsm, 1);

        stmt.addExpectedUpdate("unlock tables", 1);

        // This row links the new assembly to the existing mainboard's product id 666.
        String insertAP = "insert into AssemblyProduct" +
            "(assem_id,prod_id)values(" + newAsmId +
            ","+MB_PROD_ID+")";
        stmt.addExpectedUpdate(insertAP, 1);

        // No assertion follows: the test passes if addDOM returns without throwing, and tearDown
        // then runs MockRun.verifyStatic.
        util.addDOM(MB_HARD_SERIAL, DOM_TAG_SERIAL);
    }

    /**
     * Main routine which runs text test in standalone mode.
     *
     * @param args the arguments
     */
    public static final void main(String[] args) {
        // Allows the suite to be run from the command line with JUnit's text runner.
        TestRunner.run(suite());
    }

    /**
     * Load the named class and return its <tt>Class</tt> object.
     *
     * @param className class name
     *
     * @return <tt>Class</tt> object
     */
    static Class loadClass(String className)
    {
        try {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so suite()
            // needs no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the cached Class for suite(); it is null until the first call.
     */
    static Class testClass;
}
