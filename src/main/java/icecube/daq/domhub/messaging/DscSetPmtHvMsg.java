package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with the subtype that sets the
 * PMT high voltage.
 */
public class DscSetPmtHvMsg extends DOMMsg {

  /**
   * A constructor parameterized by the PMT high
   * voltage to set.
   */
  public DscSetPmtHvMsg(int pmtHv) {
    // Group 2 with subtype 14 sets the PMT high voltage as an unsigned 16-bit value.
    super(2, 14,
          createDataArray(pmtHv));
  }

  /**
   * A constructor parameterized by a byte buffer
   * containing a supplied DOM Message.
   */
  public DscSetPmtHvMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(int pmtHv) {
    // The data portion is one 2-byte unsigned value.
    ByteBuffer bb = ByteBuffer.allocate(2);

    // Absolute put at index 0, so the buffer position is left unchanged; array() still returns
    // both bytes.
    Unsigned.putUnsignedShort(bb, 0, pmtHv);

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

    // Requests carry the voltage at offset 8; responses print only the header.
    if (!isResponse) {
      infoString = infoString + "\nPMT HV " +
        Unsigned.getUnsignedShort(msgBuffer, 8);
    }

    return infoString;
  }
}
