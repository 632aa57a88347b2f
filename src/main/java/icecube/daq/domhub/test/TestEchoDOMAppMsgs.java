/*
 * Talks to one DOM directly through the hub's card and DOM drivers, not over RMI, sending the same
 * echo message over and over and printing each message and its decoded reply. sendDOMAppMsg
 * carries out each exchange. It writes the message, then polls the DOM driver into the shared
 * receive buffer until a whole reply has arrived, meaning the 8-byte header plus the payload
 * length the header gives. It then decodes the reply. A reply that never arrives or cannot be
 * decoded becomes a DHDriverException, which main prints before it stops sending.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.driver.DriverConstants;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.MsghandEchoMsg;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class TestEchoDOMAppMsgs {

    static boolean simulateCable = false;

    static int cardNum = 0;
    static int channel = 0;
    static char subchannel = 'A';
    static int iterations = 100;

    static CardDriver card;
    static DOMDriver dom;
    static ByteBuffer rcvBuffer;

    public static void main(String[] args)
    {

       try{

            // With no arguments, card 0, channel 0, subchannel A and 100 iterations are used. One
            // to three arguments exit, and only the first character of the subchannel argument
            // counts.
            if(args.length > 0)
            {
               if(args.length < 4)
               {
                 System.out.println("Usage: EchoDOMAppMsgTest card channel subchannel interations");
                 System.exit(0);
               }
               cardNum = new Integer(args[0]).intValue();
               channel = new Integer(args[1]).intValue();
               subchannel = args[2].charAt(0);
               iterations = new Integer(args[3]).intValue();
            }

            // Real driver mode is set before the factory instance is fetched. The card driver is
            // obtained first because getDOMDriver takes it along with the channel and subchannel.
            DHDriverFactoryImpl.setDhMode(DriverConstants.REAL_DRIVER_MODE);
            DHDriverFactory dhdriver =  DHDriverFactoryImpl.getInstance();
            card = dhdriver.getCardDriver(cardNum);
            dom = dhdriver.getDOMDriver(card,channel,subchannel);

            rcvBuffer =  ByteBuffer.allocate(4096);

            // The bound is inclusive, so iterations + 1 messages are sent; the default of 100
            // sends 101.
            for(int i = 0; i <= iterations; i++)
            {

             System.out.println("\nMsghand: EchoMsg ===>\n");
             byte[] echoData = new byte[15];

             // The payload is 15 bytes holding the values 1 through 15 in order, and the printed
             // reply shows which of them came back.
             echoData[0] = (byte) 0x01;
             echoData[1] = (byte) 0x02;
             echoData[2] = (byte) 0x03;
             echoData[3] = (byte) 0x04;
             echoData[4] = (byte) 0x05;
             echoData[5] = (byte) 0x06;
             echoData[6] = (byte) 0x07;
             echoData[7] = (byte) 0x08;
             echoData[8] = (byte) 0x09;
             echoData[9] = (byte) 0x0a;
             echoData[10] = (byte) 0x0b;
             echoData[11] = (byte) 0x0c;
             echoData[12] = (byte) 0x0d;
             echoData[13] = (byte) 0x0e;
             echoData[14] = (byte) 0x0f;

             MsghandEchoMsg echoMsg = new MsghandEchoMsg(echoData);
             System.out.println(echoMsg);

             // The cast expects the reply to decode as a MsghandEchoMsg.
             MsghandEchoMsg echoReply = (MsghandEchoMsg) sendDOMAppMsg(echoMsg);
             System.out.println("\nMsghand: EchoMsg reply <===\n");

             System.out.println(echoReply);

            }
        }
        catch(DHDriverException dhde)
        {
            System.out.println(dhde);
        }


    }

    static DOMMsg sendDOMAppMsg(DOMMsg msg) throws DHDriverException
    {

             ByteBuffer msgBB = msg.getMsgBuffer();
             dom.writeDev(msgBB);
             // rcvBuffer is shared by every call, so it is cleared after each write. This keeps
             // bytes left over from the previous reply out of this one.
             rcvBuffer.clear();
            //wait for the dom to respond
             try
             {
                Thread.sleep(5);
             }
             catch(InterruptedException ie)
             {
                // An interrupt only prints a marker, and the exchange carries on.
                System.out.println("ie");
             }
             // The buffer readDev returns replaces rcvBuffer. From here on, its limit is read as
             // the number of reply bytes held so far.
             rcvBuffer = dom.readDev(rcvBuffer);

             int loopcount = 0;
             System.out.println("rcvBuffer limit before while loop: " +
                                    rcvBuffer.limit());
             //keep reading until the 8 byte message header has arrived
             while(rcvBuffer.limit() < 8)
             {
               // Moving the position to the old limit and the limit to capacity makes the next
               // read append after the bytes already held instead of overwriting them. For
               // example, 3 bytes held gives position 3 and limit 4096.
               rcvBuffer.position(rcvBuffer.limit());
               rcvBuffer.limit(rcvBuffer.capacity());
                try
                {
                   Thread.sleep(5);
                }
                catch(InterruptedException ie)
                {
                   System.out.println("ie");
                }
                rcvBuffer = dom.readDev(rcvBuffer);
                loopcount++;
                // After 100 polls, at least 500 ms of sleeping, the wait for the header ends with
                // an exception.
                if(loopcount == 100)
                {
                  throw new DHDriverException("Never got a reply to DOM App msg sent");
                }
             }

            //keep reading until the payload length given in the header has arrived
            loopcount = 0;
            // The total expected is the unsigned 16-bit value at byte offset 2 of the header plus
            // the 8 header bytes. A value of 15 means waiting until 23 bytes are held.
            while(rcvBuffer.limit() <
                       (Unsigned.getUnsignedShort(rcvBuffer,2)) + 8 )
            {
                try
                {
                    Thread.sleep(3);
                }
                catch(InterruptedException ie)
                {
                     System.out.println("ie");
                }
               rcvBuffer.position(rcvBuffer.limit());
               rcvBuffer.limit(rcvBuffer.capacity());
               rcvBuffer = dom.readDev(rcvBuffer);
               loopcount++;
               // This wait allows 25 polls of 3 ms each, at least 75 ms of sleeping, before giving
               // up.
               if(loopcount == 25)
               {
                 throw new DHDriverException("Invalid Reply for DOM App Message");
               }
            }

            //this shouldn't throw an exception, the message returned should be a known type
            try
            {
               // An UnknownMsgTypeException from decoding is rethrown as a DHDriverException, so
               // callers deal with a single exception type.
               return DOMMsg.getMsgFromByteBuffer(rcvBuffer);
            }
            catch(UnknownMsgTypeException umte)
            {
                throw new DHDriverException("Reply does not match a known DOM App message format");
            }

    }

}
