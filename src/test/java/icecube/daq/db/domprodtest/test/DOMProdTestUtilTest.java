package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * DOMProdTestUtil tester.
 */
public class DOMProdTestUtilTest extends TestCase {

    /**
     * Constructor for the test suite.
     *
     * @param  name  Name of the test suite.
     */
    public DOMProdTestUtilTest(String name)  {
        super(name);
    }

    /**
     * Create the test suite from this class' Method objects.
     *
     * @return  A <tt>TestSuite</tt> instance.
     */
    public static Test suite()  {
        return new TestSuite(DOMProdTestUtilTest.class);
    }

    /**
     * Test failed getId() searches.
     */
    public void testGetIdNoResults()
        throws SQLException
    {
        final String query = "select id";

        MockStatement stmt = new MockStatement();
        stmt.addExpectedQuery(query, "No results", null);

        assertEquals("Expected ILLEGAL_ID", -1,
                     DOMProdTestUtil.getId(stmt, query));
    }

    /**
     * Test getId() searches which return too many IDs.
     */
    public void testGetIdMultipleResults()
        throws SQLException
    {
        final String query = "select id";

        MockResultSet rs = new MockResultSet("Multiple results");
        rs.addActualRow(new Object[] { new Integer(1), });
        rs.addActualRow(new Object[] { new Integer(2), });

        MockStatement stmt = new MockStatement();
        stmt.addExpectedQuery(query, rs);

        try {
            DOMProdTestUtil.getId(stmt, query);
            fail("Didn't expect \"" + query + "\" to succeed" +
                 " with 2 result rows");
        } catch (SQLException se) {
            // expect this to fail
        }
    }

    /**
     * Test successful getId() search.
     */
    public void testGetId()
        throws SQLException
    {
        final String query = "select id";

        final int expectedId = 123;

        MockResultSet rs = new MockResultSet("Success!");
        rs.addActualRow(new Object[] { new Integer(expectedId), });

        MockStatement stmt = new MockStatement();
        stmt.addExpectedQuery(query, rs);

        assertEquals("getId() failed", expectedId,
                     DOMProdTestUtil.getId(stmt, query));
    }

    /**
     * Test quoteString()
     */
    public void testQuote()
    {
        final String[][] tstVal = new String[][] {
            // null
            new String[] { null, null },
            // nothing
            new String[] { "''", "" },
            // nothing quotable
            new String[] { "'wxyz'", "wxyz" },
            // double quote
            new String[] { "\"wx'yz\"", "wx'yz" },
            // single quote
            new String[] { "'wx\"yz'", "wx\"yz" },
            // double and single quote
            new String[] { "'w\"xy\\'z'", "w\"xy'z"},
            // one of everything
            new String[] { "'\\0\\z\\'\\\\'", "\u0000\u001a'\\" },
        };

        for (int i = 0; i < tstVal.length; i++) {
            assertEquals("Bad quoting for \"" + tstVal[i][1] + "\"",
                         tstVal[i][0],
                         DOMProdTestUtil.quoteString(tstVal[i][1]));
        }
    }

    /**
     * Test isDOMSerial() with illegal values.
     */
    public void testIsDOMSerialFalse()
    {
        final String[] bad = new String[] {
            // null value
            null,
            // empty string
            "",
            "XXXXXXXX",
            "XXXX0000",
            "XX3X0000",
            "XX3P000X",
            "XX300P0000",
            "XX313P0000",
            "XX312X0000",
            // reference DOM
            "DFLRefXX",
            "TSLRefXX",
            "DSYRefXX",
            "DFLSynXX",
            // test DOM
            "ABCTstXX",
        };

        for (int i = 0; i < bad.length; i++) {
            assertFalse("Shouldn't have recognized " + bad[i],
                        DOMProdTestUtil.isDOMSerial(bad[i]));
        }
    }

