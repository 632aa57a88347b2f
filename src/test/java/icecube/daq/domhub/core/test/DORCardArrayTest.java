/*
 * Sets the driver factory to mode 2, fetches the DORCardArray singleton and checks that it and
 * each of its first eight cards, indexes 0 to 7, are non-null.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.core.DORCardArray;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DORCardArrayTest
    extends TestCase
{
    public DORCardArrayTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        return new TestSuite(DORCardArrayTest.class);
    }

    public void testBasic()
        throws DHDriverException
    {
        // The factory mode is set before getInstance is called.
        DHDriverFactoryImpl.setDhMode(2);

        DORCardArray array = DORCardArray.getInstance();

        assertNotNull("Got null DORCardArray", array);

        // Eight cards are checked, so getCard must accept indexes 0 through 7.
        final int numCards = 8;
        for (int i = 0; i < numCards; i++) {
            assertNotNull("Got null card#" + i, array.getCard(i));
        }
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
