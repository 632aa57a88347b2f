package icecube.daq.domcal.test;

/**
 * Class to just define the standard lengths of the data types
 * we use in data records.
 */
abstract class TypeLength
{
    /**
     * Byte counts used when laying out or reading fields of a data record.
     */
    public static final int FLOAT = 4;
    public static final int INT = 4;
    public static final int SHORT = 2;

} /* end of TypeLength class */
