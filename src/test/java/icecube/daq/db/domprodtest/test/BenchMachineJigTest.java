package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.BenchMachineJig;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit tests for <tt>BenchMachineJig</tt> class.
 */
public class BenchMachineJigTest
	extends TestCase
{

    public BenchMachineJigTest(String name)
    {
        super(name);
    }

	/**
	 * Each test queues its expected SQL on a fresh MockStatement, and the closing verify() checks
	 * that every queued statement was consumed.
	 */
	public static Test suite() { return new TestSuite(BenchMachineJigTest.class); }

	public void testListEmpty()
		throws DOMProdTestException, SQLException
	{

		MockStatement stmt = new MockStatement();

		// SQL result will be empty
		MockSQLUtil.addBenchMachineJigList(stmt, "Empty", 0, null, null, null);

		BenchMachineJig[] array = BenchMachineJig.list(stmt);
		assertNotNull("Returned array is null", array);
		assertEquals("Unexpected number of list rows", 0, array.length);

		stmt.close();
		stmt.verify();
	}

	public void testListFull()
		throws DOMProdTestException, SQLException
	{

		int startID = 555;
		int[] prodTypeIdList = {
			333,
			334,
			335,
		};
		int[] labIdList = {
			666,
			667,
			668,
		};
		String[] nameList = new String[] { "aaa", "bbb", "ccc"};

		MockStatement stmt = new MockStatement();

		// SQL result will have "prodTypeIdList.length" rows
		MockSQLUtil.addBenchMachineJigList(stmt, "Full", startID, prodTypeIdList, labIdList,
									nameList);

		BenchMachineJig[] array = BenchMachineJig.list(stmt);
		assertNotNull("Returned array is null", array);
		assertEquals("Unexpected number of list rows", prodTypeIdList.length, array.length);

		for (int i = 0; i < prodTypeIdList.length; i++) {
			BenchMachineJig bmj = array[i];
			// These derived values are worked out but never used in the assertions; only the ID,
			// product type, lab and name are checked.
			int thisBmjId = startID + i;
			int thisProdTypeId = 555 - (i + 1);
			int thisLabId = (555 + i) * 3;
			String desc = "BMJ#" + (i + 1);
			// IDs are expected to run on from startID, so the jig in row i has ID 555 + i.
			assertEquals("Bad bmj#" + i + " ID", 555 + i, bmj.getId());
			assertEquals("Bad bmj#" + i + " product type ID",
						 prodTypeIdList[i], bmj.getProductTypeId());
			assertEquals("Bad bmj#" + i + " lab ID", labIdList[i], bmj.getLabId());
			assertEquals("Bad bmj#" + i + " name", nameList[i], bmj.getName());
		}

		stmt.close();
		stmt.verify();
	}

	/**
	 * Copying with the same ID keeps the old ID.
	 */
	public void testCopyExactId()
		throws DOMProdTestException, SQLException
	{


		MockStatement stmt = new MockStatement();

		// fake BenchMachineJig parts
		int baseId = 555;
		int typeId = 666;
		String name = "foo";

		// fake Laboratory used by BenchMachineJig
		Laboratory lab = FakeUtil.fakeLab(stmt);
		ProductType prodType = FakeUtil.fakeProdType(stmt, 666, "XXX", "X");

		// get a list of BenchMachineJig objects
		MockSQLUtil.addBenchMachineJigList(stmt, "Copy", baseId, new int[] { prodType.getId() },
									new int[] { lab.getId() }, new String[] { name });
		BenchMachineJig[] array = BenchMachineJig.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// copy BenchMachineJig row
		MockSQLUtil.addBenchMachineJigCopy(stmt, array[0].getId(),
									array[0].getProductTypeId(), lab,
									array[0].getName());
		BenchMachineJig prod = array[0].copy(stmt, prodType, lab);

		assertEquals("Bad prod id", baseId, prod.getId());
		assertEquals("Bad prod type ID", typeId, prod.getProductTypeId());
		assertEquals("Bad prod lab ID", lab.getId(), prod.getLabId());
		assertEquals("Bad prod hardware serial", name, prod.getName());

		stmt.close();
		stmt.verify();
	}

	/**
	 * Copying with a different ID gives the copied row the new ID.
	 */
	public void testCopyNewId()
		throws DOMProdTestException, SQLException
	{


		MockStatement stmt = new MockStatement();

		// fake BenchMachineJig parts
		int baseId = 555;
		int typeId = 666;
		String name = "foo";

		// fake Laboratory used by BenchMachineJig
		Laboratory lab = FakeUtil.fakeLab(stmt);
		ProductType prodType = FakeUtil.fakeProdType(stmt, 666, "XXX", "X");

		// get a list of BenchMachineJig objects
		MockSQLUtil.addBenchMachineJigList(stmt, "Copy", baseId, new int[] { prodType.getId() },
									new int[] { lab.getId() }, new String[] { name });
		BenchMachineJig[] array = BenchMachineJig.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// copy BenchMachineJig row, giving it a new ID
		MockSQLUtil.addBenchMachineJigCopy(stmt, array[0].getId(), baseId + 1,
									array[0].getProductTypeId(), lab,
									array[0].getName());
		BenchMachineJig prod = array[0].copy(stmt, prodType, lab);

		assertEquals("Bad prod id", baseId + 1, prod.getId());
		assertEquals("Bad prod type ID", typeId, prod.getProductTypeId());
		assertEquals("Bad prod lab ID", lab.getId(), prod.getLabId());
		assertEquals("Bad prod hardware serial", name, prod.getName());

		stmt.close();
		stmt.verify();
	}

	/**
	 * Updating a BenchMachineJig row is expected to fail.
	 */
	public void testUpdate()
		throws SQLException
	{
		MockStatement stmt = new MockStatement();

		// fake BenchMachineJig parts
		int baseId = 555;
		int typeId = 666;
		int labId = 777;
		String name = "foo";

		// get a list of BenchMachineJig objects
		MockSQLUtil.addBenchMachineJigList(stmt, "Update", baseId, new int[] { typeId },
									new int[] { labId }, new String[] { name });
		BenchMachineJig[] array = BenchMachineJig.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// update an existing BenchMachineJig row, this should fail
		try {
			// Updating a jig must throw SQLException, and afterwards every field must still hold
			// its original value.
			array[0].update(stmt);
			fail("Shouldn't be able to update BenchMachineJig row");
		} catch (SQLException se) {
			// ignore expected exception
		}

		// since the update failed, the original values should remain
		assertEquals("Bad prod id", baseId, array[0].getId());
		assertEquals("Bad prod type ID", typeId, array[0].getProductTypeId());
		assertEquals("Bad prod lab ID", labId, array[0].getLabId());
		assertEquals("Bad prod hardware serial", name, array[0].getName());

		stmt.close();
		stmt.verify();
	}

 	public static final void main(String[] args) {
 		junit.textui.TestRunner.run(suite());
 	}
}
