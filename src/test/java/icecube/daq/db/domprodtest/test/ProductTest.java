/*
 * Unit tests for Product's list, copy and update operations, run against a MockStatement. In each
 * test, MockSQLUtil first scripts the SQL the operation is expected to issue, then the Product
 * method runs and its results are compared with the scripted values. Every test ends with close
 * followed by verify, so a test also fails if Product issues too few statements, not only wrong
 * ones. Copy and update tests first list one product, because they operate on a Product obtained
 * from list.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Product;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Product unit tests.
 */
public class ProductTest
    extends TestCase
{
    /**
     * Create an instance of this test.
     *
     * @param name test name
     */
    public ProductTest(String name)
    {
        super(name);
    }

    /**
     * Get this class's suite of unit tests.
     *
     * @return test suite
     */
    public static Test suite()
    {
        return new TestSuite(ProductTest.class);
    }

    /**
     * Test empty Product list.
     */
    public void testListEmpty()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        // A zero base ID and null column arrays script a list query that returns no rows.
        MockSQLUtil.addProductList(stmt, "Empty", 0, null, null, null, null);

        Product[] array = Product.list(stmt);
        // An empty table must still yield a zero-length array rather than null.
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test full Product list.
     */
    public void testListFull()
        throws DOMProdTestException, SQLException
    {
        // IDs are scripted as consecutive values from baseId, so the three rows are expected to
        // have IDs 555, 556 and 557, type IDs 333 to 335 and lab IDs 666 to 668.
        final int baseId = 555;
        final int[] prodTypeIdList =
            new int[] { baseId - 222, baseId - 221, baseId - 220 };
        final int[] labIdList =
            new int[] { baseId + 111, baseId + 112, baseId + 113 };
        final String[] hardSerList =
            new String[] { "aaa", "bbb", "ccc" };
        final String[] tagSerList =
            new String[] { "xxx", "yyy", "zzz" };

        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductList(stmt, "Full", baseId, prodTypeIdList,
                                   labIdList, hardSerList, tagSerList);

        Product[] array = Product.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", prodTypeIdList.length,
                     array.length);

        // Rows must come back in scripted order, because each array element is matched by index.
        for (int i = 0; i < prodTypeIdList.length; i++) {
            Product prod = array[i];
            assertEquals("Bad prod#" + i + " id", baseId + i, prod.getId());
            assertEquals("Bad prod#" + i + " type ID",
                         prodTypeIdList[i], prod.getTypeId());
            assertEquals("Bad prod#" + i + " lab ID", labIdList[i],
                         prod.getLabId());
            assertEquals("Bad prod#" + i + " hardware serial number",
                         hardSerList[i], prod.getHardwareSerial());
            assertEquals("Bad prod#" + i + " tag serial number",
                         tagSerList[i], prod.getTagSerial());
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test copying (to an existing lab) a Product.
     */
    public void testCopyExactId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final int typeId = 666;
        final String hardSer = "hard";
        final String tagSer = "tag";
        // fakeLab is given the same statement, and is called before the product expectations are
        // scripted.
        Laboratory lab = FakeUtil.fakeLab(stmt);

        MockSQLUtil.addProductList(stmt, "Copy", baseId, new int[] { typeId },
                                   new int[] { lab.getId() },
                                   new String[] { hardSer },
                                   new String[] { tagSer });

        Product[] array = Product.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        // This form of the copy script passes no new ID, and the assertions below expect the copy
        // to keep the original ID 555.
        MockSQLUtil.addProductCopy(stmt, array[0].getId(), array[0].getTypeId(),
                                   lab, array[0].getHardwareSerial(),
                                   array[0].getTagSerial());

        // The 666 passed here is the same value as typeId.
        Product prod = array[0].copy(stmt, 666, lab);
        assertEquals("Bad prod id", baseId, prod.getId());
        assertEquals("Bad prod type ID", typeId, prod.getTypeId());
        assertEquals("Bad prod lab ID", lab.getId(), prod.getLabId());
        assertEquals("Bad prod hardware serial", hardSer,
                     prod.getHardwareSerial());
        assertEquals("Bad prod tag serial", tagSer, prod.getTagSerial());

        stmt.close();
        stmt.verify();
    }

    /**
     * Test copying (to a new lab) a Product.
     */
    public void testCopyNewId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final int typeId = 666;
        final String hardSer = "hard";
        final String tagSer = "tag";
        Laboratory lab = FakeUtil.fakeLab(stmt);

        MockSQLUtil.addProductList(stmt, "Copy", baseId, new int[] { typeId },
                                   new int[] { lab.getId() },
                                   new String[] { hardSer },
                                   new String[] { tagSer });

        Product[] array = Product.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        // Here the copy script is given baseId + 1, and the copy is expected to come back with ID
        // 556 instead of the listed 555.
        MockSQLUtil.addProductCopy(stmt, array[0].getId(), baseId + 1,
                                   array[0].getTypeId(), lab,
                                   array[0].getHardwareSerial(),
                                   array[0].getTagSerial());

        Product prod = array[0].copy(stmt, 666, lab);
        assertEquals("Bad prod id", baseId + 1, prod.getId());
        assertEquals("Bad prod type ID", typeId, prod.getTypeId());
        assertEquals("Bad prod lab ID", lab.getId(), prod.getLabId());
        assertEquals("Bad prod hardware serial", hardSer,
                     prod.getHardwareSerial());
        assertEquals("Bad prod tag serial", tagSer, prod.getTagSerial());

        stmt.close();
        stmt.verify();
    }

    /**
     * Test updating a Product.
     */
    public void testUpdate()
        throws SQLException
    {
        MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final int typeId = 666;
        final int labId = 777;
        final String hardSer = "hard";
        final String tagSer = "tag";

        MockSQLUtil.addProductList(stmt, "Update", baseId, new int[] { typeId },
                                   new int[] { labId },
                                   new String[] { hardSer },
                                   new String[] { tagSer });

        Product[] array = Product.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        final int newLabId = 987;
        // Only the lab ID is scripted to change; the assertions below check that the ID, type and
        // both serials stay as listed.
        MockSQLUtil.addProductUpdate(stmt, array[0].getId(), newLabId);

        array[0].update(stmt, newLabId);
        assertEquals("Bad prod id", baseId, array[0].getId());
        assertEquals("Bad prod type ID", typeId, array[0].getTypeId());
        assertEquals("Bad prod lab ID", newLabId, array[0].getLabId());
        assertEquals("Bad prod hardware serial", hardSer,
                     array[0].getHardwareSerial());
        assertEquals("Bad prod tag serial", tagSer, array[0].getTagSerial());

        // close must precede verify, which throws if the statement is still open.
        stmt.close();
        stmt.verify();
    }

    public static final void main(String argv[])
    {
        // Runs the whole suite with the JUnit text runner.
        TestRunner.run(suite());
    }
}
