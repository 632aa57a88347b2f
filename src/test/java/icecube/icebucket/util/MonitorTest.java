/*
 * AccumulationMonitor sums what it measures until reset; SimpleRateMonitor is built with a ring
 * depth of 2, and its first measure only sets the start time.
 */
package icecube.icebucket.util;

import junit.framework.TestCase;

/**
 * AccumulationMonitor and SimpleRateMonitor.
 */
public class MonitorTest
    extends TestCase
{
    public void testMonitors()
        throws Exception
    {
        AccumulationMonitor acc = new AccumulationMonitor();
        acc.measure(5);
        acc.measure(7);
        assertEquals(12, acc.getTotal());
        acc.reset();
        assertEquals(0, acc.getTotal());

        SimpleRateMonitor rate = new SimpleRateMonitor(2);
        rate.measure(1000);                     // start time only
        Thread.sleep(200);
        rate.measure(100);
        float r = rate.getRate();               // 100 per >= 200 ms
        // 100 over at least 200 ms is at most 500 per second; the lower bound of 50 allows the
        // sleep to overrun up to 2 s.
        assertTrue("rate " + r, r > 50.0F && r <= 500.0F);

        // depth 2: the 100 drops out of the ring buffer
        Thread.sleep(20);
        rate.measure(0);
        Thread.sleep(20);
        rate.measure(0);
        // After two zero measures, both ring slots hold 0, so the rate is exactly 0.
        assertEquals(0.0F, rate.getRate(), 0.0F);

        rate.timingReset();
        assertEquals(0.0F, rate.getRate(), 0.0F);
    }
}
