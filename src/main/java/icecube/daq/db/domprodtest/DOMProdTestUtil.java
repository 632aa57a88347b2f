package icecube.daq.db.domprodtest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

/**
 * Utility methods for the DOMProdTest code.
 */
public abstract class DOMProdTestUtil
{
    /** ID value which is never legal. */
    public static final int ILLEGAL_ID = -1;

    /** Property name prefix. */
    public static final String PROP_TOP = "database";
    /** Default property name group */
    public static final String DEFAULT_GROUP = "domprodtest";
    /** Property name group JDBC driver basename */
    public static final String BASENAME_DRIVER = "driver";
    /** Property name group database URL basename */
    public static final String BASENAME_URL = "url";
    /** Property name group database user basename */
    public static final String BASENAME_USER = "user";
    /** Property name group database password basename */
    public static final String BASENAME_PASSWORD = "password";
    /** Property name group database idle seconds basename */
    public static final String BASENAME_IDLESECS = "idlesecs";

    /** Property used to specify JDBC driver. */
    public static final String PROP_DRIVER = PROP_TOP + "." +
        DEFAULT_GROUP + "." + BASENAME_DRIVER;
    /** Property used to specify database URL. */
    public static final String PROP_URL = PROP_TOP + "." +
        DEFAULT_GROUP + "." + BASENAME_URL;
    /** Property used to specify database user. */
    public static final String PROP_USER = PROP_TOP + "." +
        DEFAULT_GROUP + "." + BASENAME_USER;
    /** Property used to specify database password. */
    public static final String PROP_PASSWORD = PROP_TOP + "." +
        DEFAULT_GROUP + "." + BASENAME_PASSWORD;
    /** Property used to specify number of idle seconds for connections. */
    public static final String PROP_IDLESECS = PROP_TOP + "." +
        DEFAULT_GROUP + "." + BASENAME_IDLESECS;

    /**
     * This is a collection of utility methods, it does not represent an object.
     */
    private DOMProdTestUtil()
    {
    }

    /**
     * Add a new ID value to a table.
     *
     * @param stmt database connection
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names for other columns
     * @param extraValues values for other columns
     * @param idMin minimum allowed ID value
     * @param idMax maximum allowed ID value
     *
     * @return the ID associated with the new row.
     *
     * @throws SQLException if there is a problem
     */
    public static final int addId(Statement stmt, String tableName,
                                  String idName, String[] extraColumns,
                                  Object[] extraValues, int idMin, int idMax)
        throws SQLException
    {
        // Defaults to searching the whole range and actually inserting.
        return addId(stmt, tableName, idName, extraColumns, extraValues,
                     idMin, idMax, false, false);
    }

