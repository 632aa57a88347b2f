package icecube.daq.db.domprodtest;

/**
 * Exception thrown by DOMProdTest code.
 */
public class DOMProdTestException
    extends Exception
{
    /**
     * Exception which caused this problem.
     */
    private final Exception  exc;

    /**
     * Create an exception object with no message.
     */
    DOMProdTestException()
    {
        exc = null;
    }

    /**
     * Create an exception object.
     *
     * @param msg message describing problem
     */
    public DOMProdTestException(String   msg)
    {
        super(msg);

        exc = null;
    }

    /**
     * Create an exception object based on another exception.
     *
     * @param exc exception
     */
    public DOMProdTestException(Exception  exc)
    {
        this.exc = exc;
    }

    /**
     * Get the message associated with this exception.
     *
     * @return message
     */
    public String getMessage()
    {
        // When another exception is wrapped, its message is reported in place of this one's, so
        // callers see the cause's text directly.
        if (exc != null) return exc.getMessage();
        return super.getMessage();
    }

    /**
     * Print stack trace to the standard error stream.
     */
    public void printStackTrace()
    {
        // The trace printed is the wrapped exception's, so it shows where the cause was raised,
        // not where this wrapper was created.
        if (exc != null) exc.printStackTrace();
        else super.printStackTrace();
    }
}
