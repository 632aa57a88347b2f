package icecube.daq.domhub.common.messaging;

/**
 * Exception to represent the case of multiple command sends w/o responses.
 *
 */
public class MissingResponseException
    extends ComException
{

    // ********************************************************************
    // ******************** CONSTANTS *************************************
    // ********************************************************************

    /** No reponse value. */
    private static final Response[] NO_RESPONSE = { null };

    // ********************************************************************
    // ******************** DATA FIELDS ***********************************
    // ********************************************************************

    /** Allow for multiple responses to be stored with an exception. */
    private Response[] responses;

    // ********************************************************************
    // ******************** CONSTRUCTOR ***********************************
    // ********************************************************************

    /**
     * Constructs an instance.
     *
     */
    public MissingResponseException()
    {
        // Stores a one-element array holding null, not an empty array, so callers can get a null
        // entry back.
        this(NO_RESPONSE);
    }

    /**
     * Constructs an instance.
     *
     * @param s message
     */
    public MissingResponseException(String s)
    {
        // Stores a one-element array holding null, not an empty array, so callers can get a null
        // entry back.
        this(s, NO_RESPONSE);
    }

    /**
     * Constructs an instance.
     *
     * @param responses array of responses
     */
    public MissingResponseException(Response[] responses)
    {
        // The array is stored as passed, not copied, so later changes the caller makes to it show
        // through getRespones.
        this.responses = responses;
    }

    /**
     * Constructs an instance.
     *
     * @param s message
     * @param responses array of responses
     */
    public MissingResponseException(String s, Response[] responses)
    {
        // The array is stored as passed, not copied, so later changes the caller makes to it show
        // through getRespones.
        super(s);
        this.responses = responses;

    }

    // ********************************************************************
    // ******************** PUBLIC METHODS ********************************
    // ********************************************************************

    /**
     * Get the responses associated with the exception.
     *
     * @return an array containg the responses associated with the exception.
     */
    public Response[] getRespones() { return responses; }
}
