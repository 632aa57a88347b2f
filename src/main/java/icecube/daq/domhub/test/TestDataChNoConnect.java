/*
 * Looks up the hub's remote interface over RMI and asks it for a waveform data channel for one
 * DOM. It then prints the DOM ID, host and port carried by the channel object it gets back.
 * Nothing connects to that host and port, so no data is read.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.ChannelTypes;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.rmi.Naming;

public class TestDataChNoConnect {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    private static String domID = "00013c637d8e";

    private static FileChannel fc ;
    private static SocketChannel sc;
    private static String dataLogFile = "domdataFromSocket";
    private static ByteBuffer bb = ByteBuffer.allocate(4096);

    private static String dataHost;
    private static int dataPort;
        
    
    public static void main(String[] args)
    {

        // With fewer than two arguments the usage line is only printed, and execution goes on with
        // the localhost and built-in DOM ID defaults. Arguments past the second are ignored.
        if(args.length < 2)
        {
            System.out.println("usage: java icecube.daq.domhub.test.TestDataChNoConnect rmihost domid");
        }

        if(args.length > 1)
        {
            rmiHost = args[0];
            domID = args[1]; 
        }

        
        // The URL gives no port, so Naming uses the default registry port 1099, and the hub must
        // be bound there under the name domhubapp.
        String dhUrl = new StringBuffer().append("rmi://").append(rmiHost).
             append("/domhubapp").toString();

        try{
            
            dhc = (DOMHubCom) Naming.lookup(dhUrl);


            System.out.println("Requesting a data channel...");
            // The returned channel object holds the host and port a client would connect to for
            // this DOM's waveform data. Only its fields are read here.
            DOMSocketChannel dataChannel = dhc.getServerChannel(domID,(byte) 1, ChannelTypes.WF_DATA);        
            dataHost = dataChannel.getHost();
            dataPort = dataChannel.getPort();

            System.out.println("Channel fields returned:");
            System.out.println(new StringBuffer().append("DOM ID: ").append(dataChannel.getDOMID()).
                            toString());
            System.out.println(new StringBuffer().append("Host: ").append(dataChannel.getHost()).
                            toString());
            System.out.println(new StringBuffer().append("Port: ").append(dataChannel.getPort()).
                            toString());



        }
        catch(Exception e)
        {
            // Any failure, from the lookup through the remote call, is printed with its stack
            // trace to standard output, and main then returns.
            e.printStackTrace(System.out);
        }


    }

}
