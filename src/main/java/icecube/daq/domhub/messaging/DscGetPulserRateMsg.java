/*
 * Queries the pulser rate and decodes the reply. getPulserRate accepts only a response buffer of
 * exactly 10 bytes and reads an unsigned 16-bit value after the 8-byte header. toString adds the
 * rate line for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Reply message containing the pulser rate.
 */
public class DscGetPulserRateMsg extends DOMMsg
{
    public DscGetPulserRateMsg()
    {
        super(2,
              38);
    }

    public DscGetPulserRateMsg(ByteBuffer bb)
    {
	super(bb);
    }

    /**
     * Reads the unsigned short at offset 8 into an int, so the result lies in 0-65535.
     */
    public int getPulserRate()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // 8 header bytes plus 2 value bytes make 10; any other length raises
        // UnexpectedMsgStructureException.
        if (msgBuffer.limit() != 10)
            throw new UnexpectedMsgStructureException();

        int pulserRate = Unsigned.getUnsignedShort(msgBuffer,8);

        return pulserRate;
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
        // The rate line is appended only for responses; a decoding error is printed and the header
        // text is returned unchanged.
        try
            {
                if (isResponse) {
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nPulser Rate: ")
                            .append(new Integer(getPulserRate()))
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
