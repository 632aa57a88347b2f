/*
 * JUnit tests that check the SQL STFTest issues by scripting a MockStatement with the exact query
 * and update strings expected, in the order STFTest should issue them, then calling an STFTest
 * method and finally closing the mock and calling verify() on it. Query results are given as
 * single-row Object arrays, or null for no row, so each test picks the lookup-hit or
 * insert-new-row branch of getId() and save(). The private helpers script repeated sequences, such
 * as resolving a dependency name to an ID and linking a test to a dependency or parameter. Scripts
 * must be added in exactly the order STFTest runs the statements, so changing the statement order
 * in STFTest means reordering the helper calls here.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.test.FakeUtil;
import icecube.daq.db.domprodtest.test.MockDOMProdTestDB;
import icecube.daq.db.domprodtest.test.MockStatement;
import icecube.daq.db.stftest.STFParameter;
import icecube.daq.db.stftest.STFTest;

import java.io.IOException;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 test case. Each public test method builds its own MockStatement, so no state is shared
 * between tests.
 */
public class STFTestTest
    extends TestCase
{
    /**
     * Constructor.
     *
     * @param name test name.
     */
    public STFTestTest(String name) {
        super(name);
    }

    /**
     * Scripts the full insert path for a dependency name that is not yet in STFDependency: lock,
     * name lookup with no row, max-ID query limited to the lab's range, insert, unlock. The new ID
     * is one more than the max, so for depId 4 the max query returns 3 and the insert uses 4.
     */
    private static final void addDependencyQuery(MockStatement stmt,
                                                 Laboratory lab, String depName,
                                                 int depId)
        throws SQLException
    {
        // The lock is expected before the name lookup here. The test-type path in the getId tests
        // looks up the name first and only locks after that lookup fails.
        String lockStr = "lock tables STFDependency write";
        stmt.addExpectedUpdate(lockStr, 1);

        String idQry = "select stf_dep_id from STFDependency where name=" +
            DOMProdTestUtil.quoteString(depName);
        // A null result means no row, which sends STFTest into the lock-protected insert path
        // scripted below.
        stmt.addExpectedQuery(idQry, "get dep id " + depId, null);

        String maxQry =
            "select max(stf_dep_id) from STFDependency" + " where stf_dep_id>=" +
            lab.getMinimumId() + " and stf_dep_id<=" + lab.getMaximumId();

        // The max query is limited to the laboratory's ID range, so each lab assigns new
        // dependency IDs only inside its own block.
        stmt.addExpectedQuery(maxQry, "get max id " + depId,
                              new Object[] {new Integer(depId - 1)});

        String insStr = "insert into STFDependency(stf_dep_id,name)values(" +
            depId + "," + DOMProdTestUtil.quoteString(depName) + ")";
        stmt.addExpectedUpdate(insStr, 1);

        String unlockStr = "unlock tables";
        stmt.addExpectedUpdate(unlockStr, 1);
    }

    /**
     * Scripts only the lookup of a parameter ID. The WHERE clause must match the parameter field
     * for field, and the three "is null" terms hold because createParameter never sets default,
     * minimum or maximum values.
     */
    private static final void addParameterQuery(MockStatement stmt,
                                                STFParameter param, int paramId)
        throws SQLException
    {
        String query =
            "select stf_param_id from STFParameter where name='" +
            param.getName() + "' and stf_paramtype_id=" + param.getType() +
            " and is_output=" + (param.isOutput() ? "1" : "0") +
            " and default_value is null and min_value is null" +
            " and max_value is null";
        Object[] result;
        // A non-positive paramId scripts an empty result; a positive one scripts a single row
        // holding that ID. Every caller in this class passes a positive ID.
        if (paramId <= 0) {
            result = null;
        } else {
            result = new Object[] {new Integer(paramId)};
        }
        stmt.addExpectedQuery(query,
                              "get param id " + paramId, result);
    }

    /**
     * Scripts the resolution of a dependency name to depId, followed by the insert of the row
     * linking test ID id to that dependency.
     */
    private static final void addTestDependency(MockStatement stmt,
                                                Laboratory lab, int id,
                                                String name, int depId)
        throws SQLException
    {
        addDependencyQuery(stmt, lab, name, depId);

        String insert =
            "insert into STFTestDependency(stf_test_id,stf_dep_id)values(" + id +
            "," + depId + ")";
        stmt.addExpectedUpdate(insert, 1);
    }

    /**
     * Scripts the parameter ID lookup followed by the insert of the link row. The expected update
     * count of 1 means exactly one link row is written per parameter.
     */
    private static final void addTestParameter(MockStatement stmt, int id,
                                               STFParameter param, int paramId)
        throws SQLException
    {
        addParameterQuery(stmt, param, paramId);

        String insert =
            "insert into STFTestParameter(stf_test_id,stf_param_id)values(" +
            id + "," + paramId + ")";
        stmt.addExpectedUpdate(insert, 1);
    }

    /**
     * Builds a parameter with only its output flag, name and type set. The other fields stay
     * unset, which the "is null" clauses in addParameterQuery rely on.
     */
    private static final STFParameter createParameter(boolean isOutput,
                                                      String name, int type)
        throws DOMProdTestException, IOException
    {
        STFParameter param = new STFParameter(isOutput);
        param.setName(name);
        param.setType(type);

        return param;
    }

    protected void setUp() throws DOMProdTestException, IOException
    {
        // force classes to be loaded
        MockDOMProdTestDB aDB = new MockDOMProdTestDB();
    }

    /**
     * Builds the suite from every public test method of this class through JUnit reflection.
     */
    public static Test suite() {
        return new TestSuite(STFTestTest.class);
    }

    /**
     * Test set methods.
     */
    public void testSet()
        throws DOMProdTestException, IOException
    {
        STFTest tst = new STFTest();

        final String[] val = new String[] {
            null,
            "a",
            "a really long string"
        };

        // Each value, including null, must round-trip through all three setter and getter pairs
        // unchanged.
        for (int i = 0; i < val.length; i++) {
            tst.setName(val[i]);
            assertEquals("Name was not set", val[i], tst.getName());

            tst.setVersion(val[i]);
            assertEquals("Version was not set", val[i], tst.getVersion());

            tst.setDescription(val[i]);
            assertEquals("Description was not set",
                         val[i], tst.getDescription());
        }
    }

    /**
     * Test getId() with bad (or missing) data.
     */
    public void testGetIdBad()
        throws DOMProdTestException, IOException, SQLException
    {
        // Nothing is scripted on this mock before the failing calls below.
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        try {
            // With neither name nor version set, getId() must throw DOMProdTestException.
            tst.getId(stmt, lab);
            fail("Expected getId() to fail without test name being set");
        } catch (DOMProdTestException dpte) {
            // expect this
        }

        String testName = "foo";
        tst.setName(testName);

        try {
            // Name alone is not enough: getId() also needs a version before it will run.
            tst.getId(stmt, lab);
            fail("Expected getId() to fail without test version being set");
        } catch (DOMProdTestException dpte) {
            // expect this
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getId() with an undefined type name.
     */
    public void testGetIdBadType()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // The short query uses the type name
        String typeQuery =
            "select stf_testtype_id from STFTestType where name='" +
            testName + "'";
        // No row for the type name, so getId() takes the path that adds a new test type.
        stmt.addExpectedQuery(typeQuery, "getTypeId", null);

        // Lookup name failed, so we try to add a new one
        stmt.addExpectedUpdate("lock tables STFTestType write", 1);

        // Get the maximum ID value
        String qStr1 =
            "select max(stf_testtype_id) from STFTestType" +
            " where stf_testtype_id>=" + lab.getMinimumId() +
            " and stf_testtype_id<=" + lab.getMaximumId();
        // A null max means no type IDs exist yet in the lab's range, so the new type gets
        // lab.getMinimumId().
        stmt.addExpectedQuery(qStr1, "MaxId", null);

        // Add the new test type
        String typeUpdate =
            "insert into STFTestType(stf_testtype_id,name)values(" +
            lab.getMinimumId() + ",'" + testName + "')";
        // An update count of 0 marks the insert as failed, which getId() must report with an
        // SQLException.
        stmt.addExpectedUpdate(typeUpdate, 0); // fail the insert

        // Even though the insert failed, the table remains locked
        stmt.addExpectedUpdate("unlock tables", 1);

        // The expected exception is SQLException, not DOMProdTestException, because the failure
        // comes from the database step rather than from missing input.
        try {
            tst.getId(stmt, lab);
            fail("Should have failed when new type was not added");
        } catch (SQLException se) {
            // expect this
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getId() with no type name defined in database.
     */
    public void testGetIdNewType()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // The short query uses the type name
        String typeQuery =
            "select stf_testtype_id from STFTestType where name='" +
            testName + "'";
        stmt.addExpectedQuery(typeQuery, "getTypeId", null);

        // Lookup name failed, so we try to add a new one
        stmt.addExpectedUpdate("lock tables STFTestType write", 1);

        // Get the maximum ID value
        String qStr1 =
            "select max(stf_testtype_id) from STFTestType" +
            " where stf_testtype_id>=" + lab.getMinimumId() +
            " and stf_testtype_id<=" + lab.getMaximumId();
        stmt.addExpectedQuery(qStr1, "MaxId", null); // no types defined yet

        // Add the new test type
        String typeUpdate =
            "insert into STFTestType(stf_testtype_id,name)values(" +
            lab.getMinimumId() + ",'" + testName + "')";
        // A count of 1 means the new type row was written, so getId() goes on to look up the test
        // itself.
        stmt.addExpectedUpdate(typeUpdate, 1);

        // Schema now unlocked
        stmt.addExpectedUpdate("unlock tables", 1);

        // One more lookup for test
        String idQuery =
            "select stf_test_id from STFTest" + " where stf_testtype_id=" +
            lab.getMinimumId() + " and version='" + testVersion + "'";
        // The test row is found under the new type ID (the lab minimum), so no STFTest insert is
        // scripted.
        final int expectedId = 2;
        stmt.addExpectedQuery(idQuery, "getId", new Object[] {
            new Integer(expectedId)});

        // Full trace: the type lookup misses, a type is added under the lab's minimum ID, and the
        // test lookup under that type returns 2.
        assertEquals("Expected to get ID", expectedId, tst.getId(stmt, lab));

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getId() in same laboratory as test.
     */
    public void testGetIdSimple()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // Test Type is known, since its has been defined
        String typeQuery =
            "select stf_testtype_id from STFTestType where name='" +
            testName + "'";
        // The type lookup hits with ID 1, so neither STFTestType nor STFTest is locked.
        final int typeId = 1;
        stmt.addExpectedQuery(typeQuery, "getTypeId", new Object[] {
            new Integer(typeId)
        });

        // Short path to get the ID, no extra locks
        String idQuery =
            "select stf_test_id from STFTest where stf_testtype_id=" + typeId +
            " and version='" + testVersion + "'";
        final int expectedId = 2;
        stmt.addExpectedQuery(idQuery, "getId", new Object[] {
            new Integer(expectedId)});

        // Only the two scripted queries run: type lookup, then test lookup returning 2.
        assertEquals("Expected to get ID", expectedId, tst.getId(stmt, lab));

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getId() in same laboratory as test.
     */
    public void testGetIdComplex()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // Test Type is known, since its has been defined
        String typeQuery =
            "select stf_testtype_id from STFTestType where name='" +
            testName + "'";
        final int typeId = 1;
        stmt.addExpectedQuery(typeQuery, "getTypeId", new Object[] {
            new Integer(typeId)
        });

        // First lookup for test ID will fail
        String idQuery =
            "select stf_test_id from STFTest where stf_testtype_id=" + typeId +
            " and version='" + testVersion + "'";
        // A null result forces the insert path for the test row.
        stmt.addExpectedQuery(idQuery, "getId", null);

        // Lock the table once its clear that the ID is missing
        stmt.addExpectedUpdate("lock tables STFTest write", 1);

        String qStr1 = "select max(stf_test_id) from STFTest" +
            " where stf_test_id>=" + lab.getMinimumId() +
            " and stf_test_id<=" + lab.getMaximumId();

        // The new ID is one more than the "select max" result
        final int expectedId = 2;

        stmt.addExpectedQuery(qStr1, "MaxId",
                              new Object[] {new Integer(expectedId - 1)});

        // The inserted row carries the new ID 2, the type ID 1 found earlier, and the version
        // string.
        String idUpdate = "insert into STFTest(stf_test_id," +
            "stf_testtype_id,version)" + "values(" + expectedId + "," + typeId +
            ",'" + testVersion + "')";
        stmt.addExpectedUpdate(idUpdate, 1);

        // The unlock is expected after the insert, so the table stays locked through both the max
        // query and the insert.
        stmt.addExpectedUpdate("unlock tables", 1);

        // Traced: max returns 1, so the new test gets 1 + 1 = 2.
        assertEquals("Expected to get ID", expectedId, tst.getId(stmt, lab));

        stmt.close();
        stmt.verify();
    }

    /**
     * Test save() with no parameters or test dependencies to save.
     */
    public void testSaveEmpty()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // save() resolves the test ID first, with the same type and test lookups as getId().
        String typeQuery =
            "select stf_testtype_id from STFTestType where name='" +
            testName + "'";
        final int typeId = 1;
        stmt.addExpectedQuery(typeQuery, "getTypeId", new Object[] {
            new Integer(typeId)
        });

        // Get ID and don't lock the table since we have an ID
        String idQuery =
            "select stf_test_id from STFTest where stf_testtype_id=" + typeId +
            " and version='" + testVersion + "'";
        final int expectedId = 2;
        stmt.addExpectedQuery(idQuery, "getId", new Object[] {
            new Integer(expectedId)});

        // Delete existing dependencies
        String delDep =
            "delete from STFTestDependency where stf_test_id=" + expectedId;
        // Existing dependency and parameter links are deleted before new ones are written. An
        // update count of 0 is accepted, since a new test has no links yet.
        stmt.addExpectedUpdate(delDep, 0);

        // Delete existing parameters
        String delParam =
            "delete from STFTestParameter where stf_test_id=" + expectedId;
        // Even with nothing to save, both deletes are expected, dependencies first and then
        // parameters.
        stmt.addExpectedUpdate(delParam, 0);

        tst.save(stmt, lab);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test save() with parameters but no test dependencies to save.
     */
    public void testSaveParams()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // add a pair of parameters
        STFParameter p1 = createParameter(false, "p1", 1);
        // Parameters are saved in the order they were added, so p1's statements are scripted
        // before p2's.
        tst.add(p1);

        STFParameter p2 = createParameter(true, "p2", 6);
        tst.add(p2);

        String typeQuery =
            "select stf_testtype_id from STFTestType where name='" +
            testName + "'";
        final int typeId = 1;
        stmt.addExpectedQuery(typeQuery, "getTypeId", new Object[] {
            new Integer(typeId)
        });

        // Get the ID for this test
        String idQuery =
            "select stf_test_id from STFTest where stf_testtype_id=" + typeId +
            " and version='" + testVersion + "'";
        final int expectedId = 2;
        stmt.addExpectedQuery(idQuery, "getId", new Object[] {
            new Integer(expectedId)});

        // Delete existing dependencies
        String delDep =
            "delete from STFTestDependency where stf_test_id=" + expectedId;
        stmt.addExpectedUpdate(delDep, 0);

        // Delete existing parameters
        String delParam =
            "delete from STFTestParameter where stf_test_id=" + expectedId;
        stmt.addExpectedUpdate(delParam, 0);

        // Add p1 to the parameter table
        final int p1Id = 3;
        // p1 resolves to ID 3 and is linked as (2, 3). p2 below resolves to 4 and is linked as (2,
        // 4).
        addTestParameter(stmt, expectedId, p1, p1Id);

        // Add p2 to the parameter table
        final int p2Id = 4;
        addTestParameter(stmt, expectedId, p2, p2Id);

        tst.save(stmt, lab);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getParameter() with missing parameter.
     */
    public void testGetParamUnknown()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // The parameter is created but never added to the test.
        STFParameter param = createParameter(true, "param", 0);

        // getParameter() returns null for a name the test does not hold. The mock is never passed
        // to the test.
        assertNull("Shouldn't have gotten missing parameter",
                   tst.getParameter(param.getName()));

        stmt.close();
        stmt.verify();
    }

    /**
     * Test technically flawed getParameter() call.
     */
    public void testGetParamBad()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // Type 0 is given to the parameter. The lookup below still finds it, since the test only
        // uses the name to find it.
        STFParameter param = createParameter(true, "param", 0);
        tst.add(param);

        // The lookup by name returns an object equal to the one added.
        assertEquals("Should have gotten unknown parameter",
                     param, tst.getParameter(param.getName()));

        stmt.close();
        stmt.verify();
    }

    /**
     * Test getParameter().
     */
    public void testGetParam()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        STFParameter param = createParameter(true, "param", 2);
        tst.add(param);

        // Parameters are found by name among those passed to add().
        STFParameter p2 = tst.getParameter(param.getName());

        assertEquals("Didn't get parameter", param, p2);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test DB constructor with missing name or version, or a missing test.
     */
    public void testDBConstructorBad()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();

        String testName = "dbTest";
        String version = "0.0";

        try {
            // The database constructor checks name and version and throws DOMProdTestException
            // when either is null, before anything is scripted on the mock.
            new STFTest(stmt, null, null);
            fail("Shouldn't have fetched test with null name and version");
        } catch (DOMProdTestException dpte) { }

        try {
            new STFTest(stmt, null, "0.0");
            fail("Shouldn't have fetched test with null name");
        } catch (DOMProdTestException dpte) { }

        try {
            new STFTest(stmt, "dbTest", null);
            fail("Shouldn't have fetched test with null version");
        } catch (DOMProdTestException dpte) { }

        // Scripts the lookup of test dbTest at version 0.0 with -1 for both IDs. The constructor
        // must then throw SQLException.
        STFSQLUtil.addSTFTestQuery(stmt, "dbTest", "0.0", -1, -1, null);

        try {
            new STFTest(stmt, "dbTest", "0.0");
            fail("Shouldn't have fetched missing test");
        } catch (SQLException se) { }

        stmt.close();
        stmt.verify();
    }

    /**
     * Test DB constructor.
     */
    public void testDBConstructorGood()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        String testName = "dbTest";
        String version = "0.0";

        // These must match the 123 and 456 passed to addSTFTestQuery below, since they appear in
        // the parameter query and in the asserts.
        final int testId = 123;
        final int testTypeId = 456;

        STFSQLUtil.addSTFTestQuery(stmt, "dbTest", "0.0", 123, 456, null);

        String paramQry =
            "select p.stf_param_id,p.name,p.description," +
            "p.stf_paramtype_id,p.is_output,p.default_value," +
            "p.min_value,p.max_value" + " from STFTestParameter tp," +
            "STFParameter p where tp.stf_test_id=" + testId +
            " and tp.stf_param_id=p.stf_param_id order by p.stf_param_id";

        // After the test row is read, the constructor runs this join to load the test's parameters
        // ordered by ID. The null result means the test has none.
        stmt.addExpectedQuery(paramQry, "no params", null);

        STFTest tst = new STFTest(stmt, "dbTest", "0.0");

        // No type or ID queries are scripted after construction, yet getId(stmt, lab) is expected
        // to return the loaded ID 123.
        assertEquals("Bad test ID", testId, tst.getId(stmt, lab));
        assertEquals("Bad test ID", testId, tst.getId());
        assertEquals("Bad test type ID", testTypeId, tst.getTypeId());
        assertEquals("Bad test name", "dbTest", tst.getName());
        assertEquals("Bad test version", "0.0", tst.getVersion());
        // The description is expected to be null after loading.
        assertEquals("Bad test description", null, tst.getDescription());

        stmt.close();
        stmt.verify();
    }

    public void testSaveDeps()
        throws DOMProdTestException, IOException, SQLException
    {
        MockStatement stmt = new MockStatement();
        Laboratory lab = FakeUtil.fakeLab(stmt);

        STFTest tst = new STFTest();

        String testName = "foo";
        tst.setName(testName);

        String testVersion = "0.0";
        tst.setVersion(testVersion);

        // Add a couple dependencies
        final String dep1 = "DAQ";
        // add() with a String records a dependency name. add() with an STFParameter (below)
        // records a parameter.
        tst.add(dep1);

        final String dep2 = "FLASHER_BOARD";
        tst.add(dep2);

        // add a parameter
        STFParameter p1 = createParameter(true, "p1", 1);
        tst.add(p1);

        // The type name here is quoted with DOMProdTestUtil.quoteString, while the other tests
        // build the quotes by hand. Either way the resulting string must equal the one STFTest
        // sends.
        String typeQuery =
            "select stf_testtype_id from STFTestType where name=" +
            DOMProdTestUtil.quoteString(testName);
        final int typeId = 1;
        stmt.addExpectedQuery(typeQuery, "getTypeId", new Object[] {
            new Integer(typeId)
        });

        // Get ID and don't lock the table since we have an ID
        String idQuery =
            "select stf_test_id from STFTest" + " where stf_testtype_id=" +
            typeId + " and version='" + testVersion + "'";
        final int expectedId = 2;
        stmt.addExpectedQuery(idQuery, "getId", new Object[] {
            new Integer(expectedId)});

        // Delete existing dependencies
        String delDep =
            "delete from STFTestDependency where stf_test_id=" + expectedId;
        // The save order is: delete dependency links, add each dependency, delete parameter links,
        // add each parameter. The scripts below follow that order.
        stmt.addExpectedUpdate(delDep, 0);

        // add first dependency
        final int d1Id = 4;
        // DAQ resolves to 4 (max 3 plus one) and is linked as (2, 4). FLASHER_BOARD resolves to 5
        // and is linked as (2, 5).
        addTestDependency(stmt, lab, expectedId, dep1, d1Id);

        // add second dependency
        final int d2Id = 5;
        addTestDependency(stmt, lab, expectedId, dep2, d2Id);

        // Delete existing parameters
        String delParam =
            "delete from STFTestParameter where stf_test_id=" + expectedId;
        stmt.addExpectedUpdate(delParam, 0);

        // Add p1 to the parameter table
        final int p1Id = 3;
        // p1 is linked only after all dependency statements and the parameter delete.
        addTestParameter(stmt, expectedId, p1, p1Id);

        tst.save(stmt, lab);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test list() when there are no tests in the database.
     */
    public void testListEmpty()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        // Zero as the base ID, with null lists, scripts a list query that returns no rows.
        STFSQLUtil.addSTFTestList(stmt, "Empty", 0, null, null, null);

        STFTest[] array = STFTest.list(stmt);

        // list() returns an empty array, not null, when there are no rows.
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);

        stmt.close();
        stmt.verify();
    }

    /**
     * Test list() when there are tests in the database.
     */
    public void testListFull()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 111;

        final int[] typeIdList = new int[] { 222, 234, 246 };

        final String[] versionList = new String[] { "1.0", "1.1", "2.0" };

        final String[] descrList = new String[] { "xxx", "yyy", "zzz" };

        MockStatement stmt = new MockStatement();

        // Scripts three rows whose IDs run from baseId: 111, 112 and 113. Each row has the type,
        // version and description at the same index.
        STFSQLUtil.addSTFTestList(stmt, "Full", baseId, typeIdList,
                                  versionList, descrList);

        STFTest[] array = STFTest.list(stmt);

        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows",
                     typeIdList.length, array.length);

        for (int i = 0; i < typeIdList.length; i++) {
            STFTest test = array[i];
            // Row i must get ID baseId + i, and the array keeps the row order.
            assertEquals("Bad test#" + i + " id", baseId + i, test.getId());

            assertEquals("Bad test#" + i + " test type ID",
                         typeIdList[i], test.getTypeId());

            assertEquals("Bad test#" + i + " version",
                         versionList[i], test.getVersion());

            assertEquals("Bad test#" + i + " description",
                         descrList[i], test.getDescription());
        }

        stmt.close();
        stmt.verify();
    }

    public void testCopyExactId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final int typeId = 666;
        final String version = "1.2.3";
        final String description = "description";

        // Scripts a one-row list to get an existing test to copy.
        STFSQLUtil.addSTFTestList(stmt, "Copy", baseId, new int[] { typeId },
                                  new String[] { version },
                                  new String[] { description });

        STFTest[] array = STFTest.list(stmt);

        assertEquals("Bad list length", 1, array.length);

        // Scripts the copy statements with the source's own ID, so the copy is expected to keep ID
        // 555.
        STFSQLUtil.addSTFTestCopy(stmt, array[0].getId(), array[0].getTypeId(),
                                  array[0].getVersion(),
                                  array[0].getDescription());

        // The copy is made with the same type ID as the source.
        STFTest test = array[0].copy(stmt, typeId, false);

        assertEquals("Bad test id", baseId, test.getId());
        assertEquals("Bad test type ID", typeId, test.getTypeId());
        assertEquals("Bad test version", version, test.getVersion());
        assertEquals("Bad test description", description,
                     test.getDescription());

        stmt.close();
        stmt.verify();
    }

    public void testCopyNewId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final int typeId = 666;
        final String version = "5.5";
        final String description = "test description";

        STFSQLUtil.addSTFTestList(stmt, "Copy", baseId, new int[] { typeId },
                                  new String[] { version },
                                  new String[] { description });

        STFTest[] array = STFTest.list(stmt);

        assertEquals("Bad list length", 1, array.length);

        // This copy script also takes baseId + 1 (556) as an extra argument, and the copy is
        // expected to come back with that ID rather than the source's.
        STFSQLUtil.addSTFTestCopy(stmt, array[0].getId(), baseId + 1,
                                  array[0].getTypeId(), array[0].getVersion(),
                                  array[0].getDescription());

        STFTest test = array[0].copy(stmt, typeId, false);

        // The ID changes to 556 while the type, version and description stay those of the source.
        assertEquals("Bad test id", baseId + 1, test.getId());
        assertEquals("Bad test type ID", typeId, test.getTypeId());
        assertEquals("Bad test version", version, test.getVersion());
        assertEquals("Bad test description", description,
                     test.getDescription());

        stmt.close();
        stmt.verify();
    }

    public void testUpdate()
        throws SQLException
    {
        MockStatement stmt = new MockStatement();

        final int baseId = 555;
        final int typeId = 666;
        final String version = "6.6";
        final String description = "test description";

        STFSQLUtil.addSTFTestList(stmt, "Update", baseId, new int[] { typeId },
                                  new String[] { version },
                                  new String[] { description });

        STFTest[] array = STFTest.list(stmt);

        assertEquals("Bad list length", 1, array.length);

        final String newDescription = "newer description";
        // Scripts the statements that change the description of test 555.
        STFSQLUtil.addSTFTestUpdate(stmt, array[0].getId(), newDescription);

        // update() changes the object in place: only the description changes, while ID, type and
        // version stay as listed.
        array[0].update(stmt, newDescription, false);

        assertEquals("Bad test id", baseId, array[0].getId());
        assertEquals("Bad test type ID", typeId, array[0].getTypeId());
        assertEquals("Bad test version", version, array[0].getVersion());
        assertEquals("Bad test description", newDescription,
                     array[0].getDescription());

        stmt.close();
        stmt.verify();
    }

    /**
     * Runs the whole suite with the JUnit text runner, outside a build tool.
     */
    public static final void main(String[] args) {
        TestRunner.run(suite());
    }
}
