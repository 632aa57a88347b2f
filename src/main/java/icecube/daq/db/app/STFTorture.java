/*
 * Stress-tests the STF test and result database code from several threads at once. The constructor
 * parses the options and inserts a fake laboratory, technician, main board and DOM. It then starts
 * numThreads TortureThreads, which share this object's tests and results lists and its Random, and
 * polls until all of them have ended. Each thread opens its own Connection and Statement from the
 * shared STFRun and, for numReps steps, adds or deletes a randomly chosen test or result, counting
 * every step in a shared Stats. Afterwards cleanStatic removes the leftover results, tests and
 * fake objects, and the counts are printed.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.Product;
import icecube.daq.db.domprodtest.Technician;
import icecube.daq.db.stftest.STFResult;
import icecube.daq.db.stftest.STFRun;
import icecube.daq.db.stftest.STFSchemaParser;
import icecube.daq.db.stftest.STFTest;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class runs various add/delete STFTest and STFResult methods
 * to try to detect concurrency bugs.
 */
public final class STFTorture
{
    /**
     * Steps each thread performs unless -r gives another count.
     */
    private static final int DEFAULT_REPS = 100;

    /**
     * Threads started unless -t gives another count.
     */
    private static final int DEFAULT_THREADS = 2;

    private int numReps = DEFAULT_REPS;
    private int numThreads = DEFAULT_THREADS;
    /**
     * Long.MIN_VALUE marks that no -s seed was given, so the Random keeps its default seeding; an
     * explicit seed equal to Long.MIN_VALUE is treated the same as no seed.
     */
    private long randomSeed = Long.MIN_VALUE;

    /**
     * Shared by every thread for every random choice; since threads interleave their calls, even a
     * fixed seed can lead to different choices per thread from run to run.
     */
    private java.util.Random random;
    private Laboratory lab;
    private Technician tech;
    private MainBoardProduct mainBd;
    private DOMProduct dom;
    /**
     * STFTest objects saved and not yet deleted; addResult, addTest and deleteTest synchronize on
     * this list itself.
     */
    private ArrayList tests;
    /**
     * STFResult objects saved and not yet deleted; addResult and deleteResult synchronize on this
     * list, and cleanStatic deletes whatever remains.
     */
    private ArrayList results;

