/*
 * Wraps the request and response for a DOMApp release query. The ByteBuffer constructor takes the
 * response flag from byte 7, and getDomappRelease decodes every byte past the 8-byte header as
 * text for toString to append.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomappRelease extends DOMMsg {

    public MsghandGetDomappRelease() {
	super(1, 24);
    }
    
    public MsghandGetDomappRelease(ByteBuffer bb) {
	super(bb);
	// Overrides the flag from DOMMsg: zero in byte 7 means request, any other value response.
	if ( bb.get(7) == (byte) 0) {
	    isResponse = false;
	} else {
	    isResponse = true;
	}
    }

    /**
     * Only the response flag guards the read; no length check is made, so a buffer of exactly 8
     * bytes yields an empty string, and a 40-byte one decodes 32 bytes under the platform default
     * charset.
     */
    public String getDomappRelease() throws NotDOMMsgResponseException, UnexpectedMsgStructureException {
        byte payload[] = new byte[msgBuffer.limit()- 8];
	if (isResponse == false) throw new NotDOMMsgResponseException();
	msgBuffer.position(8);
	msgBuffer.get(payload,0,payload.length);
	String releaseString = new String(payload);
	msgBuffer.position(0);
	return releaseString;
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

	try {
	    if (isResponse) {
		infoString = (new StringBuffer())
		    .append(infoString)
		    .append("\n")
		    .append("DOMApp Release: ")
		    .append(getDomappRelease())
		    .toString();
	    }
	} catch (NotDOMMsgResponseException e) {
	    System.out.println(e);
	} catch (UnexpectedMsgStructureException e) {
	    System.out.println("call to getDOMappRelease");
	    System.out.println(e);
	}
	return infoString;
    }

}
