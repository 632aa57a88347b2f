/*
 * Looks up the hub over RMI and tells it to power down every channel. It then waits three seconds,
 * fetches the DOM status list, and prints the count and each status, so the state after the
 * power-down can be seen.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatusList;

import java.rmi.Naming;

public class TestPwrDownAllChannels {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;


    public static void main(String[] args)
    {


        // Either no arguments or exactly one, the RMI host, is accepted. Any other count prints a
        // notice and continues with localhost.
        if(args.length > 0)
        {
           if(args.length != 1)
           {
             System.out.println(
             "Command line parameters, if included, must include rmi host"+
             " name.");
           }
           else
           {
               rmiHost = args[0];
           }
        }

        String dhUrl = new StringBuffer().append("rmi://").append(rmiHost).
             append("/domhubapp").toString();

        try{

            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            System.out.println("Calling pwrDownAllChannels...");
            dhc.powerDownAllChannels();

            // The statuses are read three seconds after the power-down request returns, not
            // straight away.
            Thread.sleep(3000);

            System.out.println("Calling getDOMStatusList...");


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

              System.out.println(dsl.getDOMStatus(i));

              System.out.println("---");
            }


        }
        catch(Exception e)
        {
            // A failure in powerDownAllChannels jumps here, so the status query is skipped and
            // only the stack trace is printed.
            e.printStackTrace(System.out);
        }

    }

}
