package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * DOM Messages that implement communication
 * detailed in the DOM Communication Protocol document.
 */


public class DOMMsg {

    
  /** Maximum size of a message buffer */
  protected final int MSG_BUFFER_CAPACITY = 4096;

  /**
   * Message buffer
   * @see DOMMsg#getMsgBuffer
   */
  protected ByteBuffer msgBuffer;

  /** 
   * Message data portion
   * @see DOMMsg#getMsgData
   */
  protected ByteBuffer msgData;

  /**
   * Set from header byte 7 for messages built from a received buffer. It is false for messages
   * built for sending.
   */
  protected boolean isResponse;

   /**
    * Create a message specifying only message type, sub-type
    * and no data.
    * @param type Message type.
    * @param subtype Message sub-type.
    */
  protected DOMMsg(int type, int subtype)  {
    // Header layout shared by every constructor: byte 0 type, byte 1 subtype, bytes 2-3 unsigned
    // data length, byte 7 status and flags, data from byte 8. Bytes 4-6 are not written, so they
    // stay zero from allocate.
    msgBuffer = ByteBuffer.allocate(MSG_BUFFER_CAPACITY);
    Unsigned.putUnsignedByte(msgBuffer, 0, type);
    Unsigned.putUnsignedByte(msgBuffer, 1, subtype);
    Unsigned.putUnsignedShort(msgBuffer, 2, 0);
    // A limit of 8 makes the message header-only, with a data length of 0.
    msgBuffer.limit(8);
    Unsigned.putUnsignedByte(msgBuffer, 7, 0);
    isResponse = false;
  }

  
  /**
   * dataportion must fit in 4088 bytes, which is the 4096 capacity minus the 8-byte header.
   * Otherwise put overflows the buffer.
   */
  protected DOMMsg(int type, int subtype, byte[] dataportion) {
    msgBuffer = ByteBuffer.allocate(MSG_BUFFER_CAPACITY);
    Unsigned.putUnsignedByte(msgBuffer, 0, type);
    Unsigned.putUnsignedByte(msgBuffer, 1, subtype);
    Unsigned.putUnsignedShort(msgBuffer, 2, dataportion.length);
    msgData = ByteBuffer.allocate(dataportion.length);
    msgData.put(dataportion);
    msgData.flip();
    // Example: a 3-byte data portion gives a limit of 11, with the data at indices 8..10.
    msgBuffer.limit(8+dataportion.length);
    msgBuffer.position(8);
    msgBuffer.put(dataportion);
    // Position is reset so the buffer is written out starting from the header.
    msgBuffer.position(0);      
  }

  
  /** 
   * Creates a <code>DOMMsg</code> object from a <code>ByteBuffer</code>
   * which presumably contains a DOM return message of indeterminate
   * type.
   */
  protected DOMMsg(ByteBuffer replyBuffer) {
    // The caller's buffer is kept, not copied, so position changes made here show on it. Its limit
    // must be at least 8, or allocate is given a negative capacity and throws.
    msgBuffer = replyBuffer;
    msgData=ByteBuffer.allocate(replyBuffer.limit()-8);
    msgBuffer.position(8);
    // The slice shares content with msgBuffer from index 8 up to its limit.
    msgData = msgBuffer.slice();
    msgBuffer.position(0);   
    // Any non-zero byte 7 marks the message as a response.
    isResponse = (msgBuffer.get(7) != 0);
  }

