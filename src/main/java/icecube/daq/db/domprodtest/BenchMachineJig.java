package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A <i>BenchMachineJig</i> represents a test stand.
 *
 */
public final class BenchMachineJig
    implements DBObject
{
    /** database ID */
    private int id;
    /** database ID for the type of product tested by the jig */
    private int prodTypeId;
    /** database ID of the lab where the jig is located */
    private int labId;
    /** name of this test stand */
    private String name;

    /**
     * Private constructor.
     *
     * @param id ID of this jig in the database
     * @param prodTypeId database ID for the type of product tested by the jig
     * @param labId database ID of the lab where the jig is located
     * @param name the name of the test stand
     */
    private BenchMachineJig(int id, int prodTypeId, int labId, String name)
    {
        // The constructor is private, so instances come only from list() or copy().
        this.id = id;
        this.prodTypeId = prodTypeId;
        this.labId = labId;
        this.name = name;
    }

    /**
     * Copy this test stand to the local database.
     *
     * @param stmt database statement
     * @param localProdType product type tested by this jig
     * @param localLab Laboratory where this jig is installed
     *
     * @return new BenchMachineJig based on this object
     *
     * @throws SQLException if there is a problem copying the data
     */
    public BenchMachineJig copy(Statement stmt, ProductType localProdType,
                                Laboratory localLab)
        throws SQLException
    {
	return copy(stmt, localProdType, localLab, false);
    }

    /**
     * Copy this test stand to the local database.
     *
     * @param stmt database statement
     * @param localProdType product type tested by this jig
     * @param localLab Laboratory where this jig is installed
     * @param testOnly if <tt>true</tt>, print the SQL command instead of
     *                 executing it
     *
     * @return new BenchMachineJig based on this object
     *
     * @throws SQLException if there is a problem copying the data
     */
    public BenchMachineJig copy(Statement stmt, ProductType localProdType,
                                Laboratory localLab, boolean testOnly)
        throws SQLException
    {
        // The column names and the values are matched by position. bmj_id is omitted because addId
        // supplies it.
        String[] cols = new String[] { "prodtype_id", "lab_id", "name" };

        // The product type and lab IDs come from the local objects passed in, not from this jig's
        // prodTypeId and labId.
        Object[] vals = new Object[] { new Integer(localProdType.getId()),
                                       new Integer(localLab.getId()),
                                       name, };

	// The new ID is chosen by addId from this jig's id and the local lab's maximum ID. It may
	// differ from id.
	int newId =
	    DOMProdTestUtil.addId(stmt, "BenchMachineJig", "bmj_id", cols, vals,
				  id, localLab.getMaximumId(), true, testOnly);

        // The returned jig holds the new ID and the local IDs, and keeps this jig's name.
        return new BenchMachineJig(newId, localProdType.getId(),
                                   localLab.getId(), name);
    }

    /**
     * Return the unique database ID for this BenchMachineJig.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the database ID of the laboratory which owns this jig.
     *
     * @return laboratory ID
     */
    public int getLabId()
    {
        return labId;
    }

    /**
     * Get the name of this jig.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the database ID of the product type tested by this jig.
     *
     * @return product type ID
     */
    public int getProductTypeId()
    {
        return prodTypeId;
    }

    /**
     * Return all test stands in the database.
     *
     * @param stmt database statement
     *
     * @return array of BenchMachineJigs
     *
     * @throws SQLException if there is a problem fetching the data
     */
    public static final BenchMachineJig[] list(Statement stmt)
        throws SQLException
    {
        // Rows are grouped by product type, then lab, and sorted by name within each group.
        final String qStr = "select bmj_id,prodtype_id,lab_id,name " +
	    "from BenchMachineJig order by prodtype_id,lab_id,name";

	// These indexes follow the column order of the select above. Change both together.
	final int idIndex = 1;
	final int prodTypeIdIndex = 2;
	final int labIdIndex = 3;
	final int nameIndex = 4;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
	    int id = rs.getInt(idIndex);
	    int prodTypeId = rs.getInt(prodTypeIdIndex);
	    int labId = rs.getInt(labIdIndex);
	    String name = rs.getString(nameIndex);

            list.add(new BenchMachineJig(id, prodTypeId, labId, name));
        }

        // All rows have already been read, so a failure while closing is ignored.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors
        }

        // An empty table gives a zero-length array, not null.
        BenchMachineJig[] array = new BenchMachineJig[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Update the values for this object in the database.
     * (An exception is thrown because the object cannot be updated.)
     *
     * @throws SQLException if the object cannot be updated.
     */
    public void update(Statement stmt)
        throws SQLException
    {
        update(stmt, false);
    }

    /**
     * Update the values for this object in the database.
     * (An exception is thrown because the object cannot be updated.)
     *
     * @param testOnly if <tt>true</tt>, print the SQL command instead of
     *                 executing it
     *
     * @throws SQLException if the object cannot be updated.
     */
    public void update(Statement stmt, boolean testOnly)
        throws SQLException
    {
        // This always throws, even in test mode, so test stands can be copied but never changed.
        throw new SQLException("Cannot update BenchMachineJig rows");
    }

    /**
     * Return a String describing the contents of this object
     *
     * @return String
     */
    public String toString() {
	// The output looks like BenchMachineJig[#7,prodType#2,lab#1,"name"], with null printed as
	// "null".
	StringBuffer buf = new StringBuffer();

	buf.append("BenchMachineJig[#");
	buf.append(id);
	buf.append(",prodType#");
	buf.append(prodTypeId);
	buf.append(",lab#");
	buf.append(labId);
	buf.append(",\"");
	buf.append(name);
	buf.append("\"]");

	return buf.toString();
    }

}
