/*
 * Wraps the request and response for message counters. A response must be exactly 28 bytes. The
 * getters read the unsigned 32-bit received count at offset 8 and the sent count at offset 12 as
 * long, and toString appends both for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetMsgStatsMsg extends DOMMsg {

    public MsghandGetMsgStatsMsg() {
	super(1, 14);
    }
    
    public MsghandGetMsgStatsMsg(ByteBuffer bb) {
	super(bb);
    }

    /**
     * Fails unless this is a response of exactly 28 bytes, 8 of header plus 20 of data; bytes 16
     * through 27 are not read by this class.
     */
    public long getMsgRcv() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() != 28) throw new UnexpectedMsgStructureException();
	long msgRcv = Unsigned.getUnsignedInt(msgBuffer, 8);
	return msgRcv;
    }

    /**
     * Same checks as getMsgRcv; the count at offset 12 ranges from 0 to 4294967295.
     */
    public long getMsgSent() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() != 28) throw new UnexpectedMsgStructureException();
	long msgSent = Unsigned.getUnsignedInt(msgBuffer, 12);
	return msgSent;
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
	
	// The combined string is built only after both counts are read, so either exception leaves the
	// header-only text after printing it.
	try {
	    if (isResponse) {

		infoString = (new StringBuffer())
		    .append(infoString)
		    .append("\n")
		    .append("Messages Received: ").append(new Long(getMsgRcv()))
		    .append("\n")
		    .append("Messages Sent: ").append(new Long(getMsgSent()))
		    .toString();
	    }
	} catch (NotDOMMsgResponseException e) {
	    System.out.println(e);
	} catch (UnexpectedMsgStructureException e) {
	    System.out.println(e);
	}

	
	return infoString;
    }

}
