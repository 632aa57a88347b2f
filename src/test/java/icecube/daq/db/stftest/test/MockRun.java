package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Technician;
import icecube.daq.db.domprodtest.test.FakeUtil;
import icecube.daq.db.domprodtest.test.MockConnection;
import icecube.daq.db.domprodtest.test.MockDOMProdTestDB;
import icecube.daq.db.domprodtest.test.MockStatement;
import icecube.daq.db.stftest.STFRun;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * STF run which hands out queued mock statements.
 */
class MockRun
    extends STFRun
{
    /** statements handed out by getStatement(), in order */
    private static ArrayList stmtQueue = new ArrayList();

    /** laboratory given to the next runs (set by prepare()) */
    private static Laboratory preparedLab;
    /** technician given to the next runs (set by prepare()) */
    private static Technician preparedTech;

    /**
     * Create a mock run.
     */
    MockRun()
        throws DOMProdTestException, IOException, SQLException
    {
        super(MockDOMProdTestDB.fakeProperties());

        // The lab and technician are copied only if prepare() ran before this constructor. A run
        // built earlier keeps neither.
        if (preparedLab != null) {
            set(preparedLab, preparedTech);
        }
    }

    /**
     * Queue a statement for getStatement().
     *
     * @param stmt mock statement
     */
    static void addActualStatement(MockStatement stmt)
    {
        stmtQueue.add(stmt);
    }

    public Connection getConnection()
    {
        return new MockConnection();
    }

    public Statement getStatement(Connection conn)
        throws SQLException
    {
        if (stmtQueue.size() == 0) {
            // This is an SQLException, not an Error, so running out of statements reaches the code
            // under test as an ordinary database failure.
            throw new SQLException("No statements remaining");
        }

        // The conn argument is ignored, and statements come out in the order they were queued.
        return (Statement) stmtQueue.remove(0);
    }

    /**
     * Forget all queued statements and prepared objects.
     */
    static void initStatic()
    {
        stmtQueue.clear();
        preparedLab = null;
        preparedTech = null;
    }

    /**
     * Give the following runs laboratory #3 (IDs 1-1000) and a technician.
     */
    static void prepare()
        throws DOMProdTestException
    {
        // This statement is never queued, so getStatement never returns it and verifyStatic does
        // not look at it.
        MockStatement stmt = new MockStatement("Prepare");
        preparedLab = FakeUtil.fakeLab(stmt, 3, 1, 1000);
        preparedTech = FakeUtil.fakeTech(stmt, preparedLab);
    }

    /**
     * Verify that all queued statements were used.
     */
    static void verifyStatic()
    {
        if (stmtQueue.size() != 0) {
            // Only the count is checked; the expectations inside each statement are not verified
            // here.
            throw new Error(stmtQueue.size() + " statement(s) not used");
        }
    }
}
