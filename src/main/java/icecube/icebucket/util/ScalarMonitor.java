/*
 * Declares a receiver of integer measurements with two reset calls.
 */
package icecube.icebucket.util;

public interface ScalarMonitor
{
    /**
     * Shared instance that ignores every call, usable wherever a monitor is required but nothing
     * should be recorded.
     */
    ScalarMonitor NULL_MONITOR
        = new ScalarMonitor()
        {
            public void measure( int value )
            {
                //nop
            }

            public void reset()
            {
                //nop
            }

            public void timingReset()
            {
                //nop
            }
        };

    void measure( int value );
    void reset();
    void timingReset();
}
