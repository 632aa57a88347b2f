/*
 * Checks DOMTuple over a 3 by 3 by 3 grid of card, wire pair and channel values (27 tuples). For
 * each tuple it checks the accessors, driver attachment, self-equality, inequality with the tuple
 * built just before it, and the string form. It ends by checking that a tuple never equals a plain
 * Object.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.core.DOMTuple;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DOMTupleTest
    extends TestCase
{
    public DOMTupleTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        return new TestSuite(DOMTupleTest.class);
    }

    public void testBasic()
    {
        MockDOMDriver driver = new MockDOMDriver();
        StringBuffer buf = new StringBuffer();

        DOMTuple prevTuple = null;
        for (int card = 0; card < 3; card++) {
            for (int pair = 0; pair < 3; pair++) {
                // The loop stops before 'D', so only channels 'A', 'B' and 'C' are covered.
                for (char chan = 'A'; chan < 'D'; chan++) {
                    DOMTuple tuple = new DOMTuple(card, pair, chan);

                    assertEquals("Bad card number", card, tuple.getCardNum());
                    assertEquals("Bad wire pair", pair, tuple.getWirepair());
                    assertEquals("Bad channel", chan, tuple.getAorB());

                    // A single MockDOMDriver is shared by every tuple; the check below compares
                    // references, not equality.
                    tuple.setDDriver(driver);
                    assertTrue("Bad DOMDriver", driver == tuple.getDDriver());

                    assertTrue("DOMTuple " + tuple + " doesn't match itself",
                               tuple.equals(tuple));

                    // On the first pass prevTuple is still null, so this also requires
                    // equals(null) to return false.
                    assertFalse("DOMTuple " + tuple + " matches " + prevTuple,
                                tuple.equals(prevTuple));

                    // The expected string is card, pair and channel joined with no separators. For
                    // example, card 1, pair 2, channel 'B' must print as "12B".
                    buf.setLength(0);
                    buf.append(card);
                    buf.append(pair);
                    buf.append(chan);
                    assertEquals("Bad string", buf.toString(),
                                 tuple.toString());

                    prevTuple = tuple;
                }
            }
        }

        assertFalse("DOMTuple was equal to Object",
                    new DOMTuple(1, 1, 'A').equals(new Object()));
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