  /** 
   * Static method for creating a <code>DOMMsg</code> from <code>ByteBuffer</code>.
   */
  public static DOMMsg getMsgFromByteBuffer(ByteBuffer bb) throws UnknownMsgTypeException {
      
      // get() returns signed bytes, so type or subtype values above 127 come out negative and
      // match no case. The constructors read by absolute index, so the two bytes consumed here do
      // not shift parsing.
      int typeValue = bb.get();
      int subtypeValue = bb.get();
      
      // These subtypes are mapped the same way for every message type
      if ( subtypeValue == 2) {
          return new GetLastErrorIdMsg(bb);
      } else if ( subtypeValue == 4 ) {
          return new GetServiceVersionInfoMsg(bb);
      } else if ( subtypeValue == 6 ) {
          return new GetServiceStatsMsg(bb);
      } else if ( subtypeValue == 8 ) {
          return new GetServiceSummaryMsg(bb);
      } else if ( subtypeValue == 1 ) { 
          return new GetServiceStateMsg(bb); 
      } else if ( subtypeValue == 3) {
          return new GetLastErrorStrMsg(bb);
      } else if ( subtypeValue == 5) {
          return new GetServiceStateMsg(bb);
      }
      
      // For type 1 an unmatched subtype falls through to the DSC table below, and type 2 always
      // falls through. Types 3 and 4 throw on an unmatched subtype.
      if (typeValue == 1) { //MH 
          if ( subtypeValue == 10) {
              return new MsghandGetDomIdMsg(bb);
          } else if ( subtypeValue == 11 ) { 
              return new MsghandGetDomNameMsg(bb);
          } else if ( subtypeValue == 12) { 
              return new MsghandGetDomVerMsg(bb);
          } else if (subtypeValue == 14 ) { 
              return new MsghandGetMsgStatsMsg(bb);  
          } else if ( subtypeValue == 16 ) { 
              return new MsghandClrMsgStatsMsg(bb);
          } else if ( subtypeValue == 18 ) {
              return new MsghandEchoMsg(bb);
          } else if ( subtypeValue == 23)  {
              return new MsghandRebootCpuFlashMsg(bb);
          } else if ( subtypeValue == 24) { 
              return new MsghandGetDomappRelease(bb);
          }  else if ( subtypeValue == 17) { 
              return new MsghandGetAtwdIdMsg(bb); 
          }
          
      } else if ( typeValue == 2 ) { //SH
          
      } else if ( typeValue == 3 ) { //DA
          if ( subtypeValue == 10 ) {
              return new DataAccDataAvailMsg(bb);
          } else if ( subtypeValue == 11 ) {
              return new DataAccGetDataMsg(bb);
          } else if ( subtypeValue == 12 ) {
              return new DataAccGetMonitorMsg(bb);
          } else if ( subtypeValue == 13 ) {
              return new DataAccSetMoniIntervalsMsg(bb);
          } else if ( subtypeValue == 14 ) {
              return new DataAccSetEngFmtMsg(bb);
          } else if ( subtypeValue == 22 ) {
              return new DataAccResetLbmMsg(bb);
          } else if ( subtypeValue == 23 ) {
              return new DataAccGetFBSerialNumMsg(bb);
          }
          
          else { throw new UnknownMsgTypeException(); }
          
      } else if ( typeValue == 4 ) { //EXP 
          if ( subtypeValue == 12 ) {
              return new ExpBeginRunMsg(bb);
          } else if ( subtypeValue == 13 ) {
              return new ExpEndRunMsg(bb);
          } else if ( subtypeValue == 27) {
              return new ExpBeginFBRunMsg(bb);
          } else if ( subtypeValue == 28) {
              return new ExpEndFBRunMsg(bb);
          } else { throw new UnknownMsgTypeException(); }
          
      } else { throw new UnknownMsgTypeException(); }

      //DOM Service Controller 
      if ( subtypeValue == 10 ) {
          // Reached only for type 2, or for type 1 with a subtype not listed above.
          return new DscReadAllAdcsMsg(bb);
      } else if ( subtypeValue == 11 ) {
          return new DscReadOneAdcMsg(bb);
      } else if ( subtypeValue == 12) {
          return new DscReadAllDacsMsg(bb);
      } else if ( subtypeValue == 13 ) {
          return new DscWriteOneDacMsg(bb);
      } else if ( subtypeValue == 14 ){
          return new DscSetPmtHvMsg(bb);
      } else if ( subtypeValue == 16) {
          return new DscEnablePmtHvMsg(bb);
      } else if ( subtypeValue == 18 ) {
          return new DscDisablePmtHvMsg(bb);
      } else if ( subtypeValue == 22 ) {
          return new DscQueryPmtHvMsg(bb);
      } else if ( subtypeValue == 28 ) {
          return new DscGetPmtHvLimitMsg(bb);
      } else if ( subtypeValue == 29) {
          return new DscSetPmtHvLimitMsg(bb);
      } else if ( subtypeValue == 30) {
          return new DscReadOneDacMsg(bb);
      } else if ( subtypeValue == 31) {
          return new DscSetTrigModeMsg(bb);
      } else if ( subtypeValue == 32) { 
          return new DscGetTrigModeMsg(bb);
      } else if ( subtypeValue == 33 ) {
          return new DscSelectAtwdMsg(bb);
      } else if ( subtypeValue == 34) {
          return new DscWhichAtwdMsg(bb);
      } else if ( subtypeValue == 35) {
          return new DscMuxSelectMsg(bb);
      } else if ( subtypeValue == 36) {
          return new DscWhichMuxMsg(bb);
      } else if ( subtypeValue == 37) {
          return new DscSetPulserRateMsg(bb);
      } else if ( subtypeValue == 38 ) {
          return new DscGetPulserRateMsg(bb);
      } else if ( subtypeValue == 39 ) {
          return new DscSetPulserOnMsg(bb);
      } else if ( subtypeValue == 40) {
          return new DscSetPulserOffMsg(bb);
      } else if ( subtypeValue == 41) {
          return new DscPulserRunningMsg(bb);
      } else if ( subtypeValue == 42) {
          return new DscGetRateMetersMsg(bb);
      } else if ( subtypeValue == 43) {
          return new DscSetScalarDeadtimeMsg(bb);
      } else if (subtypeValue == 44 ) {
          return new DscGetScalarDeadtimeMsg(bb);
      } else if (subtypeValue == 45) {
          return new DscSetLocalCoinModeMsg(bb);
      } else if ( subtypeValue == 46) {
          return new DscGetLocalCoinModeMsg(bb);
      } else if ( subtypeValue == 47) {
          return new DscSetLocalCoinWindowMsg(bb);
      } else if ( subtypeValue == 48) {
          return new DscGetLocalCoinWindowMsg(bb);
      }
      else { throw new UnknownMsgTypeException(); }
  }


  
  /**
   * Returns entire message buffer.
   */
  public ByteBuffer getMsgBuffer() {
     // The position is reset on every call, so callers always read from the header.
     msgBuffer.position(0);
     return msgBuffer;
  }

