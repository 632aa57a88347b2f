/*
 * Requests the flash board serial number (type 3, subtype 23), or wraps a reply whose bytes after
 * the 8-byte header hold that number as text. getFBSerialNum works only on replies, as marked by
 * isResponse from byte 7, and toString adds the serial number only in that case.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Read the Serial ID from DOM Flash board.
 */
public class DataAccGetFBSerialNumMsg extends DOMMsg {

  /** Create <code>DataAccGetFBSerialNumMsg</code> object. */
  public DataAccGetFBSerialNumMsg() {
    // Header-only request: the data length is 0 and the limit is 8, so byte 7 is 0 and isResponse
    // stays false.
    super(3,23);
  }

  /**
   * Create <code>DataAccGetFBSerialNumMsg</code> Object from <code>ByteBuffer</code>.
   * @param bb A <code>ByteBuffer</code> object.
   */
  public DataAccGetFBSerialNumMsg(ByteBuffer bb) {
    super(bb);
    // Repeats the base constructor's test: a nonzero byte 7 marks the buffer as a DOM reply.
    isResponse = (bb.get(7) != 0 );
  }

  /**
   * Returns the serial number of the DOM flash board.
   * @return a <code>String</code>
   */
  public String getFBSerialNum( ) throws NotDOMMsgResponseException, UnexpectedMsgStructureException {

     int headerLength = 8; // message header length; the serial number follows it
     // The array is sized from the buffer limit rather than the header's declared length, so every
     // byte from 8 up to the limit becomes part of the string.
     byte serialNumArray[] = new byte[msgBuffer.limit()-headerLength];
     
     if (!isResponse) throw new NotDOMMsgResponseException(); 
    
     
     msgBuffer.position(headerLength); 
     // The relative get needs the position at 8, and the position is reset to 0 afterwards so
     // later readers start at the header.
     msgBuffer.get(serialNumArray, 0, serialNumArray.length);
     // Decodes with the platform default charset.
     String serialNumString = new String(serialNumArray);
     msgBuffer.position(0);
     return serialNumString;


   }


  /**
   * Builds the header text first, then adds the serial number; any exception is printed and the
   * header text is still returned.
   */
  public String toString() {
 
     String infoString = new StringBuffer().append("Message Type: ").append(Unsigned.getUnsignedByte(msgBuffer,0)).append("\n").
                                       append("Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer,1)).append("\n"). 
                                       append("Message Status: ").append(getMsgStatus()).append("\n").
                                       append("Message Logging: ").append(getMsgLogging()).append("\n").
                                       append("Message Error Severity: ").append(getMsgErrorSeverity()).append("\n").
                                       append("Message Length:  ").append(msgBuffer.limit()).append("\n").
                                       append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(msgBuffer,2)).toString();
     try {
       if (isResponse ) infoString = new StringBuffer().append(infoString).append("\nFB Serial Number: ").append(getFBSerialNum()).toString();

     } catch (NotDOMMsgResponseException e) { System.out.println(e); }
          catch (UnexpectedMsgStructureException e) { System.out.println("call to getFBSerialNumMsg"); System.out.println(e); }
     return infoString;

  }
}
