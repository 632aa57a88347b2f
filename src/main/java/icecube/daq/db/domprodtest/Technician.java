package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Technician.
 */
public class Technician
    implements DBObject
{
    /** technician ID */
    private int id = -1;
    /** name */
    private String name;
    /** laboratory ID */
    private int labId;
    /** laboratory */
    private Laboratory lab;

    /**
     * Create a technician using the system's "user.name" property.
     *
     * @param stmt database statement
     * @param lab laboratory
     *
     * @exception DOMProdTestException unknown laboratory or technician
     */
    public Technician(Statement stmt, Laboratory lab)
        throws DOMProdTestException
    {
        // The login name from "user.name" must match a Technician row in this lab, or construction
        // fails.
        this(stmt, lab, getUserName());
    }

    /**
     * Create a technician.
     *
     * @param stmt database statement
     * @param lab laboratory
     * @param techName technician's name
     *
     * @exception DOMProdTestException unknown laboratory or technician
     */
    public Technician(Statement stmt, Laboratory lab, String techName)
        throws DOMProdTestException
    {
        // Both checks come before the query so bad arguments never reach the SQL text.
        if (techName == null) {
            throw new DOMProdTestException("Technician cannot be set to" +
                                           " null string");
        }

        if (lab == null) {
            throw new DOMProdTestException("Laboratory cannot be null");
        }

        // A technician is identified by name together with lab; the same name in another lab is a
        // different row.
        final String qStr =
            "select tech_id from Technician where name=" +
            DOMProdTestUtil.quoteString(techName) +
            " and lab_id=" + lab.getId();

        int tmpId;
        try {
            tmpId = DOMProdTestUtil.getId(stmt, qStr);
        } catch (SQLException se) {
            // Database errors are wrapped so this constructor throws only DOMProdTestException.
            throw new DOMProdTestException(se);
        }

        // A result of ILLEGAL_ID is reported as an unknown technician.
        if (tmpId == DOMProdTestUtil.ILLEGAL_ID) {
            throw new DOMProdTestException("Unknown technician \"" + techName +
                                           "\"");
        }

        // Fields are assigned only after the lookup succeeds.
        this.id = tmpId;
        this.labId = lab.getId();
        this.lab = lab;
        this.name = techName;
    }

    /**
     * Create a technician.
     *
     * @param stmt database statement
     * @param techId technician ID
     *
     * @exception DOMProdTestException unknown laboratory or technician
     */
    public Technician(Statement stmt, int techId)
        throws DOMProdTestException
    {
        final String qStr =
            "select name,lab_id from Technician where tech_id=" + techId;

        ResultSet rs;
        try {
            rs = stmt.executeQuery(qStr);
        } catch (SQLException se) {
            throw new DOMProdTestException(se);
        }

        // A read failure is held so the result set is closed before the exception is wrapped and
        // thrown.
        SQLException resultEx = null;

        try {
            // A missing ID becomes an SQLException so it follows the same close-then-wrap path as
            // a read failure.
            if (!rs.next()) {
                throw new SQLException("Technician #" + techId + " not found");
            }
            this.id = techId;
            this.name = rs.getString(1);
            this.labId = rs.getInt(2);
        } catch (SQLException se) {
            resultEx = se;
            labId = -1;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw new DOMProdTestException(resultEx);
        }

        // This runs after the result set is closed because Laboratory is given the same Statement.
        // An unknown lab ID still makes construction fail.
        lab = new Laboratory(stmt, labId);
    }

    /**
     * Create a technician.
     *
     * @param id technician ID
     * @param name technician's name
     * @param labId laboratory ID
     * @param lab laboratory object
     */
    private Technician(int id, String name, int labId, Laboratory lab)
    {
        this.id = id;
        this.name = name;
        this.labId = labId;
        this.lab = lab;
    }

    /**
     * Copy this Technician.
     *
     * @param stmt database statement
     * @param lab local laboratory object
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public Technician copy(Statement stmt, Laboratory lab)
        throws SQLException
    {
        return copy(stmt, lab, false);
    }

    /**
     * Copy this Technician.
     *
     * @param stmt database statement
     * @param lab local laboratory object
     * @param testOnly <tt>true</tt> if this could is run only to display SQL
     *
     * @return newly allocated object
     *
     * @exception SQLException if there is a problem
     */
    public Technician copy(Statement stmt, Laboratory lab, boolean testOnly)
        throws SQLException
    {
        final String[] cols = new String[] {
            "name",
            "lab_id",
        };

        // The name is kept; only the lab ID changes to the local lab's.
        final Object[] vals = new Object[] {
            name,
            new Integer(lab.getId()),
        };

        // As in Product.copy, the old id is passed as the first value with the local lab's maximum
        // ID.
        final int newId =
            DOMProdTestUtil.addId(stmt, "Technician", "tech_id", cols, vals,
                                  id, lab.getMaximumId(), true, testOnly);

        return new Technician(newId, name, lab.getId(), lab);
    }

    /**
     * Create a technician entry in the database.
     *
     * @param stmt database statement
     * @param lab laboratory
     * @param techName technician name
     *
     * @return technician ID
     *
     * @exception DOMProdTestException bad argument or database problem
     * @exception SQLException if there is a database problem
     */
    public static final int create(Statement stmt, Laboratory lab,
                                   String techName)
        throws DOMProdTestException, SQLException
    {
        if (techName == null) {
            throw new DOMProdTestException("Technician cannot be set to" +
                                           " null string");
        }

        if (lab == null) {
            throw new DOMProdTestException("Laboratory cannot be null");
        }

        final String[] cols = new String[] {
            "name",
            "lab_id",
        };

        final Object[] vals = new Object[] {
            techName,
            new Integer(lab.getId()),
        };

        // Returns the new tech_id; the lab's minimum and maximum IDs are passed to addId.
        return DOMProdTestUtil.addId(stmt, "Technician", "tech_id", cols, vals,
                                     lab.getMinimumId(), lab.getMaximumId());
    }

    /**
     * Get technician ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get laboratory associated with this technician.
     *
     * @return laboratory object
     */
    public Laboratory getLab()
    {
        return lab;
    }

    /**
     * Get laboratory ID associated with this technician.
     *
     * @return laboratory ID
     */
    public int getLabId()
    {
        return labId;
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
     * Get user name.
     *
     * @return user name
     *
     * @exception DOMProdTestException if 'user.name' system property not set
     */
    public static final String getUserName()
        throws DOMProdTestException
    {
        // The JVM sets this property, and it can be overridden with -Duser.name on the command
        // line.
        final String userName =
            System.getProperties().getProperty("user.name");
        if (userName == null) {
            throw new DOMProdTestException("'user.name' system property" +
                                           " not set");
        }

        return userName;
    }

    /**
     * Get list of all technicians in this database.
     *
     * @param stmt database statement
     *
     * @return array of all technicians
     *
     * @exception SQLException if a database access error occurs
     */
    public static final Technician[] list(Statement stmt)
        throws SQLException
    {
        final String qStr =
            "select tech_id,name,lab_id from Technician order by lab_id,name";
        final int idIndex = 1;
        final int nameIndex = 2;
        final int labIdIndex = 3;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            final int id = rs.getInt(idIndex);
            final String name = rs.getString(nameIndex);
            final int labId = rs.getInt(labIdIndex);

            // Rows get a null Laboratory, so there is no extra query per technician. getLab()
            // returns null for them and toString() shows the lab ID instead.
            list.add(new Technician(id, name, labId, null));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        final Technician[] array = new Technician[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update the techncian entry that corresponds to this object.
     *
     * @param stmt database statement
     *
     * @exception DOMProdTestException if there is a problem
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        update(stmt, false);
    }

    /**
     * Update the techncian entry that corresponds to this object.
     * Currently the TECHNICIAN table does not have any updateable fields.
     *
     * @param stmt database statement
     * @param testOnly <tt>true</tt> if this could is run only to display SQL
     *
     * @exception DOMProdTestException if there is a problem
     * @exception SQLException if the update failed
     */
    public void update(Statement stmt, boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        // This always throws, even in test mode, because the table has no updatable fields.
        throw new SQLException("Cannot update Technician rows");
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        // Shows the full lab when one is loaded, otherwise only the lab ID.
        return "Technician[ID#" + id + ",name=\"" + name + "\"" +
            (lab == null ? ",labId=" + labId : ",lab=" + lab);
    }
}
