/*
 * Looks up the hub over RMI and asks it to enable PMT high voltage for one DOM, passing 3300 as
 * the voltage setting. No result is read back.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestEnablePmtHv {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    public static String domID = "00013c637d8e";

    public static void main(String[] args)
    {

        // Fewer than two arguments exits with status 0. With two or more, the first two set the
        // host and DOM ID.
        if(args.length < 2)
        {
            System.out.println(
            "Usage TestEnablePmtHv <rmiHost> <domID>");
            System.exit(0);
        }

        if(args.length > 0)
        {
            rmiHost =  args[0];
            domID =  args[1];
        }

        String dhUrl = new StringBuffer().append("rmi://").append(rmiHost).
             append("/domhubapp").toString();

        try{

            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            System.out.println("Enabling PMT HV and setting HV to 3300...");
            // The 3300 here and the 3300 in the message above are separate literals, so a change
            // to the setting has to be made in both places to keep the printed text accurate.
            dhc.enablePmtHv(domID,(byte) 1,3300);

        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }


    }

}
