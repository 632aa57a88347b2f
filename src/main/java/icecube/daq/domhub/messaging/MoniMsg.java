package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Monitoring records carried by a GET_MONITOR (3/12) reply. The records are
 * kept as the DOM sent them, and read by index, so the position of the buffer
 * given is left alone.
 */
public class MoniMsg {

  /** The data portion of the reply: zero or more records. */
  private ByteBuffer moniData;

  public MoniMsg(ByteBuffer data) throws UnexpectedMsgStructureException {
    // Only null is refused; an empty buffer is zero records.
    if (data == null) throw new UnexpectedMsgStructureException();
    moniData = data;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer().append("Monitor Data Length: ").append(moniData.limit());
    // Sixteen bytes per line. OR-ing with 0x100 keeps the leading zero: 0x0a becomes "10a", and
    // substring(1) leaves "0a".
    for (int i = 0; i < moniData.limit(); i++) {
      sb.append((i % 16 == 0) ? "\n" : " ").
         append(Integer.toHexString(0x100 | Unsigned.getUnsignedByte(moniData, i)).substring(1));
    }
    return sb.toString();
  }
}
