/*
 * Queries the PMT high-voltage state and decodes a 14-byte reply: a flag byte at offset 8 and two
 * unsigned 16-bit values at offsets 10 and 12, read as the ADC and DAC figures. Each getter
 * validates response status and length before reading, so either can be called alone; toString
 * combines the flag with both getters.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Query PMT High Voltage status
 */

public class DscQueryPmtHvMsg extends DOMMsg {

    public DscQueryPmtHvMsg() {
        super(2, 22);
    }

    public DscQueryPmtHvMsg(ByteBuffer bb) {
        super(bb);
    }

    /**
     * Offset 9, between the flag byte and this value, is never read; the result is in 0..65535.
     */
    public int getPmtHvADC()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 14)
            throw new UnexpectedMsgStructureException();

        int pmtHv = Unsigned.getUnsignedShort(msgBuffer, 10);
        return pmtHv;

    }

    /**
     * Same checks as getPmtHvADC, but reads the second short, the last two bytes of the 14-byte
     * reply.
     */
    public int getPmtHvDAC()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 14)
            throw new UnexpectedMsgStructureException();

        int pmtHv = Unsigned.getUnsignedShort(msgBuffer, 12);
        return pmtHv;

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

        // The limit > 8 guard only protects the flag read; if the length is not 14, the first
        // getter throws, the whole appended chain is dropped, and the text keeps only the common
        // lines.
        try {
            if (isResponse && msgBuffer.limit() > 8)
                infoString =
                    new StringBuffer().append(infoString).
                    append("\nPMT True/False ").
                    append(Unsigned.getUnsignedByte(msgBuffer, 8)).
                    append("\nPMT HV ADC: ").append(new Integer(getPmtHvADC())).
                    append("\nPMT HV DAC: ").
                    append(new Integer(getPmtHvDAC())).toString();
        } catch (NotDOMMsgResponseException exc) {
            System.out.println(exc);
        } catch (UnexpectedMsgStructureException exc) {
            System.out.println(exc);
        }

        return infoString;

    }

}
