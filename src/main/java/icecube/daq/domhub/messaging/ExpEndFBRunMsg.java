/*
 * Defines a DOM request with no data, made from the pair (4, 28), or wraps a buffer that was read
 * in, and prints its header. The text shows the type and subtype bytes at offsets 0 and 1 and the
 * data length stored in bytes 2 and 3. The buffer limit stands for the full message length.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message to end an FB run. No data for this message.
 *
 */
public class ExpEndFBRunMsg extends DOMMsg
{

    public ExpEndFBRunMsg()
    {
        super(4, 28);
    }
    
    public ExpEndFBRunMsg(ByteBuffer bb)
    {
        super(bb);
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
        
        return infoString;
    }

}
