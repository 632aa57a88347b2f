package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype READ_ONE_DAC.
 */
public class DscReadOneDacMsg extends DOMMsg {

  /**
   * A constructor parameterized by the id of
   * the DAC to read.
   */
  public DscReadOneDacMsg(byte dacID) {
    // Type 2 is the Domsocket Control group and 30 is the READ_ONE_DAC subtype; the data portion
    // is the single DAC id byte.
    super(2, 30,
          createDataArray(dacID));
  }

  /**
   * A constructor parameterized by a byte buffer containing a supplied
   * DOM Message.
   */
  public DscReadOneDacMsg(ByteBuffer bb) {
    // The buffer is taken as a whole DOM message, header included, so data starts at offset 8.
    super(bb);
  }

  /**
   * Parses out the present DAC value from an
   * incoming DOM message.
   *
   * @exception NotDOMMsgResponseException The supplied
   * DOM Message is not a DOM Response.
   * @exception UnexpectedMsgStructureException The
   * supplied DOM Response does not contain the
   * specified structure.
   */
  public int getDacValue()
    throws NotDOMMsgResponseException,
           UnexpectedMsgStructureException {

    if (!isResponse) {
      throw new NotDOMMsgResponseException();
    }

    // A valid reply is an 8-byte header plus a 2-byte unsigned DAC value, so anything but 10 bytes
    // is rejected.
    if (msgBuffer.limit() != 10) {
      throw new UnexpectedMsgStructureException();
    }

    // Read as unsigned so a value such as 0xFFFF gives 65535 rather than -1.
    int DacValue = Unsigned.getUnsignedShort(msgBuffer, 8);

    return DacValue;
  }

  /**
   * Populates the data field of the DOMMessage for the
   * create for class DOMMessage.
   */
  private static byte[] createDataArray(byte dacID) {
    byte[] data = new byte[1];
    data[0] = dacID;

    /**********************************************************
     * The data structure of the READ_ONE_DAC message is as
     * follows:
     * 
     *
     *   dacID         (byte)
     *
     * ********************************************************
     */
    return data;
  }

  /**
   * Returns a formatted String output of the DOM Message.
   */
  public String toString() {
    // Offsets 0, 1 and 2 are the type, subtype and data length fields of the 8-byte header.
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

    // Errors from getDacValue are printed and swallowed so toString always returns the header
    // text.
    try {

      // Only a response carries a DAC value; a request holds the DAC id at offset 8 instead.
      if (isResponse) {
        infoString = infoString + "\nDAC Value: "
          + new Integer(getDacValue());
      }
    } catch (NotDOMMsgResponseException e) { System.out.println(e);
    } catch (UnexpectedMsgStructureException e) { System.out.println(e); }

    

    return infoString;
  }
}
