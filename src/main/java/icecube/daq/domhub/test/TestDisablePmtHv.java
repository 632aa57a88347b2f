/*
 * Looks up the hub over RMI and asks it to turn off PMT high voltage for one DOM. No result from
 * that call is read or printed.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestDisablePmtHv {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    public static String domID = "00013c637d8e";

    public static void main(String[] args)
    {

        // Fewer than two arguments ends the program with status 0. With two or more, the first two
        // set the host and DOM ID and the rest are ignored.
        if(args.length < 2)
        {
            System.out.println(
            "Usage TestDIsablePmtHv <rmiHost> <domID>");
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

            System.out.println("Disabling PMT HV...");
            dhc.disablePmtHv(domID,(byte) 1);

        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }


    }

}
