/*
 * Requests every DSC DAC setting and decodes the 40-byte reply: sixteen unsigned 16-bit values at
 * offsets 8 through 38. Most getters read a fixed slot, but the slots at offsets 28, 30 and 32
 * change meaning with the main-board revision held in rev. The same buffer can therefore decode
 * differently depending on configuration. Every getter checks response status, then length, then
 * reads; toString calls fourteen of them, from the ATWD0 trigger bias through the lower clamp.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Reads all DSC DACs and returns those values.
 */

public class DscReadAllDacsMsg extends DOMMsg {

    /**
     * Read once from the DHConfig singleton when the object is built, since field initializers run
     * during construction; the int is copied, so a later change to the configured revision does
     * not affect an existing message.
     */
    private int rev = DHConfig.getInstance().getRevMB();

    public DscReadAllDacsMsg() {
        super(2, 12);
    }

    public DscReadAllDacsMsg(ByteBuffer bb) {
        super(bb);
    }

    /**
     * Offset 8, the first of sixteen slots; 8 + 16 × 2 = 40 is the length every getter here
     * requires.
     */
    public int getAtwd0TriggerBias()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int a0tb = Unsigned.getUnsignedShort(msgBuffer, 8);
        return a0tb;

    }

    /**
     * Offset 10; ATWD0 uses offsets 8 to 12, the shared analog reference sits at 14, and ATWD1
     * repeats the same three values at 16 to 20.
     */
    public int getAtwd0RampTop()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int a0rt = Unsigned.getUnsignedShort(msgBuffer, 10);
        return a0rt;

    }

    public int getAtwd0RampRate()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int a0rr = Unsigned.getUnsignedShort(msgBuffer, 12);
        return a0rr;

    }

    /**
     * Offset 14, between the ATWD0 and ATWD1 groups, and the same for every revision.
     */
    public int getAtwdAnalogRef()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int aar = Unsigned.getUnsignedShort(msgBuffer, 14);
        return aar;

    }

    /**
     * Offset 16, mirroring getAtwd0TriggerBias eight bytes further on.
     */
    public int getAtwd1TriggerBias()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int a1tb = Unsigned.getUnsignedShort(msgBuffer, 16);
        return a1tb;

    }

    /**
     * Offset 18, mirroring getAtwd0RampTop.
     */
    public int getAtwd1RampTop()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int a1rt = Unsigned.getUnsignedShort(msgBuffer, 18);
        return a1rt;

    }

    /**
     * Offset 20, mirroring getAtwd0RampRate.
     */
    public int getAtwd1RampRate()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int a1rr = Unsigned.getUnsignedShort(msgBuffer, 20);
        return a1rr;

    }

    /**
     * Offset 22; the pedestal and the two SPE thresholds at 24 and 26 do not move with the
     * revision.
     */
    public int getPmtFePedestal()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int pfp = Unsigned.getUnsignedShort(msgBuffer, 22);
        return pfp;

    }

    /**
     * Offset 24.
     */
    public int getMultipleSpeThresh()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int mst = Unsigned.getUnsignedShort(msgBuffer, 24);
        return mst;

    }

    /**
     * Offset 26, the last slot before the revision-dependent block.
     */
    public int getSingleSpeThresh()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int sst = Unsigned.getUnsignedShort(msgBuffer, 26);
        return sst;

    }

    // LED comes before Fast ADC Reference on MB rev < 3
    public int getLedBrightness()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int lb;

        // Example: with rev 2, LED is read at 28, the fast ADC reference at 30 and the pulser at
        // 32; with rev 3 or later, the fast ADC reference is at 28, the pulser at 30 and LED at
        // 32. Either way each of the three slots is read by exactly one getter.
        if (rev < 3)
            lb = Unsigned.getUnsignedShort(msgBuffer, 28);
        else
            lb = Unsigned.getUnsignedShort(msgBuffer, 32);

        return lb;

    }

    // Fast ADC reference comes after LED on MB rev < 3
    public int getFastAdcRef()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int far;

        // On rev 3 or later the reference moves forward to 28, the slot LED holds on older boards.
        if (rev < 3)
            far = Unsigned.getUnsignedShort(msgBuffer, 30);
        else
            far = Unsigned.getUnsignedShort(msgBuffer, 28);

        return far;

    }

    public int getInternalPulser()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int ipulse;

        // The pulser moves from 32 to 30 on rev 3 or later, taking the slot the fast ADC reference
        // leaves.
        if (rev < 3)
            ipulse = Unsigned.getUnsignedShort(msgBuffer, 32);
        else
            ipulse = Unsigned.getUnsignedShort(msgBuffer, 30);

        return ipulse;

    }

    /**
     * Offset 34; from here on the layout is the same for every revision.
     */
    public int getFeAmpLowerClamp()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int falc = Unsigned.getUnsignedShort(msgBuffer, 34);
        return falc;

    }

    /**
     * Offset 36, the second-to-last slot.
     */
    public int getMuxFlRef()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int mfr = Unsigned.getUnsignedShort(msgBuffer, 36);
        return mfr;

    }

    /**
     * Offset 38, the last slot; its two bytes end exactly at the 40-byte limit.
     */
    public int getMuxLEDRef()
            throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 40)
            throw new UnexpectedMsgStructureException();

        int mlr = Unsigned.getUnsignedShort(msgBuffer, 38);
        return mlr;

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

        // As in the other messages, text is assigned only after every getter returns, so a wrong
        // length prints the exception to standard output and leaves only the common lines. Each
        // revision-dependent value appears under its own label, whichever slot it came from.
        try {
            if (isResponse)
                infoString =
                    new StringBuffer().
                    append(infoString).
                    append("\nDAC ATWD0 Trigger Bias: ").
                    append(new Integer(getAtwd0TriggerBias())).
                    append("\nDAC ATWD0 Ramp Top: ").
                    append(new Integer(getAtwd0RampTop())).
                    append("\nDAC ATWD0 Ramp Rate: ").
                    append(new Integer(getAtwd0RampRate())).
                    append("\nDAC ATWD Analog Ref: ").
                    append(new Integer(getAtwdAnalogRef())).
                    append("\nDAC ATWD1 Trigger Bias: ").
                    append(new Integer(getAtwd1TriggerBias())).
                    append("\nDAC ATWD1 Ramp Top: ").
                    append(new Integer(getAtwd1RampTop())).
                    append("\nDAC ATWD1 Ramp Rate: ").
                    append(new Integer(getAtwd1RampRate())).
                    append("\nDAC PMT FE Pedestal: ").
                    append(new Integer(getPmtFePedestal())).
                    append("\nDAC Multiple SPE Thresh: ").
                    append(new Integer(getMultipleSpeThresh())).
                    append("\nDAC Single SPE Thresh: ").
                    append(new Integer(getSingleSpeThresh())).
                    append("\nDAC LedBrightness: ").
                    append(new Integer(getLedBrightness())).
                    append("\nDAC Fast ADC Ref: ").
                    append(new Integer(getFastAdcRef())).
                    append("\nDAC InternalPulser: ").
                    append(new Integer(getInternalPulser())).
                    append("\nDAC FE Amp Lower Clamp: ").
                    append(new Integer(getFeAmpLowerClamp())).
                    toString();
        } catch (NotDOMMsgResponseException exc) {
            System.out.println(exc);
        } catch (UnexpectedMsgStructureException exc) {
            System.out.println(exc);
        }

        return infoString;

    }

}
