package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.Product;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The result of one STF test run on one board.
 */
public class STFResult
{
    /** array type, whose values are saved one row per element */
    private static final int ARRAY_TYPE = 6;

    /** database ID */
    private int id = -1;
    /** test name */
    private String name;
    /** XML result document */
    private String xml;
    /** main board hardware serial number */
    private String boardId;
    /** test description */
    private String description;
    /** test version */
    private String version;
    /** <tt>true</tt> if the test passed */
    private boolean passed;
    /** <tt>true</tt> if the test could be run */
    private boolean runnable;
    /** date the test was run */
    private Timestamp dateTested;
    /** parameter names mapped to their values */
    private LinkedHashMap params = new LinkedHashMap();

    /**
     * Create a test result.
     *
     * @param name test name
     * @param xml XML result document
     */
    public STFResult(String name, String xml)
    {
        this.name = name;
        this.xml = xml;
    }

    /**
     * Add a parameter value.
     *
     * @param pName parameter name
     * @param value parameter value
     *
     * @return <tt>false</tt> if either is <tt>null</tt>
     *         or the parameter was already added
     */
    public boolean addParameter(String pName, String value)
    {
        // A repeated name is refused, so the first value added for a name is the one kept.
        if (pName == null || value == null || params.containsKey(pName)) {
            return false;
        }

        // Insertion order is kept, so getParameters and save see the parameters in the order they
        // were added.
        params.put(pName, value);
        return true;
    }

    /**
     * Delete this result from the database.
     *
     * @param stmt SQL statement object
     *
     * @throws SQLException if there is a problem
     */
    public void delete(Statement stmt)
        throws SQLException
    {
        // An unsaved result has id -1. Nothing then matches, and the final row check throws.
        final Object[] key = new Object[] { new Integer(id) };

        // Parameter and XML rows are deleted before the STFResult row they refer to. Their counts
        // are not checked, and only the STFResult row must match exactly one.
        DOMProdTestUtil.executeUpdate(stmt, "delete from STFResultParameter" +
                                      " where stf_result_id=?", key);
        DOMProdTestUtil.executeUpdate(stmt, "delete from STFResultXML" +
                                      " where stf_result_id=?", key);

        final int rows =
            DOMProdTestUtil.executeUpdate(stmt, "delete from STFResult" +
                                          " where stf_result_id=?", key);
        // Any count other than one is an error, zero included.
        if (rows != 1) {
            throw new SQLException("Expected to delete 1 row, not " + rows);
        }
    }

    /**
     * Get main board hardware serial number.
     *
     * @return board ID
     */
    public String getBoardId()
    {
        return boardId;
    }

    /**
     * Get date the test was run.
     *
     * @return date tested
     */
    public Timestamp getDateTested()
    {
        return dateTested;
    }

    /**
     * Get test description.
     *
     * @return description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get result ID.
     *
     * @return ID (-1 if the result has not been saved)
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get test name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get parameters.
     *
     * @return iterator of Map.Entry objects (name, value)
     */
    public Iterator getParameters()
    {
        return params.entrySet().iterator();
    }

    /**
     * Get test version.
     *
     * @return version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Get XML result document.
     *
     * @return XML text
     */
    public String getXML()
    {
        return xml;
    }

    /**
     * Does this result have any parameters?
     *
     * @return <tt>true</tt> if there are parameters
     */
    public boolean hasParameters()
    {
        return !params.isEmpty();
    }

    /**
     * Does this result hold everything needed to save it?
     *
     * @return <tt>true</tt> if name, board ID, version
     *         and at least one parameter are set
     */
    public boolean isComplete()
    {
        // Description, XML and the passed and runnable flags are not checked.
        return name != null && boardId != null && version != null &&
            hasParameters();
    }

    /**
     * Did the test pass?
     *
     * @return <tt>true</tt> if the test passed
     */
    public boolean isPassed()
    {
        return passed;
    }

    /**
     * Could the test be run?
     *
     * @return <tt>true</tt> if the test was runnable
     */
    public boolean isRunnable()
    {
        return runnable;
    }

