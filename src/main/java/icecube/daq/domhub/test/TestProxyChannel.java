/*
 * Looks up the hub over RMI and asks it for a serial communication session channel to one DOM. It
 * then prints the DOM ID, host and port in the returned channel. Nothing connects to that host and
 * port here.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.ChannelTypes;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;

import java.rmi.Naming;

public class TestProxyChannel {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    public static String domID = "00013c637d8e";

    public static void main(String[] args)
    {

        // Fewer than two arguments exits with status 0. With two or more, the first two set the
        // host and DOM ID and the rest are ignored.
        if(args.length < 2)
        {
            System.out.println(
            "Usage TestProxyChannel <rmiHost> <domID>");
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

            System.out.println("Requesting a proxy channel...");
            // SERIAL_COM_SESSION selects the channel type. The byte 1 is the same value the data
            // and monitor channel requests pass.
            DOMSocketChannel proxyChannel = dhc.getServerChannel(domID,(byte) 1, ChannelTypes.SERIAL_COM_SESSION);

            System.out.println("Channel fields returned:");
            System.out.println(new StringBuffer().append("DOM ID: ").append(proxyChannel.getDOMID()).
                            toString());
            System.out.println(new StringBuffer().append("Host: ").append(proxyChannel.getHost()).
                            toString());
            System.out.println(new StringBuffer().append("Port: ").append(proxyChannel.getPort()).
                            toString());


        }
        catch(Exception e)
        {
            // Lookup or request failures print a stack trace to standard output.
            e.printStackTrace(System.out);
        }


    }

}
