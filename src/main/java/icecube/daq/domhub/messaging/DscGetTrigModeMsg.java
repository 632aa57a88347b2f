/*
 * Queries the trigger mode and decodes the reply. getTrigMode requires a response of exactly 9
 * bytes and returns the single byte after the 8-byte header. toString appends the mode when the
 * object is a response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Reply message containing the trigger mode.
 */
public class DscGetTrigModeMsg extends DOMMsg
{
    public DscGetTrigModeMsg()
    {
        super(2,
              32);
    }

    public DscGetTrigModeMsg(ByteBuffer bb)
    {
	super(bb);
    }
	
    /**
     * The mode is the unsigned byte at offset 8, widened to a short so that 0-255 stay positive.
     */
    public short getTrigMode()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // 8 header bytes plus one mode byte make 9; replies of any other length are rejected.
        if (msgBuffer.limit() != 9)
            throw new UnexpectedMsgStructureException();

        short replyValue = Unsigned.getUnsignedByte(msgBuffer,8);

        return replyValue;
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
        // Decoding errors are printed and swallowed, leaving only the header fields in the
        // returned text.
        try
            {
                if (isResponse) {
                    infoString = 
                        new StringBuffer()
                            .append(infoString)
                            .append("\nTrigger Mode: ")
                            .append(getTrigMode())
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
