/*
 * Requests the last error text from a DOM service with subtype 3 and decodes the reply. A buffer
 * whose byte 7 is non-zero counts as a response. Everything from offset 8 up to the buffer limit
 * is read as the error text, and toString appends that text only for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class GetLastErrorStrMsg extends DOMMsg
{
    public GetLastErrorStrMsg( int type )
    {
        super( type, 3 );
    }

    public GetLastErrorStrMsg( ByteBuffer bb )
    {
        super(bb);
        if (bb.get(7) != 0)
            this.isResponse = true;
        else
            this.isResponse = false;
    }
    
    public String getErrorString()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        // The text length is the limit minus the 8-byte header. For example, a 20-byte reply gives
        // 12 bytes of text.
        byte[] errorBytes = new byte[this.msgBuffer.limit() - 8];
        String errorString;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() <= 8 )
        {
            throw new UnexpectedMsgStructureException();
        }
        
        // Absolute position 8 skips the header. The bulk get below then moves the position forward
        // by the length of the text.
        this.msgBuffer.position(8);
        this.msgBuffer.get(errorBytes, 0, errorBytes.length);
        // The bytes are decoded with the platform default charset, so non-ASCII bytes may come out
        // differently on different hosts.
        errorString = new String(errorBytes);
        
        // The position is set back to 0, not to whatever it was before the call, so the shared
        // buffer is left at its start.
        this.msgBuffer.position(0);
        
        return errorString;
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
            if( this.isResponse )
                infoString = new StringBuffer().append( infoString ).append( "\nError String: " ).append( getErrorString() ).toString();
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
