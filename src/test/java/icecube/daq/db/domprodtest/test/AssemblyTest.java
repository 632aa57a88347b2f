/*
 * Checks Assembly listing, copying and updating through a MockStatement that MockSQLUtil primes
 * before each call. Each row carries an ID, product ID, technician ID, timestamp and comment, and
 * listed rows take consecutive IDs starting at the given base. The copy tests also build a fake
 * Laboratory through FakeUtil on the same statement and register the copy's expected SQL: one
 * keeps the original ID and one produces the next ID. The update test registers new technician,
 * time and comment values, then checks the object in memory. Every test closes and verifies the
 * mock at the end.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.Assembly;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;

import java.sql.SQLException;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit tests for <tt>Assembly</tt> class.
 */
public class AssemblyTest
	extends TestCase
{

    /**
     * JUnit's TestSuite calls this constructor once per test method, passing that method's name.
     */
    public AssemblyTest(String name)
    {
        super(name);
    }

	public static Test suite() { return new TestSuite(AssemblyTest.class); }

	public void testListEmpty()
		throws DOMProdTestException, SQLException
	{

		MockStatement stmt = new MockStatement();

		// SQL result will be empty
		MockSQLUtil.addAssemblyList(stmt, "Empty", 0, null, null, null, null);

		// A start ID of 0 with null arrays gives an empty result, and list must return an empty
		// array, not null.
		Assembly[] array = Assembly.list(stmt);
		assertNotNull("Returned array is null", array);
		assertEquals("Unexpected number of list rows", 0, array.length);

		stmt.close();
		stmt.verify();
	}

	public void testListFull()
		throws DOMProdTestException, SQLException
	{

		// IDs are not passed per row; rows are numbered from this start, so row i is expected to
		// have ID 555 + i.
		int startID = 555;
		int[] prodIdList = {
			333,
			334,
			335,
		};
		int[] techIdList = {
			666,
			667,
			668,
		};
		// Distinct times one day apart in milliseconds, so any mix-up between rows shows up as a
		// wrong date.
		Timestamp[] dateTimeList = {
			new Timestamp(0L),
			new Timestamp(86400000L),
			new Timestamp(172800000L),
		};
		String[] commentsList = new String[] { "aaa", "bbb", "ccc"};

		MockStatement stmt = new MockStatement();

		// SQL result will have "prodIdList.length" rows
		MockSQLUtil.addAssemblyList(stmt, "Full", startID, prodIdList, techIdList,
									dateTimeList, commentsList);

		Assembly[] array = Assembly.list(stmt);

		assertNotNull("Returned array is null", array);
		assertEquals("Unexpected number of list rows", prodIdList.length, array.length);

		for (int i = 0; i < prodIdList.length; i++) {
			Assembly assem = array[i];
			// Traced for i = 2: the expected values are ID 557, product 335, technician 668, a
			// time two days after the epoch, and comment ccc.
			assertEquals("Bad assem#" + i + " id", startID + i, assem.getId());
			assertEquals("Bad assem#" + i + " product ID",
						 prodIdList[i], assem.getProductId());
			assertEquals("Bad assem#" + i + " tech ID",
						 techIdList[i], assem.getTechnicianId());
			assertEquals("Bad assem#" + i + " date/time",
						 dateTimeList[i], assem.getDateTime());
			assertEquals("Bad assem#" + i + " comment",
						 commentsList[i], assem.getComments());
		}

		stmt.close();
		stmt.verify();
	}

	public void testCopyExactId()
		throws DOMProdTestException, SQLException
	{


		MockStatement stmt = new MockStatement();

		// fake Assembly parts
		int baseId = 555;
		int prodId = 666;
		int techId = 777;
		Timestamp dateTime = new Timestamp(86400000L);
		String comments = "test comment";

		// fake Laboratory used by Assembly
		Laboratory lab = FakeUtil.fakeLab(stmt);

		// get a list of Assembly objects
		MockSQLUtil.addAssemblyList(stmt, "Copy", baseId,
									new int[] { prodId },
									new int[] { techId },
									new Timestamp[] { dateTime },
									new String[] { comments });
		Assembly[] array = Assembly.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// copy Assembly row
		MockSQLUtil.addAssemblyCopy(stmt, array[0].getId(),
									array[0].getProductId(),
									array[0].getTechnicianId(),
									array[0].getDateTime(),
									array[0].getComments(),
									lab);

		// The copy is given the source row's product and technician IDs plus the lab. The copy
		// statement was primed with the same ID, so the result keeps ID 555 and every other field.
		Assembly assem = array[0].copy(stmt, prodId, techId, lab);

		assertEquals("Bad assem id", baseId, assem.getId());
		assertEquals("Bad assem prod ID", prodId, assem.getProductId());
		assertEquals("Bad assem tech ID", techId, assem.getTechnicianId());
		assertEquals("Bad assem date/time", dateTime, assem.getDateTime());
		assertEquals("Bad assem comments", comments, assem.getComments());

		stmt.close();
		stmt.verify();
	}

	public void testCopyNewId()
		throws DOMProdTestException, SQLException
	{


		MockStatement stmt = new MockStatement();

		// fake Assembly parts
		int baseId = 555;
		int prodId = 666;
		int techId = 777;
		Timestamp dateTime = new Timestamp(86400000L);
		String comments = "test comment";

		// fake Laboratory used by Assembly
		Laboratory lab = FakeUtil.fakeLab(stmt);

		// get a list of Assembly objects
		MockSQLUtil.addAssemblyList(stmt, "Copy", baseId,
									new int[] { prodId },
									new int[] { techId },
									new Timestamp[] { dateTime },
									new String[] { comments });
		Assembly[] array = Assembly.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// copy Assembly row, giving it a new ID
		MockSQLUtil.addAssemblyCopy(stmt, array[0].getId(), baseId + 1,
									array[0].getProductId(),
									array[0].getTechnicianId(),
									array[0].getDateTime(),
									array[0].getComments(),
									lab);

		// This is the same call as in the exact-ID case, and only the priming differs. Passing
		// baseId + 1 makes the copy come back with ID 556, while the other fields still match the
		// source row.
		Assembly assem = array[0].copy(stmt, prodId, techId, lab);

		assertEquals("Bad assem id", baseId + 1, assem.getId());
		assertEquals("Bad assem prod ID", prodId, assem.getProductId());
		assertEquals("Bad assem tech ID", techId, assem.getTechnicianId());
		assertEquals("Bad assem date/time", dateTime, assem.getDateTime());
		assertEquals("Bad assem comments", comments, assem.getComments());

		stmt.close();
		stmt.verify();
	}

	public void testUpdate()
		throws SQLException
	{
		MockStatement stmt = new MockStatement();

		// fake Assembly parts
		int baseId = 555;
		int prodId = 666;
		int techId = 777;
		Timestamp dateTime = new Timestamp(86400000L);
		String comments = "test comment";

		// get a list of Assembly objects
		MockSQLUtil.addAssemblyList(stmt, "Update", baseId,
									new int[] { prodId },
									new int[] { techId },
									new Timestamp[] { dateTime },
									new String[] { comments });
		Assembly[] array = Assembly.list(stmt);
		assertEquals("Bad list length", 1, array.length);

		// change some of the Assembly values
		int newTechId = 987;
		// The int literal is widened to long milliseconds. It only needs to differ from the listed
		// time so that the update is visible.
		Timestamp newDateTime = new Timestamp(99999999);
		String newComments = "newer comment";

		// update an existing Assembly row
		MockSQLUtil.addAssemblyUpdate(stmt, array[0].getId(), newTechId,
									  newDateTime, newComments);
		// Update uses the statement primed just above with the row's ID and the three new values.
		// Product ID is not an argument, so it is expected to stay 666 and the ID to stay 555.
		array[0].update(stmt, newTechId, newDateTime, newComments);

		// the local object should now hold the updated values
		assertEquals("Bad assem id", baseId, array[0].getId());
		assertEquals("Bad assem prod ID", prodId, array[0].getProductId());
		assertEquals("Bad assem tech ID", newTechId, array[0].getTechnicianId());
		assertEquals("Bad assem date/time", newDateTime, array[0].getDateTime());
		assertEquals("Bad assem comments", newComments, array[0].getComments());

		stmt.close();
		stmt.verify();
	}

 	/**
 	 * Lets this suite be started on its own through the JUnit text runner.
 	 */
 	public static final void main(String[] args) {
 		junit.textui.TestRunner.run(suite());
 	}
}
