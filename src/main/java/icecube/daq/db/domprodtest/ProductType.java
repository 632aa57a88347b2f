package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * ProductType.
 */
public final class ProductType
    implements DBObject
{
    /** key name for main board products. */
    public static final String MAINBOARD_KEYNAME = "Main";
    /** key name for DOM products. */
    public static final String DOM_KEYNAME = "Dom";

    /** Database name used to create local copy. */
    private static String cachedDB;

    /** cached array of product types. */
    private static ProductType[] array;

    /** cached product type ID of "Dom" row. */
    private static int domType = -1;
    /** cached product type ID of "Main" row. */
    private static int mainBdType = -1;

    /** product type ID */
    private int id;
    /** name */
    private String name;
    /** product type abbreviation */
    private String keyName;

    /**
     * Create a ProductType object.
     *
     * @param id product type ID
     * @param name name
     * @param keyName product type abbreviation
     */
    private ProductType(int id, String name, String keyName)
    {
        this.id = id;
        this.name = name;
        this.keyName = keyName;
    }

    /**
     * Clear cached database rows.
     */
    public static final void clearStatic()
    {
        // Clearing the catalog name as well forces the next lookup to reread ProductType whatever
        // database it uses.
        cachedDB = null;
        array = null;
        domType = -1;
        mainBdType = -1;
    }

    /**
     * Copy this ProductType.
     *
     * @param stmt database statement
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public ProductType copy(Statement stmt)
        throws SQLException
    {
        return copy(stmt, false);
    }

    /**
     * Copy this ProductType.
     *
     * @param stmt database statement
     * @param testOnly <tt>true</tt> if this could is run only to display SQL
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public ProductType copy(Statement stmt, boolean testOnly)
        throws SQLException
    {
        final String[] cols = new String[] {
            "name",
            "keyname",
        };

        final Object[] vals = new Object[] {
            name,
            keyName,
        };

        // The upper value is Integer.MAX_VALUE because product types have no lab ID range. The
        // existing id is passed as the first value.
        final int newId =
            DOMProdTestUtil.addId(stmt, "ProductType", "prodtype_id", cols,
                                  vals, id, Integer.MAX_VALUE, true, testOnly);

        return new ProductType(newId, name, keyName);
    }

    /**
     * Get cached type id for DOM products.
     *
     * @param stmt database statement
     *
     * @return DOM product type id
     *
     * @exception DOMProdTestException if there was a problem
     * @exception SQLException if there was a problem
     */
    public static final int getDOMType(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        // -1 means not yet loaded, or loaded from a database with no "Dom" row; in both cases the
        // table is read again.
        if (domType == -1) {
            initialize(stmt);
            if (domType == -1) {
                throw new SQLException("Couldn't find product type ID" +
                                       " for \"" + DOM_KEYNAME + "\"");
            }
        } else if (stmt != null) {
            // The cache is keyed by catalog name, so a statement on another catalog forces a
            // reload. A null statement skips this check and returns the cached value.
            final String thisDB = stmt.getConnection().getCatalog();
            if (!thisDB.equals(cachedDB)) {
                // reread database rows for this database
                initialize(stmt);
                if (domType == -1) {
                    throw new SQLException("Couldn't find product type ID" +
                                           " for \"" + DOM_KEYNAME + "\"");
                }
            }
        }

        return domType;
    }

    /**
     * Get product type ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get key name.
     *
     * @return key name
     */
    public String getKeyName()
    {
        return keyName;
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
     * Get cached type id for main board products.
     *
     * @param stmt database statement
     *
     * @return main board product type id
     *
     * @exception DOMProdTestException if there was a problem
     * @exception SQLException if there was a problem
     */
    public static final int getMainBoardType(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        // Same loading and catalog rules as getDOMType, for the "Main" key.
        if (mainBdType == -1) {
            initialize(stmt);
            if (mainBdType == -1) {
                throw new SQLException("Couldn't find product type ID" +
                                       " for \"" + MAINBOARD_KEYNAME + "\"");
            }
        } else if (stmt != null) {
            final String thisDB = stmt.getConnection().getCatalog();
            if (!thisDB.equals(cachedDB)) {
                // reread database rows for this database
                initialize(stmt);
                if (mainBdType == -1) {
                    throw new SQLException("Couldn't find product type ID" +
                                           " for \"" + MAINBOARD_KEYNAME +
                                           "\"");
                }
            }
        }

        return mainBdType;
    }

    /**
     * Cache list of product types.
     *
     * @param stmt database statement
     *
     * @exception SQLException if the database access failed
     */
    private static final void initialize(Statement stmt)
        throws SQLException
    {
        // Ordered by name, so list() returns the types alphabetically.
        final String qStr =
            "select prodtype_id,name,keyname from ProductType order by name";
        final int idIndex = 1;
        final int nameIndex = 2;
        final int keyIndex = 3;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        domType = -1;
        mainBdType = -1;

        while (rs.next()) {
            final int id = rs.getInt(idIndex);
            final String name = rs.getString(nameIndex);
            final String keyName = rs.getString(keyIndex);

            list.add(new ProductType(id, name, keyName));

            // Matching here ignores case, while isDOM() and isMainBoard() compare exactly. A row
            // keyed "DOM" sets domType, but its isDOM() returns false.
            if (DOM_KEYNAME.equalsIgnoreCase(keyName)) {
                domType = id;
            } else if (MAINBOARD_KEYNAME.equalsIgnoreCase(keyName)) {
                mainBdType = id;
            }
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        // The array and catalog name are replaced only after every row has been read.
        array = new ProductType[list.size()];
        list.toArray(array);

        // Stored so later calls can tell whether a statement points at the same catalog.
        cachedDB = stmt.getConnection().getCatalog();
    }

    /**
     * Does this product type represent a DOM?
     *
     * @return <tt>true</tt> if this is a DOM product
     */
    public final boolean isDOM()
    {
        return DOM_KEYNAME.equals(keyName);
    }

    /**
     * Has local cache of database been initialized.
     *
     * @return <tt>true</tt> if database has already been loaded
     */
    public static final boolean isInitialized()
    {
        // Only the array is tested; the type IDs can still be -1 when no row has the matching key.
        return array != null;
    }

    /**
     * Does this product type represent a main board?
     *
     * @return <tt>true</tt> if this is a main board product
     */
    public final boolean isMainBoard()
    {
        return MAINBOARD_KEYNAME.equals(keyName);
    }

    /**
     * Get list of all productTypes in this database.
     *
     * @param stmt database statement
     *
     * @return array of all productTypes
     *
     * @exception SQLException if a database access error occurs
     */
    public static final ProductType[] list(Statement stmt)
        throws SQLException
    {
        // A null statement with a loaded array returns the cached array without a catalog check.
        if (array == null) {
            // reread database rows
            initialize(stmt);
        } else if (stmt != null) {
            final String thisDB = stmt.getConnection().getCatalog();
            if (!thisDB.equals(cachedDB)) {
                // reread database rows for this database
                initialize(stmt);
            }
        }

        return array;
    }

    /**
     * Update the product type entry that corresponds to this object.
     *
     * @param stmt database statement
     * @param newKey new key
     *
     * @exception DOMProdTestException if there is a problem
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt, String newKey)
        throws DOMProdTestException, SQLException
    {
        update(stmt, newKey, false);
    }

    /**
     * Update the product type entry that corresponds to this object.
     *
     * @param stmt database statement
     * @param newKey new key
     * @param testOnly <tt>true</tt> if this could is run only to display SQL
     *
     * @exception DOMProdTestException if there is a problem
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt, String newKey, boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        // Blank keys are rejected because keyname is how getDOMType and getMainBoardType find
        // their rows.
        if (newKey == null || newKey.trim().length() == 0) {
            throw new DOMProdTestException("ProductType key cannot be null");
        }

        String uStr =
            "update ProductType set keyname=" +
            DOMProdTestUtil.quoteString(newKey) + " where prodtype_id=" + id;

        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            final int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        // The cached domType and mainBdType are left alone, so a changed key takes effect only
        // after clearStatic() or a reload.
        this.keyName = newKey;
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        return "ProductType[#" + id + ",\"" + name + "\",\"" + keyName + "\"]";
    }
}
