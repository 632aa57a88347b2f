package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype SET_TRIG_MODE.
 */
public class DscSetTrigModeMsg extends DOMMsg {

  /**
   * A constructor parameterized by the trigger
   * mode to set.
   */
  public DscSetTrigModeMsg(byte trigMode) {
    // Group 2 with subtype 31 sets the trigger mode, sent as one byte.
    super(2, 31,
          createDataArray(trigMode));
  }

  /**
   * A constructor parameterized by a byte buffer containing a
   * supplied DOM Message.
   */
  public DscSetTrigModeMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(byte trigMode) {
    // One mode byte forms the whole data portion.
    byte[] trigArray = new byte[1];
    trigArray[0] = trigMode;

    return trigArray;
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

    // The mode byte follows the header in requests; responses print only the header.
    if (!isResponse) {
      infoString = infoString +
        "\nTrigger Mode: " +
        Unsigned.getUnsignedByte(msgBuffer, 8);
    }

    return infoString;
  }
}
