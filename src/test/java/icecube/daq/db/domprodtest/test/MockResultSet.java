/*
 * Serves as an in-memory ResultSet for tests. Rows go in through addActualRow, next() moves a
 * forward-only cursor over them, and the index-based getters read a column of the current row
 * through getValue, which also records the value for wasNull. close() only sets a flag, and
 * verify() turns a missing close into an Error, so a test calls verify after the code under test
 * has finished. Calls must come in this order: addActualRow for each row, then next() before any
 * getter. Every other ResultSet method throws Error, so the first call to one ends that call.
 */
package icecube.daq.db.domprodtest.test;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Mock result set for testing.
 */
public class MockResultSet
    implements ResultSet
{
    /** result set name */
    private String name;
    /** column names */
    private String[] colNames;
    /** rows of column values */
    private ArrayList rows = new ArrayList();
    /** index of the current row (-1 before the first next()) */
    private int rowNum = -1;
    /** value most recently fetched */
    private Object lastVal;
    /** <tt>true</tt> if this result set has been closed */
    private boolean closed;

    /**
     * Create an empty result set.
     *
     * @param name name of this result set
     */
    public MockResultSet(String name)
    {
        // The name appears only in the Error messages and in toString, so that a failure tells
        // which mock was misused.
        this.name = name;
    }

    /**
     * Add a row of results.
     *
     * @param row column values (copied, since callers reuse the array)
     */
    public void addActualRow(Object[] row)
    {
        // Copying the array means a caller can refill the same array for the next row. For
        // example, adding {1, "a"}, setting element 0 to 2 and adding again stores two rows, not
        // two references to the last values. The copy is shallow, so the element objects
        // themselves are shared.
        Object[] copy = new Object[row.length];
        System.arraycopy(row, 0, copy, 0, row.length);
        rows.add(copy);
    }

    /**
     * Set the column names.
     *
     * @param names column names
     */
    public void setColumnNames(String[] names)
    {
        // The array is kept as given, not copied.
        colNames = names;
    }

    /**
     * Verify that this result set was closed.
     */
    public void verify()
    {
        // The check is on the flag alone, so verify passes once close() has run, however many rows
        // were read.
        if (!closed) {
            throw new Error(name + " was not closed");
        }
    }

    /**
     * Get a column value from the current row.
     *
     * @param col column number (starting at 1)
     *
     * @return column value
     */
    private Object getValue(int col)
    {
        // The closed check comes before the row check, so a closed set reports being closed even
        // when it also has no current row.
        if (closed) {
            throw new Error(name + " is closed");
        } else if (rowNum < 0 || rowNum >= rows.size()) {
            // rowNum is -1 before the first next() and equals rows.size() or more once next() has
            // returned false, so both cases land here.
            throw new Error(name + " has no current row");
        }

        // Columns are 1-based, so col 1 reads element 0. A column of 0 or past the row's length
        // throws ArrayIndexOutOfBoundsException rather than this class's Error. lastVal is set
        // even when the value is null, which is what wasNull reads.
        lastVal = ((Object[]) rows.get(rowNum))[col - 1];
        return lastVal;
    }

    /**
     * No SQLException is declared, which an implementing method may leave out. Callers that hold
     * the object as a ResultSet must still handle it.
     */
    public boolean next()
    {
        if (closed) {
            throw new Error(name + " is closed");
        }

        // The cursor moves forward even past the end. With two rows, next() returns true at 0,
        // true at 1, then false at 2, and later calls keep returning false.
        rowNum++;
        return rowNum < rows.size();
    }

    public void close()
    {
        // Closing again does nothing more, and the rows are kept; only next() and the getters
        // check the flag.
        closed = true;
    }

    public boolean wasNull()
    {
        // The answer tracks only the latest getValue call. Before any fetch lastVal is null, so
        // this returns true. The unimplemented getters never change it.
        return lastVal == null;
    }

    public String getString(int col)
    {
        Object val = getValue(col);
        // A null column stays null rather than becoming the text "null". Any other value is turned
        // into text with toString, e.g. an Integer 5 gives "5".
        return (val == null ? null : val.toString());
    }

    public boolean getBoolean(int col)
    {
        Object val = getValue(col);
        // A Boolean is returned as is. Any other non-null value must be a Number and is true when
        // its int value is non-zero: Integer 2 gives true, Integer 0 false, and null false. A
        // String value fails the cast with ClassCastException.
        if (val instanceof Boolean) {
            return ((Boolean) val).booleanValue();
        }

        return val != null && ((Number) val).intValue() != 0;
    }

    public int getInt(int col)
    {
        Object val = getValue(col);
        // Booleans map to 1 or 0. Null gives 0, as JDBC getters do for SQL NULL, so wasNull() is
        // the only way to tell them apart. A Long is narrowed by intValue, so 4294967297L reads as
        // 1.
        if (val instanceof Boolean) {
            return ((Boolean) val).booleanValue() ? 1 : 0;
        }

        return (val == null ? 0 : ((Number) val).intValue());
    }

    public long getLong(int col)
    {
        Object val = getValue(col);
        // A Boolean is not converted here as it is in getInt, so it fails the Number cast. A null
        // reads as 0.
        return (val == null ? 0 : ((Number) val).longValue());
    }

    public double getDouble(int col)
    {
        Object val = getValue(col);
        // Any Number is widened, e.g. Integer 3 gives 3.0, and null gives 0.0.
        return (val == null ? 0.0 : ((Number) val).doubleValue());
    }

    public Timestamp getTimestamp(int col)
    {
        // There is no conversion: the stored value must be a Timestamp or null, and a
        // java.sql.Date fails the cast.
        return (Timestamp) getValue(col);
    }

    public Object getObject(int col)
    {
        // The stored object itself is returned, so the caller gets the same instance the test put
        // in the row.
        return getValue(col);
    }

    public String toString()
    {
        // Returning only the name keeps the mock's label short in assertion messages.
        return name;
    }

    //
    // NOT IMPLEMENTED
    //

    public byte getByte(int arg0)
    {
        // Each unsupported method throws Error rather than SQLException. Since Error is unchecked,
        // a catch of SQLException in the code under test does not swallow it.
        throw new Error("Unimplemented");
    }

    public short getShort(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public float getFloat(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public BigDecimal getBigDecimal(int arg0, int arg1)
    {
        throw new Error("Unimplemented");
    }

    /**
     * Byte-array and stream access all throw, so a row value meant for these must be read through
     * getObject instead.
     */
    public byte[] getBytes(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Date getDate(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Time getTime(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public InputStream getAsciiStream(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public InputStream getUnicodeStream(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public InputStream getBinaryStream(int arg0)
    {
        throw new Error("Unimplemented");
    }

    /**
     * All label-based getters throw, like findColumn below, so code under test must read columns
     * by index.
     */
    public String getString(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public boolean getBoolean(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public byte getByte(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public short getShort(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public int getInt(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public long getLong(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public float getFloat(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public double getDouble(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public BigDecimal getBigDecimal(String arg0, int arg1)
    {
        throw new Error("Unimplemented");
    }

    public byte[] getBytes(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Date getDate(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Time getTime(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Timestamp getTimestamp(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public InputStream getAsciiStream(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public InputStream getUnicodeStream(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public InputStream getBinaryStream(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public SQLWarning getWarnings()
    {
        // Code that checks or clears warnings after a query cannot run against this mock.
        throw new Error("Unimplemented");
    }

    public void clearWarnings()
    {
        throw new Error("Unimplemented");
    }

    public String getCursorName()
    {
        throw new Error("Unimplemented");
    }

    public ResultSetMetaData getMetaData()
    {
        // There is no metadata, so code that looks up column counts or names this way fails here.
        throw new Error("Unimplemented");
    }

    public Object getObject(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public int findColumn(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Reader getCharacterStream(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Reader getCharacterStream(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public BigDecimal getBigDecimal(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public BigDecimal getBigDecimal(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public boolean isBeforeFirst()
    {
        // Cursor position queries all throw; the only cursor state is rowNum, which moves only
        // through next().
        throw new Error("Unimplemented");
    }

    public boolean isAfterLast()
    {
        throw new Error("Unimplemented");
    }

    public boolean isFirst()
    {
        throw new Error("Unimplemented");
    }

    public boolean isLast()
    {
        throw new Error("Unimplemented");
    }

    public void beforeFirst()
    {
        throw new Error("Unimplemented");
    }

    public void afterLast()
    {
        throw new Error("Unimplemented");
    }

    public boolean first()
    {
        // first, last, absolute, relative and previous throw as well, so a set can be walked only
        // once, forward.
        throw new Error("Unimplemented");
    }

    public boolean last()
    {
        throw new Error("Unimplemented");
    }

    public int getRow()
    {
        throw new Error("Unimplemented");
    }

    public boolean absolute(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public boolean relative(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public boolean previous()
    {
        throw new Error("Unimplemented");
    }

    public void setFetchDirection(int arg0)
    {
        // Fetch tuning throws, so code under test must not set fetch direction or size on results
        // it gets from this mock.
        throw new Error("Unimplemented");
    }

    public int getFetchDirection()
    {
        throw new Error("Unimplemented");
    }

    public void setFetchSize(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public int getFetchSize()
    {
        throw new Error("Unimplemented");
    }

    public int getType()
    {
        // The type and concurrency are not reported even though the set behaves as forward-only
        // and read-only.
        throw new Error("Unimplemented");
    }

    public int getConcurrency()
    {
        throw new Error("Unimplemented");
    }

    public boolean rowUpdated()
    {
        throw new Error("Unimplemented");
    }

    public boolean rowInserted()
    {
        throw new Error("Unimplemented");
    }

    public boolean rowDeleted()
    {
        throw new Error("Unimplemented");
    }

    public void updateNull(int arg0)
    {
        // Every update method throws, by index or by label, so the rows can change only through
        // addActualRow.
        throw new Error("Unimplemented");
    }

    public void updateBoolean(int arg0, boolean arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateByte(int arg0, byte arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateShort(int arg0, short arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateInt(int arg0, int arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateLong(int arg0, long arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateFloat(int arg0, float arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateDouble(int arg0, double arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBigDecimal(int arg0, BigDecimal arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateString(int arg0, String arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBytes(int arg0, byte[] arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateDate(int arg0, Date arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateTime(int arg0, Time arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateTimestamp(int arg0, Timestamp arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateAsciiStream(int arg0, InputStream arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateBinaryStream(int arg0, InputStream arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateCharacterStream(int arg0, Reader arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateObject(int arg0, Object arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateObject(int arg0, Object arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNull(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public void updateBoolean(String arg0, boolean arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateByte(String arg0, byte arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateShort(String arg0, short arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateInt(String arg0, int arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateLong(String arg0, long arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateFloat(String arg0, float arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateDouble(String arg0, double arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBigDecimal(String arg0, BigDecimal arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateString(String arg0, String arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBytes(String arg0, byte[] arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateDate(String arg0, Date arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateTime(String arg0, Time arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateTimestamp(String arg0, Timestamp arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateAsciiStream(String arg0, InputStream arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateBinaryStream(String arg0, InputStream arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateCharacterStream(String arg0, Reader arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateObject(String arg0, Object arg1, int arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateObject(String arg0, Object arg1)
    {
        throw new Error("Unimplemented");
    }

    public void insertRow()
    {
        // Row insertion, update, deletion and refresh are not supported, which matches the absence
        // of any update path.
        throw new Error("Unimplemented");
    }

    public void updateRow()
    {
        throw new Error("Unimplemented");
    }

    public void deleteRow()
    {
        throw new Error("Unimplemented");
    }

    public void refreshRow()
    {
        throw new Error("Unimplemented");
    }

    public void cancelRowUpdates()
    {
        throw new Error("Unimplemented");
    }

    public void moveToInsertRow()
    {
        throw new Error("Unimplemented");
    }

    public void moveToCurrentRow()
    {
        throw new Error("Unimplemented");
    }

    public Statement getStatement()
    {
        // No owning statement is kept, so code that walks back from the results to the statement
        // fails.
        throw new Error("Unimplemented");
    }

    public Object getObject(int arg0, Map<String, Class<?>> arg1)
    {
        // Only the single-argument getObject(int) works; the type-map and Class variants throw.
        throw new Error("Unimplemented");
    }

    public Ref getRef(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Blob getBlob(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Clob getClob(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Array getArray(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Object getObject(String arg0, Map<String, Class<?>> arg1)
    {
        throw new Error("Unimplemented");
    }

    public Ref getRef(String arg0)
    {
        // Ref, Blob, Clob and Array access by label is unsupported like its index forms.
        throw new Error("Unimplemented");
    }

    public Blob getBlob(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Clob getClob(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Array getArray(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Date getDate(int arg0, Calendar arg1)
    {
        // Calendar-based date and time reads throw, and getTimestamp(int) is the only time
        // accessor that works.
        throw new Error("Unimplemented");
    }

    public Date getDate(String arg0, Calendar arg1)
    {
        throw new Error("Unimplemented");
    }

    public Time getTime(int arg0, Calendar arg1)
    {
        throw new Error("Unimplemented");
    }

    public Time getTime(String arg0, Calendar arg1)
    {
        throw new Error("Unimplemented");
    }

    public Timestamp getTimestamp(int arg0, Calendar arg1)
    {
        throw new Error("Unimplemented");
    }

    public Timestamp getTimestamp(String arg0, Calendar arg1)
    {
        throw new Error("Unimplemented");
    }

    public URL getURL(int arg0)
    {
        // URL reads throw for both index and label.
        throw new Error("Unimplemented");
    }

    public URL getURL(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public void updateRef(int arg0, Ref arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateRef(String arg0, Ref arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBlob(int arg0, Blob arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBlob(String arg0, Blob arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateClob(int arg0, Clob arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateClob(String arg0, Clob arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateArray(int arg0, Array arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateArray(String arg0, Array arg1)
    {
        throw new Error("Unimplemented");
    }

    public RowId getRowId(int arg0)
    {
        // RowId access is not supported in either form.
        throw new Error("Unimplemented");
    }

    public RowId getRowId(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public void updateRowId(int arg0, RowId arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateRowId(String arg0, RowId arg1)
    {
        throw new Error("Unimplemented");
    }

    public int getHoldability()
    {
        throw new Error("Unimplemented");
    }

    public boolean isClosed()
    {
        // The closed state can only be seen through verify() and the Errors raised by next() and
        // getValue.
        throw new Error("Unimplemented");
    }

    public void updateNString(int arg0, String arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNString(String arg0, String arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNClob(int arg0, NClob arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNClob(String arg0, NClob arg1)
    {
        throw new Error("Unimplemented");
    }

    public NClob getNClob(int arg0)
    {
        // The JDBC 4 national-character and SQLXML methods throw, just like their older
        // counterparts.
        throw new Error("Unimplemented");
    }

    public NClob getNClob(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public SQLXML getSQLXML(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public SQLXML getSQLXML(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public void updateSQLXML(int arg0, SQLXML arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateSQLXML(String arg0, SQLXML arg1)
    {
        throw new Error("Unimplemented");
    }

    public String getNString(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public String getNString(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public Reader getNCharacterStream(int arg0)
    {
        throw new Error("Unimplemented");
    }

    public Reader getNCharacterStream(String arg0)
    {
        throw new Error("Unimplemented");
    }

    public void updateNCharacterStream(int arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateNCharacterStream(String arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateAsciiStream(int arg0, InputStream arg1, long arg2)
    {
        // The long-length and no-length stream update variants throw as the int-length ones do.
        throw new Error("Unimplemented");
    }

    public void updateBinaryStream(int arg0, InputStream arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateCharacterStream(int arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateAsciiStream(String arg0, InputStream arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateBinaryStream(String arg0, InputStream arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateCharacterStream(String arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateBlob(int arg0, InputStream arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateBlob(String arg0, InputStream arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateClob(int arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateClob(String arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateNClob(int arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateNClob(String arg0, Reader arg1, long arg2)
    {
        throw new Error("Unimplemented");
    }

    public void updateNCharacterStream(int arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNCharacterStream(String arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateAsciiStream(int arg0, InputStream arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBinaryStream(int arg0, InputStream arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateCharacterStream(int arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateAsciiStream(String arg0, InputStream arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBinaryStream(String arg0, InputStream arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateCharacterStream(String arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateBlob(int arg0, InputStream arg1)
    {
        // Blob, Clob and NClob updates from streams or readers throw.
        throw new Error("Unimplemented");
    }

    public void updateBlob(String arg0, InputStream arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateClob(int arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateClob(String arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNClob(int arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public void updateNClob(String arg0, Reader arg1)
    {
        throw new Error("Unimplemented");
    }

    public <T> T getObject(int arg0, Class<T> arg1)
    {
        // The Class-typed getObject forms throw, so a typed read must use a specific getter such
        // as getInt.
        throw new Error("Unimplemented");
    }

    public <T> T getObject(String arg0, Class<T> arg1)
    {
        throw new Error("Unimplemented");
    }

    public <T> T unwrap(Class<T> iface)
    {
        // unwrap throws, so code cannot reach a vendor type through the mock.
        throw new Error("Unimplemented");
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        // isWrapperFor throws rather than returning false, so code that probes before unwrap fails
        // at the probe.
        throw new Error("Unimplemented");
    }
}
