/*
 * Queries the two rate meters and decodes the reply. The reply must be a 16-byte response: an
 * 8-byte header, then two unsigned 32-bit counts, the SPE count at offset 8 and the MPE count at
 * offset 12. toString appends both counts for a response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscGetRateMetersMsg extends DOMMsg 
{
    public DscGetRateMetersMsg()
    {
        super(2,
              42);
    }

    public DscGetRateMetersMsg(ByteBuffer bb)
    {
	super(bb);
    }

    /**
     * Reads the unsigned 32-bit value at offset 8 into a long, so counts up to 4294967295 stay
     * positive.
     */
    public long getSpeRate()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // 8 header bytes plus two 4-byte counts give 16; only this getter's exception carries the
        // DOM application hint.
        if (msgBuffer.limit() != 16)
            throw new UnexpectedMsgStructureException("Unsuccessful DOM App reply" +
                    "to DscGetRateMetersMsg.  Check that DOM App version is up to date.");

        long speRate = Unsigned.getUnsignedInt(msgBuffer,8);

        return speRate;
    }

    /**
     * Reads the unsigned 32-bit value at offset 12 after the same response and length checks as
     * getSpeRate.
     */
    public long getMpeRate()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 16)
            throw new UnexpectedMsgStructureException();

        long mpeRate = Unsigned.getUnsignedInt(msgBuffer,12);

        return mpeRate;
    }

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
        // Both rates are appended in one chain, and both getters apply the same checks, so either
        // both lines appear or neither does; errors are printed.
        try
            {
                if (isResponse) {
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nSPE Rate: ")
                            .append(new Long(getSpeRate()))
                            .append("\nMPE Rate: ")
                            .append(new Long(getMpeRate()))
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
