/*
 * Sends one DataAccGetFBSerialNumMsg over a blocking TCP connection and prints the decoded reply.
 * main connects the shared static channel sc, which sendMsgBB and receiveMsgBB both use, so it
 * must be open before either helper is called. The reply is flipped, decoded with
 * DOMMsg.getMsgFromByteBuffer and cast to the request type. Closing the channel at the end of the
 * loop body makes isConnected false, so the loop runs once.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccGetFBSerialNumMsg;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * test driver for the DataAccGetFBSerialNumMsg
 */
public class TestDataAccGetFBSerialNumMsg
{


   // data members
   private static  String host       = "localhost";
   private static  int        port   = 4501;
   private static SocketChannel sc;


   /**
    * main entry point
    * @param    args      if passed, are host, port info.
    */
   public static void main(String[] args) {


      // run host and port are arguments
      if (args.length > 0) {
         // Any argument means both host and port are expected, since args[1] is read
         // unconditionally.
         host  = args[0];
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

            System.out.println("\nData Access: DataAccGetFBSerialNumMsg ===>\n");


            // create a new message
            DataAccGetFBSerialNumMsg msg =
               new DataAccGetFBSerialNumMsg();

            System.out.println(msg);

            // send the message
            ByteBuffer msgBuff = msg.getMsgBuffer();
            System.out.println("send msgBuff.position(): " + msgBuff.position());
            System.out.println("send msgBuff.limit(): " + msgBuff.limit());
            sendMsgBB(msgBuff);
            // printBuffer reads by absolute index, so it shows every sent byte even though the
            // write moved the position up to the limit.
            printBuffer(msgBuff);

            // receive a reply
            ByteBuffer rcvBuffer = receiveMsgBB();
            // receiveMsgBB leaves the position after the last byte read; flipping makes the limit
            // the reply length and restarts reading at the header.
            rcvBuffer.flip();
            System.out.println("rcv rcvBuffer.position(): " + rcvBuffer.position());
            System.out.println("rcv rcvBuffer.limit(): " + rcvBuffer.limit());

            // decode the response
            try {
               DataAccGetFBSerialNumMsg replyA =
                  (DataAccGetFBSerialNumMsg)DOMMsg.getMsgFromByteBuffer(rcvBuffer);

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
         // Progress is measured against the limit, not remaining(), so the buffer must start at
         // position 0.
         while(bytesWritten < bblimit) {
            if (sc.isConnected()) {
               bytesWritten += sc.write(bb);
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
            // Reading stops once the length in bytes 2-3 plus 8 header bytes has arrived, e.g. 20
            // bytes for a length of 12, or when read returns -1 at end of stream.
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
         // Masking maps negative bytes to 0-255; toHexString adds no leading zero, so 0x0a prints
         // as "a".
         int unsigned = bb.get(i) & 0xff;
         System.out.print(Integer.toHexString(unsigned));
         System.out.print(" ");
      }
      System.out.println("<< end hex");
   }



}
