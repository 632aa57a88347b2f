/*
 * Wraps the request and response for a version query. A response must be exactly 10 bytes: the
 * 8-byte header, then a major and a minor version byte, each read as unsigned. toString appends
 * both for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomVerMsg extends DOMMsg {
    
    public MsghandGetDomVerMsg() {
	super(1, 12);
    }
    
    public MsghandGetDomVerMsg(ByteBuffer bb) {
	super(bb);
    }

    /**
     * Reads byte 8 as 0 to 255, so a stored 0xFF gives 255, not -1; any length other than 10 is
     * rejected.
     */
    public int getMajorVersion() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() != 10) throw new UnexpectedMsgStructureException();
	int major = Unsigned.getUnsignedByte(msgBuffer, 8);
	return major;
    }
    
    /**
     * Same checks as the major getter, reading byte 9 instead.
     */
    public int getMinorVersion() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() != 10) throw new UnexpectedMsgStructureException();
	int minor = Unsigned.getUnsignedByte(msgBuffer, 9);
	return minor;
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

	// Both getters run before infoString is reassigned, so a 12-byte response prints the exception
	// and keeps only the header fields.
	try {
	    if (isResponse) {
		infoString = (new StringBuffer())
		    .append(infoString)
		    .append("\n")
		    .append("Major Version: ").append(new Integer(getMajorVersion()))
		    .append("\n")
		    .append("Minor Version: ").append(new Integer(getMinorVersion()))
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
