package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Main board.
 */
public class MainBoardProduct
    extends Product
{
    /**
     * Create an object for the specified hardware-serial number.
     *
     * @param stmt database statement
     * @param mainBdHardSerial hardware-serial number
     *
     * @exception DOMProdTestException unknown main board
     * @exception SQLException if there was a database problem
     */
    public MainBoardProduct(Statement stmt, String mainBdHardSerial)
        throws DOMProdTestException, SQLException
    {
        // Checked before any query so a null serial never reaches the SQL text. The caller gets a
        // DOMProdTestException instead of a database error.
        if (mainBdHardSerial == null) {
            throw new DOMProdTestException("Main board cannot be determined" +
                                           " from null hardware serial number");
        }

        // The type lookup runs first, so a database with no "Main" product type fails here with
        // SQLException before Product is queried.
        final int prodTypeId = ProductType.getMainBoardType(stmt);

        final String qStr =
            "select prod_id,lab_id,tag_serial" +
                " from Product where prodtype_id=" + prodTypeId +
                " and hardware_serial=" +
                DOMProdTestUtil.quoteString(mainBdHardSerial);

        // -1 means no row was found; it is tested at the end to choose between set() and the
        // not-found exception.
        int id = -1;
        int labId = -1;
        String tmpTag = null;

        // A query or read failure is held here so the result set can be closed before the
        // exception is rethrown.
        SQLException resultEx = null;

        ResultSet rs;
        try {
            rs = stmt.executeQuery(qStr);
        } catch (SQLException se) {
            rs = null;
            resultEx = se;
        }
        if (rs != null) {
            try {
                if (rs.next()) {
                    id = rs.getInt(1);
                    labId = rs.getInt(2);
                    tmpTag = rs.getString(3);

                    // The hardware serial must match exactly one main board; a second row is an
                    // error rather than a silent pick of the first.
                    if (rs.next()) {
                        throw new SQLException("Found multiple matches" +
                                               " for '" + qStr + "'");
                    }
                }
            } catch (SQLException se) {
                resultEx = se;
                // Reset so a partly read row is never used; the stored exception is thrown below.
                id = -1;
                tmpTag = null;
            } finally {
                try {
                    rs.close();
                } catch (SQLException se) {
                    // ignore errors on close
                }
            }
        }
        // A database error takes precedence over the not-found case.
        if (resultEx != null) {
            throw resultEx;
        }

        if (id != -1) {
            // The lab ID and tag serial come from the matched row; the tag is null when the column
            // is null.
            super.set(id, prodTypeId, labId, mainBdHardSerial, tmpTag);
        } else {
            throw new DOMProdTestException("Couldn't find main board entry" +
                                           " for serial #" + mainBdHardSerial);
        }
    }

    /**
     * Create a MainBoardProduct object.
     *
     * @param id product ID
     * @param prodTypeId product type ID
     * @param labId laboratory ID
     * @param hardSerial hardware serial number
     * @param tagSerial tag serial number
     *
     * @exception DOMProdTestException unknown main board
     */
    private MainBoardProduct(int id, int prodTypeId, int labId,
                             String hardSerial, String tagSerial)
        throws DOMProdTestException
    {
        // The checks follow the super call because Java requires the superclass constructor to run
        // first.
        super(id, prodTypeId, labId, hardSerial, tagSerial);

        // -1 is the unset marker used by Product, so it cannot name a real board.
        if (id == -1) {
            throw new DOMProdTestException("Illegal main board ID");
        }

        if (hardSerial == null) {
            throw new DOMProdTestException("Product cannot have null" +
                                           " serial number");
        }
    }

    /**
     * Add a main board to the database.
     *
     * @param stmt database statement
     * @param lab laboratory where product was assembled
     * @param hardSerial hardware serial number
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final MainBoardProduct create(Statement stmt, Laboratory lab,
                                                String hardSerial)
        throws DOMProdTestException, SQLException
    {
        // A null tag selects the three-column insert that leaves tag_serial out.
        return create(stmt, lab, hardSerial, null);
    }

    /**
     * Add a main board to the database.
     *
     * @param stmt database statement
     * @param lab laboratory where product was assembled
     * @param hardSerial hardware serial number
     * @param tagSerial tag serial number
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final MainBoardProduct create(Statement stmt, Laboratory lab,
                                                String hardSerial,
                                                String tagSerial)
        throws DOMProdTestException, SQLException
    {
        if (lab == null) {
            throw new DOMProdTestException("Laboratory cannot be null");
        }

        // The serial format is validated before any database work, so a malformed serial never
        // creates a row.
        if (hardSerial == null) {
            throw new DOMProdTestException("Main board hardware serial" +
                                           " number cannot be null");
        } else if (!DOMProdTestUtil.isMainBoardSerial(hardSerial)) {
            throw new DOMProdTestException("Bad main board hardware serial" +
                                           " number " + hardSerial);
        }

        final int prodTypeId = ProductType.getMainBoardType(stmt);

        String[] cols;
        Object[] vals;
        // With no tag serial, the tag_serial column is left out of the insert instead of being
        // written as an explicit value.
        if (tagSerial == null) {
            cols = new String[] {
                "prodtype_id",
                "lab_id",
                "hardware_serial",
            };

            vals = new Object[] {
                new Integer(prodTypeId),
                new Integer(lab.getId()),
                hardSerial,
            };
        } else {
            cols = new String[] {
                "prodtype_id",
                "lab_id",
                "hardware_serial",
                "tag_serial",
            };

            vals = new Object[] {
                new Integer(prodTypeId),
                new Integer(lab.getId()),
                hardSerial,
                tagSerial,
            };
        }

        // The lab's minimum and maximum IDs are passed to addId along with the column values.
        final int id =
            DOMProdTestUtil.addId(stmt, "Product", "prod_id", cols, vals,
                                  lab.getMinimumId(), lab.getMaximumId());

        return new MainBoardProduct(id, prodTypeId, lab.getId(), hardSerial,
                                    tagSerial);
    }

    /**
     * Get tag serial number for this main board's DOM.
     *
     * @param stmt database statement
     *
     * @return DOM serial number, or <tt>null</tt> if none was found
     *
     * @exception DOMProdTestException if there was a problem
     * @exception SQLException if there was a problem
     */
    public String getDOMTagSerial(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        // Finds the assembly that holds this board through AssemblyProduct, and matches that
        // assembly's product only when its type is DOM.
        final String qStr =
            "select p.tag_serial from Assembly a,AssemblyProduct ap," +
            "Product p where ap.prod_id=" + getId() +
            " and a.assem_id=ap.assem_id and a.prod_id=p.prod_id" +
            " and p.prodtype_id=" + ProductType.getDOMType(stmt);

        stmt.execute(qStr);

        final ResultSet rs = stmt.getResultSet();

        // Only the first matching row is used; null means the board is in no DOM assembly.
        return rs.next() ? rs.getString(1) : null;
    }

    /**
     * Get product ID for main board with the given hardware serial number.
     *
     * @param stmt database statement
     * @param hardSerial hardware serial number
     *
     * @return product ID
     *
     * @exception DOMProdTestException bad arguments or database problem
     * @exception SQLException if there was a database problem
     */
    public static final int getId(Statement stmt, String hardSerial)
        throws DOMProdTestException, SQLException
    {
        // Each call runs the lookup query; an unknown serial raises DOMProdTestException.
        return new MainBoardProduct(stmt, hardSerial).getId();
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
    public static final String getTagSerial(Statement stmt, String hardSerial)
        throws DOMProdTestException, SQLException
    {
        return new MainBoardProduct(stmt, hardSerial).getTagSerial();
    }

    /**
     * get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        return "MainBoard#" + getId() + " hardSerial " + getHardwareSerial();
    }
}
