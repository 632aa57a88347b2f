/*
 * Builds the data request (type 3, subtype 11) or wraps a received buffer of that kind. It adds no
 * accessors of its own, so toString reports only the shared header fields.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message requesting data from a DOM.
 */
public class DataAccGetDataMsg extends DOMMsg {

  public DataAccGetDataMsg() {
    // Header-only request: the data length is 0 and the limit is 8.
    super(3,11);
  }

  /**
   * Called by DOMMsg.getMsgFromByteBuffer for type 3, subtype 11; the base constructor keeps this
   * buffer and sets isResponse from byte 7.
   */
  public DataAccGetDataMsg(ByteBuffer bb) {
    super(bb);
  }

  public String toString() {
 
     // Byte 7 supplies the status, logging and severity values, and bytes 2 to 3 give the declared
     // data length.
     String infoString = new StringBuffer().append("Message Type: ").append(Unsigned.getUnsignedByte(msgBuffer,0)).append("\n").
                                       append("Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer,1)).append("\n"). 
                                       append("Message Status: ").append(getMsgStatus()).append("\n").
                                       append("Message Logging: ").append(getMsgLogging()).append("\n").
                                       append("Message Error Severity: ").append(getMsgErrorSeverity()).append("\n").
                                       append("Message Length:  ").append(msgBuffer.limit()).append("\n").
                                       append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(msgBuffer,2)).toString();

     return infoString;

  }
}
