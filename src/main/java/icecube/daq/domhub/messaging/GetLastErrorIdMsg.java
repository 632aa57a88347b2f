/*
 * Requests the last error from a DOM service and decodes the reply. The caller supplies the type,
 * while the subtype is fixed at 2. A received buffer counts as a response when byte 7 is non-zero.
 * A reply must be exactly 10 bytes: the 8-byte header, then a severity byte at offset 8 and a
 * value byte at offset 9. Both getters reject anything else with an exception.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class GetLastErrorIdMsg extends DOMMsg
{
    public GetLastErrorIdMsg( int type )
    {
        super( type, 2 );
    }

    public GetLastErrorIdMsg( ByteBuffer bb )
    {
        super(bb);
        // Whether this is a response is decided only here, from byte 7. Both getters refuse to
        // read while the flag is false.
        if (bb.get(7) != 0)
            this.isResponse = true;
        else
            this.isResponse = false;
    }
    
    public int getErrorSeverity()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int severity;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        // Ten bytes is the 8 header bytes plus the two one-byte fields. A 9-byte reply is rejected
        // here instead of being read past its end.
        if( this.msgBuffer.limit() != 10)
        {
            throw new UnexpectedMsgStructureException();
        }
        severity = Unsigned.getUnsignedByte( this.msgBuffer, 8);
        
        return severity;
    }
    
    public int getErrorValue()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int errorValue;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() != 10)
        {
            throw new UnexpectedMsgStructureException();
        }
        errorValue = Unsigned.getUnsignedByte( this.msgBuffer, 9);
        
        return errorValue;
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
        
        // If either exception occurs, the assignment never completes, so infoString keeps only the
        // header lines. The exception is printed to standard output rather than rethrown.
        try
        {
            if( this.isResponse )
                infoString = new StringBuffer().append( infoString ).append( "\n Error Severity: " ).append(getErrorSeverity() )
                    .append( "\n Error Value: " ).append( getErrorValue() ).toString();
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