    /**
     * Add a new ID value to a table.
     *
     * @param stmt database connection
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names for other columns
     * @param extraValues values for other columns
     * @param idMin minimum allowed ID value
     * @param idMax maximum allowed ID value
     * @param tryExact if <tt>true</tt>, use the requested idMin value (if free)
     *                 Default value is false
     * @param testOnly if <tt>true</tt>, don't actually modify the table
     *                 Default value is false
     *
     * @throws SQLException if there is a problem
     *
     * @return the ID value associated with the new row.
     *         If testOnly is <tt>true</tt>, the return value doesn't mean
     *         anything.
     */
    public static final int addId(Statement stmt, String tableName,
                                  String idName, String[] extraColumns,
                                  Object[] extraValues, int idMin, int idMax,
                                  boolean tryExact, boolean testOnly)
        throws SQLException
    {
        // Both bounds must be at least 1 and idMin no larger than idMax. ID 0 is excluded because
        // getId reads 0 as "no row".
        if (idMin < 1) {
            throw new SQLException("Minimum ID " + idMin + " is too small");
        } else if (idMax < 1) {
            throw new SQLException("Maximum ID " + idMax + " is too small");
        } else if (idMin > idMax) {
            throw new SQLException("Minimum ID " + idMin +
                                   " is too large for maximum ID " + idMax);
        }

        // Column and value arrays must both be null or have equal length; this is checked before
        // the table is locked.
        if (extraColumns == null && extraValues != null) {
            throw new SQLException("Column list is null");
        } else if (extraColumns != null && extraValues == null) {
            throw new SQLException("Value list is null");
        } else if (extraColumns != null && extraValues != null &&
                   extraColumns.length != extraValues.length) {
            throw new SQLException("Number of columns does not" +
                                   " match number of values");
        }

        // The write lock spans reading the current maximum ID and inserting, so two callers cannot
        // pick the same next ID.
        stmt.executeUpdate("lock tables " + tableName + " write");
        try {
            return addIdInternal(stmt, tableName, idName, extraColumns,
                                 extraValues, idMin, idMax, tryExact,
                                 testOnly);
        } finally {
            try {
                // Unlock errors are dropped so they cannot replace the ID returned or the
                // exception already thrown by the insert.
                stmt.executeUpdate("unlock tables");
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Add a new ID value to a table.
     *
     * @param stmt database connection
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names for other columns
     * @param extraValues values for other columns
     * @param idMin minimum allowed ID value
     *              (if tryExact is true, try to insert as idMin)
     * @param idMax maximum allowed ID value
     * @param tryExact if <tt>true</tt>, use the requested idMin value (if free)
     * @param testOnly if <tt>true</tt>, don't actually modify the table
     *
     * @return the ID value associated with the new row.
     *         (If testOnly is <tt>true</tt>, the return value doesn't mean
     *         anything.)
     *
     * @throws SQLException if there is a problem
     */
    public static final int addIdInternal(Statement stmt,
                                          String tableName, String idName,
                                          String[] extraColumns,
                                          Object[] extraValues, int idMin,
                                          int idMax, boolean tryExact,
                                          boolean testOnly)
        throws SQLException
    {
        // Expects the caller to hold the table write lock, as addId and getOrAddId do.
        int id = ILLEGAL_ID;

        // A range of idMin..idMin only tests whether idMin is taken. If it is free it is used;
        // otherwise the normal search below runs.
        if (tryExact) {
            String qStr = "select max(" + idName + ") from " +
                tableName + " where " + idName + ">=" + idMin +
                " and " + idName + "<=" + idMin;
            id = getId(stmt, qStr);
            if (id == ILLEGAL_ID) {
                id = idMin;
            } else {
                id = ILLEGAL_ID;
            }
        }
        // The new ID is one past the largest ID in range, not the first gap. Example: range
        // 100..199 holding 100, 101 and 150 gives 151; an empty range gives 100; if 199 is taken
        // it throws.
        if (id == ILLEGAL_ID) {
            String qStr = "select max(" + idName + ") from " +
                tableName + " where " + idName + ">=" + idMin +
                " and " + idName + "<=" + idMax;
            id = getId(stmt, qStr);
            if (id == ILLEGAL_ID) {
                id = idMin;
            } else {
                id++;
                if (id > idMax) {
                    throw new SQLException("New ID would exceed maximum ID " +
                                           idMax);
                }
            }
        }

        // The statement uses placeholders; "shown" is a parallel copy with literal values, used
        // only for the testOnly printout.
        StringBuffer buf = new StringBuffer("insert into ");
        buf.append(tableName);
        buf.append('(');
        buf.append(idName);
        if (extraColumns != null) {
            for (int i = 0; i < extraColumns.length; i++) {
                buf.append(',');
                buf.append(extraColumns[i]);
            }
        }
        buf.append(")values(");
        // Copied before any placeholder is added, so both strings share the same column list.
        StringBuffer shown = new StringBuffer(buf.toString());
        buf.append('?');
        shown.append(id);
        if (extraValues != null) {
            for (int i = 0; i < extraValues.length; i++) {
                // now() is SQL, not a value, so it goes into the statement itself
                buf.append(extraValues[i] instanceof NowFunction ? ",now()" :
                           ",?");
                shown.append(',');
                shown.append(formatValue(extraValues[i]));
            }
        }
        buf.append(')');
        shown.append(')');

        final String iStr = buf.toString();

        // In test mode the statement is printed and the computed ID returned, but nothing is
        // inserted.
        if (testOnly) {
            System.err.println("SQL: " + shown.toString());
        } else {
            int rows;
            PreparedStatement ps = null;
            try {
                ps = stmt.getConnection().prepareStatement(iStr);
                ps.setInt(1, id);
                if (extraValues != null) {
                    // Parameter 1 is the ID, so extra values start at index 2.
                    int idx = 2;
                    for (int i = 0; i < extraValues.length; i++) {
                        if (!(extraValues[i] instanceof NowFunction)) {
                            setValue(ps, idx++, extraValues[i]);
                        }
                    }
                }
                rows = ps.executeUpdate();
            } catch (SQLException se) {
                // The SQL text is prepended to the message; it shows placeholders, not the bound
                // values.
                throw new SQLException(iStr + ": " + se.getMessage());
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException se) {
                        // ignore errors
                    }
                }
            }

            // Anything other than exactly one inserted row is an error.
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " + rows);
            }
        }

        return id;
    }

