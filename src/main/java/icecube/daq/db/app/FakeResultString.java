/*
 * Builds a random XML result document for one STF test run against one product, used to fill the
 * database with fake data. get starts a buffer with the XML header from FakeXMLString.
 * addFakeResult then appends an stf:result element holding the test's parameters with random
 * values, a passed flag, a testRunnable flag and the board's hardware serial. Any
 * NumberFormatException raised while building, including one that wraps a failed serial lookup,
 * makes get print a message and return null instead of a document.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.Product;
import icecube.daq.db.stftest.STFParameter;
import icecube.daq.db.stftest.STFTest;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Create bogus STF Result values.
 */
class FakeResultString
    extends FakeXMLString
{

    /**
     * Appends the result element to buf, and throws NumberFormatException when the serial can't be
     * found, the test has no parameters or an output parameter's bounds don't parse.
     */
    private static final void addFakeResult(Statement stmt, StringBuffer buf,
                                            STFTest test, Product prod)
        throws NumberFormatException
    {
        String hardwareSerial = null;
        // Main boards carry their own serial. Any other product is cast to DOMProduct and asked
        // for its main board's serial through the statement; any exception there, including a
        // failed cast, is rethrown as NumberFormatException so that get's single catch handles it.
        if (prod instanceof MainBoardProduct) {
            hardwareSerial = ((MainBoardProduct) prod).getHardwareSerial();
        } else {
            try {
                DOMProduct dom = (DOMProduct) prod;
                hardwareSerial = dom.getMainBoardHardwareSerial(stmt);
            } catch (Exception ex) {
                throw new NumberFormatException("Couldn't get hardware serial" +
                                                " number from " + prod + ": " +
                                                ex.getMessage());
            }
        }

        final String tagName = "stf:result";
        final String docUrl = "http://schemas.example/daq/stf";
        final String instUrl = "http://www.w3.org/2001/XMLSchema-instance";
        final String schema = "stf.xsd";

        buf.append(" <");
        buf.append(tagName);
        buf.append(" xmlns:stf=\"");
        buf.append(docUrl);
        buf.append("\" xmlns:xsi=\"");
        buf.append(instUrl);
        buf.append("\" xsi:schemaLocation=\"");
        buf.append(docUrl);
        buf.append(' ');
        buf.append(schema);
        buf.append("\">\n");

        final String name = test.getName();
        final int oneInTenChance = 10;
        // getRandomInt(10) returns 0 to 9, so about one result in ten is marked runnable, and only
        // runnable results include output parameters and a passed element.
        final boolean isRunnable = (getRandomInt(oneInTenChance) == 1);

        buf.append("  <");
        buf.append(name);
        buf.append(">\n");

        buf.append("   <description>Fake ");
        buf.append(name);
        buf.append(" result</description>\n");

        buf.append("   <version major=\"1\" minor=\"0\" />\n");

        buf.append("    <parameters>\n");

        // Parameters are copied and sorted into their natural order so that each result lists them
        // in a stable sequence; the sort needs STFParameter to be Comparable.
        ArrayList params = new ArrayList();
        Iterator iter = test.listParameters();
        while (iter.hasNext()) {
            params.add(iter.next());
        }
        Collections.sort(params);

        // A test with no parameters yields no document, because this exception reaches get, which
        // returns null.
        if (params.size() == 0) {
            throw new NumberFormatException("Test " + name + " has no" +
                                            " parameters");
        }

        iter = params.iterator();
        while (iter.hasNext()) {
            STFParameter param = (STFParameter) iter.next();

            if (!isRunnable && param.isOutput()) {
                continue;
            }

            final String paramName = param.getName();
            final int maxBounds = 1234567;

            String value;
            switch (param.getType()) {
                case 1:
                    value = getRandomBoolean();
                    break;
                case 2:
                case 5:
                    int minInt;
                    int maxInt;
                    // Inputs are drawn from 0 to 1234567 inclusive, while outputs use the
                    // parameter's own minValue and maxValue strings, which must parse as int here
                    // (long in the next case) or the whole result is abandoned.
                    if (!param.isOutput()) {
                        minInt = 0;
                        maxInt = maxBounds;
                    } else {
                        minInt = Integer.parseInt(param.getMinValue());
                        maxInt = Integer.parseInt(param.getMaxValue());
                    }
                    value = Integer.toString(getRandomInt(minInt, maxInt));
                    break;
                case 3:
                case 7:
                    long minLong;
                    long maxLong;
                    if (!param.isOutput()) {
                        minLong = 0;
                        maxLong = maxBounds;
                    } else {
                        minLong = Long.parseLong(param.getMinValue());
                        maxLong = Long.parseLong(param.getMaxValue());
                    }
                    value = Long.toString(getRandomLong(minLong, maxLong));
                    break;
                case 4:
                    final int minStringLen = 5;
                    final int maxStringLen = 15;
                    value = getRandomString(minStringLen, maxStringLen);
                    break;
                case 6:
                    // For array parameters maxValue is the element count; with maxValue "3" the
                    // value is three space-separated ints, each between 0 and 12, such as "5 0
                    // 11".
                    final int numVals =
                        Integer.parseInt(param.getMaxValue());

                    StringBuffer valBuf = new StringBuffer();
                    for (int i = 0; i < numVals; i++) {
                        if (valBuf.length() > 0) {
                            valBuf.append(' ');
                        }
                        final int quadruple = 4;
                        valBuf.append(getRandomInt(0, numVals * quadruple));
                    }
                    value = valBuf.toString();
                    break;
                default:
                    System.err.println("Couldn't get value(s) for " + name +
                                       " parameter \"" + paramName + "\"");
                    return;
            }

            buf.append("<");
            buf.append(paramName);
            buf.append(">");
            buf.append(value);
            buf.append("</");
            buf.append(paramName);
            buf.append(">\n");
        }

        // The pass or fail outcome is a coin flip and appears only for runnable results, while
        // testRunnable is always written.
        if (isRunnable) {
            buf.append("     <passed>");
            buf.append(getRandomBoolean());
            buf.append("</passed>\n");
        }

        buf.append("     <testRunnable>");
        buf.append((isRunnable ? "true" : "false"));
        buf.append("</testRunnable>\n");

        buf.append("     <boardID>");
        buf.append(hardwareSerial);
        buf.append("</boardID>\n");

        buf.append("    </parameters>\n");

        buf.append("  </");
        buf.append(name);
        buf.append(">\n");

        buf.append(" </stf:result>\n");
    }

    /**
     * Returns the full XML text, or null after printing the stack trace when building failed; stmt
     * is used only for the serial lookup of non-main-board products.
     */
    public static final String get(Statement stmt, STFTest test, Product prod)
    {
        StringBuffer buf = getXMLBuffer();

        try {
            addFakeResult(stmt, buf, test, prod);
        } catch (NumberFormatException nfe) {
            System.err.println("Yikes, test " + test.getName() + " contains" +
                               " one or more unparseable numbers!");
            nfe.printStackTrace();
            return null;
        }

        return buf.toString();
    }

    private static final String getRandomBoolean()
    {
        // getRandomInt(0, 1) picks 0 or 1 because both bounds are inclusive, so true and false are
        // about equally likely.
        return (getRandomInt(0, 1) == 1 ? "true" : "false");
    }
}
