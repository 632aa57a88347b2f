package icecube.daq.db.stftest;

import java.util.Iterator;

/**
 * STF parameter types.
 * Type numbers run from 1 to 7; 0 means "unknown".
 */
public abstract class STFParameterType
{
    /** type names, indexed by type number */
    private static final String[] NAMES = new String[] {
        null, "boolean", "Int", "Long", "string", "unsignedInt",
        "unsignedIntArray", "unsignedLong",
    };

    /**
     * Get the name of a parameter type.
     *
     * @param type type number
     *
     * @return type name (<tt>null</tt> for an unknown type)
     */
    public static final String getName(int type)
    {
        // Index 0 is in range but holds null, so type 0 also gives null.
        if (type < 0 || type >= NAMES.length) {
            return null;
        }

        return NAMES[type];
    }

    /**
     * Get the number of a parameter type.
     *
     * @param name type name
     *
     * @return type number (0 for an unknown type)
     */
    public static final int getType(String name)
    {
        // Starts at 1 because NAMES[0] is null, and a null name returns 0. Matching is
        // case-sensitive, so "int" gives 0, not 2.
        for (int i = 1; name != null && i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Get an iterator over all type numbers.
     *
     * @return iterator of Integer type numbers
     */
    public static final Iterator iterator()
    {
        return new ParamTypeIterator();
    }
}
