/*
 * Holds a JUnit suite for the parser whose only test does nothing, so running it just confirms the
 * suite can be built and launched.
 */
package icecube.daq.db.stftest.test;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class STFParserTest
    extends TestCase
{
    public STFParserTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        return new TestSuite(STFParserTest.class);
    }

    public void testNothing()
    {
        return;
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }

}
