/*
 * Unit tests for ProductType's cached DOM and main-board type lookup and for its list, copy and
 * update operations, each run against a MockStatement scripted by MockSQLUtil. ProductType keeps
 * static state between calls, so tearDown clears it after every test. That lets testBasic assert
 * that nothing is initialized before its own lookups, whatever order the tests run in. Each test
 * finishes with close and then verify, so scripted SQL that was never issued also counts as a
 * failure.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * ProductType unit tests.
 */
public class ProductTypeTest
    extends TestCase
{
    /**
     * Create an instance of this test.
     *
     * @param name test name
     */
    public ProductTypeTest(String name)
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
        return new TestSuite(ProductTypeTest.class);
    }

    /**
     * Reset ProductType's cached static data after each test.
     */
    protected void tearDown()
    {
        // Without this reset, a lookup in one test would leave ProductType initialized and the
        // opening assertion of testBasic could fail.
        ProductType.clearStatic();
    }

    /**
     * Test lookup of the DOM and MainBoard type IDs.
     */
    public void testBasic()
        throws DOMProdTestException, SQLException
    {
        final int domTypeId = 1;
        final int mainBdTypeId = 2;

        // Checks that no lookup has initialized ProductType before this test scripts its queries.
        assertFalse("ProductType shouldn't be initialized",
                    ProductType.isInitialized());

        MockStatement stmt = new MockStatement();
        // Scripts the queries that supply type ID 1 for DOM and 2 for the main board.
        MockSQLUtil.addProductTypeQueries(stmt, domTypeId, mainBdTypeId);

        assertEquals("Bad DOM type", domTypeId, ProductType.getDOMType(stmt));
        assertEquals("Bad MainBoard type", mainBdTypeId,
                     ProductType.getMainBoardType(stmt));

        // Checks that a successful lookup marks ProductType as initialized.
        assertTrue("ProductType should be initialized",
                   ProductType.isInitialized());

        stmt.close();
        stmt.verify();
    }

    /**
     * Test empty ProductType list.
     */
    public void testListEmpty()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        // Scripts a list query with no rows; the result must be a zero-length array.
        MockSQLUtil.addProductTypeList(stmt, "Empty", 0, null, null);

        ProductType[] array = ProductType.list(stmt);
        assertEquals("Expected empty list", 0, array.length);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test full ProductType list.
     */
    public void testListFull()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;
        final String[] nameList =
            new String[] { "aaa", "bbb", "ccc" };
        final String[] keyNameList =
            new String[] { "a", "b", "c" };

        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeList(stmt, "Full", baseId, nameList,
                                       keyNameList);

        ProductType[] array = ProductType.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", nameList.length,
                     array.length);

        // Rows are matched by index, so the types must come back in scripted order with IDs 555,
        // 556 and 557.
        for (int i = 0; i < nameList.length; i++) {
            ProductType type = array[i];
            int thisId = baseId + i;
            String thisName = nameList[i];
            String thisKey = keyNameList[i];

            assertEquals("Bad type#" + i + " id", baseId + i, type.getId());
            assertEquals("Bad type#" + i + " name", nameList[i], type.getName());
            assertEquals("Bad type#" + i + " key",
                         keyNameList[i], type.getKeyName());
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test ProductType copy.
     */
    public void testCopy()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;
        final String name = "foo";
        final String keyName = "bar";

        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeList(stmt, "Copy", baseId,
                                       new String[] { name },
                                       new String[] { keyName });

        ProductType[] array = ProductType.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        // The copy is scripted with the listed ID, name and key, and the result is expected to
        // keep ID 555.
        MockSQLUtil.addProductTypeCopy(stmt, array[0].getId(),
                                       array[0].getName(),
                                       array[0].getKeyName());

        ProductType type = array[0].copy(stmt);
        assertEquals("Bad type id", baseId, type.getId());
        assertEquals("Bad type name", name, type.getName());
        assertEquals("Bad type key", keyName, type.getKeyName());

        stmt.close();
        stmt.verify();
    }

    /**
     * Test updating one product type.
     */
    public void testUpdate()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;
        final String name = "foo";
        final String keyName = "bar";

        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeList(stmt, "Update", baseId,
                                       new String[] { name },
                                       new String[] { keyName });

        ProductType[] array = ProductType.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        final String newKey = "NewKey";
        // Only the key name is scripted to change; the ID and name must stay as listed.
        MockSQLUtil.addProductTypeUpdate(stmt, array[0].getId(), newKey);

        array[0].update(stmt, newKey);
        assertEquals("Bad type id", baseId, array[0].getId());
        assertEquals("Bad type name", name, array[0].getName());
        assertEquals("Bad type key", newKey, array[0].getKeyName());

        stmt.close();
        stmt.verify();
    }

    public static final void main(String argv[])
    {
        // Runs the suite with the JUnit text runner.
        TestRunner.run(suite());
    }
}
