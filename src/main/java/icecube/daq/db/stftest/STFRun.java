package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestDB;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.domprodtest.Technician;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A session of STF testing: the laboratory, technician and
 * bench/machine/jig used, and the results saved.
 */
public class STFRun
    extends DOMProdTestDB
{
    /** laboratory where the tests are run */
    private Laboratory lab;
    /** technician running the tests */
    private Technician tech;
    /** ID of bench/machine/jig used for the tests */
    private int bmjId = DOMProdTestUtil.ILLEGAL_ID;

    /**
     * Create a run using the database named in the properties file.
     *
     * @throws DOMProdTestException if the database cannot be opened
     * @throws IOException if the properties file cannot be read
     * @throws SQLException if there is a database problem
     */
    public STFRun()
        throws DOMProdTestException, IOException, SQLException
    {
    }

    /**
     * Create a run using the specified database properties.
     *
     * @param props database connection properties
     *
     * @throws DOMProdTestException if the database cannot be opened
     */
    protected STFRun(Properties props)
        throws DOMProdTestException
    {
        // Opens the database from these properties rather than from the properties file the
        // no-argument constructor reads.
        super(props);
    }

    /**
     * Close a statement and its connection, ignoring errors.
     *
     * @param conn connection
     * @param stmt statement
     */
    private static final void close(Connection conn, Statement stmt)
    {
        // The statement is closed before its connection. Each close is tried on its own, so a
        // failing statement close never leaves the connection open.
        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore errors on close
        }
        try {
            conn.close();
        } catch (SQLException se) {
            // ignore errors on close
        }
    }

    /**
     * Get laboratory.
     *
     * @return laboratory (<tt>null</tt> if not yet known)
     */
    public Laboratory getLaboratory()
    {
        return lab;
    }

    /**
     * Parse an STF result document.
     *
     * @param xml result document
     *
     * @return list of STFResult objects
     *
     * @throws DOMProdTestException if the document cannot be parsed
     */
    public ArrayList getResults(String xml)
        throws DOMProdTestException
    {
        // A DOMProdTestException from the parser passes through unchanged. Any other exception is
        // wrapped, so callers only ever see DOMProdTestException.
        try {
            return STFResultParser.parse(xml);
        } catch (DOMProdTestException dpte) {
            throw dpte;
        } catch (Exception ex) {
            throw new DOMProdTestException(ex);
        }
    }

    /**
     * Get technician.
     *
     * @return technician (<tt>null</tt> if not yet known)
     */
    public Technician getTechnician()
    {
        return tech;
    }

    /**
     * Open a connection and a statement on it.
     *
     * @param conns one-element array which gets the connection
     *
     * @return statement
     *
     * @throws DOMProdTestException if the database cannot be reached
     */
    private Statement open(Connection[] conns)
        throws DOMProdTestException
    {
        try {
            // The connection goes back through conns so the caller can close it together with the
            // statement. If making the statement fails, the caller never receives the connection,
            // so it is closed here before the error is passed on.
            conns[0] = getConnection();
            return getStatement(conns[0]);
        } catch (SQLException se) {
            if (conns[0] != null) {
                try {
                    conns[0].close();
                } catch (SQLException se2) {
                    // ignore errors on close
                }
            }
            throw new DOMProdTestException(se);
        }
    }

    /**
     * Save all the results in an STF result document.
     * If the laboratory and technician have not been set,
     * they are found from this machine's name and the user's name.
     *
     * @param xml result document
     * @param isDOMTest <tt>true</tt> if the board IDs name DOMs' main boards
     * @param temp temperature
     *
     * @return list holding, in document order, each saved STFResult
     *         or the exception which stopped it being saved
     *
     * @throws DOMProdTestException if nothing could be saved
     */
    public ArrayList save(String xml, boolean isDOMTest, double temp)
        throws DOMProdTestException
    {
        ArrayList list = getResults(xml);
        if (list == null || list.size() == 0) {
            throw new DOMProdTestException("No results found");
        }

        // A lone exception in the list means the parser stopped before yielding any result, so
        // there is nothing to save. It is rethrown as a DOMProdTestException.
        if (list.size() == 1 && list.get(0) instanceof Exception) {
            if (list.get(0) instanceof DOMProdTestException) {
                throw (DOMProdTestException) list.get(0);
            }
            throw new DOMProdTestException((Exception) list.get(0));
        }

        // open either returns a statement with conns[0] set or throws, so the finally block below
        // always closes a real connection and statement.
        Connection[] conns = new Connection[1];
        Statement stmt = open(conns);
        try {
            // Laboratory and technician are looked up only when not already set. The laboratory
            // comes first because the technician lookup is given it.
            if (lab == null) {
                lab = new Laboratory(stmt);
            }
            if (tech == null) {
                tech = new Technician(stmt, lab);
            }

            for (int i = 0; i < list.size(); i++) {
                // Entries that are not results, such as exceptions the parser put in the list, are
                // left where they are so the list keeps document order.
                if (!(list.get(i) instanceof STFResult)) {
                    continue;
                }

                STFResult result = (STFResult) list.get(i);
                try {
                    // bmjId is still ILLEGAL_ID unless setBenchMachineJig succeeded before this
                    // call.
                    result.save(stmt, lab, tech.getId(), bmjId, isDOMTest,
                                temp);
                } catch (Exception ex) {
                    // A failed save replaces only its own entry and the loop goes on, so one bad
                    // result does not stop the rest being saved.
                    list.set(i, ex);
                }
            }
        } finally {
            close(conns[0], stmt);
        }

        return list;
    }

    /**
     * Hand over the laboratory and technician.
     *
     * @param lab laboratory
     * @param tech technician
     */
    protected final void set(Laboratory lab, Technician tech)
    {
        // Nothing is looked up or checked here; the objects are kept as given, null included.
        this.lab = lab;
        this.tech = tech;
    }

    /**
     * Set the bench/machine/jig used for the tests.
     *
     * @param name bench/machine/jig name
     * @param isDOM <tt>true</tt> if it is used to test DOMs,
     *              <tt>false</tt> for main boards
     *
     * @throws DOMProdTestException if it is unknown
     */
    public void setBenchMachineJig(String name, boolean isDOM)
        throws DOMProdTestException
    {
        if (name == null) {
            throw new DOMProdTestException("Bench/machine/jig cannot be set" +
                                           " to null string");
        }
        // The bench/machine/jig is looked up by laboratory id, so the laboratory must be set
        // first.
        if (lab == null) {
            throw new DOMProdTestException("Laboratory has not been set");
        }

        Connection[] conns = new Connection[1];
        Statement stmt = open(conns);
        try {
            // The product type is part of the lookup key, so the same name can be found once for
            // DOMs and once for main boards.
            final int prodType = (isDOM ? ProductType.getDOMType(stmt) :
                                  ProductType.getMainBoardType(stmt));

            final int id = DOMProdTestUtil.getId
                (stmt, "select bmj_id from BenchMachineJig where name=?" +
                 " and lab_id=? and prodtype_id=?",
                 new Object[] { name, new Integer(lab.getId()),
                                new Integer(prodType) });
            // On an unknown name bmjId keeps its previous value.
            if (id == DOMProdTestUtil.ILLEGAL_ID) {
                throw new DOMProdTestException("Unknown bench/machine/jig \"" +
                                               name + "\"");
            }

            bmjId = id;
        } catch (SQLException se) {
            throw new DOMProdTestException(se);
        } finally {
            close(conns[0], stmt);
        }
    }

    /**
     * Set the laboratory where the tests are run.
     *
     * @param name laboratory name
     *
     * @throws DOMProdTestException if it is unknown
     */
    public void setLaboratory(String name)
        throws DOMProdTestException
    {
        if (name == null) {
            throw new DOMProdTestException("Laboratory cannot be set to" +
                                           " null string");
        }

        Connection[] conns = new Connection[1];
        Statement stmt = open(conns);
        try {
            // lab is replaced only if the lookup succeeds; a failure leaves the previous
            // laboratory in place.
            lab = new Laboratory(stmt, name);
        } finally {
            close(conns[0], stmt);
        }
    }

    /**
     * Set the technician running the tests.
     *
     * @param name technician name
     *
     * @throws DOMProdTestException if it is unknown
     */
    public void setTechnician(String name)
        throws DOMProdTestException
    {
        if (name == null) {
            throw new DOMProdTestException("Technician cannot be set to" +
                                           " null string");
        }

        Connection[] conns = new Connection[1];
        Statement stmt = open(conns);
        try {
            // The laboratory currently set is passed to the lookup, so call setLaboratory first
            // when both are being set.
            tech = new Technician(stmt, lab, name);
        } finally {
            close(conns[0], stmt);
        }
    }
}
