/*
 * Tests the ChannelDOMArray singleton under JUnit 3: setUp and tearDown clear it so each test
 * starts and ends empty, and testBasic fills a grid of slots, reading each back. suite builds the
 * TestSuite from a Class looked up once and cached, and main runs it in the text runner.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.core.ChannelDOMArray;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test ChannelDOMArray
 */
public class ChannelDOMArrayTest extends TestCase
{
    public ChannelDOMArrayTest(String name)
    {
        super(name);
    }

	protected void setUp()
	{
		// The instance is shared across tests, so clearing it here is what lets testBasic expect
		// every slot to be null.
		ChannelDOMArray.getInstance().clear();
	}

    public static Test suite()
    {
        return new TestSuite(channelDOMArrayTestClass == null ? ( channelDOMArrayTestClass = classForName("icecube.daq.domhub.core.test.ChannelDOMArrayTest") ) : channelDOMArrayTestClass);
    }

	protected void tearDown()
	{
		ChannelDOMArray.getInstance().clear();
	}


    public void testBasic()
    {
        ChannelDOMArray array = ChannelDOMArray.getInstance();
        assertNotNull("Got null ChannelDOMArray", array);
        StringBuffer buf = new StringBuffer();
        // Channel stops before 'C', so only A and B are used: 3 × 3 × 2 = 18 slots.
        for (int card = 0; card < 3; card++)
            for (int pair = 0; pair < 3; pair++)
                for (char chan = 'A'; chan < 'C'; chan++)
                {
                    // Checked before setting, so a write to an earlier slot that lands on this key
                    // fails here.
                    assertNull("Card "+card+" Pair "+pair+" Channel "+chan+" is not null",
                               array.getDOMID(card, pair, chan));
                    buf.setLength(0);
                    buf.append("DOM#");
                    buf.append(card);
                    buf.append(pair);
                    buf.append(chan);
                    // For card 1, pair 2, channel 'B' this gives "DOM#12B".
                    String domId = buf.toString();
                    array.setDOMID(card, pair, chan, domId);
                    assertEquals("Unexpected DOM ID for Card "+card+" Pair "+pair+" Channel "+chan,
                                                      domId,
                                                      array.getDOMID(card, pair, chan));
                }
    }


	public static final void main(String args[])
	{
		TestRunner.run(suite());
	}

    /** generated **/
	static Class channelDOMArrayTestClass;

	/** generated **/
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error so that suite() need not declare the checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
