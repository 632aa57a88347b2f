/*
 * Wraps one connection borrowed from a DbConnectionBroker pool and forwards each Connection call
 * to it, checking first that the wrapper has not been closed. The constructor borrows the
 * connection, and close hands it back to the broker and drops both references. After that, every
 * forwarding call fails with "Connection has been closed", while isClosed simply reports true. The
 * two setClientInfo methods rewrap that failure as SQLClientInfoException because of their
 * narrower signatures.
 */
package icecube.daq.db.domprodtest;

import com.javaexchange.dbConnectionBroker.DbConnectionBroker;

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
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Wrap a Connection returned by DbConnectionBroker so that operations
 * attempted on a closed connection cause errors.
 *
 */
public class BrokerConnection
    implements Connection
{
    /**
     * Pool that lent realConn; cleared on close so the wrapper keeps no link to the pool
     * afterwards.
     */
    private DbConnectionBroker broker;
    /**
     * Pooled connection that calls are forwarded to; null is the only marker of the closed state,
     * and validate checks for it.
     */
    private Connection realConn;

    /**
     * Borrows one connection from the broker as soon as the wrapper is built; it stays borrowed
     * until close is called.
     */
    public BrokerConnection(DbConnectionBroker broker)
    {
	this.broker = broker;
	this.realConn = broker.getConnection();
    }

    /**
     * Validate the connection
     *
     * @throws SQLException if the connection has been closed
     */
    private void validate()
	throws SQLException
    {
	// Only this wrapper's own close sets realConn to null, so a pooled connection closed some
	// other way still passes this check and fails later inside the driver.
	if (realConn == null) {
	    throw new SQLException("Connection has been closed");
	}
    }

    /**
     * {@inheritDoc}
     */
    public Statement createStatement()
	throws SQLException
    {
	// Every forwarding method validates first, so a closed wrapper fails with a clear SQLException
	// instead of a NullPointerException on realConn.
	validate();
	// Statements come straight from the pooled connection and are not tracked here, so closing the
	// wrapper does not close them.
	return realConn.createStatement();
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String sql)
	throws SQLException
    {
	validate();
	return realConn.prepareStatement(sql);
    }

    /**
     * {@inheritDoc}
     */
    public CallableStatement prepareCall(String sql)
	throws SQLException
    {
	validate();
	return realConn.prepareCall(sql);
    }

    /**
     * {@inheritDoc}
     */
    public String nativeSQL(String sql)
	throws SQLException
    {
	validate();
	return realConn.nativeSQL(sql);
    }

    /**
     * {@inheritDoc}
     */
    public void setAutoCommit(boolean autoCommit)
	throws SQLException
    {
	validate();
	// Settings such as auto-commit are changed on the pooled connection itself, and this class
	// does not restore them when the connection goes back to the pool.
	realConn.setAutoCommit(autoCommit);
    }

    /**
     * {@inheritDoc}
     */
    public boolean getAutoCommit()
	throws SQLException
    {
	validate();
	return realConn.getAutoCommit();
    }

    /**
     * {@inheritDoc}
     */
    public void commit()
	throws SQLException
    {
	validate();
	realConn.commit();
    }

    /**
     * {@inheritDoc}
     */
    public void rollback()
	throws SQLException
    {
	validate();
	realConn.rollback();
    }

    /**
     * {@inheritDoc}
     */
    public void close()
	throws SQLException
    {
	// Validating first makes a second close throw, so the same connection is never handed back to
	// the broker twice.
	validate();
	try {
	    // The connection is returned to the pool rather than closed, so its physical link can be
	    // lent to a later BrokerConnection.
	    broker.freeConnection(realConn);
	} finally {
	    // Cleared in finally so that the wrapper counts as closed even if freeConnection throws,
	    // and can no longer touch a connection the pool may lend again.
	    realConn = null;
	    broker = null;
	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean isClosed()
	throws SQLException
    {
	// Not validated, so it can be called after close; it also reports true when the pooled
	// connection itself was closed underneath the wrapper.
	return (realConn == null || realConn.isClosed());
    }

    /**
     * {@inheritDoc}
     */
    public DatabaseMetaData getMetaData()
	throws SQLException
    {
	validate();
	return realConn.getMetaData();
    }

    /**
     * {@inheritDoc}
     */
    public void setReadOnly(boolean value)
	throws SQLException
    {
	validate();
	realConn.setReadOnly(value);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly()
	throws SQLException
    {
	validate();
	return realConn.isReadOnly();
    }

    /**
     * {@inheritDoc}
     */
    public void setCatalog(String str)
	throws SQLException
    {
	validate();
	realConn.setCatalog(str);
    }

    /**
     * {@inheritDoc}
     */
    public String getCatalog()
	throws SQLException
    {
	validate();
	return realConn.getCatalog();
    }

    /**
     * {@inheritDoc}
     */
	public void setTransactionIsolation(int i)
		throws SQLException
	{
		validate();
		throw new Error("Unimplemented");
	}

    /**
     * {@inheritDoc}
     */
    public int getTransactionIsolation()
	throws SQLException
    {
	validate();
	return realConn.getTransactionIsolation();
    }

    /**
     * {@inheritDoc}
     */
    public SQLWarning getWarnings()
	throws SQLException
    {
	validate();
	return realConn.getWarnings();
    }

    /**
     * {@inheritDoc}
     */
    public void clearWarnings()
	throws SQLException
    {
	validate();
	realConn.clearWarnings();
    }

    /**
     * {@inheritDoc}
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
	throws SQLException
    {
	validate();
	return realConn.createStatement(resultSetType, resultSetConcurrency);
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String str, int resultSetType, int resultSetConcurrency)
	throws SQLException
    {
	validate();
	return realConn.prepareStatement(str, resultSetType, resultSetConcurrency);
    }

    /**
     * {@inheritDoc}
     */
    public CallableStatement prepareCall(String str, int resultSetType, int resultSetConcurrency)
	throws SQLException
    {
	validate();
	return realConn.prepareCall(str, resultSetType, resultSetConcurrency);
    }

    /**
     * {@inheritDoc}
     */
    public Map getTypeMap()
	throws SQLException
    {
	validate();
	return realConn.getTypeMap();
    }

    /**
     * {@inheritDoc}
     */
    public void setTypeMap(Map map)
	throws SQLException
    {
	validate();
	realConn.setTypeMap(map);
    }

    /**
     * {@inheritDoc}
     */
    public void setHoldability(int holdability)
	throws SQLException
    {
	validate();
	realConn.setHoldability(holdability);
    }

    /**
     * {@inheritDoc}
     */
    public int getHoldability()
	throws SQLException
    {
	validate();
	return realConn.getHoldability();
    }

    /**
     * {@inheritDoc}
     */
    public Savepoint setSavepoint()
	throws SQLException
    {
	validate();
	return realConn.setSavepoint();
    }

    /**
     * {@inheritDoc}
     */
    public Savepoint setSavepoint(String str)
	throws SQLException
    {
	validate();
	return realConn.setSavepoint(str);
    }

    /**
     * {@inheritDoc}
     */
    public void rollback(Savepoint savepoint)
	throws SQLException
    {
	validate();
	realConn.rollback(savepoint);
    }

    /**
     * {@inheritDoc}
     */
    public void releaseSavepoint(Savepoint savepoint)
	throws SQLException
    {
	validate();
	realConn.releaseSavepoint(savepoint);
    }

    /**
     * {@inheritDoc}
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
	throws SQLException
    {
	validate();
	return realConn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String str, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
	throws SQLException
    {
	validate();
	return realConn.prepareStatement(str, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * {@inheritDoc}
     */
    public CallableStatement prepareCall(String str, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
	throws SQLException
    {
	validate();
	return realConn.prepareCall(str, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String str, int autoGeneratedKeys)
	throws SQLException
    {
	validate();
	return realConn.prepareStatement(str, autoGeneratedKeys);
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String str, int[] colIndex)
	throws SQLException
    {
	validate();
	return realConn.prepareStatement(str, colIndex);
    }

    /**
     * {@inheritDoc}
     */
    public PreparedStatement prepareStatement(String str, String[] colNames)
	throws SQLException
    {
	validate();
	return realConn.prepareStatement(str, colNames);
    }

    /**
     * {@inheritDoc}
     */
    public Array createArrayOf(String typeName, Object[] elements)
	throws SQLException
    {
	validate();
	return realConn.createArrayOf(typeName, elements);
    }

    /**
     * {@inheritDoc}
     */
    public Blob createBlob()
	throws SQLException
    {
	validate();
	return realConn.createBlob();
    }

    /**
     * {@inheritDoc}
     */
    public Clob createClob()
	throws SQLException
    {
	validate();
	return realConn.createClob();
    }

    /**
     * {@inheritDoc}
     */
    public NClob createNClob()
	throws SQLException
    {
	validate();
	return realConn.createNClob();
    }

    /**
     * {@inheritDoc}
     */
    public SQLXML createSQLXML()
	throws SQLException
    {
	validate();
	return realConn.createSQLXML();
    }

    /**
     * {@inheritDoc}
     */
    public Struct createStruct(String typeName, Object[] attributes)
	throws SQLException
    {
	validate();
	return realConn.createStruct(typeName, attributes);
    }

    /**
     * {@inheritDoc}
     */
    public Properties getClientInfo()
	throws SQLException
    {
	validate();
	return realConn.getClientInfo();
    }

    /**
     * {@inheritDoc}
     */
    public String getClientInfo(String name)
	throws SQLException
    {
	validate();
	return realConn.getClientInfo(name);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValid(int timeout)
	throws SQLException
    {
	validate();
	return realConn.isValid(timeout);
    }

    /**
     * {@inheritDoc}
     */
    public void setClientInfo(Properties properties)
	throws SQLClientInfoException
    {
	// setClientInfo may only throw SQLClientInfoException, so the closed-state SQLException is
	// rewrapped, keeping its message and passing a null map of failed properties.
	try {
	    validate();
	} catch (SQLException se) {
	    throw new SQLClientInfoException(se.getMessage(), null);
	}
	// Outside the try, so a SQLClientInfoException from the pooled connection itself propagates
	// unchanged.
	realConn.setClientInfo(properties);
    }

    /**
     * {@inheritDoc}
     */
    public void setClientInfo(String name, String value)
	throws SQLClientInfoException
    {
	try {
	    validate();
	} catch (SQLException se) {
	    throw new SQLClientInfoException(se.getMessage(), null);
	}
	realConn.setClientInfo(name, value);
    }

    /**
     * {@inheritDoc}
     */
    public <T> T unwrap(Class<T> iface)
	throws SQLException
    {
	// Delegated whole, so the answer comes from the pooled connection; this wrapper never reports
	// itself as the wrapped type.
	validate();
	return realConn.unwrap(iface);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isWrapperFor(Class<?> iface)
	throws SQLException
    {
	validate();
	return realConn.isWrapperFor(iface);
    }

    /**
     * {@inheritDoc}
     */
    public void abort(Executor executor)
	throws SQLException
    {
	// abort does not clear realConn, so afterwards validate still passes and only isClosed, via
	// the pooled connection, reflects the aborted state.
	validate();
	realConn.abort(executor);
    }

    /**
     * {@inheritDoc}
     */
    public int getNetworkTimeout()
	throws SQLException
    {
	validate();
	return realConn.getNetworkTimeout();
    }

    /**
     * {@inheritDoc}
     */
    public String getSchema()
	throws SQLException
    {
	validate();
	return realConn.getSchema();
    }

    /**
     * {@inheritDoc}
     */
    public void setNetworkTimeout(Executor executor, int milliseconds)
	throws SQLException
    {
	validate();
	realConn.setNetworkTimeout(executor, milliseconds);
    }

    /**
     * {@inheritDoc}
     */
    public void setSchema(String schema)
	throws SQLException
    {
	validate();
	realConn.setSchema(schema);
    }
}
