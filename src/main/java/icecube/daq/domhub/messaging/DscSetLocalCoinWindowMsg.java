package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * This class parses and builds DOM Messages of group
 * Domsocket Control(DSC) with subtype SET_LC_WINDOW.
 */
public class DscSetLocalCoinWindowMsg extends DOMMsg {

  /**
   * A constructor parameterized by the up and down
   * pre and post local coincidence windows.
   */
  public DscSetLocalCoinWindowMsg(long upPre, long upPost,
                            long downPre, long downPost) {
    // Group 2 with subtype 47 sets the four coincidence windows, 4 bytes each.
    super(2, 47,
          createDataArray(upPre, upPost, downPre, downPost));
  }

  /**
   * A constructor parameterized by a byte buffer
   * containing a supplied DOM Message.
   */
  public DscSetLocalCoinWindowMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Populates the data field of the DOMMessage using
   * the data transfer structure.
   */
  private static byte[] createDataArray(long upPre, long upPost, 
                                        long downPre, long downPost) {
    // Four unsigned 32-bit values fill exactly 16 bytes, in the order up pre, up post, down pre,
    // down post.
    ByteBuffer lcCoinBuffer = ByteBuffer.allocate(16);
    
    // Each put advances the buffer position by 4, so the call order fixes the field order on the
    // wire.
    Unsigned.putUnsignedInt(lcCoinBuffer, upPre);
    Unsigned.putUnsignedInt(lcCoinBuffer, upPost);
    Unsigned.putUnsignedInt(lcCoinBuffer, downPre);
    Unsigned.putUnsignedInt(lcCoinBuffer, downPost);

    return lcCoinBuffer.array();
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

    // The windows start at offset 8; each later field is 4 bytes further, so down post is at 20.
    // Only a request carries them.
    if (!isResponse) {
      infoString = infoString +
        "\nUp Coincidence Pre ATWD Launch Window: "
          + Unsigned.getUnsignedInt(msgBuffer, 8);

      infoString = infoString +
        "\nUp Coincidence Post ATWD Launch Window: "
          + Unsigned.getUnsignedInt(msgBuffer, 12);

      infoString = infoString +
        "\nDown Coincidence Pre ATWD Launch Window: "
          + Unsigned.getUnsignedInt(msgBuffer, 16);

      infoString = infoString +
        "\nDown Coincidence Post ATWD Launch Window: "
          + Unsigned.getUnsignedInt(msgBuffer, 20);
    }

    return infoString;
  }
}
