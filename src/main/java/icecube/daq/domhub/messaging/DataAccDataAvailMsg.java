package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message asking a DOM whether data is available.
 */
public class DataAccDataAvailMsg extends DOMMsg {

  /** 
   * Create message for ascertaining availability of data from a DOM.
   */
  public DataAccDataAvailMsg() {
    // Type 3, subtype 10, header only.
    super(3,10);
  }

  /**
   * Create <code>DataAvailMsg </code> Object from <code>ByteBuffer</code>.
   * @param bb A <code>ByteBuffer</code> object.
   */
  public DataAccDataAvailMsg(ByteBuffer bb) {
    super(bb);
  }

  /**
   * Access the Data Available field in message reply.
   * @return a <code>boolean</code> (true if the DOM reports data available).
   * @throws NotDOMMsgResponseException thrown if message is not from DOM.
   * @throws UnexpectedMsgStructureException when message isn't in
   * the expected format.
   */
  public boolean getDataAvailable()
    throws NotDOMMsgResponseException, UnexpectedMsgStructureException  {

    boolean dataAvailable = true;

    // The response check comes before the length check.
    if ( ! isResponse ) throw new NotDOMMsgResponseException();
    // Use this length to check if the message will have the expected
    // byte for result code at byte index 8.
    if (msgBuffer.limit() != 9) {
       // Only a limit of exactly 9 is accepted: 8 header bytes plus one result byte.
       throw new UnexpectedMsgStructureException("Unsuccessful DOM App reply"+
       	"to DataAccDataAvailMsg.  Check that "+
       	"DOM App version is up to date.");
    }
    short replyValue = Unsigned.getUnsignedByte(msgBuffer, 8);

    // Any non-zero result byte means data is available.
    if ( replyValue == 0) dataAvailable = false;

    return dataAvailable;

  }
  

    /**
     * Display message details.
     * @return a <code>String</code> description of message fields.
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
       // Only responses get the extra line. For a malformed reply the exception is printed and the
       // header description is returned alone.
       if (isResponse ) infoString = new StringBuffer().append(infoString).append("\nData Available: ").append(getDataAvailable()).toString();
     } catch (NotDOMMsgResponseException e) { System.out.println(e); }
          catch (UnexpectedMsgStructureException e) { System.out.println(e); }

      return infoString;
  }

}
