package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * An <i>assembly</i> represents the stage at which a full
 * DOM is assembled.
 *
 */
public final class Assembly
    implements DBObject
{
    /** database ID */
    private int id = -1;
    /** ID of the product produced by this assembly */
    private int prodId;
    /** database ID of the technician responsible for this assembly. */
    private int techId;
    /** timestamp for this assembly operation */
    private Timestamp dateTime;
    /**
     * comments made by technician when assembly was created.
     * May be null
     */
    private String comments;

    /**
     * Private constructor.
     *
     * @param id ID of this assembly in the database
     * @param prodId the unique ID of the product modified by this object
     * @param techId the ID of the technician who did this work
     * @param dateTime time at which this work was done
     * @param comments technician's comments for this work
     */
    private Assembly(int id, int prodId, int techId, Timestamp dateTime,
                     String comments)
    {
        this.id = id;
        this.prodId = prodId;
        this.techId = techId;
        this.dateTime = dateTime;
        this.comments = comments;
    }

    /**
     * Copy this assembly to the local database.
     *
     * @param stmt database statement
     * @param localProdId recalculated product ID for local database
     * @param localTechId recalculated technician ID for local database
     * @param localLab Laboratory object used for local database
     *
     * @return new Assembly based on this object
     *
     * @throws SQLException if there is a problem copying the data
     */
    public Assembly copy(Statement stmt, int localProdId,
                         int localTechId, Laboratory localLab)
        throws SQLException
    {
        return copy(stmt, localProdId, localTechId, localLab, false);
    }

    /**
     * Copy this assembly to the local database.
     *
     * @param stmt database statement
     * @param localProdId recalculated product ID for local database
     * @param localTechId recalculated technician ID for local database
     * @param localLab Laboratory object used for local database
     * @param testOnly if <tt>true</tt>, print the SQL command instead of
     *                 executing it
     *
     * @return new Assembly based on this object
     *
     * @throws SQLException if there is a problem copying the data
     */
    public Assembly copy(Statement stmt, int localProdId, int localTechId,
                         Laboratory localLab, boolean testOnly)
        throws SQLException
    {
        // The column names and the values below are matched by position, so keep both arrays in
        // the same order. assem_id is left out because addId supplies the ID.
        String[] cols = new String[] { "prod_id", "tech_id", "datetime",
                                       "comments", };

        // The datetime goes in as its string form. Comments is passed as is and may be null.
        Object[] vals = new Object[] { new Integer(localProdId),
                                       new Integer(localTechId),
                                       dateTime.toString(),
                                       comments, };

	// The row's ID comes from addId, which is given this assembly's id and the local lab's maximum
	// ID. The copy carries that new ID, not this object's id.
	int newId =
	    DOMProdTestUtil.addId(stmt, "Assembly", "assem_id",
				  cols, vals, id, localLab.getMaximumId(),
				  true, testOnly);

        // The returned object uses the local product and technician IDs, but keeps this assembly's
        // timestamp and comments.
        return new Assembly(newId, localProdId, localTechId,
                            dateTime, comments);
    }

    /**
     * Get the comments made by the technician when assembly was created.
     *
     * @return assembly comments
     */
    public String getComments()
    {
        return comments;
    }

    /**
     * Get the date and time for this assembly.
     *
     * @return assembly date and time
     */
    public Timestamp getDateTime()
    {
        return dateTime;
    }

    /**
     * Return the unique database ID for this Assembly.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the database ID of the product modified by this assembly.
     *
     * @return product ID
     */
    public int getProductId()
    {
        return prodId;
    }

    /**
     * Get the database ID of the technician responsible for this assembly.
     *
     * @return technician ID
     */
    public int getTechnicianId()
    {
        return techId;
    }

    /**
     * Return all assemblys in the database.
     *
     * @param stmt database statement
     *
     * @return array of assemblys
     *
     * @throws SQLException if there is a problem fetching the data
     */
    public static final Assembly[] list(Statement stmt)
        throws SQLException
    {
        // Sorting by datetime makes the returned array chronological.
        final String qStr = "select assem_id,prod_id,tech_id,datetime," +
            "comments from Assembly order by datetime";

	// These indexes follow the column order of the select above. Change both together.
	final int idIndex = 1;
	final int prodIdIndex = 2;
	final int techIdIndex = 3;
	final int dateTimeIndex = 4;
	final int commentsIndex = 5;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
	    int id = rs.getInt(idIndex);
	    int prodId = rs.getInt(prodIdIndex);
	    int techId = rs.getInt(techIdIndex);
	    Timestamp dateTime = rs.getTimestamp(dateTimeIndex);
	    // getString returns null for an SQL NULL comment; getInt returns 0 for a NULL ID.
	    String comments = rs.getString(commentsIndex);

            list.add(new Assembly(id, prodId, techId, dateTime, comments));
        }

        // All rows have already been read, so a failure while closing is ignored.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors
        }

        // An empty table gives a zero-length array, not null.
        Assembly[] array = new Assembly[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Update the values for this object in the database.
     *
     * @param stmt database statement
     * @param newTechId new value for database ID of technician
     * @param newDateTime new date and time for this assembly
     * @param newComments new comments from technician
     *
     * @throws SQLException if there is a problem updating the database
     */
    public void update(Statement stmt, int newTechId, Timestamp newDateTime,
                       String newComments)
        throws SQLException
    {
        update(stmt, newTechId, newDateTime, newComments, false);
    }

    /**
     * Update the values for this object in the database.
     *
     * @param stmt database statement
     * @param newTechId new value for database ID of technician
     * @param newDateTime new date and time for this assembly
     * @param newComments new comments from technician
     * @param testOnly if <tt>true</tt>, print the SQL command instead of
     *                 executing it
     *
     * @throws SQLException if there is a problem updating the database
     */
    public void update(Statement stmt, int newTechId, Timestamp newDateTime,
                       String newComments, boolean testOnly)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer();

        // The values are written into the SQL text. The IDs are numeric, and the datetime and
        // comments go through quoteString.
        buf.append("update Assembly set tech_id=");
        buf.append(newTechId);
        buf.append(",datetime=");
        // newDateTime must not be null, since its toString form is what gets stored.
        buf.append(DOMProdTestUtil.quoteString(newDateTime.toString()));
        buf.append(",comments=");
        buf.append(DOMProdTestUtil.quoteString(newComments));
        buf.append(" where assem_id=");
        buf.append(id);

        final String uStr = buf.toString();

        // In test mode the SQL only goes to stderr, but the fields below are still updated.
        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            final int rows = stmt.executeUpdate(uStr);
            // Any count other than one aborts before the fields change, including zero when no row
            // has this id.
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " + rows);
            }
        }

        // Only the technician, time and comments change; id and prodId stay fixed.
        techId = newTechId;
        dateTime = newDateTime;
        comments = newComments;
    }

    /**
     * Return a String describing the contents of this object
     *
     * @return String
     */
    public String toString() {
	StringBuffer buf = new StringBuffer();

	buf.append("Assembly[#");
	buf.append(id);
	buf.append(",prod#");
	buf.append(prodId);
	buf.append(",tech#");
	buf.append(techId);
	buf.append(",");
	buf.append(dateTime);
	buf.append(",\"");
	buf.append(comments);
	buf.append("\"]");

	return buf.toString();
    }
}
