/*
 * Requests a waveform data channel for one DOM from the hub over RMI, connects to the host and
 * port it names, and copies everything received into a local file. The lookup and channel request
 * must come first because the socket address is built from the returned channel. Bytes move from
 * the socket into the shared 4096-byte buffer and from there to the file channel, one read at a
 * time. End of stream is reported by throwing, so it reaches the catch block like any other
 * failure.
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

public class TestDataChannel {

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

        // With fewer than two arguments the usage line is only printed, and the defaults are used.
        if(args.length < 2)
        {
            System.out.println("usage: java icecube.daq.domhub.test.TestDataChannel rmihost domid");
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


            System.out.println("Requesting a data channel...");
            DOMSocketChannel dataChannel = dhc.getServerChannel(domID,(byte) 1, ChannelTypes.WF_DATA);        
            // The host and port are kept in fields because the socket address below is built from
            // them.
            dataHost = dataChannel.getHost();
            dataPort = dataChannel.getPort();

            System.out.println("Channel fields returned:");
            System.out.println(new StringBuffer().append("DOM ID: ").append(dataChannel.getDOMID()).
                            toString());
            System.out.println(new StringBuffer().append("Host: ").append(dataChannel.getHost()).
                            toString());
            System.out.println(new StringBuffer().append("Port: ").append(dataChannel.getPort()).
                            toString());

            // Waits half a second after the channel is granted before the log file is opened and
            // the connection is made.
            Thread.sleep(500L);


            // Mode "rw" creates the file if needed; it is truncated and written from offset 0.
            RandomAccessFile logfile = new RandomAccessFile(dataLogFile,"rw");
            logfile.setLength(0);
            fc = logfile.getChannel();


            sc = SocketChannel.open();
            InetSocketAddress addr = new InetSocketAddress(dataHost ,dataPort);
            // In blocking mode, connect waits until the connection is made or fails. Each read
            // waits until at least one byte arrives or the stream ends, so the count read is never
            // 0 here.
            sc.configureBlocking(true);
            System.out.println(new StringBuffer().append("Trying to connect to ").
                                                  append(dataHost).append(" : ").
                                                  append(dataPort).
                                                  toString());
            sc.connect(addr);
            System.out.println(new StringBuffer().append("sc.isConnected returns ").
                                                  append(sc.isConnected()).
                                                  toString());


            while(sc.isConnected())
            {
                // A single read takes at most the buffer's 4096 bytes of room, and it may return
                // fewer.
                int byteCount = sc.read(bb);

                // -1 means the server closed its end. The exception moves control straight to the
                // catch block.
                if(byteCount == -1)
                {
                    throw new Exception("Got -1 on read from domhub data server.  Connection dropped.");
                }

                System.out.println(new StringBuffer().append("Just read ").
                                   append(byteCount).
                                   append(" from socket connection").
                                   toString());
                    
                // flip sets the limit to the bytes just read and the position to 0, so the write
                // takes exactly those bytes. For example, a 1000-byte read leaves position 0 and
                // limit 1000.
                bb.flip();
        
                byteCount = fc.write(bb);

                System.out.println(new StringBuffer().append("Just wrote ").
                                   append(byteCount).
                                   append(" to file").
                                   toString());
            
                // clear sets the position back to 0 and the limit to 4096. Without it, the buffer
                // would have no room left once the write had taken every flipped byte, and the
                // next read would return 0.
                bb.clear();

            }

            sc.close();
            fc.close();

        }
        catch(Exception e)
        {
            // Connection, read and write failures, and the end-of-stream exception, all end here
            // with a stack trace.
            e.printStackTrace(System.out);
        }


    }

}
