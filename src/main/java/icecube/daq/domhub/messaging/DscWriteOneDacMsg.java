package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype WRITE_ONE_DAC.
 */
public class DscWriteOneDacMsg extends DOMMsg {

  /**
   * A constructor parameterized by the id of the DAC
   * to write and the value to write to it.
   */
  public DscWriteOneDacMsg(byte dacID, int dacValue) {
    // Group 2 with subtype 13 writes one DAC; the data is the id, a pad byte, then the value.
    super(2, 13,
          createDataArray(dacID, dacValue));
  }

  /**
   * A constructor parameterized
   * by a byte buffer containing a supplied
   * DOM Message.
   */
  public DscWriteOneDacMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(byte dacID, int dacValue) {
    // Four bytes: id at 0, zero pad at 1, unsigned 16-bit value at 2 and 3.
    ByteBuffer bb = ByteBuffer.allocate(4);

    bb.put(dacID);
    // The pad keeps the 16-bit value at an even offset; dropping it would shift the value to index
    // 1.
    bb.put((byte) 0);
    // Absolute put at index 2, independent of the position left by the two relative puts.
    Unsigned.putUnsignedShort(bb, 2, dacValue);

    /**********************************************************
     * The data structure of the WRITE_ONE_DAC message is as
     * follows:
     *   dacid     (byte)
     *   padding   (byte)
     *   dacvalue  (ushort)
     * ********************************************************
     */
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

    // In a request the id is at 8, the pad at 9 and the value at 10, mirroring the data layout.
    if (!isResponse) {
      infoString = infoString +
        "\nDAC ID: " +
        Unsigned.getUnsignedByte(msgBuffer, 8) +
        "\nDAC Value" +
        Unsigned.getUnsignedShort(msgBuffer, 10);
     }

    return infoString;
  }
}
