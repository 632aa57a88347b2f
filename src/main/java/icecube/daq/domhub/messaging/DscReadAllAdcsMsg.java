/*
 * Requests a reading of every DSC ADC and decodes the reply, which must be exactly 24 bytes: eight
 * unsigned 16-bit values packed back to back from offset 8. Each getter repeats the same two
 * checks, response status then length, and reads one fixed slot, so the getters share no state and
 * can be called in any order. toString calls all eight in slot order to build a readable dump.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Reads all DSC ADCs and returns those values.
 */

public class DscReadAllAdcsMsg extends DOMMsg {

    public DscReadAllAdcsMsg() {
        super(2, 10);
    }

    public DscReadAllAdcsMsg(ByteBuffer bb) {
        super(bb);
    }

    /**
     * First slot, offset 8; with eight bytes before the data and eight 2-byte slots, 8 + 8 × 2 =
     * 24 gives the length every getter requires.
     */
    public int getAdcVoltageSum()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int avs = Unsigned.getUnsignedShort(msgBuffer, 8);
        return avs;

    }

    /**
     * Offset 10, the second slot; like every getter here it returns 0..65535 and rejects a 23-byte
     * or 25-byte buffer alike.
     */
    public int get5VoltPowerSupply()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int adc5vps = Unsigned.getUnsignedShort(msgBuffer, 10);
        return adc5vps;

    }

    /**
     * Offset 12, the third slot.
     */
    public int getAdcPressure()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int pressure = Unsigned.getUnsignedShort(msgBuffer, 12);
        return pressure;

    }

    /**
     * Offset 14; the current readings fill the consecutive slots from here through offset 22.
     */
    public int getAdc5VoltCurrent()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int a5vc = Unsigned.getUnsignedShort(msgBuffer, 14);
        return a5vc;

    }

    /**
     * Offset 16, the fifth slot.
     */
    public int getAdc3_3VoltCurrent()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int a33vc = Unsigned.getUnsignedShort(msgBuffer, 16);
        return a33vc;

    }

    /**
     * Offset 18, the sixth slot.
     */
    public int getAdc2_5VoltCurrent()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int a25vc = Unsigned.getUnsignedShort(msgBuffer, 18);
        return a25vc;

    }

    /**
     * Offset 20, the seventh slot.
     */
    public int getAdc1_8VoltCurrent()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int a18vc = Unsigned.getUnsignedShort(msgBuffer, 20);
        return a18vc;

    }

    /**
     * Offset 22, the last slot; its two bytes end exactly at the 24-byte limit, so the length
     * check is what keeps a shorter buffer from being read past its end.
     */
    public int getAdcMinus5VoltCurrent()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 24)
            throw new UnexpectedMsgStructureException();

        int minus5vc = Unsigned.getUnsignedShort(msgBuffer, 22);
        return minus5vc;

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

        // The appended text is assigned only after every getter returns, so a wrong length never
        // yields a partial list: the first getter throws, the exception is printed to standard
        // output, and the common lines alone are returned.
        try {
            if (isResponse)
                infoString =
                    new StringBuffer().append(infoString).
                    append("\nADC Voltage Sum: ").
                    append(new Integer(getAdcVoltageSum())).
                    append("\nADC 5 v Power Supply: ").
                    append(new Integer(get5VoltPowerSupply())).
                    append("\nADC Pressure: ").
                    append(new Integer(getAdcPressure())).
                    append("\nADC 5 v Current: ").
                    append(new Integer(getAdc5VoltCurrent())).
                    append("\nADC 3.3 v Current: ").
                    append(new Integer(getAdc3_3VoltCurrent())).
                    append("\nADC 2.5 v Current: ").
                    append(new Integer(getAdc2_5VoltCurrent())).
                    append("\nADC 1.8 v Current : ").
                    append(new Integer(getAdc1_8VoltCurrent())).
                    append("\nADC -5v Power Supply: ").
                    append(new Integer(getAdcMinus5VoltCurrent())).toString();
        } catch (NotDOMMsgResponseException exc) {
            System.out.println(exc);
        } catch (UnexpectedMsgStructureException exc) {
            System.out.println(exc);
        }

        return infoString;

    }

}
