package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parse an STF test definition.
 */
public abstract class STFSchemaParser
{
    /**
     * Parse an STF test definition.
     *
     * @param xml test definition document
     *
     * @return test description
     *
     * @throws DOMProdTestException if <tt>xml</tt> is <tt>null</tt>
     * @throws IOException if the document cannot be read
     * @throws ParserConfigurationException if no XML parser is available
     * @throws SAXException if the document is not well-formed
     */
    public static final STFTest parse(String xml)
        throws DOMProdTestException, IOException,
               ParserConfigurationException, SAXException
    {
        // Checked here so a null document fails with a DOMProdTestException rather than an
        // exception from inside the XML parser.
        if (xml == null) {
            throw new DOMProdTestException("Cannot parse null test");
        }

        Element root = DocumentBuilderFactory.newInstance().
            newDocumentBuilder().parse(new InputSource(new StringReader(xml))).
            getDocumentElement();

        STFTest test = new STFTest();

        // Only the root's direct children are read. Text, comments and unknown tags are skipped,
        // and a repeated name, description or version tag replaces the earlier value.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }

            Element elem = (Element) n;
            final String tag = elem.getTagName();

            if (tag.equals("name")) {
                test.setName(elem.getTextContent());
            } else if (tag.equals("description")) {
                test.setDescription(elem.getTextContent());
            } else if (tag.equals("version")) {
                // The two attributes are joined with a dot: major="2" and minor="1" give "2.1".
                test.setVersion(elem.getAttribute("major") + "." +
                                elem.getAttribute("minor"));
            } else if (tag.equals("inputParameter")) {
                test.add(getParameter(elem, false));
            } else if (tag.equals("outputParameter")) {
                test.add(getParameter(elem, true));
            } else if (tag.equals("fpgaDependencies")) {
                // Each child element's tag name is itself the dependency; its content and
                // attributes are not read.
                for (Node d = elem.getFirstChild(); d != null;
                     d = d.getNextSibling())
                {
                    if (d instanceof Element) {
                        test.add(((Element) d).getTagName());
                    }
                }
            }
        }

        return test;
    }

    /**
     * Build a parameter from its <tt>inputParameter</tt>
     * or <tt>outputParameter</tt> element.
     *
     * @param paramElem parameter element
     * @param isOutput <tt>true</tt> for an output parameter
     *
     * @return parameter description
     */
    private static final STFParameter getParameter(Element paramElem,
                                                   boolean isOutput)
    {
        // The same child walk as in parse, one level down inside the parameter element.
        STFParameter param = new STFParameter(isOutput);

        for (Node n = paramElem.getFirstChild(); n != null;
             n = n.getNextSibling())
        {
            if (!(n instanceof Element)) {
                continue;
            }

            Element elem = (Element) n;
            final String tag = elem.getTagName();

            if (tag.equals("name")) {
                param.setName(elem.getTextContent());
            } else if (tag.equals("description")) {
                param.setDescription(elem.getTextContent());
            } else {
                // the type element, whose attributes give the values
                param.setType(STFParameterType.getType(tag));
                // Each value is set only when its attribute is present, so an absent attribute
                // leaves that setter uncalled.
                if (elem.hasAttribute("default")) {
                    param.setDefaultValue(elem.getAttribute("default"));
                }
                if (elem.hasAttribute("minValue")) {
                    param.setMinValue(elem.getAttribute("minValue"));
                }
                if (elem.hasAttribute("maxValue")) {
                    param.setMaxValue(elem.getAttribute("maxValue"));
                }
                // an array's length is kept as its maximum value
                if (elem.hasAttribute("length")) {
                    // Checked after maxValue, so when both attributes are present the length is
                    // the value kept.
                    param.setMaxValue(elem.getAttribute("length"));
                }
            }
        }

        return param;
    }
}
