package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype SET_PULSER_OFF.
 */
public class DscSetPulserOffMsg extends DOMMsg {

  /**
   * A constructor without parameters.
   */
  public DscSetPulserOffMsg() {
    // Group 2 with subtype 40 turns the pulser off; the message has no data portion.
    super(2, 40);
  }

  /**
   * A constructor parameterized by a byte buffer
   * containing a supplied DOM Message.
   */
  public DscSetPulserOffMsg(ByteBuffer bb) {
    // Wraps a received message, such as the reply to this request.
    super(bb);
  }

  /**
   * Returns a formatted String output of the DOM Message.
   */
  public String toString() {
    // Only header fields are printed since the message carries no data.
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

    return infoString;
  }
}
