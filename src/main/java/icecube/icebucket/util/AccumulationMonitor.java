package icecube.icebucket.util;

/**
 * <code>AccumulationMonitor</code> simply measures a total. Reported calls to <code>measure()</code>
 * are added to an internal total. This value can be retrived via <code>getTotal()</code>.
 */
public class AccumulationMonitor
    implements ScalarMonitor
{
    private int total;

    /**
     * Accumulates a sum of the measurements recorded.
     *
     * @param value A value to add to the total.
     */
    public void measure( int value )
    {
        // Plain int addition, so a large enough total wraps around silently instead of failing.
        total += value;
    }

    /** This method does nothing. */
    public void timingReset()
    {
        //nop
    }

    /** Reset the total count to zero. */
    public void reset()
    {
        total = 0;
    }

    /**
     * Gets the accumulated total of all the input received.
     *
     * @return The value of the accumulated total.
     */
    public int getTotal()
    {
        return total;
    }
}
