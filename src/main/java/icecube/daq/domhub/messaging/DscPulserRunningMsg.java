/*
 * Asks whether the front-end pulser is running and decodes the one-byte answer. A reply must be
 * exactly 9 bytes, its single data byte at offset 8. pulserRunning enforces that length, and
 * toString uses it, then also reads offset 8 directly whenever the reply is long enough.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Queries whether the front-end pulser is running
 */

public class DscPulserRunningMsg extends DOMMsg {

    public DscPulserRunningMsg() {
        super(2, 41);
    }

    public DscPulserRunningMsg(ByteBuffer bb) {
        super(bb);
    }

    /**
     * Checks response status before length, so a request throws NotDOMMsgResponseException even
     * when its length is also wrong; the unsigned byte comes back widened to a short in 0..255.
     */
    public short pulserRunning()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 9)
            throw new UnexpectedMsgStructureException();

        short replyValue = Unsigned.getUnsignedByte(msgBuffer, 8);
        return replyValue;

    }

    public String toString() {

        String infoString = new StringBuffer().append("Message Type: ").
            append(Unsigned.getUnsignedByte(msgBuffer, 0)).
            append("\n").append("Message Subtype: ").
            append(Unsigned.getUnsignedByte(msgBuffer, 1)).
            append("\n").append("Message Status: ").append(getMsgStatus()).
            append("\n").append("Message Logging: ").append(getMsgLogging()).
            append("\n").append("Message Error Severity: ").
            append(getMsgErrorSeverity()).append("\n").
            append("Message Length:  ").append(msgBuffer.limit()).
            append("\n").append("Message Data Portion Length: ").
            append(Unsigned.getUnsignedShort(msgBuffer, 2)).toString();

        // A failed check is printed to standard output and swallowed, leaving only the common
        // lines; for a 9-byte reply the same byte is then appended a second time under the other
        // label.
        try {
            if (isResponse)
                infoString =
                    new StringBuffer().append(infoString).
                    append("\nFE Pulser Running: ").
                    append(pulserRunning()).toString();
        } catch (NotDOMMsgResponseException exc) {
            System.out.println(exc);
        } catch (UnexpectedMsgStructureException exc) {
            System.out.println(exc);
        }

        // This reads offset 8 directly, so only a reply that holds a data byte is read here.
        if (isResponse && msgBuffer.limit() > 8)
            infoString =
                new StringBuffer().append(infoString).
                append("\nPulser Running: ").
                append(Unsigned.getUnsignedByte(msgBuffer, 8)).toString();

        return infoString;

    }

}
