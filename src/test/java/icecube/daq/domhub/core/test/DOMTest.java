/*
 * Exercises DOM, building one DOM per test, against a MockDOMDriver. Each test first scripts the
 * driver with the exchanges DOM should make: softboots, text commands with their replies, binary
 * requests with canned replies from MockDOMMsgFactory, and time-calibration and GPS data. A static
 * initializer picks free ports and loads DHConfig from a temporary properties file before any test
 * runs, so the ports DOM.assignPortNum computes land on those free ports. DataMsgService,
 * ProxyService and TCalibService each run on one thread, started on first use and shared by all
 * later tests. Tests poll until a service thread is WAITING and until server channels are
 * registered, and stop the DOM's streams in finally blocks so the next test finds the service
 * idle. After each test, tearDown has the driver clean up and, unless main got -V, validate.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.core.DOM;
import icecube.daq.domhub.core.DataMsgService;
import icecube.daq.domhub.core.ProxyService;
import icecube.daq.domhub.core.TCalibService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectableChannel;
import java.nio.channels.ServerSocketChannel;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;

public class DOMTest
    extends TestCase
{

    /** validate when tearDown is called? */
    private static boolean      validateTearDown = true;

    /** mock DOM driver */
    private MockDOMDriver      driver;

    /**
     * TestSuite(Class) builds one DOMTest per test method through this constructor, passing the
     * method's name.
     */
    public DOMTest(String name)
    {
        super(name);
    }

    /**
     * A fresh mock driver per test keeps the exchanges one test queues from carrying into the
     * next; tearDown checks them against this same instance.
     */
    protected void setUp()
    {
        driver = new MockDOMDriver();
    }
    
    /**
     * The mock DOM's stream ports (startServerPort + 10, + 110, + 210) are free ports below the
     * range the system hands out to other sockets, instead of DOMHub's 5000 and up; and
     * TCalibService sends a record each second instead of each ten.
     */
    static {
        // Runs once when the class loads, so DHConfig holds these values before any test builds a
        // DOM.
        try {
            int port;
            do {
                // Picks a base in 20000..29999 and retries until it and the ports 100 and 200
                // above it all bind. For example, 24321 checks 24321, 24421 and 24521. Writing
                // startServerPort as 24311 then puts the mock DOM's data port at 24321, per the
                // +10 offset above.
                port = 20000 + new Random().nextInt(10000);
            } while (!isFree(port) || !isFree(port + 100) || !isFree(port + 200));

            // The file is removed when the JVM exits; DHConfig reads it below, before then.
            File props = File.createTempFile("DOMTest", ".properties");
            props.deleteOnExit();
            FileWriter out = new FileWriter(props);
            out.write("startServerPort=" + (port - 10) + "\ntcalibPeriod=1\n");
            // Closing before DHConfig reads the path flushes the two property lines to disk.
            out.close();
            DHConfig.getInstance(props.getPath());
        } catch (IOException ioe) {
            // Throwing an Error from the static initializer fails class initialization, so no test
            // runs on unconfigured ports.
            throw new Error("Couldn't configure DOMTest", ioe);
        }
    }

    /**
     * Binds a ServerSocket on port and closes it at once; any IOException, including a failed
     * bind, counts as busy. A true result only says the port was free at that moment.
     */
    private static final boolean isFree(int port)
    {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }

    /**
     * The services are singletons whose threads run until the JVM ends, so each is started once.
     */
    private static Thread dataMsgThread;
    private static Thread proxyThread;
    private static Thread tcalibThread;

    /**
     * On the first call, starts the ProxyService thread and waits until it is idle. Every later
     * call returns the same thread without touching the service.
     */
    private static final Thread startProxyService()
    {
        if (proxyThread == null) {
            proxyThread = startService(ProxyService.getInstance(), "ProxyService");
            // Returning only once the thread waits means the service's selector is open before the
            // test asks the DOM for a proxy channel.
            waitForIdle(proxyThread);
        }
        return proxyThread;
    }

    private static final Thread startDataMsgService()
    {
        if (dataMsgThread == null) {
            // Same once-only pattern as startProxyService, for the data and monitor streams.
            dataMsgThread = startService(DataMsgService.getInstance(), "DataMsgService");
            waitForIdle(dataMsgThread);
        }
        return dataMsgThread;
    }

    /**
     * Waits until the service thread waits for a DOM to serve: its run() has opened its selector,
     * and it has let go of every DOM it served.
     */
    private static final void waitForIdle(Thread thread)
    {
        // Polls at most 500 times, 10 ms apart, so about 5 seconds. Only the WAITING state counts
        // as idle: a thread that is RUNNABLE, BLOCKED or TIMED_WAITING keeps the loop going.
        for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) {
            pause();
        }
        // Reached with a non-WAITING state only when the 5 seconds ran out, so the test fails
        // naming the service.
        assertEquals("Service " + thread.getName() + " is not idle",
                     Thread.State.WAITING, thread.getState());
    }

    /**
     * The services take registrations on their own threads: waits until chan is registered.
     */
    private static final void waitForRegistration(SelectableChannel chan)
    {
        // isRegistered turns true once a selector holds a key for chan, so this waits for the
        // service thread to take the registration. The limit is about 5 seconds, as in
        // waitForIdle.
        for (int i = 0; i < 500 && !chan.isRegistered(); i++) {
            pause();
        }
        assertTrue("Server socket was not registered", chan.isRegistered());
    }

    /**
     * Sleeping 10 ms per call is what turns the 500-step loops into a roughly 5-second limit.
     */
    private static final void pause()
    {
        try {
            // An interrupt ends the sleep early and its flag, cleared by the exception, is not
            // restored, so polling loops simply continue.
            Thread.sleep(10);
        } catch (InterruptedException ie) {
            // ignore interrupts
        }
    }

    /**
     * The name set here is what waitForIdle's failure message reports.
     */
    private static final Thread startService(Runnable task, String name)
    {
        final Thread thread = new Thread(task);
        thread.setName(name);
        thread.start();

        return thread;
    }

    /**
     * Same once-only pattern as the other service starters.
     */
    private static final Thread startTCalibService()
    {
        if (tcalibThread == null) {
            tcalibThread = startService(TCalibService.getInstance(), "TCalibService");
            waitForIdle(tcalibThread);
        }
        return tcalibThread;
    }

    /**
     * Takes dom's streams out of the service and waits until the service has let go of them; the
     * service thread itself runs on, so thread is not used.
     */
    private static final void stopDataMsgService(DOM dom, Thread thread)
    {
        // Both the data and the monitor streams go through DataMsgService, so both are stopped
        // before waiting for it to go idle.
        dom.stopWfDataStream();
        dom.stopMonitorStream();
        // Reads the static thread, so startDataMsgService must have run first; otherwise
        // dataMsgThread is null and getState throws NullPointerException.
        waitForIdle(dataMsgThread);
    }

    /**
     * Closes the DOM's proxy channel and waits for ProxyService to go idle. Like
     * stopDataMsgService it uses the static proxyThread, which startProxyService must have set.
     */
    private static final void stopProxyService(DOM dom, Thread thread)
    {
        dom.closeProxyChannel();
        waitForIdle(proxyThread);
    }

    /**
     * Stops the DOM's time-calibration stream and waits on the static tcalibThread, which
     * startTCalibService must have set.
     */
    private static final void stopTCalibService(DOM dom, Thread thread)
    {
        dom.stopTCalibStream();
        waitForIdle(tcalibThread);
    }

    /**
     * Builds a GET_DATA reply carrying payload.
     */
    private static final byte[] getDataResponse(byte[] payload)
    {
        // Holds an 8-byte header followed by the payload. For "first hit" (9 bytes) that is a
        // 17-byte message.
        byte[] msg = new byte[8 + payload.length];
        // Copies only the first 8 bytes of the factory's GET_DATA reply, its header, so any body
        // that reply carries is dropped.
        System.arraycopy(MockDOMMsgFactory.getDataAccGetDataResponse(), 0,
                         msg, 0, 8);
        // Overwrites the two header bytes at offset 2 with the payload length, 9 for "first hit".
        // An empty payload gives an 8-byte message with length 0.
        ByteOp.setShort(msg, 2, payload.length);
        System.arraycopy(payload, 0, msg, 8, payload.length);
        return msg;
    }

    /**
     * Connects to a stream's server port on this machine.
     */
    private static final Socket connectClient(int port)
        throws IOException
    {
        // The services listen on this machine, so the loopback address reaches the port DOM
        // returned.
        Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
        // A read that gets no data within 5000 ms throws SocketTimeoutException instead of hanging
        // the run.
        sock.setSoTimeout(5000);
        return sock;
    }

    public static Test suite()
    {
        // Resolves the class by its full name once and caches it in domTestClass. JUnit 3 then
        // makes a test from each public method whose name begins with "test".
        return new TestSuite(domTestClass == null ?
                             (domTestClass =
                                 classForName("icecube.daq.domhub.core." +
                                              "test.DOMTest")) :
                             domTestClass);
    }

    protected void tearDown()
    {
        try {
            // Gets the flag too, so running with -V also relaxes the driver's cleanup. A
            // DHDriverException is printed, not rethrown, so validate below still runs.
            driver.cleanUp(validateTearDown);
        } catch (DHDriverException dhe) {
            dhe.printStackTrace();
        }

        if (validateTearDown) {
            // Runs after cleanUp, so the driver is checked in its cleaned-up state.
            driver.validate();
        }
    }

    /**
     * Compares valid byte by byte with array starting at aStart; array may be longer than needed.
     * For aStart 12 and 292 valid bytes, array must hold at least 304 bytes.
     */
    private static final void validateArray(byte[] array, int aStart,
                                            byte[] valid)
    {

        assertNotNull(array);
        // Checking the length first gives a readable failure instead of an
        // ArrayIndexOutOfBoundsException from the loop.
        if(array.length < aStart + valid.length) {
             fail("Expected at least " + (aStart + valid.length) +
                 "bytes, got " + array.length);
        }

        for (int i = 0; i < valid.length; i++) {
            assertEquals("Bad byte#" + (aStart + i),
                         valid[i], array[aStart + i]);
        }
    }

    private static final void validateTCalData(byte[] array, byte[] valid)
    {
        // TCal data follows the 12-byte header
        validateArray(array, 12, valid);
    }

    /**
     * Builds the expected 12-byte header: bytes 0-1 hold the full record length, bytes 2-3 the
     * record type and bytes 4-11 the DOM id, then compares it with the record's start.
     */
    private static final void validateTCalHeader(byte[] array, int fullLen,
            String domId)
    {
        byte[]    hdr = new byte[12];

        ByteOp.setShort(hdr, 0, fullLen, false);
        // TCal record type
        ByteOp.setShort(hdr, 2, 201, false);
        // domId is parsed as hexadecimal, so an id that is not hex, such as "foo", throws
        // NumberFormatException.
        ByteOp.setLong(hdr, 4, Long.parseLong(domId, 16), false);

        validateArray(array, 0, hdr);
    }

    /**
     * The offset 304 is the 12-byte header plus the 292 TCal bytes used by
     * testTCalibStreamRunning. Adding 22 GPS bytes gives that test's 326-byte record.
     */
    private static final void validateGPSData(byte[] array, byte[] valid)
    {
        // GPS data follows the header and the TCal fields
        int offset = 304;

        validateArray(array, offset, valid);
    }

    /**
     * Test initial values.
     */
    public void testDefaults()
    {
        final String expID = "foo";
        // A new DOM has opened no server sockets or client channels; every channel getter below
        // returns null.
        DOM dom = new DOM(driver, expID);

        assertEquals("Unexpected data record size", 0, dom.getSizeOfDataRec());
        assertFalse("Didn't expect FB to be enabled", dom.getFBEnabled());
        assertTrue("Expected drv socket reads to be forced",
                   dom.getForceDrvSockRd());
        assertFalse("Didn't expect monitor reply timed out",
                    dom.isMoniReplyTimedOut());
        assertFalse("Didn't expect data reply timed out",
                    dom.isDataReplyTimedOut());
        assertFalse("Didn't expect data key read enabled",
                    dom.isDataKeyReadEnabled());
        assertFalse("Didn't expect report monitor request timeout",
                    dom.isReportMoniReqTimeout());
        assertFalse("Didn't expect report data request timeout",
                    dom.isReportDataReqTimeout());
        assertNull("Didn't expect data server socket channel",
                   dom.getDataSSChannel());
        assertNull("Didn't expect monitor server socket channel",
                   dom.getMonitorSSChannel());
        assertNull("Didn't expect TCalib server socket channel",
                   dom.getTcalibSSChannel());
        assertNull("Didn't expect Proxy serversocket channel",
                   dom.getProxySSChannel());
        assertNull("Didn't expect Data socket channel", dom.getDataSC());
        assertNull("Didn't expect Monitor socket channel", dom.getMonitorSC());
        assertNull("Didn't expect Proxy socket channel", dom.getProxySC());
        assertNull("Didn't expect TCalib socket channel", dom.getTcalibSC());

        assertEquals("Unexpected ID", "foo", dom.getDomID());
        assertEquals("Unexpected DOM driver", driver, dom.getDd());
        assertEquals("Unexpected DOM reservation", 0, dom.getReservation());
        // Run state 4 is the DOMApp state that testChangeRunStateDOMApp switches to, so a new DOM
        // starts there.
        assertEquals("Unexpected run state", (byte) 4, dom.getRunState());

        // Card, channel and subchannel are what this DOM reports with the mock driver.
        // testAssignPortNum builds its expected ports from them.
        assertEquals("Unexpected card", 1, dom.getCardNum());
        assertEquals("Unexpected channel", 1, dom.getChannelNum());
        assertEquals("Unexpected subchannel", 'A', dom.getSubChannel());
    }

    /**
     * Test DOM's counters
     */
    public void testCounters()
    {
        DOM dom = new DOM(driver, "foo");

        // Each counter must equal i before its increment, so each step checks that one increment
        // raised it by exactly one. After ten passes every counter is 10.
        for (int i = 0; i < 10; i++) {
            assertEquals("Unexpected number of data requests",
                         i, dom.getNumDataRequests());
            dom.incrementDataRequests();
            assertEquals("Unexpected number of data replies",
                         i, dom.getNumDataReplies());
            dom.incrementDataReplies();
            assertEquals("Unexpected number of empty data replies",
                         i, dom.getNumEmptyDataReplies());
            dom.incrementEmptyDataReplies();
            assertEquals("Unexpected number of moni requests",
                         i, dom.getNumMoniRequests());
            dom.incrementMoniRequests();
            assertEquals("Unexpected number of moni replies",
                         i, dom.getNumMoniReplies());
            dom.incrementMoniReplies();
            assertEquals("Unexpected number of empty moni replies",
                         i, dom.getNumEmptyMoniReplies());
            dom.incrementEmptyMoniReplies();
            assertEquals("Unexpected number of data msgs in flight",
                         i, dom.getDataMsgsInFlight());
            dom.incrementDataMsgsInFlight();
            assertEquals("Unexpected number of moni msgs in flight",
                         i, dom.getMoniMsgsInFlight());
            dom.incrementMoniMsgsInFlight();
        }

        // Each reset is followed by a check of that counter alone, so a reset that cleared the
        // wrong counter would show up.
        dom.resetNumDataRequests();
        assertEquals("Unexpected number of data requests",
                     0L, dom.getNumDataRequests());
        dom.resetNumDataReplies();
        assertEquals("Unexpected number of data replies",
                     0L, dom.getNumDataReplies());
        dom.resetNumEmptyDataReplies();
        assertEquals("Unexpected number of empty data replies",
                     0L, dom.getNumEmptyDataReplies());
        dom.resetNumMoniRequests();
        assertEquals("Unexpected number of moni requests",
                     0L, dom.getNumMoniRequests());
        dom.resetNumMoniReplies();
        assertEquals("Unexpected number of moni replies",
                     0L, dom.getNumMoniReplies());
        dom.resetNumEmptyMoniReplies();
        assertEquals("Unexpected number of empty moni replies",
                     0L, dom.getNumEmptyMoniReplies());
        dom.resetDataMsgsInFlight();
        assertEquals("Unexpected number of data msgs in flight",
                     0, dom.getDataMsgsInFlight());
        dom.resetMoniMsgsInFlight();
        assertEquals("Unexpected number of moni msgs in flight",
                     0, dom.getMoniMsgsInFlight());
    }

    /**
     * Test DOM's drain flag.
     */
    public void testDrain()
        throws Exception
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init();

        final String expDOMId = "foo";

        DOM dom = new DOM(driver, expDOMId);
        // Building the DOM logs nothing, so the counts below come only from the setters.
        assertEquals("Unexpected log message(s)", 0, logEvts.getNumberOfEvents());

        assertFalse("Didn't expect to be draining data msgs",
                    dom.isDrainingDataMsgs());
        assertFalse("Didn't expect to be draining monitor msgs",
                    dom.isDrainingMoniMsgs());

        assertEquals("Unexpected log message(s)", 0, logEvts.getNumberOfEvents());

        // Each setter call adds exactly one log event, even when it sets the flag to the value it
        // already has, so the count climbs 1, 2, 3, 4.
        dom.setDrainingDataMsgs(false);
        assertEquals("Expected log message", 1, logEvts.getNumberOfEvents());
        dom.setDrainingDataMsgs(true);
        assertEquals("Expected log message", 2, logEvts.getNumberOfEvents());

        dom.setDrainingMoniMsgs(false);
        assertEquals("Expected log message", 3, logEvts.getNumberOfEvents());
        dom.setDrainingMoniMsgs(true);
        assertEquals("Expected log message", 4, logEvts.getNumberOfEvents());
    }

    /**
     * Test data request time FIFO
     */
    public void testDataRequestTimes()
    {
        DOM dom = new DOM(driver, "foo");

        // An empty FIFO reports 0 both as its oldest time and as the removed time.
        assertEquals("Unexpected initial oldest data request time",
            0L, dom.getOldestDataRqTime());
        assertEquals("Unexpected initial number of data requests",
            0, dom.numDataRqTimes());

        assertEquals("Unexpected removed data request time",
            0L, dom.removeOldestDataRqTime());
        assertEquals("Unexpected first request time",
            0L, dom.getTimeOfFirstRq());

        long expTime = System.currentTimeMillis();

        dom.addDataRqTime(expTime);
        assertEquals("Unexpected post-add number of data request times",
            1, dom.numDataRqTimes());
        assertEquals("Unexpected post-add time",
            expTime, dom.getOldestDataRqTime());
        assertEquals("Unexpected post-add first request time",
            expTime, dom.getTimeOfFirstRq());
        assertEquals("Unexpected post-get number of data request times",
            1, dom.numDataRqTimes());
        assertEquals("Unexpected removed data request time",
            expTime, dom.removeOldestDataRqTime());
        assertEquals("Unexpected post-remove number of data request times",
            0, dom.numDataRqTimes());
        // Removing the only entry leaves the first-request time at expTime; removal does not reset
        // it.
        assertEquals("Unexpected post-remove first request time",
            expTime, dom.getTimeOfFirstRq());

        // Three times go in newest-first by value: expTime+5, then expTime, then expTime-5.
        dom.addDataRqTime(expTime + 5);
        dom.addDataRqTime(expTime);
        dom.addDataRqTime(expTime - 5);
        assertEquals("Unexpected multi-add number of data request times",
            3, dom.numDataRqTimes());
        // The oldest entry is the first one added, expTime+5, not the smallest value, expTime-5:
        // the FIFO orders by insertion.
        assertEquals("Unexpected multi-add oldest time",
            expTime + 5, dom.getOldestDataRqTime());
        // Adding to the emptied FIFO replaced the first-request time with expTime+5.
        assertEquals("Unexpected multi-add first request time",
            expTime + 5, dom.getTimeOfFirstRq());

        dom.clearDataRqTimeFIFO();
        assertEquals("Unexpected post-clear number of data request times",
            0, dom.numDataRqTimes());
        // Clearing empties the FIFO but keeps the first-request time at expTime+5.
        assertEquals("Unexpected post-clear first request time",
            expTime + 5, dom.getTimeOfFirstRq());
    }

    /**
     * Test monitor request time FIFO
     */
    public void testMoniRequestTimes()
    {
        DOM dom = new DOM(driver, "foo");

        assertEquals("Unexpected initial oldest moni request time",
            0L, dom.getOldestMoniRqTime());
        assertEquals("Unexpected initial number of moni requests",
            0, dom.numMoniRqTimes());

        assertEquals("Unexpected removed moni request time",
            0L, dom.removeOldestMoniRqTime());

        long expTime = System.currentTimeMillis();

        dom.addMoniRqTime(expTime);
        assertEquals("Unexpected post-add number of moni request times",
            1, dom.numMoniRqTimes());
        assertEquals("Unexpected post-add time",
            expTime, dom.getOldestMoniRqTime());
        assertEquals("Unexpected post-get number of moni request times",
            1, dom.numMoniRqTimes());
        assertEquals("Unexpected removed moni request time",
            expTime, dom.removeOldestMoniRqTime());
        assertEquals("Unexpected post-remove number of moni request times",
            0, dom.numMoniRqTimes());

        // The first time added, expTime, stays the oldest even though expTime-5, added after it,
        // is smaller.
        dom.addMoniRqTime(expTime);
        dom.addMoniRqTime(expTime - 5);
        dom.addMoniRqTime(expTime + 5);
        assertEquals("Unexpected multi-add number of moni request times",
            3, dom.numMoniRqTimes());
        assertEquals("Unexpected multi-add oldest time",
            expTime, dom.getOldestMoniRqTime());

        dom.clearMoniRqTimeFIFO();
        assertEquals("Unexpected post-clear number of moni request times",
            0, dom.numMoniRqTimes());
    }

    /**
     * Test DOM driver cleanup
     */
    public void testCleanup()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init();

        DOM dom = new DOM(driver, "foo");

        // Cleaning up the driver of a new DOM must log nothing.
        dom.cleanUpDOMDriver();
        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * Test that switching to the config boot state is rejected
     */
    public void testChangeRunStateConfigBoot()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        driver.addExpectedSoftboot();
        try {
            // config boot state
            dom.changeRunState((byte) 1);
            fail("CONFIG_BOOT should have thrown an exception");
        } catch (InvalidRunStateException irse) {
            // ignored
        }
        // The refused change leaves the DOM in its initial DOMApp state, 4.
        assertEquals("Unexpected run state",
                     (byte) 4, dom.getRunState());

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * Test switching to the iceboot state
     */
    public void testChangeRunStateIceBoot()
        throws DHDriverException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // Reaching iceboot (2) is scripted with nothing but a softboot.
        driver.addExpectedSoftboot();
        // iceboot state
        dom.changeRunState((byte) 2);
        assertEquals("Unexpected run state",
                     (byte) 2, dom.getRunState());

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * Test switching to the STF server state
     */
    public void testChangeRunStateSTFServer()
        throws DHDriverException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // Scripts the expected sequence: a softboot, then "stf\r\n" written with no reply
        // expected, then "OK\r" written and answered with "OK\r".
        driver.addExpectedSoftboot();
        driver.addExpectedWriteRead("stf\r\n", null);
        driver.addExpectedWriteRead("OK\r", "OK\r");

        // STF server state
        dom.changeRunState((byte) 3);
        assertEquals("Unexpected run state",
                     (byte) 3, dom.getRunState());

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * Test switching to the DOMApp state
     */
    public void testChangeRunStateDOMApp()
        throws DHDriverException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // After the softboot and the "domapp" command, the DOM is expected to request its id, and
        // the reply carries expDOMId.
        driver.addExpectedSoftboot();
        driver.addExpectedWriteRead("domapp\r\n", null);

        byte[] req = MockDOMMsgFactory.getMsghandGetDomidRequest();
        byte[] resp = MockDOMMsgFactory.getMsghandGetDomidResponse(expDOMId);
        driver.addExpectedMessage(req, resp);

        // DOMApp state
        dom.changeRunState((byte) 4);
        assertEquals("Unexpected run state",
                     (byte) 4, dom.getRunState());
    }

    /**
     * Test DOM configuration after a softboot
     */
    public void testConfigureSoftboot()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);


        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // Scripts a softboot and the "domapp" command ahead of configuration, in place of the
        // get-domid exchange that testConfigure queues.
        driver.addExpectedSoftboot();

        driver.addExpectedWriteRead("domapp\r\n", null);

        ConfigInfo cfgInfo = new ConfigInfo(driver, expDOMId);

        // Queues the exchanges ConfigInfo expects configure to make for its settings.
        cfgInfo.addResultMsgs();

        // Configure runs with DataMsgService started and idle. The finally block stops the DOM's
        // streams even on failure, so the shared service is idle for the next test.
        startDataMsgService();

        DOMConfig newCfg;
        try {
            newCfg = dom.configure(cfgInfo.getDOMConfig());
            assertNotNull("Bad DOM configuration", newCfg);
        } finally {
            stopDataMsgService(dom, null);
        }

        // Validation happens after the service is stopped, so a failure here still leaves the
        // service idle.
        cfgInfo.validateResult(newCfg);
    }

    /**
     * Test DOM configuration
     */
    public void testConfigure()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);


        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        byte[] req = MockDOMMsgFactory.getMsghandGetDomidRequest();
        byte[] resp = MockDOMMsgFactory.getMsghandGetDomidResponse(expDOMId);
        driver.addExpectedMessage(req, resp);

        ConfigInfo cfgInfo = new ConfigInfo(driver, expDOMId);

        // set non-standard item
        cfgInfo.setFBEnable(false);

        cfgInfo.addResultMsgs();

        startDataMsgService();

        DOMConfig newCfg;
        try {
            newCfg = dom.configure(cfgInfo.getDOMConfig());
            assertNotNull("Bad DOM configuration", newCfg);
        } finally {
            stopDataMsgService(dom, null);
        }

        cfgInfo.validateResult(newCfg);
    }

    /**
     * Test DOM configuration with non-standard values
     */
    public void testConfigureValues()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);


        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        byte[] req = MockDOMMsgFactory.getMsghandGetDomidRequest();
        byte[] resp = MockDOMMsgFactory.getMsghandGetDomidResponse(expDOMId);
        driver.addExpectedMessage(req, resp);

        ConfigInfo cfgInfo = new ConfigInfo(driver, expDOMId);

        // set non-standard items
        cfgInfo.setATWD0TriggerBias(64);
        // Each item gets its own value, 64 to 101, so a setting sent in another item's place shows
        // up as a mismatch. The local coincidence window takes four values, 93 to 96.
        cfgInfo.setATWD0RampTop(65);
        cfgInfo.setATWD0RampRate(66);
        cfgInfo.setATWDAnalogRef(67);
        cfgInfo.setATWD1TriggerBias(68);
        cfgInfo.setATWD1RampTop(69);
        cfgInfo.setATWD1RampRate(70);
        cfgInfo.setPmtFEPedestal(71);
        cfgInfo.setMultipleSPEThreshold(72);
        cfgInfo.setSingleSPEThreshold(73);
        cfgInfo.setLEDBrightness(74);
        cfgInfo.setFastADCRef(75);
        cfgInfo.setInternalPulser(76);
        cfgInfo.setFEAmpLowerClamp(77);
        cfgInfo.setMuxFlRef(78);
        cfgInfo.setMuxLEDRef(79);
        cfgInfo.setTriggerMode(80);
        cfgInfo.setATWDSelected(81);
        cfgInfo.setMuxSelected(82);
        cfgInfo.setPulserRate(83);
        cfgInfo.setPulserState(84);
        cfgInfo.setPmtHvLimit(85);
        cfgInfo.setScalarDeadtime(91);
        cfgInfo.setLocalCoinMode(92);
        cfgInfo.setLocalCoinWindow(93, 94, 95, 96);
        cfgInfo.setFBEnable(true);
        cfgInfo.setFBBrightness(97);
        cfgInfo.setFBDelay(98);
        cfgInfo.setFBLEDMask(99);
        cfgInfo.setFBRate(100);
        cfgInfo.setFBWidth(101);

        cfgInfo.addResultMsgs();

        startDataMsgService();

        DOMConfig newCfg;
        try {
            newCfg = dom.configure(cfgInfo.getDOMConfig());
            assertNotNull("Bad DOM configuration", newCfg);
        } finally {
            stopDataMsgService(dom, null);
        }

        cfgInfo.validateResult(newCfg);
    }

    /**
     * Test data format configuration
     */
    public void testConfigDataFmt()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // A DataFmtConfig built from the DOM id alone, with that class's defaults.
        DataFmtConfig cfg = new DataFmtConfig(expDOMId);

        startDataMsgService();

        try {
            byte[] req = MockDOMMsgFactory.getDataAccSetEngFmtRequest(cfg);
            byte[] resp = MockDOMMsgFactory.getDataAccSetEngFmtResponse();
            driver.addExpectedMessage(req, resp);
            // Returns true only if the DOM accepted the engineering-format request scripted above.
            boolean rtnVal = dom.configDataFmt(cfg);
            assertTrue("Bad data format configuration", rtnVal);
        } finally {
            stopDataMsgService(dom, null);
        }
    }

    public void testConfigMoniIntervals()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        int hwIVal = 123456789;
        int confIVal = 987654321;

        startDataMsgService();

        try {
            // The request is built from the same two values passed to configMoniIntervals below,
            // in the same order; the DOM is given them as longs.
            byte[] req = MockDOMMsgFactory.getDataAccSetMoniIntervalsRequest(123456789, 987654321);
            byte[] resp = MockDOMMsgFactory.getDataAccSetMoniIntervalsResponse();
            driver.addExpectedMessage(req, resp);
            boolean rtnVal = dom.configMoniIntervals(123456789L, 987654321L);
            assertTrue("Bad monitor interval configuration", rtnVal);
        } finally {
            stopDataMsgService(dom, null);
        }
    }

    public void testDisableHV()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // One scripted exchange; disableHV must send this request and accept this reply.
        byte[] req = MockDOMMsgFactory.getDscDisablePmtHvRequest();
        byte[] resp = MockDOMMsgFactory.getDscDisablePmtHvResponse();
        driver.addExpectedMessage(req, resp);

        dom.disableHV();
    }

    public void testEnableHV()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // enableHV(12345) is scripted as two exchanges, enabling high voltage and then setting the
        // limit 12345.
        byte[] req = MockDOMMsgFactory.getDscEnablePmtHvRequest();
        byte[] resp = MockDOMMsgFactory.getDscEnablePmtHvResponse();
        driver.addExpectedMessage(req, resp);

        int expLimit = 12345;

        req = MockDOMMsgFactory.getDscSetPmtHvRequest(12345);
        resp = MockDOMMsgFactory.getDscSetPmtHvResponse();
        driver.addExpectedMessage(req, resp);

        dom.enableHV(12345);
    }

    /**
     * A data stream no client connects to: the run begins and ends, the server port is freed.
     */
    public void testWfDataStreamNoStart()
        throws InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // Starting the stream is scripted to begin a run and stopping it to end that run, though
        // no client ever connects.
        driver.addExpectedMessage(MockDOMMsgFactory.getExpBeginRunRequest(),
                                  MockDOMMsgFactory.getExpBeginRunResponse());
        driver.addExpectedMessage(MockDOMMsgFactory.getExpEndRunRequest(),
                                  MockDOMMsgFactory.getExpEndRunResponse());

        startDataMsgService();

        try {
            int port = dom.startWfDataStream();
            // Type 1 is the data port. With the static initializer's configuration that is the
            // randomly chosen free base port.
            assertEquals("Unexpected data port",
                         dom.assignPortNum((byte) 1), port);
            // Waits for DataMsgService to register the server socket, so stopping removes a
            // channel the service really holds.
            waitForRegistration(dom.getDataSSChannel());
        } finally {
            stopDataMsgService(dom, null);
        }

        // After the stop, the DOM has dropped its data server channel.
        assertNull("Data server socket was not closed", dom.getDataSSChannel());

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * A data client gets the payloads of the DOM's data replies; stopping the stream ends the run
     * and closes the client's connection.
     */
    public void testWfDataStream()
        throws IOException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        driver.addExpectedMessage(MockDOMMsgFactory.getExpBeginRunRequest(),
                                  MockDOMMsgFactory.getExpBeginRunResponse());

        startDataMsgService();

        Socket sock = null;
        try {
            // The begin-run exchange queued above is used here; the data replies are queued only
            // after draining is turned on.
            int port = dom.startWfDataStream();

            // While draining, DataMsgService sends only the requests it makes when the client
            // connects, so these replies serve them all.
            dom.setDrainingDataMsgs(true);
            // The empty middle payload adds no bytes, so the client should read 9 + 6 = 15 bytes,
            // "first hitsecond".
            byte[][] payloads = {
                "first hit".getBytes(), new byte[0], "second".getBytes(),
            };
            for (int i = 0; i < payloads.length; i++) {
                driver.addExpectedMessage(MockDOMMsgFactory.getDataAccGetDataRequest(),
                                          getDataResponse(payloads[i]));
            }

            sock = connectClient(port);
            InputStream in = sock.getInputStream();
            byte[] data = new byte["first hitsecond".length()];
            // readFully blocks until all 15 bytes arrive or the 5-second socket timeout throws.
            new DataInputStream(in).readFully(data);
            assertEquals("Unexpected data", "first hitsecond", new String(data));

            // The end-run exchange is queued only after the data was read, just before the stream
            // is stopped.
            driver.addExpectedMessage(MockDOMMsgFactory.getExpEndRunRequest(),
                                      MockDOMMsgFactory.getExpEndRunResponse());
            dom.stopWfDataStream();
            // -1 means end of stream: the service closed the client's connection when the stream
            // stopped.
            assertEquals("Data stream was not closed", -1, in.read());
        } finally {
            stopDataMsgService(dom, null);
            // Our socket is closed after the service is stopped, whether or not the test passed.
            if (sock != null) {
                sock.close();
            }
        }

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * With the flasher board enabled by configure, the run is a flasher-board run with the
     * configured values, and defaults for those not given.
     */
    public void testWfDataStreamFB()
        throws DHDriverException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        byte[] req = MockDOMMsgFactory.getMsghandGetDomidRequest();
        byte[] resp = MockDOMMsgFactory.getMsghandGetDomidResponse(expDOMId);
        driver.addExpectedMessage(req, resp);

        ConfigInfo cfgInfo = new ConfigInfo(driver, expDOMId);
        cfgInfo.setFBEnable(true);
        // Only brightness and rate are set, so width, delay and LED mask keep ConfigInfo's
        // defaults. The expected begin request is built from the getters so it matches whatever
        // those defaults are.
        cfgInfo.setFBBrightness(97);
        cfgInfo.setFBRate(100);
        cfgInfo.addResultMsgs();

        driver.addExpectedMessage(MockDOMMsgFactory.
                                  getExpBeginFBRunRequest(cfgInfo.getFBBrightness(),
                                                          cfgInfo.getFBWidth(),
                                                          cfgInfo.getFBDelay(),
                                                          cfgInfo.getFBLEDMask(),
                                                          cfgInfo.getFBRate()),
                                  MockDOMMsgFactory.getExpBeginFBRunResponse());
        driver.addExpectedMessage(MockDOMMsgFactory.getExpEndFBRunRequest(),
                                  MockDOMMsgFactory.getExpEndFBRunResponse());

        startDataMsgService();

        try {
            dom.configure(cfgInfo.getDOMConfig());
            // Configure with the flasher board enabled must leave the DOM's FB flag on.
            assertTrue("Expected FB to be enabled", dom.getFBEnabled());

            // With FB enabled, starting the stream must send the begin-FB-run request scripted
            // above, and stopping it must send end-FB-run.
            dom.startWfDataStream();
            waitForRegistration(dom.getDataSSChannel());
        } finally {
            stopDataMsgService(dom, null);
        }
    }

    /**
     * JUnit 3 collects only methods whose names begin with "test", so this and the other
     * XXX-prefixed methods never run.
     */
    public void XXXtestStopWfDataStream()
    {
    }

    public void XXXtestMonitorStreamPreStart()
        throws InvalidRunStateException
    {
        fail("Unimplemented");
    }

    public void XXXtestMonitorStreamRunning()
        throws IOException, InvalidRunStateException
    {
        fail("Unimplemented");
    }

    /**
     * A time-calibration stream stopped before any client connects frees its server port.
     */
    public void testTCalibStreamPreStart()
        throws InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        startTCalibService();

        try {
            // Type 3 is the time-calibration port, 200 above the data port with this
            // configuration.
            int port = dom.startTCalibStream();
            assertEquals("Unexpected time calibration port",
                         dom.assignPortNum((byte) 3), port);
        } finally {
            stopTCalibService(dom, null);
        }

        // After the stop, the DOM has dropped its time-calibration server channel.
        assertNull("TCalib server socket was not closed",
                   dom.getTcalibSSChannel());
    }

    /**
     * A time-calibration client gets the DOM's record between its header and the GPS time.
     */
    public void testTCalibStreamRunning()
        throws IOException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        // Each byte holds its index cast to byte, so values past 127 wrap: index 200 is stored as
        // -56.
        byte[] tcal = new byte[292];
        for (int i = 0; i < tcal.length; i++) {
            tcal[i] = (byte) i;
        }
        driver.addExpectedTCalibData(tcal);

        byte[] gps = new byte[22];
        for (int i = 0; i < gps.length; i++) {
            // GPS bytes run from 100 to 121, so they cannot be mistaken for the TCal bytes at the
            // same offsets.
            gps[i] = (byte) (100 + i);
        }
        driver.addExpectedSyncGpsData(gps);

        startTCalibService();

        Socket sock = null;
        try {
            // Connects as soon as the port exists. With tcalibPeriod=1 a record is due within
            // about a second, well inside the 5-second read timeout.
            sock = connectClient(dom.startTCalibStream());

            // 326 bytes is one full record: a 12-byte header, 292 TCal bytes and 22 GPS bytes.
            byte[] rec = new byte[326];
            new DataInputStream(sock.getInputStream()).readFully(rec);

            // The header's length field must equal the full record length, 326.
            validateTCalHeader(rec, rec.length, expDOMId);
            validateTCalData(rec, tcal);
            validateGPSData(rec, gps);
        } finally {
            stopTCalibService(dom, null);
            if (sock != null) {
                sock.close();
            }
        }
    }

    /**
     * A proxy channel, on the data port, closed before any client connects frees its server
     * port.
     */
    public void testProxyChannelPreStart()
        throws InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        startProxyService();

        try {
            int port = dom.openProxyChannel();
            // Type 4 gets the same offset, 0, as the data type, so the proxy channel uses the data
            // port.
            assertEquals("Unexpected proxy port",
                         dom.assignPortNum((byte) 4), port);
            // Waits for ProxyService to register the server socket before closing it.
            waitForRegistration(dom.getProxySSChannel());
        } finally {
            stopProxyService(dom, null);
        }

        assertNull("Proxy server socket was not closed",
                   dom.getProxySSChannel());
    }

    /**
     * After a client used and left a proxy channel, one opened again closes too.
     */
    public void testProxyChannelReopen()
        throws IOException, InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        DOM dom = new DOM(driver, "0c1b2a394857");

        startProxyService();

        Socket sock = null;
        try {
            int port = dom.openProxyChannel();
            // Kept so the loop below can watch this first channel after the client connects.
            ServerSocketChannel first = dom.getProxySSChannel();
            waitForRegistration(first);
            sock = connectClient(port);
            // once the client is accepted, the server socket is closed and leaves the selector
            for (int i = 0; i < 500 && first.isRegistered(); i++) {
                pause();
            }
            // Closes the used channel and waits until ProxyService is idle before the reopen.
            stopProxyService(dom, null);

            // The reopen must produce a new server channel that ProxyService registers again.
            dom.openProxyChannel();
            waitForRegistration(dom.getProxySSChannel());
        } finally {
            // Runs even if a step above failed, so ProxyService is left idle for later tests.
            stopProxyService(dom, null);
            if (sock != null) {
                sock.close();
            }
        }

        assertNull("Proxy server socket was not closed",
                   dom.getProxySSChannel());
    }

    public void XXXtestProxyChannelRunning()
        throws IOException, InvalidRunStateException
    {
        fail("Unimplemented");
    }

    /**
     * Test port number assignment
     */
    public void testAssignPortNum()
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        int cardNum = dom.getCardNum();
        int chanNum = dom.getChannelNum();
        char subChan = dom.getSubChannel();

        DHConfig dhCfg = DHConfig.getInstance();
        int basePort = dhCfg.getStartServerPort();
        int maxChanPerCard = dhCfg.getMaxChannelsPerCard();
        int maxDOMPerChan = dhCfg.getMaxDOMsPerChannel();

        // server types; the last one is unknown
        byte[] types = new byte[] {
            1,
            2,
            3,
            4,
            -1,
        };

        for (int i = 0; i < types.length; i++) {
            int offset;
            if (types[i] == 2) {
                // monitor ports
                offset = 100;
            } else if (types[i] == 3) {
                // TCalib ports
                offset = 200;
            } else {
                // Data, proxy and the unknown type all get offset 0, so all three share the data
                // port.
                offset = 0;
            }

            // Each DOM gets its own slot from card and channel, and subchannel A adds 0 while any
            // other adds 1. With base B, card 1 and channel 1, the monitor port is B +
            // (maxChanPerCard + 1) * maxDOMPerChan + 100.
            int expPort = basePort +
                ((cardNum * maxChanPerCard + chanNum) * maxDOMPerChan) +
                (subChan == 'A' ? 0 : 1) + offset;

            assertEquals("Unexpected port",
                         expPort, dom.assignPortNum(types[i]));
        }

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    /**
     * Test reading DOM's version number
     */
    public void testGetDOMAppReleaseVersion()
        throws InvalidRunStateException
    {
        // silence annoying log4j warnings
        MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        String expVersion = "1.23.45";

        byte[] req = MockDOMMsgFactory.getMsghandDomappReleaseRequest();
        byte[] resp =
            MockDOMMsgFactory.getMsghandDomappReleaseResponse(expVersion);
        // The reply carries "1.23.45", and the DOM must return that same string.
        driver.addExpectedMessage(req, resp);

        String version = dom.getDOMAppReleaseVersion();
        assertEquals("Unexpected version", expVersion, version);
    }

    /**
     * Test DOM reset
     */
    public void testResetDOM()
        throws DHDriverException
    {
        // silence annoying log4j warnings
        MockLogAppender logEvts = MockLogAppender.init(Level.WARN);

        final String expDOMId = "0c1b2a394857";

        DOM dom = new DOM(driver, expDOMId);

        driver.addExpectedSoftboot();
        // After the softboot, the DOM writes this command and reads back its echo followed by the
        // DOM id.
        driver.addExpectedWriteRead("domid type crrf type\r\n",
                                    "domid type crrf type\r\n" + expDOMId);

        dom.resetDOM();

        // back in iceboot
        assertEquals("Unexpected run state",
                     (byte) 2, dom.getRunState());

        assertEquals("Unexpected number of log events",
                     0, logEvts.getNumberOfEvents());
    }

    public static final void main(String[] args)
    {
        boolean usage = false;
        for (int i = 0; i < args.length; i++) {
            // Only options of the form "-X" are accepted. An empty argument, a lone character or
            // one not starting with '-' stops parsing and prints usage.
            if (args[i].length() < 2 || args[i].charAt(0) != '-') {
                System.err.println("Unknown argument '" + args[i] + "'");
                usage = true;
                break;
            }

            // Only the second character is checked, so "-V" and anything longer that begins with
            // "-V" both turn off the checks in tearDown.
            if (args[i].charAt(1) == 'V') {
                validateTearDown = false;
            } else {
                System.err.println("Unknown option '" + args[i] + "'");
                usage = true;
                break;
            }
        }

        if (usage) {
            String className = "java " + DOMTest.class.getName();
            System.err.println("Usage: " + className +
                               " -V( don't validate in tearDown method)");
            // Exits with status 1 after the usage line, so no tests run when an argument is bad.
            System.exit(1);
            return;
        }

        // Runs the suite in JUnit's text runner, which prints the results to standard output.
        TestRunner.run(suite());
    }

    /**
     * Cache for the class object; suite fills it on first use.
     */
    static Class domTestClass;

    /**
     * @param className java.lang.String
     * @return java.lang.Class
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
            // suite needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
