/*
 * Checked exception for an unavailable channel, with constructors for no message, a message, or a
 * message plus its cause.
 */
package icecube.daq.domhub.common;

public class ChannelUnavailableException extends Exception
{

    public ChannelUnavailableException()
    {
        super();
    }
    
    public ChannelUnavailableException(String msg)
    {
        super(msg);
    }
    
    public ChannelUnavailableException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