    /**
     * List the most recent results.
     *
     * @param stmt SQL statement object
     * @param num maximum number of results
     *
     * @return iterator of STFResult objects, newest first
     *
     * @throws SQLException if there is a problem
     */
    public static final Iterator listByDate(Statement stmt, int num)
        throws SQLException
    {
        // Results with the same date_tested are ordered by ID, newest first, so the limit always
        // cuts at the same point.
        final String qStr = "select r.stf_result_id,tt.name,t.version," +
            "p.hardware_serial,r.date_tested,r.temp,r.passed,r.runnable" +
            " from STFResult r,Product p,STFTest t,STFTestType tt" +
            " where r.prod_id=p.prod_id" +
            " and r.stf_test_id=t.stf_test_id" +
            " and t.stf_testtype_id=tt.stf_testtype_id" +
            " order by r.date_tested desc,r.stf_result_id desc limit ?";

        ArrayList list = new ArrayList();

        PreparedStatement ps =
            DOMProdTestUtil.prepare(stmt, qStr,
                                    new Object[] { new Integer(num) });
        try {
            ResultSet rs = ps.executeQuery();
            try {
                while (rs.next()) {
                    // Listed results carry no XML, description or parameters, so isComplete is
                    // false for them and save refuses them.
                    STFResult result = new STFResult(rs.getString(2), null);
                    result.id = rs.getInt(1);
                    result.version = rs.getString(3);
                    result.boardId = rs.getString(4);
                    result.dateTested = rs.getTimestamp(5);
                    result.passed = rs.getBoolean(7);
                    result.runnable = rs.getBoolean(8);
                    list.add(result);
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }

        return list.iterator();
    }

    /**
     * Save this result, dated now.
     *
     * @param stmt SQL statement object
     * @param lab laboratory information
     * @param techId ID of technician who ran the test
     * @param bmjId ID of bench/machine/jig used for the test
     * @param isDOMTest <tt>true</tt> if the board ID names a DOM's main board
     * @param temp temperature
     *
     * @throws DOMProdTestException if the result is incomplete
     *                              or refers to unknown products or tests
     * @throws SQLException if there is a database problem
     */
    public void save(Statement stmt, Laboratory lab, int techId, int bmjId,
                     boolean isDOMTest, double temp)
        throws DOMProdTestException, SQLException
    {
        // Dated from the system clock at the moment of saving.
        save(stmt, lab, techId, bmjId, isDOMTest,
             new Timestamp(System.currentTimeMillis()), temp);
    }

    /**
     * Save this result.
     *
     * @param stmt SQL statement object
     * @param lab laboratory information
     * @param techId ID of technician who ran the test
     * @param bmjId ID of bench/machine/jig used for the test
     * @param isDOMTest <tt>true</tt> if the board ID names a DOM's main board
     * @param when date the test was run
     * @param temp temperature
     *
     * @throws DOMProdTestException if the result is incomplete
     *                              or refers to unknown products or tests
     * @throws SQLException if there is a database problem
     */
    public void save(Statement stmt, Laboratory lab, int techId, int bmjId,
                     boolean isDOMTest, Timestamp when, double temp)
        throws DOMProdTestException, SQLException
    {
        // Checked before any lookup, so an incomplete result touches no tables.
        if (!isComplete()) {
            throw new DOMProdTestException("Result " + this +
                                           " is not complete");
        }

        Product prod;
        if (isDOMTest) {
            // isDOMTest picks whether boardId is looked up as a DOM or as a bare main board.
            prod = new DOMProduct(stmt, boardId);
        } else {
            prod = new MainBoardProduct(stmt, boardId);
        }

        STFTest tst;
        try {
            // Wrapped so that callers only see the two exception types this method declares.
            tst = new STFTest(stmt, name, version);
        } catch (IOException ioe) {
            throw new DOMProdTestException(ioe);
        }

        // every parameter must belong to the test before anything is written
        ArrayList paramList = new ArrayList();
        Iterator iter = getParameters();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            STFParameter param = tst.getParameter((String) entry.getKey());
            if (param == null) {
                throw new DOMProdTestException("Test " + tst +
                                               " has no parameter \"" +
                                               entry.getKey() + "\"");
            }

            // paramList follows the order of params, which sets the order of the parameter rows
            // written below.
            paramList.add(param);
        }

        final String[] cols = new String[] {
            "prod_id", "tech_id", "stf_test_id", "date_tested", "passed",
            "runnable", "temp",
        };
        // Must match cols position for position. The timestamp goes in as text in the JDBC form
        // "yyyy-mm-dd hh:mm:ss.fffffffff".
        final Object[] vals = new Object[] {
            new Integer(prod.getId()),
            new Integer(techId),
            new Integer(tst.getId()),
            when.toString(),
            Boolean.valueOf(passed),
            Boolean.valueOf(runnable),
            new Double(temp),
        };

        // The new ID is requested within the laboratory's minimum and maximum ID.
        final int newId =
            DOMProdTestUtil.addId(stmt, "STFResult", "stf_result_id", cols,
                                  vals, lab.getMinimumId(),
                                  lab.getMaximumId());

        insert(stmt, "insert into STFResultXML(stf_result_id,text)values(?,?)",
               new Object[] { new Integer(newId), xml });

        final String pStr = "insert into STFResultParameter" +
            "(stf_result_id,stf_param_id,value,value_index)values(?,?,?,?)";

        iter = paramList.iterator();
        while (iter.hasNext()) {
            STFParameter param = (STFParameter) iter.next();

            final Integer paramId = new Integer(param.getId());
            final String value = (String) params.get(param.getName());

            // A scalar is saved as one row with value_index 1.
            if (param.getType() != ARRAY_TYPE) {
                insert(stmt, pStr, new Object[] { new Integer(newId), paramId,
                                                  value, new Integer(1) });
            } else {
                // The value is split on whitespace, one row per token, so "3 5 8" gives rows with
                // indexes 1, 2 and 3. A blank value writes no rows for that parameter.
                StringTokenizer tok = new StringTokenizer(value);
                for (int idx = 1; tok.hasMoreTokens(); idx++) {
                    insert(stmt, pStr, new Object[] {
                        new Integer(newId), paramId, tok.nextToken(),
                        new Integer(idx) });
                }
            }
        }

        // Set only once every insert has succeeded. If one throws, id keeps its old value although
        // earlier rows may already be written.
        id = newId;
        dateTested = when;
    }

    /**
     * Insert one row.
     *
     * @param stmt SQL statement object
     * @param iStr insert statement
     * @param vals values for its placeholders
     *
     * @throws SQLException if the row was not inserted
     */
    private static final void insert(Statement stmt, String iStr,
                                     Object[] vals)
        throws SQLException
    {
        final int rows = DOMProdTestUtil.executeUpdate(stmt, iStr, vals);
        // Any count other than one is an error, zero included.
        if (rows != 1) {
            throw new SQLException("Expected to insert 1 row, not " + rows);
        }
    }

    /**
     * Set main board hardware serial number.
     *
     * @param str board ID
     */
    public void setBoardId(String str)
    {
        boardId = str;
    }

    /**
     * Set test description.
     *
     * @param str description
     */
    public void setDescription(String str)
    {
        description = str;
    }

    /**
     * Set whether the test passed.
     *
     * @param val <tt>true</tt> if the test passed
     */
    public void setPassed(boolean val)
    {
        passed = val;
    }

    /**
     * Set whether the test could be run.
     *
     * @param val <tt>true</tt> if the test was runnable
     */
    public void setRunnable(boolean val)
    {
        runnable = val;
    }

    /**
     * Set test version.
     *
     * @param str version
     */
    public void setVersion(String str)
    {
        version = str;
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        // An unsaved result reads like "STFResult#-1[name#1.0@board]".
        return "STFResult#" + id + "[" + name + "#" + version + "@" +
            boardId + "]";
    }
}
