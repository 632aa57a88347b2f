/*
 * Exercises the DOMProduct constructors and its create and getAssemblyId methods against a
 * MockStatement loaded beforehand with the exact SQL text DOMProduct is expected to send, plus the
 * row or update count each statement returns. Each test builds a fresh MockStatement and queues
 * the product-type lookups through MockSQLUtil. It then queues the mainboard, DOM or insert
 * statements in the order DOMProduct issues them, and ends with close and verify. Failure cases
 * script a null row or a zero update count and expect DOMProdTestException or SQLException.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.domprodtest.Technician;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * DOMProduct class tester.
 *
 */
public class DOMProductTest
    extends TestCase
{
    // ID of fake DOM product type
    private static final int DOM_TYPE_ID = 1;
    // ID of fake mainboard product type
    private static final int MAINBD_TYPE_ID = 2;

    // ID of fake mainboard
    private static final int MAINBD_ID = 432;
    // ID of fake DOM
    private static final int DOM_ID = MAINBD_ID + 12;
    // ID of fake assembly
    private static final int ASSEM_ID = 7;

    // arbitrary mainboard tag serial number
    private static final String MAINBD_TAG = "V01 23";
    // arbitrary good DOM tag serial number
    private static final String DOM_TAG = "XX401P0001";

    /**
     * Create a DOMProduct test fixture.
     */
    public DOMProductTest(String name)
    {
        super(name);
    }

    /**
     * Runs before every test method.
     */
    protected void setUp()
    {
        // Resets ProductType's static state so a test does not start with product types loaded by
        // an earlier test, which would leave that test's queued product-type queries unconsumed.
        ProductType.clearStatic();
    }

    /**
     * Get this test suite.
     *
     * @return the test suite
     */
    public static Test suite()
    {
        // JUnit 3 builds the suite by reflection from every public test method of this class.
        return new TestSuite(DOMProductTest.class);
    }

    /**
     * Test building a DOMProduct object with null parameters.
     */
    public void testConstructorNull()
        throws DOMProdTestException, SQLException
    {
        try {
            // The statement is null and no SQL is queued, so the null serial must be rejected
            // before any database access; the cast selects the (statement, String) overload.
            DOMProduct prod = new DOMProduct(null, (String) null);
            fail("Shouldn't succeed with null serial number");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }
    }

    /**
     * Test building DOMProduct object refers to an unknown mainboard.
     */
    public void testMBConstructorBadMB()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        // Product-type lookups for DOM type 1 and mainboard type 2 are queued ahead of the
        // mainboard lookup.
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // first, test an unknown mainboard
        String mbHardSerial = "12345";
        // Passing null in place of the mainboard tag scripts the lookup for hardware serial
        // "12345" to find no mainboard.
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, FakeUtil.LAB_ID, null);

        try {
            // The two-argument form treats "12345" as a mainboard hardware serial and derives the
            // DOM from it.
            DOMProduct prod = new DOMProduct(stmt, "12345");
            fail("Expected unknown serial number to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        // Verification follows close so the mock can check that every queued statement was used.
        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object refers to an unknown DOM.
     */
    public void testMBConstructorBadDOM()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // next, test a known mainboard with an unknown DOM
        //
        String mbHardSerial = "12345";
        // A DOM ID of -1 with a null DOM tag scripts a known mainboard that has no DOM assembled
        // with it.
        MockSQLUtil.addDOMQueries(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, FakeUtil.LAB_ID, 
                                      MAINBD_TAG, DOM_TYPE_ID, -1, null);

        try {
            DOMProduct prod = new DOMProduct(stmt, "12345");
            fail("Expected unknown DOM to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object refers to a known mainboard.
     */
    public void testMBConstructorGood()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // Now test a known mainboard with a known DOM
        //
        String mbHardSerial = "12345";
        // The same lookups now resolve to DOM 444 with tag DOM_TAG.
        MockSQLUtil.addDOMQueries(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, FakeUtil.LAB_ID,
                                      MAINBD_TAG, DOM_TYPE_ID, DOM_ID, DOM_TAG);

        DOMProduct prod = new DOMProduct(stmt, "12345");

        // The product's ID is the DOM's, 444, not the mainboard's 432.
        assertEquals("Bad DOM ID", DOM_ID, prod.getId());

        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object refers to an unknown mainboard.
     */
    public void testMBDomConstructorBadMB()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // first, test an unknown mainboard
        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, FakeUtil.LAB_ID, null);

        try {
            // The three-argument form takes the mainboard hardware serial plus the expected DOM
            // tag.
            DOMProduct prod = new DOMProduct(stmt, "12345", DOM_TAG);
            fail("Expected unknown serial number to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object refers to an unknown DOM.
     */
    public void testMBDomConstructorBadDOM()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // next, test a known mainboard with an unknown DOM
        //
        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, FakeUtil.LAB_ID, MAINBD_TAG);

        // This text must match DOMProduct's query character for character. It finds the newest
        // assembly of type 1 whose AssemblyProduct row links mainboard 432 and whose tag matches,
        // for example "...prodtype_id=1 and ap.prod_id=432...".
        StringBuffer dQrySB = new StringBuffer();
        dQrySB.append("select p.prod_id,p.lab_id,p.tag_serial,n.name from ");
        dQrySB.append("Assembly a,AssemblyProduct ap,Product p left join ");
        dQrySB.append("ProductName n on p.prod_id=n.prod_id where p.");
        dQrySB.append("prodtype_id=").append(DOM_TYPE_ID);
        dQrySB.append(" and ap.prod_id=").append(MAINBD_ID);
        dQrySB.append(" and ap.assem_id=a.assem_id and p.prod_id=a.prod_id ");
        dQrySB.append("and p.tag_serial=").append(DOMProdTestUtil.quoteString(DOM_TAG)).append(" order by a.datetime desc limit 1");
        // A null row means no DOM matches, so the constructor should throw.
        stmt.addExpectedQuery(dQrySB.toString(), "DOM", null);

        try {
            DOMProduct prod = new DOMProduct(stmt, "12345", DOM_TAG);
            fail("Expected unknown DOM to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object refers to a known mainboard.
     */
    public void testMBDomConstructorGood()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // Now test a known mainboard with a known DOM
        //
        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, "12345",
                                      MAINBD_ID, FakeUtil.LAB_ID, MAINBD_TAG);

        StringBuffer dQrySB = new StringBuffer();
        dQrySB.append("select p.prod_id,p.lab_id,p.tag_serial,n.name from ");
        dQrySB.append("Assembly a,AssemblyProduct ap,Product p left join ");
        dQrySB.append("ProductName n on p.prod_id=n.prod_id where p.");
        dQrySB.append("prodtype_id=").append(DOM_TYPE_ID);
        dQrySB.append(" and ap.prod_id=").append(MAINBD_ID);
        dQrySB.append(" and ap.assem_id=a.assem_id and p.prod_id=a.prod_id ");
        dQrySB.append("and p.tag_serial=").append(DOMProdTestUtil.quoteString(DOM_TAG)).append(" order by a.datetime desc limit 1");

        String domName = "SomeName";

        // Row values follow the select column order: prod_id 444, lab_id 100, tag, then name.
        stmt.addExpectedQuery(dQrySB.toString(), "DOM",
                              new Object[] { new Integer(DOM_ID),
                                             new Integer(FakeUtil.LAB_ID),
                                             DOM_TAG, domName });

        DOMProduct prod = new DOMProduct(stmt, "12345", DOM_TAG);

        assertEquals("Bad DOM ID", DOM_ID, prod.getId());
        // The hardware serial is not filled in from the mainboard lookup, so it stays null.
        assertNull("Bad DOM hardware serial", prod.getHardwareSerial());
        assertEquals("Bad DOM tag", DOM_TAG, prod.getTagSerial());
        assertEquals("Bad DOM name", domName, prod.getName());

        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object.
     */
    public void testDomConstructor()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // Bit 0 of i selects the tag and bit 1 selects the name, used only when a tag exists: i=0
        // and i=2 give a null tag, i=1 gives DOM_TAG with no name, and i=3 gives DOM_TAG with
        // "TestName".
        for (int i = 0; i < 4; i++) {
            String domTagSerial;
            if ((i & 0x1) == 0x0) {
                domTagSerial = null;
            } else {
                domTagSerial = DOM_TAG;
            }

            String domName;
            if (domTagSerial == null || (i & 0x2) == 0x0) {
                domName = null;
            } else {
                domName = "TestName";
            }

            // Unlike the mainboard form, this query has no AssemblyProduct join and matches on tag
            // alone.
            StringBuffer dQrySB = new StringBuffer();
            dQrySB.append("select p.prod_id,p.lab_id,p.tag_serial,n.name from ");
            dQrySB.append("Assembly a,Product p left join ");
            dQrySB.append("ProductName n on p.prod_id=n.prod_id where p.");
            dQrySB.append("prodtype_id=").append(DOM_TYPE_ID);
            dQrySB.append(" and p.prod_id=a.prod_id and p.tag_serial=").append(DOMProdTestUtil.quoteString(domTagSerial));
            dQrySB.append(" order by a.datetime desc limit 1");
            // A null tag gets a null row, scripting the unknown-DOM failure.
            stmt.addExpectedQuery(dQrySB.toString(), "DOM",
                                (domTagSerial == null ? null
                                 : new Object[] { new Integer(DOM_ID),
                                                new Integer(FakeUtil.LAB_ID),
                                                domTagSerial, domName }));

            DOMProduct prod = null;
            try {
                // The false flag makes the string a tag serial; testNameConstructor passes true to
                // look it up as a name.
                prod = new DOMProduct(stmt, domTagSerial, false);
                if (domTagSerial == null) {
                    fail("Expected unknown DOM to fail");
                }
            } catch (DOMProdTestException dpte) {
                // A real tag must not fail, so the exception is rethrown to fail the test.
                if (domTagSerial != null) {
                    throw dpte;
                }
            }

            if (prod != null) {
                assertEquals("Bad DOM ID", DOM_ID, prod.getId());
                assertNull("Bad DOM hardware serial", prod.getHardwareSerial());
                // Comparing with the constant holds because prod is only set on the odd
                // iterations, where the tag is DOM_TAG.
                assertEquals("Bad DOM tag", DOM_TAG, prod.getTagSerial());
                assertEquals("Bad DOM name", domName, prod.getName());
            }
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test building DOMProduct object.
     */
    public void testNameConstructor()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // Mirrors the tag loop with the roles swapped: i=1 gives "TestName" with a null tag, and
        // i=3 gives "TestName" with DOM_TAG.
        for (int i = 0; i < 4; i++) {
            String domName;
            if ((i & 0x1) == 0x0) {
                domName = null;
            } else {
                domName = "TestName";
            }

            String domTagSerial;
            if (domName == null || (i & 0x2) == 0x0) {
                domTagSerial = null;
            } else {
                domTagSerial = DOM_TAG;
            }

            StringBuffer dQrySB = new StringBuffer();
            dQrySB.append("select p.prod_id,p.lab_id,p.tag_serial,n.name from ");
            // Here ProductName is an inner join, because the lookup requires a matching name.
            dQrySB.append("Assembly a,Product p,ProductName n where p.");
            dQrySB.append("prodtype_id=").append(DOM_TYPE_ID);
            dQrySB.append(" and p.prod_id=a.prod_id and p.prod_id=n.prod_id and n.name=").append(DOMProdTestUtil.quoteString(domName));
            dQrySB.append(" order by a.datetime desc limit 1");
            stmt.addExpectedQuery(dQrySB.toString(), "DOM",
                                (domName == null ? null
                                       : new Object[] { new Integer(DOM_ID),
                                                new Integer(FakeUtil.LAB_ID),
                                                         domTagSerial,
                                                         domName }));

            DOMProduct prod = null;
            try {
                prod = new DOMProduct(stmt, domName, true);
                if (domName == null) {
                    fail("Expected unknown DOM to fail");
                }
            } catch (DOMProdTestException dpte) {
                if (domName != null) {
                    throw dpte;
                }
            }

            if (prod != null) {
                assertEquals("Bad DOM ID", DOM_ID, prod.getId());
                assertNull("Bad DOM hardware serial", prod.getHardwareSerial());
                // On i=1 the expected tag is null, so the returned tag must echo the row's null.
                assertEquals("Bad DOM tag", domTagSerial, prod.getTagSerial());
                assertEquals("Bad DOM name", domName, prod.getName());
            }
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test create() method.
     */
    public void testCreate()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        try {
            // Nothing is queued for the four argument checks, so each must fail before any SQL is
            // sent.
            DOMProduct.create(stmt, null, null, 1, DOM_TAG);
            fail("Expected null lab to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        Laboratory lab = FakeUtil.fakeLab(stmt);

        try {
            DOMProduct.create(stmt, lab, null, 1, DOM_TAG);
            fail("Expected null tech to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        Technician tech = FakeUtil.fakeTech(stmt, lab);

        try {
            // -1 stands for an illegal mainboard ID.
            DOMProduct.create(stmt, lab, tech, -1, DOM_TAG);
            fail("Expected illegal main board ID to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        try {
            DOMProduct.create(stmt, lab, tech, 1, null);
            fail("Expected null serial number to fail");
        } catch (DOMProdTestException dpte) {
            // do nothing
        }

        // From here each create attempt queues the full statement sequence up to the step meant to
        // fail.
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // The max-ID read and the Product insert are scripted inside one write lock on Product.
        stmt.addExpectedUpdate("lock tables Product write", 1);
        String qStr1 = "select max(prod_id) from Product where prod_id>=" +
            lab.getMinimumId() + " and prod_id<=" + lab.getMaximumId();
        // The max query returns 443, and the insert must use 443 + 1 = 444, the DOM_ID.
        Object[] qryObjs = new Object[] { new Integer(DOM_ID - 1) };
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        StringBuffer uStr1Buf = new StringBuffer();
        uStr1Buf.append("insert into Product(prod_id,prodtype_id,lab_id,tag_serial)values(").append(DOM_ID).append(",").append(DOM_TYPE_ID).append(",").append(lab.getId()).append(",'").append(DOM_TAG).append("')");
        String uStr1 = uStr1Buf.toString();
        // An update count of 0 makes create throw SQLException, yet the unlock is still expected
        // after the failed insert.
        stmt.addExpectedUpdate(uStr1, 0);
        stmt.addExpectedUpdate("unlock tables", 1);

        try {
            // 432 is the same value as MAINBD_ID.
            DOMProduct.create(stmt, lab, tech, 432, DOM_TAG);
            fail("Expected bad Product update to fail");
        } catch (SQLException se) {
            // do nothing
        }

        String asmQry = "select max(assem_id) from Assembly where assem_id>=" +
            lab.getMinimumId() + " and assem_id<=" + lab.getMaximumId();

        // The assembly max returns 6, so the new assembly ID is 6 + 1 = 7.
        Object[] asmObjs = new Object[] { new Integer(ASSEM_ID - 1) };

        StringBuffer uStr2Buf = new StringBuffer();
        uStr2Buf.append("insert into Assembly(assem_id,prod_id,tech_id,");
        uStr2Buf.append("datetime)values(").append(ASSEM_ID);
        uStr2Buf.append(",").append(DOM_ID).append(",").append(tech.getId());
        uStr2Buf.append(",now())");
        String uStr2 = uStr2Buf.toString();

        // The Product step now succeeds and the failure moves to the Assembly insert, again
        // followed by its unlock.
        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(uStr1, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmQry, "AsmId", asmObjs);
        stmt.addExpectedUpdate(uStr2, 0);
        stmt.addExpectedUpdate("unlock tables", 1);

        try {
            DOMProduct.create(stmt, lab, tech, 432, DOM_TAG);
            fail("Expected bad Assembly update to fail");
        } catch (SQLException se) {
            // do nothing
        }

        // Links assembly 7 to mainboard 432.
        String uStr3 = "insert into AssemblyProduct(assem_id,prod_id)values(" +
            ASSEM_ID + "," + MAINBD_ID + ")";

        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(uStr1, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmQry, "AsmId", asmObjs);
        stmt.addExpectedUpdate(uStr2, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        // No unlock follows this insert, because the AssemblyProduct row is written after both
        // locks are released.
        stmt.addExpectedUpdate(uStr3, 0);

        try {
            DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);
            fail("Expected bad AssemblyProduct update to fail");
        } catch (SQLException se) {
            // do nothing
        }

        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(uStr1, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmQry, "AsmId", asmObjs);
        stmt.addExpectedUpdate(uStr2, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedUpdate(uStr3, 1);

        // With every update reporting one row, create completes without an exception.
        DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getAssemblyId() method.
     */
    public void testGetAssemblyId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        Laboratory lab = FakeUtil.fakeLab(stmt);
        Technician tech = FakeUtil.fakeTech(stmt, lab);

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String qStr1 = "select max(prod_id) from Product where prod_id>=" +
            lab.getMinimumId() + " and prod_id<=" + lab.getMaximumId();
        Object[] qryObjs = new Object[] { new Integer(DOM_ID - 1) };
        StringBuffer uStr1Buf = new StringBuffer();
        uStr1Buf.append("insert into Product(prod_id,prodtype_id,lab_id,tag_serial)values(").append(DOM_ID).append(",").append(DOM_TYPE_ID).append(",").append(lab.getId()).append(",'").append(DOM_TAG).append("')");
        String uStr1 = uStr1Buf.toString();
        String asmQry = "select max(assem_id) from Assembly where assem_id>=" +
            lab.getMinimumId() + " and assem_id<=" + lab.getMaximumId();

        Object[] asmObjs = new Object[] { new Integer(ASSEM_ID - 1) };

        StringBuffer uStr2Buf = new StringBuffer();
        uStr2Buf.append("insert into Assembly(assem_id,prod_id,tech_id,");
        uStr2Buf.append("datetime)values(").append(ASSEM_ID);
        uStr2Buf.append(",").append(DOM_ID).append(",").append(tech.getId());
        uStr2Buf.append(",now())");
        String uStr2 = uStr2Buf.toString();
        String uStr3 = "insert into AssemblyProduct(assem_id,prod_id)values(" +
            ASSEM_ID + "," + MAINBD_ID + ")";
        // Same sequence as the successful create in testCreate, producing DOM 444 in assembly 7.
        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(uStr1, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmQry, "AsmId", asmObjs);
        stmt.addExpectedUpdate(uStr2, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedUpdate(uStr3, 1);

        DOMProduct prod = DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);

        // getAssemblyId looks up the assembly by product ID 444 and should return 7.
        String xStr = "select assem_id from Assembly where prod_id=" + DOM_ID;
        Object[] xObjs = new Object[] { new Integer(ASSEM_ID) };
        stmt.addExpectedQuery(xStr, "GetAssem", xObjs);

        int id = prod.getAssemblyId(stmt);
        assertEquals("Bad assembly ID", ASSEM_ID, id);

        stmt.close();
        stmt.verify();
    }

    public static final void main(String[] args)
    {
        // Runs the suite with the JUnit text runner.
        TestRunner.run(suite());
    }
}
