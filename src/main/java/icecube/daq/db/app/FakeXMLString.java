package icecube.daq.db.app;

import java.util.Random;

/**
 * Create misc. bogus values used by the Fake*XMLString classes.
 */
abstract class FakeXMLString
{

    private static Random random = new Random();

    FakeXMLString()
    {
    }

    /**
     * Create the <tt>StringBuffer</tt> used to hold an XML document.
     *
     * @return <tt>StringBuffer</tt> with document type header
     */
    static StringBuffer getXMLBuffer()
    {
	final String docType = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	return new StringBuffer(docType);
    }

    /**
     * Get a string composed of randomly selected characters in the range
     * a to z.
     *
     * @param minChars minimum number of characters
     * @param maxChars maximum number of characters
     */
    static final String getRandomString(int minChars, int maxChars)
    {
	// The length is inclusive of both bounds; for example, 3..10 yields 3 to 10 letters.
	final int nameLen = FakeXMLString.getRandomInt(minChars, maxChars);

	StringBuffer buf = new StringBuffer(nameLen);
	for (int i = 0; i < nameLen; i++) {
	    final int numAlphaChars = 26;
	    buf.append((char) ('a' + random.nextInt(numAlphaChars)));
	}

	return buf.toString();
    }

    /**
     * Return a randomly selected integer.
     *
     * @return random integer
     */
    static final int getRandomInt()
    {
	return random.nextInt();
    }

    /**
     * Return a randomly selected non-negative integer.
     *
     * @param high upper bound (exclusive)
     *
     * @return random non-negative integer
     */
    static final int getRandomInt(int high)
    {
	return random.nextInt(high);
    }

    /**
     * Return a randomly selected integer.
     *
     * @param low minimum value
     * @param high maximum value
     *
     * @return random integer
     */
    static final int getRandomInt(int low, int high)
    {
	// The width is computed in long so that a full int span (2^32) does not overflow. The abs call
	// also makes a reversed low/high pair yield a positive width, which the bounds check below
	// then rejects with an Error.
	long range = Math.abs((long) high - low + 1);

	long rVal = random.nextLong();
	if (rVal < 0) {
	    // This maps a negative long to a non-negative one (Long.MAX_VALUE + 1 + rVal) so the
	    // modulo below is never negative.
	    rVal = -(Long.MIN_VALUE - rVal);
	}

	// The result is nearly uniform, with a slight modulo bias.
	int val = (int) (rVal % range) + low;

	if (val < low || val > high) {
	    throw new Error("Random value " + val + " is outside range [" +
			    low + "=>" + high + "] (0-" + range + ")");
	}

	return val;
    }

    /**
     * Return a randomly selected long integer.
     *
     * @return random long value
    */
    static final long getRandomLong()
    {
	return random.nextLong();
    }

    /**
     * Return a randomly selected long integer.
     *
     * @param low minimum value
     * @param high maximum value
     *
     * @return random long value
     */
    static final long getRandomLong(long low, long high)
    {
	int highInt;
	// Both bounds are clamped to the int range, so this only produces values that fit in an int. A
	// range lying wholly outside the int range makes the check below throw an Error.
	if (high > 0x7fffffff) {
	    highInt = 0x7fffffff;
	} else if (high < -0x80000000L) {
	    highInt = 0x80000000;
	} else {
	    highInt = (int) high;
	}

	int lowInt;
	if (low < -0x80000000L) {
	    lowInt = 0x80000000;
	} else if (low > 0x7fffffff) {
	    lowInt = 0x7fffffff;
	} else {
	    lowInt = (int) low;
	}

	long val = getRandomInt(lowInt, highInt);

	if (val < low || val > high) {
	    throw new Error("Random value " + val + " is outside range [" +
			    low + "=>" + high + "]");
	}

	return val;
    }
}
