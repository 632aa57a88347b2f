/*
 * Looks up the hub over RMI, gets its DOM status list, and prints the DOM count followed by each
 * status by index.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatusList;

import java.rmi.Naming;

public class TestGetDOMStatusList {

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

        try{

            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            DOMStatusList dsl = dhc.getDOMStatusList();

            System.out.println(new StringBuffer().append("Count of DOMs: ").
                                append(dsl.getDOMCount()).
                                toString());

            System.out.println("......");

            // Indexes run from 0 to count minus 1. A count of 0 prints only the count and the
            // separator line.
            for(int i=0;i<dsl.getDOMCount();i++)
            {
              System.out.println(new StringBuffer().append("--- dslist[").
                                  append(i).
                                  append("]---").
                                  toString());

              // Each status is printed through its toString.
              System.out.println(dsl.getDOMStatus(i));

              System.out.println("---");
            }


        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }

    }

}
