package icecube.daq.domhub.common;

/**
 * Exception for an unknown channel type.
 *
 */
public class UnknownChannelTypeException
    extends Exception
{
    /**
     * Constructs a new instance.
     *
     */
    public UnknownChannelTypeException()
    {
        // Carries no message and no cause, so a handler sees only the exception type.
        super();
    }

    /**
     * Constructs a new instance.
     *
     * @param msg message
     */
    public UnknownChannelTypeException(String msg)
    {
        // A message with no cause, for failures that start here rather than wrapping another
        // exception.
        super(msg);
    }

    /**
     * Constructs a new instance.
     *
     * @param msg message
     * @param cause cause of this exception
     */
    public UnknownChannelTypeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

}
