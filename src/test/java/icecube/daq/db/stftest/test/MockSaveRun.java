/*
 * Run double for result-saving tests: a test calls setResults and setExpectedNumSaved first,
 * MockResult.save increments the counter through addSaved, and verify then checks the static
 * MockRun expectations and the final count.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Fake Run object.
 */
class MockSaveRun
    extends MockRun
{
    /**
     * resultList stays null until setResults is called; the two counters start at zero.
     */
    private ArrayList resultList = null;
    private int expectedSaved = 0;
    private int numSaved = 0;

    MockSaveRun()
        throws DOMProdTestException, IOException, SQLException
    {
    }

    public void addSaved()
    {
        numSaved++;
    }

    /**
     * xmlStr is ignored; the list given to setResults comes back unchanged, or null if none was
     * set.
     */
    public ArrayList getResults(String xmlStr)
        throws DOMProdTestException
    {
        return resultList;
    }

    public void setExpectedNumSaved(int num)
    {
        expectedSaved = num;
    }

    public void setResults(ArrayList list)
    {
        resultList = list;
    }

    public void verify()
    {
        verifyStatic();

        // A mismatch, such as 3 expected and 2 saved, throws Error and not an assertion failure.
        if (expectedSaved != numSaved) {
            throw new Error("Expected " + expectedSaved + " saved results," +
                            " got " + numSaved);
        }
    }
}
