package icecube.testdaq.sort.test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Runs SortTest on a time-ordered file of hit bursts.
 */
public class SortTestRunTest
    extends TestCase
{
    /**
     * Captures what SortTest.main prints; System.out is restored in finally even when main throws.
     */
    private static String run(String[] args)
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SortTest.main(args);
        } finally {
            System.setOut(stdout);
        }
        return buf.toString();
    }

    /**
     * An uncalibrated hit, bursts of 10 and 3 hits 0.1 us apart, 9 hits 0.2 us apart, a lone
     * hit, and 12 hits 0.1 us apart with one step back in time, still open at the end.
     */
    public void testCountsAndHistogram()
        throws Exception
    {
        File in = File.createTempFile("sorted", ".dat");
        in.deleteOnExit();
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(in));
        // 37 = 1 uncalibrated hit + 10+3+9+1+12 burst hits + 1 hit a step back.
        long[] times = new long[37];
        times[0] = -1;
        int n = 1;
        long t = 1000000;
        int[][] bursts = { { 10, 1000 }, { 3, 1000 }, { 9, 2000 }, { 1, 0 }, { 12, 1000 } };
        // Bursts start 10,000,000 ticks apart; at 1000 ticks per 0.1 us that is 1 ms.
        for (int b = 0; b < bursts.length; b++, t += 10000000) {
            for (int k = 0; k < bursts[b][0]; k++) {
                times[n++] = t + k * bursts[b][1];
            }
        }
        // One tick before the previous hit, so it is out of order yet still inside the last burst,
        // making it 13 hits.
        times[n] = times[n - 1] - 1;
        n++;
        for (int i = 0; i < n; i++) {
            // Record length 32 = 4+4+8+8+8, the bytes written for each record.
            dos.writeInt(32);
            dos.writeInt(3);
            dos.writeLong(0x0123456789abL);
            dos.writeLong(0L);
            dos.writeLong(times[i]);
        }
        dos.close();

        String out = run(new String[] { in.getPath() });
        assertTrue(out, out.contains("Scanned 37 records"));
        assertTrue(out, out.contains("Found 1 uncalibrated records"));
        assertTrue(out, out.contains("Found 1 records out of time order"));
        assertTrue(out, out.contains("\n3\t0\n"));
        assertTrue(out, out.contains("\n9\t0\n"));
        assertTrue(out, out.contains("\n10\t1\n"));
        assertTrue(out, out.contains("\n13\t1\n"));

        // a 2 us window triggers on the 0.2 us burst too
        out = run(new String[] { in.getPath(), "2" });
        assertTrue(out, out.contains("\n9\t1\n"));
        assertTrue(out, out.contains("\n13\t1\n"));
    }
}
