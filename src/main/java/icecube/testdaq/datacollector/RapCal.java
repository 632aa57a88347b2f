package icecube.testdaq.datacollector;

/**
 * Translates DOM clock times to UTC.
 */
public interface RapCal {

    /**
     * Translate a DOM clock time to a UTC 0.1 ns clock time.
     *
     * @param domClock DOM clock count (25 ns units)
     * @param atwdData ATWD samples of the hit
     * @return UTC time in 0.1 ns units, -1 on failure
     */
    long translateDomToUTCClock(long domClock, short[] atwdData);
}
