/*
 * Soft-boots one DOM through the hub's RMI service and prints the DOMStatus returned. It needs the
 * RMI host and DOM ID; with fewer than two arguments it prints usage and exits with status 0.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestSoftbootDOM {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public  static String domID = "00013c637d8e";
        
    public static void main(String args[]) {            

        if (args.length<2) {
            System.out.println("Usage TestSoftbootDOM <rmiHost> <domID>");
            System.exit(0);
        }

        if (args.length>0) {
            rmiHost = args[0];
            domID = args[1];
        }

        System.out.println("DOM ID: " + domID);

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);

            // The byte 1 is fixed here, as in the other test programs that call the hub.
            DOMStatus ds = dhc.softbootDOM(domID, (byte) 1);
            
            System.out.println(ds);

        } catch (Exception e) { e.printStackTrace(System.out); }
    }

}
