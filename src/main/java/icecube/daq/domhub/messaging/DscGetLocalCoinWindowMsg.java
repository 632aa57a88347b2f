/*
 * Queries the four local coincidence window values and decodes the reply. The reply layout is
 * fixed at an 8-byte header followed by four unsigned 32-bit values. Each getter checks isResponse
 * and the total length, then reads one of those values. toString lists all four values for a
 * response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Reply message containing values for the local coincidence window.
 */
public class DscGetLocalCoinWindowMsg extends DOMMsg
{
    public DscGetLocalCoinWindowMsg()
    {
        super(2,
              48);
    }

    public DscGetLocalCoinWindowMsg(ByteBuffer bb)
    {
	super(bb);
    }

    /**
     * Reads the first window value, at offset 8.
     */
    public long getCoinWindowUpPre()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // 8 header bytes plus four 4-byte values give exactly 24; each getter repeats this check
        // independently.
        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        long replyValue = Unsigned.getUnsignedInt(msgBuffer,8);

        return replyValue;
    }

    /**
     * Reads the second window value, at offset 12.
     */
    public long getCoinWindowUpPost()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        long replyValue = Unsigned.getUnsignedInt(msgBuffer,12);

        return replyValue;
    }

    /**
     * Reads the third window value, at offset 16.
     */
    public long getCoinWindowDownPre()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        long replyValue = Unsigned.getUnsignedInt(msgBuffer,16);

        return replyValue;
    }

    /**
     * Reads the fourth window value, at offset 20.
     */
    public long getCoinWindowDownPost()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        long replyValue = Unsigned.getUnsignedInt(msgBuffer,20);

        return replyValue;
    }

    /**
     * Starts from the common header dump of bytes 0-3 and the buffer limit.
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
        // All four getters apply identical checks, so either every window line is appended or the
        // first getter throws and none are; the exception is printed and the header text is still
        // returned.
        try
            {
                if (isResponse) {
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nUp Coincidence Pre ATWD Launch Window: ")
                            .append(getCoinWindowUpPre())
                            .toString();
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nUp Coincidence Post ATWD Launch Window: ")
                            .append(getCoinWindowUpPost())
                            .toString();
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nDown Coincidence Pre ATWD Launch Window: ")
                            .append(getCoinWindowDownPre())
                            .toString();
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nDown Coincidence Post ATWD Launch Window: ")
                            .append(getCoinWindowDownPost())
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
