package icecube.testdaq.sort;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import junit.framework.TestCase;

/**
 * Runs Sort on a file of four DOMs' hits written out of time order.
 */
public class SortRunTest
    extends TestCase
{
    private static final int DOMS = 4;
    private static final int HITS = 7000;
    /**
     * Length, type 3, DOM id, a zero long and the time fill the first 32 bytes; the rest are
     * zeros.
     */
    private static final int LEN = 52;

    /**
     * With a 1 MiB memory limit the last records are still in the input buffer when the
     * limit is reached; they must be sorted too.
     */
    public void testSortAtMemoryLimit()
        throws Exception
    {
        File in = File.createTempFile("hits", ".dat");
        File out = new File(in.getPath() + ".sorted");
        in.deleteOnExit();
        out.deleteOnExit();

        // blocks of 500 hits per DOM; each DOM's hits in time order, the DOMs interleaved
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(in));
        for (int k = 0; k < HITS; k += 500) {
            for (int j = 0; j < DOMS; j++) {
                // The DOM that goes first shifts by one with each block.
                int d = (k / 500 + j) % DOMS;
                for (int i = k; i < k + 500; i++) {
                    dos.writeInt(LEN);
                    dos.writeInt(3);
                    dos.writeLong(0x0123456789a0L + d);
                    dos.writeLong(0L);
                    // Each DOM's times rise, but a whole block of one DOM comes before earlier
                    // hits of the others. For example, DOM 1's time 1000 is written after DOM 0's
                    // 1996000.
                    dos.writeLong(i * 4000L + d * 1000L);
                    dos.write(new byte[LEN - 32]);
                }
            }
        }
        dos.close();

        // 4 * 7000 * 52 = 1456000 bytes, more than 1 MiB (1048576).
        Sort.main(new String[] { in.getPath(), out.getPath(), "-t", "1" });

        assertEquals(DOMS * HITS * LEN, out.length());
        DataInputStream dis = new DataInputStream(new FileInputStream(out));
        long last = -1;
        for (int n = 0; n < DOMS * HITS; n++) {
            assertEquals(LEN, dis.readInt());
            // Type, DOM id and the zero long, which puts the time at byte 24.
            dis.skipBytes(20);
            long t = dis.readLong();
            assertTrue("record " + n + " out of order", t >= last);
            last = t;
            dis.skipBytes(LEN - 32);
        }
        dis.close();
    }
}
