/*
 * Builds the request that selects one analog MUX signal, or wraps a received buffer, and renders
 * either as text. The selector byte is packed into a one-byte data array handed to DOMMsg along
 * with 2 and 35. On requests only, toString reads the selector back from offset 8.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Selects Analog MUX signal for readout
 */

public class DscMuxSelectMsg extends DOMMsg {

    /**
     * @param muxSelect Analog MUX signal to select.
     */
    public DscMuxSelectMsg(byte muxSelect) {
        super(2, 35,
               createDataArray(muxSelect));
    }

    public DscMuxSelectMsg(ByteBuffer bb) {
        super(bb);
    }

    /**
     * Wraps the selector in a fresh one-element array, so the data portion is exactly one byte
     * whatever value is chosen.
     */
    private static byte[] createDataArray(byte muxSelect) {

        byte[] muxArray = new byte[1];
        muxArray[0] = muxSelect;

        return muxArray;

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

        // A request carries the selector at offset 8, the first byte after the fixed fields; a
        // reply is printed with the common lines only.
        if (!isResponse)
            infoString =
                new StringBuffer().append(infoString).
                append("\nAnalog MUX Signal Selected: ").
                append(Unsigned.getUnsignedByte(msgBuffer, 8)).toString();

        return infoString;

    }

}
