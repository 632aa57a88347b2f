package icecube.daq.domhub.messaging;

/**
 * Exception to handle missing responses
 *
 */
public class MissingResponseException extends Exception
{
    // Default constructor
    public MissingResponseException()
    {
        // Checked exception, so callers must catch or declare it.
        super();
    }
    // Constructor with String as a parameter
    public MissingResponseException(String msg)
    {
        super(msg);
    }
    // Constructor with String and Throwable as parameters
    public MissingResponseException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
