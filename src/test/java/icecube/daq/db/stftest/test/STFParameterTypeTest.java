/*
 * Checks STFParameterType's two-way mapping between type numbers and names, its fixed table of
 * seven names at numbers 1 to 7, and its iterator over those numbers.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.stftest.STFParameterType;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class STFParameterTypeTest
    extends TestCase
{
    public STFParameterTypeTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        return new TestSuite(STFParameterTypeTest.class);
    }

    public void testGet()
    {
        // Walks upward from 1 until getName returns null, so it covers however many types exist
        // and requires each name to map back to its own number.
        for (int i = 1; ; i++) {
            String name = STFParameterType.getName(i);
            if (name == null) {
                break;
            }

            int num = STFParameterType.getType(name);
            assertEquals("Type#" + i + " name \"" + name + "\" type", i, num);
        }
    }

    public void testHardcoded()
    {
        final String[] expected = new String[] {
            null, "boolean", "Int", "Long", "string", "unsignedInt",
            "unsignedIntArray", "unsignedLong", null
        };

        for (int i = 0; i < expected.length; i++) {
            assertEquals("Bad name for type#" + i, expected[i],
                         STFParameterType.getName(i));
        }

        // Stops before the trailing null, so entry 0 requires getType(null) to return 0.
        for (int i = 0; i < expected.length - 1; i++) {
            assertEquals("Bad type for name " + expected[i], i,
                         STFParameterType.getType(expected[i]));
        }
    }

    public void testIterator()
    {
        final Iterator iter = STFParameterType.iterator();
        // Expects exactly the Integers 1 through 7, in order, and then no more.
        for (int i = 1; i <= 7; i++) {
            assertTrue("Should have gotten type #" + i, iter.hasNext());
            assertEquals("Bad type", new Integer(i), iter.next());
        }

        assertFalse("Shouldn't have any more types", iter.hasNext());
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }

}
