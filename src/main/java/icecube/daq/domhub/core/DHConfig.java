package icecube.daq.domhub.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to hold configurable settings for driverhub.
 */

public class DHConfig {
    Log logger;
    
    private static DHConfig ourInstance;
    //----------------------------------------------
    // Versioning information
    //----------------------------------------------
    
    private static final String versionString = "V02-07-03";
    /**
     * Only these keys are read from the properties file and all other keys are ignored. Setters
     * run in this list's order.
     */
    private static final String[] propsKey = {
	"mode",
	"driverSocketExe",
	"rmiHost",
	"startServerPort",
	"maxDataMsgsInFlight",
	"maxMoniMsgsInFlight",
	"revMB",
	"msgStatPeriod",
	"tcalibPeriod",
	"monitorPeriod",
	"useSyncGps",
	"noPwrMgmt",
	"ignoreDOM",
	"useDOMReservation",
	"termServerProps",
	"useDomServ",
	"cyclePwrOnMissingDomBoot",
	"logDriverIO"
    };

    private String rmiHost;
    
    //----------------------------------------------
    // Misc.
    //----------------------------------------------
    private String driverSocketExe = "/usr/local/bin/domserv";

    
    /**
     * Started on the first getDriverSocketProcess() call and reused after that.
     */
    private Process driverSocketProcess;
    
    private String procdir = "/proc/driver/domhub";
    private String devdir = "/dev";
    
    // Limits:
    private int maxCards = 8;			// Max. no of cards this driver can handle
    private int maxChannelsPerCard = 4;		// Max. no of channels (wire pairs)
    private int maxDataMsgsInFlight = 3; 	// Max. no of data msgs outstanding
    private int maxMoniMsgsInFlight = 1; 	// Max. no of moni msgs outstanding
    private int maxDOMsPerChannel = 2;     // Max. no of DOMs per data-acq card channel
    /**
     * Uses the literal 4, not maxChannelsPerCard: 4 * 2 = 8. maxDOMsPerChannel is declared above,
     * so it is already 2 here.
     */
    private int domsPerCard = 4*maxDOMsPerChannel; // Max. no of DOMs per data-acq card
    /**
     * Matches 8 cards x 8 DOMs per card = 64, but is a separate literal.
     */
    private int domsPerDomhub = 64; 		// Max. no of DOMs hooked to dor
    private int maxCardMsgSize = 4096; 	// Max. msg size readable from the card device
    
    //----------------------------------------------
    // Server-related
    //----------------------------------------------
    private int startServerPort = 5000;		// This is the "well-known port" for the start server
    private boolean useSyncGps = true; 	// Set this if you want to use the sync gps for t0/TCAL
    private boolean noPwrMgmt = false;
    
    private String ignoreDOM="000"; // card, pair, dom-id of a DOM to ignore
    
    /**
     * Only ever goes from false to true. A fresh instance after clear() starts false again.
     */
    private boolean configured; // Set by setConfigured()
    
    //----------------------------------------------
    // Periods and driver options
    //----------------------------------------------
    private int revMB = 3;		// Motherboard revision
    private int msgStatPeriod = 60;	// Period ('seconds') btwn msgStat inquiries
    private int tcalibPeriod = 10;	// Period in seconds between tcalib runs
    private int monitorPeriod = 10;	// Period in seconds between monitoring runs
    private boolean useDOMReservation = false; // Whether or not to use DOM reservation
    private String termServerProps = "termServer.properties";
    private boolean useDomServ = false; // Access to remote C dor module via domserv
    private boolean logDriverIO = false; // alternative logging technique for dor device handling
    private boolean cyclePwrOnMissingDomBoot = false;	// whether to cycle power on the missing DOM on boot fail

    private String mode = "real";	// running mode
    
    static Class dhConfigClass;

    //------------------------------------------------------------
    //  Access and set methods
    //------------------------------------------------------------
    public synchronized static DHConfig getInstance() {
        // Returns the existing instance whatever way it was built. Whichever getInstance call
        // comes first decides whether a properties file is read.
        if (ourInstance == null) {
            ourInstance = new DHConfig(); 
        }
        return ourInstance;
    }
    
