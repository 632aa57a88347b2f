/*
 * Builds a message with the fixed pair 1, 23 and no data, or wraps a received buffer; no payload
 * is read, so toString reports only header fields.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandRebootCpuFlashMsg extends DOMMsg {
    
    public MsghandRebootCpuFlashMsg() {
	super(1, 23);
    }
    
    public MsghandRebootCpuFlashMsg(ByteBuffer bb) {
	super(bb);
    }

    /**
     * Type and subtype come from bytes 0 and 1, and the data portion length from the unsigned
     * 16-bit value at offset 2, which is separate from the buffer limit.
     */
    public String toString() {
	String infoString = (new StringBuffer())
	    .append("Message Type: ")
	    .append(Unsigned.getUnsignedByte(msgBuffer,0))
	    .append("\n")
	    .append("Message Subtype: ")
	    .append(Unsigned.getUnsignedByte(msgBuffer,1))
	    .append("\n")
	    .append("Message Status: ")
	    .append(this.getMsgStatus())
	    .append("\n")
	    .append("Message Logging: ")
	    .append(this.getMsgLogging())
	    .append("\n")
	    .append("Message Error Severity: ")
	    .append(this.getMsgErrorSeverity())
	    .append("\n")
	    .append("Message Length:  ")
	    .append(msgBuffer.limit())
	    .append("\n")
	    .append("Message Data Portion Length: ")
	    .append(Unsigned.getUnsignedShort(msgBuffer, 2))
	    .toString();

	return infoString;
    }

}
