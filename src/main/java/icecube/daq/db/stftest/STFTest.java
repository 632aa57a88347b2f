/*
 * Holds one STF test definition (name, version, description, dependency names and parameters) and
 * moves it to and from the STFTest, STFTestType, STFTestDependency, STFTestParameter and
 * STFParameter tables. A test can be loaded by name and version, which fills the ids and
 * description and then the parameters. It can also be built empty through the setters and add
 * calls, or listed in bulk without names or parameters. save resolves or creates the database id
 * first, because the dependency and parameter link rows are keyed on it. delete removes link rows,
 * orphaned parameters and the type before the test row, with the tables locked.
 */
package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class holds one test description.
 * Test descriptions consist of a test name, version, description,
 * and a list of parameters.
 */
public class STFTest
{
    /** database ID */
    private int id = -1;
    /** database test type ID */
    private int typeId = -1;
    /** test name */
    private String name;
    /** test version */
    private String version;
    /** test description */
    private String description;
    /** list of test dependencies */
    private ArrayList depList = new ArrayList();
    /** list of test parameters */
    private ArrayList paramList = new ArrayList();

    /**
     * Create an empty test description.
     */
    public STFTest()
        throws DOMProdTestException, IOException
    {
    }

    /**
     * Create a database test description.
     * @param id test ID
     * @param typeId test type ID
     * @param version test version
     * @param description test description
     */
    private STFTest(int id, int typeId, String version, String description)
    {
        // Used only by list, which does not select the name, so name stays null and the parameter
        // list stays empty.
        this.id = id;
        this.typeId = typeId;
        this.version = version;
        this.description = description;
    }

    /**
     * Load a test description from the database.
     * @param stmt SQL statement object
     * @param name test name
     * @param version test version
     */
    public STFTest(Statement stmt, String name, String version)
        throws DOMProdTestException, IOException, SQLException
    {
        // Both checks run before any field is assigned, so a rejected call leaves nothing half
        // set.
        if (name == null) {
            throw new DOMProdTestException("Test name cannot be null");
        }
        if (version == null) {
            throw new DOMProdTestException("Test version cannot be null");
        }

        this.name = name;
        this.version = version;

        // Joins STFTestType (matched by name) to STFTest through the type id and filters by
        // version; exactly one row is expected.
        final String qStr =
            "select t.stf_test_id,t.stf_testtype_id,t.description" +
            " from STFTest t,STFTestType tt" +
            " where tt.name=" + DOMProdTestUtil.quoteString(name) +
            " and tt.stf_testtype_id=t.stf_testtype_id" +
            " and t.version=" + DOMProdTestUtil.quoteString(version);

        // Column indexes follow the order of the select list above.
        final int idIndex = 1;
        final int typeIdIndex = 2;
        final int descrIndex = 3;

        ResultSet rs = stmt.executeQuery(qStr);

        // Any SQL error is held here so the result set is closed before the error is rethrown; the
        // other query methods follow the same pattern.
        SQLException resultEx = null;

        try {
            if (!rs.next()) {
                throw new SQLException("Test " + name + " version " +
                                       version + " not found");
            }

            id = rs.getInt(idIndex);
            typeId = rs.getInt(typeIdIndex);
            description = rs.getString(descrIndex);

            // A second row means the name and version pair is not unique, which is treated as an
            // error rather than taking the first match.
            if (rs.next()) {
                throw new SQLException("Found multiple matches for test " +
                                       name + " version " + version);
            }
        } catch (SQLException se) {
            resultEx = se;
        }

        // Close failures are swallowed so they cannot hide the error held in resultEx.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // Runs only after a successful lookup, because the parameter query filters on the id set
        // above.
        loadParameters(stmt);
    }

    /**
     * Appended without a duplicate check; getParameter returns the first entry with a matching
     * name.
     */
    public void add(STFParameter param)
    {
        paramList.add(param);
    }

