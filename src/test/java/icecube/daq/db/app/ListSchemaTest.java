/*
 * Covers two paths of the STF schema tools. testListSchema saves a parsed test definition under a
 * new laboratory, captures what ListSchema.main prints for that test's name, and then checks the
 * capture as XML. testDumpEscapes dumps a definition containing escaped XML characters and parses
 * the dump back.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.stftest.STFParameter;
import icecube.daq.db.stftest.STFRun;
import icecube.daq.db.stftest.STFSchemaParser;
import icecube.daq.db.stftest.STFTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * ListSchema against the database named in the sample properties file
 * (a MariaDB loaded with the schema, as .ci/run sets up).
 */
public class ListSchemaTest
    extends TestCase
{
    public ListSchemaTest(String name)
    {
        super(name);
    }

    public void testListSchema()
        throws Exception
    {
        STFRun db = new STFRun();
        Connection conn = db.getConnection();
        Statement stmt = db.getStatement(conn);

        // The returned id is kept so that the finally block deletes exactly this laboratory row.
        int labId = Laboratory.create(stmt, "ListSchemaTest", 'L',
                                      1800000000, 1800999999);
        STFTest tst = STFSchemaParser.parse(FakeTestString.get());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        try {
            tst.save(stmt, new Laboratory(stmt, labId));

            // Output is redirected only after save, so the capture holds nothing but what
            // ListSchema.main prints.
            System.setOut(new PrintStream(out));
            ListSchema.main(new String[] { tst.getName() });
        } finally {
            // System.out is restored first, so the real stream is back even if one of the deletes
            // below throws.
            System.setOut(stdout);
            // Cleanup runs even when save or main throws, so that the saved definition and
            // laboratory are still removed.
            tst.delete(stmt);
            DOMProdTestUtil.executeUpdate(stmt, "delete from Laboratory" +
                                          " where lab_id=?",
                                          new Object[] { new Integer(labId) });
            conn.close();
            db.close();
        }

        Element root = DocumentBuilderFactory.newInstance().
            newDocumentBuilder().
            parse(new ByteArrayInputStream(out.toByteArray())).
            getDocumentElement();
        assertEquals("Bad root", "stf:test", root.getTagName());
        assertEquals("Bad name", tst.getName(),
                     root.getElementsByTagName("name").item(0).
                     getTextContent());

        int numParams = 0;
        // iter.next() sits in the update clause only to move the iterator, and the body just
        // counts; three parameters give numParams 3.
        for (Iterator iter = tst.listParameters(); iter.hasNext(); iter.next()) {
            numParams++;
        }
        // Input and output parameters are printed under separate element names, so their sum must
        // equal the definition's total.
        assertEquals("Bad number of parameters", numParams,
                     root.getElementsByTagName("inputParameter").getLength() +
                     root.getElementsByTagName("outputParameter").getLength());
    }

    /** Text with XML characters in it is read back as it was. */
    public void testDumpEscapes()
        throws Exception
    {
        STFTest tst = STFSchemaParser.parse
            ("<stf:test xmlns:stf=\"http://schemas.example/daq/stf\">" +
             "<name>a&amp;b</name><description>gain &lt; 5 &amp; on</description>" +
             "<version major=\"1\" minor=\"0\"/><inputParameter><name>x</name>" +
             "<description>low &amp; high</description><string default=\"a&amp;b\"/>" +
             "</inputParameter></stf:test>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // dump writes the definition as XML text, which the same parser then reads back.
        tst.dump(new PrintStream(out));
        STFTest back = STFSchemaParser.parse(out.toString());

        // Getting back the plain text shows that dump re-escaped & and <; written raw, the text
        // would not be well-formed XML and the reparse would throw.
        assertEquals("Bad name", "a&b", back.getName());
        assertEquals("Bad description", "gain < 5 & on", back.getDescription());
        assertEquals("Bad parameter description", "low & high",
                     ((STFParameter) back.listParameters().next()).
                     getDescription());
    }
}
