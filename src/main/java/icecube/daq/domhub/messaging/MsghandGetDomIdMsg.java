/*
 * Wraps the request and response for reading the DOM's identifier as text. The ByteBuffer
 * constructor sets the response flag from byte 7, and getDomId decodes the bytes after the 8-byte
 * header, which toString appends for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomIdMsg extends DOMMsg {
    
    public MsghandGetDomIdMsg() {
	super(1, 10);
    }
    
    public MsghandGetDomIdMsg(ByteBuffer bb) {
	super(bb);
	
	// Byte 7 decides isResponse here, replacing whatever the DOMMsg constructor set: zero means
	// request, anything else response.
	if ( bb.get(7) == (byte) 0) {
	    isResponse = false;
	} else {
	    isResponse = true;
	}

    }

    /**
     * Requires a response of exactly 20 bytes, so the 12 bytes from offset 8 are decoded with the
     * platform default charset.
     */
    public String getDomId() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
        byte payload[] = new byte[msgBuffer.limit()- 8];
	if (isResponse == false) throw new NotDOMMsgResponseException();
	if (msgBuffer.limit() != 20) throw new UnexpectedMsgStructureException();
	
	msgBuffer.position(8);
	msgBuffer.get(payload,0,payload.length);
	String domIdString = new String(payload);
	msgBuffer.position(0);
	return domIdString;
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

	// Any failure prints the exception and returns only the header fields.
	try {
	    if (isResponse) {
		infoString = (new StringBuffer())
		    .append(infoString)
		    .append("\n")
		    .append("DOM ID: ").append(getDomId())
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
