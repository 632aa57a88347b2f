package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSet;
import icecube.daq.domhub.common.DOMSocketChannel;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DOMStatusList;
import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.common.UnknownChannelTypeException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * DOMHub's DOM settings, DOM sets and streams, called through RMI as the client commands call
 * them, against the DOMs of the device stand-in (stubs/dorsim.py); the streams are read from
 * their ports and their records parsed as the stand-in writes them. Each stream is asked for
 * twice, as a user runs a command again: the second replaces the first.
 */
public class DOMHubStreamTest
    extends TestCase
{
    /**
     * The reservation that every test here uses.
     */
    private static final byte RES = 1;
    private static final String DOM_A = "0123456789ab";
    private static final String DOM_B = "0123456789ac";
    private static final String DOM_C = "00000000abcd";
    private static final String DOM_D = "00000000abce";

    /**
     * Static, so the power cycle runs once per JVM and not once per test. Tests therefore inherit
     * the DOM states earlier tests left, which ready() adjusts.
     */
    private static boolean poweredUp;
    private DOMHubCom dhc;

    public DOMHubStreamTest(String name)
    {
        super(name);
    }

    /**
     * The first test of this JVM powers the stand-in's DOMs down and up through DOMHub, which
     * brings them into domapp.
     */
    protected void setUp()
        throws Exception
    {
        dhc = DOMHubRun.getDOMHub();
        if (!poweredUp) {
            dhc.powerDownAllChannels();
            dhc.powerUpAllChannels();
            poweredUp = true;
        }
    }

    /** Reserves a DOM with RES and puts it in run state st if it is not there. */
    private void ready(String domID, byte st)
        throws Exception
    {
        // reserveDOM returns the DOM's current run state, so the change is asked for only when it
        // differs.
        if (dhc.reserveDOM(domID, RES).getDOMRunState() != st) {
            assertEquals(st, dhc.chgDOMRunState(domID, RES, st).getDOMRunState());
        }
    }

    /**
     * Fails once the deadline has passed; the read loops call it on each pass.
     */
    private static void before(long deadline)
    {
        assertTrue("timed out", System.currentTimeMillis() < deadline);
    }

    private static DataInputStream connect(DOMSocketChannel ch)
        throws IOException
    {
        Socket s = new Socket(ch.getHost(), ch.getPort());
        // A stalled stream fails the test after 15 s instead of hanging it.
        s.setSoTimeout(15000);
        return new DataInputStream(s.getInputStream());
    }

    /** A hit or monitor record: a u16 length, itself included, leads it. */
    private static ByteBuffer readRecord(DataInputStream in)
        throws IOException
    {
        // readUnsignedShort has already taken the two length bytes. The array holds the whole
        // record, and the rest is read in from offset 2.
        byte[] rec = new byte[in.readUnsignedShort()];
        in.readFully(rec, 2, rec.length - 2);
        ByteBuffer bb = ByteBuffer.wrap(rec);
        // Writes the length back, so buffer offsets match the record as sent.
        bb.putShort(0, (short) rec.length);
        return bb;
    }

    /** After closeServerChannel the client reads what is left, then the end of the stream. */
    private void closeAndSeeEnd(String domID, byte type, DataInputStream in)
        throws Exception
    {
        // Drains what was sent before the close until read returns -1. A missing end of stream
        // fails on the 15 s timeout.
        dhc.closeServerChannel(domID, RES, type);
        byte[] buf = new byte[4096];
        while (in.read(buf) >= 0) {
            // what was sent before the close
        }
        in.close();
    }

    /**
     * A data channel asked for and never connected (TestDataChNoConnect) is
     * replaced by the next; the hits read follow the format set while the stream runs
     * (TestSetEngFormat), and closing the channel ends the stream.
     */
    public void testDataFormatAndStream()
        throws Exception
    {
        ready(DOM_A, (byte) 4);
        // This first data channel is never connected; the next request must replace it.
        assertEquals(5000, dhc.getServerChannel(DOM_A, RES, (byte) 1).getPort());
        DataInputStream in = connect(dhc.getServerChannel(DOM_A, RES, (byte) 1));
        ByteBuffer hit = readRecord(in);
        // The short after the length is the record type.
        assertEquals(2, hit.getShort(2));

        DataFmtConfig fmt = new DataFmtConfig(DOM_A);
        // One-byte ATWD samples; channel 2 gets 0 samples.
        fmt.setNumFADCSamples(255);
        int[] nsamp = {32, 128, 0, 16};
        for (int i = 0; i < 4; i++) {
            fmt.setChanSampleSize(1, i);
            fmt.setChanNumSamples(nsamp[i], i);
        }
        assertTrue(dhc.configureDataFmt(RES, fmt));
        // Hits in the old format may still be queued, so records are skipped until one carries 255
        // at byte 5.
        long deadline = System.currentTimeMillis() + 10000;
        while (hit.get(5) != (byte) 255) {
            before(deadline);
            hit = readRecord(in);
        }
        // 32 and 128 one-byte samples in ATWD channels 0 and 1, 16 in channel 3
        assertEquals(0xd1, hit.get(6) & 0xff);
        assertEquals(0x90, hit.get(7) & 0xff);
        // 16 + 2 * 255 FADC bytes + 32 + 128 + 16 ATWD bytes = 702.
        assertEquals(16 + 2 * 255 + 32 + 128 + 16, hit.limit());
        closeAndSeeEnd(DOM_A, (byte) 1, in);
    }

    /** TestDataThroughput reads the data streams of two DOMs. */
    public void testDataThroughputTwoDOMs()
        throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tool reports only on stdout, so stdout is captured and restored in the finally
        // block.
        System.setOut(new PrintStream(out, true));
        try {
            new DataThroughputTh("localhost", 2, 1, 2).run();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().indexOf("Using 2 DOMs") >= 0);
        Matcher m = Pattern.compile("Total throughput: (\\d+) ").matcher(out.toString());
        assertTrue(out.toString(), m.find());
        assertTrue(Long.parseLong(m.group(1)) > 0);
    }

    /**
     * Once the monitor intervals are set (TestSetMonitorIntervals, in 40 MHz DOM
     * clock ticks) the monitor stream carries hardware (0xC8) and configuration (0xCA) records.
     */
    public void testMonitorIntervalsAndStream()
        throws Exception
    {
        ready(DOM_C, (byte) 4);
        // 40000000 ticks at 40 MHz is 1 s for both intervals. The 1.2 s sleep lets one interval
        // pass before the stream is asked for.
        assertTrue(dhc.configureMonitorIntervals(DOM_C, RES, 40000000L, 40000000L));
        Thread.sleep(1200);
        // This first monitor channel is replaced by the next request.
        dhc.getServerChannel(DOM_C, RES, (byte) 2);
        DataInputStream in = connect(dhc.getServerChannel(DOM_C, RES, (byte) 2));
        boolean hw = false;
        boolean conf = false;
        long deadline = System.currentTimeMillis() + 25000;
        while (!hw || !conf) {
            before(deadline);
            int type = readRecord(in).getShort(2);
            hw |= type == 0xc8;
            conf |= type == 0xca;
            // Any record type other than these two fails the test.
            assertTrue(type == 0xc8 || type == 0xca);
        }
        closeAndSeeEnd(DOM_C, (byte) 2, in);
    }

    /**
     * TestTCalibChannel's records are 326 bytes: a little-endian header (326, 201,
     * DOM id), the DOR's 292-byte time-calibration record, 22 bytes of sync GPS.
     */
    public void testTCalibStream()
        throws Exception
    {
        // Only a reservation here; the run state is whatever earlier tests left.
        dhc.reserveDOM(DOM_C, RES);
        dhc.getServerChannel(DOM_C, RES, (byte) 3);
        DataInputStream in = connect(dhc.getServerChannel(DOM_C, RES, (byte) 3));
        // 12-byte header + 292-byte DOR record + 22 GPS bytes = 326. Byte 304 (12 + 292) starts
        // the GPS part.
        byte[] rec = new byte[326];
        in.readFully(rec);
        ByteBuffer bb = ByteBuffer.wrap(rec).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(326, bb.getShort(0));
        assertEquals(201, bb.getShort(2));
        // The DOM id in hex, read as a little-endian long.
        assertEquals(Long.parseLong(DOM_C, 16), bb.getLong(4));
        assertEquals(292, bb.getShort(12));
        // Bytes 16 and 24 are the DOR record's bytes 4 and 12, its transmit and receive times.
        assertTrue("DOR rx after tx", bb.getLong(24) > bb.getLong(16));
        assertEquals(1, rec[304]);
        closeAndSeeEnd(DOM_C, (byte) 3, in);
    }

    /**
     * The proxy channel of a DOM in iceboot passes text both ways; a data stream and
     * an unknown channel type are refused.
     */
    public void testProxyChannel()
        throws Exception
    {
        // Iceboot is run state 2.
        ready(DOM_B, (byte) 2);
        try {
            // Data streams need domapp.
            dhc.getServerChannel(DOM_B, RES, (byte) 1);
            fail("data stream from iceboot");
        } catch (InvalidRunStateException e) {
            // domapp only
        }
        try {
            dhc.getServerChannel(DOM_B, RES, (byte) 9);
            fail("channel type 9");
        } catch (UnknownChannelTypeException e) {
            // types 1-4
        }
        // The first proxy channel is replaced by the second.
        dhc.getServerChannel(DOM_B, RES, (byte) 4);
        DOMSocketChannel ch = dhc.getServerChannel(DOM_B, RES, (byte) 4);
        Socket s = new Socket(ch.getHost(), ch.getPort());
        // A command line whose answer includes the DOM's id.
        s.getOutputStream().write("domid type crrf type\r\n".getBytes());
        DataInputStream in = new DataInputStream(s.getInputStream());
        s.setSoTimeout(15000);
        String answer = "";
        while (answer.indexOf(DOM_B) < 0) {
            // Reads byte by byte until the id shows up; the 15 s timeout ends a silent channel.
            answer += (char) in.readByte();
        }
        closeAndSeeEnd(DOM_B, (byte) 4, in);
    }

    /** The HV read back after TestEnablePmtHv is its DAC 3300; off, no dark counts. */
    public void testPmtHv()
        throws Exception
    {
        ready(DOM_A, (byte) 4);
        dhc.enablePmtHv(DOM_A, RES, 3300);
        DOMConfig cfg = dhc.configureDOM(RES, new DOMConfig(DOM_A));
        // The HV read back equals the DAC value set.
        assertEquals(3300, cfg.getValue("PMT_HV_DAC"));
        assertTrue(cfg.getValue("SPE_RATE") > 0);
        dhc.disablePmtHv(DOM_A, RES);
        assertEquals(0, dhc.configureDOM(RES, new DOMConfig(DOM_A)).getValue("SPE_RATE"));
    }

    /**
     * A DOM set is defined once, reserved and put in a run state as a whole, and
     * removed once.
     */
    public void testDOMSets()
        throws Exception
    {
        DOMSet set = new DOMSet("pair1");
        set.addDOM(DOM_C);
        set.addDOM(DOM_D);
        dhc.defineDOMSet(set);
        try {
            dhc.defineDOMSet(set);
            fail("defined twice");
        } catch (IllegalArgumentException e) {
            // names are unique
        }
        // The list holds all four DOMs, not only the set's two, so the loop below filters by id.
        assertEquals(4, dhc.reserveDOMSet("pair1", (byte) 2).getDOMCount());
        DOMStatusList dsl = dhc.chgDOMSetRunState("pair1", (byte) 2, (byte) 2);
        for (int i = 0; i < dsl.getDOMCount(); i++) {
            DOMStatus st = dsl.getDOMStatus(i);
            if (st.getDOMID().equals(DOM_C) || st.getDOMID().equals(DOM_D)) {
                // C and D are now reserved under 2, not RES.
                assertEquals(2, st.getReservation());
                assertEquals(2, st.getDOMRunState());
            }
        }
        // Leaves the set's DOMs back in domapp.
        dhc.chgDOMSetRunState("pair1", (byte) 2, (byte) 4);
        dhc.removeDOMSet("pair1");
        try {
            dhc.removeDOMSet("pair1");
            fail("removed twice");
        } catch (IllegalArgumentException e) {
            // gone
        }
    }
}
