/*
 * Sets only the trigger mode of one DOM through the hub application found by RMI and prints the
 * configuration returned. The mode is the optional third argument and defaults to 0.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigTrigMode
{
  private static String rmiHost = "localhost";
  private static DOMHubCom dhc;
  public static String domID = "00013c637d8e";
  public static int trigMode = 0;

    public static void main(String[] args) {

        if (args.length < 2)
        {
          System.out.println("Usage TestConfigureDOM <rmiHost> <domID> <trigMode>");
          System.exit(0);
        }
        if (args.length > 0)
        {
          rmiHost = args[0];
          domID = args[1];
        }
        if (args.length > 2)
        {
          trigMode = new Integer(args[2]).intValue();
        }

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            // Create DOMConfig object holding only the trigger mode

            DOMConfig fullConf = new DOMConfig( domID );
            // Only this key is put, so the request carries no other setting.
            fullConf.putValue( "TRIG_MODE", trigMode );

            System.out.println ("Sending the following DOMConfig object:");
            System.out.println ( fullConf );

            // Reservation byte 1 is passed, and the reply is printed so the resulting
            // configuration can be checked.
            DOMConfig replyConf = dhc.configureDOM( (byte) 1, fullConf);

            // Output the current settings for verification

            System.out.println("Current DOM Configuration: ");
            System.out.println(replyConf);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