    /**
     * Dependency names are kept as given, duplicates included, and are resolved to ids only when
     * saved.
     */
    public void add(String depName)
    {
        depList.add(depName);
    }

    /**
     * Copy this test.
     * @param stmt SQL statement object
     * @param localTypeId ID of this test type
     * @param testOnly if <tt>true</tt> print changes to stderr
     * @return new test object
     */
    public STFTest copy(Statement stmt, int localTypeId, boolean testOnly)
        throws SQLException
    {
        // A database id is required, since addId receives it below.
        if (id < 0) {
            throw new SQLException("Test ID has not been set.");
        }

        String[] cols;
        Object[] vals;

        // The name is not a column of STFTest; the copy is tied to localTypeId rather than this
        // test's typeId.
        cols = new String[] { "stf_testtype_id", "version",
                              "description" };
        vals = new Object[] { new Integer(localTypeId), version,
                              description };

        // The current id goes where createTypeId passes the laboratory's minimum id, with
        // Integer.MAX_VALUE as the upper bound; testOnly is passed through to addId.
        int newId =
            DOMProdTestUtil.addId(stmt, "STFTest", "stf_test_id",
                                  cols, vals, id, Integer.MAX_VALUE, true,
                                  testOnly);

        // The returned test has no name, dependencies or parameters; only the ids, version and
        // description carry over.
        return new STFTest(newId, localTypeId, version, description);
    }

    /**
     * Create a new STFTest type in the database.
     */
    private static final int createTypeId(Statement stmt, Laboratory lab,
                                          String name)
        throws SQLException
    {
        // Inserts an STFTestType row holding only the name, with an id from the laboratory's
        // range; getId calls this only after getTypeId throws.
        final String[] colNames = new String[] { "name", };
        final Object[] colValues = new Object[] { name, };

        return DOMProdTestUtil.addId(stmt, "STFTestType", "stf_testtype_id",
                                     colNames, colValues,
                                     lab.getMinimumId(), lab.getMaximumId());
    }

    public void delete(Statement stmt)
        throws SQLException
    {
        // All five tables are write-locked so the uniqueness and count checks below see the same
        // data as the deletes that follow them.
        final String lStr =
            "lock tables STFTest write,STFTestType write" +
            ",STFTestDependency write" +
            ",STFParameter write,STFTestParameter write";
        stmt.executeUpdate(lStr);

        try {
            //
            // delete from STFTestDependency
            //
            String fStr =
                "delete from STFTestDependency" +
                " where stf_test_id=" + id;
            // Dependency links go first; deleteTestParams must run before this test's
            // STFTestParameter rows are removed, because it decides uniqueness from those rows.
            stmt.executeUpdate(fStr);

            //
            // if only one test is using it, delete unique params
            //
            deleteTestParams(stmt);

            //
            // delete from STFTestParameter
            //
            String pStr =
                "delete from STFTestParameter where stf_test_id=" + id;
            // Safe to remove the links only now that deleteTestParams has read them.
            stmt.executeUpdate(pStr);

            //
            // if this is the only test of this type,
            //   delete from STFTestType
            //
            deleteTestType(stmt);

            //
            // delete from STFTest
            //
            String dStr =
                "delete from STFTest where stf_test_id=" + id;
            // Thrown inside the try block, so a count other than 1 still reaches the unlock in
            // finally.
            int rows = stmt.executeUpdate(dStr);
            if (rows != 1) {
                throw new SQLException("Expected to delete 1 row, not " +
                                       rows);
            }
        } finally {
            // Runs on success and on failure; an error thrown here would replace any error from
            // the block above.
            final String uStr = "unlock tables";
            stmt.executeUpdate(uStr);
        }
    }

