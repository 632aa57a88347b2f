package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parse an STF result document.
 * Each element inside the root element holds the result of one test.
 */
public abstract class STFResultParser
{
    /**
     * Parse an STF result document.
     *
     * @param xml result document
     *
     * @return list of STFResult objects
     *
     * @throws DOMProdTestException if <tt>xml</tt> is <tt>null</tt>
     * @throws IOException if the document cannot be read
     * @throws ParserConfigurationException if no XML parser is available
     * @throws SAXException if the document is not well-formed
     */
    public static final ArrayList parse(String xml)
        throws DOMProdTestException, IOException,
               ParserConfigurationException, SAXException
    {
        // Checked first, because parsing a null string would fail with a less clear error.
        if (xml == null) {
            throw new DOMProdTestException("Cannot parse null result");
        }

        // Parsed only for its structure. Each result stores the original text, not a reserialized
        // document.
        Element root = DocumentBuilderFactory.newInstance().
            newDocumentBuilder().parse(new InputSource(new StringReader(xml))).
            getDocumentElement();

        // the saved document keeps one line, without its indentation
        final String stripped =
            xml.replaceAll("\r?\n\\s*", " ").replaceAll("\\s+$", "");

        ArrayList list = new ArrayList();

        // Only element children count, so text and comment nodes between tests are skipped.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }

            // All results from one document share the same stripped text. For example, "<a>\n
            // <b/>\n</a>\n" becomes "<a> <b/> </a>".
            STFResult result =
                new STFResult(((Element) n).getTagName(), stripped);

            for (Node c = n.getFirstChild(); c != null;
                 c = c.getNextSibling())
            {
                if (!(c instanceof Element)) {
                    continue;
                }

                Element elem = (Element) c;
                if (elem.getTagName().equals("description")) {
                    result.setDescription(elem.getTextContent());
                } else if (elem.getTagName().equals("version")) {
                    // A missing attribute reads as an empty string. With neither attribute set the
                    // version is ".", which still counts as set.
                    result.setVersion(elem.getAttribute("major") + "." +
                                      elem.getAttribute("minor"));
                } else if (elem.getTagName().equals("parameters")) {
                    addParameters(result, elem);
                }
            }

            list.add(result);
        }

        return list;
    }

    /**
     * Fill in a result from its <tt>parameters</tt> element.
     *
     * @param result result being built
     * @param params <tt>parameters</tt> element
     */
    private static final void addParameters(STFResult result, Element params)
    {
        for (Node n = params.getFirstChild(); n != null;
             n = n.getNextSibling())
        {
            if (!(n instanceof Element)) {
                continue;
            }

            final String tag = ((Element) n).getTagName();
            final String value = n.getTextContent();

            if (tag.equals("passed")) {
                // Only "true" in any case parses as true. Surrounding whitespace, as in " true ",
                // gives false.
                result.setPassed(Boolean.valueOf(value).booleanValue());
            } else if (tag.equals("testRunnable")) {
                result.setRunnable(Boolean.valueOf(value).booleanValue());
            } else if (tag.equals("boardID")) {
                // The board ID is kept apart and is not saved as a parameter.
                result.setBoardId(value);
            } else {
                // Any other tag becomes a parameter, and a repeated tag keeps its first value.
                result.addParameter(tag, value);
            }
        }
    }
}
