/*
 * Builds a DOM request that carries five 16-bit settings, or wraps a received buffer, and renders
 * either one as text. The five values are packed into a 10-byte big-endian payload that is handed
 * to DOMMsg. toString reads the common header from bytes 0 to 3. When the message is not a
 * response, it reads the five values back from offsets 8, 10, 12, 14 and 16, so the payload order
 * and that header length must stay in step.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message to begin an FB run. Carries brightness, width, delay, LED mask and rate.
 *
 */
public class ExpBeginFBRunMsg extends DOMMsg
{

    public ExpBeginFBRunMsg(short brightness, short width, short delay,
                            short ledMask, short rate)
    {
        // createDataArray must be static because it runs inside the argument list of super, before
        // any instance exists. The pair (4, 27) is passed to DOMMsg unchanged.
        super(4, 27, createDataArray(brightness, width, delay, 
                                     ledMask, rate));
    }
    
    public ExpBeginFBRunMsg(ByteBuffer bb)
    {
        super(bb);
    }    
    
    private static byte[] createDataArray(short brightness, short width, short delay,
                                          short ledMask, short rate) {
     
        // Ten bytes hold exactly five shorts, so array() returns a fully written array. ByteBuffer
        // is big-endian by default, so a brightness of 300 is stored as the bytes 0x01 0x2C.
        ByteBuffer bb = ByteBuffer.allocate(10);
        
        bb.putShort(brightness);
        bb.putShort(width);
        bb.putShort(delay);
        bb.putShort(ledMask);
        bb.putShort(rate);
        
        return bb.array();
    }
    
    public String toString()
    {
        String infoString = 
            new StringBuffer().append("Message Type: ").append(Unsigned.getUnsignedByte(msgBuffer, 0)).append("\n")
            .append("Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer, 1)).append("\n")
            .append("Message Status: ").append(getMsgStatus()).append("\n")
            .append("Message Logging: ").append(getMsgLogging()).append("\n")
            .append("Message Error Severity: ").append(getMsgErrorSeverity()).append("\n")
            .append("Message Length:  ").append(msgBuffer.limit()).append("\n")
            .append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(msgBuffer, 2)).toString();
        // isResponse is inherited, and neither constructor here sets it. The five payload fields
        // are appended only for a non-response, so a reply prints just the header lines.
        if (!isResponse)
        {
            infoString = new StringBuffer().append(infoString).append("\nFB Brightness: ")
                                           .append(Unsigned.getUnsignedShort(msgBuffer, 8)).toString();
            infoString = new StringBuffer().append(infoString).append("\nFB Width: ")
                                           .append(Unsigned.getUnsignedShort(msgBuffer, 10)).toString();
            infoString = new StringBuffer().append(infoString).append("\nFB Delay: ")
                                           .append(Unsigned.getUnsignedShort(msgBuffer, 12)).toString();
            infoString = new StringBuffer().append(infoString).append("\nFB LED Mask: ")
                                           .append(Unsigned.getUnsignedShort(msgBuffer, 14)).toString();
            infoString = new StringBuffer().append(infoString).append("\nFB Rate: ")
                                           .append(Unsigned.getUnsignedShort(msgBuffer, 16)).toString();
           
        }
        return infoString;
    }

}
