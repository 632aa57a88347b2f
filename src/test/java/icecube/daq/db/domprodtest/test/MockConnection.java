/*
 * Acts as a JDBC connection whose statements are scripted in advance: tests queue MockStatement
 * objects or SQLExceptions with addStatement and addException, and createStatement hands them out
 * first in, first out. Prepared statements are dynamic proxies that collect bound parameters,
 * splice them into the SQL text with fillIn, and forward the literal result to the MockStatement
 * set through setPreparingStatement. After the test, verify checks that every queued entry was
 * consumed and that close was called the expected number of times. Calls this mock does not
 * support throw Error rather than SQLException.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class MockConnection
    implements Connection
{
    /**
     * A FIFO queue that mixes MockStatement and SQLException entries; createStatement removes from
     * the front, and verify requires the queue to end empty.
     */
    private ArrayList stmtList;
    /**
     * The number of close() calls that verify expects; it defaults to 0, so a test whose code
     * closes the connection must set it.
     */
    private int expectedClose = 0;
    /**
     * Counts every close() call, repeated calls included; isClosed reports true once this is above
     * 0.
     */
    private int actualClose = 0;
    /**
     * autoCommit and readOnly are only stored and returned, with no effect on any other behaviour.
     */
    private boolean autoCommit = false;
    private boolean readOnly = false;
    private SQLWarning warnings = null;
    private String catalog = null;
    /**
     * Stays null until setMetaData is called, and getMetaData throws SQLException while it is
     * null.
     */
    private DatabaseMetaData metaData = null;
    /** statement whose expectations answer prepared statements */
    private MockStatement preparer;

    public MockConnection()
    {
        this(null);
    }

    public MockConnection(String catalog)
    {
        this.catalog = catalog;
        stmtList = new ArrayList();
    }

    public void addStatement(MockStatement stmt)
    {
        stmtList.add(stmt);
        // Gives the statement a reference back to this connection.
        stmt.setConnection(this);
    }

    public void addException(SQLException se)
    {
        // The exception goes into the same queue, so the createStatement call that reaches it
        // fails instead of returning a statement.
        stmtList.add(se);
    }

    public void setExpectedClose(int num)
    {
        expectedClose = num;
    }

    public void setMetaData(MockDatabaseMetaData metaData)
    {
        // Metadata can be set only once; a second call throws Error.
        if (this.metaData != null) {
            throw new Error("Metadata has already been set");
        }

        this.metaData = metaData;

        // The connection's catalog is added to the metadata if it is not already there, so
        // metadata lookups can find it.
        if (catalog != null && !metaData.hasCatalog(catalog)) {
            metaData.addCatalog(catalog);
        }
    }

    public void verify()
    {
        int num = stmtList.size();
        // The message gives the count, for example "1 statement was not used" or "3 statements
        // were not used".
        if (num != 0) {
            throw new Error(num + " statement" + (num == 1 ? " was" : "s were") +
                            " not used");
        }

        if (expectedClose != actualClose) {
            throw new Error("Expected " + expectedClose + " close()," +
                            " got " + actualClose);
        }
    }

    public Statement createStatement()
        throws SQLException
    {
        // Running out of scripted entries is reported as an SQLException, which the code under
        // test sees like any database failure.
        if (stmtList.size() == 0) {
            throw new SQLException("No statements remaining");
        }

        Object obj = stmtList.remove(0);
        if (obj instanceof SQLException) {
            // A new SQLException with the same message is thrown, not the queued object, so its
            // stack trace starts at this call.
            throw new SQLException(((SQLException) obj).getMessage());
        }

        return (Statement) obj;
    }

    /**
     * Set the statement whose expectations answer statements
     * prepared on this connection.
     *
     * @param stmt statement which asked for this connection
     */
    public void setPreparingStatement(MockStatement stmt)
    {
        // Only statements prepared after this call use the new statement, because each proxy keeps
        // the statement that was current when it was prepared.
        preparer = stmt;
    }

    /**
     * The prepared statement writes its bound values into the SQL text
     * (as DOMProdTestUtil shows them) and runs that text through the
     * statement which last asked for this connection, so tests can expect
     * literal SQL.
     */
    public PreparedStatement prepareStatement(final String sql)
        throws SQLException
    {
        // A preparing statement must already be set, and Error is thrown without one.
        if (preparer == null) {
            throw new Error("No statement to run \"" + sql + "\"");
        }

        final MockStatement stmt = preparer;
        // Bound values, where index 0 holds parameter 1.
        final ArrayList vals = new ArrayList();

        InvocationHandler handler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method,
                                     Object[] args)
                    throws Throwable
                {
                    final String name = method.getName();
                    // Any setter whose first argument is an Integer index and that has a second
                    // argument counts as a bind, so setInt, setString, setNull and similar calls
                    // are all handled here.
                    if (name.startsWith("set") && args != null &&
                        args.length >= 2 && args[0] instanceof Integer)
                    {
                        final int idx = ((Integer) args[0]).intValue();
                        // Padding with nulls lets parameters be bound in any order: binding
                        // parameter 3 into an empty list adds three nulls, then sets index 2.
                        while (vals.size() < idx) {
                            vals.add(null);
                        }
                        // setNull stores null whatever its second argument is, because that
                        // argument is an SQL type code, not a value.
                        vals.set(idx - 1,
                                 (name.equals("setNull") ? null : args[1]));
                        return null;
                    } else if (name.equals("executeQuery") && args == null) {
                        return stmt.executeQuery(fillIn(sql, vals));
                    } else if (name.equals("executeUpdate") && args == null) {
                        // The int update count is boxed because the proxy handler must return an
                        // Object.
                        return new Integer(stmt.executeUpdate(fillIn(sql,
                                                                     vals)));
                    } else if (name.equals("close")) {
                        // close on a prepared statement does nothing and is not added to the
                        // connection's close count.
                        return null;
                    }

                    // Every other PreparedStatement method throws Error.
                    throw new Error("Unimplemented");
                }
            };

        return (PreparedStatement)
            Proxy.newProxyInstance(MockConnection.class.getClassLoader(),
                                   new Class[] { PreparedStatement.class },
                                   handler);
    }

    /**
     * Replace each placeholder with its value as SQL text.
     *
     * @param sql SQL text with placeholders
     * @param vals bound values
     *
     * @return literal SQL
     */
    private static String fillIn(String sql, ArrayList vals)
    {
        // Example: "where prod_id=? and ok=?" with 432 and false bound becomes "where prod_id=432
        // and ok=0".
        StringBuffer buf = new StringBuffer();
        int n = 0;
        // Every '?' character is treated as a placeholder, including one inside quoted text in the
        // SQL, and each one takes the next bound value in order.
        for (int i = 0; i < sql.length(); i++) {
            final char ch = sql.charAt(i);
            if (ch != '?') {
                buf.append(ch);
                continue;
            }

            // Fewer bound values than placeholders make vals.get throw IndexOutOfBoundsException;
            // extra values are ignored.
            final Object val = vals.get(n++);
            if (val == null) {
                // Values cleared with setNull and gaps left by padding both become the SQL word
                // null.
                buf.append("null");
            } else if (val instanceof String) {
                // Strings are quoted with DOMProdTestUtil.quoteString, so expected SQL can be
                // written with strings quoted the same way.
                buf.append(DOMProdTestUtil.quoteString((String) val));
            } else if (val instanceof Boolean) {
                // Booleans become numbers: true gives 1 and false gives 0.
                buf.append(((Boolean) val).booleanValue() ? "1" : "0");
            } else {
                // All other values are written through toString, so Integer 432 becomes 432.
                buf.append(val);
            }
        }

        return buf.toString();
    }

    public CallableStatement prepareCall(String sql)
        throws SQLException
    {
        // Throwing Error instead of SQLException means code under test that catches SQLException
        // cannot swallow a call this mock does not support.
        throw new Error("Unimplemented");
    }

    public String nativeSQL(String sql)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        // Only the flag is stored; commit and rollback throw Error, so code that relies on
        // transactions cannot run against this mock.
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit()
        throws SQLException
    {
        return autoCommit;
    }

    public void commit()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void rollback()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void close()
        throws SQLException
    {
        // Each call increments the counter that verify compares with the expected close count.
        actualClose++;
    }

    public boolean isClosed()
        throws SQLException
    {
        return actualClose > 0;
    }

    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        if (metaData == null) {
            // getMetaData fails with SQLException until a test supplies metadata through
            // setMetaData.
            throw new SQLException("No metadata is available");
        }

        return metaData;
    }

    public void setReadOnly(boolean readOnly)
        throws SQLException
    {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly()
        throws SQLException
    {
        return readOnly;
    }

    public void setCatalog(String catalog)
        throws SQLException
    {
        // Changing the catalog here does not add it to the metadata; only setMetaData does that.
        this.catalog = catalog;
    }

    public String getCatalog()
        throws SQLException
    {
        return catalog;
    }

    public void setTransactionIsolation(int level)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getTransactionIsolation()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        // Nothing in this class sets warnings to a non-null value, so this returns null.
        return warnings;
    }

    public void clearWarnings()
        throws SQLException
    {
        warnings = null;
    }

    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public Map getTypeMap()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void setTypeMap(Map map)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    // Methods introduced in Java 1.4

    public void setHoldability(int holdability)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public int getHoldability()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public Savepoint setSavepoint()
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency,
                                     int resultSetHoldability)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public PreparedStatement prepareStatement(String sql,
                                              int autoGeneratedKeys)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public PreparedStatement prepareStatement(String sql,
                                              int[] columnIndexes)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    public PreparedStatement prepareStatement(String sql,
                                              String[] columnNames)
        throws SQLException
    {
        throw new Error("Unimplemented");
    }

    // Methods introduced in JDBC 4 and later

    public Array createArrayOf(String typeName, Object[] elements)
            throws SQLException{
        // The JDBC 4 and later methods exist only to satisfy the Connection interface, and each
        // one throws Error.
        throw new Error("Unimplemented");
    }

    public Blob createBlob() throws SQLException{
        throw new Error("Unimplemented");
    }

    public Clob createClob() throws SQLException{
        throw new Error("Unimplemented");
    }

    public NClob createNClob() throws SQLException{
        throw new Error("Unimplemented");
    }

    public SQLXML createSQLXML() throws SQLException{
        throw new Error("Unimplemented");
    }

    public Struct createStruct(String typeName, Object[] attributes)
            throws SQLException{
        throw new Error("Unimplemented");
    }

    public Properties getClientInfo() throws SQLException{
        throw new Error("Unimplemented");
    }

    public String getClientInfo(String name) throws SQLException{
        throw new Error("Unimplemented");
    }

    public boolean isValid(int timeout) throws SQLException{
        throw new Error("Unimplemented");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException{
        throw new Error("Unimplemented");
    }

    public void setClientInfo(Properties properties)
            throws SQLClientInfoException{
        throw new Error("Unimplemented");
    }

    public void setClientInfo(String name, String value)
            throws SQLClientInfoException{
        throw new Error("Unimplemented");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException{
        throw new Error("Unimplemented");
    }

    public void abort(Executor executor) throws SQLException {
        throw new Error("Unimplemented");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new Error("Unimplemented");
    }

    public String getSchema() throws SQLException {
        throw new Error("Unimplemented");
    }

    public void setNetworkTimeout(Executor executor, int milliseconds)
            throws SQLException {
        throw new Error("Unimplemented");
    }

    public void setSchema(String schema) throws SQLException {
        throw new Error("Unimplemented");
    }

}
