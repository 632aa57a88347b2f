package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control (DSC) with subtype SET_SCALAR_DEADTIME.
 */
public class DscSetScalarDeadtimeMsg extends DOMMsg {

  /**
   * A constructor parameterized by the scalar
   * deadtime to set.
   */
  public DscSetScalarDeadtimeMsg(int scalarDeadtime) {
    // Group 2 with subtype 43 sets the scalar deadtime as a 4-byte value.
    super(2, 43,
          createDataArray(scalarDeadtime));
  }

  /**
   * A constructor parameterized by a byte buffer containing a
   * supplied DOM Message.
   */
  public DscSetScalarDeadtimeMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(int scalarDeadtime) {
    ByteBuffer bb = ByteBuffer.allocate(4);

    // A negative deadtime is sent as its magnitude, so -500 becomes 500.
    if (scalarDeadtime < 0) {
      // Math.abs of Integer.MIN_VALUE stays negative, so that one input is sent unchanged.
      scalarDeadtime = Math.abs(scalarDeadtime);
    }

    // ByteBuffer defaults to big-endian, so the most significant byte goes first.
    bb.putInt(scalarDeadtime);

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

    // Read back as unsigned 32 bits from offset 8 in requests only.
    if (!isResponse) {
      infoString = infoString + "\nScalar Deadtime" +
        Unsigned.getUnsignedInt(msgBuffer, 8);
    }

    return infoString;
  }
}
