package icecube.testdaq.datacollector;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Translates DOM clock times with two time-calibration records.
 */
public class RapCalImplBSTest
    extends TestCase
{
    /** Baseline 100 and a bipolar pulse crossing the baseline at sample 33.5 + shift. */
    private static int[] waveform(int shift)
    {
        // 48 samples at baseline 100.
        int[] w = new int[48];
        Arrays.fill(w, 100);
        int[] pulse = { 200, 400, 600, 300, -100, -400 };
        // Sample 30 + shift + 3 is 300 (200 above baseline) and the next is -100 (200 below), so
        // the crossing falls halfway, at 33.5 + shift.
        System.arraycopy(pulse, 0, w, 30 + shift, pulse.length);
        return w;
    }

    private static TimeCalibRecord record(final long dorTx, final long domRx,
                                          final long gpsSec, final long gpsSync)
    {
        return new TimeCalibRecord() {
            public String getDomId() { return "0123456789ab"; }
            public long getDorTXTime() { return dorTx; }
            // Each receive or transmit is 100 after its pair.
            public long getDorRXTime() { return dorTx + 100; }
            public int[] getDorWaveform() { return waveform(0); }
            public long getDomRXTime() { return domRx; }
            public long getDomTXTime() { return domRx + 100; }
            // The DOM pulse is one sample later than the DOR's.
            public int[] getDomWaveform() { return waveform(1); }
            public byte getGpsQualityByte() { return (byte) ' '; }
            public long getGpsSeconds() { return gpsSec; }
            public long getDorGpsSyncTime() { return gpsSync; }
        };
    }

    /**
     * DOR-DOM offsets (0.1 ns) -737750 at DOM time 1259375 and -738750 at 11260375, the DOM
     * pulse one sample (500) later than the DOR's; GPS second 100 at DOR clock 0, 101 at
     * 20000000 (offset 1e12).
     */
    public void testTranslate()
    {
        TimeCalibRecord t1 = record(1000, 5000, 100, 0);
        // 20000 DOR ticks and 40004 DOM ticks after t1, one GPS second later.
        TimeCalibRecord t2 = record(21000, 45004, 101, 20000000);

        RapCal dor = new RapCalImplBS(t1, t2, false);
        // 250 * 25039 + (-737750 - 1000 * 5000375 / 10001000)
        assertEquals(5521501L, dor.translateDomToUTCClock(25039, null));
        // 45041 - 25039 = 20002 DOM ticks later gives 5000000 more.
        assertEquals(10521501L, dor.translateDomToUTCClock(45041, null));

        RapCal utc = new RapCalImplBS(t1, t2, true);
        // The same time as the DOR-clock result plus the 1e12 GPS offset.
        assertEquals(1000005521501L, utc.translateDomToUTCClock(25039, null));
    }
}
