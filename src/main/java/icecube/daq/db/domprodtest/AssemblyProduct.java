package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * An <i>AssemblyProduct</i> represents a single assembly/product row
 * in the AssemblyProduct database table.
 *
 */
public final class AssemblyProduct
{
    /** database ID of the assembly object for this product */
    private int assemId;
    /** database ID of the product assembled by this assembly */
    private int prodId;

    /**
     * Private constructor.
     *
     * @param assemId assembly's ID
     * @param prodId product's ID
     */
    private AssemblyProduct(int assemId, int prodId)
    {
	// The constructor is private, so instances come only from list() or copy().
	this.assemId = assemId;
	this.prodId = prodId;
    }

    /**
     * Copy this assembly/product to the local database.
     *
     * @param stmt database statement
     * @param localAssemId recalculated assembly ID for local database
     * @param localProdId recalculated product ID for local database
     *
     * @return new AssemblyProduct based on this object
     *
     * @throws SQLException if there is a problem copying the data
     */
    public AssemblyProduct copy(Statement stmt, int localAssemId,
				int localProdId)
	throws SQLException
    {
	return copy(stmt, localAssemId, localProdId, false);
    }

    /**
     * Copy this assembly/product to the local database.
     *
     * @param stmt database statement
     * @param localAssemId recalculated assembly ID for local database
     * @param localProdId recalculated product ID for local database
     * @param testOnly if <tt>true</tt>, print the SQL command instead of
     *                 executing it
     *
     * @return new AssemblyProduct based on this object
     *
     * @throws SQLException if there is a problem copying the data
     */
    public AssemblyProduct copy(Statement stmt, int localAssemId,
				int localProdId, boolean testOnly)
	throws SQLException
    {
	// A link row has no ID of its own; it is just the pair of local IDs.
	final String iStr = "insert into AssemblyProduct(assem_id,prod_id)" +
	    "values(" + localAssemId + "," + localProdId + ")";

	// In test mode nothing is executed, yet the object is still returned.
	if (testOnly) {
	    System.err.println("SQL: " + iStr);
	} else {
	    final int rows = stmt.executeUpdate(iStr);
	    // Exactly one inserted row is required; anything else is reported with both IDs.
	    if (rows != 1) {
		throw new SQLException("Couldn't insert assem#" + localAssemId +
				       ", prod#" + localProdId);
	    }
	}

	// The result holds the local IDs passed in, not this object's IDs.
	return new AssemblyProduct(localAssemId, localProdId);
    }

    /**
     * Get assembly's ID.
     *
     * @return assembly ID
     */
    public int getAssemblyId()
    {
        return assemId;
    }

    /**
     * Get product's ID.
     *
     * @return product ID
     */
    public int getProductId()
    {
        return prodId;
    }

    /**
     * Return all assembly/product objects in the database.
     *
     * @param stmt database statement
     *
     * @return array of AssemblyProduct objects
     *
     * @throws SQLException if there is a problem fetching the data
     */
    public static final AssemblyProduct[] list(Statement stmt)
        throws SQLException
    {
        // Ordering by assembly, then product, keeps all products of one assembly next to each
        // other.
        final String qStr = "select assem_id,prod_id from AssemblyProduct " +
	    "order by assem_id,prod_id";

	final int assemIdIndex = 1;
	final int prodIdIndex = 2;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
	    int assemId = rs.getInt(assemIdIndex);
	    int prodId = rs.getInt(prodIdIndex);

            list.add(new AssemblyProduct(assemId, prodId));
        }

        // All rows have already been read, so a failure while closing is ignored.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors
        }

        // An empty table gives a zero-length array, not null.
        AssemblyProduct[] array = new AssemblyProduct[list.size()];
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
        // This always throws, even in test mode, so link rows can be added but never changed.
        throw new SQLException("Cannot update AssemblyProduct rows");
    }

    /**
     * Return a String describing the contents of this object
     *
     * @return String
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("AssemblyProduct[assem#");
	buf.append(assemId);
	buf.append(",prod#");
	buf.append(prodId);
	buf.append("]");

        return buf.toString();
    }
}
