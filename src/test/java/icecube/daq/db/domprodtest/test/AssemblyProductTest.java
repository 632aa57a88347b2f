/*
 * Exercises AssemblyProduct against a MockStatement. Each test first registers, through
 * MockSQLUtil, the rows or statements the mock should answer with. It then calls list, copy or
 * update, checks the returned objects, and ends by closing and verifying the mock. Order matters,
 * because each add call prepares the result used by the next AssemblyProduct call on the same
 * statement. The cases are an empty list, a three-row list, copying a single row, and an update
 * that must throw.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.AssemblyProduct;
import icecube.daq.db.domprodtest.DOMProdTestException;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit tests for <tt>AssemblyProduct</tt> class.
 */
public class AssemblyProductTest
	extends TestCase
{

    public AssemblyProductTest(String name)
    {
        super(name);
    }

	/**
	 * Builds the suite from every public method whose name starts with test, so a method without
	 * that prefix is left out.
	 */
	public static Test suite() { return new TestSuite(AssemblyProductTest.class); }

	public void testListEmpty()
		throws DOMProdTestException, SQLException
	{

		MockStatement stmt = new MockStatement();

		// SQL result will be empty
		MockSQLUtil.addAssemblyProductList(stmt, "Empty", null, null);

		// With null ID arrays the mock yields no rows, and list must still return a zero-length
		// array rather than null.
		AssemblyProduct[] array = AssemblyProduct.list(stmt);
		assertNotNull("Returned array is null", array);
		assertEquals("Unexpected number of list rows", 0, array.length);

		stmt.close();
		stmt.verify();
	}

	public void testListFull()
		throws DOMProdTestException, SQLException
	{

		int[] assemIdList = {
			333,
			334,
			335,
		};
		int[] prodIdList = {
			666,
			667,
			668,
		};

		MockStatement stmt = new MockStatement();

		// SQL result will have "assemIdList.length" rows
		MockSQLUtil.addAssemblyProductList(stmt, "Full", assemIdList, prodIdList);

		AssemblyProduct[] array = AssemblyProduct.list(stmt);
		assertNotNull("Returned array is null", array);
		assertEquals("Unexpected number of list rows", assemIdList.length, array.length);

		// Rows come back in the order the ID arrays were given, so index 0 pairs 333 with 666,
		// index 1 pairs 334 with 667, and index 2 pairs 335 with 668.
		for (int i = 0; i < assemIdList.length; i++) {
			AssemblyProduct ap = array[i];
			assertEquals("Bad assem/prod#" + i + " assembly ID",
						 assemIdList[i], ap.getAssemblyId());
			assertEquals("Bad assem/prod#" + i + " product ID",
						 prodIdList[i], ap.getProductId());
		}

		stmt.close();
		stmt.verify();
	}

	public void testCopy()
		throws DOMProdTestException, SQLException
	{


		MockStatement stmt = new MockStatement();

		// fake assembly and product IDs
		int assemId = 555;
		int prodId = 666;

		// get a list of AssemblyProduct objects
		MockSQLUtil.addAssemblyProductList(stmt, "Copy", new int[] { 555 },
										   new int[] { 666 });
		AssemblyProduct[] array = AssemblyProduct.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// copy AssemblyProduct row
		MockSQLUtil.addAssemblyProductCopy(stmt, array[0].getAssemblyId(),
										   array[0].getProductId());
		// The copy targets the same assembly 555 and product 666 that the copy statement was
		// primed with, so the result must carry those IDs unchanged.
		AssemblyProduct ap = array[0].copy(stmt, 555, 666);

		assertEquals("Bad assemProd assem_id", 555, ap.getAssemblyId());
		assertEquals("Bad assemProd prod ID", 666, ap.getProductId());

		stmt.close();
		stmt.verify();
	}

	/**
	 * Updating an AssemblyProduct row is expected to fail.
	 */
	public void testUpdate()
		throws SQLException
	{
		MockStatement stmt = new MockStatement();

		// fake assembly and product IDs
		int assemId = 555;
		int prodId = 666;

		// get a list of AssemblyProduct objects
		MockSQLUtil.addAssemblyProductList(stmt, "Update",
										   new int[] { 555 }, new int[] { 666 });
		AssemblyProduct[] array = AssemblyProduct.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// update an existing AssemblyProduct row, this should fail
		try {
			// The catch takes only SQLException; if update returns normally, fail throws an
			// AssertionFailedError that escapes the catch and the test fails.
			array[0].update(stmt);
			fail("Shouldn't be able to update AssemblyProduct row");
		} catch (SQLException se) {
			// ignore expected exception
		}

		stmt.close();
		stmt.verify();
	}

 	/**
 	 * Runs this suite in the JUnit text runner directly, outside any build tool.
 	 */
 	public static final void main(String[] args) {
 		junit.textui.TestRunner.run(suite());
 	}
}
