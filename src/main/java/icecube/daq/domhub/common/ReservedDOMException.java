package icecube.daq.domhub.common;

/**
 * Exception for a reserved dom.
 *
 */
public class ReservedDOMException
    extends Exception
{
    /**
     * Constructs a new instance.
     *
     */
    public ReservedDOMException()
    {
        // Carries no message and no cause, so a handler sees only the exception type.
        super();
    }

    /**
     * Constructs a new instance.
     *
     * @param msg message
     */
    public ReservedDOMException(String msg)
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
    public ReservedDOMException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

}
