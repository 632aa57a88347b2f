/*
 * Asks a DOM service, via subtype 8, for a combined summary and decodes the reply field by field.
 * A received buffer is a response when byte 7 is non-zero. After the 8-byte header come five
 * one-byte fields at offsets 8 to 12 (state, error severity, error value, major and minor
 * version), then three 4-byte counters at 13 to 24, then error text from 25 to the buffer limit.
 * Each getter checks the response flag and a minimum length before it reads. toString chains every
 * getter into one report.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Get service summary data message object
 */
public class GetServiceSummaryMsg extends DOMMsg
{
    public GetServiceSummaryMsg( int type )
    {
        super( type, 8 );
    }

    public GetServiceSummaryMsg( ByteBuffer bb )
    {
        super(bb);
        // The response flag is set here from byte 7. A request built with the int constructor
        // keeps whatever value DOMMsg gives it.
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
        // Only a length above 8 is required here, which is the same test the other one-byte
        // getters use.
        if( this.msgBuffer.limit() <= 8 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The state is the first data byte, directly after the header.
        state = Unsigned.getUnsignedByte( this.msgBuffer, 8 );
        
        return state;
    }
    
    public int getErrorSeverity()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int severity;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() <= 8 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The error severity follows the state, at offset 9.
        severity = Unsigned.getUnsignedByte( this.msgBuffer, 9 );
        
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
        if( this.msgBuffer.limit() <= 8 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The error value is the third data byte, at offset 10.
        errorValue = Unsigned.getUnsignedByte( this.msgBuffer, 10 );
        
        return errorValue;
    }
    
    public int getMajorVersion()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        int major;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() <= 8 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The major version is at offset 11, and the minor version follows it at 12.
        major = Unsigned.getUnsignedByte( this.msgBuffer, 11 );
        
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
        if( this.msgBuffer.limit() <= 8 )
        {
            throw new UnexpectedMsgStructureException();
        }
        minor = Unsigned.getUnsignedByte( this.msgBuffer, 12 );
        
        return minor;
    }
    
    /**
     * The counters read 4-byte values at offsets 13, 17 and 21 and require at least 25 bytes, unlike
     * the one-byte getters above.
     */
    public long getMsgsReceived()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        long msgReceived;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        // Unlike the exact-size checks in the other message types, this is only a minimum, because
        // error text may follow the counters.
        if( this.msgBuffer.limit() < 25 )
        {
            throw new UnexpectedMsgStructureException();
        }
        msgReceived = Unsigned.getUnsignedInt( this.msgBuffer, 13 );
        
        return msgReceived;
    }
    
    /**
     * The second counter, at offset 17, under the 25-byte minimum check.
     */
    public long getMsgsRefused()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        long msgRefused;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() < 25 )
        {
            throw new UnexpectedMsgStructureException();
        }
        msgRefused = Unsigned.getUnsignedInt( this.msgBuffer, 17 );
        
        return msgRefused;
    }
    
    /**
     * The third counter, at offset 21, under the 25-byte minimum check.
     */
    public long getMsgsErrProcessed()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        long msgsErrProcessed;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        if( this.msgBuffer.limit() < 25 )
        {
            throw new UnexpectedMsgStructureException();
        }
        msgsErrProcessed = Unsigned.getUnsignedInt( this.msgBuffer, 21 );
        
        return msgsErrProcessed;
    }
    
    public String getErrorString()
        throws NotDOMMsgResponseException, UnexpectedMsgStructureException
    {
        byte[] errorBytes;
        String errorString;
        
        if( !this.isResponse )
        {
            throw new NotDOMMsgResponseException();
        }
        // The error text starts right after the last counter, so the same minimum applies. A reply
        // of exactly 25 bytes gives an empty string.
        if( this.msgBuffer.limit() < 25 )
        {
            throw new UnexpectedMsgStructureException();
        }
        // The array is allocated only after the length check, so its size is never negative. For
        // example, a 40-byte reply gives 15 bytes of text.
        errorBytes = new byte[this.msgBuffer.limit() - 25];
        
        // This moves to the first text byte. The bulk get below then advances the position to the
        // limit.
        this.msgBuffer.position(25);
        this.msgBuffer.get(errorBytes, 0, errorBytes.length);
        // The bytes are turned into characters with the platform default charset.
        errorString = new String(errorBytes);
        
        // The position is reset to 0, not to the value it had before the call.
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
            // All nine response values come from one chained expression, so any exception discards
            // them all and only the header lines are returned. The last value appended is the
            // error text.
            if( this.isResponse )
                infoString = new StringBuffer().append( infoString ).append( "\nService State: " ).append( new Integer( getServiceState() ) )
                    .append( "\n Error Severity: " ).append( new Integer( getErrorSeverity() ) )
                    .append( "\n Error Value: " ).append( new Integer( getErrorValue() ) )
                    .append( "\nMajor Version: " ).append( new Integer( getMajorVersion() ) )
                    .append( "\nMinor Version: " ).append( new Integer( getMinorVersion() ) )
                    .append( "\nMessages Received: " ).append( new Long( getMsgsReceived() ) )
                    .append( "\nMessaged Refused: " ).append( new Long( getMsgsRefused() ) )
                    .append( "\nMessages Error Processed: " ).append( new Long( getMsgsErrProcessed() ) )
                    .append( "\nService State: " ).append( getErrorString()).toString();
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
