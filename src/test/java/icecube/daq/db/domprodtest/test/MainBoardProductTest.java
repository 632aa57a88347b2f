/*
 * Exercises MainBoardProduct's constructor and its static create method against a MockStatement
 * that is loaded, before each call, with the exact SQL text and rows the code is expected to issue
 * and read. Each test first queues the product-type lookups, then the product queries and updates
 * in the order they must run, and ends with close and verify so the mock can check that its script
 * was followed. Bad arguments are expected to raise DOMProdTestException, and a scripted update
 * that reports no rows changed is expected to raise SQLException.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MainBoardProductTest extends TestCase
{
    /**
     * Type IDs that the mocked product-type queries report for DOM and main board; the main-board
     * ID appears in every Product query these tests expect.
     */
    private static final int DOM_TYPE_ID = 1;
    private static final int MAINBD_TYPE_ID = 2;

    /**
     * Product ID returned by the lookups and the ID the insert in testCreate must use: the mocked
     * max(prod_id) is MAINBD_ID - 1 = 431, so the next ID is 432.
     */
    private static final int MAINBD_ID = 432;
    private static final int DOM_ID=444;
    private static final int ASSEM_ID=7;

    private static final String MAINBD_TAG = "V01 23";

    public MainBoardProductTest(String name)
    {
        super(name);
    }

    protected void setUp()
    {
        // Resets ProductType's static state before each test, so no test depends on lookups made
        // by an earlier one.
        ProductType.clearStatic();
    }

    public static Test suite() {
        return
          new TestSuite(MainBoardProductTest.class);
    }

    public void testConstructorNull()
        throws DOMProdTestException, SQLException
    {
        try {
            // Both the statement and the serial number are null, and the constructor must reject
            // this with DOMProdTestException.
            new MainBoardProduct(null, null);
            fail("Shouldn't succeed with null serial number");
        } catch (DOMProdTestException dpte) {
            // expected this to fail, so ignore exception
        }
    }

    public void testConstructorBad()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID,
                                          MAINBD_TYPE_ID);

        String serNum = "12345";
        // The row for serial 12345 is queued with a null last argument, and construction from that
        // row must throw DOMProdTestException.
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, 100, null);

        try {
            new MainBoardProduct(stmt, "12345");
            fail("Expected unknown serial number to fail");
        } catch (DOMProdTestException dpte) {
            // expected this to fail, so ignore exception
        }

        stmt.close();
        stmt.verify();
    }

    public void testConstructorGood()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID,
                                          MAINBD_TYPE_ID);

        String serNum = "12345";
        // The query must match what the constructor builds character for character, including the
        // spacing and the quotes around the serial.
        String mbQry = "select prod_id,lab_id,tag_serial from Product" +
            " where prodtype_id=" + MAINBD_TYPE_ID +
            " and hardware_serial='12345'";

        // Row values are given in the select's column order (prod_id, lab_id, tag_serial), and
        // getId must return the first.
        stmt.addExpectedQuery(mbQry, "MainBd", new Object[] {
                new Integer(MAINBD_ID), new Integer(100), MAINBD_TAG});

        assertEquals("Bad MainBoard ID",
                     MAINBD_ID,
                     new MainBoardProduct(stmt, "12345").getId());

        stmt.close();
        stmt.verify();
    }

    public void testBadCreate()
        throws DOMProdTestException, SQLException
    {
        // These serials are 3, 8 and 13 characters long and all must be rejected, unlike the
        // 12-character serial that testCreate accepts.
        String[] badSer = new String[] { "123", "abcdefgh", "0123456789abc" };

        MockStatement stmt = new MockStatement();

        try {
            // With both the lab and the serial null, the lab check must fail first; the next call
            // supplies a lab so that the serial check is reached.
            MainBoardProduct.create(stmt, null, null);
            fail("Expected null lab to fail");
        } catch (DOMProdTestException dpte) {
            // expected this to fail, so ignore exception
        }

        Laboratory lab = FakeUtil.fakeLab(stmt);

        try {
            MainBoardProduct.create(stmt, lab, null);
            fail("Expected null serial number to fail");
        } catch (DOMProdTestException dpte) {
            // expected this to fail, so ignore exception
        }

        for (int i = 0; i < badSer.length; i++) {
            try {
                MainBoardProduct.create(stmt, lab, badSer[i]);
                fail("Expected bad serial number " + badSer[i] +
                     " to fail");
            } catch (DOMProdTestException dpte) {
                // expected this to fail, so ignore exception
            }
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreate()
        throws DOMProdTestException, SQLException
    {
        final String serNum = "1234567890ab";

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        Laboratory lab = FakeUtil.fakeLab(stmt);

        // create is expected to lock Product, read the highest ID in the lab's range, insert the
        // new row and then unlock, in exactly that order.
        stmt.addExpectedUpdate("lock tables Product write", 1);

        String qStr1 = "select max(prod_id) from Product where prod_id>=" +
            lab.getMinimumId() + " and prod_id<=" + lab.getMaximumId();

        // The highest existing ID is MAINBD_ID - 1, so create must choose 431 + 1 = 432 for the
        // insert below.
        Object[] qryObjs = new Object[] { new Integer(MAINBD_ID - 1) };
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);

        String uStr =
            "insert into Product(prod_id,prodtype_id,lab_id,hardware_serial)" +
            "values(" + MAINBD_ID + "," + MAINBD_TYPE_ID + "," + lab.getId() +
            ",'" + serNum + "')";

        // An update count of 0 makes this first create throw SQLException, and the unlock queued
        // after it means the lock must still be released on that path.
        stmt.addExpectedUpdate(uStr, 0);

        stmt.addExpectedUpdate("unlock tables", 1);

        try {
            MainBoardProduct.create(stmt, lab, serNum);
            fail("Expected bad update to fail");
        } catch (SQLException se) {
            // expected this to fail, so ignore exception
        }

        // The second pass replays the same script with an update count of 1, so this time create
        // must succeed.
        stmt.addExpectedUpdate("lock tables Product write", 1);

        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);

        stmt.addExpectedUpdate(uStr, 1);

        stmt.addExpectedUpdate("unlock tables", 1);

        MainBoardProduct.create(stmt, lab, serNum);

        stmt.close();
        stmt.verify();
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
