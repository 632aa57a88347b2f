/*
 * Powers up every channel on a DOM hub through its RMI service, waits three seconds, then prints
 * the status of each DOM the hub reports. The service is looked up as "domhubapp" on the host
 * named on the command line, or on localhost.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatusList;

import java.rmi.Naming;

public class TestPwrUpAllChannels {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    
    public static void main(String args[]) {            

        // Any argument count other than exactly one only prints a message and keeps localhost, so
        // the program still runs.
        if (args.length>0) {
            if (args.length != 1 ) {
                System.out.println("Command line parameters, if included, must include rmi host name.");
            } else {
                rmiHost = args[0];
            }
        }

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);

            System.out.println("Calling pwrUpAllChannels...");

            dhc.powerUpAllChannels();

            // wait 3 sec
            Thread.sleep(3000);

            System.out.println("Calling getDOMStatusList...");
            DOMStatusList dsl = dhc.getDOMStatusList();

            System.out.println("Count of DOMs: " + dsl.getDOMCount());

            System.out.println("......");

            // Entries are indexed from 0 to count-1; getDOMCount() is asked again on every pass of
            // the loop.
            for (int i=0; i<dsl.getDOMCount(); i++) {
                System.out.println("--- dslist[" + i + "]---");
                System.out.println(dsl.getDOMStatus(i));
                System.out.println("---");

            }
        } catch (Exception e) { e.printStackTrace(System.out); }
    }

}
