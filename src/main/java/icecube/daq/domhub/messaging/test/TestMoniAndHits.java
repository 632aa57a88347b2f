/*
 * Runs a timed monitoring and event readout against one DOM through its device file, checking each
 * step's reply. main parses the card, pair, DOM letter and optional settings, truncates two output
 * files, then sends echo, interval, trigger, MUX and format messages through sendDOMAppMsg, which
 * writes a request and polls the same channel for the full reply. During the run it alternates
 * readAllMoniRecs, which writes monitoring bytes to one file, with data requests whose payloads go
 * to the other. Finally it zeroes the intervals and fails unless monitoring data arrived and none
 * appears after a pause.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccGetDataMsg;
import icecube.daq.domhub.messaging.DataAccGetMonitorMsg;
import icecube.daq.domhub.messaging.DataAccSetEngFmtMsg;
import icecube.daq.domhub.messaging.DataAccSetMoniIntervalsMsg;
import icecube.daq.domhub.messaging.DscMuxSelectMsg;
import icecube.daq.domhub.messaging.DscSetTrigModeMsg;
import icecube.daq.domhub.messaging.GetLastErrorStrMsg;
import icecube.daq.domhub.messaging.MsghandEchoMsg;
import icecube.daq.domhub.messaging.NotDOMMsgResponseException;
import icecube.daq.domhub.messaging.UnexpectedMsgStructureException;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Test program for monitoring and hit data collection
 */

public class TestMoniAndHits
{

    public TestMoniAndHits()
    {
        super();
    }


    /**
     * Defaults in seconds for the hardware and configuration monitoring intervals and the run
     * length; usage prints them too.
     */
    public static int hwid = 2;
    public static int cfid = 4;
    public static long dsec = 10L;

