package icecube.daq.db.stftest.test;

import icecube.daq.db.stftest.STFResult;

import java.sql.Timestamp;

/**
 * Data for creating mock STFResult objects.
 */
class ResultData
    implements Comparable
{
    int id;
    String name;
    String version;
    String boardId;
    Timestamp dateTested;
    double temp;
    boolean passed;
    boolean runnable;

    /**
     * Derives every field from one counter so each mock row differs; num 3 gives id 30, name "Test
     * 4", boardId "board#3", passed and runnable both true.
     */
    ResultData(int num)
    {
        id = num * 10;
        name = "Test " + (num + 1);
        version = "0.0";
        boardId = "board#" + num;
        dateTested = new Timestamp(System.currentTimeMillis());
        // num 1 gives 0.0, and num 0 gives a negative temperature of -12.3.
        temp = 12.3 * (num - 1);
        // Bit 0 sets passed and bit 1 sets runnable, so four consecutive numbers cover all four
        // flag combinations.
        passed = ((num & 1) == 1);
        runnable = ((num & 2) == 2);
    }

    /**
     * Comparison utility method which correctly ignores null fields.
     *
     * @param d0 first timestamp
     * @param d1 second timestamp
     *
     * @return positive value if first timestamp sorts after second,
     *         negative value if first timestamp sorts before second,
     *         zero if first timestamp equals second
     */
    private static final int compareTimestamps(Timestamp d0, Timestamp d1)
    {
        // Nulls sort after every non-null timestamp, and two nulls compare equal.
        if (d0 == null) {
            if (d1 == null) {
                return 0;
            }

            return 1;
        }

        if (d1 == null) {
            return -1;
        }

        return d0.compareTo(d1);
    }

    /**
     * Comparison utility method which correctly ignores null fields.
     *
     * @param s0 first string
     * @param s1 second string
     *
     * @return positive value if first string sorts after second,
     *         negative value if first string sorts before second,
     *         zero if first string equals second
     */
    private static final int compareStrings(String s0, String s1)
    {
        // Same null rule as for timestamps: a null name sorts last.
        if (s0 == null) {
            if (s1 == null) {
                return 0;
            }

            return 1;
        }

        if (s1 == null) {
            return -1;
        }

        return s0.compareTo(s1);
    }

    /**
     * Compare this object to another object.
     *
     * @param obj other object
     *
     * @return a positive value if this object sorts after the other object,
     *         a negative value if this object sorts before the other object,
     *         and zero if the two objects are equivalent.
     */
    public int compareTo(Object obj)
    {
        if (obj == null) {
            return 1;
        }

        // An STFResult goes to the field-by-field comparison; any other type falls back to
        // ordering by class name.
        if (obj instanceof STFResult) {
            return compareTo((STFResult) obj);
        }

        return getClass().toString().compareTo(obj.getClass().toString());
    }

    /**
     * Compare this object to another STFResult.
     *
     * @param obj other object
     *
     * @return a positive value if this object sorts after the other object,
     *         a negative value if this object sorts before the other object,
     *         and zero if the two objects are equivalent.
     */
    public int compareTo(STFResult obj)
    {
        // Plain subtraction of ids; the mock ids stay small, so the difference does not overflow
        // an int.
        int result = id - obj.getId();
        if (result == 0) {
            result = compareStrings(name, obj.getName());
            if (result == 0) {
                result = compareStrings(version, obj.getVersion());
                if (result == 0) {
                    result = compareStrings(boardId, obj.getBoardId());
                    if (result == 0) {
                        result = compareTimestamps(dateTested,
                                                   obj.getDateTested());
                        if (result == 0) {
                            // A result that passed sorts after one that failed; runnable is only
                            // consulted when passed also ties.
                            if (!passed && obj.isPassed()) {
                                result = -1;
                            } else if (passed && !obj.isPassed()) {
                                result = 1;
                            } else {
                                result = 0;
                            }
                            if (result == 0) {
                                if (!runnable && obj.isRunnable()) {
                                    result = -1;
                                } else if (runnable && !obj.isRunnable()) {
                                    result = 1;
                                } else {
                                    result = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Is this object equal to another object?
     *
     * @param obj other object
     *
     * @return <tt>true</tt> if the other object is equal to this object.
     */
    public boolean equals(Object obj)
    {
        // Equality uses the full ordering, so this object can equal an STFResult mock of another
        // class.
        return compareTo(obj) == 0;
    }

    public int hashCode()
    {
        // The hash sums the same fields that compareTo checks, so objects that compare equal also
        // hash equally; temp is in neither.
        return id + (name == null ? 0 : name.hashCode()) +
            (version == null ? 0 : version.hashCode()) +
            (boardId == null ? 0 : boardId.hashCode()) +
            (dateTested == null ? 0 : dateTested.hashCode()) +
            (passed ? 1 : 0) + (runnable ? 1 : 0);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append('#').append(id).append(": ").
            append(name == null ? "anonymous" : name);

        buf.append(' ').append(version == null ? "?.?" : version);

        buf.append('@').append(boardId == null ? "NoSerial#" : boardId);

        // A result that is not runnable shows [!RUN] whatever its passed flag is.
        buf.append(!runnable ? "[!RUN]" : passed ? "(pass)" : "[FAIL]");

        return buf.toString();
    }
}
