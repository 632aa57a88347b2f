/*
 * Requests one DSC ADC chosen by an ID byte and decodes the 10-byte reply that holds that ADC's
 * unsigned 16-bit value at offset 8. The constructor packs the ID into a one-byte data array
 * passed to DOMMsg with 2 and 11. getAdcValue validates a reply before reading, and toString
 * prints the value through it.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Reads one DSC ADC and returns that value.
 */

public class DscReadOneAdcMsg extends DOMMsg {

    public DscReadOneAdcMsg(byte adcID) {
        super(2, 11,
              createDataArray(adcID));
    }

    public DscReadOneAdcMsg(ByteBuffer bb) {
        super(bb);
    }

    /**
     * A 10-byte reply is the eight bytes before the data plus one 2-byte value; any other length,
     * including a 9-byte reply carrying a single byte, throws instead of reading.
     */
    public int getAdcValue()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 10)
            throw new UnexpectedMsgStructureException();

        int adcValue = Unsigned.getUnsignedShort(msgBuffer, 8);
        return adcValue;

    }

    /**
     * A one-element array, so each request names exactly one ADC.
     */
    private static byte[] createDataArray(byte adcID) {
        byte[] data = new byte[1];
        data[0] = adcID;

        return data;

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

        try {
            // A request is printed with the common lines only; for a reply, a failed check is
            // printed to standard output and the value line is left out.
            if (isResponse)
                infoString =
                    new StringBuffer().append(infoString).
                    append("\nADC value: ").append(new Integer(getAdcValue())).
                    toString();
        } catch (NotDOMMsgResponseException exc) {
            System.out.println(exc);
        } catch (UnexpectedMsgStructureException exc) {
            System.out.println(exc);
        }

        return infoString;

    }

}