    /**
     * Positional arguments: 0 card, 1 pair, 2 DOM letter, 3 moni file, 4 and 5 interval seconds, 6
     * duration seconds, 7 trigger mode, 8-11 sample counts, 12-15 widths, 16 hit file; any invalid
     * value ends in usage, which exits.
     */
    public static void main(String[] args) throws DHDriverException, NotDOMMsgResponseException,
            UnexpectedMsgStructureException, Exception
    {

        // Fewer than three arguments exits through usage before any index is read.
        if (args.length < 3) usage();
        int icard = new Integer(args[0]).intValue();
        int ipair = new Integer(args[1]).intValue();
        String domArg = args[2];
        char dom = '?';
        // Only a, A, b or B is accepted; anything else leaves '?' and exits.
        if (domArg.equals("a") || domArg.equals("A")) dom = 'A';
        if (domArg.equals("b") || domArg.equals("B")) dom = 'B';
        if (dom == '?') usage();

        String moni_out_file = "moni.out";
        if (args.length > 3) moni_out_file = args[3];
        System.out.println("Opening monitoring output file " + moni_out_file + "...");
        RandomAccessFile moniOut = new RandomAccessFile(moni_out_file, "rw");
        // Truncating to zero discards output from an earlier run, since rw mode alone would
        // overwrite in place and leave old trailing bytes.
        moniOut.setLength(0);
        FileChannel mofc = moniOut.getChannel();

        // Ticks per second used to convert the second-based intervals; the default configuration
        // interval of 4 s becomes 160,000,000 ticks.
        int clocks_per_sec = 40000000;

        // Intervals are in clock ticks: 2 s gives 80,000,000. The command-line value is in
        // seconds, and an int holds at most about 53 s of ticks.
        int hwival = hwid * clocks_per_sec;
        if (args.length > 4) hwival = new Integer(args[4]).intValue() * clocks_per_sec;

        int cfival = cfid * clocks_per_sec;
        if (args.length > 5) cfival = new Integer(args[5]).intValue() * clocks_per_sec;

        // Duration is kept in milliseconds to compare with currentTimeMillis; the default 10 s
        // gives 10000.
        long duration = dsec * 1000;
        if (args.length > 6) duration = new Long(args[6]).longValue() * 1000;

        int[] nsamps = new int[4];
        int[] widths = new int[4];

        int trigArg = 0;
        if (args.length > 7) trigArg = new Integer(args[7]).intValue();
        if (trigArg != 0 && trigArg != 1 && trigArg != 2) usage();

        byte trigMode = (byte) trigArg;

        for (int ich = 0; ich < 4; ich++)
        {
            // args.length - 8 is how many sample counts were given; with 10 arguments only
            // channels 0 and 1 take values, from args[8] and args[9], and channels 2 and 3 get 0.
            if (ich < args.length - 8)
            {
                nsamps[ich] = new Integer(args[ich + 8]).intValue();
                System.out.println("nsamps[" + ich + "] == " + nsamps[ich]);
                if (nsamps[ich] != 0 && nsamps[ich] != 16 && nsamps[ich] != 32 && nsamps[ich] != 64 && nsamps[ich] != 128) usage();
            }
            else
                nsamps[ich] = 0;
            // Widths start at args[12], so they need more than 12 arguments; channels without one
            // default to 1.
            if (ich < args.length - 12)
            {
                widths[ich] = new Integer(args[ich + 12]).intValue();
                if (widths[ich] != 1 && widths[ich] != 2) usage();
            }
            else
                widths[ich] = 1;
        }

        String hits_out_file = "hits.out";
        if (args.length > 16) hits_out_file = args[16];
        System.out.println("Opening PMT data file " + hits_out_file + "...");
        RandomAccessFile hitsOut = new RandomAccessFile(hits_out_file, "rw");
        hitsOut.setLength(0);
        FileChannel hofc = hitsOut.getChannel();

        System.out.println("Testing card " + icard + ", pair " + ipair + ", DOM " + dom + "...");
        System.out.println("Trig mode = " + trigMode);
        System.out.println("Samps = " + nsamps[0] + ", " + nsamps[1] + ", " + nsamps[2] + ", " + nsamps[3]);
        System.out.println("Wids  = " + widths[0] + ", " + widths[1] + ", " + widths[2] + ", " + widths[3]);

        int msgSize = 20;

        // One random payload is made here and reused for every echo.
        byte myEchoArray[] = randomArray(msgSize);

        // The device path joins card, pair and DOM letter; card 0, pair 1, DOM A gives
        // /dev/dhc0w1dA.
        String fName = "/dev/dhc" + icard + "w" + ipair + "d" + dom;
        RandomAccessFile RAF = new RandomAccessFile(fName, "rw");
        FileChannel dd = RAF.getChannel();
        System.out.println("File name for driver is " + fName);

        // Do some preliminary tests.
        int MAX_RETRIES = 200;
        int NECHOS = 30;
        System.out.println("Running " + NECHOS + " echo messages....");

        ByteBuffer rbuf = ByteBuffer.allocate(8092);

        // Each echo must come back as a reply that decodes to MsghandEchoMsg or the cast throws;
        // the returned payload is not compared.
        for (int iecho = 0; iecho < NECHOS; iecho++)
        {
            MsghandEchoMsg myEchoMsg = new MsghandEchoMsg(myEchoArray);
            MsghandEchoMsg myEchoResponse = (MsghandEchoMsg)sendDOMAppMsg(dd, rbuf, myEchoMsg);
            System.out.print(".");
        }

        System.out.println("\nPreliminary echo tests passed (" + NECHOS + " trials).");

        System.out.println("Reading out all currently existing events...");
        // Records left from before the run are drained here and written to the moni file but kept
        // out of bytecount.
        int nb = readAllMoniRecs(dd, rbuf, mofc);
        System.out.println("*** Read " + nb + " bytes of monitoring data.");

        System.out.println("Configuring monitor generation intervals...");
        configure_intervals(dd, rbuf, hwival, cfival);


        System.out.println("Setting trigger mode...");

        DscSetTrigModeMsg trigSelectMsg = new DscSetTrigModeMsg(trigMode);
        DscSetTrigModeMsg trigSelectMsg_reply = (DscSetTrigModeMsg)sendDOMAppMsg(dd, rbuf, trigSelectMsg);
        // A status other than 1 aborts the run, printing the reply.
        if (trigSelectMsg_reply.getMsgStatus() != 1) throw new Exception("DscSetTrigModeMsg failed:\n"
                + trigSelectMsg_reply);
        System.out.println("Trigger mode set ok.");

        System.out.println("Setting channel 3 MUX source...");
        DscMuxSelectMsg dmsm = new DscMuxSelectMsg((byte) 0);
        DscMuxSelectMsg dmsm_reply = (DscMuxSelectMsg)sendDOMAppMsg(dd, rbuf, dmsm);
        if (dmsm_reply.getMsgStatus() != 1) throw new Exception("DscMuxSelectMsg failed:\n"
                + dmsm_reply);
        System.out.println("Channel 3 MUX source message ok.");

        System.out.println("Configuring engineering event format...");
        int numADC = 0;
        // The format is built from numADC and the per-channel widths and sample counts parsed
        // above.
        DataAccSetEngFmtMsg dasefm = new DataAccSetEngFmtMsg(DataAccSetEngFmtMsg.SetFormat(numADC, widths, nsamps));
        DataAccSetEngFmtMsg dasefm_reply = (DataAccSetEngFmtMsg)sendDOMAppMsg(dd, rbuf, dasefm);
        if (dasefm_reply.getMsgStatus() != 1) throw new Exception("DataAccSetEngFmtMsg failed:\n"
                + dasefm_reply);
        System.out.println("Configure of engineering event format ok.");

        System.out.println("Waiting for DOM to accumulate monitoring records...");
        // This read is written to file but is not added to bytecount either.
        nb = readAllMoniRecs(dd, rbuf, mofc);
        System.out.println("*** Read " + nb + " bytes of monitoring data.");

        int bytecount = 0;
        long start = System.currentTimeMillis();
        long dtnow;
        long totbytes = 0L;
        // dtnow is taken once per pass, so the loop test and the rate printed below share the same
        // elapsed time.
        while ((dtnow = System.currentTimeMillis() - start) < duration)
        {
            nb = readAllMoniRecs(dd, rbuf, mofc);
            bytecount += nb;
            // totbytes counts monitoring and event bytes together, so the printed rate covers
            // both.
            totbytes += nb;
            if (nb != 0) System.out.println("*** Read " + nb + " bytes of monitoring data");

            // Now fetch a DOM event.
            DataAccGetDataMsg dagdm = new DataAccGetDataMsg();
            DataAccGetDataMsg dagdm_reply = (DataAccGetDataMsg)sendDOMAppMsg(dd, rbuf, dagdm);
            if (dagdm_reply.getMsgStatus() != 1) throw new Exception("DataAccGetDataMsg failed:\n"
                    + dagdm_reply);
            int neb = dagdm_reply.getMsgData().remaining();
            totbytes += neb;
            // Bytes per millisecond times 1000 gives bytes per second: 50000 bytes after 2000 ms
            // prints 25000. A zero elapsed time prints UNDEF instead of dividing by zero.
            String r = (dtnow == 0) ? "UNDEF" : "" + (int) ((((float) totbytes) / ((float) dtnow)) * 1000.0);
            System.out.println("+++ Read " + neb + " bytes of engineering event data (" + r + "B/sec)");
            // Empty payloads skip the write, so the hit file holds only event data.
            if (neb != 0) hofc.write(dagdm_reply.getMsgData());
        }

        // Test zeroing interval.
        System.out.println("Zeroing monitor generation intervals...");
        // With both intervals at zero the DOM should stop producing monitoring records, which the
        // final check relies on.
        configure_intervals(dd, rbuf, 0, 0);

        nb = readAllMoniRecs(dd, rbuf, mofc);
        bytecount += nb;
        System.out.println("*** Read " + nb + " bytes of monitoring data.");

        // bytecount only includes reads from the timed loop and the drain just above.
        if (bytecount == 0) throw new Exception("dude, should really have gotten some monitoring records.");

        System.out.println("Seeing if DOM makes extraneous moni records...");
        try
        {
            // The pause gives the DOM time to produce any records it still would before the last
            // drain; an interrupt only cuts the wait short.
            Thread.sleep(1000);
        }
        catch(Exception e)
        {
        }

        System.out.println("Reading out data that was collected... (should be none)");

        // A null channel makes readAllMoniRecs count the bytes without writing them.
        int nb1 = readAllMoniRecs(dd, rbuf, null);
        if (nb1 != 0) throw new Exception("um, something didn't work if there are monitoring records left over after setting intervals to zero.");

        System.out.println("Test completed successfully.");
        hofc.close();
        mofc.close();
        hitsOut.close();
        moniOut.close();

    } // end main