    /**
     * Test isDOMSerial() with legal values.
     */
    public void testIsDOMSerialTrue()
    {
        final StringBuffer serialBuf = new StringBuffer("          ");
        final String cStr = "ATUX";
        final String uStr = "EKPVX";
        final String yStr = "3456789ABCD";
        final String lStr = "PHY";

        for (int c = 0; c < cStr.length(); c++) {
            serialBuf.setCharAt(0, cStr.charAt(c));

            for (int u = 0; u < uStr.length(); u++) {
                serialBuf.setCharAt(1, uStr.charAt(u));

                for (int y = 0; y < yStr.length(); y++) {
                    serialBuf.setCharAt(2, yStr.charAt(y));

                    for (int m = 1; m < 12; m++) {
                        serialBuf.setCharAt(3, (m < 10 ? '0' : '1'));

                        char mLo = Integer.toString(m % 10).charAt(0);
                        serialBuf.setCharAt(4, mLo);

                        for (int l = 0; l < lStr.length(); l++) {
                            serialBuf.setCharAt(5, lStr.charAt(l));

                            for (int n = 1; n < 10000; n = (n * 10) + 1) {
                                serialBuf.setLength(6);

                                if (n < 10) {
                                    serialBuf.append("000");
                                } else if (n < 100) {
                                    serialBuf.append("00");
                                } else if (n < 1000) {
                                    serialBuf.append("0");
                                }
                                serialBuf.append(n);

                                final String serialNum =
                                    serialBuf.toString();

                                final boolean isSerial =
                                    DOMProdTestUtil.isDOMSerial(serialNum);
                                assertTrue("Should have recognized " +
                                           serialNum, isSerial);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Test isDOMSerial() with legal reference DOM IDs.
     */
    public void testReferenceDOMIDs()
    {
        final String[] prefix = new String[] {
            "DFL",
            "DSY",
            "TSL",
        };

        final String[] type = new String[] {
            "Ref",
            "Syn",
            "Tst",
        };

        String str;

        for (int i = 0; i < prefix.length; i++) {
            for (int j = 0; j < type.length; j++) {
                for (int n = 1; n < 100; n += 40) {
                    String num;
                    if (n < 10) {
                        num = "0" + n;
                    } else {
                        num = Integer.toString(n);
                    }

                    str = prefix[i] + type[j] + num;

                    assertTrue("\"" + str + "\" should be a valid DOM serial #",
                               DOMProdTestUtil.isDOMSerial(str));
                }
            }
        }
    }

    /**
     * Verify that addId() fails in bogus conditions.
     */
    public void testAddIdBogus()
        throws SQLException
    {
        BogusAddData[] data = new BogusAddData[] {
            // bad IDs
            new BogusAddData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value" },
                             -1,
                             -1,
                             "Minimum ID -1 is too small"),
            new BogusAddData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value" },
                             1, -1,
                             "Maximum ID -1 is too small"),
            new BogusAddData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value" },
                             2, 1,
                             "Minimum ID 2 is too large for maximum ID 1"),
            // illegal column name/value lists
            new BogusAddData("xxx", "yyy", null, new Object[] { "value" },
                             1, 2, "Column list is null"),
            new BogusAddData("xxx", "yyy", new String[] { "column" }, null,
                             1, 2, "Value list is null"),
            new BogusAddData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value", "other" },
                             1, 2, "Number of columns does not match number" +
                             " of values"),
        };

        MockStatement stmt = new MockStatement();
        for (int i = 0; i < data.length; i++) {
            final String exceptMsg = data[i].getExceptionMsg();
            assertNotNull("Expected exception message for bogus add #" + i,
                          exceptMsg);

            try {
                DOMProdTestUtil.addId(stmt, data[i].getTableName(),
                                      data[i].getIDName(), data[i].getColumns(),
                                      data[i].getValues(),
                                      data[i].getIDMinimum(),
                                      data[i].getIDMaximum());
                fail("Expected bogus add #" + i + " to fail");
            } catch (SQLException se) {
                assertEquals("Bad exception for bogus add #" + i, exceptMsg,
                             se.getMessage());
            }
        }
    }

    /**
     * Test addId() when no IDs are in use.
     */
    public void testAddIdInitial()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final int idMin = 1;
        final int idMax = 10;

        final String lockStr = "lock tables " + tblName + " write";
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;
        final String insertStr =
            "insert into " + tblName + "(" + idName + ")values(" + idMin + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "No results", null);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.addId(stmt, tblName, idName, null, null, idMin,
                                  idMax);
            fail("Expected dummy insert to fail");
        } catch (SQLException se) {
            // ignore expected exception
        }

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "No results", null);
        stmt.addExpectedUpdate(insertStr, 1);
        stmt.addExpectedUpdate("unlock tables", 0);

