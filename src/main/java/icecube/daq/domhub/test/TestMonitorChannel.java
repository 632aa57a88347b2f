/*
 * Requests a monitor data channel for one DOM from the hub over RMI, connects to the host and port
 * it names, and copies every byte received into a local file. The lookup and request must come
 * first because the socket address comes from the returned channel. Bytes pass from the socket
 * into a 4096-byte buffer and then to the file channel, one read at a time, until the server
 * closes its end. The loop then leaves through the break, and both channels are closed.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.ChannelTypes;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;

import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.rmi.Naming;

public class TestMonitorChannel {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    private static String domID = "000000000000";

    private static FileChannel fc ;
    private static SocketChannel sc;
    private static String monitorLogFile = "monitorDataFile";

    private static ByteBuffer bb = ByteBuffer.allocate(4096);

    private static String monitorHost;
    private static int monitorPort;


    public static void main(String[] args)
    {

        // With fewer than two arguments the usage line is only printed, and the defaults are used.
        if(args.length < 2)
        {
            System.out.println("usage: java icecube.daq.domhub.test.TestmonitorChannel rmihost domid");
        }

        if(args.length > 1)
        {
            rmiHost = args[0];
            domID = args[1];
        }


        String dhUrl = new StringBuffer().append("rmi://").append(rmiHost).
             append("/domhubapp").toString();

        try{

            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            System.out.println("Requesting a monitor data channel...");
            DOMSocketChannel monitorChannel = dhc.getServerChannel(domID,(byte) 1, ChannelTypes.MONITOR_DATA);
            // The host and port are kept in fields because the socket address below is built from
            // them.
            monitorHost = monitorChannel.getHost();
            monitorPort = monitorChannel.getPort();

            System.out.println("Channel fields returned:");
            System.out.println(new StringBuffer().append("DOM ID: ").append(monitorChannel.getDOMID()).
                            toString());
            System.out.println(new StringBuffer().append("Host: ").append(monitorChannel.getHost()).
                            toString());
            System.out.println(new StringBuffer().append("Port: ").append(monitorChannel.getPort()).
                            toString());

            // Waits half a second after the channel is granted before the file is opened and the
            // connection is made.
            Thread.sleep(500L);

            RandomAccessFile logfile = new RandomAccessFile(monitorLogFile,"rw");
            // Cutting the file to zero length means each run's file holds only that run's data.
            logfile.setLength(0);
            fc = logfile.getChannel();


            sc = SocketChannel.open();
            InetSocketAddress addr = new InetSocketAddress(monitorHost ,monitorPort);
            // In blocking mode, connect waits until the connection is made. Each read waits for at
            // least one byte or for end of stream, so the count is never 0 here.
            sc.configureBlocking(true);
            System.out.println(new StringBuffer().append("Trying to connect to ").
                                                  append(monitorHost).append(" : ").
                                                  append(monitorPort).
                                                  toString());
            sc.connect(addr);
            System.out.println(new StringBuffer().append("sc.isConnected returns ").
                                                  append(sc.isConnected()).
                                                  toString());


            while(sc.isConnected())
            {
                int byteCount = sc.read(bb);

                // The count is printed before the end check, so a final "Just read -1" line
                // appears when the server closes.
                System.out.println(new StringBuffer().append("Just read ").
                                   append(byteCount).
                                   append(" from socket connection").
                                   toString());

                //end of stream, the server closed the connection
                if(byteCount == -1)
                {
                    break;
                }

                // flip sets the limit to the bytes read and the position to 0. A 200-byte read
                // leaves position 0 and limit 200, and the write takes those 200 bytes.
                bb.flip();

                byteCount = fc.write(bb);

                System.out.println(new StringBuffer().append("Just wrote ").
                                   append(byteCount).
                                   append(" to file").
                                   toString());

                // clear sets the room back to the full 4096 bytes. Without it, the next read would
                // find no room once the write had taken every flipped byte.
                bb.clear();

            }

            // Reached after the break. The socket is closed first, then the file.
            sc.close();
            fc.close();

        }
        catch(Exception e)
        {
            // Connection, read or write failures print a stack trace. The closes above are skipped
            // on this path.
            e.printStackTrace(System.out);
        }


    }

}
