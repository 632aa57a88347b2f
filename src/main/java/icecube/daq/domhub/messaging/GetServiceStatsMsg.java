/*
 * Asks a DOM service, via subtype 6, for three message counters and decodes the reply. A buffer
 * whose byte 7 is non-zero is treated as a response. Each getter first checks that flag, then
 * checks that the buffer is exactly 20 bytes: 8 header bytes plus three 4-byte counters. The
 * counters sit at offsets 8, 12 and 16 and are returned as long, which is wide enough for any
 * 32-bit unsigned value.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Get service statistics data message object
 */
public class GetServiceStatsMsg extends DOMMsg
{
    public GetServiceStatsMsg( int type )
    {
        super( type, 6 );
    }

    public GetServiceStatsMsg( ByteBuffer bb )
    {
        super(bb);
        // Whether this is a response is decided once, at construction, from byte 7.
        if (bb.get(7) != 0)
            this.isResponse = true;
        else
            this.isResponse = false;
    }
    
    public long getMsgsReceived()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        long msgReceived;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        // 20 = 8 + 3 × 4. A 16-byte reply that lacks the last counter is rejected by all three
        // getters, not only by the one that would read it.
        if( this.msgBuffer.limit() != 20 )
        {
            throw new UnexpectedMsgStructureException();
        }
        msgReceived = Unsigned.getUnsignedInt( this.msgBuffer, 8 );
        
        return msgReceived;
    }
    
    public long getMsgsRefused()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        long msgRefused;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() != 20 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The second counter occupies bytes 12 to 15.
        msgRefused = Unsigned.getUnsignedInt( this.msgBuffer, 12 );
        
        return msgRefused;
    }
    
    public long getMsgsErrProcessed()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        long msgsErrProcessed;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() != 20 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The third counter occupies bytes 16 to 19 and ends exactly at the 20-byte limit.
        msgsErrProcessed = Unsigned.getUnsignedInt( this.msgBuffer, 16 );
        
        return msgsErrProcessed;
    }
    
    public String toString()
    {
        String infoString
            = new StringBuffer().append( "Message Type: " ).append( Unsigned.getUnsignedByte( this.msgBuffer, 0 ) ).append( "\n" )
            .append( "Message Subtype: " ).append( Unsigned.getUnsignedByte( this.msgBuffer, 1 ) ).append( "\n" )
            .append( "Message Status: " ).append( getMsgStatus() ).append( "\n" )
            .append( "Message Logging: " ).append( getMsgLogging() ).append( "\n" )
            .append( "Message Error Severity: " ).append( getMsgErrorSeverity() ).append( "\n" )
            .append( "Message Length:  " ).append( this.msgBuffer.limit() ).append( "\n" )
            .append( "Message Data Portion Length: " ).append( Unsigned.getUnsignedShort(this.msgBuffer, 2 ) ).toString();
        
        try
        {
            // All three counters are read in one chain. A single failure therefore drops every
            // counter from the output and leaves only the header text.
            if( this.isResponse )
                infoString = new StringBuffer().append( infoString ).append( "\nMessages Received: " ).append( new Long( getMsgsReceived() ) )
                    .append( "\nMessaged Refused: " ).append( new Long( getMsgsRefused() ) )
                    .append( "\nMessages Error Processed: " ).append( new Long( getMsgsErrProcessed() ) ).toString();
        }
        catch( NotDOMMsgResponseException e )
        {
            System.out.println(e);
        }
        catch( UnexpectedMsgStructureException e )
        {
            System.out.println(e);
        }
        
        return infoString;
    }
}