    /**
     * Worker that drives the shared STFTorture state; every instance gets the same STFTorture,
     * STFRun and Stats, and names are "T0", "T1", and so on.
     */
    static class TortureThread
        extends Thread
    {
        private STFRun run;
        private Stats stats;
        private final STFTorture stfTorture;

        TortureThread(STFTorture stfTorture, String name, STFRun run, Stats stats)
            throws DOMProdTestException, IOException, SQLException
        {
            super(name);

            this.stfTorture = stfTorture;
            this.run = run;
            this.stats = stats;
        }

        /**
         * An SQLException only ends this thread with a stack trace; the other threads and the
         * constructor's cleanup carry on.
         */
        public void run()
        {
            try {
                torture();
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }

        /**
         * While tests is empty a step adds a test, and while results is empty it adds a result;
         * otherwise one of four actions is chosen at random. Stats counts the chosen action even
         * when the helper printed an error and returned early. Example: one thread, empty lists,
         * numReps 3 gives add test, add result, then a random action.
         */
        private void torture()
            throws SQLException
        {
            // Each thread takes its own Connection and Statement, so no Statement is used by two
            // threads.
            Connection conn = run.getConnection();
            Statement stmt = run.getStatement(conn);

            try {
                for (int i = 0; i < stfTorture.numReps; i++) {
                    if (stfTorture.tests.size() == 0) {
                        // always add test first if no tests exist
                        stfTorture.addTest(stmt);
                        stats.addedTest();
                    } else if (stfTorture.results.size() == 0) {
                        // always add result next if no results exist
                        stfTorture.addResult(stmt, run);
                        stats.addedResult();
                    } else switch (stfTorture.random.nextInt(4)) {
                        // add test, add result, delete test or delete result
                        case 0:
                            stfTorture.addTest(stmt);
                            stats.addedTest();
                            break;
                        case 1:
                            stfTorture.addResult(stmt, run);
                            stats.addedResult();
                            break;
                        case 2:
                            stfTorture.deleteTest(stmt);
                            stats.deletedTest();
                            break;
                        case 3:
                            stfTorture.deleteResult(stmt);
                            stats.deletedResult();
                            break;
                        default:
                            System.err.println("BOGUS");
                            break;
                    }
                }
            } finally {
                // Statement is closed before its Connection; close errors are ignored so they
                // cannot hide an exception from the loop.
                try {
                    stmt.close();
                } catch (SQLException se) {
                    // ignore errors
                }
                try {
                    conn.close();
                } catch (SQLException se) {
                    // ignore errors
                }
            }
        }
    }

    /**
     * The whole run, from setup through cleanup and the stats report, happens inside this
     * constructor.
     */
    private STFTorture(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        processArgs(args);

        random = new java.util.Random();
        if (randomSeed != Long.MIN_VALUE) {
            random.setSeed(randomSeed);
        }

        // Cleared before setup so that cleanStatic, run from the finally block, skips any object
        // whose creation failed.
        lab = null;
        tech = null;
        mainBd = null;
        dom = null;

        STFRun run = new STFRun();

        Connection conn = run.getConnection();
        Statement stmt = run.getStatement(conn);

        Stats stats = new Stats();

        try {
            // create Laboratory for testing
            final int fakeLabMin = 1900000000;
            final int fakeLabMax = 1999999999;

            int labId = Laboratory.create(stmt, "FAKE", 'F',
                                          fakeLabMin, fakeLabMax);
            lab = new Laboratory(stmt, labId);

            // create Technician for testing
            int techId = Technician.create(stmt, lab, "FAKE");
            tech = new Technician(stmt, techId);

            // create MainBoardProduct for testing
            mainBd = MainBoardProduct.create(stmt, lab, "76543210");

            // create DOMProduct for testing
            String fakeDOMSerial = "XX401P0001";
            // The DOM is tied to the main board by its id, which is why cleanStatic deletes the
            // DOM before the main board.
            dom = DOMProduct.create(stmt, lab, tech, mainBd.getId(),
                                    fakeDOMSerial);

            // Created only after all fake objects exist; if setup throws earlier these stay null
            // and cleanStatic's null checks skip them.
            tests = new ArrayList();
            results = new ArrayList();

            // Lab and technician names are set on the shared run before any thread calls run.save.
            run.setLaboratory(lab.getName());
            run.setTechnician(tech.getName());

            // create threads
            Thread[] thread = new Thread[numThreads];
            for (int i = 0; i < numThreads; i++) {
                // All threads are built before any starts, so a constructor failure leaves no
                // thread running.
                thread[i] = new TortureThread(this, "T" + i, run, stats);
            }

            System.out.println("Waiting for threads");

            // start threads
            for (int i = 0; i < numThreads; i++) {
                thread[i].start();
            }

            // wait for all threads to finish
            boolean oneAlive = true;
            // Polls with yield rather than join; the loop ends only once isAlive is false for
            // every thread.
            while (oneAlive) {
                Thread.yield();

                oneAlive = false;
                for (int i = 0; i < thread.length; i++) {
                    oneAlive |= thread[i].isAlive();
                }
            }
        } finally {
            // Runs even if setup throws, removing whatever fake objects and leftover tests and
            // results were created.
            cleanStatic(stmt);
        }

        // Closed only after cleanStatic, which still needs the statement.
        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore errors
        }
        try {
            conn.close();
        } catch (SQLException se) {
            // ignore errors
        }
        try {
            run.close();
        } catch (SQLException se) {
            // ignore errors
        }

        // Reached only if setup succeeded; an exception from the try block propagates before the
        // counts are printed.
        stats.dump();
    }

    /**
     * Saves one result for a random test against either the main board or the DOM, with equal
     * odds. The test is chosen under the tests lock, the result XML is built by FakeResultString
     * and saved through run.save, and each STFResult in the returned list is recorded.
     */
    private void addResult(Statement stmt, STFRun run)
    {
        Product prod;
        if (random.nextInt(2) == 0) {
            prod = mainBd;
        } else {
            prod = dom;
        }

        STFTest test;
        synchronized (tests) {
            int numTests = tests.size();
            // A missing test is reported and the call returns without saving anything.
            if (numTests == 0) {
                System.err.println("addResult called but no tests found");
                return;
            }

            int num = random.nextInt(numTests);
            test = (STFTest) tests.get(num);
        }

        String resultXML = FakeResultString.get(stmt, test, prod);

        // Fixed temperature passed to every save.
        double fakeTemp = 12.34;

        ArrayList rList;
        try {
            // A save failure is reported and nothing is added to results.
            rList = run.save(resultXML, false, fakeTemp);
        } catch (DOMProdTestException dpte) {
            System.err.println("Couldn't save result");
            dpte.printStackTrace();
            return;
        }

        // The lock is held while the whole returned list is scanned so other threads see its
        // results appear together.
        synchronized (results) {
            Iterator rIter = rList.iterator();
            while (rIter.hasNext()) {
                Object obj = rIter.next();
                // Exceptions inside the list are printed but do not stop the remaining entries
                // from being recorded.
                if (obj instanceof Exception) {
                    ((Exception) obj).printStackTrace();
                } else if (obj instanceof STFResult) {
                    results.add(obj);
                } else {
                    System.err.println("Unknown result object " +
                                       obj.getClass().getName() + ": " + obj);
                }
            }
        }
    }

