/*
 * Queries the scalar deadtime and decodes the reply. The no-argument constructor builds the
 * request. getScalarDeadtime reads a 4-byte value from a 12-byte response. toString appends that
 * value when the object is a response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscGetScalarDeadtimeMsg extends DOMMsg
{
    public DscGetScalarDeadtimeMsg()
    {
        // No payload is given; only the fixed pair (2, 44) reaches DOMMsg.
        super(2,
              44);
    }

    public DscGetScalarDeadtimeMsg(ByteBuffer bb)
    {
	super(bb);
    }

    /**
     * The reply must be exactly 12 bytes: 8 header bytes, then a 32-bit value at offset 8. getInt
     * reads it as signed in the buffer's byte order, so values above 2^31-1 come back negative.
     */
    public int getScalarDeadtime()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 12)
            throw new UnexpectedMsgStructureException("Unsuccessful DOM App reply " +
                    "to DscGetScalarDeadtimeMsg.  Check that DOM App version is up to date.");

        int scalarDeadtime = msgBuffer.getInt(8);

        return scalarDeadtime;
    }

    /**
     * Builds the header text from bytes 0-3 and the buffer limit before any payload is decoded.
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
        // A failed length or response check is printed rather than rethrown, so the method returns
        // the header text alone.
        try
            {
                if (isResponse) {
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nScalar Deadtime: ")
                            .append(new Integer(getScalarDeadtime()))
                            .toString();
                }
            }
        catch (NotDOMMsgResponseException e)
            {
                System.out.println(e);
            }
        catch (UnexpectedMsgStructureException e)
            {
                System.out.println(e);
            }
        return infoString;
    }
}
