package icecube.daq.domhub.common.messaging;

/**
 * A representation of a DOM service status.  Clients cannot construct
 * statuses other than the defined values.
 *
 */
 public final class ServiceStatus
 {

    // ********************************************************************
    // ******************** CONSTANTS *************************************
    // ********************************************************************

    /** DOM success code. */
    private static final int SUCCESS_VALUE = 1;

    /** DOM error code related to command service unknown. */
    private static final int UNKNOWN_SERVICE_VALUE = 2;

    /** DOM error code related to service queue full. */
    private static final int SERVICE_STACK_FULL_VALUE = 3;

    /** DOM error code related to function code not recognized. */
    private static final int UNKNOWN_FUNCTION_VALUE = 4;

    /** DOM error code related to a function expecting data
     *  and none received. */
    private static final int SERVICE_PROTOCOL_ERROR_VALUE = 5;

    /** DOM error code related to a function expecting data and
     *  none available to send. */
    private static final int DATA_NOT_FOUND_VALUE = 6;

    /** DOM error code related to some failure specific to a
     *  command's service. */
    private static final int SERVICE_SPECIFIC_ERROR_VALUE = 8;

    /** DOM service status codes as integers. */
    private static final int[] VALUES = { SUCCESS_VALUE
       ,                                  UNKNOWN_SERVICE_VALUE
       ,                                  SERVICE_STACK_FULL_VALUE
       ,                                  UNKNOWN_FUNCTION_VALUE
       ,                                  SERVICE_PROTOCOL_ERROR_VALUE
       ,                                  DATA_NOT_FOUND_VALUE
       ,                                  SERVICE_SPECIFIC_ERROR_VALUE };



    /** The number of DOM service status values. */
    private static final int NUMBER_STATUSES = VALUES.length;

    /** Descriptions for the DOM status values. */
    private static final String[] DESCRIPTIONS = {
          "Success"
       ,  "Unknown service requested"
       ,  "Requested service has a full stack"
       ,  "Unknown function requested"
       ,  "Requested service could not understand request - protocol error"
       ,  "Requested function expected data it never received"
       ,  "Service specific error"
    };

    /** Indicate the request's successful completion. */
    public static final ServiceStatus SUCCESS = new ServiceStatus(SUCCESS_VALUE);

    /** Indicate that the requested service is not available. */
    public static final ServiceStatus UNKNOWN_SERVICE = new ServiceStatus(UNKNOWN_SERVICE_VALUE);

    /**
     * DOM service's stack is full and the command could not be enqueued for
     * the service.
     */
    public static final ServiceStatus SERVICE_STACK_FULL = new ServiceStatus(SERVICE_STACK_FULL_VALUE);

    /** DOM does not know the requested function within a service. */
    public static final ServiceStatus UNKNOWN_FUNCTION = new ServiceStatus(UNKNOWN_FUNCTION_VALUE);

    /**
     * DOM service does not know how to handle a command. Note that this code
     * is sent by the DOM whenever a command is expecting data and none
     * is received.
     */
    public static final ServiceStatus SERVICE_PROTOCOL_ERROR = new ServiceStatus(SERVICE_PROTOCOL_ERROR_VALUE);

    /**
     * DOM service can't find required data.  This error code is returned
     * whenever the DOM expects data but received no data.
     */
    public static final ServiceStatus DATA_NOT_FOUND = new ServiceStatus(DATA_NOT_FOUND_VALUE);

    /** Service-specific error code. */
    public static final ServiceStatus SERVICE_SPECIFIC_ERROR = new ServiceStatus(SERVICE_SPECIFIC_ERROR_VALUE);

    /** Array of the STATUS objects. */
    private static final ServiceStatus[] levels = { SUCCESS
       ,                                              UNKNOWN_SERVICE
       ,                                              SERVICE_STACK_FULL
       ,                                              UNKNOWN_FUNCTION
       ,                                              SERVICE_PROTOCOL_ERROR
       ,                                              DATA_NOT_FOUND
       ,                                              SERVICE_SPECIFIC_ERROR };

    // ********************************************************************
    // ******************** DATA FIELDS ***********************************
    // ********************************************************************

    /** The representative value of all the instances. */
    private int status;

    // ********************************************************************
    // ******************** CONSTRUCTORS **********************************
    // ********************************************************************

    /**
     * Prevent clients from constructing an instance without a status
     * argument.
     *
     */
    private ServiceStatus()
    {
        // Never called: every instance comes from the other constructor, which always sets a
        // status.
        ;  // Don't allow this so that all instances will be valid.
    }

    /**
     * Constructs an instance.
     *
     * @param status to associate with the instance.
     */
    private ServiceStatus(int status)
    {
        // Only the seven static constants are built, so equals falls back to identity, and that
        // works because no other instances exist.
        this.status = status;
    }

    // ********************************************************************
    // ******************** PRIVATE METHODS *******************************
    // ********************************************************************

    /**
     * Get the index corresponding to the specified status.
     *
     * @param status
     *
     * @return the corresponding index, or NUMBER_STATUSES if not found.
     */
    private static final int getIndex(int status)
    {
        // The index points into VALUES, DESCRIPTIONS and levels alike, so those arrays must stay
        // in the same order.
        int index;    // Same meaning as status descriptions.
        for ( index = 0;
              NUMBER_STATUSES != index && VALUES[index] != status;
              index++ )
            ;
        return index;
    }

    /**
     * Get the appropriate instance for the value specified for status.
     *
     * @param status the DOM status that will be represented by the instance.
     *
     * @return the appropriate instance.
     */
    static final ServiceStatus toServiceStatus(int status)
    {
         /*
          * Find the requested status.
          */
         int index = getIndex(status);
         // An unknown code such as 7, which is not among the defined values, gives NUMBER_STATUSES
         // and is rejected here.
         if ( !(NUMBER_STATUSES > index) ) {
            throw new IllegalArgumentException("Specified status, " + status +
                                                ", is not a service status value.");
        }

         // Returns the shared constant, never a new object.
         return levels[index];
    }

    /**
     * Get a representation of the instance as a string.
     *
     * @return a representation of the instance as a string.
     */
    public String toString()
    {
        // The status is always one of the defined values, so the lookup stays within the array.
        return DESCRIPTIONS[getIndex(status)];

    }
 }
