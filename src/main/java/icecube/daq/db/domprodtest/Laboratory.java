package icecube.daq.db.domprodtest;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Laboratory.
 * Each laboratory owns a block of database IDs, from its offset
 * through offset+range-1.
 */
public class Laboratory
    implements DBObject
{
    /** laboratory ID */
    private int id = -1;
    /** name */
    private String name;
    /** one-letter abbreviation */
    private char abbreviation;
    /** first ID owned by this laboratory */
    private int offset;
    /** number of IDs owned by this laboratory */
    private int range;

    /**
     * Find the laboratory for this machine.
     *
     * @param stmt database statement
     *
     * @exception DOMProdTestException unknown laboratory
     */
    public Laboratory(Statement stmt)
        throws DOMProdTestException
    {
        // The canonical host name is tried first as a laboratory name, then as a machine name.
        this(stmt, getHostName());
    }

    /**
     * Find a laboratory by its name or by the name of one of its machines.
     *
     * @param stmt database statement
     * @param name laboratory or machine name
     *
     * @exception DOMProdTestException unknown laboratory
     */
    public Laboratory(Statement stmt, String name)
        throws DOMProdTestException
    {
        if (name == null) {
            throw new DOMProdTestException("Laboratory name cannot be null");
        }

        try {
            // With a String key, load fills the ID from column 1, so only the name is left to set.
            if (load(stmt, "select lab_id,abbreviation,`offset`,`range`" +
                     " from Laboratory where name=?", name))
            {
                this.name = name;
                return;
            }

            // try the machine name, then its domain, its parent domain, ...
            final String mStr =
                "select lab_id from LabMachine where machine=?";

            // Strips one leading label per pass until a machine entry matches or no dot is left,
            // e.g. "a.b.c", then "b.c", then "c".
            String machine = name;
            int labId = DOMProdTestUtil.getId(stmt, mStr,
                                              new Object[] { machine });
            while (labId == DOMProdTestUtil.ILLEGAL_ID &&
                   machine.indexOf('.') >= 0)
            {
                machine = machine.substring(machine.indexOf('.') + 1);
                labId = DOMProdTestUtil.getId(stmt, mStr,
                                              new Object[] { machine });
            }

            if (labId == DOMProdTestUtil.ILLEGAL_ID) {
                throw new DOMProdTestException("Unknown laboratory \"" +
                                               name + "\"");
            }

            loadById(stmt, labId);
        } catch (SQLException se) {
            throw new DOMProdTestException(se);
        }
    }

    /**
     * Load a laboratory.
     *
     * @param stmt database statement
     * @param labId laboratory ID
     *
     * @exception DOMProdTestException unknown laboratory
     */
    public Laboratory(Statement stmt, int labId)
        throws DOMProdTestException
    {
        try {
            loadById(stmt, labId);
        } catch (SQLException se) {
            throw new DOMProdTestException(se);
        }
    }

    /**
     * Create a laboratory object.
     *
     * @param id laboratory ID
     * @param name name
     * @param abbreviation one-letter abbreviation
     * @param offset first ID owned by this laboratory
     * @param range number of IDs owned by this laboratory
     */
    private Laboratory(int id, String name, char abbreviation, int offset,
                       int range)
    {
        this.id = id;
        this.name = name;
        this.abbreviation = abbreviation;
        this.offset = offset;
        this.range = range;
    }

    /**
     * Add a machine name for a laboratory.
     *
     * @param stmt database statement
     * @param labId laboratory ID
     * @param machine machine name
     *
     * @exception DOMProdTestException bad argument
     * @exception SQLException if there is a database problem
     */
    public static final void addMachine(Statement stmt, int labId,
                                        String machine)
        throws DOMProdTestException, SQLException
    {
        if (labId < 0) {
            throw new DOMProdTestException("Bad laboratory ID " + labId);
        }

        if (machine == null) {
            throw new DOMProdTestException("Machine name cannot be null");
        }

        final int rows = DOMProdTestUtil.executeUpdate
            (stmt, "insert into LabMachine(lab_id,machine)values(?,?)",
             new Object[] { new Integer(labId), machine });
        if (rows != 1) {
            throw new SQLException("Expected to insert 1 row, not " + rows);
        }
    }

    /**
     * Copy this Laboratory.
     *
     * @param stmt database statement
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public Laboratory copy(Statement stmt)
        throws SQLException
    {
        // The copy keeps the name, abbreviation and ID block; only the laboratory ID is new, with
        // this laboratory's ID passed as the lower bound.
        final int newId =
            DOMProdTestUtil.addId(stmt, "Laboratory", "lab_id", getColumns(),
                                  getValues(name, abbreviation, offset, range),
                                  id, Integer.MAX_VALUE, true, false);

        return new Laboratory(newId, name, abbreviation, offset, range);
    }

    /**
     * Create a laboratory entry in the database.
     *
     * @param stmt database statement
     * @param name laboratory name
     * @param abbreviation one-letter abbreviation
     * @param minId first ID owned by the laboratory
     * @param maxId last ID owned by the laboratory
     *
     * @return laboratory ID
     *
     * @exception DOMProdTestException bad argument, or the name, abbreviation
     *                                 or ID range is already used
     * @exception SQLException if there is a database problem
     */
    public static final int create(Statement stmt, String name,
                                   char abbreviation, int minId, int maxId)
        throws DOMProdTestException, SQLException
    {
        if (name == null) {
            throw new DOMProdTestException("Laboratory name cannot be null");
        }

        if (!Character.isLetter(abbreviation)) {
            throw new DOMProdTestException("Bad laboratory abbreviation '" +
                                           abbreviation + "'");
        }

        if (minId < 0) {
            throw new DOMProdTestException("Bad minimum ID " + minId);
        }

        if (maxId < minId) {
            throw new DOMProdTestException("Maximum ID " + maxId +
                                           " is less than minimum ID " +
                                           minId);
        }

        // The range is a count of IDs, e.g. 1000 to 1499 gives 500. minId + range equals maxId +
        // 1, which wraps negative only when maxId is Integer.MAX_VALUE. For example, minId 0 and
        // maxId Integer.MAX_VALUE make range itself wrap to Integer.MIN_VALUE. So that maximum is
        // always refused.
        final int range = maxId - minId + 1;
        if (minId + range < minId) {
            throw new DOMProdTestException("ID range " + minId + "-" + maxId +
                                           " is too large");
        }

        final String qStr = "select name,abbreviation,`offset`,`range`" +
            " from Laboratory order by `offset`";

        ResultSet rs = stmt.executeQuery(qStr);

        String problem = null;
        try {
            // Stops at the first conflict, so only one problem is reported even if several exist.
            while (problem == null && rs.next()) {
                final String labName = rs.getString(1);
                final String labAbbr = rs.getString(2);
                final int labMin = rs.getInt(3);
                // Last ID owned, e.g. offset 1000 and range 500 give 1499.
                final int labMax = labMin + rs.getInt(4) - 1;

                if (name.equals(labName)) {
                    problem = "Laboratory \"" + name + "\" already exists";
                } else if (String.valueOf(abbreviation).equals(labAbbr)) {
                    problem = "Abbreviation '" + abbreviation +
                        "' is used by laboratory \"" + labName + "\"";
                } else if (labMin <= maxId && minId <= labMax) {
                    problem = "ID range " + minId + "-" + maxId +
                        " overlaps laboratory \"" + labName + "\" range " +
                        labMin + "-" + labMax;
                }
            }
        } finally {
            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }

        if (problem != null) {
            throw new DOMProdTestException(problem);
        }

        // Laboratory IDs themselves run from 1 upward and are not drawn from any laboratory's
        // block.
        return DOMProdTestUtil.addId(stmt, "Laboratory", "lab_id",
                                     getColumns(),
                                     getValues(name, abbreviation, minId,
                                               range),
                                     1, Integer.MAX_VALUE);
    }

    /**
     * Get the one-letter abbreviation.
     *
     * @return abbreviation
     */
    public char getAbbreviation()
    {
        return abbreviation;
    }

    /**
     * Get the names of the columns written by addId.
     *
     * @return column names
     */
    private static final String[] getColumns()
    {
        // Order must match getValues. offset and range are backquoted, as in every query here, so
        // the database reads them as column names rather than keywords.
        return new String[] {
            "name",
            "abbreviation",
            "`offset`",
            "`range`",
        };
    }

    /**
     * Get the name of this machine.
     *
     * @return host name (<tt>localhost</tt> if it cannot be found)
     */
    public static final String getHostName()
    {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException uhe) {
            // The fallback name still goes through the laboratory and machine lookups, so an
            // unlisted host fails there.
            return "localhost";
        }
    }

    /**
     * Get laboratory ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the last ID owned by this laboratory.
     *
     * @return maximum ID
     */
    public int getMaximumId()
    {
        // e.g. offset 1000 and range 500 give 1499.
        return offset + range - 1;
    }

    /**
     * Get the first ID owned by this laboratory.
     *
     * @return minimum ID
     */
    public int getMinimumId()
    {
        return offset;
    }

    /**
     * Get name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the values written by addId.
     *
     * @param name laboratory name
     * @param abbreviation one-letter abbreviation
     * @param offset first ID owned by the laboratory
     * @param range number of IDs owned by the laboratory
     *
     * @return column values
     */
    private static final Object[] getValues(String name, char abbreviation,
                                            int offset, int range)
    {
        return new Object[] {
            name,
            String.valueOf(abbreviation),
            new Integer(offset),
            new Integer(range),
        };
    }

    /**
     * Get list of all laboratories in this database.
     *
     * @param stmt database statement
     *
     * @return array of all laboratories
     *
     * @exception SQLException if a database access error occurs
     */
    public static final Laboratory[] list(Statement stmt)
        throws SQLException
    {
        final String qStr = "select lab_id,name,abbreviation," +
            "`offset`,`range` from Laboratory order by name";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            list.add(new Laboratory(rs.getInt(1), rs.getString(2),
                                    toChar(rs.getString(3)), rs.getInt(4),
                                    rs.getInt(5)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        final Laboratory[] array = new Laboratory[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Fill in this object from the single row found by a query whose
     * columns are (ID or name),abbreviation,offset,range.
     *
     * @param stmt database statement
     * @param qStr query with one placeholder
     * @param key value for the placeholder (a String fills in the ID)
     *
     * @return <tt>false</tt> if no row was found
     *
     * @exception SQLException if there is a database problem
     */
    private boolean load(Statement stmt, String qStr, Object key)
        throws SQLException
    {
        PreparedStatement ps =
            DOMProdTestUtil.prepare(stmt, qStr, new Object[] { key });
        try {
            ResultSet rs = ps.executeQuery();
            try {
                if (!rs.next()) {
                    return false;
                }

                // The key's type decides what column 1 holds. A String key was a name lookup
                // returning the ID, and an Integer key was an ID lookup returning the name. Each
                // caller sets the other field itself.
                if (key instanceof String) {
                    id = rs.getInt(1);
                } else {
                    name = rs.getString(1);
                }
                abbreviation = toChar(rs.getString(2));
                offset = rs.getInt(3);
                range = rs.getInt(4);
                return true;
            } finally {
                try {
                    rs.close();
                } catch (SQLException se) {
                    // ignore errors on close
                }
            }
        } finally {
            try {
                ps.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }
    }

    /**
     * Load the laboratory with the given ID.
     *
     * @param stmt database statement
     * @param labId laboratory ID
     *
     * @exception DOMProdTestException unknown laboratory
     * @exception SQLException if there is a database problem
     */
    private void loadById(Statement stmt, int labId)
        throws DOMProdTestException, SQLException
    {
        if (!load(stmt, "select name,abbreviation,`offset`,`range`" +
                  " from Laboratory where lab_id=?", new Integer(labId)))
        {
            throw new DOMProdTestException("Laboratory #" + labId +
                                           " not found");
        }

        id = labId;
    }

    /**
     * Convert an abbreviation column to a character.
     *
     * @param str column value
     *
     * @return first character (a space if there is none)
     */
    private static final char toChar(String str)
    {
        // An empty or null column becomes a space.
        return (str == null || str.length() == 0 ? ' ' : str.charAt(0));
    }

    /**
     * Update the laboratory entry that corresponds to this object.
     *
     * @param stmt database statement
     * @param abbreviation new abbreviation
     * @param minId new first ID
     * @param maxId new last ID
     *
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt, char abbreviation, int minId,
                       int maxId)
        throws SQLException
    {
        final String uStr = "update Laboratory set abbreviation=?" +
            ",`offset`=?,`range`=? where lab_id=?";
        // Range is stored as a count, e.g. 1000 to 1499 gives 500.
        final Object[] vals = new Object[] {
            String.valueOf(abbreviation),
            new Integer(minId),
            new Integer(maxId - minId + 1),
            new Integer(id),
        };

        final int rows = DOMProdTestUtil.executeUpdate(stmt, uStr, vals);
        if (rows != 1) {
            throw new SQLException("Expected to update 1 row, not " + rows);
        }

        // Fields change only after exactly one row was updated; otherwise the object keeps its old
        // values.
        this.abbreviation = abbreviation;
        this.offset = minId;
        this.range = maxId - minId + 1;
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        return "Laboratory[#" + id + ",\"" + name + "\",'" + abbreviation +
            "'," + getMinimumId() + "-" + getMaximumId() + "]";
    }
}
