/*
 * Request to switch off the PMT high-voltage supply; it carries no payload, and toString prints
 * only header fields.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Disable PMT HV supply.
 */
public class DscDisablePmtHvMsg extends DOMMsg
{
    public DscDisablePmtHvMsg() 
    {
        // No payload is given; only the fixed pair (2, 18) reaches DOMMsg.
        super(2,
              18);
    }

    public DscDisablePmtHvMsg(ByteBuffer bb)
    {
	super(bb);
    }

    /**
     * Reports the header only: unsigned bytes 0 and 1, the buffer limit, and the unsigned short at
     * bytes 2-3.
     */
    public String toString()
    {
        String infoString = 
            new StringBuffer()
                .append("Message Type: ")
                .append(Unsigned.getUnsignedByte(msgBuffer,0))
                .append("\n")
                .append("Message Subtype: ")
                .append(Unsigned.getUnsignedByte(msgBuffer,1))
                .append("\n")
                .append("Message Status: ").append(getMsgStatus())
                .append("\n")
                .append("Message Logging: ").append(getMsgLogging())
                .append("\n")
                .append("Message Error Severity: ").append(getMsgErrorSeverity())
                .append("\n")
                .append("Message Length: ").append(" ").append(msgBuffer.limit())
                .append("\n")
                .append("Message Data Portion Length: ")
                .append(Unsigned.getUnsignedShort(msgBuffer,2))
                .toString();

        return infoString;
    }
}
