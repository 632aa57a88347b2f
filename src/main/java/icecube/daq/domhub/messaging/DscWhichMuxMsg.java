package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype WHICH_MUX.
 */
public class DscWhichMuxMsg extends DOMMsg {

  /**
   * A constructor without parameters.
   */
  public DscWhichMuxMsg() {
    // Group 2 with subtype 36 asks which analog mux input is selected; the request has no data.
    super(2, 36);
  }

  /**
   * A constructor parameterized by
   * a byte buffer containing a supplied DOM Message.
   */
  public DscWhichMuxMsg(ByteBuffer bb) {
    // Used to wrap the reply, from which getMuxSelected reads the selection.
    super(bb);
  }

  /**
   * Extracts the present DOM analog mux selection
   * from an incoming DOM response message.
   *
   * @exception NotDOMMsgResponseException The supplied
   * DOM Message is not a DOM Response.
   * @exception UnexpectedMsgStructureException The
   * supplied DOM Response does not contain the
   * specified structure.
   */
  public short getMuxSelected()
    throws NotDOMMsgResponseException,
           UnexpectedMsgStructureException {

    if (!isResponse) {
      throw new NotDOMMsgResponseException();
    }

    // A valid reply is the 8-byte header plus one selection byte, 9 bytes in all.
    if (msgBuffer.limit() != 9) {
      throw new UnexpectedMsgStructureException();
    }

    // Read unsigned into a short so byte 0xFF gives 255, not -1.
    short replyValue = Unsigned.getUnsignedByte(msgBuffer, 8);

    return replyValue;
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

    // Errors are printed and swallowed so toString always returns at least the header.
    try {
      // Only responses carry a mux selection; requests have no data.
      if (isResponse) {
        infoString = infoString +
          "\nAnalog Mux Signal Selected: " +
          getMuxSelected();
      }
    } catch (NotDOMMsgResponseException e) { System.out.println(e);
    } catch (UnexpectedMsgStructureException e) { System.out.println(e); }

    return infoString;
  }
}
