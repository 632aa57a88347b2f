/*
 * Requests a monitoring record (type 3, subtype 12) or wraps a reply. For a reply, the data after
 * the header is parsed once into a MoniMsg when the object is built; getMoniMsg returns that
 * result and toString parses it again for display.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message requesting a monitoring record from a DOM.
 */
public class DataAccGetMonitorMsg extends DOMMsg {

  /**
   * Null when parsing the data threw UnexpectedMsgStructureException.
   */
  private MoniMsg mr;
  
  public DataAccGetMonitorMsg() {
    super(3,12);
  }

  public DataAccGetMonitorMsg(ByteBuffer bb) {
    // The base constructor sets msgData to the slice starting at byte 8, which is what gets parsed
    // here.
    super(bb);
    try {
      mr = new MoniMsg(msgData);
    } catch (UnexpectedMsgStructureException e) { mr = null; }
  }

  /**
   * Provides access to monitoring message reply.
   * @return MoniMsg type object, or null if the record could not be parsed.
   */
  public MoniMsg getMoniMsg()
      throws NotDOMMsgResponseException
  {
      // Only checks isResponse; a null return still means the record could not be parsed.
      if ( ! isResponse ) throw new NotDOMMsgResponseException();
      return mr;
      
  }

  public String toString() {
 
     String infoString = new StringBuffer().append("Message Type: ").append(Unsigned.getUnsignedByte(msgBuffer,0)).append("\n").
                                       append("Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer,1)).append("\n"). 
                                       append("Message Status: ").append(getMsgStatus()).append("\n").
                                       append("Message Logging: ").append(getMsgLogging()).append("\n").
                                       append("Message Error Severity: ").append(getMsgErrorSeverity()).append("\n").
                                       append("Message Length:  ").append(msgBuffer.limit()).append("\n").
                                       append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(msgBuffer,2)).
                                       append("\n").
                                       append("Message is a response from DOM? ").append(( (isResponse) ? "YES" : "no" )).
                                       append(".\n").toString();
     MoniMsg mm;
     // A request has no monitor data to show, so only replies get parsed.
     if (isResponse ) {
       try {
          // Parses msgData again instead of using mr, so a bad record shows as CORRUPT MONITOR
          // RECORD rather than as null.
          mm = new MoniMsg(msgData);
       } catch (UnexpectedMsgStructureException umse) { 
          infoString = new StringBuffer().append(infoString).append("CORRUPT MONITOR RECORD!").toString();  
          return infoString;
       }
       infoString = new StringBuffer().append(infoString).append(mm).toString();
     }
     return infoString;

  }
}
