package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with the subtype that sets the
 * PMT high voltage limit.
 */
public class DscSetPmtHvLimitMsg extends DOMMsg {

  /**
   * A constructor parameterized by the PMT high
   * voltage limit to set.
   */
  public DscSetPmtHvLimitMsg(int pmtHv) {
    // Group 2 with subtype 29 sets the PMT high voltage limit as an unsigned 16-bit value.
    super(2, 29,
          createDataArray(pmtHv));
  }

  /**
   * A constructor parameterized by a byte buffer
   * containing a supplied DOM Message.
   */
  public DscSetPmtHvLimitMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(int pmtHv) {
    // Two bytes hold the limit; values above 65535 cannot be represented.
    ByteBuffer bb = ByteBuffer.allocate(2);

    // The relative put writes at position 0 of the new buffer and advances it to 2.
    Unsigned.putUnsignedShort(bb, pmtHv);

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

    // The limit is read back from offset 8, right after the header, only for requests.
    if (!isResponse) {
      infoString = infoString +
        "\nPMT HV Limit" +
        Unsigned.getUnsignedShort(msgBuffer, 8);
    }

    return infoString;
  }
}
