package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with the subtype that sets the
 * local coincidence mode.
 */
public class DscSetLocalCoinModeMsg extends DOMMsg {

  /**
   * A constructor parameterized by the local
   * coincidence mode to set.
   */
  public DscSetLocalCoinModeMsg(byte coinMode) {
    // Group 2 with subtype 45 sets the local coincidence mode, sent as one byte.
    super(2, 45,
          createDataArray(coinMode));
  }

  /**
   * A constructor parameterized by a byte buffer
   * containing a supplied DOM Message.
   */
  public DscSetLocalCoinModeMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(byte coinMode) {
    // One mode byte forms the whole data portion.
    byte[] lcCoinArray = new byte[1];
    lcCoinArray[0] = coinMode;

    return lcCoinArray;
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

    // The mode byte sits right after the 8-byte header, and only in a request.
    if (!isResponse) {
      infoString = infoString +
        "\nLocal Coincidence Mode: "
          + Unsigned.getUnsignedByte(msgBuffer, 8);
    }

    return infoString;
  }


}
