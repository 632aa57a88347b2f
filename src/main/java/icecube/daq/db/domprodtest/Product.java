package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Product.
 */
public class Product
    implements DBObject
{
    /** product ID */
    private int id;
    /** product type ID */
    private int typeId;
    /** laboratory ID */
    private int labId;
    /** hardware serial number */
    private String hardSerial;
    /** tag serial number */
    private String tagSerial;

    /**
     * Create an uninitialized object.
     */
    Product()
    {
        // -1 and null mark an unset product until set() fills the fields.
        id = -1;
        typeId = -1;
        labId = -1;
        hardSerial = null;
        tagSerial = null;
    }

    /**
     * Create a product object.
     *
     * @param id product ID
     * @param prodTypeId product type ID
     * @param labId laboratory ID
     * @param hardSerial hardware serial number
     * @param tagSerial tag serial number
     */
    Product(int id, int prodTypeId, int labId, String hardSerial, String tagSerial)
    {
        this.id = id;
        this.typeId = prodTypeId;
        this.labId = labId;
        this.hardSerial = hardSerial;
        this.tagSerial = tagSerial;
    }

    /**
     * Copy this Product.
     *
     * @param stmt database statement
     * @param localTypeId local productType ID
     * @param localLab local laboratory object
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public Product copy(Statement stmt, int localTypeId, Laboratory localLab)
        throws SQLException
    {
        return copy(stmt, localTypeId, localLab, false);
    }

    /**
     * Copy this Product.
     *
     * @param stmt database statement
     * @param localTypeId local productType ID
     * @param localLab local laboratory object
     * @param testOnly <tt>true</tt> if this could is run only to display SQL
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public Product copy(Statement stmt, int localTypeId, Laboratory localLab,
                        boolean testOnly)
        throws SQLException
    {
        // All four columns are always written, so a null tag serial is passed as a value.
        // MainBoardProduct.create leaves the column out instead.
        final String[] cols = new String[] {
            "prodtype_id",
            "lab_id",
            "hardware_serial",
            "tag_serial",
        };

        final Object[] vals = new Object[] {
            new Integer(localTypeId),
            new Integer(localLab.getId()),
            hardSerial,
            tagSerial,
        };

        // The source row's id takes the place that create() gives to the lab's minimum ID, with
        // the local lab's maximum ID after it.
        final int newId =
            DOMProdTestUtil.addId(stmt, "Product", "prod_id", cols, vals,
                                  id, localLab.getMaximumId(), true, testOnly);

        // The copy carries the new ID and the local type and lab; this object is not changed.
        return new Product(newId, localTypeId, localLab.getId(), hardSerial,
                           tagSerial);
    }

    /**
     * Add a minimal DOM component to the database.
     *
     * @param stmt database statement
     * @param labId ID of laboratory where product was constructed
     * @param techId ID of technician who constructed product
     * @param mainBdId main board ID
     * @param tagSerial tag serial number
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final void createMinimalDOM(Statement stmt, int labId,
                                              int techId, int mainBdId,
                                              String tagSerial)
        throws DOMProdTestException, SQLException
    {
        // The Laboratory and Technician lookups both run before the DOM is created, so an unknown
        // lab or technician ID fails first.
        DOMProduct.create(stmt, new Laboratory(stmt, labId),
                          new Technician(stmt, techId), mainBdId, tagSerial);
    }

    /**
     * Add a minimal DOM component to the database.
     *
     * @param stmt database statement
     * @param lab laboratory where product was constructed
     * @param tech technician who constructed product
     * @param mainBdId main board ID
     * @param tagSerial tag serial number
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final void createMinimalDOM(Statement stmt, Laboratory lab,
                                              Technician tech, int mainBdId,
                                              String tagSerial)
        throws DOMProdTestException, SQLException
    {
        DOMProduct.create(stmt, lab, tech, mainBdId, tagSerial);
    }

    /**
     * Add a minimal main board to the database.
     *
     * @param stmt database statement
     * @param labId laboratory ID
     * @param hardSerial main board hardware serial number
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final void createMinimalMainBoard(Statement stmt, int labId,
                                                    String hardSerial)
        throws DOMProdTestException, SQLException
    {
        // The created board is discarded; callers that need its ID look it up by serial
        // afterwards, for example with getMainBoardId.
        MainBoardProduct.create(stmt, new Laboratory(stmt, labId), hardSerial);
    }

    /**
     * Add a minimal main board to the database.
     *
     * @param stmt database statement
     * @param lab laboratory where product was constructed
     * @param hardSerial main board hardware serial number
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final void createMinimalMainBoard(Statement stmt, Laboratory lab,
                                                    String hardSerial)
        throws DOMProdTestException, SQLException
    {
        MainBoardProduct.create(stmt, lab, hardSerial);
    }

    /**
     * Add a minimal main board to the database.
     *
     * @param stmt database statement
     * @param labId laboratory ID
     * @param hardSerial main board hardware serial number
     * @param tagSerial tag serial number
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final void createMinimalMainBoard(Statement stmt, int labId,
                                                    String hardSerial,
                                                    String tagSerial)
        throws DOMProdTestException, SQLException
    {
        MainBoardProduct.create(stmt, new Laboratory(stmt, labId), hardSerial,
                                tagSerial);
    }
    /**
     * Add a minimal main board to the database.
     *
     * @param stmt database statement
     * @param lab laboratory where product was constructed
     * @param hardSerial main board hardware serial number
     * @param tagSerial tag serial number
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final void createMinimalMainBoard(Statement stmt, Laboratory lab,
                                                    String hardSerial,
                                                    String tagSerial)
        throws DOMProdTestException, SQLException
    {
        MainBoardProduct.create(stmt, lab, hardSerial, tagSerial);
    }

    /**
     * Get product ID for DOM with the given main board serial number.
     *
     * @param stmt database statement
     * @param mainBdHardSerial DOM's main board serial number
     *
     * @return product ID
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final int getDOMId(Statement stmt, String mainBdHardSerial)
        throws DOMProdTestException, SQLException
    {
        // The lookup key is the main board's hardware serial, not a DOM serial.
        return DOMProduct.getId(stmt, mainBdHardSerial);
    }

    /**
     * Get tag serial number for DOM with the given main board
     * hardware serial number.
     *
     * @param stmt database statement
     * @param mainBdHardSerial DOM's main board serial number
     *
     * @return DOM's tag serial number
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final String getDOMTagSerial(Statement stmt,
                                               String mainBdHardSerial)
        throws DOMProdTestException, SQLException
    {
        return DOMProduct.getTagSerial(stmt, mainBdHardSerial);
    }

    /**
     * Get product ID for main board with the given hardware serial number.
     *
     * @param stmt database statement
     * @param hardSerial hardware serial number
     *
     * @return main board ID
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final int getMainBoardId(Statement stmt, String hardSerial)
        throws DOMProdTestException, SQLException
    {
        return MainBoardProduct.getId(stmt, hardSerial);
    }

    /**
     * Get tag serial number for main board with the given
     * hardware serial number.
     *
     * @param stmt database statement
     * @param hardSerial hardware serial number
     *
     * @return main board's tag serial number
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final String getMainBoardTagSerial(Statement stmt,
                                                     String hardSerial)
        throws DOMProdTestException, SQLException
    {
        return MainBoardProduct.getTagSerial(stmt, hardSerial);
    }

    /**
     * Get hardware serial number.
     *
     * @return serial number
     */
    public String getHardwareSerial()
    {
        return hardSerial;
    }

    /**
     * Get product ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get laboratory ID.
     *
     * @return laboratory ID
     */
    public int getLabId()
    {
        return labId;
    }

    /**
     * Get product type ID.
     *
     * @return ID
     */
    public int getTypeId()
    {
        return typeId;
    }

    /**
     * Get tag serial number.
     *
     * @return tag serial number
     */
    public String getTagSerial()
    {
        return tagSerial;
    }

    /**
     * Get list of all products in this database.
     *
     * @param stmt database statement
     *
     * @return array of all products
     *
     * @exception SQLException if a database access error occurs
     */
    public static final Product[] list(Statement stmt)
        throws SQLException
    {
        // The array comes back ordered by hardware serial, then tag serial.
        final String qStr =
            "select prod_id,prodtype_id,lab_id,hardware_serial,tag_serial" +
            " from Product order by hardware_serial,tag_serial";
        // These positions follow the select list above; changing the select means changing these
        // too.
        final int idIndex = 1;
        final int typeIndex = 2;
        final int labIdIndex = 3;
        final int hardwareIndex = 4;
        final int tagIndex = 5;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            final int id = rs.getInt(idIndex);
            final int typeId = rs.getInt(typeIndex);
            final int labId = rs.getInt(labIdIndex);
            final String hardwareSerial = rs.getString(hardwareIndex);
            final String tagSerial = rs.getString(tagIndex);

            list.add(new Product(id, typeId, labId, hardwareSerial, tagSerial));
        }

        // Close errors are swallowed so the rows already read are still returned.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        // An empty table gives a zero-length array, never null.
        final Product[] array = new Product[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Set product fields.
     *
     * @param id product ID
     * @param prodTypeId product type ID
     * @param labId laboratory ID
     * @param hardSerial hardware serial number
     * @param tagSerial tag serial number
     */
    void set(int id, int prodTypeId, int labId, String hardSerial, String tagSerial)
    {
        // Package-private, so only code in this package can fill an object made with the
        // no-argument constructor, as the MainBoardProduct lookup does.
        this.id = id;
        this.typeId = prodTypeId;
        this.labId = labId;
        this.hardSerial = hardSerial;
        this.tagSerial = tagSerial;
    }

    /**
     * Update the product entry that corresponds to this object.
     *
     * @param stmt database statement
     * @param labId new lab ID
     *
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt, int labId)
        throws SQLException
    {
        update(stmt, labId, false);
    }

    /**
     * Update the product entry that corresponds to this object.
     *
     * @param stmt database statement
     * @param labId new lab ID
     * @param testOnly <tt>true</tt> if this could is run only to display SQL
     *
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt, int labId, boolean testOnly)
        throws SQLException
    {
        // Only lab_id changes; the row is chosen by this object's ID.
        String uStr =
            "update Product set lab_id=" + labId + " where prod_id=" + id;

        // In test mode the SQL is only printed to stderr and no row is touched.
        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            final int rows = stmt.executeUpdate(uStr);
            // Exactly one row must match prod_id; zero means this ID is not in the database.
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        // This is set in test mode too, so afterwards the object holds the requested lab ID
        // whether or not the database was changed.
        this.labId = labId;
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        return "Product[#" + id + ",type#" + typeId + ",lab#" + labId +
            ",hard=\"" + hardSerial + "\",tag=\"" + tagSerial + "\"]";
    }
}
