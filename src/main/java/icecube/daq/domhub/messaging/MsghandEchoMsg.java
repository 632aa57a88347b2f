/*
 * Builds an echo message from caller bytes, or wraps a received buffer and, for a response,
 * returns every byte after the 8-byte header. toString reports only header fields.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandEchoMsg extends DOMMsg {

    /**
     * Passes the fixed pair 1, 18 and the caller's bytes to the DOMMsg constructor.
     */
    public MsghandEchoMsg(byte[] data) {
	super(1, 18, data);
    }
    
    public MsghandEchoMsg(ByteBuffer bb) {
	super(bb);
    }

    /**
     * Copies from offset 8 up to the limit, so a 24-byte response yields 16 bytes; fails unless
     * this is a response whose buffer is longer than 8 bytes.
     */
    public byte[] getEchoData() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	byte payload[] = new byte[msgBuffer.limit() - 8];
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() <= 8) throw new UnexpectedMsgStructureException();
	// Reading moves the buffer position, so it is reset to 0 afterward, whatever it was on entry.
	msgBuffer.position(8);
	msgBuffer.get(payload,0,payload.length);
	msgBuffer.position(0);
	return payload;
	
    }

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
