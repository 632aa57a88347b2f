/*
 * Asks a DOM service for its state and decodes the one-byte answer. The request uses subtype 1,
 * and its buffer limit is cut to 8 so that only the header remains. A received buffer is a
 * response when byte 7 is non-zero. A valid response is exactly 9 bytes, with the state at offset
 * 8.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class GetServiceStateMsg extends DOMMsg
{
    
    public GetServiceStateMsg( int type )
    {
        super( type, 1 );
        // Trimming the limit to 8 makes the request header-only. It also makes toString report a
        // message length of 8.
        this.msgBuffer.limit( 8 );
    }

    public GetServiceStateMsg( ByteBuffer bb )
    {
        super(bb);
        if (bb.get(7) != 0)
            this.isResponse = true;
        else
            this.isResponse = false;
    }
    
    public int getServiceState()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int state;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        // The reply must be exactly 9 bytes, the header plus the state byte. Any other size throws
        // instead of reading.
        if( this.msgBuffer.limit() != 9 )
        {
            throw new UnexpectedMsgStructureException();
        }
        state = Unsigned.getUnsignedByte( this.msgBuffer, 8 );
        
        return state;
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
            // The state is appended only for a response. If the reply has the wrong size, the
            // exception is printed and only the header lines are returned.
            if( this.isResponse )
                infoString = new StringBuffer().append( infoString ).append( "\nService State: " ).append( new Integer( getServiceState() ) ).toString();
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
