/*
 * Sends one ExpBeginFBRunMsg, built from five fixed short settings, over a blocking TCP socket and
 * prints the decoded reply. main owns the connection in the static channel sc; sendMsgBB and
 * receiveMsgBB read it directly, so they work only after main has connected. Both the sent and the
 * received bytes are dumped in hex, and the reply is decoded by DOMMsg.getMsgFromByteBuffer and
 * cast to the request's type. The channel is closed after one exchange, which ends the loop.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.ExpBeginFBRunMsg;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * test driver for the ExpBeginFBRunMsg
 */
public class TestExpBeginFBRunMsg
{


   // data members
   private static  String host       = "localhost";
   private static  int        port   = 4501;
   private static SocketChannel sc;
   /**
    * These five values are passed unchanged, in this order, to the ExpBeginFBRunMsg constructor;
    * no argument overrides them.
    */
   private static  short      fbBrightness = (short)127;
   private static  short      fbWidth = (short)127;
   private static  short      fbDelay = (short)4;
   private static  short      fbLedMask = (short)1;
   private static  short      fbRate = (short)610;


   /**
    * main entry point
    * @param    args      if passed, are host, port info.
    */
   public static void main(String[] args) {


      // run host and port are arguments
      if (args.length > 0) {
         host  = args[0];
         // Given any argument, the port must be present too, as args[1] is parsed at once; a
         // non-numeric port throws NumberFormatException, which is not caught here.
         port  = new Integer(args[1]).intValue();
      }


      // connect
      try {

         sc = SocketChannel.open();
         InetSocketAddress addr = new InetSocketAddress(host,port);
         sc.configureBlocking(true);
         sc.connect(addr);



         // loop while connected
         while(sc.isConnected()) {

            System.out.println("\nExperiment Control: ExpBeginFBRunMsg ===>\n");


            // create a new message
            ExpBeginFBRunMsg msg =
               new ExpBeginFBRunMsg(fbBrightness, fbWidth, fbDelay, fbLedMask, fbRate);

            System.out.println(msg);


            // send the message
            ByteBuffer msgBuff = msg.getMsgBuffer();
            System.out.println("send msgBuff.position(): " + msgBuff.position());
            System.out.println("send msgBuff.limit(): " + msgBuff.limit());
            sendMsgBB(msgBuff);
            printBuffer(msgBuff);


            // receive a reply
            ByteBuffer rcvBuffer = receiveMsgBB();
            rcvBuffer.flip();
            System.out.println("rcv rcvBuffer.position(): " + rcvBuffer.position());
            System.out.println("rcv rcvBuffer.limit(): " + rcvBuffer.limit());
            // The reply is dumped after flipping, so the hex covers exactly the received bytes
            // from 0 to the limit.
            printBuffer(rcvBuffer);

            // decode the response
            try {
               ExpBeginFBRunMsg replyA =
                  (ExpBeginFBRunMsg)DOMMsg.getMsgFromByteBuffer(rcvBuffer);

               // dump the reply
               System.out.println(replyA);
            }
            catch(UnknownMsgTypeException e) {
               e.printStackTrace();
            }



            // close and continue
            sc.close();

         }


         // done
         System.out.println("");
      }


      catch(IOException dhde) {
         System.out.println(dhde);
      }

   }


   // some static utility methods for sending and receiving messages for
   // test cases might find useful
   public static void sendMsgBB(ByteBuffer bb) {

      try {
         // loop until all sent
         int bblimit = bb.limit();
         int bytesWritten = 0;
         while(bytesWritten < bblimit) {
            if (sc.isConnected()) {
               bytesWritten += sc.write(bb);
               // The printed figure is the running total, so a message sent in two writes prints
               // two rising counts.
               System.out.println("Bytes written to socket: " + bytesWritten);
            }
         }
      }
      catch (IOException dhde) {
         System.out.println(dhde);
      }

   }



   // receive bytes into a ByteBuffer.
   public static ByteBuffer receiveMsgBB() {

      ByteBuffer replyBB = ByteBuffer.allocate(4096);
      try {
         System.out.println(" about to start receiveMsgBB...");
         int bytesRead = 0;
         if (sc.isConnected()) {
            bytesRead += sc.read(replyBB);
            System.out.println("Just read "+bytesRead + "bytes");
            // For a length of 30 in bytes 2-3 the reply is 38 bytes with its 8-byte header; the
            // loop keeps reading until that many arrive or the peer closes the stream.
            while(bytesRead < (Unsigned.getUnsignedShort(replyBB, 2) + 8)) {

               // read in another
               int n = sc.read(replyBB);
               if (n < 0) break;
               bytesRead += n;
            }
         }
      }
      catch(IOException dhde) {
         System.out.println(dhde);
      }

      return replyBB;
   }


   private static void printBuffer(ByteBuffer bb) {
      System.out.println(" in hex >>");
      for(int i = 0; i < bb.limit(); i++) {
         int unsigned = bb.get(i) & 0xff;
         System.out.print(Integer.toHexString(unsigned));
         System.out.print(" ");
      }
      System.out.println("<< end hex");
   }



}
