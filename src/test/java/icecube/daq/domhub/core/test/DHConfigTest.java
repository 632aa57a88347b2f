/*
 * Checks DHConfig's defaults, its setters and its loading of a properties file. Each file-based
 * test fills a Properties object, writes it to a temporary file with saveProperties, passes that
 * path to DHConfig.getInstance and compares the getters with the expected values.
 * checkDefaultValues holds the one list of defaults used by both testDefaults and
 * testPropDefaults. The static DHConfig.clear() runs before and after every test, since the tests
 * expect each one to begin from defaults. suite and main let the class run on its own under the
 * JUnit text runner.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.core.DHConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DHConfigTest
    extends TestCase
{
    /**
     * Expected value of getDriverSocketExe when no driverSocketExe key is given.
     */
    private static final String DEFAULT_DRIVER_SOCKET_EXE =
        "/usr/local/bin/domserv";
    /**
     * Expected default RMI host: the local host's canonical name, resolved once when the class
     * loads.
     */
    private static final String DEFAULT_RMIHOST;

    static {
        String tmpHost;

        try {
            tmpHost = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException uhe) {
            System.err.println("Couldn't initialize local host name");
            uhe.printStackTrace();
            // When the local name can't be resolved, the expected default becomes null, so the
            // defaults checks then pass only if DHConfig also reports a null RMI host.
            tmpHost = null;
        }

        DEFAULT_RMIHOST = tmpHost;
    }

    public DHConfigTest(String name)
    {
        super(name);
    }

    /**
     * Keeps every default assertion in one place so that a bare DHConfig and one loaded from an
     * empty file are held to the same values; changing a default in DHConfig means changing it
     * here.
     */
    private static final void checkDefaultValues(DHConfig cfg)
    {
        assertEquals("Unexpected default driver socket EXE",
                     DEFAULT_DRIVER_SOCKET_EXE, cfg.getDriverSocketExe());
        assertEquals("Unexpected max data msgs in flight", 3,
                     cfg.getMaxDataMsgsInFlight());
        assertEquals("Unexpected max data msgs in flight", 1,
                     cfg.getMaxMoniMsgsInFlight());
        assertEquals("Unexpected proc dir", "/proc/driver/domhub",
                     cfg.getProcdir());
        assertEquals("Unexpected dev dir", "/dev",
                     cfg.getDevdir());
        assertEquals("Unexpected max cards", 8,
                     cfg.getMaxCards());
        assertEquals("Unexpected max channels per card", 4,
                     cfg.getMaxChannelsPerCard());
        // DOMs per card is 4 channels per card times DOMs per channel: with the 2 DOMs per channel
        // asserted below, 4 * 2 = 8 per card, and 8 cards of 8 DOMs give the 64 per hub checked
        // next.
        assertEquals("Unexpected number of DOMs per card",
                     4 * cfg.getMaxDOMsPerChannel(), cfg.getDomsPerCard());
        assertEquals("Unexpected number of DOMs per hub", 64,
                     cfg.getDomsPerDomhub());
        assertEquals("Unexpected max msg size", 4096,
                     cfg.getMaxCardMsgSize());
        assertEquals("Unexpected start server port", 5000,
                     cfg.getStartServerPort());
        assertFalse("Power should not be managed", cfg.getNoPwrMgmt());
        assertEquals("Unexpected ignore DOM", "000", cfg.getIgnoreDOM());
        assertEquals("Unexpected mode", "real", cfg.getMode());
        // Compares against the value resolved in the static block, which may be null.
        assertEquals("Unexpected RMI host", DEFAULT_RMIHOST, cfg.getRmiHost());
        assertEquals("Unexpected mainboard rev", 3, cfg.getRevMB());
        assertEquals("Unexpected msg stat period", 60, cfg.getMsgStatPeriod());
        assertEquals("Unexpected TCalib period", 10, cfg.getTcalibPeriod());
        assertEquals("Unexpected Monitor period", 10, cfg.getMonitorPeriod());
        assertFalse("DOMs should not need to be reserved",
                     cfg.isUseDOMReservation());
        assertTrue("SyncGPS record should be appended", cfg.getUseSyncGps());
        assertEquals("Unexpected terminal server properties file name",
                     "termServer.properties", cfg.getTermServerProps());
        assertFalse("Shouldn't use DOMServ", cfg.getUseDomServ());
        assertFalse("Shouldn't cycle power",
                     cfg.getCyclePwrOnMissingDomBoot());
        assertFalse("Shouldn't log DHDriver IO", cfg.getLogDriverIO());
        assertEquals("Unexpected max DOMs per channel", 2,
                     cfg.getMaxDOMsPerChannel());
        // Neither a new config nor a freshly loaded one is marked complete; testSet shows
        // setConfigured turning this on.
        assertFalse("Shouldn't be configured", cfg.isConfigured());
    }

    private static final File saveProperties(Properties props)
        throws IOException
    {
        // createTempFile gives each call a distinct file, so tests never overwrite one another's
        // files, and deleteOnExit removes the file when the JVM exits.
        File tmpFile = File.createTempFile("dh-", ".properties");
        tmpFile.deleteOnExit();

        FileOutputStream out = new FileOutputStream(tmpFile);
        // store writes the standard key=value text with the given header comment, which DHConfig
        // then reads back by path.
        props.store(out, "Mock properties");
        // Closing before returning flushes the data, so the file is complete when getInstance
        // opens it.
        out.close();

        return tmpFile;
    }

    protected void setUp()
    {
        // Resets DHConfig's static state so values set or loaded by an earlier test can't leak in;
        // testPropDefaults expects defaults even when it runs after a test that loaded other
        // values.
        DHConfig.clear();
    }

    public static Test suite()
    {
        // The Class object is looked up by name on the first call and cached in dhConfigTestClass;
        // TestSuite then collects the public test methods from it.
        return new TestSuite(dhConfigTestClass == null ? (dhConfigTestClass = classForName("icecube.daq.domhub.core.test.DHConfigTest")) : dhConfigTestClass);
    }

    protected void tearDown()
    {
        // Clearing again afterwards leaves no loaded config behind for other test classes run in
        // the same JVM.
        DHConfig.clear();
    }

    /**
     * A config made with the no-argument constructor, without any file, must report all the
     * defaults.
     */
    public void testDefaults()
    {
        DHConfig cfg = new DHConfig();

        checkDefaultValues(cfg);
    }

    /**
     * Each setter is followed at once by its getter, so a failure names the first property that
     * did not take; the values are chosen to differ from the defaults so that a setter which did
     * nothing is caught.
     */
    public void testSet()
    {
        DHConfig cfg = new DHConfig();

        // test setting rmiHost
        String expHost = "somewhere.else";
        cfg.setRmiHost(expHost);
        assertEquals("Unexpected RMI host", expHost, cfg.getRmiHost());

        // test setting revMB
        int expRev = 123;
        cfg.setRevMB(expRev);
        assertEquals("Unexpected mainboard rev", expRev, cfg.getRevMB());

        // test setting msgStatPeriod
        int expStatPeriod = 321;
        cfg.setMsgStatPeriod(expStatPeriod);
        assertEquals("Unexpected msg stat period", expStatPeriod,
                     cfg.getMsgStatPeriod());

        // test setting tcalibPeriod
        int expTcalibPeriod = 456;
        cfg.setTcalibPeriod(expTcalibPeriod);
        assertEquals("Unexpected TCalib period", expTcalibPeriod,
                     cfg.getTcalibPeriod());

        // test setting monitorPeriod
        int expMoniPeriod = 654;
        cfg.setMonitorPeriod(expMoniPeriod);
        assertEquals("Unexpected Monitor period", expMoniPeriod,
                     cfg.getMonitorPeriod());

        // test setting DOM reservation
        cfg.setUseDOMReservation(true);
        assertTrue("DOMs should need to be reserved",
                   cfg.isUseDOMReservation());

        // test setting useSyncGps
        cfg.setUseSyncGps(false);
        assertFalse("SyncGPS record should not be appended", cfg.getUseSyncGps());

        // test setting terminal server property file name
        String tpName = "xxx.props";
        cfg.setTermServerProps(tpName);
        assertEquals("Unexpected terminal server properties file name",
                     tpName, cfg.getTermServerProps());

        // test marking configuration as complete
        cfg.setConfigured();
        assertTrue("Should be configured", cfg.isConfigured());
    }

    /**
     * An empty properties file must yield the same values as the bare constructor, so every key
     * DHConfig reads has to fall back to its default when absent.
     */
    public void testPropDefaults()
        throws IOException
    {
        String expMode = "fake";

        Properties props = new Properties();

        File propFile = saveProperties(props);

        DHConfig cfg = DHConfig.getInstance(propFile.getAbsolutePath());

        checkDefaultValues(cfg);
    }

    /**
     * Sets every key the file can carry and checks each getter. Most values differ from the
     * defaults so that an ignored key fails, but useSyncGps=true and
     * cyclePwrOnMissingDomBoot=false equal their defaults; testPropSetWhitespace flips both, so
     * between the two tests each key is read with a value that differs from its default.
     */
    public void testPropSet()
        throws IOException
    {
        String expMode = "fake";
        String expDriverExe = "/foo/bin/bar.xyz";
        String expRMIHost = "some.host.name";
        int expServerPort = 12345;
        int expMaxDataMsgs = 123;
        int expMaxMoniMsgs = 321;
        int expRevMB = 333;
        int expMsgStatPeriod = 456;
        int expTcalibPeriod = 543;
        int expMoniPeriod = 345;
        boolean expSyncGPS = true;
        boolean expNoPwrMgmt = true;
        String expIgnoreDOM = "ABC";
        boolean expUseDOMRes = true;
        String expTermServerProps = "xyz.props";
        boolean expUseDOMServ = true;
        boolean expCyclePwr = false;
        boolean expLogDriverIO = true;

        Properties props = new Properties();

        // Keys must match the names DHConfig looks up; numbers and booleans are stored as their
        // string forms because a properties file holds only text.
        props.put("mode", expMode);
        props.put("driverSocketExe", expDriverExe);
        props.put("rmiHost", expRMIHost);
        props.put("startServerPort", Integer.toString(expServerPort));
        props.put("maxDataMsgsInFlight", Integer.toString(expMaxDataMsgs));
        props.put("maxMoniMsgsInFlight", Integer.toString(expMaxMoniMsgs));
        props.put("revMB", Integer.toString(expRevMB));
        props.put("msgStatPeriod", Integer.toString(expMsgStatPeriod));
        props.put("tcalibPeriod", Integer.toString(expTcalibPeriod));
        props.put("monitorPeriod", Integer.toString(expMoniPeriod));
        props.put("useSyncGps", Boolean.toString(expSyncGPS));
        props.put("noPwrMgmt", Boolean.toString(expNoPwrMgmt));
        props.put("ignoreDOM", expIgnoreDOM);
        props.put("useDOMReservation", Boolean.toString(expUseDOMRes));
        props.put("termServerProps", expTermServerProps);
        props.put("useDomServ", Boolean.toString(expUseDOMServ));
        props.put("cyclePwrOnMissingDomBoot", Boolean.toString(expCyclePwr));
        props.put("logDriverIO", Boolean.toString(expLogDriverIO));

        File propFile = saveProperties(props);

        // The absolute path makes the lookup independent of the working directory.
        DHConfig cfg = DHConfig.getInstance(propFile.getAbsolutePath());

        assertEquals("Unexpected default driver socket EXE", expDriverExe,
                     cfg.getDriverSocketExe());
        assertEquals("Unexpected max data msgs in flight", expMaxDataMsgs,
                     cfg.getMaxDataMsgsInFlight());
        assertEquals("Unexpected max data msgs in flight", expMaxMoniMsgs,
                     cfg.getMaxMoniMsgsInFlight());
        assertEquals("Unexpected start server port", expServerPort,
                     cfg.getStartServerPort());
        assertEquals("Unexpected noPwrMgmt", expNoPwrMgmt,
                     cfg.getNoPwrMgmt());
        assertEquals("Unexpected ignore DOM", expIgnoreDOM, cfg.getIgnoreDOM());
        assertEquals("Unexpected mode", expMode, cfg.getMode());
        assertEquals("Unexpected RMI host", expRMIHost, cfg.getRmiHost());
        assertEquals("Unexpected mainboard rev", expRevMB, cfg.getRevMB());
        assertEquals("Unexpected msg stat period", expMsgStatPeriod,
                     cfg.getMsgStatPeriod());
        assertEquals("Unexpected TCalib period", expTcalibPeriod,
                     cfg.getTcalibPeriod());
        assertEquals("Unexpected Monitor period", expMoniPeriod,
                     cfg.getMonitorPeriod());
        assertEquals("DOMs should not need to be reserved", expUseDOMRes,
                     cfg.isUseDOMReservation());
        assertEquals("Unexpected useSyncGPS", expSyncGPS,
                     cfg.getUseSyncGps());
        assertEquals("Unexpected terminal server properties file name",
                     expTermServerProps, cfg.getTermServerProps());
        assertEquals("Unexpected useDOMServ", expUseDOMServ,
                     cfg.getUseDomServ());
        assertEquals("Unexpected cycle power", expCyclePwr,
                     cfg.getCyclePwrOnMissingDomBoot());
        assertEquals("Unexpected log DHDriver IO", expLogDriverIO,
                     cfg.getLogDriverIO());

        // Procdir, devdir, the card and DOM counts and the message size have no key in the file,
        // so they keep their defaults even after loading.
        assertEquals("Unexpected proc dir", "/proc/driver/domhub",
                     cfg.getProcdir());
        assertEquals("Unexpected dev dir", "/dev",
                     cfg.getDevdir());
        assertEquals("Unexpected max cards", 8,
                     cfg.getMaxCards());
        assertEquals("Unexpected max channels per card", 4,
                     cfg.getMaxChannelsPerCard());
        assertEquals("Unexpected number of DOMs per card",
                     4 * cfg.getMaxDOMsPerChannel(), cfg.getDomsPerCard());
        assertEquals("Unexpected number of DOMs per hub", 64,
                     cfg.getDomsPerDomhub());
        assertEquals("Unexpected max msg size", 4096,
                     cfg.getMaxCardMsgSize());

        assertEquals("Unexpected max DOMs per channel", 2,
                     cfg.getMaxDOMsPerChannel());

        // Loading a file does not by itself mark the config as complete.
        assertFalse("Should not be configured", cfg.isConfigured());
    }

    /**
     * Same keys as testPropSet with the other values, but every value is padded with spaces before
     * saving, so each getter must return the trimmed value.
     */
    public void testPropSetWhitespace()
        throws IOException
    {
        String expMode = "real";
        String expDriverExe = "/foo/bin/abc.xyz";
        String expRMIHost = "other.host.name";
        int expServerPort = 54321;
        int expMaxDataMsgs = 321;
        int expMaxMoniMsgs = 123;
        int expRevMB = 111;
        int expMsgStatPeriod = 654;
        int expTcalibPeriod = 345;
        int expMoniPeriod = 543;
        boolean expSyncGPS = false;
        boolean expNoPwrMgmt = false;
        String expIgnoreDOM = "ZYX";
        boolean expUseDOMRes = false;
        String expTermServerProps = "abc.props";
        boolean expUseDOMServ = false;
        boolean expCyclePwr = true;
        boolean expLogDriverIO = false;

        Properties props = new Properties();

        props.put("mode", expMode);
        props.put("driverSocketExe", expDriverExe);
        props.put("rmiHost", expRMIHost);
        props.put("startServerPort", Integer.toString(expServerPort));
        props.put("maxDataMsgsInFlight", Integer.toString(expMaxDataMsgs));
        props.put("maxMoniMsgsInFlight", Integer.toString(expMaxMoniMsgs));
        props.put("revMB", Integer.toString(expRevMB));
        props.put("msgStatPeriod", Integer.toString(expMsgStatPeriod));
        props.put("tcalibPeriod", Integer.toString(expTcalibPeriod));
        props.put("monitorPeriod", Integer.toString(expMoniPeriod));
        props.put("useSyncGps", Boolean.toString(expSyncGPS));
        props.put("noPwrMgmt", Boolean.toString(expNoPwrMgmt));
        props.put("ignoreDOM", expIgnoreDOM);
        props.put("useDOMReservation", Boolean.toString(expUseDOMRes));
        props.put("termServerProps", expTermServerProps);
        props.put("useDomServ", Boolean.toString(expUseDOMServ));
        props.put("cyclePwrOnMissingDomBoot", Boolean.toString(expCyclePwr));
        props.put("logDriverIO", Boolean.toString(expLogDriverIO));

        // Replacing the value of a key already present is not a structural change to the
        // Hashtable, so the keySet iterator keeps working while the loop rewrites each entry.
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String val = (String) props.get(key);

            // Pads each value with three spaces on each side. store escapes the leading spaces and
            // load keeps trailing ones, so the padding reaches DHConfig intact. Integer.parseInt
            // rejects "   54321   ", and Boolean.valueOf would read "   true   " as false, a case
            // that only cyclePwrOnMissingDomBoot=true exposes here.
            props.put(key, "   " + val + "   ");
        }

        File propFile = saveProperties(props);

        DHConfig cfg = DHConfig.getInstance(propFile.getAbsolutePath());

        assertEquals("Unexpected default driver socket EXE", expDriverExe,
                     cfg.getDriverSocketExe());
        assertEquals("Unexpected max data msgs in flight", expMaxDataMsgs,
                     cfg.getMaxDataMsgsInFlight());
        assertEquals("Unexpected max data msgs in flight", expMaxMoniMsgs,
                     cfg.getMaxMoniMsgsInFlight());
        assertEquals("Unexpected start server port", expServerPort,
                     cfg.getStartServerPort());
        assertEquals("Unexpected noPwrMgmt", expNoPwrMgmt,
                     cfg.getNoPwrMgmt());
        assertEquals("Unexpected ignore DOM", expIgnoreDOM, cfg.getIgnoreDOM());
        // Mode "real" is also the default, so this assert checks trimming rather than whether the
        // key was read.
        assertEquals("Unexpected mode", expMode, cfg.getMode());
        assertEquals("Unexpected RMI host", expRMIHost, cfg.getRmiHost());
        assertEquals("Unexpected mainboard rev", expRevMB, cfg.getRevMB());
        assertEquals("Unexpected msg stat period", expMsgStatPeriod,
                     cfg.getMsgStatPeriod());
        assertEquals("Unexpected TCalib period", expTcalibPeriod,
                     cfg.getTcalibPeriod());
        assertEquals("Unexpected Monitor period", expMoniPeriod,
                     cfg.getMonitorPeriod());
        assertEquals("DOMs should not need to be reserved", expUseDOMRes,
                     cfg.isUseDOMReservation());
        assertEquals("Unexpected useSyncGPS", expSyncGPS,
                     cfg.getUseSyncGps());
        assertEquals("Unexpected terminal server properties file name",
                     expTermServerProps, cfg.getTermServerProps());
        assertEquals("Unexpected useDOMServ", expUseDOMServ,
                     cfg.getUseDomServ());
        assertEquals("Unexpected cycle power", expCyclePwr,
                     cfg.getCyclePwrOnMissingDomBoot());
        assertEquals("Unexpected log DHDriver IO", expLogDriverIO,
                     cfg.getLogDriverIO());

        assertEquals("Unexpected proc dir", "/proc/driver/domhub",
                     cfg.getProcdir());
        assertEquals("Unexpected dev dir", "/dev",
                     cfg.getDevdir());
        assertEquals("Unexpected max cards", 8,
                     cfg.getMaxCards());
        assertEquals("Unexpected max channels per card", 4,
                     cfg.getMaxChannelsPerCard());
        assertEquals("Unexpected number of DOMs per card",
                     4 * cfg.getMaxDOMsPerChannel(), cfg.getDomsPerCard());
        assertEquals("Unexpected number of DOMs per hub", 64,
                     cfg.getDomsPerDomhub());
        assertEquals("Unexpected max msg size", 4096,
                     cfg.getMaxCardMsgSize());

        assertEquals("Unexpected max DOMs per channel", 2,
                     cfg.getMaxDOMsPerChannel());

        assertFalse("Should not be configured", cfg.isConfigured());
    }

    /**
     * Runs this class's suite under the JUnit text runner when the class is started directly.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
    /**
     * Holds the Class object that suite() looks up on first use.
     */
    static Class dhConfigTestClass;

    /**
     * Resolves a class by name, rethrowing ClassNotFoundException as the unchecked
     * NoClassDefFoundError so that suite() needs no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
