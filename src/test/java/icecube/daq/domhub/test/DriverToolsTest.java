/*
 * The tests drive the tools in two ways: testEchoDOMAppMsgs calls TestEchoDOMAppMsgs in this JVM,
 * while the others start a tool's main in a child JVM through run() and check its printed text or
 * the record files it leaves in DIR. setUp and tearDown wrap every test, so each tool finds pair 0
 * powered and DOM A in domapp, and the pair is off again afterwards. The checks depend on the
 * tools' output markers such as ">>", "<< end" and "Message Status: 1".
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMRunStates;
import icecube.daq.domhub.core.DOM;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.messaging.MsghandEchoMsg;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The driver and message tools, run as their users run them, against the device stand-in
 * (stubs/dorsim.py), which must be running. Each test powers card 0 pair 0 on and brings its DOM A
 * into domapp (softboot, then "domapp"), and powers the pair off again after.
 */
public class DriverToolsTest extends TestCase
{
    /**
     * Working directory of the child JVMs, so files a tool writes by relative name, such as
     * moni.out and hits.out, end up here, where countRecords reads them.
     */
    private static final File DIR = new File("target");

    private CardDriver card;
    private DOMDriver dd;

    protected void setUp()
        throws Exception
    {
        DHDriverFactory factory = DHDriverFactoryImpl.getInstance();
        card = factory.getCardDriver(0);
        card.setChannelPower(0, "on");
        // The DOM driver is obtained only after the pair is powered on, and the DOM is then moved
        // to DOMRunStates.DOM_APPLICATION before any test runs.
        dd = factory.getDOMDriver(card, 0, 'A');
        new DOM(dd, dd.getDOMID()).changeRunState(DOMRunStates.DOM_APPLICATION);
    }

    protected void tearDown()
        throws Exception
    {
        // Runs after every test, failed or not, releasing the DOM driver before the pair's power
        // is turned off.
        dd.cleanUp();
        card.setChannelPower(0, "off");
    }

    /**
     * Runs a tool's main in its own JVM in DIR and returns what it printed.
     */
    private static String run(String main, String... args)
        throws Exception
    {
        // The child uses this JVM's own java binary and class path, so the tool classes and the
        // test classes resolve the same way.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        File out = new File(DIR, "drivertools.out");
        // Error output is merged into the same file, which each run overwrites, so a stack trace
        // shows up in the returned text and in the assertion messages.
        Process p = new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
            .redirectOutput(out).start();
        // A tool that hangs is killed after 60 s and the test fails, instead of blocking the whole
        // run.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail(main + " did not finish");
        }
        return new String(Files.readAllBytes(out.toPath()));
    }

    /**
     * Counts the records of a file of records that start with their unsigned 16-bit length.
     */
    private static int countRecords(String name)
        throws Exception
    {
        ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(new File(DIR, name).toPath()));
        int n = 0;
        for (; bb.hasRemaining(); n++) {
            // Reads the record's unsigned 16-bit big-endian length, which counts itself, without
            // moving the position; bytes 00 0c start a 12-byte record and the next one begins 12
            // bytes later.
            int len = bb.getShort(bb.position()) & 0xffff;
            // A length under 10 or past the end of the file fails here, which also keeps a zero
            // length from looping forever.
            assertTrue(name + " record " + n + " of " + len + " bytes",
                       len >= 10 && len <= bb.remaining());
            bb.position(bb.position() + len);
        }
        return n;
    }

    public void testEchoDOMAppMsgs()
        throws Exception
    {
        // Arguments name card 0, pair 0, DOM A; sendDOMAppMsg is then called on the same class,
        // and status 1 together with identical echoed bytes counts as success.
        TestEchoDOMAppMsgs.main(new String[] {"0", "0", "A", "2"});
        byte[] data = "echoed by domapp".getBytes();
        MsghandEchoMsg reply =
            (MsghandEchoMsg) TestEchoDOMAppMsgs.sendDOMAppMsg(new MsghandEchoMsg(data));
        assertEquals(1, reply.getMsgStatus());
        assertTrue(Arrays.equals(data, reply.getEchoData()));
    }

    public void testBasicTCalibRead()
        throws Exception
    {
        String out = run("icecube.daq.domhub.driver.test.BasicTCalibReadTest", "0", "0", "A");
        // The hex dump sits between ">>" and "<< end" and must hold exactly 292 space-separated
        // bytes.
        String[] hex = out.substring(out.indexOf(">>") + 2, out.indexOf("<< end")).trim().split(" ");
        assertEquals(292, hex.length);
        // Little-endian: the first u16 is the length 292, the DOR's send and receive times are at
        // offsets 4 and 12, and the DOM's receive and send times are at 148 and 156.
        ByteBuffer rec = ByteBuffer.allocate(292).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < hex.length; i++) {
            rec.put((byte) Integer.parseInt(hex[i], 16));
        }
        assertEquals(292, rec.getShort(0));
        assertTrue("DOR sends before it receives", rec.getLong(4) < rec.getLong(12));
        assertTrue("DOM receives before it sends", rec.getLong(148) < rec.getLong(156));
    }

    public void testDataAccGetFBSerialNumMsg()
        throws Exception
    {
        String out = run("icecube.daq.domhub.messaging.test.TestDataAccGetFBSerialNumMsg");
        // (?s) lets .* span lines, so the two lines may appear anywhere in the output.
        assertTrue(out, out.matches("(?s).*Message Status: 1\n.*FB Serial Number: \\S+\n.*"));
    }

    public void testExpBeginFBRunMsg()
        throws Exception
    {
        String out = run("icecube.daq.domhub.messaging.test.TestExpBeginFBRunMsg");
        assertTrue(out, out.indexOf("4 1b 0 0 0 0 0 1 << end hex") >= 0);
    }

    public void testMsghandGetDomappRelease()
        throws Exception
    {
        String out = run("icecube.daq.domhub.messaging.test.TestMsghandGetDomappRelease",
                         "localhost", "4501");
        assertTrue(out, out.matches("(?s).*Message Status: 1\n.*DOMApp Release: \\S+\n.*"));
    }

    /**
     * With a flasher run begun the DOM makes hits as well as monitor records.
     */
    public void testMoniAndHits()
        throws Exception
    {
        // The flasher run is begun first, so the DOM produces hits as well as monitor records.
        run("icecube.daq.domhub.messaging.test.TestExpBeginFBRunMsg");
        String out = run("icecube.daq.domhub.messaging.test.TestMoniAndHits",
                         "0", "0", "A", "moni.out", "1", "1", "3");
        assertTrue(out, out.indexOf("Test completed successfully.") >= 0);
        int n = countRecords("moni.out");
        // Between 4 and 10 records leaves room for start-up and timing slack around the expected
        // count.
        assertTrue("1 s intervals for 3 s gave " + n + " monitor records", n >= 4 && n <= 10);
        assertTrue(countRecords("hits.out") > 0);
    }
}
