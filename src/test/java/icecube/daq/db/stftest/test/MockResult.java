/*
 * Test result whose save does no database work and only bumps the owning MockSaveRun's tally, so a
 * test can count how many results were handed to save.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.stftest.STFResult;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Fake test result.
 */
class MockResult
    extends STFResult
{
    private MockSaveRun run;

    MockResult(MockSaveRun run, String name, String xml)
    {
        super(name, xml);

        this.run = run;
    }

    /**
     * Every argument is ignored; each call adds exactly one to run's saved count.
     */
    public void save(Statement stmt, Laboratory lab, int techId, int bmjId,
                     boolean isDOMTest, double temp)
        throws DOMProdTestException, SQLException
    {
        // keep a tally of how many results were saved
        run.addSaved();
    }
}
