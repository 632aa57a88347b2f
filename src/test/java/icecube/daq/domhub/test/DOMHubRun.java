package icecube.daq.domhub.test;

import icecube.daq.domhub.DOMHub;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

/**
 * Starts DOMHub in the test's JVM, as its users start it: an RMI registry on
 * this machine, then DOMHub with the sample properties. DOMHub finds the DOR
 * cards through the device stand-in (stubs/dorsim.py), which must be running.
 */
public final class DOMHubRun
{
    /**
     * Set on the first call and returned unchanged after that.
     */
    private static DOMHubCom dhc;

    private DOMHubRun()
    {
    }

    /**
     * Start DOMHub once in this JVM and look it up as the client commands do.
     *
     * @return the DOMHub's RMI interface
     */
    public static synchronized DOMHubCom getDOMHub()
        throws Exception
    {
        return getDOMHub("src/main/resources/dh.properties");
    }

    /**
     * Start DOMHub once in this JVM with the given properties file.
     *
     * @param propsFile DOMHub's properties file
     *
     * @return the DOMHub's RMI interface
     */
    public static synchronized DOMHubCom getDOMHub(String propsFile)
        throws Exception
    {
        // The first caller's propsFile wins; later calls with another file get the running DOMHub.
        if (dhc == null) {
            // Port 1099 is the RMI default. This throws if a registry already holds the port.
            LocateRegistry.createRegistry(1099);
            DOMHub.main(new String[] {propsFile});
            // DOMHub.main must have bound this name before it returns.
            dhc = (DOMHubCom) Naming.lookup("rmi://localhost/domhubapp");
        }
        return dhc;
    }
}
