/*
 * Asks the hub over RMI for a time-calibration data channel for one DOM, then connects to the host
 * and port it returns. Every byte received is copied into the file tCalibDataFile. The static
 * buffer, socket and file channel are shared by the steps of main. Copying continues until a read
 * returns -1, which throws and ends the run through the catch block.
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

public class TestTCalibChannel {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    private static String domID = "000000000000";
    private static FileChannel fc;
    private static SocketChannel sc;
    private static String tcalibLogFile = "tCalibDataFile";
    /**
     * One 4096-byte buffer is reused for every read, so each pass moves at most 4096 bytes.
     */
    private static ByteBuffer bb = ByteBuffer.allocate(4096);
    private static String tcalibHost;
    private static int tcalibPort;

    public static void main(String args[]) {            

        // With fewer than two arguments, usage is printed but the program carries on with
        // localhost and the default DOM ID. A single argument alone is ignored.
        if (args.length<2) {
            System.out.println("usage: java icecube.daq.domhub.test.TestTCalibChannel rmihost domid");
        }
        if (args.length>1) {
            rmiHost = args[0];
            domID   = args[1];
        }

        // Get time calibration data channel info

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);

            System.out.println("Requesting a time calibration data channel...");
            // The returned DOMSocketChannel only carries the DOM ID, host and port; the socket
            // itself is opened separately below.
            DOMSocketChannel tcalibChannel = dhc.getServerChannel(domID, (byte) 1, 
                                                                  ChannelTypes.TIME_CALIB_DATA);
            tcalibHost = tcalibChannel.getHost();
            tcalibPort = tcalibChannel.getPort();

            System.out.println("Channel fields returned:");
            System.out.println("DOM ID: " + tcalibChannel.getDOMID());
            System.out.println("Host: "   + tcalibChannel.getHost());
            System.out.println("Port: "   + tcalibChannel.getPort());

            // The file is opened in "rw" mode, truncated, and written from offset 0.
            RandomAccessFile logfile = new RandomAccessFile(tcalibLogFile, "rw");
            logfile.setLength(0);
            fc = logfile.getChannel();

            // Open socket connection to tcalib host and port
            sc = SocketChannel.open();
            InetSocketAddress addr = new InetSocketAddress(tcalibHost, tcalibPort);

            // In blocking mode, connect waits until the connection is made and each read waits for
            // at least one byte, so the loop does not spin on zero-byte reads.
            sc.configureBlocking(true);
            System.out.println("Trying to connect to " + tcalibHost + " : " + tcalibPort);

            sc.connect(addr);
            System.out.println("sc.isConnected returns " + sc.isConnected());

            // Read from tcalib host and write to a log file

            while (sc.isConnected()) {
                // read data from socket
                int byteCount = sc.read(bb);
                System.out.println("Just read " + byteCount + " from socket connection");
                // -1 means the server closed its side. isConnected() remains true after that, so
                // this throw is what leaves the loop.
                if (byteCount == -1) {
                    throw new Exception("Got -1 on read from domhub data server.  Connection dropped.");
                }
                // write data to file
                bb.flip();
                // After flip, position is 0 and limit is the byte count just read. For example, a
                // 1000-byte read gives position 0 and limit 1000, so the write takes those 1000
                // bytes.
                byteCount = fc.write(bb);
                System.out.println("Just wrote " + byteCount + " to file");
                // Clear sets position back to 0 and limit to 4096, so the next read overwrites the
                // buffer from the start.
                bb.clear();           
            }

            sc.close();
            fc.close();

        } catch (Exception e) { e.printStackTrace(System.out); }
    }
}
