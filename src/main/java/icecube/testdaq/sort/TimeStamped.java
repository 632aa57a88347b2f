package icecube.testdaq.sort;

/**
 * A record that is ordered by its time stamp.
 */
public interface TimeStamped extends Comparable
{
    /**
     * @return the record's time, in 0.1 ns units; -1 if not time calibrated.
     */
    long getNumericalTime();
}