    /**
     * Find and read the properties file.
     *
     * @return the database connection properties
     *
     * @throws DOMProdTestException if the properties file could not be found
     * @throws IOException if there was a problem reading the properties file
     */
    public static final Properties findProperties()
        throws DOMProdTestException, IOException
    {
        File configFile = findPropertiesFile();
        // Not finding the file is an error rather than an empty property set.
        if (configFile == null) {
            throw new DOMProdTestException("Couldn't find configuration file");
        }

        return readProperties(configFile);
    }

    /**
     * Find the properties file.
     *
     * @return properties file (or <tt>null</tt> if it could not be found)
     */
    public static final File findPropertiesFile()
    {
        final String[] propDirs = new String[] { "$HOME", "/usr/local/etc", "." };
        final String[] propFiles = new String[] { "domprodtest.properties" };

        return FileFinder.findFile(propDirs, propFiles);
    }

    /**
     * Get the ID value (if any) for the row which matches
     * the specified statement.
     *
     * @param stmt database connection
     * @param queryStr SQL statement describing row to find
     *
     * @return the ID value (or <tt>ILLEGAL_ID</tt> if the row was not found).
     *
     * @throws SQLException if multiple matches were found
     * @throws SQLException if there is a problem
     */
    public static final int getId(Statement stmt, String queryStr)
        throws SQLException
    {
        // Returns ILLEGAL_ID when there is no row, a NULL value or 0. A max() query over an empty
        // range yields one NULL row, which therefore also maps to ILLEGAL_ID.
        ResultSet rs;

        // Errors are held until the result set is closed, then rethrown.
        SQLException resultEx = null;

        try {
            rs = stmt.executeQuery(queryStr);
        } catch (SQLException se) {
            resultEx = se;
            rs = null;
        }

        int id = ILLEGAL_ID;

        if (rs != null) {
            try {
                if (rs.next()) {
                    id = rs.getInt(1);
                    if (id == 0 || rs.wasNull()) {
                        id = ILLEGAL_ID;
                    }

                    // A second row is an error rather than silently using the first.
                    if (rs.next()) {
                        throw new SQLException("Found multiple matches for '" +
                                               queryStr + "'");
                    }
                }
            } catch (SQLException se) {
                resultEx = se;
                id = ILLEGAL_ID;
            }

            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }

        if (resultEx != null) {
            throw resultEx;
        }

        return id;
    }

