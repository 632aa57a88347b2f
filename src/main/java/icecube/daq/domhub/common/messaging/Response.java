package icecube.daq.domhub.common.messaging;

/**
 * Encapsulates a DOM response to a command.
 *
 */
public final class Response
{

    // ********************************************************************
    // ******************** CONSTANTS *************************************
    // ********************************************************************

    /** No data value. */
    private static final byte[] NO_DATA = new byte[]{};

    // ********************************************************************
    // ******************** DATA FIELDS ***********************************
    // ********************************************************************

    /** The DOM logging level. */
    private LogLevel loggingLevel;

    /** The DOM service status. */
    private ServiceStatus serviceStatus;

    /** Data returned by the DOM. */
    private byte[] data;

    /** DOM-specific error. */
    private byte serviceError;

    // ********************************************************************
    // ******************** CONSTRUCTORS **********************************
    // ********************************************************************

    /**
     * Constructs an instance.  Only used for internal purposes.
     *
     */
    private Response()
    {
        // Never called: the public constructors all check the required fields.
        ;  // Protect against clients not initializing required fields.
    }

    /**
     * Constructor.
     *
     * @param loggingLevel DOM logging level
     * @param serviceStatus DOM status for the service being used
     */
    public Response(LogLevel  loggingLevel,
                    ServiceStatus serviceStatus)
    {
        // With no data and a zero error, any status is accepted.
        this(loggingLevel, serviceStatus, null, (byte)0);
    }

    /**
     * Constructor.
     *
     * @param loggingLevel DOM logging level
     * @param serviceStatus DOM status for the service being used
     * @param data from the DOM in response to the command
     */
    public Response(LogLevel  loggingLevel,
                    ServiceStatus serviceStatus,
                    byte[] data)
    {
        this(loggingLevel, serviceStatus, data, (byte)0);
    }

    /**
     * Constructor.
     *
     * @param loggingLevel DOM logging level
     * @param serviceStatus DOM status for the service being used
     * @param data from the DOM in response to the command
     * @param serviceError specific to a DOM service; must be zero unless
     *                     the status is the service specific error
     */
    public Response(LogLevel    loggingLevel,
                    ServiceStatus   serviceStatus,
                    byte[]      data,
                    byte        serviceError)
    {
        if ( null == loggingLevel ) {
            throw new IllegalArgumentException("No logging level " +
                                               "associated with the " + "" +
                                               "response.");
        }
        if ( null == serviceStatus ) {
            throw new IllegalArgumentException("No service status " +
                                               "associated with the " +
                                               "response.");
        }
        // A non-zero serviceError is allowed only with SERVICE_SPECIFIC_ERROR. The reverse is not
        // enforced: that status may still carry zero.
        if ( !ServiceStatus.SERVICE_SPECIFIC_ERROR.equals(serviceStatus) &&
             0 != serviceError ) {
            throw new IllegalArgumentException("Service status must be " +
                                               "'service specified error' " +
                                               "for a non-zero value for " +
                                               "serviceError");
        }
        // Null data becomes the shared empty array, so data is never null and toString can read
        // its length.
        if ( null == data ) {
            this.data = NO_DATA;
        } else {
            final int dataLength = data.length;
            // A defensive copy, so later changes to the caller's array do not change this
            // response.
            this.data = new byte[dataLength];
            System.arraycopy(data, 0, this.data, 0, dataLength);
        }
        this.loggingLevel  = loggingLevel;
        this.serviceStatus = serviceStatus;
        this.serviceError  = serviceError;
    }

    // ********************************************************************
    // ******************** PUBLIC METHODS ********************************
    // ********************************************************************

    /**
     * Get a byte array containing the data associated with the Response.
     *
     * @return a byte array containing the data associated with the Response.
     */
    public byte[] getData()
    {
        // Returns a copy each call, which keeps the instance immutable.
        final int dataLength = data.length;
        byte[] result = new byte[dataLength];
        System.arraycopy(data, 0, result, 0, dataLength);
        return result;
    }

    /**
     * Get the logging level associated with the Response.
     *
     * @return the logging level associated with the Response.
     */
    public LogLevel getLogLevel() { return loggingLevel; }


    /**
     * Get the service specific error associated with the Response.
     *
     * @return the service specific error associated with the Response.
     */
    public byte getServiceSpecificError() { return serviceError; }

    /**
     * Get the service status associated with the Response.
     *
     * @return the service status associated with the Response.
     */
    public ServiceStatus getServiceStatus() { return serviceStatus; }

    /**
     * Get a representation of the instance as a string.
     *
     * @return a representation of the instance as a string.
     */
    public String toString()
    {
        String dataCount;
        // The wording picks singular or plural to match the byte count.
        if ( 0 == data.length ) {
            dataCount = "no bytes";
        } else if ( 1 == data.length ) {
            dataCount = "1 byte";
        } else {
            dataCount = data.length + " bytes";
        }
        return new String("A DOM response with a " + loggingLevel.toString() +
                          " and a service status of " + serviceStatus.toString() +
                          ", and " + dataCount + " of data.");
    }



}
