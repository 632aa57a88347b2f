/*
 * Sets the reservation of one DOM through the hub's RMI service and prints the DOMStatus that
 * reserveDOM returns. It needs three arguments: the RMI host, the DOM ID and the reservation as a
 * byte. With fewer, it prints the usage text and exits with status 0.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestSetDOMReservation {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public  static String domID = "00013c637d8e";
    public  static byte reservation = 1;  // DAQ_CONTROL_CLIENT
        
    public static void main(String args[]) {            

        if (args.length<3) {
            System.out.println("Usage TestSetDOMReservation <rmiHost> <domID> <reservationByteValue>");
            System.exit(0);
        }

        if (args.length>0) {
            rmiHost = args[0];
            domID = args[1];
        }
        if (args.length>1) {
            // The text is parsed as a decimal byte. A value outside -128..127 or non-numeric text
            // throws NumberFormatException here, before any RMI call, and this line is outside the
            // try block.
            reservation = (new Byte(args[2])).byteValue();
        }

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);
            DOMStatus ds = dhc.reserveDOM(domID, reservation);

            // The label is printed only after reserveDOM returns. Values 0 to 3 get a name; any
            // other value prints just the returned status.
            switch (reservation) {
            case 0:
                System.out.println("Set reservation  to AVAILABLE...");
                break;
            case 1:
                System.out.println("Set reservation  to DAQ_CONTROL_CLIENT...");
                break;
            case 2:
                System.out.println("Set reservation  to STF_CLIENT...");
                break;
            case 3:
                System.out.println("Set reservation  to SERIAL_COML_CLIENT...");
                break;
            default:
                break;
            }

            System.out.println(ds);
        } catch (Exception e) { e.printStackTrace(System.out); }

    }

}