    /**
     * Get the ID value (if any) for the row which matches
     * the specified query, binding <tt>vals</tt> to its placeholders.
     *
     * @param stmt database connection
     * @param queryStr SQL query with placeholders
     * @param vals values for the placeholders
     *
     * @return the ID value (or <tt>ILLEGAL_ID</tt> if the row was not found).
     *
     * @throws SQLException if multiple matches were found
     * @throws SQLException if there is a problem
     */
    public static final int getId(Statement stmt, String queryStr,
                                  Object[] vals)
        throws SQLException
    {
        PreparedStatement ps = prepare(stmt, queryStr, vals);
        try {
            return fetchId(ps, queryStr);
        } finally {
            try {
                ps.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Prepare a statement on the connection behind <tt>stmt</tt>
     * and bind <tt>vals</tt> to its placeholders.
     *
     * @param stmt database connection
     * @param sql SQL text with placeholders
     * @param vals values for the placeholders
     *
     * @return prepared statement (the caller closes it)
     *
     * @throws SQLException if there is a problem
     */
    public static final PreparedStatement prepare(Statement stmt, String sql,
                                                  Object[] vals)
        throws SQLException
    {
        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        for (int i = 0; i < vals.length; i++) {
            setValue(ps, i + 1, vals[i]);
        }
        return ps;
    }

    /**
     * Run an insert, update or delete, binding <tt>vals</tt>
     * to its placeholders.
     *
     * @param stmt database connection
     * @param sql SQL text with placeholders
     * @param vals values for the placeholders
     *
     * @return number of rows changed
     *
     * @throws SQLException if there is a problem
     */
    public static final int executeUpdate(Statement stmt, String sql,
                                          Object[] vals)
        throws SQLException
    {
        PreparedStatement ps = prepare(stmt, sql, vals);
        try {
            return ps.executeUpdate();
        } finally {
            try {
                ps.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Get the ID value (if any) for the row which matches
     * the specified statement.
     *
     * @param stmt database connection
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names for other columns
     * @param extraValues values for other columns
     *
     * @return the ID value (or <tt>ILLEGAL_ID</tt> if the row was not found).
     *
     * @throws SQLException if multiple matches were found
     * @throws SQLException if there is a problem executing the query
     */
    public static final int getIdInternal(Statement stmt, String tableName,
                                          String idName, String[] extraColumns,
                                          Object[] extraValues)
        throws SQLException
    {
        // extraColumns and extraValues must be non-null and of equal length; nothing is checked
        // here. With empty arrays there is no where clause, so more than one row in the table
        // throws.
        StringBuffer buf = new StringBuffer("select ");
        buf.append(idName);
        buf.append(" from ");
        buf.append(tableName);

        for (int i = 0; i < extraColumns.length; i++) {
            if (i == 0) {
                buf.append(" where ");
            } else {
                buf.append(" and ");
            }

            // Null values use "is null" because "= NULL" never matches in SQL; they get no
            // placeholder.
            if (extraValues[i] == null || !(extraValues[i] instanceof Double)) {
                buf.append(extraColumns[i]);

                if (extraValues[i] == null) {
                    buf.append(" is null");
                } else {
                    buf.append("=?");
                }
            } else {
                // Doubles are compared after rounding both sides to 9 decimal places, so storage
                // noise does not stop a match. Example: 0.1234567891 and 0.12345678912 both round
                // to 0.123456789.
                final int sigDigits = 9;

                buf.append("round(");
                buf.append(extraColumns[i]);
                buf.append(',');
                buf.append(sigDigits);
                buf.append(")=round(?,");
                buf.append(sigDigits);
                buf.append(")");
            }
        }

        final String qStr = buf.toString();

        PreparedStatement ps = stmt.getConnection().prepareStatement(qStr);
        try {
            // The parameter index advances only for non-null values, matching the placeholders
            // built above.
            int idx = 1;
            for (int i = 0; i < extraColumns.length; i++) {
                if (extraValues[i] != null) {
                    setValue(ps, idx++, extraValues[i]);
                }
            }

            return fetchId(ps, qStr);
        } finally {
            try {
                ps.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Get the ID value (if any) for the row returned by a prepared query.
     *
     * @param ps prepared query
     * @param queryStr SQL text of the query
     *
     * @return the ID value (or <tt>ILLEGAL_ID</tt> if the row was not found).
     *
     * @throws SQLException if multiple matches were found
     * @throws SQLException if there is a problem
     */
    private static int fetchId(PreparedStatement ps, String queryStr)
        throws SQLException
    {
        // Same result rules as getId: no row, NULL or 0 give ILLEGAL_ID, and more than one row
        // throws.
        ResultSet rs;

        SQLException resultEx = null;

        try {
            rs = ps.executeQuery();
        } catch (SQLException se) {
            resultEx = se;
            rs = null;
        }

        int id = ILLEGAL_ID;

        if (rs != null) {
            try {
                if (rs.next()) {
                    id = rs.getInt(1);
                    if (id == 0 || rs.wasNull()) {
                        id = ILLEGAL_ID;
                    }

                    if (rs.next()) {
                        throw new SQLException("Found multiple matches for '" +
                                               queryStr + "'");
                    }
                }
            } catch (SQLException se) {
                resultEx = se;
                id = ILLEGAL_ID;
            }

            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }

        if (resultEx != null) {
            throw resultEx;
        }

        return id;
    }

    /**
     * Bind a column value to a prepared statement parameter.
     *
     * @param ps prepared statement
     * @param idx parameter index
     * @param val value to bind
     *
     * @throws SQLException if there is a problem
     */
    private static void setValue(PreparedStatement ps, int idx, Object val)
        throws SQLException
    {
        // Booleans are bound as 1 or 0; formatValue uses the same mapping, so printed test
        // statements match what would be bound.
        if (val == null) {
            ps.setNull(idx, Types.NULL);
        } else if (val instanceof String) {
            ps.setString(idx, (String) val);
        } else if (val instanceof Boolean) {
            ps.setInt(idx, ((Boolean) val).booleanValue() ? 1 : 0);
        } else {
            ps.setObject(idx, val);
        }
    }

    /**
     * Format a column value as SQL text for display.
     *
     * @param val value to format
     *
     * @return SQL text for the value
     */
    private static String formatValue(Object val)
    {
        if (val == null) {
            return "null";
        } else if (val instanceof String) {
            return quoteString((String) val);
        } else if (val instanceof Boolean) {
            return ((Boolean) val).booleanValue() ? "1" : "0";
        }
        return val.toString();
    }

    /**
     * Get the ID value for the row which matches
     * the specified statement.  If no row was found, add it.
     *
     * @param stmt database connection
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names for other columns
     * @param extraValues values for other columns
     * @param idMin minimum allowed ID value
     * @param idMax maximum allowed ID value
     *
     * @return ID associated with the new row
     *
     * @throws SQLException if there is a problem
     */
    public static final int getOrAddId(Statement stmt, String tableName,
                                       String idName, String[] extraColumns,
                                       Object[] extraValues, int idMin,
                                       int idMax)
        throws SQLException
    {
        // Defaults to actually inserting when no row matches.
        return getOrAddId(stmt, tableName, idName, extraColumns, extraValues,
                          idMin, idMax, false);
    }

    /**
     * Get the ID value for the row which matches
     * the specified statement.  If no row was found, add it.
     *
     * @param stmt database connection
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names for other columns
     * @param extraValues values for other columns
     * @param idMin minimum allowed ID value
     * @param idMax maximum allowed ID value
     * @param testOnly if <tt>true</tt>, don't actually modify the table
     *
     * @return the ID value associated with the row
     *         (if the row was not found and 'testOnly' is <tt>true</tt>,
     *         the return value doesn't mean anything)
     *
     * @throws SQLException if there is a problem
     */
    public static final int getOrAddId(Statement stmt, String tableName,
                                       String idName, String[] extraColumns,
                                       Object[] extraValues, int idMin,
                                       int idMax, boolean testOnly)
        throws SQLException
    {
        if (extraColumns == null && extraValues != null) {
            throw new SQLException("Column list is null");
        } else if (extraColumns != null && extraValues == null) {
            throw new SQLException("Value list is null");
        } else if (extraColumns != null && extraValues != null &&
                   extraColumns.length != extraValues.length) {
            throw new SQLException("Number of columns does not" +
                                   " match number of values");
        }

        // Holding the lock across lookup and insert stops another caller from adding the same row
        // in between.
        stmt.executeUpdate("lock tables " + tableName + " write");
        try {
            int id;
            // Without columns there is nothing to match on, so a new row is always added.
            if (extraColumns == null) {
                id = ILLEGAL_ID;
            } else {
                id = getIdInternal(stmt, tableName, idName, extraColumns,
                                   extraValues);
            }

            if (id == ILLEGAL_ID) {
                // Bounds are checked only when a row must be added, so an existing match is
                // returned whatever they are. Here idMin must be strictly less than idMax.
                if (idMin < 1) {
                    throw new SQLException("Minimum ID " + idMin +
                                           " is too small");
                } else if (idMax < 1) {
                    throw new SQLException("Maximum ID " + idMax +
                                           " is too small");
                } else if (idMin >= idMax) {
                    throw new SQLException("Minimum ID " + idMin +
                                           " is too large for maximum ID " +
                                           idMax);
                }

                // The internal method is used because the lock is already held here; addId would
                // lock and unlock on its own.
                return addIdInternal(stmt, tableName, idName, extraColumns,
                                     extraValues, idMin, idMax, false, testOnly);
            }

            return id;
        } finally {
            try {
                stmt.executeUpdate("unlock tables");
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Is 'domTagSerial' a valid DOM tag serial number?
     *
     * @param domTagSerial potential DOM ID string
     *
     * @return <tt>true</tt> if 'domTagSerial' contains a valid ID
     */
    public static final boolean isDOMSerial(String domTagSerial)
    {
        final int normalSerialLength = 8;
        final int longSerialLength = 10;

        if (domTagSerial == null) {
            return false;
        }

        // Only 8 to 10 characters are accepted, which also keeps the substrings below in bounds.
        int len = domTagSerial.length();
        if (len < normalSerialLength || len > longSerialLength) {
            return false;
        }

        final String[] specials = new String[] {
            "Ref",
            "Tst",
            "Syn",
        };

        int counterLen = -1;

        // A special marker at index 3, in any case, means only a 2-digit counter at the end is
        // checked; the prefix letters are not.
        final int specStart = 3;
        for (int i = 0; i < specials.length; i++) {
            int tmpEnd = specStart + specials[i].length();

            String subStr = domTagSerial.substring(specStart, tmpEnd);

            if (subStr.equalsIgnoreCase(specials[i])) {
                counterLen = 2;
                break;
            }
        }

        // Otherwise the first three characters must come from these lists, case-sensitive, and a
        // 4-digit counter must end the string.
        if (counterLen < 0) {
            final String aList = "ATUX";
            if (aList.indexOf(domTagSerial.charAt(0)) < 0) {
                return false;
            }

            final String airList = "EKPVX";
            if (airList.indexOf(domTagSerial.charAt(1)) < 0) {
                return false;
            }

            final String yearList = "3456789ABCD";
            if (yearList.indexOf(domTagSerial.charAt(2)) < 0) {
                return false;
            }

            counterLen = 4;

            // The lab character sits just before the counter: index 3 for 8 characters, index 5
            // for 10.
            char labChar = domTagSerial.charAt(len - (counterLen + 1));
            final String labList = "PHY";
            if (labList.indexOf(labChar) < 0) {
                return false;
            }
        }

        try {
            Integer.parseInt(domTagSerial.substring(len - counterLen));
        } catch (NumberFormatException nfe) {
            return false;
        }

        // Serials of 8 or 9 characters are accepted here; only 10-character serials also need a
        // month.
        if (len != longSerialLength) {
            return true;
        }

        try {
            final int monthStartingIndex = 3;
            final int monthEndingIndex = 5;
            // Characters at index 3-4 must be 01 to 12. A special marker at index 3 does not
            // parse, so those serials are only valid at 8 or 9 characters.
            int mon = Integer.parseInt(domTagSerial.substring(monthStartingIndex, monthEndingIndex));

            final int firstMonth = 1;
            final int lastMonth = 12;
            return mon >= firstMonth && mon <= lastMonth;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Is 'hardwareSerial' a valid DOM hardware serial number?
     *
     * @param hardwareSerial potential DOM hardware string
     *
     * @return <tt>true</tt> if 'hardwareSerial' contains a valid serial number
     */
    public static final boolean isMainBoardSerial(String hardwareSerial)
    {
        final int shortSerialLength = 8;
        final int normalSerialLength = 12;

        if (hardwareSerial == null) {
            return false;
        }

        int len = hardwareSerial.length();
        // Exactly 8 or 12 hex digits, upper or lower case.
        if (len != shortSerialLength && len != normalSerialLength) {
            return false;
        }

        final String validChars = "0123456789abcdefABCDEF";
        for (int i = 0; i < len; i++) {
            if (validChars.indexOf(hardwareSerial.charAt(i)) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return 's' as a valid SQL quoted string.
     * Depending on the characters in 's', it will be quoted
     * using single or double quotes, or escaped inside single quotes.
     *
     * @param s string to quote
     * @return quoted string
     */
    public static final String quoteString(String s)
    {
        // Null is returned as null, not as SQL NULL text.
        if (s == null) return null;

        final char nulChar = 0;
        final char ctlZ = 26;
        final char backslash = '\\';
        final char singleQuote = '\'';

        // See if this string contains any "bad" characters
        boolean fixBinary = s.indexOf(nulChar) >= 0 || s.indexOf(ctlZ) >= 0 ||
            s.indexOf(backslash) >= 0;

        // No quote or special characters: single quotes. Single quotes only: wrapped in double
        // quotes, e.g. it's becomes "it's". Both kinds, or NUL, Ctrl-Z or backslash:
        // backslash-escaped inside single quotes.
        if (fixBinary || s.indexOf(singleQuote) >= 0) {
            final char dblQuote = '"';
            if (fixBinary || s.indexOf(dblQuote) >= 0) {
                int strLen = s.length();
                // Initial capacity only; the buffer grows as escapes are added.
                final int minExtraChars = 3;
                StringBuffer buf = new StringBuffer(strLen + minExtraChars);
                buf.append(singleQuote);

                for (int i = 0; i < strLen; i++) {
                    char ch = s.charAt(i);

                    switch (ch) {
                    case nulChar:
                        buf.append("\\0");
                        break;
                    case ctlZ:
                        buf.append("\\z");
                        break;
                    case backslash:
                        buf.append("\\\\");
                        break;
                    case singleQuote:
                        buf.append("\\'");
                        break;
                    default:
                        buf.append(ch);
                        break;
                    }
                }

                buf.append(singleQuote);
                return buf.toString();
            }

            return dblQuote + s + dblQuote;
        }

        return singleQuote + s + singleQuote;
    }

    /**
     * Read properties from the specified file.
     *
     * @param propFile file containing database connection information
     *
     * @return the database connection properties
     *
     * @throws DOMProdTestException if the properties file could not be read
     * @throws IOException if there was a problem reading the properties file
     */
    public static final Properties readProperties(File propFile)
        throws DOMProdTestException, IOException
    {
        FileInputStream in;
        // A failure to open becomes a DOMProdTestException, while read errors after opening stay
        // IOExceptions. The stream is closed even if loading fails.
        try {
            in = new FileInputStream(propFile);
        } catch (IOException ioe) {
            throw new DOMProdTestException("Couldn't open " + propFile +
                                           ": " + ioe.getMessage());
        }

        Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
