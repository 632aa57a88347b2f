/*
 * Extends ScalarMonitor with a float rate query over measurements.
 */
package icecube.icebucket.util;

public interface RateMonitor
    extends ScalarMonitor
{
    float getRate();
}
