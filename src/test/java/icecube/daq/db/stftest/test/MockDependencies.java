package icecube.daq.db.stftest.test;

/**
 * The collection of fpgaDependency elements read from a test XML file.
 */
class MockDependencies
{
    private String[] names;
    private boolean found[];

    MockDependencies(String[] list)
    {
        // Copies the caller's array, so later changes to it do not alter the names. found holds
        // one flag per name, at the same index.
        names = new String[list.length];
        System.arraycopy(list, 0, names, 0, list.length);

        found = new boolean[list.length];
        // Every dependency starts out unfound.
        resetFound();
    }

    /**
     * How many fpgaDependency entries are defined for this test?
     *
     * @return number of dependencies
     */
    int getNumberOfDependencies()
    {
        return names.length;
    }

    /**
     * Is at least one of the dependencies not found?
     *
     * @return <tt>true</tt> if at least one dependency is missing.
     */
    boolean hasMissing()
    {
        // With no dependencies the loop never runs, so this returns false.
        for (int i = 0; i < found.length; i++) {
            if (!found[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mark this name as having been "found".
     *
     * @param name
     *
     * @return <tt>true</tt> if <tt>name</tt> was found in the list
     */
    boolean markFound(String name)
    {
        for (int i = 0; i < names.length; i++) {
            // Matching ignores case and stops at the first hit. A duplicate name later in the list
            // is never marked, so hasMissing stays true.
            if (names[i].equalsIgnoreCase(name)) {
                found[i] = true;
                return true;
            }
        }

        // Unknown names leave every flag unchanged.
        return false;
    }

    /**
     * Reset the "found" array, so tests can be repeated.
     */
    void resetFound()
    {
        for (int i = 0; i < found.length; i++) {
            found[i] = false;
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("<fpgaDependencies>");

        for (int i = 0; i < names.length; i++) {
            buf.append('<');
            buf.append(names[i]);
            buf.append("/>");
        }

        buf.append("</fpgaDependencies>");
        return buf.toString();
    }
}
