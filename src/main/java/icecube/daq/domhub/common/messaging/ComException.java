package icecube.daq.domhub.common.messaging;

/**
 * Exception to represent problems during communication.
 *
 */
public class ComException
    extends Exception
{
    /**
     * Constructs a new instance.
     *
     */
    public ComException()
    {
        // Carries no message, so a handler sees only the exception type.
        super();
    }

    /**
     * Constructs a new instance.
     *
     * @param s message
     */
    public ComException(String s)
    {
        // Used for communication failures that have no underlying cause to wrap.
        super(s);
    }



}
