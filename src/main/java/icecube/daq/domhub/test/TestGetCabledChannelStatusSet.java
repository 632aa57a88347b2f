/*
 * Looks up the hub over RMI, fetches its set of cabled channel statuses, and prints each entry
 * with a number, starting from 1, between dotted separators.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.CabledChannelStatusSet;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;
import java.util.Iterator;

public class TestGetCabledChannelStatusSet {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    public static void main(String[] args)
    {

        // Only the first argument is used, as the RMI host; any others are ignored.
        if(args.length > 0)
        {
           rmiHost = args[0];
        }


        String dhUrl = new StringBuffer().append("rmi://").append(rmiHost).
             append("/domhubapp").toString();

        System.out.println(new StringBuffer().append("Contacting ").
                    append(dhUrl).
                    toString());

        try{

            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            CabledChannelStatusSet ccsSet = dhc.getCabledChannelStatusSet();

            // The raw Iterator yields Objects, so each entry is cast before printing. What println
            // prints is the entry's toString.
            Iterator it = ccsSet.iterator();

            // Numbering starts at 1. An empty set prints only the Contacting line.
            int counter = 1;

            while(it.hasNext())
            {
                System.out.println("............");
                System.out.println(counter);
                System.out.println((CabledChannelStatus) it.next());
                System.out.println("............");
                counter++;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }

    }

}
