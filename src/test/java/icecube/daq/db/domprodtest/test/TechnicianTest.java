/*
 * Tests for Technician, each driven through a MockStatement: a test first registers the exact SQL
 * text and canned results it expects, then calls one Technician operation and checks the returned
 * values. Finally it closes and verifies the mock, so the test also checks which statements the
 * code issued. FakeUtil supplies the Laboratory, and MockSQLUtil registers the multi-row list and
 * copy expectations. Expected strings are rebuilt here character for character, so any change to
 * Technician's SQL formatting must be mirrored in these query strings.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Technician;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the Technician class
 */
public class TechnicianTest
    extends TestCase
{
    /**
     * Cached Class for suite(); it is null until the first suite() call loads it through
     * classForName, and later calls reuse it.
     */
    static Class testClass;

    public TechnicianTest(String s)
    {
        super(s);
    }

    public static Test suite()
    {
        // JUnit 3 builds the suite from every public test method of this class, so a new test is
        // picked up simply by naming it testSomething.
        return new TestSuite((testClass == null ?
                              (testClass = classForName("icecube.daq.db.domprodtest.test.TechnicianTest")) : testClass));
    }

    public void testBaseConstructorNull()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        // No query is registered for either call, so verify() at the end sees what the statement
        // received when the lab or the name is null.
        try { new Technician(stmt, null, "bogus"); } catch (DOMProdTestException dpte) { }
        try { new Technician(stmt, lab, null); } catch (DOMProdTestException dpte) { }
        stmt.close();
        stmt.verify();
    }

    public void testBaseConstructorNotFound()
        throws DOMProdTestException, SQLException
    {
        String name = "bogus";
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        // The name is wrapped in single quotes while lab_id is an unquoted number, matching the
        // text Technician is expected to send.
        String qry =
            "select tech_id from Technician where name='" +
            name + "' and lab_id=" + lab.getId();
        // A null row supplies no result, so the lookup finds nothing and the constructor must
        // throw.
        stmt.addExpectedQuery(qry, "Bad name", null);
        try {
            Technician tech = new Technician(stmt, lab, name);
            fail("Expected bogus username to fail");
        } catch (DOMProdTestException dpte) { }
        stmt.close();
        stmt.verify();
    }

    public void testBaseConstructorFound()
        throws DOMProdTestException, SQLException
    {
        String name = "valid";
        int expId = 456;
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        String qry =
            "select tech_id from Technician where name='" +
            name + "' and lab_id=" + lab.getId();
        // One row holding 456 stands for the matching tech_id, which getId() must then return
        // unchanged.
        stmt.addExpectedQuery(qry, "Good name", new Object[] { new Integer(expId) });
        Technician tech = new Technician(stmt, lab, name);
        assertEquals("Bad tech ID", expId, tech.getId());
        assertEquals("Bad name", name, tech.getName());
        stmt.close();
        stmt.verify();
    }

    public void testEasyConstructor()
        throws DOMProdTestException, SQLException
    {
        // The name comes from Technician.getUserName(), but the same three-argument constructor is
        // called, so only the source of the name differs from the previous test.
        String name = Technician.getUserName();
        int expId = 456;
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        String qry =
            "select tech_id from Technician where name='" +
            name + "' and lab_id=" + lab.getId();
        stmt.addExpectedQuery(qry, "Default name", new Object[] { new Integer(expId) });
        Technician tech = new Technician(stmt, lab, name);
        assertEquals("Bad tech ID", expId, tech.getId());
        assertEquals("Bad name", name, tech.getName());
        stmt.close();
        stmt.verify();
    }

    public void testCreateNull()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        try {
            int newId = Technician.create(stmt, lab, null);
            fail("Shouldn't have succeeded with null name");
        } catch (DOMProdTestException dpte) { }
        stmt.close();
        stmt.verify();
    }

    public void testCreateNullLab()
        throws DOMProdTestException, SQLException
    {
        String name = "dummy";
        MockStatement stmt = new MockStatement();
        try {
            // No Laboratory is created here, so the mock expects no statements at all for the
            // null-lab case.
            int newId = Technician.create(stmt, null, name);
            fail("Shouldn't have succeeded with null lab");
        } catch (DOMProdTestException dpte) { }
        stmt.close();
        stmt.verify();
    }

    public void testCreateGood()
        throws DOMProdTestException, SQLException
    {
        String name = "dummy";
        int expId = 456;
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        // Expected create sequence: lock the table, read the highest id inside the lab's id range,
        // insert max+1, then unlock; registering 455 as the max therefore yields the new id 456.
        stmt.addExpectedUpdate("lock tables Technician write", 1);
        String qry =
            "select max(tech_id) from Technician where tech_id>=" +
            lab.getMinimumId() + " and tech_id<=" + lab.getMaximumId();
        stmt.addExpectedQuery(qry, "MaxId", new Object[] { new Integer(expId-1) });
        String upd =
            "insert into Technician(tech_id,name,lab_id)" +
            "values(" + expId + ",'" + name + "'," + lab.getId() + ")";
        stmt.addExpectedUpdate(upd, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        int newId = Technician.create(stmt, lab, name);
        assertEquals("Bad tech ID", expId, newId);
        stmt.close();
        stmt.verify();
    }

    public void testListEmpty()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        // Zero rows with null name and lab lists must produce an empty array, not null.
        MockSQLUtil.addTechnicianList(stmt, "Empty", 0, null, null);
        Technician[] array = Technician.list(stmt);
	assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);
        stmt.close();
        stmt.verify();
    }

    public void testListFull()
        throws DOMProdTestException, SQLException
    {
        // MockSQLUtil assigns ids consecutively from baseId, so the three rows are expected as
        // 555/"me"/345, 556/"you"/678 and 557/"him"/900, paired by index.
        int baseId = 555;
        String[] nameList = new String[] { "me", "you", "him" };
        int[] labIdList = new int[] { 345,      678,    900 };
        MockStatement stmt = new MockStatement();
	MockResultSet rset = new MockResultSet("List");
        MockSQLUtil.addTechnicianList(stmt, "Full", baseId, nameList, labIdList);
        Technician[] array = Technician.list(stmt);
	assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", nameList.length, array.length);
        for (int i = 0; i < nameList.length; i++) {
            Technician tech = array[i];
            assertEquals("Bad tech#" + i + " id", baseId + i, tech.getId());
            assertEquals("Bad tech#" + i + " name", nameList[i], tech.getName());
            assertEquals("Bad tech#" + i + " lab ID", labIdList[i], tech.getLabId());
        }
        stmt.close();
        stmt.verify();
    }

    public void testCopyExactId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        int baseId = 555;
        String name = "foo";
        MockSQLUtil.addTechnicianList(stmt, "Copy", baseId, new String[] { name }, new int[] { lab.getId() });
        Technician[] array = Technician.list(stmt);
        assertEquals("Bad list length", 1, array.length);
        // This registration lets the copy keep the existing id, so the copied Technician must
        // still report 555 with the same name and lab.
        MockSQLUtil.addTechnicianCopy(stmt, array[0].getId(), array[0].getName(), lab);
        Technician tech = array[0].copy(stmt, lab);
        assertEquals("Bad tech id", baseId, tech.getId());
        assertEquals("Bad tech name", name, tech.getName());
        assertEquals("Bad tech lab ID", lab.getId(), tech.getLabId());
        stmt.close();
        stmt.verify();
    }

    public void testCopyNewId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);
        int baseId = 555;
        String name = "foo";
        MockSQLUtil.addTechnicianList(stmt, "Copy", baseId, new String[] { name }, new int[] { lab.getId() });
        Technician[] array = Technician.list(stmt);
        assertEquals("Bad list length", 1, array.length);
        // The extra id argument makes the copy come back as baseId + 1 (556) rather than reusing
        // the listed row's id.
        MockSQLUtil.addTechnicianCopy(stmt, array[0].getId(), baseId + 1, array[0].getName(), lab);
        Technician tech = array[0].copy(stmt, lab);
        assertEquals("Bad tech id", baseId + 1, tech.getId());
        assertEquals("Bad tech name", name, tech.getName());
        assertEquals("Bad tech lab ID", lab.getId(), tech.getLabId());
        stmt.close();
        stmt.verify();
    }

    public void testUpdate()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        // Explicit arguments give this lab a fixed id and id range instead of FakeUtil's defaults.
        Laboratory lab = FakeUtil.fakeLab(stmt, 111, 100, 200);
        int baseId = 555;
        String name = "foo";
        MockSQLUtil.addTechnicianList(stmt, "Update", baseId, new String[] { name }, new int[] { lab.getId() });
        Technician[] array = Technician.list(stmt);
        assertEquals("Bad list length", 1, array.length);
        try {
            // Technician rows must not be updatable, so update() has to throw SQLException;
            // reaching fail() means it returned normally.
            array[0].update(stmt);
            fail("Shouldn't be able to update Technician row");
        } catch (SQLException se) {
            /* expect an SQLException */
        }
        stmt.close();
        stmt.verify();
    }

    /**
     * Main routine which runs text test in standalone mode.
     *
     * @param unused thes are not the arguments you are looking for
     */
    public static final void main(String[] unused)
    {
        // Runs the whole suite with the text runner when the class is started directly.
        TestRunner.run(suite());
    }

    /**
     * Convert (annoying) ClassNotFoundException into (useful) NoClassDefFoundError.
     *
     * @param className unfindable class
     *
     * @return <tt>Class</tt> object for specified class
     *
     * @throws NoClassDefFoundError if class cannot be found
     */
    static Class classForName(String className)
    {
        try {
            // Wrapping ClassNotFoundException in an unchecked NoClassDefFoundError lets suite()
            // use this without declaring a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
