/*
 * Tests Laboratory against a scripted MockStatement: each test queues the exact SQL it expects
 * Laboratory to send, along with a canned row, a null for no row, or an update count, then calls
 * Laboratory and finally closes and verifies the statement. The lookup tests follow how a name
 * becomes a lab. It is tried first as a Laboratory name, then through LabMachine entries for the
 * full host, the part after its first dot and the part after its last dot, and a hit ends with a
 * fetch by lab_id. The create tests cover argument checks, clashes with existing rows, and the
 * lock, max-id, insert and unlock sequence. The list, copy and update tests check each accessor
 * against the values that were queued.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each test builds its own MockStatement, so tests share no scripted state and can run in any
 * order.
 */
public class LaboratoryTest extends TestCase
{

    public LaboratoryTest(String name)
    {
        super(name);
    }

    /**
     * Collects every public test method by reflection; main and external runners both start from
     * this suite.
     */
    public static Test suite()
    {
        return new TestSuite(LaboratoryTest.class);
    }

    public void testBaseConstructorNull() throws SQLException
    {
        // No queries are queued, so a null name is expected to be rejected with
        // DOMProdTestException before any SQL is sent.
        MockStatement stmt = new MockStatement();

        try {
            new Laboratory(stmt, null);
            fail("Didn't expect missing host to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        // Every test ends by closing and then verifying, which checks the scripted exchange
        // against what Laboratory actually sent.
        stmt.close();
        stmt.verify();
    }

    public void testBaseConstructorNotFound() throws SQLException
    {
        String bogusHost = "bogus.name.bad";

        MockStatement stmt = new MockStatement();

        // The first lookup treats the argument as a Laboratory name; the null row here sends
        // Laboratory on to the LabMachine lookups.
        String qry0 = "select lab_id,abbreviation,`offset`,`range` from" +
            " Laboratory where name='" + bogusHost + "'";
        stmt.addExpectedQuery(qry0, "Bad lab name", null);

        String qry1 = "select lab_id from LabMachine where machine='" +
            bogusHost + "'";
        stmt.addExpectedQuery(qry1, "Bad full name", null);

        // For "bogus.name.bad", taking the text after the first dot gives "name.bad".
        String qry2 = "select lab_id from LabMachine where machine='" +
            bogusHost.substring(bogusHost.indexOf('.') + 1) + "'";
        stmt.addExpectedQuery(qry2, "Bad domain name", null);

        // Taking the text after the last dot gives the top-level part, "bad". When all four
        // lookups return no row, the constructor is expected to throw.
        String qry3 = "select lab_id from LabMachine where machine='" +
            bogusHost.substring(bogusHost.lastIndexOf('.') + 1) + "'";
        stmt.addExpectedQuery(qry3, "Bad top domain name", null);

        try {
            new Laboratory(stmt, bogusHost);
            fail("Didn't expect missing host to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Only the last lookup matches here: for "good.name.com" the earlier forms "good.name.com" and
     * "name.com" miss, and "com" returns lab_id 123.
     */
    public void testBaseConstructorLastFound()
        throws DOMProdTestException, SQLException
    {
        String goodHost = "good.name.com";
        int expectedId = 123;
        String realName = "GOOD";

        MockStatement stmt = new MockStatement();

        String qry0 = "select lab_id,abbreviation,`offset`,`range` from" +
            " Laboratory where name='" + goodHost + "'";
        stmt.addExpectedQuery(qry0, "Not using lab name", null);

        String qry1 = "select lab_id from LabMachine where machine='" +
            goodHost + "'";
        stmt.addExpectedQuery(qry1, "Full name", null);

        String qry2 = "select lab_id from LabMachine where machine='" +
            goodHost.substring(goodHost.indexOf('.') + 1) + "'";
        stmt.addExpectedQuery(qry2, "Domain name", null);

        String qry3 = "select lab_id from LabMachine where machine='" +
            goodHost.substring(goodHost.lastIndexOf('.') + 1) + "'";
        stmt.addExpectedQuery(qry3, "Top domain name",
                              new Object[] { new Integer(expectedId) });

        // After a LabMachine hit, the lab's own row is read by id, with columns in the order name,
        // abbreviation, offset, range.
        String qry4 = "select name,abbreviation,`offset`,`range` from" +
            " Laboratory where lab_id=" + expectedId;
        stmt.addExpectedQuery(qry4, "Last results",
                              new Object[] { realName, "X", new Integer(1),
                                             new Integer(10) });

        Laboratory lab = new Laboratory(stmt, goodHost);

        assertEquals("Bad lab ID", expectedId, lab.getId());

        stmt.close();
        stmt.verify();
    }

    /**
     * The full host name matches on the first LabMachine lookup, so no domain-suffix queries are
     * queued and the fetch by lab_id follows at once.
     */
    public void testBaseConstructorFirstFound()
        throws DOMProdTestException, SQLException
    {
        String goodHost = "good.name.com";
        int expectedId = 123;
        String realName = "GOOD";

        MockStatement stmt = new MockStatement();

        String qry0 = "select lab_id,abbreviation,`offset`,`range` from" +
            " Laboratory where name='" + goodHost + "'";
        stmt.addExpectedQuery(qry0, "Unused lab name", null);

        String qry1 = "select lab_id from LabMachine where machine='" +
            goodHost + "'";
        stmt.addExpectedQuery(qry1, "Good name",
                              new Object[] { new Integer(expectedId) });

        String qry2 = "select name,abbreviation,`offset`,`range` from" +
            " Laboratory where lab_id=" + expectedId;
        stmt.addExpectedQuery(qry2, "First results",
                              new Object[] { realName, "X", new Integer(1),
                                             new Integer(10) });

        Laboratory lab = new Laboratory(stmt, goodHost);

        assertEquals("Bad lab ID", expectedId, lab.getId());

        stmt.close();
        stmt.verify();
    }

    /**
     * When the Laboratory name query returns a row, its lab_id is used directly; no LabMachine or
     * by-id queries are queued after it.
     */
    public void testBaseConstructorLabName()
        throws DOMProdTestException, SQLException
    {
        String labName = "PSL";
        int expectedId = 123;

        MockStatement stmt = new MockStatement();

        String qry0 = "select lab_id,abbreviation,`offset`,`range` from" +
            " Laboratory where name='" + labName + "'";
        stmt.addExpectedQuery(qry0, "Base results",
                              new Object[] { new Integer(expectedId), "X",
                                             new Integer(1),
                                             new Integer(10) });

        Laboratory lab = new Laboratory(stmt, labName);

        assertEquals("Bad lab ID", expectedId, lab.getId());

        stmt.close();
        stmt.verify();
    }

    public void testEasyConstructor()
        throws DOMProdTestException, SQLException
    {
        // The no-argument constructor looks up the local host name, so the expected SQL is built
        // from Laboratory.getHostName() at run time to match whatever machine runs the test.
        String goodHost = Laboratory.getHostName();
        int expectedId = 123;
        String realName = "TST";

        MockStatement stmt = new MockStatement();

        String qry0 = "select lab_id,abbreviation,`offset`,`range` from" +
            " Laboratory where name='" + goodHost + "'";
        stmt.addExpectedQuery(qry0, "Uneasy lab name", null);

        String qry1 = "select lab_id from LabMachine where machine='" +
            goodHost + "'";
        stmt.addExpectedQuery(qry1, "Default name",
                              new Object[] { new Integer(expectedId) });

        String qry2 = "select name,abbreviation,`offset`,`range` from" +
            " Laboratory where lab_id=" + expectedId;
        stmt.addExpectedQuery(qry2, "Easy results",
                              new Object[] { realName, "X", new Integer(1),
                                             new Integer(10) });

        Laboratory lab = new Laboratory(stmt);

        assertEquals("Bad lab ID", expectedId, lab.getId());

        stmt.close();
        stmt.verify();
    }

    /**
     * A lab ID of -1 is expected to be refused before any insert; nothing is queued.
     */
    public void testAddMachineBadID() throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        try {
            Laboratory.addMachine(stmt, -1, "foo");
            fail("Didn't expect addMachine() to succeed with bad lab ID");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * A null machine name is expected to be refused in the same way, with no SQL sent.
     */
    public void testAddMachineBadName()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        try {
            Laboratory.addMachine(stmt, 1, null);
            fail("Didn't expect addMachine() to succeed with bad name");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * An update count of 0 means no row was inserted, and addMachine is expected to report this as
     * SQLException rather than DOMProdTestException.
     */
    public void testAddMachineFail()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";

        MockStatement stmt = new MockStatement();

        // There is no space before "values"; the queued text must match what addMachine builds
        // character for character.
        String upd = "insert into LabMachine(lab_id,machine)" +
            "values(" + labId + ",'" + name + "')";
        stmt.addExpectedUpdate(upd, 0);

        try {
            Laboratory.addMachine(stmt, labId, name);
            fail("Didn't expect addMachine() to succeed");
        } catch (SQLException se) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testAddMachineGood()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";

        MockStatement stmt = new MockStatement();

        String upd = "insert into LabMachine(lab_id,machine)" +
            "values(" + labId + ",'" + name + "')";
        stmt.addExpectedUpdate(upd, 1);

        Laboratory.addMachine(stmt, labId, name);

        stmt.close();
        stmt.verify();
    }

    /**
     * The create argument checks come next: a null name, a '?' abbreviation, a negative lower
     * bound, a negative upper bound, and both bounds at Integer.MAX_VALUE. Each is expected to
     * fail with nothing queued.
     */
    public void testCreateNullName()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        char abbreviation = 'd';
        int minId = 900;
        int maxId = 1999;

        MockStatement stmt = new MockStatement();

        try {
            Laboratory.create(stmt, null, abbreviation, minId, maxId);
            fail("Expected null name to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateBadAbbreviation()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        int minId = 900;
        int maxId = 1999;

        MockStatement stmt = new MockStatement();

        try {
            // '?' stands for an abbreviation that create must refuse; the valid tests all use a
            // letter.
            Laboratory.create(stmt, name, '?', minId, maxId);
            fail("Expected bad abbreviation to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateBadOffset()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        int maxId = 1999;

        MockStatement stmt = new MockStatement();

        try {
            Laboratory.create(stmt, name, abbreviation, -1, maxId);
            fail("Expected bad offset to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateBadRange()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        int minId = 900;

        MockStatement stmt = new MockStatement();

        try {
            Laboratory.create(stmt, name, abbreviation, minId, -1);
            fail("Expected bad range to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateBadSpan()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        MockStatement stmt = new MockStatement();

        try {
            // With both bounds at Integer.MAX_VALUE the call is expected to be refused as a bad
            // offset+range span, again before any query.
            Laboratory.create(stmt, name, abbreviation, Integer.MAX_VALUE,
                              Integer.MAX_VALUE);
            fail("Expected bad offset+range to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateNameOverlap()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        int minId = 900;
        int maxId = 1999;

        MockStatement stmt = new MockStatement();

        // Before writing anything, create reads every existing lab ordered by offset to look for
        // clashes; here the existing row already uses the name "dummy".
        String sel = "select name,abbreviation,`offset`,`range` from" +
            " Laboratory order by `offset`";
        stmt.addExpectedQuery(sel, "NameOverlap", new Object[] {
            name, "x", new Integer(1), new Integer(100),
        });

        try {
            Laboratory.create(stmt, name, abbreviation, minId, maxId);
            fail("Expected duplicate name to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateAbbreviationOverlap()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        int minId = 900;
        int maxId = 1999;

        MockStatement stmt = new MockStatement();

        String sel = "select name,abbreviation,`offset`,`range` from" +
            " Laboratory order by `offset`";
        // The existing abbreviation is name.substring(0, 1), which is "d", the same as the new
        // 'd', although the names differ; a shared abbreviation alone must cause the failure.
        stmt.addExpectedQuery(sel, "AbbrOverlap", new Object[] {
            "xxx", name.substring(0, 1), new Integer(1),
            new Integer(100),
        });

        try {
            Laboratory.create(stmt, name, abbreviation, minId, maxId);
            fail("Expected duplicate name to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch this
        }

        stmt.close();
        stmt.verify();
    }

    public void testCreateRangeOverlap()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        int minId = 900;
        int maxId = 1999;

        // Each pass places one existing lab against the new span 900..1999 and expects create to
        // refuse it.
        for (int i = 0; i < 5; i++) {
            int xMinId;
            int xMaxId;

            switch (i) {
            case 0:
                // Case 0 is 899..901, which starts below the new span and ends inside it.
                xMinId = minId - 1;
                xMaxId = minId + 1;
                break;
            case 1:
                // Case 1 is 900..901, which shares the lower bound exactly.
                xMinId = minId;
                xMaxId = minId + 1;
                break;
            case 2:
                // Case 2 is 901..902, which lies strictly inside the new span.
                xMinId = minId + 1;
                xMaxId = minId + 2;
                break;
            case 3:
                // Cases 3 and 4, 998..1000 and 999..1000, also lie inside 900..1999.
                xMinId = 998;
                xMaxId = 1000;
                break;
            default:
                xMinId = 999;
                xMaxId = 1000;
                break;
            }

            MockStatement stmt = new MockStatement();

            String sel = "select name,abbreviation,`offset`,`range` from" +
                " Laboratory order by `offset`";
            // The queued row stores a start and a count rather than an end, so the range is xMaxId
            // - xMinId + 1; for example, 899..901 gives offset 899 and range 3.
            stmt.addExpectedQuery(sel, "RangeOverlap", new Object[] {
                "xxx", "x", new Integer(xMinId), new Integer(xMaxId - xMinId + 1),
            });

            try {
                Laboratory.create(stmt, name, abbreviation, minId, maxId);
                fail("Expected overlapping range to fail");
            } catch (DOMProdTestException dpte) {
                // expect to catch this
            }

            stmt.close();
            stmt.verify();
        }
    }

    public void testCreateGood()
        throws DOMProdTestException, SQLException
    {
        int labId = 123;
        String name = "dummy";
        char abbreviation = 'd';
        int minId = 900;
        int maxId = 1999;

        MockStatement stmt = new MockStatement();

        String sel = "select name,abbreviation,`offset`,`range` from" +
            " Laboratory order by `offset`";
        // An empty lab list means there can be no name, abbreviation or range clash, so create
        // goes on to write.
        stmt.addExpectedQuery(sel, "EmptyLabQry", null);

        // The write happens under a table lock: lock, find the highest id, insert, unlock, queued
        // in exactly that order.
        String lck = "lock tables Laboratory write";
        stmt.addExpectedUpdate(lck, 1);

        // The new lab_id is the largest existing id between 1 and Integer.MAX_VALUE, plus one. The
        // mock returns 122, so the insert must use 123.
        String sel2 = "select max(lab_id) from Laboratory where lab_id>=" + 1 +
            " and lab_id<=" + Integer.MAX_VALUE;
        stmt.addExpectedQuery(sel2, "MaxId", new Object[] {
            new Integer(labId - 1),
        });

        // The offset is the lower bound, 900, and the range is 1999 - 900 + 1 = 1100, so both ends
        // of the span are included.
        int offset = 900;
        int range = 1100;

        // The name and abbreviation go through DOMProdTestUtil.quoteString so that the expected
        // text matches create's quoting.
        String ins = "insert into Laboratory(lab_id,name,abbreviation," +
            "`offset`,`range`)values(" + labId +
            "," + DOMProdTestUtil.quoteString(name) +
            "," + DOMProdTestUtil.quoteString(String.valueOf(abbreviation)) +
            "," + offset + "," + range + ")";
        stmt.addExpectedUpdate(ins, 1);

        String unlck = "unlock tables";
        stmt.addExpectedUpdate(unlck, 1);

        Laboratory.create(stmt, name, abbreviation, minId, maxId);

        stmt.close();
        stmt.verify();
    }

    public void testListEmpty() throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        // With zero rows queued, list must still return an array, just an empty one.
        MockSQLUtil.addLaboratoryList(stmt, "Empty", 0, null, null, null, null);

        Laboratory[] array = Laboratory.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);

        stmt.close();
        stmt.verify();
    }

    public void testListFull() throws DOMProdTestException, SQLException
    {
        // Three labs with consecutive ids 555, 556 and 557 and ranges that do not overlap, so each
        // row can be checked by position.
        int baseId = 555;
        String[] nameList = new String[] { "foo","bar","baz" };
        char[] abbrList = new char[] { 'f','b','z' };
        int[] minIdList = new int[] { 1,10000,20000 };
        int[] maxIdList = new int[] { 9999,19999,29999 };

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addLaboratoryList(stmt, "Full", baseId, nameList,
                                      abbrList, minIdList, maxIdList);

        Laboratory[] array = Laboratory.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", nameList.length,
                     array.length);

        for (int i = 0; i < nameList.length; i++) {
            Laboratory lab = array[i];

            int thisId = baseId + i;
            String thisName = nameList[i];
            char thisAbbr = abbrList[i];
            int thisMin = minIdList[i];
            int thisMax = maxIdList[i];

            assertEquals("Bad lab#" + i + " id", baseId + i, lab.getId());
            assertEquals("Bad lab#" + i + " name", nameList[i], lab.getName());
            assertEquals("Bad lab#" + i + " abbreviation", abbrList[i],
                         lab.getAbbreviation());
            // getMinimumId and getMaximumId are compared with the same bounds passed to
            // addLaboratoryList, so the listed lab must report the inclusive span it was given.
            assertEquals("Bad lab#" + i + " minId", minIdList[i],
                         lab.getMinimumId());
            assertEquals("Bad lab#" + i + " maxId", maxIdList[i],
                         lab.getMaximumId());
        }

        stmt.close();
        stmt.verify();
    }

    public void testCopy() throws DOMProdTestException, SQLException
    {
        int baseId = 555;
        String name = "foo";
        char abbr = 'f';
        int minId = 123;
        int maxId = 456;

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addLaboratoryList(stmt, "Copy", baseId, new String[] {
            name,
        }, new char[] {
            abbr,
        }, new int[] {
            minId,
        }, new int[] {
            maxId,
        });

        Laboratory[] array = Laboratory.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        // copy reads the lab again through the statement, so its expected query is queued from the
        // listed lab's own values.
        MockSQLUtil.addLaboratoryCopy(stmt, array[0].getId(),
                                      array[0].getName(),
                                      array[0].getAbbreviation(),
                                      array[0].getMinimumId(),
                                      array[0].getMaximumId());

        // The copy must come back with every field equal to the listed lab, including the same id
        // 555.
        Laboratory lab = array[0].copy(stmt);
        assertEquals("Bad lab id", baseId, lab.getId());
        assertEquals("Bad lab name", name, lab.getName());
        assertEquals("Bad lab abbreviation", abbr, lab.getAbbreviation());
        assertEquals("Bad lab min ID", minId, lab.getMinimumId());
        assertEquals("Bad lab max ID", maxId, lab.getMaximumId());

        stmt.close();
        stmt.verify();
    }

    public void testUpdate() throws DOMProdTestException, SQLException
    {
        int baseId = 555;
        String name = "foo";
        char abbr = 'f';
        int minId = 123;
        int maxId = 456;

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addLaboratoryList(stmt, "Update", baseId, new String[] {
            name,
        }, new char[] {
            abbr,
        }, new int[] {
            minId,
        }, new int[] {
            maxId,
        });

        Laboratory[] array = Laboratory.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        char newAbbr = 'x';
        int newMinId = 876;
        int newMaxId = 999;

        // The queued update carries the lab's id and the three new values; the name is not part of
        // the update.
        MockSQLUtil.addLaboratoryUpdate(stmt, array[0].getId(),
                                        newAbbr, newMinId, newMaxId);

        // update changes the existing object in place, as the getters on array[0] show afterward;
        // the name stays "foo".
        array[0].update(stmt, newAbbr, newMinId, newMaxId);

        assertEquals("Bad lab id", baseId, array[0].getId());
        assertEquals("Bad lab name", name, array[0].getName());
        assertEquals("Bad lab abbreviation", newAbbr,
                     array[0].getAbbreviation());
        assertEquals("Bad lab min ID", newMinId, array[0].getMinimumId());
        assertEquals("Bad lab max ID", newMaxId, array[0].getMaximumId());

        stmt.close();
        stmt.verify();
    }

    public static final void main(String[] args)
    {
        // Runs the whole suite with JUnit's text runner so the tests can be started without a
        // build tool.
        TestRunner.run(suite());
    }
}
