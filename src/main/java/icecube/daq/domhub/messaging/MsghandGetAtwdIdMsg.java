/*
 * Wraps the request and response for reading two ATWD identifiers. A response carries them as two
 * 4-byte unsigned values at offsets 8 and 12, after the 8-byte header. Each getter checks the
 * response flag and the length before reading, and toString appends both values only for a
 * response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetAtwdIdMsg extends DOMMsg {
	
    public MsghandGetAtwdIdMsg() {
	super(1, 17);
    }
    
    public MsghandGetAtwdIdMsg(ByteBuffer bb) {
	super(bb);
    }

    /**
     * Returns the unsigned 32-bit value at offset 8 widened to long, so stored bytes FF FF FF FF
     * read as 4294967295 rather than -1.
     */
    public long getAtwdZeroId() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() <= 8) throw new UnexpectedMsgStructureException();
	long atwd0 = Unsigned.getUnsignedInt(msgBuffer, 8);
	return atwd0;
    }

    public long getAtwdOneId() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() <= 8) throw new UnexpectedMsgStructureException();
	long atwd1 = Unsigned.getUnsignedInt(msgBuffer, 12);
	return atwd1;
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

	// The longer text is assigned only after both getters succeed, so a failure in either leaves
	// the header-only text, with the exception printed to standard output.
	try {
	    if (isResponse) {
		infoString = (new StringBuffer())
		    .append(infoString)
		    .append("\n")
		    .append("ATWD 0 ID: ").append(new Long(getAtwdZeroId()))
		    .append("\n")
		    .append("ATWD 1 ID: ").append(new Long(getAtwdOneId()))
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
