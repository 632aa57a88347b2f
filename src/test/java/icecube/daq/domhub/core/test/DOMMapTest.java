/*
 * Checks DOMMap's add, lookup, iteration and removal on the instance returned by
 * DOMMap.getInstance(). Every call returns that same instance, so setUp and tearDown clear it to
 * keep entries from other tests out. DOMs are built on a MockDOMDriver and keyed by their own
 * getDomID values.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.core.DOM;
import icecube.daq.domhub.core.DOMMap;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DOMMapTest
    extends TestCase
{
    public DOMMapTest(String name)
    {
        super(name);
    }

    protected void setUp()
    {
        DOMMap.getInstance().clear();
    }

    public static Test suite()
    {
        // Caches the Class object on first call; TestSuite collects the public test methods from
        // it.
        return new TestSuite(domMapTestClass == null ? (domMapTestClass = classForName("icecube.daq.domhub.core.test.DOMMapTest")) : domMapTestClass);
    }

    protected void tearDown()
    {
        DOMMap.getInstance().clear();
    }

    public void testBasic()
    {
        // A single mock driver serves all three DOMs; the test only needs distinct IDs.
        MockDOMDriver driver = new MockDOMDriver();

        DOM[] list = {
            new DOM(driver, "one"), new DOM(driver, "two"),
            new DOM(driver, "three")
        };

        DOMMap map = DOMMap.getInstance();
        assertNotNull("Got null DOMMap", map);

        // verify that adding elements to the DOMMap works as expected
        //
        for (int i = 0; i < list.length; i++) {
            final String domId = list[i].getDomID();

            assertFalse("DOMMap already contains " + domId,
                        map.containsDOM(domId));
            // Before it is added, an ID must be neither present nor reported as available.
            assertFalse("DOMMap already contains " + domId,
                        map.isDOMAvailable(domId));

            map.addDOM(domId, list[i]);

            assertTrue("DOMMap does not contain " + domId,
                       map.containsDOM(domId));
        }

        // verify that all elements were added
        //
        for (int i = 0; i < list.length; i++) {
            final String domId = list[i].getDomID();

            assertTrue("DOMMap does not contain " + domId,
                       map.containsDOM(domId));
            // Once added, each DOM counts as available as well as present.
            assertTrue("DOMMap does not contain " + domId,
                       map.isDOMAvailable(domId));
            // Identity, not equality: the map must hand back the very object that was added.
            assertTrue("DOM " + domId + " has changed",
                       list[i] == map.getDOM(domId));
        }

        // verify that iterating through the DOMMap works as expected
        //
        boolean[] found = new boolean[list.length];
        for (int i = 0; i < found.length; i++) {
            found[i] = false;
        }

        // Each ID from getDomIDSet may match a listed DOM only once, and the check after the loop
        // requires that all three were seen; IDs not in the list are not failed here.
        Iterator iter = map.getDomIDSet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            assertNotNull("Iterator returned null name", name);

            for (int i = 0; i < list.length; i++) {
                if (name.equals(list[i].getDomID())) {
                    assertFalse("Found multiple instances of " + name,
                                found[i]);

                    found[i] = true;
                }
            }
        }

        for (int i = 0; i < found.length; i++) {
            assertTrue("Didn't find " + list[i].getDomID(), found[i]);
        }

        // verify that removing elements from the DOMMap works as expected
        //
        for (int i = 0; i < list.length; i++) {
            final String domId = list[i].getDomID();

            assertTrue("DOMMap does not contain " + domId,
                       map.containsDOM(domId));

            // Removal is checked with containsDOM only; availability after removal is not
            // asserted.
            map.removeDOM(domId);

            assertFalse("DOM " + domId + " was not removed",
                        map.containsDOM(domId));
        }
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
    static Class domMapTestClass;

    /**
     * Converts ClassNotFoundException to the unchecked NoClassDefFoundError so that suite() needs
     * no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
