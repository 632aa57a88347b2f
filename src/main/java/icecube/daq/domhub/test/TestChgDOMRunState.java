/*
 * Steps one DOM through four run state changes over RMI, each with reservation 1, and prints the
 * DOMStatus returned after each one. The printed labels pair state 4 with moving from IceBoot to
 * the DOM application, 2 with returning to IceBoot, and 3 with moving to the STF server. 100 ms
 * pauses separate the calls.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestChgDOMRunState
{
  private static String rmiHost = "localhost";
  private static DOMHubCom dhc;
  public static String domID = "00013c637d8e";

    public static void main(String[] args) {

        // Both the hub host and the DOM id are required; with fewer than two arguments, the
        // program prints usage and exits.
        if (args.length < 2)
        {
          System.out.println("Usage TestChgDOMRunState <rmiHost> <domID>");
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
            DOMStatus ds = dhc.chgDOMRunState(domID, (byte) 1, ( byte)4);
            System.out.println("IceBoot --> DOM Application");
            System.out.println(ds);
            
            try
            {
              // Short pause between changes; an interruption only prints a message, and the next
              // change goes ahead.
              Thread.sleep(100);
            }
            catch (InterruptedException ie)
            {
                System.out.println("ie");
            }

            ds = dhc.chgDOMRunState(domID, (byte) 1, ( byte) 2);
            System.out.println("DOM Application --> IceBoot");
            System.out.println(ds);

            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException ie)
            {
                System.out.println("ie");
            }

            ds = dhc.chgDOMRunState(domID, (byte) 1, ( byte) 3);
            System.out.println("IceBoot --> STF Server");
            System.out.println(ds);

            try
            {
              Thread.sleep(100);
            }
            catch (InterruptedException ie)
            {
                System.out.println("ie");
            }

            ds = dhc.chgDOMRunState(domID, (byte) 1, ( byte) 2);
            System.out.println("STF Server -- > IceBoot");
            System.out.println(ds);


        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