        final int newId =
            DOMProdTestUtil.addId(stmt, tblName, idName, null, null, idMin,
                                  idMax);
        assertEquals("Expected minimum ID", idMin, newId);
    }

    /**
     * Test addId() when IDs up to the middle of the range are in use.
     */
    public void testAddIdMiddle()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final int idMin = 1;
        final int idMax = 10;

        final String lockStr = "lock tables " + tblName + " write";
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;

        final int insId = 5;
        final Object[] insObjs = new Object[] { new Integer(insId - 1) };
        final String insertStr = "insert into " + tblName +
            "(" + idName + ")values(" + insId + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "Middle ID", insObjs);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.addId(stmt, tblName, idName, null, null, idMin,
                                  idMax);
            fail("Expected dummy insert to fail");
        } catch (SQLException se) {
            // ignore expected exception
        }

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "Middle ID", insObjs);
        stmt.addExpectedUpdate(insertStr, 1);
        stmt.addExpectedUpdate("unlock tables", 0);

        final int newId =
            DOMProdTestUtil.addId(stmt, tblName, idName, null, null, idMin,
                                  idMax);
        assertEquals("Expected middle ID", insId, newId);
    }

    /**
     * Test addId() when the maximum ID is in use.
     */
    public void testAddIdPastMax()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final int idMin = 1;
        final int idMax = 10;

        final String lockStr = "lock tables " + tblName + " write";
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;

        MockResultSet rs = new MockResultSet("Max ID");
        rs.addActualRow(new Object[] { new Integer(idMax), });

        final String insertStr =
            "insert into " + tblName + "(" + idName + ")values(" + idMax + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, rs);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.addId(stmt, tblName, idName, null, null, idMin,
                                  idMax);
            fail("Didn't expect to add ID past " + idMax);
        } catch (SQLException se) {
            // expect exception
        }
    }

    /**
     * Verify that getOrAddId() fails in bogus conditions.
     */
    public void testGetOrAddIdBogus()
        throws SQLException
    {
        BogusGetData[] data = new BogusGetData[] {
            // illegal column name/value lists
            new BogusGetData("xxx", "yyy", null, new Object[] { "value" },
                             1, 2, "Column list is null", false),
            new BogusGetData("xxx", "yyy", new String[] { "column" }, null,
                             1, 2, "Value list is null", false),
            new BogusGetData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value", "other" },
                             1, 2, "Number of columns does not match number" +
                             " of values", false),
            // bad IDs
            new BogusGetData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value" },
                             -1,
                             -1,
                             "Minimum ID -1 is too small"),
            new BogusGetData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value" },
                             1, -1,
                             "Maximum ID -1 is too small"),
            new BogusGetData("xxx", "yyy", new String[] { "column" },
                             new Object[] { "value" },
                             2, 1,
                             "Minimum ID 2 is too large for maximum ID 1"),
        };

        for (int i = 0; i < data.length; i++) {
            MockStatement stmt = new MockStatement();

            final String exceptMsg = data[i].getExceptionMsg();
            assertNotNull("Expected exception message for bogus getOrAdd #" + i,
                          exceptMsg);

            if (data[i].isLockNeeded()) {
                final String lockStr =
                    "lock tables " + data[i].getTableName() + " write";
                stmt.addExpectedUpdate(lockStr, 0);

                final String valStr = (String) data[i].getValues()[0];

                final String query =
                    "select " + data[i].getIDName() + " from " +
                    data[i].getTableName() + " where " +
                    data[i].getColumns()[0] + "=" +
                    DOMProdTestUtil.quoteString(valStr);
                stmt.addExpectedQuery(query, "No results", null);

                stmt.addExpectedUpdate("unlock tables", 0);
            }

            try {
                DOMProdTestUtil.getOrAddId(stmt, data[i].getTableName(),
                                           data[i].getIDName(),
                                           data[i].getColumns(),
                                           data[i].getValues(),
                                           data[i].getIDMinimum(),
                                           data[i].getIDMaximum());
                fail("Expected bogus getOrAdd #" + i + " to fail");
            } catch (SQLException se) {
                assertEquals("Bad exception for bogus getOrAdd #" + i, exceptMsg,
                             se.getMessage());
            }

            try {
                stmt.close();
            } catch (SQLException se) {
                // ignore close errors
            }

            stmt.verify();
        }
    }

    /**
     * Test getOrAddId() when no IDs are in use.
     */
    public void testGetOrAddIdInitialEmpty()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final int idMin = 1;
        final int idMax = 10;

        final String lockStr = "lock tables " + tblName + " write";
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;
        final String insertStr =
            "insert into " + tblName + "(" + idName + ")values(" + idMin + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "No results", null);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, null, null, idMin,
                                       idMax);
            fail("Expected dummy insert to fail");
        } catch (SQLException se) {
            // ignore expected exception
        }

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "No results", null);
        stmt.addExpectedUpdate(insertStr, 1);
        stmt.addExpectedUpdate("unlock tables", 0);

        final int newId =
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, null, null, idMin,
                                       idMax);
        assertEquals("Expected minimum ID", idMin, newId);
    }

    /**
     * Test getOrAddId() with an extra column when no IDs are in use.
     */
    public void testGetOrAddIdInitialCol()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final String colName = "extra_col";
        final Integer colValue = new Integer(123);
        final int idMin = 1;
        final int idMax = 10;

        final String[] cols = new String[] { colName };
        final Object[] vals = new Object[] { colValue };

        final String lockStr = "lock tables " + tblName + " write";
        final String idStr =
            "select " + idName + " from " + tblName + " where " +
            colName + "=" + colValue;
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;
        final String insertStr = "insert into " + tblName +
            "(" + idName + "," + colName + ")values(" + idMin +
            "," + colValue + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(idStr, "No results", null);
        stmt.addExpectedQuery(qryStr, "No results", null);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, cols, vals, idMin,
                                       idMax);
            fail("Expected dummy insert to fail");
        } catch (SQLException se) {
            // ignore expected exception
        }

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(idStr, "No results", null);
        stmt.addExpectedQuery(qryStr, "No results", null);
        stmt.addExpectedUpdate(insertStr, 1);
        stmt.addExpectedUpdate("unlock tables", 0);

        final int newId =
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, cols, vals, idMin,
                                       idMax);
        assertEquals("Expected minimum ID", idMin, newId);
    }

    /**
     * Test getOrAddId() when IDs up to the middle of the range are in use.
     */
    public void testGetOrAddIdMiddleEmpty()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final int idMin = 1;
        final int idMax = 10;

        final String lockStr = "lock tables " + tblName + " write";
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;

        final int insId = 5;
        final Object[] insObjs = new Object[] { new Integer(insId - 1) };
        final String insertStr = "insert into " + tblName +
            "(" + idName + ")values(" + insId + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "Middle ID", insObjs);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, null, null, idMin,
                                       idMax);
            fail("Expected dummy insert to fail");
        } catch (SQLException se) {
            // ignore expected exception
        }

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, "Middle ID", insObjs);
        stmt.addExpectedUpdate(insertStr, 1);
        stmt.addExpectedUpdate("unlock tables", 0);

        final int newId =
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, null, null, idMin,
                                       idMax);
        assertEquals("Expected middle ID", insId, newId);
    }

    /**
     * Test getOrAddId() with an extra column when IDs up to the middle of
     * the range are in use.
     */
    public void testGetOrAddIdMiddleCol()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final String colName = "extra_col";
        final Integer colValue = new Integer(123);
        final int idMin = 1;
        final int idMax = 10;

        final String[] cols = new String[] { colName };
        final Object[] vals = new Object[] { colValue };

        final String lockStr = "lock tables " + tblName + " write";
        final String idStr =
            "select " + idName + " from " + tblName + " where " +
            colName + "=" + colValue;
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;

        final int insId = 5;
        final Object[] insObjs = new Object[] { new Integer(insId - 1) };
        final String insertStr = "insert into " + tblName +
            "(" + idName + "," + colName + ")values(" + insId +
            "," + colValue + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(idStr, "No results", null);
        stmt.addExpectedQuery(qryStr, "Middle ID", insObjs);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, cols, vals, idMin,
                                       idMax);
            fail("Expected dummy insert to fail");
        } catch (SQLException se) {
            // ignore expected exception
        }

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(idStr, "No results", null);
        stmt.addExpectedQuery(qryStr, "Middle ID", insObjs);
        stmt.addExpectedUpdate(insertStr, 1);
        stmt.addExpectedUpdate("unlock tables", 0);

        final int newId =
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, cols, vals, idMin,
                                       idMax);
        assertEquals("Expected middle ID", insId, newId);
    }

    /**
     * Test getOrAddId() when the maximum ID is in use.
     */
    public void testGetOrAddIdPastMaxEmpty()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final int idMin = 1;
        final int idMax = 10;

        final String lockStr = "lock tables " + tblName + " write";
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;

        MockResultSet rs = new MockResultSet("Max ID");
        rs.addActualRow(new Object[] { new Integer(idMax), });

        final String insertStr =
            "insert into " + tblName + "(" + idName + ")values(" + idMax + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(qryStr, rs);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, null, null, idMin,
                                       idMax);
            fail("Didn't expect to add ID past " + idMax);
        } catch (SQLException se) {
            // expect exception
        }
    }

    /**
     * Test getOrAddId() when the maximum ID is in use.
     */
    public void testGetOrAddIdPastMaxCol()
        throws SQLException
    {
        final String tblName = "dummy";
        final String idName = "dummy_id";
        final String colName = "extra_col";
        final Integer colValue = new Integer(123);
        final int idMin = 1;
        final int idMax = 10;

        final String[] cols = new String[] { colName };
        final Object[] vals = new Object[] { colValue };

        final String lockStr = "lock tables " + tblName + " write";
        final String idStr =
            "select " + idName + " from " + tblName + " where " +
            colName + "=" + colValue;
        final String qryStr =
            "select max(" + idName + ") from " + tblName +
            " where " + idName + ">=" + idMin + " and " +
            idName + "<=" + idMax;

        MockResultSet rs = new MockResultSet("Max ID");
        rs.addActualRow(new Object[] { new Integer(idMax), });

        final String insertStr = "insert into " + tblName +
            "(" + idName + "," + colName + ")values(" + idMax +
            "," + colValue + ")";

        MockStatement stmt = new MockStatement();

        stmt.addExpectedUpdate(lockStr, 0);
        stmt.addExpectedQuery(idStr, "No results", null);
        stmt.addExpectedQuery(qryStr, rs);
        stmt.addExpectedUpdate(insertStr, 0);
        stmt.addExpectedUpdate("unlock tables", 0);

        try {
            DOMProdTestUtil.getOrAddId(stmt, tblName, idName, cols, vals, idMin,
                                       idMax);
            fail("Didn't expect to add ID past " + idMax);
        } catch (SQLException se) {
            // expect exception
        }
    }

    /**
     * Run this test suite from the command line.
     *
     * @param  args  Command line arguments.
     */
    public static final void main(String[] args) {
        TestRunner.run(suite());
    }
}
