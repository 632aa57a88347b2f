package icecube.daq.domhub;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.core.DOMMap;
import icecube.daq.domhub.core.DORCardArray;
import icecube.daq.domhub.core.DataMsgService;
import icecube.daq.domhub.core.ProxyService;
import icecube.daq.domhub.core.TCalibService;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.DriverConstants;
import icecube.daq.domhub.server.DOMHubComImpl;

import java.io.File;
import java.rmi.Naming;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Main executable class for DOM Hub application.<br>
 * <br>
 * Uses log4j for logging.  Default location for log4j
 * properties is /usr/local/etc/dh.properties.  If that
 * file can be read, it is used to configure logging.
 * This executable takes an optional pause option (-p)
 * followed by an optional name and path to a properties
 * file to use instead of the default.<br>
 * <br>
 * Starts up needed services, as well as the RMI management /
 * configuration interface.<br>
 *<br>
 * With the pause option, DOMHub waits for the attribute
 * "configured" in the DHConfig instance to be set to true, indicating
 * that configuration of the hub is finished and it is ready to
 * start running.
 */
public class DOMHub
{

    private static DHConfig dhConf;
    static Log logger; 
    private static final String PAUSE_OPTION = "-p";       
       
    /**
     * Accepts "-p" first, then an optional properties path; any other first argument is taken as
     * the path. Example: "-p /tmp/x.properties" pauses and uses that file, "-p" alone pauses with
     * the default path.
     */
    public static void main(String [] args)
    {
        String props = "/usr/local/etc/dh.properties";
        boolean pause = false;

        if (args.length > 0)
        {
            int propertyIndex = 0;
            if ( args[propertyIndex].equals(PAUSE_OPTION ) )
            {
                propertyIndex++;
                pause = true;
            }
            if ( propertyIndex < args.length )
                props = args[propertyIndex]; /* properties file specified as parameter */  
        }  
       
        File propsFile = new File(props);
        
        // If the file cannot be read, log4j is left unconfigured and these startup messages are
        // skipped, but DHConfig is still built from the same path.
        if (propsFile.canRead()) 
        {
            PropertyConfigurator.configure(props);            
            getLogger().info("Starting DOM Hub Application...");
            getLogger().info("version: " + DHConfig.getVersionString());
            getLogger().debug("Configured logging using properties file: " + props);
            getLogger().debug("Initializing DHConfig singleton using properties file: " + props);
        } 
        
        // DHConfig must exist before the mode, RMI host and configured flag are read below.
        dhConf = DHConfig.getInstance(props);
        
        /*
         * When paused, wait until the configured flag is set elsewhere
         */
        if( !pause )
            dhConf.setConfigured();
        
        // Polls once a second; interrupts are ignored so only the configured flag ends the wait.
        while ( !dhConf.isConfigured() )
        {
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e) { }
        }
        
        // Order matters: the driver factory mode must be set before the card array and DOM map are
        // built, and services start before the RMI server accepts calls.
        try
        {   
            getLogger().debug("Initializing DHDriverFactory singleton");
            initDHDriverFactory();
            
            getLogger().debug("Initializing DORCardArray singleton");
            initDORCardArray();
            
            getLogger().debug("Initializing DOMMap singleton");
            initDOMMap();
            
            getLogger().debug("Starting Data Msg Service");
            startDataMsgService();
            
            getLogger().debug("Starting Proxy Service");
            startProxyService();
            
            getLogger().debug("Starting Timing Calibration Service");
            startTCalibService();
            
            getLogger().debug("Starting DOM App server to serve RMI method calls");
            startServer();
                        
            getLogger().debug("Waiting for RMI method calls");
        }
        catch (Exception e)
        {
            getLogger().info("Caught Exception");
            getLogger().error("Caught Exception", e);
        } 
    }
    
    private static Log getLogger()
    {
        if(null == logger)
        {
            logger = LogFactory.getLog(DOMHub.class.getName());
        }
        return logger;
    }
    
    /**
     * Not called from main; main always builds DHConfig from a properties path.
     */
    private static void defaultConfig()
    {
        getLogger().info("Starting DOM Hub Application...");
        getLogger().info("version: " + DHConfig.getVersionString());
        getLogger().debug("No properties file parameter. Configured basic default logging");
        getLogger().debug("Initializing DHConfig singleton using default parameters");
        dhConf = DHConfig.getInstance();
    }
    
    private static void initDHDriverFactory() throws DHDriverException
    {
        /* Socket mode for a cable server, the real driver otherwise. */
        if (dhConf.getMode().equals("cableserver"))
            DHDriverFactoryImpl.setDhMode(DriverConstants.SIM_SOCKET_MODE);
        else
            DHDriverFactoryImpl.setDhMode(DriverConstants.REAL_DRIVER_MODE);
        DHDriverFactoryImpl.getInstance();        
    }
    
    private static void initDORCardArray() throws DHDriverException
    {
        DORCardArray.getInstance();        
    }
    
    private static void initDOMMap()
    {
        DOMMap.getInstance();        
    }
    
    private static void startDataMsgService()
    {
        DataMsgService dataMsgSvc = DataMsgService.getInstance();
        
        Thread dataMsgSvcTh = new Thread(dataMsgSvc);
        dataMsgSvcTh.setName("DataMsgServiceThread");
        dataMsgSvcTh.start();
    }
                
    private static void startProxyService()
    {
        ProxyService proxySvc = ProxyService.getInstance();
        
        Thread proxySvcTh = new Thread(proxySvc);
        proxySvcTh.setName("ProxyServiceThread");
        proxySvcTh.start();
    }

    private static void startTCalibService()
    {
        TCalibService tcalibSvc = TCalibService.getInstance();
        
        Thread tcalibSvcTh = new Thread(tcalibSvc);
        tcalibSvcTh.setName("TimeCalibrationServiceThread");
        tcalibSvcTh.start();
    }

    
    private static void startServer() throws Exception
    {
        // The configured RMI host is read but not used; binding goes to the default registry.
        @SuppressWarnings("unused")
                String hostname = dhConf.getRmiHost();
        String registryPort = "1099";
        String serviceName = "domhubapp";
        
        DOMHubComImpl dhserver = new DOMHubComImpl();
        
        getLogger().debug("Trying to bind domhubapp to rmiregistry");
        getLogger().debug("Using: " + serviceName);
        // rebind replaces any earlier object bound under the same name instead of failing.
        Naming.rebind(serviceName, dhserver);          
    }        
}
