/*
 * Connects to a message handler over a blocking TCP socket, sends one MsghandGetDomappRelease
 * request and prints the decoded reply. main opens the shared static channel sc. sendMsgBB then
 * writes the request buffer, and receiveMsgBB collects the reply into a fresh buffer, which main
 * flips before DOMMsg decodes it. Both helpers use sc, so they must run only after main has
 * connected it.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.MsghandGetDomappRelease;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class TestMsghandGetDomappRelease
{
    private static String host = "localhost";
    private static int    port = 4501;
    private static SocketChannel sc;

   

   public static void main(String[] args) {

       // With arguments, the first is the host and the second the port; with none, the defaults
       // localhost and 4501 are used.
       if ( args.length > 0 ) {
           host = args[0];
           port = new Integer(args[1]).intValue();
       }

       try
       {
           //Next create a SocketChannel
           sc = SocketChannel.open();
           InetSocketAddress addr = new InetSocketAddress(host, port);

           // Set blocking mode
           sc.configureBlocking(true);

           // connect to the server
           sc.connect(addr);

           // Closing sc at the bottom makes isConnected false, so this loop performs exactly one
           // request and reply.
           while ( sc.isConnected() ) {                 
                   System.out.println("\nMsgHandler: MsghandGetDomappRelease ===>\n" );
                   MsghandGetDomappRelease msg = new MsghandGetDomappRelease();
                   System.out.println( msg );
                   sendMsgBB (msg.getMsgBuffer() );
                   ByteBuffer rcvBuffer = receiveMsgBB();
                   // Flipping sets the limit to the bytes read and the position to zero, so the
                   // decoder sees only the received message.
                   rcvBuffer.flip();
                   try 
                   {
                       // The cast assumes the reply decodes as the same message class; another
                       // message type would throw ClassCastException.
                       MsghandGetDomappRelease replyA = 
                           (MsghandGetDomappRelease) DOMMsg.getMsgFromByteBuffer ( rcvBuffer );
                       System.out.println ( replyA );
                   }
                   catch (UnknownMsgTypeException e)
                   {
                       e.printStackTrace();
                   }
                   sc.close();
           }
           System.out.println("");
       }
       catch (IOException dhde)
       {
           System.out.println(dhde);
       }
   }

    public static void      sendMsgBB (ByteBuffer bb) {
        try
        {
            // write may send only part of the buffer, so the loop repeats until the byte total
            // reaches the limit.
            int bblimit = bb.limit();
            int bytesWritten = 0;
            while (bytesWritten < bblimit )
            {
                if  ( sc.isConnected() ) {
                    bytesWritten += sc.write( bb );
                }
            }
        }
        catch (IOException dhde)
        {
            System.out.println(dhde);
        }
    }

    public static ByteBuffer    receiveMsgBB ( ) {
        ByteBuffer replyBB = ByteBuffer.allocate ( 4096 );
        try
        {
            System.out.println(" about to start receiveMsgBB...");
            int bytesRead = 0; 
            if  ( sc.isConnected() ) {
                bytesRead = sc.read( replyBB );
                System.out.println( "Just read " + bytesRead + "bytes" );
                // keep reading until the length in the header plus 8 bytes has arrived
                while ( bytesRead <  ( Unsigned.getUnsignedShort (replyBB, 2 ) + 8 ) ) 
                {
                    int n = sc.read( replyBB );
                    if ( n < 0 ) break;
                    bytesRead += n;
                }
            }
        }
        catch (IOException dhde)
        {
            System.out.println(dhde);
        }
        // The buffer is returned unflipped, with its position just after the last byte read.
        return replyBB;
    }
}
