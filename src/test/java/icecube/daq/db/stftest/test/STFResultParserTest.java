/*
 * Checks STFResultParser.parse, which turns an XML string of STF test results into an ArrayList of
 * STFResult objects. Bad input is rejected in two ways: a null string raises DOMProdTestException,
 * while empty or blank text raises SAXException from the XML parser. The other tests feed one
 * result wrapped in an stf:result element and check where its parts land: the test element's tag
 * becomes the name, the version attributes are joined into a dotted string, and passed,
 * testRunnable and boardID become their own fields, while the other children of parameters stay as
 * name/value pairs. Whitespace between tags is also checked, both in the parsed values and in the
 * XML text kept on the result.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.stftest.STFResult;
import icecube.daq.db.stftest.STFResultParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;

/**
 * Test STFResultParser
 */
public class STFResultParserTest
    extends TestCase
{
    /**
     * Constructor
     *
     * @param name test name
     */
    public STFResultParserTest(String name)
    {
        super(name);
    }

    /**
     * Initialization
     *
     * @return <tt>TestSuite</tt> containing all <tt>STFResultParserTest</tt>
     *         tests
     */
    public static Test suite()
    {
        return new TestSuite(STFResultParserTest.class);
    }

    /**
     * Test null string
     */
    public void testNull()
        throws IOException, ParserConfigurationException, SAXException
    {
        // Null must be refused as DOMProdTestException; that exception is caught here, so it is
        // not in the throws clause.
        try {
            STFResultParser.parse(null);
            fail("Parser should have failed when parsing null string");
        } catch (DOMProdTestException dpte) {
            // failure is expected
        }
    }

    /**
     * Test empty string
     */
    public void testEmpty()
        throws DOMProdTestException, IOException, ParserConfigurationException
    {
        // Neither the empty string nor a lone space holds a root element, so the XML parser must
        // fail on both with SAXException.
        final String[] bogus = new String[] { "", " " };

        for (int i = 0; i < bogus.length; i++) {
            try {
                STFResultParser.parse(bogus[i]);
                fail("Parser should have failed when parsing \"" + bogus[i] +
                     "\"");
            } catch (SAXException se) {
                // failure is expected
            }
        }
    }

    /**
     * Test minimal XML
     */
    public void testValid()
        throws DOMProdTestException, IOException, ParserConfigurationException,
               SAXException
    {
        final String expName = "mintest";
        final String expDescription = "Minimal test";
        final String expMajor = "0";
        final String expMinor = "0";
        final boolean expPassed = true;
        final boolean expRunnable = true;
        final String expBoardId = "xxx";
        final String expParamName = "foo";
        final String expParamValue = "bar";

        // The test element's tag doubles as the result name, and passed, testRunnable and boardID
        // sit inside parameters even though they are read back as result fields.
        final String minimal =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<stf:result xmlns:stf=\"http://bogus.site/stf\">" +
            "<" + expName + ">" +
            "<description>" + expDescription + "</description>" +
            "<version major=\"" + expMajor + "\" minor=\"" + expMinor + "\"/>" +
            "<parameters>" +
            "<" + expParamName + ">" + expParamValue + "</" + expParamName +
            ">" +
            "<passed>" + expPassed + "</passed>" +
            "<testRunnable>" + expRunnable + "</testRunnable>" +
            "<boardID>" + expBoardId + "</boardID>" +
            "</parameters>" +
            "</" + expName + ">" +
            "</stf:result>";

        // One child element under stf:result is expected to yield exactly one STFResult.
        final ArrayList resultList = STFResultParser.parse(minimal);
        assertNotNull("Expected result list", resultList);
        assertEquals("Expected a single result", 1, resultList.size());

        STFResult result = (STFResult)resultList.get(0);

        assertEquals("Bad board ID", expBoardId, result.getBoardId());
        assertEquals("Bad Description", expDescription,
                     result.getDescription());
        assertEquals("Bad name", expName, result.getName());
        // The major and minor attributes are joined with a dot, so "0" and "0" give "0.0".
        assertEquals("Bad version", expMajor + "." + expMinor,
                     result.getVersion());
        // The XML text "true" came from concatenating these same booleans, so the parsed flags
        // must equal them.
        assertEquals("'passed' was not set", expPassed, result.isPassed());
        assertEquals("'runnable' was not set", expRunnable,
                     result.isRunnable());
        // XML with no whitespace between tags must come back from getXML() unchanged.
        assertEquals("xml string was altered", minimal, result.getXML());

        // Only foo may appear here: passed, testRunnable and boardID must not be listed as
        // parameters, so a second entry trips the foundFoo check.
        Iterator iter = result.getParameters();
        boolean foundFoo = false;
        while (iter.hasNext()) {
            assertFalse("Found extra parameter", foundFoo);

            Map.Entry entry = (Map.Entry)iter.next();
            assertEquals("Bad parameter name", expParamName, entry.getKey());
            assertEquals("Bad parameter value", expParamValue,
                         entry.getValue());

            foundFoo = true;
        }

        // A result with every field checked above filled in is expected to report itself complete.
        assertTrue("Result was not complete", result.isComplete());
    }

    /**
     * Test minimal XML which has whitespace text nodes
     */
    public void testFixedXML()
        throws DOMProdTestException, IOException, ParserConfigurationException,
               SAXException
    {
        // Same document as testValid but pretty-printed, so the parsed tree gains whitespace-only
        // text nodes between the elements.
        final String formatted =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
            "<stf:result xmlns:stf=\"http://bogus.site/stf\">\n" +
            " <mintest>\n" +
            "  <description>Minimal test</description>\n" +
            "  <version major=\"0\" minor=\"0\"/>\n" +
            "  <parameters>\n" +
            "   <foo>bar</foo>\n" +
            "   <passed>true</passed>\n" +
            "   <testRunnable>true</testRunnable>\n" +
            "   <boardID>xxx</boardID>\n" +
            "  </parameters>\n" +
            " </mintest>\n" +
            "</stf:result>\n";

        // Expected getXML() output: each newline plus indentation between tags becomes one space,
        // e.g. ">\n <mintest>" turns into "> <mintest>", and the trailing newline after the last
        // tag is dropped.
        final String stripped =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> " +
            "<stf:result xmlns:stf=\"http://bogus.site/stf\"> " +
            "<mintest> " +
            "<description>Minimal test</description> " +
            "<version major=\"0\" minor=\"0\"/> " +
            "<parameters> " +
            "<foo>bar</foo> " +
            "<passed>true</passed> " +
            "<testRunnable>true</testRunnable> " +
            "<boardID>xxx</boardID> " +
            "</parameters> " +
            "</mintest> " +
            "</stf:result>";

        final ArrayList resultList = STFResultParser.parse(formatted);
        assertNotNull("Expected result list", resultList);
        assertEquals("Expected a single result", 1, resultList.size());

        STFResult result = (STFResult)resultList.get(0);

        // The values must match testValid, so the extra whitespace must not leak into the name,
        // description, version, flags or board ID.
        assertEquals("Bad board ID", "xxx", result.getBoardId());
        assertEquals("Bad Description", "Minimal test",
                     result.getDescription());
        assertEquals("Bad name", "mintest", result.getName());
        assertEquals("Bad version", "0.0", result.getVersion());
        assertTrue("'passed' was not set", result.isPassed());
        assertTrue("'runnable' was not set", result.isRunnable());
        assertEquals("xml string was altered", stripped, result.getXML());

        Iterator iter = result.getParameters();
        boolean foundFoo = false;
        // Whitespace text nodes inside parameters must not show up as extra parameters.
        while (iter.hasNext()) {
            assertFalse("Found extra parameter", foundFoo);

            Map.Entry entry = (Map.Entry)iter.next();
            assertEquals("Bad parameter name", "foo", entry.getKey());
            assertEquals("Bad parameter value", "bar", entry.getValue());

            foundFoo = true;
        }

        assertTrue("Result was not complete", result.isComplete());
    }

    /**
     * Test multiple parameters
     */
    public void testMultiParam()
        throws DOMProdTestException, IOException, ParserConfigurationException,
               SAXException
    {
        // No description, passed or testRunnable here, so only parameter handling is checked;
        // boardID is still present and must stay out of the parameter list, and the array
        // element's space-separated text is expected back as one raw string.
        final String multiParam =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<stf:result xmlns:stf=\"http://bogus.site/stf\">" +
            "<mintest>" +
            "<version major=\"0\" minor=\"0\"/>" +
            "<parameters>" +
            "<param1>p1</param1>" +
            "<intParam>123</intParam>" +
            "<array>1 2 3</array>" +
            "<boardID>xxx</boardID>" +
            "</parameters>" +
            "</mintest>" +
            "</stf:result>";

        final ArrayList resultList = STFResultParser.parse(multiParam);
        assertNotNull("Expected result list", resultList);
        assertEquals("Expected a single result", 1, resultList.size());

        STFResult result = (STFResult)resultList.get(0);

        // Parallel arrays: pName[i] must come back with pValue[i], and pSeen[i] records that it
        // did.
        String[] pName =
            new String[] { "param1", "intParam", "array" };
        final String[] pValue =
            new String[] { "p1", "123", "1 2 3" };
        final boolean[] pSeen =
            new boolean[] { false, false, false };

        // Guards against the parallel arrays being edited out of step with each other.
        assertEquals("Name/value array length mismatch", pName.length,
                     pValue.length);
        assertEquals("Name/seen array length mismatch", pName.length,
                     pSeen.length);

        Iterator iter = result.getParameters();
        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry)iter.next();
            final String name = (String)entry.getKey();
            final String value = (String)entry.getValue();

            assertNotNull("Parameter name is null", name);

            boolean found = false;
            // Parameters may arrive in any order, so each entry is looked up by name; the !found
            // condition stops the scan at the first match.
            for (int i = 0; !found && i < pName.length; i++) {
                if (pName[i].equals(name)) {
                    assertFalse("Parameter '" + name +
                                "' was already seen", pSeen[i]);
                    assertEquals("Bad value for parameter '" + name + "'",
                                 pValue[i], value);

                    found = true;
                    pSeen[i] = true;
                }
            }

            assertTrue("Found extra parameter '" + name + "'", found);
        }

        // Fails if parse dropped any expected parameter, e.g. if "array" never appeared, pSeen[2]
        // stays false.
        for (int i = 0; i < pName.length; i++) {
            assertTrue("Didn't see parameter '" + pName[i] + "'", pSeen[i]);
        }
    }

    /**
     * Command-line entry point that runs this suite with the text runner.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