    public synchronized static DHConfig getInstance(String props) {
        // Once an instance exists, props is ignored and the file is not read.
        if (ourInstance == null) {
            ourInstance = new DHConfig(props); 
        }
        return ourInstance;
    }
    
    private DHConfig(String props) {
        // The public no-arg constructor also reaches this check, so direct construction fails once
        // the singleton exists.
        if (ourInstance != null) 
            throw new IllegalStateException("An instance of DHConfig already"
                    + "exists");
	
	// read in app-specific system paramters
	if (null != props) {
	    // If the file can't be opened, this stays empty and every field keeps its default.
	    Properties dhProps = new Properties();
	    try {
		FileInputStream in = new FileInputStream(props);
		dhProps.load(in);
		in.close();
	    } catch(FileNotFoundException fnf) {
		getLogger().error("The properties file " + props + "  was not found. "
		  + "Using default values.");
	    } catch (IOException ioe) {
		getLogger().error("Found the properties file but could not read it. Using default values.");
	    }
	    for (int i = 0; i < DHConfig.propsKey.length; i++) {
		if (dhProps.containsKey(DHConfig.propsKey[i])) {
		    String val = dhProps.getProperty(DHConfig.propsKey[i]);
		    // Properties.load keeps trailing whitespace in values, so trim before parsing. For
		    // example, "5000 " would otherwise fail parseInt.
		    if (val != null)
			val = val.trim();
		    if (DHConfig.propsKey[i].equals("mode")) {
			setMode(val);
		    } else if (DHConfig.propsKey[i].equals("driverSocketExe")) {
			setDriverSocketExe(val);
		    } else if (DHConfig.propsKey[i].equals("rmiHost")) {
			setRmiHost(val);
		    } else if (DHConfig.propsKey[i].equals("startServerPort")) {
			// A non-numeric or empty value throws NumberFormatException out of the constructor and
			// getInstance. ourInstance then stays null and the next call retries.
			int intVal = Integer.parseInt(val);
			setStartServerPort(intVal);
		    } else if (DHConfig.propsKey[i].equals("maxDataMsgsInFlight")) {
			int intVal = Integer.parseInt(val);
			setMaxDataMsgsInFlight(intVal);
		    } else if (DHConfig.propsKey[i].equals("maxMoniMsgsInFlight")) {
			int intVal = Integer.parseInt(val);
			setMaxMoniMsgsInFlight(intVal);
		    } else if (DHConfig.propsKey[i].equals("revMB")) {
			int intVal = Integer.parseInt(val);
			setRevMB(intVal);
		    } else if (DHConfig.propsKey[i].equals("msgStatPeriod")) {
			int intVal = Integer.parseInt(val);
			setMsgStatPeriod(intVal);
		    } else if (DHConfig.propsKey[i].equals("tcalibPeriod")) {
			int intVal = Integer.parseInt(val);
			setTcalibPeriod(intVal);
		    } else if (DHConfig.propsKey[i].equals("monitorPeriod")) {
			int intVal = Integer.parseInt(val);
			setMonitorPeriod(intVal);
		    } else if (DHConfig.propsKey[i].equals("useSyncGps")) {
			// Only "true" in any case gives true. Any other text, including "yes" or an empty
			// value, sets false, even for useSyncGps, whose default is true.
			boolean boolVal = val.equalsIgnoreCase("true");
			setUseSyncGps(boolVal);
		    } else if (DHConfig.propsKey[i].equals("noPwrMgmt")) {
			boolean boolVal = val.equalsIgnoreCase("true");
			setNoPwrMgmt(boolVal);
		    } else if (DHConfig.propsKey[i].equals("ignoreDOM")) {
			setIgnoreDOM(val);
		    } else if (DHConfig.propsKey[i].equals("useDOMReservation")) {
			boolean boolVal = val.equalsIgnoreCase("true");
			setUseDOMReservation(boolVal);
		    } else if (DHConfig.propsKey[i].equals("termServerProps")) {
			setTermServerProps(val);
		    } else if (DHConfig.propsKey[i].equals("useDomServ")) {
			boolean boolVal = val.equalsIgnoreCase("true");
			setUseDomServ(boolVal);
		    } else if (DHConfig.propsKey[i].equals("cyclePwrOnMissingDomBoot")) {
			boolean boolVal = val.equalsIgnoreCase("true");
			setCyclePwrOnMissingDomBoot(boolVal);
		    } else if (DHConfig.propsKey[i].equals("logDriverIO")) {
			boolean boolVal = val.equalsIgnoreCase("true");
			setLogDriverIO(boolVal);
		   }
		}
	    }
	
	    
        }
	// Falls back to the local canonical host name only when the file gave no rmiHost. If the
	// lookup fails, rmiHost stays null.
	if (rmiHost == null) {
	    try {
		rmiHost = InetAddress.getLocalHost().getCanonicalHostName();
	    } catch (UnknownHostException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Builds a defaults-only instance that is not stored as the singleton. Throws
     * IllegalStateException if the singleton already exists.
     */
    public DHConfig() {
        this(null);
    }
       
    /**
     * Get path to driver socket executable
     * @return path to driver socket executable
     */
    public String getDriverSocketExe() { return driverSocketExe; }

    private void setDriverSocketExe(String path) {
        driverSocketExe = path;
    }

    /**
     * Starts the process lazily. With the default path the command is "/usr/local/bin/domserv
     * -dh". Runtime.exec(String) splits on whitespace, so a path containing spaces becomes several
     * arguments.
     */
    public Process getDriverSocketProcess() {
        if(driverSocketProcess==null) {
            String cmd = driverSocketExe + " -dh";
            try {
                // If exec throws, the field stays null, the method returns null, and the next call
                // tries to start the process again.
                driverSocketProcess = Runtime.getRuntime().exec(cmd);
            } catch(IOException ex) {
                getLogger().error("Problem starting driver socket layer"
                        + " using: " + cmd + " " + ex);
                ex.printStackTrace();
            }
        }
        return driverSocketProcess;
    }

    /**
     * Get max. no of data messages (=DAQ requests) that DriverInterface can
     * handle.
     */
    public int getMaxDataMsgsInFlight() {
        return maxDataMsgsInFlight;
    }

    /**
     * Get max. no of moni messages (=monitoring requests to driver) that
     * the driver can handle.
     */
    public int getMaxMoniMsgsInFlight() { return maxMoniMsgsInFlight; }

    /**
     * Set max. no of data messages (=DAQ requests) that DriverInterface can
     * handle.
     */
    private void setMaxDataMsgsInFlight(int maxMsgs) {
        maxDataMsgsInFlight = maxMsgs;
    }

    /**
     * Set max. no of moni messages (=monitoring requests to driver) that
     * the driver can handle.
     */
    private void setMaxMoniMsgsInFlight(int maxMsgs) {
        maxMoniMsgsInFlight = maxMsgs;
    }


    /**
     * Where /proc area lives
     */
    public String getProcdir() { return procdir; }
    /**
     * Where /dev area lives
     */
    public String getDevdir() { return devdir; }
    /**
     * Get max number of driver cards supported
     */
    public int getMaxCards() { return maxCards; }
    /**
     * Get max number of data channels (wire pairs) supported per data acq. card.
     */
    public int getMaxChannelsPerCard() { return maxChannelsPerCard; }
    /**
     * Get max number of DOMs there can be on any one DOR card
     */
    public int getDomsPerCard() {
    	// Fixed when the object is built; it does not follow maxChannelsPerCard or
    	// maxDOMsPerChannel.
    	return domsPerCard;
    }
    /**
     * Get maximum DOMs possibly associated with any dh module
     */
    public int getDomsPerDomhub() { return domsPerDomhub; }
    /**
     * Maximum IO buffer size for the card device
     */
    public int getMaxCardMsgSize() { return maxCardMsgSize; }
    /**
     * Return port number used for start-server
     */
    public int getStartServerPort() { return startServerPort; }
    /**
     * Set start-server well-known port
     */
    private void setStartServerPort(int startServerPort) {
        this.startServerPort = startServerPort;
    }
    /**
     * Disable power management
     */
    private void setNoPwrMgmt(boolean noPwrMgmt) {
        this.noPwrMgmt = noPwrMgmt;
    }

    public boolean getNoPwrMgmt() {
        return noPwrMgmt;
    }
    
    private void setIgnoreDOM(String cpd) {
        ignoreDOM = cpd;
    }
    public String getIgnoreDOM() { return ignoreDOM; }


    
    /**
     * Returns running mode as a string
     * @return return data taking mode as a string
     */
    public String getMode() {
	return this.mode;
    }
    
    /**
     * Set running mode (value as a string)
     */
    private void setMode(String mode) {
	this.mode = mode;
    }
    
    
    /**
     * Get version string for this DriverHub
     */
    public static String getVersionString() {
        return versionString;
    }

    public String getRmiHost() {
        return rmiHost;
    }

    public void setRmiHost(String host) {
        this.rmiHost = host;
    }

    /**
     * Returns motherboard revision
     */
    public int getRevMB() {
        return revMB;
    }

    /**
     * Set motherboard rev
     */
    public void setRevMB(int revMB) {
        this.revMB = revMB;
    }

    /**
     * In seconds, PauseTime between msg status inquiries
     */
    public int getMsgStatPeriod() {
        return msgStatPeriod;
    }
    /**
     * Set msg status inquiry PauseTime in seconds
     */
    public void setMsgStatPeriod(int msgStatPeriod) {
        this.msgStatPeriod = msgStatPeriod;
    }

    public int getTcalibPeriod() { return tcalibPeriod; }
    public void setTcalibPeriod(int tcalibPeriod) { this.tcalibPeriod = tcalibPeriod; }
    public int getMonitorPeriod() { return monitorPeriod; }
    public void setMonitorPeriod(int monitorPeriod) { this.monitorPeriod = monitorPeriod; }
    
    public boolean isUseDOMReservation() { return useDOMReservation; }	
    public void setUseSyncGps(boolean useSyncGps) { this.useSyncGps = useSyncGps; }
    public boolean getUseSyncGps() { return useSyncGps; }
    public void setUseDOMReservation(boolean useDOMReservation) {
	this.useDOMReservation = useDOMReservation; }

    public String getTermServerProps() { return termServerProps; }
    public void setTermServerProps(String termServerProps) { this.termServerProps = termServerProps; }

    private void setUseDomServ(boolean useDS) { useDomServ = useDS; }
    public boolean getUseDomServ() { return useDomServ; }
    private void setCyclePwrOnMissingDomBoot(boolean cyclePwr) {
	cyclePwrOnMissingDomBoot = cyclePwr;
    }
    public boolean getCyclePwrOnMissingDomBoot() { return cyclePwrOnMissingDomBoot; }
    private void setLogDriverIO(boolean logDev) { logDriverIO = logDev; }
    public boolean getLogDriverIO() { return logDriverIO; }

   
    /**
     * Returns the same constant as getVersionString().
     */
    public static String getVersionstring() {
	return versionString;
    }
    /**
     * Get max number of DOMs per data-acq card channel
     */
    public int getMaxDOMsPerChannel() { return maxDOMsPerChannel; }

    /**
     * Return true once setConfigured() has been called
     */
    public boolean isConfigured() { return configured; }
    /**
     * Set isConfigured flag true
     */
    public void setConfigured() { configured = true; }

    /**
     * Logger named after this class, created on first use
     */
    private Log getLogger() {
        // The Class is resolved by name once and cached in the static dhConfigClass. The logger is
        // then named "icecube.daq.domhub.core.DHConfig".
        if(null == logger)
            logger = LogFactory.getLog((dhConfigClass == null ?
                (dhConfigClass = loadClass("icecube.daq.domhub.core."
                + "DHConfig")) : dhConfigClass).getName());
        return logger;
    }
    
    public static final void clear() {
        // Only drops the static reference. The next getInstance builds a new instance, and code
        // still holding the old one keeps using it.
        ourInstance = null;
    }
       
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            // Rethrown as an Error so callers need not handle a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