    /**
     * Returns the data portion of the message
     */
    public ByteBuffer getMsgData() {
	// msgData is set only by the data and ByteBuffer constructors.
	msgData.position(0);
	return msgData;
    }
  

    /**
     * Returns string which represents description of message.
     * @return <code>String</code> giving description of message fields.
     */
  public String toString() {

     // The length shown is the buffer limit (header plus data). The data portion length comes from
     // header bytes 2-3.
     return new StringBuffer().append("Message Type: ").append(Unsigned.getUnsignedByte(msgBuffer,0)).append("\n").
      			      append("Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer,1)).append("\n"). 
      			      append("Message Status: ").append(getMsgStatus()).append("\n").
      			      append("Message Logging: ").append(getMsgLogging()).append("\n").
      			      append("Message Error Severity: ").append(getMsgErrorSeverity()).append("\n").
                		      append("Message Length:  ").append(msgBuffer.limit()).append("\n").
                		      append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(msgBuffer,2)).toString();

  }

   
  /** 
   * Data length for message is taken from Msg buffer, indices 2 and 3.
   * @return length of the data portion of  the message, broken out from header.
   */
  public int getMsgDataLength( )  {
    // Read from the header, not from the limit, so for a received buffer the two can differ.
    return Unsigned.getUnsignedShort(msgBuffer,2);
  }

  /**
   * Returns message status value (low 5 bits of byte 7 of message).
   * @return a status value.
   */
  public int getMsgStatus( ) {
	// Example: byte 7 = 0xE5 gives status 5, logging 0x80 and severity 0x60.
	return (msgBuffer.get(7) & 0x1F);
  }
  
  /**
   * Returns the Messaging Logging value (high bit of byte 7 of message).
   * @return a Logging value
   */
  public int getMsgLogging() {
	// Returns 0 or 0x80, unshifted.
	return (msgBuffer.get(7) & 0x80);
  }

  /**
   * Returns the Messaging Error Severity value (bits 5 and 6 of byte 7 of message).
   * @return a Severity value
   */
  public int getMsgErrorSeverity() {
	// Returns the unshifted bits: 0, 0x20, 0x40 or 0x60.
	return (msgBuffer.get(7) & 0x60);
  }
  
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof DOMMsg)) return false;
    return this.msgBuffer.equals(((DOMMsg) obj).msgBuffer);
  }

  public int hashCode() {
    return msgBuffer.hashCode();
  }
}
