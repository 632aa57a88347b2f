/*
 * Sends a DOMConfig holding only the DOM id, with no values put, through the hub application found
 * by RMI. It prints whatever configuration the hub returns for that DOM.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigureDOMEmpty
{
  private static String rmiHost = "localhost";
  private static DOMHubCom dhc;
  public static String domID = "00013c637d8e";

    public static void main(String[] args) {

        if (args.length < 2)
        {
          System.out.println("Usage TestConfigureDOMEmpty <rmiHost> <domID>");
          System.exit(0);
        }
        if (args.length > 0)
        {
          rmiHost = args[0];
          domID = args[1];
        }
        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(dhUrl);
            DOMConfig emptyConf = new DOMConfig( domID );
            // Reservation byte 1 is passed, as in the other configuration tests.
            DOMConfig replyConf = dhc.configureDOM( (byte) 1, emptyConf);
            System.out.println("Current DOM Configuration: ");
            System.out.println(replyConf);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