    /**
     * Delete unique test parameters.
     */
    private void deleteTestParams(Statement stmt)
        throws SQLException
    {
        // Sorting by parameter id puts all rows for one parameter next to each other, so a single
        // pass can decide each parameter's uniqueness.
        final String qStr =
            "select stf_param_id,stf_test_id from STFTestParameter" +
            " order by stf_param_id,stf_test_id";

        ResultSet rs = stmt.executeQuery(qStr);
        final int paramIdIndex = 1;
        final int testIdIndex = 2;

        ArrayList uniqueParams = new ArrayList();

        // -1 marks that no group has started yet, so the first row never flushes a previous group.
        int paramId = -1;
        boolean unique = false;

        SQLException resultEx = null;

        boolean looping = true;
        while (looping) {
            try {
                if (!rs.next()) {
                    looping = false;
                    continue;
                }

                int paramTmp = rs.getInt(paramIdIndex);
                int tstId = rs.getInt(testIdIndex);

                // Same parameter: it stays unique only while every linked test id equals this one.
                // Example with id 7: rows (5,7) then (5,9) set unique to true, then false, so
                // parameter 5 is kept.
                if (paramTmp == paramId) {
                    unique &= (tstId == id);
                } else {
                    // A new parameter id closes the previous group, which is queued for deletion
                    // only if this test was its sole user.
                    if (paramId >= 0 && unique) {
                        uniqueParams.add(new Integer(paramId));
                    }

                    paramId = paramTmp;
                    unique = (tstId == id);
                }
            } catch (SQLException se) {
                // The error is kept and the loop stops so it can be rethrown after close.
                resultEx = se;
                // The loop stops at the first SQL error so it can be rethrown after the close.
                looping = false;
            }
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // The last group has no following row to close it, so it is flushed here after the loop.
        if (paramId >= 0 && unique) {
            uniqueParams.add(new Integer(paramId));
        }

        // Builds one statement such as "delete from STFParameter WHERE stf_param_id=5 OR
        // stf_param_id=8", with WHERE used for the first id and OR for each later one.
        StringBuffer cmdBuf = new StringBuffer("delete from STFParameter");
        boolean needWhere = true;
        Iterator iter = uniqueParams.iterator();
        while (iter.hasNext()) {
            if (!needWhere) {
                cmdBuf.append(" OR stf_param_id=");
            } else {
                cmdBuf.append(" WHERE stf_param_id=");
                needWhere = false;
            }
            cmdBuf.append(iter.next());
        }

        // if there are parameters to delete
        if (!needWhere) {
            // needWhere is still true only when the list was empty, and then no delete is issued.
            stmt.executeUpdate(cmdBuf.toString());
        }
    }

    /**
     * If this is the only test of this type, delete the type.
     */
    private void deleteTestType(Statement stmt)
        throws SQLException
    {
        // A test built through the setters may not know its type yet, so it is looked up by name
        // here.
        if (typeId < 0) {
            typeId = getTypeId(stmt);
        }

        // Counts STFTest rows of this type; with group by, a count of zero yields no row, which is
        // reported as an error below.
        String qStr = "select count(stf_testtype_id)" +
            " from STFTest where stf_testtype_id=" + typeId +
            " group by stf_testtype_id";

        ResultSet rs = stmt.executeQuery(qStr);
        final int numIndex = 1;

        SQLException resultEx = null;

        int numEntries;
        try {
            if (!rs.next()) {
                throw new SQLException("Test " + name + " version " +
                                       version + " type count not found");
            }

            numEntries = rs.getInt(numIndex);
        } catch (SQLException se) {
            resultEx = se;
            // Set only to satisfy definite assignment; the held exception is rethrown before
            // numEntries is read.
            numEntries = 0;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // The test's own STFTest row is still present at this point, so a count of 1 means no
        // other test uses the type.
        if (numEntries == 1) {
            String dStr =
                "delete from STFTestType where stf_testtype_id=" + typeId;
            stmt.executeUpdate(dStr);
        }
    }

    public void dump(PrintStream ps)
    {
        final String indent = "    ";
        final String nameSpace = "http://daq.example/icecube/daq/stf";
        final String schemaInstance =
            "http://www.w3.org/2001/XMLSchema-instance";
        final String schemaLocation =
            nameSpace +
            " file:/Volumes/IceCube/WorkSpaces/junk/stf/private/stf-apps/" +
            escapeXML(name) + ".xsd";

        // Writes the XML declaration and the stf:test root element, whose schema location is built
        // from the escaped test name.
        ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        ps.println("<stf:test xmlns:stf=\"" + nameSpace + "\"");
        ps.println("          xmlns:xsi=\"" + schemaInstance + "\"");
        ps.println("          xsi:schemaLocation=\"" + schemaLocation +
                   "\">");
        ps.println(indent + "<name>" + escapeXML(name) + "</name>");
        // Name and description are written with XML characters escaped.
        ps.println(indent + "<description>" + escapeXML(description) +
                   "</description>");
        // The version becomes major and minor attributes; see getVersionXML.
        ps.println(indent + getVersionXML());

        // Each parameter writes its own element; dependencies are not written.
        Iterator iter = paramList.iterator();
        while (iter.hasNext()) {
            STFParameter param = (STFParameter) iter.next();
            param.dump(ps, indent, indent);
        }

        ps.println("</stf:test>");
    }

    static String escapeXML(String str)
    {
        // null is returned unchanged, so string concatenation in dump prints "null".
        if (str == null) {
            return str;
        }

        // Only &, < and > are replaced. Example: "a<b&c" becomes "a&lt;b&amp;c".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '&') {
                buf.append("&amp;");
            } else if (ch == '<') {
                buf.append("&lt;");
            } else if (ch == '>') {
                buf.append("&gt;");
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    private int getDependencyId(Statement stmt, Laboratory lab, String name)
        throws SQLException
    {
        // Finds the STFDependency row with this name or inserts one, with a new id taken from the
        // laboratory's range.
        final String[] colNames = new String[] { "name", };
        final Object[] colValues = new Object[] { name, };

        return DOMProdTestUtil.getOrAddId(stmt, "STFDependency", "stf_dep_id",
                                          colNames, colValues,
                                          lab.getMinimumId(),
                                          lab.getMaximumId());
    }

    /**
     * Get test description.
     * @return test description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get test ID, adding the test to the database if it is not found.
     * @param stmt SQL statement object
     * @param lab laboratory information
     * @return test ID
     */
    public int getId(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        // A known id short-circuits all lookups, so changing the name or version afterwards does
        // not change the returned id.
        if (id >= 0) {
            return id;
        }

        if (name == null) {
            throw new DOMProdTestException("Test name is not set");
        }
        if (version == null) {
            throw new DOMProdTestException("Test version is not set");
        }

        // Any SQLException from the type lookup, including "type not found", leads to creating a
        // new type row.
        try {
            typeId = getTypeId(stmt);
        } catch (SQLException ste) {
            typeId = createTypeId(stmt, lab, name);
        }

        // Looks for an existing test of this type and version before inserting one.
        final String qStr =
            "select stf_test_id from STFTest" +
            " where stf_testtype_id=" + typeId +
            " and version=" + DOMProdTestUtil.quoteString(version);

        id = DOMProdTestUtil.getId(stmt, qStr);

        // A negative result from DOMProdTestUtil.getId is treated as not found, which triggers the
        // insert below.
        if (id < 0) {
            String[] cols;
            Object[] vals;

            // The description column is left out of the insert when no description is set.
            if (description == null) {
                cols = new String[] { "stf_testtype_id", "version" };
                vals = new Object[] { new Integer(typeId), version };
            } else {
                cols = new String[] { "stf_testtype_id", "version",
                                      "description" };
                vals = new Object[] { new Integer(typeId), version,
                                      description };
            }

            id = DOMProdTestUtil.addId(stmt, "STFTest", "stf_test_id",
                                       cols, vals,
                                       lab.getMinimumId(),
                                       lab.getMaximumId());
        }

        return id;
    }

    public int getId()
    {
        // Returns -1 until the test has been loaded, listed or saved.
        return id;
    }

    /**
     * Get test name.
     * @return test name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get parameter description.
     * @param pName parameter name
     * @return parameter description
     * @throws DOMProdTestException if <tt>pName</tt> is <tt>null</tt>
     */
    public STFParameter getParameter(String pName)
        throws DOMProdTestException
    {
        if (pName == null) {
            throw new DOMProdTestException("Parameters cannot have a" +
                                           " null name");
        }

        // Linear search by name; null is returned when no parameter matches.
        Iterator iter = paramList.iterator();
        while (iter.hasNext()) {
            STFParameter param = (STFParameter) iter.next();
            if (pName.equals(param.getName())) {
                return param;
            }
        }

        return null;
    }

    /**
     * Get test type ID.
     * @param stmt SQL statement object
     * @return test type ID
     */
    private int getTypeId(Statement stmt)
        throws SQLException
    {
        // A cached type id is returned without a query.
        if (typeId >= 0)
        {
            return typeId;
        }

        String qStr =
            "select stf_testtype_id from STFTestType" +
            " where name=" + DOMProdTestUtil.quoteString(name);

        ResultSet rs = stmt.executeQuery(qStr);
        final int idIndex = 1;

        SQLException resultEx = null;

        try {
            if (!rs.next())
            {
                // getId relies on this exception to decide that a new type must be created.
                throw new SQLException("Couldn't find STFTest type " + name);
            }

            typeId = rs.getInt(idIndex);
        } catch (SQLException se) {
            resultEx = se;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        return typeId;
    }

    /**
     * Get test type ID.
     * @return test type ID
     */
    public int getTypeId()
    {
        return typeId;
    }

    /**
     * Get test version.
     * @return test version
     */
    public String getVersion()
    {
        return version;
    }

    private String getVersionXML()
    {
        // Both parts stay empty when no version is set, so the element still has its major and
        // minor attributes.
        String major = "";
        String minor = "";

        if (version != null) {
            // Splits at the first dot: "2.13" gives major "2" and minor "13", and "1.2.3" gives
            // "1" and "2.3".
            int dot = version.indexOf('.');
            major = version.substring(0, dot);
            minor = version.substring(dot + 1);
        }

        return "<version major=\"" + major + "\" minor=\"" + minor + "\"/>";
    }

    public static final STFTest[] list(Statement stmt)
        throws SQLException
    {
        // Every STFTest row is returned, ordered by type id and then by version.
        final String qStr =
            "select stf_test_id,stf_testtype_id,version,description" +
            " from STFTest order by stf_testtype_id,version";

        final int idIndex = 1;
        final int typeIdIndex = 2;
        final int versionIndex = 3;
        final int descrIndex = 4;

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            final int id = rs.getInt(idIndex);
            final int typeId = rs.getInt(typeIdIndex);
            final String version = rs.getString(versionIndex);
            final String description = rs.getString(descrIndex);

            // Built with the private constructor, so each entry has no name or parameters;
            // dependencies are not loaded either.
            list.add(new STFTest(id, typeId, version, description));
        }

        try {
            rs.close();
        } catch (SQLException se2) {
            // ignore errors on close
        }

        // The array is sized to the list, so an empty table yields a zero-length array.
        STFTest[] array = new STFTest[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Get the dependency list iterator.
     * @return iterator
     */
    public Iterator listFPGADependencies()
    {
        // The iterator is over the live list, so its remove call changes this test.
        return depList.iterator();
    }

    /**
     * Get parameter iterator.
     * @return iterator
     */
    public Iterator listParameters()
    {
        return paramList.iterator();
    }

    /**
     * Load parameter descriptions.
     */
    private void loadParameters(Statement stmt)
        throws DOMProdTestException, IOException, SQLException
    {
        // Selects the parameters linked to this test's id, ordered by parameter id; that order
        // becomes the order of paramList.
        final String qStr =
            "select p.stf_param_id," +
            "p.name,p.description,p.stf_paramtype_id,p.is_output," +
            "p.default_value,p.min_value,p.max_value" +
            " from STFTestParameter tp,STFParameter p" +
            " where tp.stf_test_id=" + id +
            " and tp.stf_param_id=p.stf_param_id" +
            " order by p.stf_param_id";

        final int paramIdIndex = 1;
        final int paramNameIndex = 2;
        final int paramDescIndex = 3;
        final int paramTypeIndex = 4;
        final int isOutputIndex = 5;
        final int dfltValIndex = 6;
        final int minValIndex = 7;
        final int maxValIndex = 8;

        ResultSet rs = stmt.executeQuery(qStr);

        String paramName;
        String paramDesc;
        String dfltVal;
        String minVal;
        String maxVal;
        boolean isOutput;

        SQLException resultEx = null;

        try {
            while (rs.next()) {
                int paramId = rs.getInt(paramIdIndex);
                paramName = rs.getString(paramNameIndex);
                paramDesc = rs.getString(paramDescIndex);
                int paramType = rs.getInt(paramTypeIndex);
                isOutput = rs.getBoolean(isOutputIndex);
                dfltVal = rs.getString(dfltValIndex);
                minVal = rs.getString(minValIndex);
                maxVal = rs.getString(maxValIndex);

                // Appended to whatever paramList already holds; the list is not cleared first.
                add(new STFParameter(paramId, paramName, paramDesc,
                                     paramType, isOutput,
                                     dfltVal, minVal, maxVal));
            }
        } catch (SQLException se) {
            resultEx = se;
        }

        try {
            rs.close();
        } catch (SQLException se1) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }
    }

    public void save(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        // The id is resolved or created first, because both save steps below put it into their
        // link rows.
        getId(stmt, lab);
        saveDeps(stmt, lab);
        saveParams(stmt, lab);
    }

    private void saveDeps(Statement stmt, Laboratory lab)
        throws SQLException
    {
        // delete the old dependencies
        final String dStr =
            "delete from STFTestDependency where stf_test_id=" + id;
        // All existing links are replaced: old rows are deleted, then one row is inserted per
        // entry in depList.
        stmt.executeUpdate(dStr);

        Iterator iter = depList.iterator();
        while (iter.hasNext()) {
            String depName = (String) iter.next();
            // May insert a new STFDependency row if the name is not yet known.
            int depId = getDependencyId(stmt, lab, depName);

            String uStr =
                "insert into STFTestDependency" +
                "(stf_test_id,stf_dep_id)values(" +
                id + "," + depId + ")";
            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }
    }

    private void saveParams(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        // delete the old parameter associations
        final String dStr =
            "delete from STFTestParameter where stf_test_id=" + id;
        stmt.executeUpdate(dStr);

        Iterator iter = paramList.iterator();
        while (iter.hasNext()) {
            STFParameter param = (STFParameter) iter.next();
            // The parameter resolves its own id and may insert it, using the same laboratory
            // range.
            int paramId = param.getId(stmt, lab);

            String uStr =
                "insert into STFTestParameter" +
                "(stf_test_id,stf_param_id)values(" +
                id + "," + paramId + ")";
            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }
    }

    public void setDescription(String str)
    {
        description = str;
    }

    public void setName(String str)
    {
        name = str;
    }

    public void setVersion(String str)
    {
        version = str;
    }

    public void update(Statement stmt, String newDesc, boolean testOnly)
        throws SQLException
    {
        if (id < 0) {
            throw new SQLException("Test ID has not been set.");
        }

        final String uStr = "update STFTest set description=" +
            DOMProdTestUtil.quoteString(newDesc) +
            " where stf_test_id=" + id;
        // With testOnly set, the SQL is printed to stderr and not run, yet the in-memory
        // description below is still updated.
        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        description = newDesc;
    }

    public String toString()
    {
        // Joins name and version with '#': version 1.2 of a test named x gives "x#1.2", and a test
        // from list gives "null#1.2".
        return name + "#" + version;
    }
}
