/*
 * Builds the request that sets the hardware and configuration monitoring intervals. The static
 * factory first packs both intervals into an 8-byte array with createMoniArgsArray, then wraps
 * that array with the byte-array constructor. toString reports only the header fields held in
 * msgBuffer.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Set the monitoring intervals for hardware and configuration monitoring.
 */
public class DataAccSetMoniIntervalsMsg extends DOMMsg
{
    
    private MoniMsg mr;

    public DataAccSetMoniIntervalsMsg(byte dataContents[])
    {
        // Passes the fixed pair (3, 13) and the packed interval bytes to DOMMsg.
        super(3,
              13,
              dataContents);  
    }
    
    /**
     * Convenience path: the hardware interval goes first and the configuration interval second,
     * matching the order createMoniArgsArray writes them.
     */
    public static DataAccSetMoniIntervalsMsg getDataAccSetMoniIntervalsMsg(
        long hwIval, long confIval) {
        return new DataAccSetMoniIntervalsMsg(createMoniArgsArray(hwIval, confIval));
    }
    
    /**
     * The intervals are taken as long so that values up to the unsigned 32-bit range can be passed
     * without going negative.
     */
    public static byte[] createMoniArgsArray(long hwIval, long confIval) {
    	// ByteBuffer.allocate uses big-endian order by default, so both values are written most
    	// significant byte first.
    	ByteBuffer bb = ByteBuffer.allocate(8);
    	Unsigned.putUnsignedInt(bb, hwIval);
    	Unsigned.putUnsignedInt(bb, confIval);
	// array() returns the whole backing array whatever the position, so the payload is always 8
	// bytes long.
	return bb.array();
    }

    public DataAccSetMoniIntervalsMsg(ByteBuffer bb)
    {
	super(bb);
    }
    
    /**
     * Same header dump as the other messages: type and subtype from bytes 0 and 1, the buffer
     * limit, and the data length from bytes 2-3.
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
                .append("\n")
                .append("Message is a response from DOM? ")
                .append(isResponse == true ? "YES" : "no")
                .append(".\n")
                .toString();

        return infoString;
    }
}
