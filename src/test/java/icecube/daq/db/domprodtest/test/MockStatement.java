/*
 * Scripts a JDBC Statement for unit tests. A test registers the exact SQL strings it expects, each
 * with the result set or update count to hand back, and then runs the code under test against this
 * object. executeQuery and executeUpdate look up the SQL text, consume one scripted answer per
 * call in the order the answers were added, and throw an Error on any unscripted string. After the
 * test calls close, verify checks that every scripted answer was consumed and then verifies each
 * result set that was handed out. Apart from queries, updates, close, getConnection and the
 * accessors, every Statement method throws Error.
 */
package icecube.daq.db.domprodtest.test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Mock database statement for testing.
 */
public class MockStatement
    implements Statement
{
    /**
     * Shared by all instances and bumped once per constructed statement, named or not. So the
     * third statement created gets number 3 even if it was given its own name.
     */
    private static int nextNum = 1;

    /** integer statement ID */
    private int stmtNum = nextNum++;

    /** String statement name */
    private String name;
    /** Expected queries */
    private HashMap queries = new HashMap();
    /** Expected updates */
    private HashMap updates = new HashMap();
    /** List of used result sets */
    private ArrayList usedResults = new ArrayList();

    /** <tt>true</tt> if this statement has been closed */
    private boolean closed = false;

    /**
     * Stays null until setConnection is called or getConnection creates a default.
     */
    private MockConnection conn;

    /**
     * Create an unnamed statement.
     */
    public MockStatement()
    {
        this(null);
    }

    /**
     * Create a named statement.
     *
     * @param name name of this statement
     */
    public MockStatement(String name)
    {
        // A null name falls back to a numbered default, for example "MockStmt#1" for the first
        // statement created.
        if (name == null) {
            this.name = "MockStmt#" + stmtNum;
        } else {
            this.name = name;
        }
    }

    /**
     * Add an expected query.
     *
     * @param qStr query string
     * @param rs results of query
     */
    public void addExpectedQuery(String qStr, MockResultSet rs)
    {
        // Repeated expectations for one SQL string form a first-in, first-out queue. The first one
        // is stored bare; the second turns the entry into a list holding both. Adding rsA, rsB and
        // rsC for the same query therefore leaves [rsA, rsB, rsC], and executeQuery returns them
        // in that order.
        if (!queries.containsKey(qStr)) {
            queries.put(qStr, rs);
        } else {
            Object obj = queries.get(qStr);

            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);

                queries.put(qStr, list);
            }

            list.add(rs);
        }
    }

    /**
     * Add an expected query.
     *
     * @param query query test
     * @param resultSetName name of result set
     * @param row single row of results
     */
    public void addExpectedQuery(String query, String resultSetName,
                                 Object[] row)
    {
        MockResultSet rs = new MockResultSet(resultSetName);
        // A row is added only when it is non-null, so passing null scripts a result set with no
        // added rows.
        if (row != null) {
            rs.addActualRow(row);
        }

        addExpectedQuery(query, rs);
    }

    /**
     * Add an expected update query.
     *
     * @param uStr update query string
     * @param rows number of rows updated
     */
    public void addExpectedUpdate(String uStr, int rows)
    {
        // Uses the same bare-value-or-list queue as addExpectedQuery, with each row count boxed so
        // it can be stored in the map or list.
        Integer rowInt = new Integer(rows);
        if (!updates.containsKey(uStr)) {
            updates.put(uStr, rowInt);
        } else {
            Object obj = updates.get(uStr);

            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);

                updates.put(uStr, list);
            }

            list.add(rowInt);
        }
    }

    /**
     * Get this mock statement's name.
     *
     * @return name of this mock statement
     */
    public String getName()
    {
        return name;
    }

    /**
     * Is this statement closed?
     *
     * @return <tt>true</tt> if this statement is closed
     */
    public boolean isClosed()
    {
        return closed;
    }

    /**
     * Set the connection used to create this statement.
     *
     * @param conn connection
     */
    public void setConnection(MockConnection conn)
    {
        this.conn = conn;
    }

    /**
     * Verify that all expected queries were run.
     */
    public void verify()
    {
        // Closing is checked first, so a test must call close before verify or it fails here
        // whatever else happened.
        if (!closed) {
            throw new Error(name + " was not closed");
        }

        // The unused SQL strings are printed to stderr before the Error is thrown, because the
        // message carries only the count. With one leftover it reads "1 MockStmt#3 query was not
        // used".
        if (queries.size() != 0) {
            System.err.println("Unused queries");
            Iterator iter = queries.keySet().iterator();
            while (iter.hasNext()) {
                System.err.println("  " + iter.next());
            }
            throw new Error(Integer.toString(queries.size()) + " " +
                            name + " " +
                            (queries.size() == 1 ? "query was" :
                             "queries were") +
                            " not used");
        }

        if (updates.size() != 0) {
            System.err.println("Unused updates");
            Iterator iter = updates.keySet().iterator();
            while (iter.hasNext()) {
                System.err.println("  " + iter.next());
            }
            throw new Error(Integer.toString(updates.size()) + " " +
                            name + " " +
                            (updates.size() == 1 ? "update was" :
                             "updates were") +
                            " not used");
        }

        // Only result sets actually returned by executeQuery are checked here; unused ones already
        // failed the check above.
        Iterator iter = usedResults.iterator();
        while (iter.hasNext()) {
            MockResultSet rs = (MockResultSet) iter.next();
            rs.verify();
        }
    }

    /**
     * Execute a query.
     *
     * @param qStr query string
     *
     * @return mock results
     */
    public ResultSet executeQuery(String qStr)
        throws SQLException
    {
        // Failures are thrown as Error rather than SQLException, so a catch block for Exception in
        // the code under test cannot swallow them.
        if (closed) {
            throw new Error(name + " is closed");
        }

        // The lookup is an exact string match, so any difference in spacing or case from the
        // scripted text counts as an unexpected query.
        Object obj = queries.get(qStr);
        if (obj == null) {
            throw new Error("Bad " + name + " query '" + qStr + "'");
        }

        MockResultSet rs;

        // Consumes the head of the queue. Tracing [rsA, rsB, rsC]: the first call returns rsA and
        // leaves [rsB, rsC]. The second returns rsB, and with one left the entry collapses back to
        // a bare rsC, so later additions rebuild a list. The third returns rsC and removes the
        // key, and a fourth call throws.
        if (!(obj instanceof ArrayList)) {
            rs = (MockResultSet) obj;
            queries.remove(qStr);
        } else {
            ArrayList list = (ArrayList) obj;
            rs = (MockResultSet) list.remove(0);
            if (list.size() == 0) {
                queries.remove(qStr);
            } else if (list.size() == 1) {
                queries.put(qStr, list.get(0));
            }
        }

        // Recorded so that verify can check how each returned result set was used.
        usedResults.add(rs);

        return rs;
    }

    /**
     * Execute an update query.
     *
     * @param uStr update query
     *
     * @return number of rows updated
     */
    public int executeUpdate(String uStr)
        throws SQLException
    {
        if (closed) {
            throw new Error(name + " is closed");
        }

        Object obj = updates.get(uStr);
        if (obj == null) {
            throw new Error("Bad " + name + " update '" + uStr + "'");
        }

        Integer rowInt;
        // Same queue handling as executeQuery; the returned count is whatever was scripted, not
        // derived from the SQL.
        if (!(obj instanceof ArrayList)) {
            rowInt = (Integer) obj;
            updates.remove(uStr);
        } else {
            ArrayList list = (ArrayList) obj;
            rowInt = (Integer) list.remove(0);
            if (list.size() == 0) {
                updates.remove(uStr);
            } else if (list.size() == 1) {
                updates.put(uStr, list.get(0));
            }
        }

        return rowInt.intValue();
    }

    /**
     * Close the statement.
     *
     * @throws Error if it was already closed
     */
    public void close()
        throws SQLException
    {
        // A second close is treated as a test failure rather than ignored.
        if (closed) {
            throw new Error(name + " is already closed");
        }

        closed = true;
    }

    //
    // NOT IMPLEMENTED
    //

    public int getMaxFieldSize()
        throws SQLException
    {
        // This and the following unsupported methods throw Error, so a test fails at once if the
        // code under test reaches them.
        throw new Error("Unimplemented");
    }

    public void setMaxFieldSize(int maxFldSize)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getMaxRows()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setMaxRows(int maxRows)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setEscapeProcessing(boolean escProc)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getQueryTimeout()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setQueryTimeout(int qryTimeout)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void cancel()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void clearWarnings()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setCursorName(String cName)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public boolean execute(String str)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public ResultSet getResultSet()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getUpdateCount()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public boolean getMoreResults()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setFetchDirection(int fetchDir)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getFetchDirection()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setFetchSize(int fetchSize)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getFetchSize()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getResultSetConcurrency()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getResultSetType()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void addBatch(String bStr)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void clearBatch()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int[] executeBatch()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the connection used to create this statement.
     *
     * @return the connection, or a new default connection if none was
     *         explicitly set
     */
    public Connection getConnection()
        throws SQLException
    {
        // A connection is created on demand only when none was set, and is then kept for later
        // calls.
        if (conn == null) {
            conn = new MockConnection("Default");
        }

        // statements prepared on the connection answer from this statement's expectations
        conn.setPreparingStatement(this);
        return conn;
    }

    public boolean getMoreResults(int x)
    {
        throw new Error("Unimplemented");
    }

    public ResultSet getGeneratedKeys()
    {
        throw new Error("Unimplemented");
    }

    public int executeUpdate(String query, int x)
    {
        throw new Error("Unimplemented");
    }

    public int executeUpdate(String query, int[] x)
    {
        throw new Error("Unimplemented");
    }

    public int executeUpdate(String query, String[] x)
    {
        throw new Error("Unimplemented");
    }

    public boolean execute(String query, int x)
    {
        throw new Error("Unimplemented");
    }

    public boolean execute(String query, int[] x)
    {
        throw new Error("Unimplemented");
    }

    public boolean execute(String query, String[] x)
    {
        throw new Error("Unimplemented");
    }

    public int getResultSetHoldability()
    {
        throw new Error("Unimplemented");
    }

    public void setPoolable(boolean poolable)
    {
        throw new Error("Unimplemented");
    }

    public boolean isPoolable()
    {
        throw new Error("Unimplemented");
    }

    public void closeOnCompletion()
    {
        throw new Error("Unimplemented");
    }

    public boolean isCloseOnCompletion()
    {
        throw new Error("Unimplemented");
    }

    public <T> T unwrap(Class<T> iface)
    {
        throw new Error("Unimplemented");
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        throw new Error("Unimplemented");
    }

    public String toString()
    {
        // Returns the statement name, which is also the label used in every failure message.
        return name;
    }
}