    /**
     * Parses a fake test document, saves it under the fake lab and records it; setting test to
     * null marks a failed parse or save, so only a test that passed both steps reaches the list.
     */
    private void addTest(Statement stmt)
    {
        String testXML = FakeTestString.get();

        STFTest test;
        try {
            test = STFSchemaParser.parse(testXML);
        } catch (Exception ex) {
            System.err.println("Couldn't parse testXML\n" + testXML);
            ex.printStackTrace();
            test = null;
        }

        if (test != null) {
            try {
                test.save(stmt, lab);
            } catch (Exception ex) {
                System.err.println("Couldn't save test " + test);
                ex.printStackTrace();
                test = null;
            }

            if (test != null) {
                synchronized (tests) {
                    tests.add(test);
                }
            }
        }
    }

    /**
     * Delete all fake static DB objects.
     *
     * @param stmt database Statement
     */
    private void cleanStatic(Statement stmt)
    {
        // Deletes in dependency order: results, then tests, then DOM, main board, technician and
        // lab. Each failure is reported and the next deletion still runs. Runs after the threads
        // end, so the lists are read without locking.
        if (results != null && results.size() > 0) {
            Iterator iter = results.iterator();
            while (iter.hasNext()) {
                STFResult result = (STFResult) iter.next();

                try {
                    result.delete(stmt);
                } catch (SQLException se) {
                    System.err.println("Failed to delete result " + result);
                    se.printStackTrace();
                }
            }
        }

        if (tests != null && tests.size() > 0) {
            Iterator iter = tests.iterator();
            while (iter.hasNext()) {
                STFTest test = (STFTest) iter.next();

                try {
                    test.delete(stmt);
                } catch (SQLException se) {
                    System.err.println("Failed to delete test " + test);
                    se.printStackTrace();
                }
            }
        }

        if (dom != null) {
            try {
                deleteDOM(stmt, dom);
            } catch (SQLException se) {
                System.err.println("Failed to delete DOM " + dom);
                se.printStackTrace();
            }
        }

        if (mainBd != null) {
            try {
                deleteMainBoard(stmt, mainBd);
            } catch (SQLException se) {
                System.err.println("Failed to delete MainBoard " + mainBd);
                se.printStackTrace();
            }
        }

        if (tech != null) {
            try {
                deleteTechnician(stmt, tech);
            } catch (SQLException se) {
                System.err.println("Failed to delete technician " +
                                   tech.getName());
                se.printStackTrace();
            }
        }

        if (lab != null) {
            try {
                deleteLaboratory(stmt, lab);
            } catch (SQLException se) {
                System.err.println("Failed to delete laboratory " +
                                   lab.getName());
                se.printStackTrace();
            }
        }
    }

    private static final void deleteDOM(Statement stmt, DOMProduct dom)
        throws SQLException
    {
        // The assembly id is looked up before any row is deleted, since it is needed for the first
        // two deletes.
        int assemId = dom.getAssemblyId(stmt);

        String delA = "delete from Assembly where assem_id=" + assemId;
        stmt.executeUpdate(delA);

        String delAP = "delete from AssemblyProduct where assem_id=" + assemId;
        stmt.executeUpdate(delAP);

        // The DOM's own Product row goes last, after its Assembly and AssemblyProduct rows.
        String delP = "delete from Product where prod_id=" + dom.getId();
        stmt.executeUpdate(delP);
    }

    /**
     * Delete Laboratory object from database
     *
     * @param stmt database Statement
     * @param lab Laboratory to delete
     */
    private static final void deleteLaboratory(Statement stmt, Laboratory lab)
        throws SQLException
    {
        // Only the Laboratory row is deleted; the technician and products that reference it are
        // removed earlier by cleanStatic.
        String del;

        // delete from Laboratory table
        del = "delete from Laboratory where lab_id=" + lab.getId();
        stmt.executeUpdate(del);
    }

