/*
 * Exercises STFParameter against a MockStatement that is loaded in advance with the exact SQL
 * strings and canned results each operation is expected to issue, so any change in the generated
 * SQL text, even spacing, makes these tests fail. The getId tests script a lookup query and, when
 * that finds no row, a table lock, a max-ID query, an insert and an unlock. The list, copy and
 * update tests seed rows through STFSQLUtil helpers before calling the method under test. Each
 * database test then closes the statement and calls verify on it.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.test.FakeUtil;
import icecube.daq.db.domprodtest.test.MockDOMProdTestDB;
import icecube.daq.db.domprodtest.test.MockStatement;
import icecube.daq.db.stftest.STFParameter;

import java.io.IOException;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class STFParameterTest
    extends TestCase
{
    public STFParameterTest(String name)
    {
        super(name);
    }

    /**
     * A MockDOMProdTestDB is built before every test and its reference is dropped, so any effect
     * it has comes from its constructor alone.
     */
    protected void setUp()
        throws DOMProdTestException, IOException
    {
        new MockDOMProdTestDB();
    }

    public static Test suite()
    {
        return new TestSuite(STFParameterTest.class);
    }

    /**
     * The boolean constructor argument is what isOutput reports: false makes an input parameter,
     * true an output one.
     */
    public void testConstructor() throws DOMProdTestException, IOException
    {
        STFParameter param = new STFParameter(false);
        assertFalse("Didn't initialize input parameter", param.isOutput());

        param = new STFParameter(true);
        assertTrue("Didn't initialize output parameter", param.isOutput());
    }

    public void testSet() throws DOMProdTestException, IOException
    {
        STFParameter param = new STFParameter(true);

        // Covers null, a one-character value and a longer one; each setter is checked against its
        // getter before the next value overwrites it.
        final String[] val = {null, "a", "a really long string"};

        for (int i = 0; i < val.length; i++) {
            param.setName(val[i]);
            assertEquals("Name was not set", val[i], param.getName());

            param.setDescription(val[i]);
            assertEquals("Description was not set", val[i],
                         param.getDescription());

            param.setDefaultValue(val[i]);
            assertEquals("Default value was not set", val[i],
                         param.getDefaultValue());

            param.setMinValue(val[i]);
            assertEquals("Minimum value was not set", val[i],
                         param.getMinValue());

            param.setMaxValue(val[i]);
            assertEquals("Maximum value was not set", val[i],
                         param.getMaxValue());
        }

        // Type is an int rather than a string, so it is set once, outside the string loop.
        param.setType(1);
        assertEquals("Type was not set", 1, param.getType());
    }

    /**
     * getId needs both a name and a type before it will run; this test checks that each missing
     * piece raises DOMProdTestException. No queries or updates are registered on the statement.
     */
    public void testGetIdBad() throws DOMProdTestException, IOException,
                                      SQLException
    {
        final MockStatement stmt = new MockStatement();
        final Laboratory lab = FakeUtil.fakeLab(stmt);

        STFParameter param = new STFParameter(true);

        // Neither name nor type is set yet, so getId must refuse.
        try {
            param.getId(stmt, lab);
            fail("Expected getId() to fail without param name being set");
        } catch (DOMProdTestException dpte) {
            // expected
        }

        final String paramName = "foo";
        param.setName(paramName);

        // The name is now set but the type is still unset, so getId must still refuse.
        try {
            param.getId(stmt, lab);
            fail("Expected getId() to fail without param type being set");
        } catch (DOMProdTestException dpte) {
            // expected
        }

        // close can throw SQLException; it is swallowed so that verify still runs afterward.
        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore
        }

        stmt.verify();

    }

    /**
     * When the lookup query finds a matching row, getId returns the ID from that row without
     * locking the table or inserting anything.
     */
    public void testGetIdSimple() throws DOMProdTestException, IOException,
                                         SQLException
    {
        final int expectedId = 1;

        final String paramName = "foo";
        final int paramType = 1;

        MockStatement stmt = new MockStatement();
        final Laboratory lab = FakeUtil.fakeLab(stmt);

        STFParameter param = new STFParameter(true);
        param.setName(paramName);
        param.setType(paramType);

        // The WHERE clause follows the parameter's state: is_output=1 because it was built with
        // true, and the three value columns appear as 'is null' because they were never set. The
        // text must match what getId builds character for character.
        final String idQuery = "select stf_param_id from STFParameter" +
            " where name='" + paramName + "' and" +
            " stf_paramtype_id=" + paramType + " and is_output=1 and" +
            " default_value is null and min_value is null and" +
            " max_value is null";

        // Supplies a single row holding 1, which getId must hand back as the ID.
        stmt.addExpectedQuery(idQuery, "getId",
                              new Object[] {new Integer(1)});

        assertEquals("Expected to get ID", expectedId, param.getId(stmt, lab));

        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore
        }

        stmt.verify();
    }

    /**
     * When no row matches and no IDs exist yet in the laboratory's range, getId inserts a new row
     * using the lab's minimum ID.
     */
    public void testGetIdFirst() throws DOMProdTestException, IOException,
                                        SQLException
    {
        final int expectedId = 1;

        final String paramName = "foo";
        final int paramType = 1;

        MockStatement stmt = new MockStatement();
        final Laboratory lab = FakeUtil.fakeLab(stmt);

        STFParameter param = new STFParameter(true);
        param.setName(paramName);
        param.setType(paramType);

        final String idQuery = "select stf_param_id from STFParameter" +
            " where name='" + paramName + "' and" +
            " stf_paramtype_id=" + paramType + " and is_output=1 and" +
            " default_value is null and min_value is null and" +
            " max_value is null";

        // A null result stands for no matching row, which sends getId down the lock-and-insert
        // path.
        stmt.addExpectedQuery(idQuery, "getId", null);

        // lock table so updates are safe
        stmt.addExpectedUpdate("lock tables STFParameter write", 1);

        // get maximum ID
        final String qStr1 = "select max(stf_param_id) from STFParameter" +
            " where stf_param_id>=" + lab.getMinimumId() +
            " and stf_param_id<=" + lab.getMaximumId();
        // No rows from the max query means nothing exists between the lab's minimum and maximum
        // IDs, so the new ID starts at the minimum.
        stmt.addExpectedQuery(qStr1, "MaxId", null);

        // add a new row
        final String idUpdate = "insert into STFParameter(stf_param_id,name," +
            "description,stf_paramtype_id,is_output,default_value,min_value," +
            "max_value)values(" +
            lab.getMinimumId() +
            ",'" + paramName + "','',1,1,null,null,null)";
        // The insert writes an empty description although none was set, while the default, minimum
        // and maximum values stay SQL null; the type 1 and is_output 1 come from the parameter.
        stmt.addExpectedUpdate(idUpdate, 1);

        // unlock table
        stmt.addExpectedUpdate("unlock tables", 1);

        // The lock, max query, insert and unlock are all expected in that order, and the ID used
        // in the insert is the one returned.
        assertEquals("Expected to get ID", lab.getMinimumId(),
                     param.getId(stmt, lab));

        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore
        }

        stmt.verify();
    }

    /**
     * When rows already exist in the lab's range, the new ID is one past the current maximum.
     */
    public void testGetIdComplex() throws DOMProdTestException, IOException,
                                          SQLException
    {
        final int expectedId = 17;

        final String paramName = "foo";
        final int paramType = 1;

        MockStatement stmt = new MockStatement();
        final Laboratory lab = FakeUtil.fakeLab(stmt);

        STFParameter param = new STFParameter(true);
        param.setName(paramName);
        param.setType(paramType);

        final String idQuery = "select stf_param_id from STFParameter" +
            " where name='" + paramName + "' and" +
            " stf_paramtype_id=" + paramType + " and is_output=1 and" +
            " default_value is null and min_value is null and" +
            " max_value is null";

        stmt.addExpectedQuery(idQuery, "getId", null);

        // lock table so updates are safe
        stmt.addExpectedUpdate("lock tables STFParameter write", 1);

        // get maximum ID
        final String qStr1 = "select max(stf_param_id) from STFParameter" +
            " where stf_param_id>=" + lab.getMinimumId() +
            " and stf_param_id<=" + lab.getMaximumId();
        // The max query returns 16, so getId must insert a row with 17 and return 17.
        Object[] qryObjs = new Object[] {new Integer(expectedId - 1)};
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);

        // add a new row
        final String idUpdate = "insert into STFParameter(stf_param_id,name," +
            "description,stf_paramtype_id,is_output,default_value,min_value," +
            "max_value)values(" + expectedId +
            ",'" + paramName + "','',1,1,null,null,null)";
        stmt.addExpectedUpdate(idUpdate, 1);

        // unlock table
        stmt.addExpectedUpdate("unlock tables", 1);

        assertEquals("Expected to get ID", expectedId,
                     param.getId(stmt, lab));

        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore
        }

        stmt.verify();
    }

    /**
     * Seeding the list query with no rows must yield a non-null array of length zero rather than
     * null.
     */
    public void testListEmpty() throws DOMProdTestException, SQLException
    {
        final MockStatement stmt = new MockStatement();

        STFSQLUtil.addSTFParameterList(stmt, "Empty", 0, null, null, null,
                                       null, null, null, null);

        STFParameter[] array = STFParameter.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);

        stmt.close();
        stmt.verify();
    }

    /**
     * Three parallel arrays describe three rows; the assertions below expect their IDs to be
     * consecutive from baseId, that is 111, 112 and 113.
     */
    public void testListFull() throws DOMProdTestException, SQLException
    {
        final int baseId = 111;
        final String[] nameList = new String[] { "aaa", "bbb", "ccc" };
        final String[] descrList = new String[] { "xxx", "yyy", "zzz" };
        final int[] typeIdList = new int[] { 222, 234, 246 };
        final boolean[] isOutputList = new boolean[] { true, false, true };
        final String[] defValList = new String[] { "1.0", "2.0", "3.0" };
        final String[] minValList = new String[] { "0.1", "0.2", "0.3" };
        final String[] maxValList = new String[] { "2.0", "4.0", "6.0" };

        final MockStatement stmt = new MockStatement();

        STFSQLUtil.addSTFParameterList(stmt, "Full", baseId, nameList,
                                       descrList, typeIdList, isOutputList,
                                       defValList, minValList, maxValList);

        STFParameter[] array = STFParameter.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", typeIdList.length,
                     array.length);

        // Rows must come back in the order they were seeded, with every column mapped to its
        // matching getter.
        for (int i = 0; i < typeIdList.length; i++) {
            STFParameter param = array[i];

            assertEquals("Bad param#" + i + " id", baseId + i, param.getId());

            assertEquals("Bad param#" + i + " name", nameList[i],
                         param.getName());

            assertEquals("Bad param#" + i + " description", descrList[i],
                         param.getDescription());

            assertEquals("Bad param#" + i + " param type ID", typeIdList[i],
                         param.getType());

            assertEquals("Bad param#" + i + " isOutput", isOutputList[i],
                         param.isOutput());

            assertEquals("Bad param#" + i + " default value", defValList[i],
                         param.getDefaultValue());

            assertEquals("Bad param#" + i + " minimum value", minValList[i],
                         param.getMinValue());

            assertEquals("Bad param#" + i + " maximum value", maxValList[i],
                         param.getMaxValue());
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * The copy is scripted to keep the source row's ID, so the returned parameter must have ID 555
     * and the same values as the source.
     */
    public void testCopyExactId() throws DOMProdTestException, SQLException
    {
        final MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final String name = "aaa";
        final String description = "description";
        final int typeId = 666;
        final boolean isOutput = true;
        final String defVal = "1.23";
        final String minVal = "1.0";
        final String maxVal = "2.0";

        STFSQLUtil.addSTFParameterList(stmt, "Copy", baseId,
                                       new String[] { name },
                                       new String[] { description },
                                       new int[] { typeId },
                                       new boolean[] { isOutput },
                                       new String[] { defVal },
                                       new String[] { minVal },
                                       new String[] { maxVal });

        STFParameter[] array = STFParameter.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        // The copy expectations are built from the listed parameter's own getters, so they mirror
        // exactly what was loaded.
        STFSQLUtil.addSTFParameterCopy(stmt, array[0].getId(),
                                       array[0].getName(),
                                       array[0].getDescription(),
                                       array[0].getType(), array[0].isOutput(),
                                       array[0].getDefaultValue(),
                                       array[0].getMinValue(),
                                       array[0].getMaxValue());

        // The returned parameter is what is checked below, not array[0].
        final STFParameter param = array[0].copy(stmt, 666, false);

        assertEquals("Bad param id", baseId, param.getId());
        assertEquals("Bad param name", name, param.getName());
        assertEquals("Bad param description", description,
                     param.getDescription());
        assertEquals("Bad param type ID", typeId, param.getType());
        assertEquals("Bad param isOutput", true, param.isOutput());
        assertEquals("Bad param default value", defVal,
                     param.getDefaultValue());
        assertEquals("Bad param min value", minVal, param.getMinValue());
        assertEquals("Bad param max value", maxVal, param.getMaxValue());

        stmt.close();
        stmt.verify();
    }

    /**
     * Same data as testCopyExactId, but the copy is scripted with a second ID, baseId + 1, so the
     * copy must come back with ID 556 and all other values unchanged.
     */
    public void testCopyNewId() throws DOMProdTestException, SQLException
    {
        final MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final String name = "aaa";
        final String description = "description";
        final int typeId = 666;
        final boolean isOutput = true;
        final String defVal = "1.23";
        final String minVal = "1.0";
        final String maxVal = "2.0";

        STFSQLUtil.addSTFParameterList(stmt, "Copy", baseId,
                                       new String[] { name },
                                       new String[] { description },
                                       new int[] { typeId },
                                       new boolean[] { isOutput },
                                       new String[] { defVal },
                                       new String[] { minVal },
                                       new String[] { maxVal });

        STFParameter[] array = STFParameter.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        STFSQLUtil.addSTFParameterCopy(stmt, array[0].getId(), baseId + 1,
                                       array[0].getName(),
                                       array[0].getDescription(),
                                       array[0].getType(), array[0].isOutput(),
                                       array[0].getDefaultValue(),
                                       array[0].getMinValue(),
                                       array[0].getMaxValue());

        // The copy arguments are the same as in the exact-ID case; only the scripted SQL differs,
        // and that alone decides the returned ID.
        final STFParameter param = array[0].copy(stmt, 666, false);

        assertEquals("Bad param id", baseId + 1, param.getId());
        assertEquals("Bad param name", name, param.getName());
        assertEquals("Bad param description", description,
                     param.getDescription());
        assertEquals("Bad param type ID", typeId, param.getType());
        assertEquals("Bad param isOutput", true, param.isOutput());
        assertEquals("Bad param default value", defVal,
                     param.getDefaultValue());
        assertEquals("Bad param min value", minVal, param.getMinValue());
        assertEquals("Bad param max value", maxVal, param.getMaxValue());

        stmt.close();
        stmt.verify();
    }

    /**
     * update changes the description, type and three values in place on the listed object, while
     * its ID, name and isOutput keep their loaded values of 555, aaa and true.
     */
    public void testUpdate() throws DOMProdTestException, SQLException
    {
        final MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final String name = "aaa";
        final String description = "description";
        final int typeId = 666;
        final boolean isOutput = true;
        final String defVal = "1.23";
        final String minVal = "1.0";
        final String maxVal = "2.0";

        STFSQLUtil.addSTFParameterList(stmt, "Copy", baseId,
                                       new String[] { name },
                                       new String[] { description },
                                       new int[] { typeId },
                                       new boolean[] { isOutput },
                                       new String[] { defVal },
                                       new String[] { minVal },
                                       new String[] { maxVal });

        STFParameter[] array = STFParameter.list(stmt);
        assertEquals("Bad list length", 1, array.length);

        final String newDescription = "newer description";
        final int newTypeId = 669;
        final String newDefVal = "5.0";
        final String newMinVal = "2.5";
        final String newMaxVal = "9.999999";

        // The update expectation is keyed by the existing ID 555; name and isOutput are not part
        // of it.
        STFSQLUtil.addSTFParameterUpdate(stmt, array[0].getId(),
                                         newDescription, newTypeId, newDefVal,
                                         newMinVal, newMaxVal);

        array[0].update(stmt, newDescription, newTypeId, newDefVal, newMinVal,
                        newMaxVal, false);

        assertEquals("Bad param id", baseId, array[0].getId());
        assertEquals("Bad param name", name, array[0].getName());
        assertEquals("Bad param description", newDescription,
                     array[0].getDescription());
        assertEquals("Bad param type ID", newTypeId, array[0].getType());
        assertEquals("Bad param isOutput", true, array[0].isOutput());
        assertEquals("Bad param default value", newDefVal,
                     array[0].getDefaultValue());
        assertEquals("Bad param min value", newMinVal,
                     array[0].getMinValue());
        assertEquals("Bad param max value", newMaxVal,
                     array[0].getMaxValue());

        stmt.close();
        stmt.verify();
    }

    /**
     * Runs the suite with the JUnit text runner when the class is launched directly.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }

}
