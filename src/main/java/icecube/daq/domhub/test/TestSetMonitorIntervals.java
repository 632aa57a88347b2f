/*
 * Sets the hardware and configuration monitor intervals of one DOM through the hub's RMI service
 * and prints whether the hub reports success. It needs the host and DOM ID; the two intervals are
 * optional but must be given together.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestSetMonitorIntervals {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public  static String domID = "000000000000";
    /**
     * Both intervals default to 1 when only host and DOM ID are given.
     */
    public  static int hwIValue   = 1;
    public  static int confIValue = 1;

    public static void main(String args[]) {            

        if (args.length<2) {
            System.out.println("Usage TestSetMonitorInterval <rmiHost> <domID> <hwInterval> <confInterval>");
            System.exit(0);
        }

        if (args.length>0) {
            rmiHost = args[0];
            domID = args[1];
        }
        // Three arguments prints usage and exits. Four or more parses arguments 2 and 3, and any
        // further arguments are ignored.
        if (args.length>2) {
            if (args.length<4) {
                System.out.println("Usage TestSetMonitorInterval <rmiHost> <domID> <hwInterval> <confInterval>");
                System.exit(0);
            }
            // Parsed outside the try block, so non-numeric text ends the program with
            // NumberFormatException before the lookup.
            hwIValue = (new Integer(args[2])).intValue();
            confIValue = (new Integer(args[3])).intValue();
        }
        boolean success = false;

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);
            System.out.println("Calling configureMonitorIntervals");
            success = dhc.configureMonitorIntervals(domID, (byte) 1, 
                                         hwIValue, confIValue);
            System.out.println("Configure monitor intervals for dom " + domID + " was successful:");
            System.out.println(success);
        } catch (Exception e) { e.printStackTrace(System.out); }

    }

}