    /**
     * Delete DOMMainBoard object from database
     *
     * @param stmt database Statement
     * @param mainBd main board to delete
     */
    private static final void deleteMainBoard(Statement stmt,
                                              MainBoardProduct mainBd)
        throws SQLException
    {
        String del;

        // delete from AssemblyProduct table
        del = "delete from AssemblyProduct where prod_id=" + mainBd.getId();
        stmt.executeUpdate(del);

        // delete from Product table
        del = "delete from Product where prod_id=" + mainBd.getId();
        stmt.executeUpdate(del);
    }

    /**
     * Removes a random result from the list and deletes it from the database while holding the
     * results lock, so no other thread can pick the same result. On a failed delete the result is
     * already off the list, so cleanStatic does not retry it.
     */
    private void deleteResult(Statement stmt)
    {
        synchronized (results) {
            int numResults = results.size();
            if (numResults == 0) {
                System.err.println("deleteResult called but no results found");
                return;
            }

            int num = random.nextInt(numResults);
            STFResult result = (STFResult) results.remove(num);

            try {
                result.delete(stmt);
            } catch (SQLException se) {
                System.err.println("Failed to delete result " + result);
                se.printStackTrace();
            }
        }
    }

    /** 
     * Delete Technician object from database
     *
     * @param stmt database Statement
     * @param tech Technician to delete
     */
    private static final void deleteTechnician(Statement stmt,
                                               Technician tech)
        throws SQLException
    {
        String del;

        // delete from Technician table
        del = "delete from Technician where tech_id=" + tech.getId();
        stmt.executeUpdate(del);
    }

    /**
     * Same pattern as deleteResult for tests: a random test is removed from the list and deleted
     * in the database under the tests lock, and a failed delete is only reported.
     */
    private void deleteTest(Statement stmt)
    {
        synchronized (tests) {
            int numTests = tests.size();
            if (numTests == 0) {
                System.err.println("deleteTest called but no tests found");
                return;
            }

            int num = random.nextInt(numTests);
            STFTest test = (STFTest) tests.remove(num);

            try {
                test.delete(stmt);
            } catch (SQLException se) {
                System.err.println("Failed to delete test " + test);
                se.printStackTrace();
            }
        }
    }

    /**
     * Choose values based on command-line arguments
     * @param args command-line arguments
     */
    private void processArgs(String[] args)
    {
        boolean usage = false;

        for (int i = 0; i < args.length; i++) {
            // Only the first two characters are examined, so "-r" and "-repetitions" are
            // equivalent; a dash option with another letter is ignored.
            if (args[i].length() < 2 || args[i].charAt(0) != '-') {
                System.err.println("Unknown keyword '" + args[i] + "'");
                usage = true;
            } else if (args[i].charAt(1) == 'r') {
                // The option's value is the next argument, so i is advanced past it; a missing
                // value stops the scan.
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for" +
                                       " '-r(epetitions)'");
                    usage = true;
                    break;
                }

                // A bad number is reported but parsing continues, so all errors are printed before
                // exiting.
                try {
                    numReps = Integer.parseInt(args[i]);
                } catch (NumberFormatException nfe) {
                    System.err.println("Bad number of repetitions '" +
                                       args[i] + "': " + nfe.getMessage());
                    usage = true;
                }
            } else if (args[i].charAt(1) == 's') {
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for" +
                                       " '-s(eedRandom)'");
                    usage = true;
                    break;
                }

                try {
                    randomSeed = Long.parseLong(args[i]);
                } catch (NumberFormatException nfe) {
                    System.err.println("Bad random seed '" +
                                       args[i] + "': " + nfe.getMessage());
                    usage = true;
                }
            } else if (args[i].charAt(1) == 't') {
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for" +
                                       " '-t(hreads)'");
                    usage = true;
                    break;
                }

                try {
                    numThreads = Integer.parseInt(args[i]);
                } catch (NumberFormatException nfe) {
                    System.err.println("Bad number of threads '" +
                                       args[i] + "': " + nfe.getMessage());
                    usage = true;
                }
            }
        }

        // Any error exits with status 1 before any database work starts.
        if (usage) {
            System.err.println("Usage: " + this.getClass().getName() +
                               " [-r(epetitions) numReps]" +
                               " [-s(eedRandom) seedNum]" +
                               " [-t(hreads) numThreads]");
            System.exit(1);
        }
    }

    /**
     * All work is done by the constructor; the instance is not kept.
     */
    public static final void main(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        new STFTorture(args);
    }
}
