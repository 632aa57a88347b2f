package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype SELECT_ATWD.
 */
public class DscSelectAtwdMsg extends DOMMsg {

  /**
   * A constructor parameterized by the integer id of
   * the ATWD to select.
   */
  public DscSelectAtwdMsg(byte atwd) {
    // Group 2 with subtype 33 selects an ATWD; the data is one byte naming it.
    super(2, 33,
          createDataArray(atwd));
  }

  /**
   * A constructor parameterized by
   * a byte buffer containing a supplied DOM Message.
   */
  public DscSelectAtwdMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(byte atwd) {
    // The data portion is exactly one byte, giving a 9-byte message with the header.
    byte[] atwdArray = new byte[1];
    atwdArray[0] = atwd;

    return atwdArray;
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

    // A request carries the ATWD id at offset 8; a response is not shown with any value.
    if (!isResponse) {
      infoString = infoString +
        "\nATWD Selected: "
          + Unsigned.getUnsignedByte(msgBuffer, 8);
    }

    return infoString;
  }
}
