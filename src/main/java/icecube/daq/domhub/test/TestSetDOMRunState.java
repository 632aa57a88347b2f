/*
 * Asks the hub over RMI to change one DOM's run state and prints the DOMStatus it returns. It
 * needs the RMI host, the DOM ID and a run-state byte; with fewer than three arguments it prints
 * usage and exits.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestSetDOMRunState {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public  static String domID = "00013c637d8e";
    public  static byte runstate = 4;  // DOM APP
        
    public static void main(String args[]) {            

        if (args.length<3) {
            System.out.println("Usage TestSetDOMRunState <rmiHost> <domID> <runStateByteValue>");
            System.exit(0);
        }

        if (args.length>0) {
            rmiHost = args[0];
            domID = args[1];
        }
        if (args.length>1) {
            // Parsed as a decimal byte outside the try block, so a bad value such as "300" ends
            // the program with NumberFormatException before the lookup.
            runstate = (new Byte(args[2])).byteValue();
        }

        System.out.println("DOM ID: " + domID);
        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);

            // The byte 1 in the second argument is fixed in this program; only the third argument
            // comes from the command line.
            DOMStatus ds = dhc.chgDOMRunState(domID, (byte) 1, runstate);
            
            // Only 2, 3 and 4 are named. Any other value, 0 and 1 included, prints only the
            // returned status.
            switch (runstate) {
                case 2:
                    System.out.println("Set runstate to ICEBOOT");
                    break;
                case 3:
                    System.out.println("Set runstate to STF SERVER");
                    break;
                case 4:
                    System.out.println("Set runstate to DOM APP");
                    break;
                default:
                    break;
            }

            System.out.println(ds);

        } catch (Exception e) { e.printStackTrace(System.out); }
    }

}
