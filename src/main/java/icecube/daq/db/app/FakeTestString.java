/*
 * Generates a random STF test definition as XML text. get puts the XML header from FakeXMLString
 * in a buffer, and addFakeTest appends an stf:test element with a random lowercase name. It then
 * calls addFakeParameter once per input and then once per output parameter, giving each a random
 * name and type. Output parameters get random default, minimum and maximum attributes, or a length
 * for arrays, while inputs get none.
 */
package icecube.daq.db.app;

import icecube.daq.db.stftest.STFParameterType;

/**
 * Create bogus STF Test values.
 */
class FakeTestString
    extends FakeXMLString
{

    /**
     * Add a parameter to the XML definition.
     *
     * @param buf string buffer
     * @param isInput <tt>true</tt> if this is an input parameter
     */
    private static final void addFakeParameter(StringBuffer buf,
                                               boolean isInput)
    {
	final String tagName = (isInput ? "inputParameter" : "outputParameter");

	final int minNameLen = 3;
	final int maxNameLen = 10;
	final String name = getRandomString(minNameLen, maxNameLen);

	// input parameters may not be arrays (type 6)
	int paramType;
	// getRandomInt(6) + 1 gives a type code from 1 to 6, and inputs draw again whenever they get
	// 6.
	do {
	    paramType = getRandomInt(6) + 1;
	} while (isInput && paramType == 6);

	// Nothing has been appended yet at this point, so a type without a name simply leaves this
	// parameter out of the definition.
	final String typeName = STFParameterType.getName(paramType);
	if (typeName == null) {
	    System.err.println("Couldn't get name for STFParameterType #" +
			       paramType);
	    return;
	}

	String paramArgs;
	// paramArgs stays null for the typed cases so that the default, minimum and maximum attributes
	// are built after the switch; arrays and unknown types set it directly and skip that step.
	if (!isInput) {
	    paramArgs = null;

	    String dfltStr = null;
	    String minStr = null;
	    String maxStr = null;

	    switch (paramType) {
		case 1:
		    dfltStr = (getRandomInt(0, 1) == 0 ? "false" : "true");
		    break;
		// Bounds keep min <= default <= max: min is any int, max is drawn from min up to
		// Integer.MAX_VALUE, and the default is drawn from between them, with the Error checks
		// guarding that order.
		case 2:
		    // select minimum random INT value
		    int minInt = getRandomInt();
		    minStr = Integer.toString(minInt);

		    // select maximum random INT value
		    int maxInt = getRandomInt(minInt, Integer.MAX_VALUE);
		    maxStr = Integer.toString(maxInt);

		    if (minInt > maxInt) {
			throw new Error("INT min " + minInt +
					" is greater than max " + maxInt);
		    }
		    dfltStr = Integer.toString(getRandomInt(minInt, maxInt));
		    break;
		// Long bounds start from an int-range minimum and add a non-negative int below
		// Integer.MAX_VALUE, so with min -5 and an added 10 the maximum is 5.
		case 3:
		    // select minimum random LONG value
		    long minLong = getRandomInt();
		    minStr = Long.toString(minLong);

		    // select maximum random LONG value
		    long maxLong = minLong + getRandomInt(Integer.MAX_VALUE);
		    maxStr = Long.toString(maxLong);

		    if (minLong > maxLong) {
			throw new Error("LONG min " + minLong +
					" is greater than max " + maxLong);
		    }
		    dfltStr = Long.toString(getRandomLong(minLong, maxLong));
		    break;
		case 4:
		    final int minStringLen = 5;
		    final int maxStringLen = 25;
		    dfltStr = getRandomString(minStringLen, maxStringLen);
		    break;
		// Unsigned ints take a minimum drawn from 0 up, so all three attribute values are
		// non-negative.
		case 5:
		    // select minimum random UINT value
		    int minUInt = getRandomInt(0, Integer.MAX_VALUE);
		    minStr = Integer.toString(minUInt);

		    // select maximum random UINT value
		    int maxUInt = getRandomInt(minUInt, Integer.MAX_VALUE);
		    maxStr = Integer.toString(maxUInt);

		    if (minUInt > maxUInt) {
			throw new Error("UNSIGNED_INT min " + minUInt +
					" is greater than max " + maxUInt);
		    }
		    dfltStr = Integer.toString(getRandomInt(minUInt, maxUInt));
		    break;
		case 6:
		    final int maxLen = 100;
		    // getRandomInt(99) + 1 gives an array length from 1 to 99, written as the only
		    // attribute.
		    paramArgs = " length=\"" +
			(getRandomInt(maxLen - 1) + 1) + "\"";
		    break;
		case 7:
		    // select minimum random ULONG value
		    long minULong = getRandomLong();
		    minStr = Long.toString(minULong);

		    // select maximum random ULONG value
		    long maxULong = minULong + getRandomInt(Integer.MAX_VALUE);
		    maxStr = Long.toString(maxULong);

		    if (minULong > maxULong) {
			throw new Error("UNSIGNED_LONG min " + minULong +
					" is greater than max " + maxULong);
		    }
		    dfltStr = Long.toString(getRandomLong(minULong, maxULong));
		    break;
		default:
		    paramArgs = "";
		    break;
	    }
	    // Missing values are left out, so a type 2 parameter with default 5, min 1 and max 9 gets
	    // default="5" minValue="1" maxValue="9".
	    if (paramArgs == null) {
		paramArgs =
		    (dfltStr == null ? "" : " default=\"" + dfltStr + "\"") +
		    (minStr == null ? "" : " minValue=\"" + minStr + "\"") +
		    (maxStr == null ? "" : " maxValue=\"" + maxStr + "\"");
	    }
        } else {
	    // Input parameters carry no attributes on their type element.
	    switch (paramType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		    paramArgs = "";
                break;
            default:
		System.err.println("Couldn't get arguments for STFParameterType" +
                    " \"" + typeName + "\"");
		return;
            }
	}

	buf.append("  <");
	buf.append(tagName);
	buf.append(">\n");

	buf.append("   <name>");
	buf.append(name);
	buf.append("</name>\n");

	buf.append("   <description>Fake ");
	buf.append(name);
	buf.append(" parameter</description>\n");

	// The type name becomes a self-closing element that carries the attributes in paramArgs.
	buf.append("   <");
	buf.append(typeName);
	buf.append(paramArgs);
	buf.append("/>\n");

	buf.append("  </");
	buf.append(tagName);
	buf.append(">\n");
    }

    /**
     * Generate an XML definition for a STF Test.
     *
     * @param buf string buffer
     */
    private static final void addFakeTest(StringBuffer buf)
    {
	final String tagName = "stf:test";
	final String docUrl = "http://schemas.example/daq/stf";

	buf.append(" <");
	buf.append(tagName);
	buf.append(" xmlns:stf=\"");
	buf.append(docUrl);
	buf.append("\">\n");

	final int minNameLen = 3;
	final int maxNameLen = 10;
	final String name = getRandomString(minNameLen, maxNameLen);

	buf.append("  <name>");
	buf.append(name);
	buf.append("</name>\n");

	buf.append("  <description>Fake ");
	buf.append(name);
	buf.append(" Tests</description>\n");

	buf.append("  <version major=\"1\" minor=\"0\" />\n");

	// Each side gets 1 to 25 parameters because getRandomInt bounds are inclusive, and all inputs
	// are written before any output.
	final int maxParams = 25;
	final int inNum = getRandomInt(1, maxParams);
	final int outNum = getRandomInt(1, maxParams);
	if (inNum + outNum == 0) {
	    throw new Error("Test " + name + " has no parameters");
	}

	for (int i = 0; i < inNum; i++) {
	    addFakeParameter(buf, true);
	}
	for (int i = 0; i < outNum; i++) {
	    addFakeParameter(buf, false);
	}

	buf.append(" </");
	buf.append(tagName);
	buf.append(">\n");
    }

    /**
     * Generate an XML definition for a STF Test.
     *
     * @return XML string
     */
    public static final String get()
    {
	// Each call returns a new random definition, with the XML header first.
	StringBuffer buf = getXMLBuffer();

	addFakeTest(buf);

	return buf.toString();
    }
}
