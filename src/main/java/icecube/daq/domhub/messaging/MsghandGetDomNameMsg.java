/*
 * Wraps the request and response for reading the DOM's name as text. The ByteBuffer constructor
 * takes the response flag from byte 7, and getDomName decodes every byte after the 8-byte header,
 * which toString appends for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomNameMsg extends DOMMsg {
	
    public MsghandGetDomNameMsg() {
	super(1, 11);
    }
    
    public MsghandGetDomNameMsg(ByteBuffer bb) {
	super(bb);
	// Replaces the response flag set by DOMMsg: a zero byte 7 marks a request, any other value a
	// response.
	if ( bb.get(7) == (byte) 0) {
	    isResponse = false;
	} else {
	    isResponse = true;
	}

    }

    /**
     * Accepts only responses longer than 20 bytes; a 28-byte buffer gives 20 bytes of name, and
     * every byte up to the limit becomes part of the string under the platform default charset.
     */
    public String getDomName() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
        byte payload[] = new byte[msgBuffer.limit()- 8];
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() <= 20) throw new UnexpectedMsgStructureException();
	msgBuffer.position(8);
	msgBuffer.get(payload,0,payload.length);
	String nameString = new String(payload);
	msgBuffer.position(0);
	return nameString;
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

	// On failure the exception is printed and the header-only text is returned.
	try {
	    if (isResponse) {
		infoString = (new StringBuffer())
		    .append(infoString)
		    .append("\n")
		    .append("DOM Name: ").append(getDomName())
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
