/*
 * Checks DOMSetTable's add, lookup, iteration and removal on the instance returned by
 * DOMSetTable.getInstance(). Every call returns that same instance, so setUp and tearDown clear it
 * to keep entries from other tests out. Each DOMSet is stored under its own getDOMSetName value.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.common.DOMSet;
import icecube.daq.domhub.core.DOMSetTable;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DOMSetTableTest
    extends TestCase
{
    public DOMSetTableTest(String name)
    {
        super(name);
    }

    protected void setUp()
    {
        DOMSetTable.getInstance().clear();
    }

    public static Test suite()
    {
        // Caches the Class object on first call; TestSuite collects the public test methods from
        // it.
        return new TestSuite(domSetTableTestClass == null ? (domSetTableTestClass = classForName("icecube.daq.domhub.core.test.DOMSetTableTest")) : domSetTableTestClass);
    }

    protected void tearDown()
    {
        DOMSetTable.getInstance().clear();
    }

    public void testBasic()
    {
        // Three DOMSets with distinct names, so each one needs its own entry in the table.
        DOMSet[] list = {
            new DOMSet("one"), new DOMSet("two"),
            new DOMSet("three")
        };

        DOMSetTable tbl = DOMSetTable.getInstance();
        assertNotNull("Got null DOMSetTable", tbl);

        // verify that adding elements to the DOMSetTable works as expected
        //
        for (int i = 0; i < list.length; i++) {
            final String name = list[i].getDOMSetName();

            assertFalse("DOMSetTable already contains " + name,
                        tbl.containsDOMSet(name));

            // The key passed in is the set's own name, so later lookups by getDOMSetName find it.
            tbl.addDOMSet(name, list[i]);

            assertTrue("DOMSetTable does not contain " + name,
                       tbl.containsDOMSet(name));
        }

        // verify that all elements were added
        //
        for (int i = 0; i < list.length; i++) {
            final String name = list[i].getDOMSetName();

            assertTrue("DOMSetTable does not contain " + name,
                       tbl.containsDOMSet(name));
            // Identity, not equality: the table must return the very object that was added.
            assertTrue("DOMSet " + name + " has changed",
                       list[i] == tbl.getDOMSet(name));
        }

        // verify that iterating through the DOMSetTable works as expected
        //
        boolean[] found = new boolean[list.length];

        for (int i = 0; i < found.length; i++) {
            found[i] = false;
        }

        // Each name from getDOMSetNames may match a listed set only once, and the loop after this
        // one requires that all three were seen; unlisted names are not failed here.
        Iterator iter = tbl.getDOMSetNames().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            assertNotNull("Iterator returned null name", name);

            for (int i = 0; i < list.length; i++) {
                if (name.equals(list[i].getDOMSetName())) {
                    assertFalse("Found multiple instances of " + name,
                                found[i]);

                    found[i] = true;
                }
            }
        }

        for (int i = 0; i < found.length; i++) {
            assertTrue("Didn't find " + list[i].getDOMSetName(), found[i]);
        }

        // verify that removing elements from the DOMSetTable works as expected
        //
        for (int i = 0; i < list.length; i++) {
            final String name = list[i].getDOMSetName();

            assertTrue("DOMSetTable does not contain " + name,
                       tbl.containsDOMSet(name));

            // After removal, containsDOMSet must report false for that name.
            tbl.removeDOMSet(name);

            assertFalse("DOMSet " + name + " was not removed",
                        tbl.containsDOMSet(name));
        }
    }

    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
    static Class domSetTableTestClass;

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
