package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype SET_PULSE_RATE.
 */
public class DscSetPulserRateMsg extends DOMMsg {

  /**
   * A constructor parameterized by the pulser
   * rate to set.
   */
  public DscSetPulserRateMsg(int pulseRate) {
    // Group 2 with subtype 37 sets the pulser rate as an unsigned 16-bit value.
    super(2, 37,
          createDataArray(pulseRate));
  }

  /**
   * A constructor parameterized by a byte buffer containing a supplied
   * DOM Message.
   */
  public DscSetPulserRateMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(int pulseRate) {
    // Two bytes hold the rate, so it must fit in 0 to 65535.
    ByteBuffer bb = ByteBuffer.allocate(2);

    Unsigned.putUnsignedShort(bb, pulseRate);

    return bb.array();
  }

  /**
   * Returns a formatted String output of the DOM Message.
   */
  public String toString() {
    String infoString =
      new StringBuffer()
        .append("Message Type: ")
        .append(Unsigned.getUnsignedByte(msgBuffer, 0))
        .append("\n")
        .append("Message Subtype: ")
        .append(Unsigned.getUnsignedByte(msgBuffer, 1))
        .append("\n")
        .append("Message Status: ")
        .append(getMsgStatus())
        .append("\n")
        .append("Message Logging: ")
        .append(getMsgLogging())
        .append("\n")
        .append("Message Error Severity: ")
        .append(getMsgErrorSeverity())
        .append("\n")
        .append("Message Length:  ")
        .append(msgBuffer.limit())
        .append("\n")
        .append("Message Data Portion Length: ")
        .append(Unsigned.getUnsignedShort(msgBuffer, 2))
        .toString();

    // The rate follows the 8-byte header in a request; a response prints only the header.
    if (!isResponse) {
      infoString = infoString + "\nPulser Rate " +
        Unsigned.getUnsignedShort(msgBuffer, 8);
    }

    return infoString;
  }
}
