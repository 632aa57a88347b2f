/*
 * Counts the test and result additions and deletions reported by the torture threads; the four
 * counters are updated only through synchronized methods, so concurrent threads don't lose
 * increments, and dump prints them once.
 */
package icecube.daq.db.app;

/**
 * STFTorture statistics class
 */
class Stats
{
    private int numTestsAdded;
    private int numResultsAdded;
    private int numTestsDeleted;
    private int numResultsDeleted;

    synchronized void addedResult()
    {
        numResultsAdded++;
    }

    synchronized void addedTest()
    {
        numTestsAdded++;
    }

    synchronized void deletedResult()
    {
        numResultsDeleted++;
    }

    synchronized void deletedTest()
    {
        numTestsDeleted++;
    }

    /**
     * Not synchronized; it is called from the constructor after polling has shown that no thread
     * is still alive.
     */
    void dump()
    {
        System.out.println("Added " + numTestsAdded + " tests and " +
                           numResultsAdded + " results" +
                           ", deleted " + numTestsDeleted + " tests and " +
                           numResultsDeleted + " results");
    }
}