    // Requests one batch of monitoring data and writes it to fc (if given); returns the byte count
    private static int readAllMoniRecs(FileChannel dd, ByteBuffer rbuf, FileChannel fc) throws Exception
    {
        DataAccGetMonitorMsg dagmm = new DataAccGetMonitorMsg();
        DataAccGetMonitorMsg dagmmReply = null;
        try
        {
            dagmmReply = (DataAccGetMonitorMsg)sendDOMAppMsg(dd, rbuf, dagmm);
        }
        catch(DHDriverException d)
        {
            d.printStackTrace();
        }
        int dataSize = dagmmReply.getMsgData().remaining();
        // Status is checked only when the reply carries data; an empty reply returns 0 whatever
        // its status.
        if (dataSize != 0)
        {
            if (fc != null) fc.write(dagmmReply.getMsgData());
            if (dagmmReply.getMsgStatus() != 1)
            {
                System.out.println("Nonzero status... fetching DOM error...");
                // On a bad status the DOM's last error string is fetched into a separate buffer
                // and printed, then the method still throws with the original status.
                GetLastErrorStrMsg m = new GetLastErrorStrMsg(3);
                ByteBuffer mbb = ByteBuffer.allocate(4096);
                try
                {
                    GetLastErrorStrMsg reply = (GetLastErrorStrMsg)sendDOMAppMsg(dd, mbb, m);
                    try
                    {
                        System.out.println("Message string was " + reply.getErrorString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch(DHDriverException d)
                {
                    d.printStackTrace();
                }
                throw new Exception("Bad DOM message status (" + dagmmReply.getMsgStatus() + ")");
            }
            return dataSize;
        }
        return dataSize;
    }

    /**
     * Intervals arrive in clock ticks as computed in main; the reply must decode as
     * DataAccSetMoniIntervalsMsg or the cast throws, but its status is not examined.
     */
    private static void configure_intervals(FileChannel dd, ByteBuffer rbuf, int hwareIval, int confIval) throws Exception
    {
        System.out.println("Setting hwival " + hwareIval + ", cfival " + confIval);
        DataAccSetMoniIntervalsMsg setival = DataAccSetMoniIntervalsMsg.getDataAccSetMoniIntervalsMsg(hwareIval, confIval);

        DataAccSetMoniIntervalsMsg resp = (DataAccSetMoniIntervalsMsg)sendDOMAppMsg(dd, rbuf, setival);
    }

    public static void usage()
    {
        System.out.println("Usage: TestMoniAndHits <card> <pair> <dom> [monifile] [hwisec] [cfisec] [duration]\\\n"
                + "\t[trig] [s1] [s2] [s3] [s4] [n1] [n2] [n3] [n4] [hitfile]\n" + "\t(<dom> is A|B)\n"
                + "optional monifile default is moni.out\n" + "optional hwisec is HW interval in sec, default " + hwid
                + " sec\n" + "optional swisec is HW interval in sec, default " + cfid + " sec\n"
                + "optional duration is " + dsec + " seconds\n"
                + "optional trig is 0 (testpat), 1 (cpu) , 2 (disc); default is 0\n"
                + "optional sX is 0, 16, 32, 64, 128; nX is 1 or 2\n"
                + "optional hitfile = output file for hit data\n");
        // Exiting the JVM here means main never continues past an invalid argument.
        System.exit(-1);
    }

    private static void showByteBuffer(ByteBuffer bb)
    {
        System.out.println("mark " + bb.mark() + ", position " + bb.position () + ", limit "
                + bb.limit() + ", capacity " + bb.capacity());
        for (int i = 0; i < bb.limit(); i++)
        {
            char c = ' ';
            if (bb.get(i) > ' ' && bb.get(i) < 127) c = (char) bb.get(i);
            System.out.println("[" + i + "] == " + bb.get(i) + " ("
                    + Integer.toHexString(bb.get(i) & 0xff) + ", " + c + ")");
        }
        return;
    }

    private static void showContents(byte[] b)
    {
        for (int i = 0; i < b.length; i++)
        {
            System.out
                    .println("Byte at position " + i + " is " + b[i] + " (" + Integer.toHexString(b[i] & 0xff) + ")");
        }
        return;
    }

    private static byte[] randomArray(int n)
    {
        byte[] ba = new byte[n];
        for (int i = 0; i < n; i++)
        {
            // Math.random() is below 1, so values run 0-254 before the cast; those above 127 wrap
            // negative, e.g. 0.9 gives 229, stored as -27.
            ba[i] = (byte) ((Math.random()) * 255);
        }
        return ba;
    }

    /**
     * Send message to the DOM through FileChannel associated with DOM
     */
    static DOMMsg sendDOMAppMsg(FileChannel dom, ByteBuffer wbuf, DOMMsg msg) throws Exception
    {
        // Write the message.
        ByteBuffer msgBB = msg.getMsgBuffer();
        // The whole message must go out in one write; a partial write throws.
        int toWrite = msgBB.remaining();
        int nw = dom.write(msgBB);
        if (nw != toWrite) throw new Exception("Short write");

        // Each call reads its reply into a freshly allocated 8092-byte direct buffer.
        ByteBuffer rbuf = ByteBuffer.allocateDirect(8092);
        rbuf.clear();

        int nr = 0;
        int maxreads = 1000;

        // Up to 1000 polls 5 ms apart, about five seconds of sleep, wait for the first bytes; an
        // interrupted sleep just moves on to the next poll.
        for (int i = 0; i < maxreads; i++)
        {
            nr = dom.read(rbuf);
            if (nr > 0) break;
            try
            {
                Thread.sleep(5);
            }
            catch(InterruptedException ie)
            {
            }
        }

        // payload byte count from header bytes 2-3
        int bc = (rbuf.get(3) & 0x0ff) | ((rbuf.get(2) & 0x0ff) << 8);

        // bc holds the big-endian length from bytes 2-3: bytes 0x01 0x10 give 272, so 280 bytes in
        // all are needed.
        if (nr == 0) throw new Exception("No response from DOM in timeout period.");

        // Further reads sleep 5 ms when nothing arrives and stop on end of stream; a reply still
        // short of header plus payload then throws.
        while (nr < 8 + bc)
        {
            int inc = dom.read(rbuf);
            if (inc < 0) break;
            if (inc == 0)
                try
                {
                    Thread.sleep(5);
                }
                catch(InterruptedException ie)
                {
                }
            else
                nr += inc;
        }
        if (nr >= 8 + bc)
        {
        }
        else
            throw new Exception("Short read from dom device file.");

        // Flipping limits decoding to the bytes read and starts it at the header.
        rbuf.flip();

        return DOMMsg.getMsgFromByteBuffer(rbuf);
    }

} // end class TestMoniAndHits
