package icecube.daq.domhub.common.messaging;

/**
 * A representation of the DOM logging level.
 *
 */
public final class LogLevel
    implements Comparable
{

    // ********************************************************************
    // ******************** CONSTANTS *************************************
    // ********************************************************************

    /** The DOM logging value to get debugging messages. */
    private static final int DEBUG_VALUE = 3;

    /** The DOM logging value to get error messages. */
    private static final int ERROR_VALUE = 6;

    /** The DOM logging value to get fatal messages. */
    private static final int FATAL_VALUE = 7;

    /** The DOM logging value to get informational messages. */
    private static final int INFO_VALUE  = 4;

    /** The DOM logging value to get warning messages. */
    private static final int WARN_VALUE  = 5;

    /** DOM logging values. */
    private static final int[] VALUES = { DEBUG_VALUE, INFO_VALUE, WARN_VALUE,
                                          ERROR_VALUE, FATAL_VALUE };

    /** The number of DOM logging values. */
    private static final int NUMBER_LEVELS = VALUES.length;

    /** The last part of the desctiption string. */
    private static final String TAIL_STRING = " logging level";

    /** Descriptions for the DOM logging values. */
    private static final String[] DESCRIPTIONS = {
        "Debug" + TAIL_STRING,
        "Info"  + TAIL_STRING,
        "Warning"   + TAIL_STRING,
        "Error" + TAIL_STRING,
        "Fatal" + TAIL_STRING
    };

    /** Set the level to get debugging messages. */
    public static final LogLevel DEBUG = new LogLevel(DEBUG_VALUE);

    /** Set the level to get error messages. */
    public static final LogLevel ERROR = new LogLevel(ERROR_VALUE);

    /** Set the level to get fatal messages. */
    public static final LogLevel FATAL = new LogLevel(FATAL_VALUE);

    /** Set the level to get informational messages. */
    public static final LogLevel INFO = new LogLevel(INFO_VALUE);

    /** Set the level to get warning messages. */
    public static final LogLevel WARN = new LogLevel(WARN_VALUE);

    /** Array of the LEVEL objects. */
    private static final LogLevel[] levels = { DEBUG, INFO, WARN, ERROR, FATAL };

    // ********************************************************************
    // ******************** DATA FIELDS ***********************************
    // ********************************************************************

    /** The representative value of all the instances. */
    private int level;

    // ********************************************************************
    // ******************** CONSTRUCTORS **********************************
    // ********************************************************************

    /**
     * Prevent clients from constructing an instance without a level
     * argument.
     *
     */
    private LogLevel()
    {
        // Never called: every instance comes from the other constructor, which always sets a
        // level.
        ;  // Don't allow this so that all instances will be valid.
    }

    /**
     * Constructs an instance.
     *
     * @param level to associate with the instance.
     */
    private LogLevel(int level)
    {
        // Only the five static constants are ever built, so one level value means one instance and
        // == comparison works.
        this.level = level;
    }

    // ********************************************************************
    // ******************** PUBLIC METHODS ********************************
    // ********************************************************************

    /**
     * Compare instances of LogLevel.
     *
     * @param object instance of LogLevel.
     *
     * @return negative, zero, or positive based on whether the instance
     *         is lower, equal, or higher than the argument.
     */
    public int compareTo(Object object)
    {
        // Ordering follows the DOM values 3 to 7, from DEBUG up to FATAL. The difference cannot
        // overflow in this range, and passing a non-LogLevel throws ClassCastException.
        return level - ((LogLevel)object).level;
    }

    // ********************************************************************
    // ******************** PRIVATE METHODS *******************************
    // ********************************************************************

    /**
     * Get the index corresponding to the specified level.
     *
     * @param level
     *
     * @return the corresponding index, or NUMBER_LEVELS if not found.
     */
    private static final int getIndex(int level)
    {
        // The index points into VALUES, DESCRIPTIONS and levels alike, so those three arrays must
        // stay in the same order.
        int index;    // Same meaning as level descriptions.
        // A linear search over five entries. Example: level 5 stops at index 2.
        for ( index = 0;
              NUMBER_LEVELS != index && VALUES[index] != level;
              index++ )
            ;
        return index;
    }

    /**
     * Get the appropriate instance for the value specified for level.
     *
     * @param level the DOM level that will be represented by the instance.
     *
     * @return the appropriate instance.
     */
    static final LogLevel toLogLevel(int level)
    {
    	 /*
    	  * Find the requested level.
    	  */
         int index = getIndex(level);
         // An unknown value comes back as NUMBER_LEVELS, and it is rejected here rather than
         // causing an array bounds error.
         if ( !(NUMBER_LEVELS > index) )
         	throw new IllegalArgumentException(
                "Specified level, " + level +
            	", is not a legal logging level value."
            );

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
        // The level is always one of the defined values, so the index is always in range.
        return DESCRIPTIONS[getIndex(level)];
    }



}
