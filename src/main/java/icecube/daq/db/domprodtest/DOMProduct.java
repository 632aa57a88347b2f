package icecube.daq.db.domprodtest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DOM.
 */
public class DOMProduct
    extends Product
{
    /** columns read by every DOM query */
    private static final String SELECT =
        "select p.prod_id,p.lab_id,p.tag_serial,n.name from ";

    /** DOM name */
    private String name;

    /**
     * Create an uninitialized object.
     */
    private DOMProduct()
    {
    }

    /**
     * Find the DOM which holds the specified main board.
     *
     * @param stmt database statement
     * @param mainBdHardSerial main board hardware serial number
     *
     * @exception DOMProdTestException unknown main board or DOM
     * @exception SQLException if there was a database problem
     */
    public DOMProduct(Statement stmt, String mainBdHardSerial)
        throws DOMProdTestException, SQLException
    {
        // If the hardware serial is unknown, the main board lookup throws before any DOM query
        // runs.
        this(stmt, new MainBoardProduct(stmt, mainBdHardSerial));
    }

    /**
     * Find the DOM which holds the specified main board.
     *
     * @param stmt database statement
     * @param mainBd main board
     *
     * @exception DOMProdTestException unknown DOM
     * @exception SQLException if there was a database problem
     */
    public DOMProduct(Statement stmt, MainBoardProduct mainBd)
        throws DOMProdTestException, SQLException
    {
        final int domType = ProductType.getDOMType(stmt);

        // The left join keeps a DOM that has no ProductName row, leaving its name null. A main
        // board can belong to several assemblies, so only the most recent assembly of DOM type is
        // taken. Placeholder order is main board ID, then DOM type.
        load(stmt, SELECT + "Assembly a,AssemblyProduct ap,Product p" +
             " left join ProductName n on p.prod_id=n.prod_id" +
             " where ap.prod_id=? and ap.assem_id=a.assem_id" +
             " and p.prod_id=a.prod_id and p.prodtype_id=?" +
             " order by a.datetime desc limit 1",
             new Object[] { new Integer(mainBd.getId()),
                            new Integer(domType) },
             domType, "main board " + mainBd.getHardwareSerial());
    }

    /**
     * Find the DOM with the specified tag serial number which holds
     * the specified main board.
     *
     * @param stmt database statement
     * @param mainBdHardSerial main board hardware serial number
     * @param domTagSerial DOM tag serial number
     *
     * @exception DOMProdTestException unknown main board or DOM
     * @exception SQLException if there was a database problem
     */
    public DOMProduct(Statement stmt, String mainBdHardSerial,
                      String domTagSerial)
        throws DOMProdTestException, SQLException
    {
        MainBoardProduct mainBd = new MainBoardProduct(stmt, mainBdHardSerial);

        final int domType = ProductType.getDOMType(stmt);

        // Same lookup as the main board constructor, but the DOM must also carry the given tag
        // serial. Placeholders are DOM type, main board ID and tag serial, in that order.
        load(stmt, SELECT + "Assembly a,AssemblyProduct ap,Product p" +
             " left join ProductName n on p.prod_id=n.prod_id" +
             " where p.prodtype_id=? and ap.prod_id=?" +
             " and ap.assem_id=a.assem_id and p.prod_id=a.prod_id" +
             " and p.tag_serial=? order by a.datetime desc limit 1",
             new Object[] { new Integer(domType),
                            new Integer(mainBd.getId()), domTagSerial },
             domType, "main board " + mainBdHardSerial + " and tag " +
             domTagSerial);
    }

    /**
     * Find a DOM by its tag serial number or by its name.
     *
     * @param stmt database statement
     * @param str DOM tag serial number or name
     * @param isName <tt>true</tt> if <tt>str</tt> is the DOM name
     *
     * @exception DOMProdTestException unknown DOM
     * @exception SQLException if there was a database problem
     */
    public DOMProduct(Statement stmt, String str, boolean isName)
        throws DOMProdTestException, SQLException
    {
        final int domType = ProductType.getDOMType(stmt);

        String qStr;
        // A name search joins ProductName directly, since a row without a name cannot match. A tag
        // search keeps the left join so unnamed DOMs are still found. Both queries take DOM type
        // then str, so one value array serves either.
        if (isName) {
            qStr = SELECT + "Assembly a,Product p,ProductName n" +
                " where p.prodtype_id=? and p.prod_id=a.prod_id" +
                " and p.prod_id=n.prod_id and n.name=?" +
                " order by a.datetime desc limit 1";
        } else {
            qStr = SELECT + "Assembly a,Product p" +
                " left join ProductName n on p.prod_id=n.prod_id" +
                " where p.prodtype_id=? and p.prod_id=a.prod_id" +
                " and p.tag_serial=? order by a.datetime desc limit 1";
        }

        // The not-found message reads "name X" or "tag X".
        load(stmt, qStr, new Object[] { new Integer(domType), str },
             domType, (isName ? "name " : "tag ") + str);
    }

    /**
     * Add a DOM to the database, assembled from the specified main board.
     *
     * @param stmt database statement
     * @param lab laboratory where the DOM was assembled
     * @param tech technician who assembled the DOM
     * @param mainBdId main board product ID
     * @param domTagSerial DOM tag serial number
     *
     * @return new DOM
     *
     * @exception DOMProdTestException bad arguments
     * @exception SQLException if there was a database problem
     */
    public static final DOMProduct create(Statement stmt, Laboratory lab,
                                          Technician tech, int mainBdId,
                                          String domTagSerial)
        throws DOMProdTestException, SQLException
    {
        // All arguments are checked before anything is written, so bad input leaves the database
        // untouched.
        if (lab == null) {
            throw new DOMProdTestException("Laboratory cannot be null");
        }

        if (tech == null) {
            throw new DOMProdTestException("Technician cannot be null");
        }

        if (mainBdId < 0) {
            throw new DOMProdTestException("Bad main board ID " + mainBdId);
        }

        if (domTagSerial == null) {
            throw new DOMProdTestException("DOM tag serial number" +
                                           " cannot be null");
        } else if (!DOMProdTestUtil.isDOMSerial(domTagSerial)) {
            throw new DOMProdTestException("Bad DOM serial number " +
                                           domTagSerial);
        }

        final int domType = ProductType.getDOMType(stmt);

        // The new product ID and assembly ID are both taken from the laboratory's own ID block,
        // minimum through maximum.
        final int id =
            DOMProdTestUtil.addId(stmt, "Product", "prod_id",
                                  new String[] { "prodtype_id", "lab_id",
                                                 "tag_serial", },
                                  new Object[] { new Integer(domType),
                                                 new Integer(lab.getId()),
                                                 domTagSerial, },
                                  lab.getMinimumId(), lab.getMaximumId());

        // The Assembly row refers to the product just added, so the Product insert must come
        // first. Its datetime is what the lookup queries sort on to pick the newest assembly.
        final int assemId =
            DOMProdTestUtil.addId(stmt, "Assembly", "assem_id",
                                  new String[] { "prod_id", "tech_id",
                                                 "datetime", },
                                  new Object[] { new Integer(id),
                                                 new Integer(tech.getId()),
                                                 new NowFunction(), },
                                  lab.getMinimumId(), lab.getMaximumId());

        // This row links the new assembly to the main board. The main board lookups join through
        // it.
        final int rows = DOMProdTestUtil.executeUpdate
            (stmt, "insert into AssemblyProduct(assem_id,prod_id)values(?,?)",
             new Object[] { new Integer(assemId), new Integer(mainBdId) });
        if (rows != 1) {
            throw new SQLException("Expected to insert 1 row, not " + rows);
        }

        // No ProductName row is written here, so the new DOM has no name.
        DOMProduct dom = new DOMProduct();
        dom.set(id, domType, lab.getId(), null, domTagSerial);
        return dom;
    }

    /**
     * Get the ID of this DOM's assembly.
     *
     * @param stmt database statement
     *
     * @return assembly ID
     *
     * @exception SQLException if there was a database problem
     */
    public int getAssemblyId(Statement stmt)
        throws SQLException
    {
        return DOMProdTestUtil.getId(stmt,
                                     "select assem_id from Assembly" +
                                     " where prod_id=?",
                                     new Object[] { new Integer(getId()) });
    }

    /**
     * Get product ID for DOM with the given main board serial number.
     *
     * @param stmt database statement
     * @param mainBdHardSerial DOM's main board serial number
     *
     * @return product ID
     *
     * @exception DOMProdTestException unknown main board or DOM
     * @exception SQLException if there was a database problem
     */
    public static final int getId(Statement stmt, String mainBdHardSerial)
        throws DOMProdTestException, SQLException
    {
        // Each call runs the main board lookup and the DOM query afresh; nothing is kept between
        // calls.
        return new DOMProduct(stmt, mainBdHardSerial).getId();
    }

    /**
     * Get the hardware serial number of this DOM's main board.
     *
     * @param stmt database statement
     *
     * @return main board hardware serial number
     *         (<tt>null</tt> if none was found)
     *
     * @exception DOMProdTestException if the main board type is unknown
     * @exception SQLException if there was a database problem
     */
    public String getMainBoardHardwareSerial(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        // Restricting to the main board product type skips any other products linked to the same
        // assembly. If there are several assemblies, the newest one wins.
        final String qStr = "select mb.hardware_serial" +
            " from Product mb,AssemblyProduct ap,Assembly a" +
            " where a.prod_id=? and a.assem_id=ap.assem_id" +
            " and ap.prod_id=mb.prod_id and mb.prodtype_id=?" +
            " order by a.datetime desc limit 1";

        PreparedStatement ps = DOMProdTestUtil.prepare
            (stmt, qStr,
             new Object[] { new Integer(getId()),
                            new Integer(ProductType.getMainBoardType(stmt)) });
        try {
            ResultSet rs = ps.executeQuery();
            try {
                // Null when no assembly of this DOM holds a main board.
                return (rs.next() ? rs.getString(1) : null);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Get DOM name.
     *
     * @return name (<tt>null</tt> if the DOM has no name)
     */
    public String getName()
    {
        return name;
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
     * @exception DOMProdTestException unknown main board or DOM
     * @exception SQLException if there was a database problem
     */
    public static final String getTagSerial(Statement stmt,
                                            String mainBdHardSerial)
        throws DOMProdTestException, SQLException
    {
        return new DOMProduct(stmt, mainBdHardSerial).getTagSerial();
    }

    /**
     * Fill in this object from the single row found by a DOM query.
     *
     * @param stmt database statement
     * @param qStr query
     * @param vals values for the query's placeholders
     * @param domType DOM product type ID
     * @param descr description of what was looked for
     *
     * @exception DOMProdTestException if no DOM was found
     * @exception SQLException if there was a database problem
     */
    private void load(Statement stmt, String qStr, Object[] vals,
                      int domType, String descr)
        throws DOMProdTestException, SQLException
    {
        PreparedStatement ps = DOMProdTestUtil.prepare(stmt, qStr, vals);
        try {
            ResultSet rs = ps.executeQuery();
            try {
                if (!rs.next()) {
                    throw new DOMProdTestException("Couldn't find DOM for " +
                                                   descr);
                }

                set(rs.getInt(1), domType, rs.getInt(2), null,
                    rs.getString(3));
                // Null when the DOM has no ProductName row, because of the left join.
                name = rs.getString(4);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        // The quoted name is left out when the DOM has none.
        return "DOM#" + getId() + " tag " + getTagSerial() +
            (name == null ? "" : " \"" + name + "\"");
    }
}
