/*
 * Static helpers that queue on a MockStatement the SQL text and canned rows expected when STF
 * parameters and STF tests are copied, listed, looked up or updated. The copy helpers queue a
 * table lock, one or two max-id probes, an insert and an unlock, in that order. The list helpers
 * turn parallel arrays into one result row per index, with ids counting up from baseId. The update
 * helpers queue a single update expected to affect one row. String values go through
 * DOMProdTestUtil.quoteString, except in addSTFTestQuery, which wraps them in plain single quotes.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.test.MockResultSet;
import icecube.daq.db.domprodtest.test.MockStatement;

/**
 * STF SQL utility methods
 */
public abstract class STFSQLUtil
{
    /**
     * Overload for a copy that keeps the same id: it passes id as both oldId and newId.
     */
    public static final void addSTFParameterCopy(MockStatement stmt, int id,
                                                 String name,
                                                 String description,
                                                 int typeId, boolean isOutput,
                                                 String defVal, String minVal,
                                                 String maxVal)
    {
        addSTFParameterCopy(stmt, id, id, name, description, typeId, isOutput,
                            defVal, minVal, maxVal);
    }

    public static final void addSTFParameterCopy(MockStatement stmt, int oldId,
                                                 int newId, String name,
                                                 String description,
                                                 int typeId, boolean isOutput,
                                                 String defVal, String minVal,
                                                 String maxVal)
    {
        // The lock is queued first and "unlock tables" last, so the id probes and the insert sit
        // between them.
        stmt.addExpectedUpdate("lock tables STFParameter write", 1);

        // The bounds of this probe are oldId to oldId, so it only asks whether oldId is already
        // taken.
        final String exactQry = "select max(stf_param_id)" +
            " from STFParameter where stf_param_id>=" + oldId +
            " and stf_param_id<=" + oldId;
        // When oldId equals newId, the exact probe returns no row, so oldId is free and is used.
        // Otherwise the exact probe returns oldId, and a second probe from oldId to
        // Integer.MAX_VALUE returns newId - 1. For example, oldId 5 and newId 8 give probe results
        // 5 and then 7, and the insert uses 8.
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "TestExact", (Object[]) null);
        } else {
            stmt.addExpectedQuery(exactQry, "TestNotExact", new Object[] {
                    new Integer(oldId) });
            final String qry = "select max(stf_param_id)" +
                " from STFParameter where stf_param_id>=" + oldId +
                " and stf_param_id<=" + Integer.MAX_VALUE;
            stmt.addExpectedQuery(qry, "TestMaxId", new Object[] {
                    new Integer(newId - 1) });
        }

        // isOutput is written as the literal 1 or 0. There is no space between the closing column
        // list and "values".
        final String ins =
            "insert into STFParameter(stf_param_id,name,description," +
            "stf_paramtype_id,is_output,default_value,min_value,max_value)" +
            "values(" +
            newId + "," + DOMProdTestUtil.quoteString(name) + "," +
            DOMProdTestUtil.quoteString(description) + "," + typeId + "," +
            (isOutput ? "1," : "0,") + DOMProdTestUtil.quoteString(defVal) +
            "," + DOMProdTestUtil.quoteString(minVal) + "," +
            DOMProdTestUtil.quoteString(maxVal) + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    public static final void addSTFParameterList(MockStatement stmt,
                                                 String queryName, int baseId,
                                                 String[] nameList,
                                                 String[] descrList,
                                                 int[] typeIdList,
                                                 boolean[] isOutputList,
                                                 String[] defValList,
                                                 String[] minValList,
                                                 String[] maxValList)
    {
        final String sel =
            "select stf_param_id,name,description,stf_paramtype_id,is_output" +
            ",default_value,min_value,max_value from STFParameter order by" +
            " name,stf_paramtype_id";

        final String resultName = queryName + "ParamList";
        // A null nameList queues the select with no row. Otherwise the loop is bounded by
        // typeIdList.length, so typeIdList must be non-null and every other array must be at least
        // that long.
        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, (Object[]) null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);
            Object[] objs = new Object[8];
            for (int i = 0; i < typeIdList.length; i++) {
                // Ids are sequential from baseId: a baseId of 10 with three entries gives rows 10,
                // 11 and 12.
                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                objs[2] = descrList[i];
                objs[3] = new Integer(typeIdList[i]);
                // The boolean flag becomes Integer 1 or 0, matching the is_output column.
                objs[4] = new Integer(isOutputList[i] ? 1 : 0);
                objs[5] = defValList[i];
                objs[6] = minValList[i];
                objs[7] = maxValList[i];

                mockRs.addActualRow(objs);
            }
            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    public static final void addSTFParameterUpdate(MockStatement stmt, int id,
                                                   String description,
                                                   int typeId, String defVal,
                                                   String minVal, String maxVal)
    {
        // Only description, type id and the default, min and max values are updated. The name and
        // is_output are left out, and one affected row is expected.
        final String upd = "update STFParameter set description=" +
            DOMProdTestUtil.quoteString(description) +
            ",stf_paramtype_id=" + typeId +
            ",default_value=" + DOMProdTestUtil.quoteString(defVal) +
            ",min_value=" + DOMProdTestUtil.quoteString(minVal) +
            ",max_value=" + DOMProdTestUtil.quoteString(maxVal) +
            " where stf_param_id=" + id;
        stmt.addExpectedUpdate(upd, 1);
    }

    public static final void addSTFTestCopy(MockStatement stmt, int id,
                                            int typeId, String version,
                                            String description)
    {
        addSTFTestCopy(stmt, id, id, typeId, version, description);
    }

    /**
     * Same lock, probe, insert and unlock sequence as the parameter copy, applied to STFTest and
     * its stf_test_id column.
     */
    public static final void addSTFTestCopy(MockStatement stmt, int oldId,
                                            int newId, int typeId,
                                            String version, String description)
    {
        stmt.addExpectedUpdate("lock tables STFTest write", 1);

        final String exactQry = "select max(stf_test_id)" +
            " from STFTest where stf_test_id>=" + oldId +
            " and stf_test_id<=" + oldId;
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "TestExact", (Object[]) null);
        } else {
            stmt.addExpectedQuery(exactQry, "TestNotExact", new Object[] {
                    new Integer(oldId) });
            final String qry = "select max(stf_test_id)" +
                " from STFTest where stf_test_id>=" + oldId +
                " and stf_test_id<=" + Integer.MAX_VALUE;
            stmt.addExpectedQuery(qry, "TestMaxId", new Object[] {
                    new Integer(newId - 1) });
        }

        final String ins = "insert into STFTest(stf_test_id,stf_testtype_id," +
            "version,description)values(" + newId + "," + typeId + "," +
            DOMProdTestUtil.quoteString(version) + "," +
            DOMProdTestUtil.quoteString(description) + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    public static final void addSTFTestList(MockStatement stmt,
                                            String queryName, int baseId,
                                            int[] typeIdList,
                                            String[] versionList,
                                            String[] descrList)
    {
        // Rows are expected in stf_testtype_id then version order. A null typeIdList queues the
        // select with no row, and otherwise the loop is bounded by typeIdList.length.
        final String sel =
            "select stf_test_id,stf_testtype_id,version,description from" +
            " STFTest order by stf_testtype_id,version";

        final String resultName = queryName + "TestList";
        if (typeIdList == null) {
            stmt.addExpectedQuery(sel, resultName, (Object[]) null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);
            Object[] objs = new Object[4];
            for (int i = 0; i < typeIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(typeIdList[i]);
                objs[2] = versionList[i];
                objs[3] = descrList[i];

                mockRs.addActualRow(objs);
            }
            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    public static final void addSTFTestQuery(MockStatement stmt, String testName,
                                             String version, int testId,
                                             int testTypeId,
                                             String description)
    {
        // testName and version go inside literal single quotes rather than through quoteString, so
        // the queued text must be built the same way.
        final String tstQry =
            "select t.stf_test_id,t.stf_testtype_id,t.description" +
            " from STFTest t,STFTestType tt" +
            " where tt.name='" + testName +
            "' and tt.stf_testtype_id=t.stf_testtype_id" +
            " and t.version='" + version + "'";
        // A negative testId queues a query that returns no row. Any other value returns a row of
        // test id, test type id and description, in the selected column order.
        if (testId < 0) {
            stmt.addExpectedQuery(tstQry, "bad DB constructor",
                                  (Object[]) null);
        } else {
            stmt.addExpectedQuery(tstQry, "good DB constructor",
                                  new Object[] { new Integer(testId),
                                                 new Integer(testTypeId),
                                                 description });
        }
    }

    public static final void addSTFTestUpdate(MockStatement stmt, int id,
                                               String description)
    {
        // Only the description is changed, and one affected row is expected.
        final String upd = "update STFTest set description=" +
            DOMProdTestUtil.quoteString(description) +
            " where stf_test_id=" + id;
        stmt.addExpectedUpdate(upd, 1);
    }
}
