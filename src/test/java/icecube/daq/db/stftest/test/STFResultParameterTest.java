/*
 * Exercises STFResultParameter.list against a MockStatement that is primed with the exact SQL text
 * list() must issue and the rows it should get back. Each test builds the same join query for one
 * result id, calls list(), checks the parameters read from the returned Iterator, then closes and
 * verifies the mock so that a missing or differing query fails the test. The three cases cover no
 * rows, one row read as a scalar, and several rows for one parameter read as an array.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.test.MockResultSet;
import icecube.daq.db.domprodtest.test.MockStatement;
import icecube.daq.db.stftest.STFResultParameter;

import java.sql.SQLException;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the STFResultParameter class
 */
public class STFResultParameterTest
    extends TestCase
{
    /**
     * Constructor
     *
     * @param name test name
     */
    public STFResultParameterTest(String name)
    {
        super(name);
    }

    /**
     * Initialization
     *
     * @return <tt>TestSuite</tt> containing all
     *         <tt>STFResultParameterTest</tt> tests
     */
    public static Test suite()
    {
        return new TestSuite(STFResultParameterTest.class);
    }

    /**
     * Test an empty result set.
     */
    public void testListNone()
        throws DOMProdTestException, SQLException
    {
        // The id appears only in the WHERE clause, so the mock matches the query only if list()
        // embeds this value verbatim.
        final int resultId = 111;

        MockStatement stmt = new MockStatement();
        // Must equal list()'s SQL character for character; the ORDER BY ending in value_index
        // keeps all rows of one parameter next to each other and in index order.
        final String qry =
            "select p.name,p.stf_paramtype_id,p.is_output,rp.value" +
            " from STFResultParameter rp,STFParameter p" +
            " where rp.stf_result_id=" + resultId +
            " and rp.stf_param_id=p.stf_param_id" +
            " order by rp.stf_result_id,rp.stf_param_id,rp.value_index";
        // A null row array stands for a query that yields no rows, so list() must hand back an
        // iterator that is already exhausted.
        stmt.addExpectedQuery(qry, "NoParams", null);

        Iterator iter = STFResultParameter.list(stmt, resultId);
        assertFalse("List wasn't empty", iter.hasNext());

        // verify all expected calls were made
        stmt.close();
        stmt.verify();
    }

    /**
     * Test that one scalar parameter is returned.
     */
    public void testListScalar()
        throws DOMProdTestException, SQLException
    {
        final int resultId = 111;

        final String paramName = "Param";
        final int paramType = 1;

        final String paramVal = "true";

        MockStatement stmt = new MockStatement();
        final String qry =
            "select p.name,p.stf_paramtype_id,p.is_output,rp.value" +
            " from STFResultParameter rp,STFParameter p" +
            " where rp.stf_result_id=" + resultId +
            " and rp.stf_param_id=p.stf_param_id" +
            " order by rp.stf_result_id,rp.stf_param_id,rp.value_index";

        // One row in the column order of the select: name, type id, is_output flag, value.
        Object[] rs = new Object[] {
            paramName, new Integer(paramType), Boolean.FALSE, paramVal
        };

        stmt.addExpectedQuery(qry, "NoParams", rs);

        Iterator iter = STFResultParameter.list(stmt, resultId);
        assertTrue("List was empty", iter.hasNext());

        STFResultParameter param = (STFResultParameter)iter.next();
        assertEquals("Bad name", paramName, param.getName());
        assertEquals("Bad type", paramType, param.getType());
        assertFalse("Bad isOutput", param.isOutput());

        assertEquals("Bad value", paramVal, param.getValue());
        // A parameter built from a single row is a scalar, so getValues() must throw
        // DOMProdTestException instead of returning a one-element iterator.
        try {
            param.getValues();
            fail("Shouldn't be able to getValues() from scalar");
        } catch (DOMProdTestException dpte) {
            // exception is expected
        }

        // verify all expected calls were made
        stmt.close();
        stmt.verify();
    }

    /**
     * Test that one array parameter is returned.
     */
    public void testListArray()
        throws DOMProdTestException, SQLException
    {
        final int resultId = 111;

        final String paramName = "Param";
        final int paramType = 6;
        final String[] paramVals = new String[] { "123", "456", "789" };

        // Three rows share name, type and output flag and differ only in value, which list() must
        // fold into one array parameter instead of three scalars.
        MockResultSet rs = new MockResultSet("ArrayParam");
        for (int v = 0; v < paramVals.length; v++) {
            rs.addActualRow(new Object[] {
                paramName, new Integer(paramType), Boolean.TRUE, paramVals[v]
            });
        }

        MockStatement stmt = new MockStatement();
        final String qry =
            "select p.name,p.stf_paramtype_id,p.is_output,rp.value" +
            " from STFResultParameter rp,STFParameter p" +
            " where rp.stf_result_id=" + resultId +
            " and rp.stf_param_id=p.stf_param_id" +
            " order by rp.stf_result_id,rp.stf_param_id,rp.value_index";
        // This overload takes a prebuilt MockResultSet because the query must return several rows.
        stmt.addExpectedQuery(qry, rs);

        Iterator iter = STFResultParameter.list(stmt, resultId);
        assertTrue("List was empty", iter.hasNext());

        STFResultParameter param = (STFResultParameter)iter.next();
        assertEquals("Bad name", paramName, param.getName());
        assertEquals("Bad type", paramType, param.getType());
        assertTrue("Bad isOutput", param.isOutput());

        // The mirror of the scalar case: an array parameter rejects getValue().
        try {
            param.getValue();
            fail("Shouldn't be able to getValue() from array");
        } catch (DOMProdTestException dpte) {
            // exception is expected
        }

        // Records which expected values came back, so a repeat fails inside the loop and a missing
        // one fails after it; the order of getValues() is not checked.
        boolean[] sawVal = new boolean[paramVals.length];
        for (int v = 0; v < paramVals.length; v++) {
            sawVal[v] = false;
        }

        Iterator vIter = param.getValues();
        while (vIter.hasNext()) {
            final String pVal = (String)vIter.next();

            boolean found = false;
            for (int v = 0; v < paramVals.length; v++) {
                if (paramVals[v].equals(pVal)) {
                    assertFalse("Saw param " + param.getName() +
                                " value twice", sawVal[v]);
                    sawVal[v] = true;
                    found = true;
                    break;
                }
            }

            assertTrue("Didn't see param " + param.getName() +
                       " value", found);
        }

        // Catches dropped values, e.g. if only "123" and "456" came back, sawVal[2] stays false
        // and this assertion fails.
        for (int v = 0; v < paramVals.length; v++) {
            assertTrue("Didn't see param " + param.getName() +
                       " value", sawVal[v]);
        }

        // verify all expected calls were made
        stmt.close();
        stmt.verify();
    }

    /**
     * Runs the suite with the text runner when started from the command line.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
