/*
 * Asks a DOM service for its version with subtype 4 and decodes the reply. A received buffer is a
 * response when byte 7 is non-zero. A valid response is exactly 10 bytes, with the major version
 * at offset 8 and the minor version at offset 9. toString appends both numbers only for responses
 * and otherwise shows just the header.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class GetServiceVersionInfoMsg extends DOMMsg
{
    public GetServiceVersionInfoMsg( int type )
    {
        super( type, 4 );
    }

    public GetServiceVersionInfoMsg( ByteBuffer bb )
    {
        super(bb);
        // The flag is computed once, here. Both getters throw NotDOMMsgResponseException while it
        // is false.
        if (bb.get(7) != 0)
            this.isResponse = true;
        else
            this.isResponse = false;
    }
    
    public int getMajorVersion()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int major;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        // The exact size of 10 is the header plus two version bytes. A reply with extra bytes at
        // the end is rejected as well.
        if( this.msgBuffer.limit() != 10 )
        {
            throw new UnexpectedMsgStructureException();
        }
        major = Unsigned.getUnsignedByte( this.msgBuffer, 8 );
        
        return major;
    }
    
    public int getMinorVersion()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int minor;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() != 10 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The minor version is the last byte of a valid reply.
        minor = Unsigned.getUnsignedByte( this.msgBuffer, 9 );
        
        return minor;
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
            // If either getter throws, neither version is appended and the exception is printed to
            // standard output.
            if( this.isResponse )
                infoString = new StringBuffer().append( infoString ).append( "\nMajor Version: " ).append( new Integer( getMajorVersion() ) )
                    .append( "\nMinor Version: " ).append( new Integer( getMinorVersion() ) ).toString();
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
