package icecube.daq.db.domprodtest;

import java.util.Enumeration;
import java.util.Properties;

/**
 * DOM Production Testing database access information.
 */
class DOMProdTestInfo
    extends DBConnectionInfo
{
    /** Property used to specify JDBC driver. */
    protected static final String PROP_DRIVER = "database.domprodtest.driver";
    /** Property used to specify database URL. */
    protected static final String PROP_URL = "database.domprodtest.url";
    /** Property used to specify database user. */
    protected static final String PROP_USER = "database.domprodtest.user";
    /** Property used to specify database password. */
    protected static final String PROP_PASSWORD =
        "database.domprodtest.password";
    /** Property used to specify number of idle seconds for connections. */
    protected static final String PROP_IDLESECS =
        "database.domprodtest.idlesecs";
    /**
     * Variant names of number of idle seconds for connections.
     */
    protected final static String[] IDLE_SECOND_NAMES = {
        "database.domprodtest.idlesecs",
        "database.domprodtest.idleSeconds",
        "database.domprodtest.idleseconds",
        "database.domprodtest.idleSecs",
    };

    /**
     * Check the properties associated with this database.
     *
     * @param props properties to be checked
     *
     * @throws DOMProdTestException if there is a problem with
     *                         any of the entries
     */
    void checkProperties(Properties props) throws DOMProdTestException
    {
        // A null property set counts as having nothing to compare and never throws.
        if (props == null) return;

        // Stays true only while every driver, URL, user and password entry equals the value
        // already held; idle-seconds entries are only checked for being numeric.
        boolean unchanged = true;

        for (Enumeration pEnum = props.propertyNames();
             pEnum.hasMoreElements(); ) {
            final String pName = (String) pEnum.nextElement();
            final String pValue = props.getProperty(pName);

            boolean found = false;
            // Idle-seconds names match any variant, ignoring case; a non-numeric value throws at
            // once, before the remaining entries are compared.
            for (int i = 0; !found && i < IDLE_SECOND_NAMES.length; i++) {
                if (pName.equalsIgnoreCase(IDLE_SECOND_NAMES[i])) {
                    try {
                        Long.parseLong(pValue);
                        found = true;
                    } catch (NumberFormatException nfe) {
                        throw new DOMProdTestException("Bad " + pName +
                                           " value \"" + pValue + "\": " +
                                           nfe.getMessage());
                    }
                }
            }

            if (!found) {
                String goodVal;
                if (pName.equalsIgnoreCase(PROP_DRIVER)) {
                    goodVal = getDriver();
                } else if (pName.equalsIgnoreCase(PROP_URL)) {
                    goodVal = getURL();
                } else if (pName.equalsIgnoreCase(PROP_USER)) {
                    goodVal = getUser();
                } else if (pName.equalsIgnoreCase(PROP_PASSWORD)) {
                    goodVal = getPassword();
                } else {
                    // Names that are neither an idle-seconds variant nor a connection property are
                    // ignored.
                    continue;
                }

                // Null on exactly one side counts as a change; null on both sides counts as equal.
                if (pValue == null || goodVal == null) {
                    if (pValue == null && goodVal == null) {
                        continue;
                    }

                    unchanged = false;
                } else {
                    unchanged &= pValue.equals(goodVal);
                }
            }
        }

        // Thrown only after every entry is scanned, if any connection value differs from the one
        // already held.
        if (!unchanged) {
            throw new DOMProdTestException("DOMProdTest database" +
                               " has already been initialized");
        }
    }

    /**
     * Load the runtime properties.
     *
     * @param props properties to be loaded
     * @throws DOMProdTestException if there is a problem with
     *                              any of the entries
     */
    void loadProperties(Properties props) throws DOMProdTestException
    {
        // Unlike checkProperties, props must not be null here.
        for (Enumeration pEnum = props.propertyNames();
             pEnum.hasMoreElements(); ) {
            final String pName = (String) pEnum.nextElement();

            // Names match ignoring case, so if two spellings of one property are present, the one
            // enumerated last wins.
            if (pName.equalsIgnoreCase(PROP_DRIVER)) {
                setDriver(props.getProperty(pName));
                continue;
            } else if (pName.equalsIgnoreCase(PROP_URL)) {
                setURL(props.getProperty(pName));
                continue;
            } else if (pName.equalsIgnoreCase(PROP_USER)) {
                setUser(props.getProperty(pName));
                continue;
            } else if (pName.equalsIgnoreCase(PROP_PASSWORD)) {
                setPassword(props.getProperty(pName));
                continue;
            }

            boolean found = false;
            for (int i = 0; !found && i < IDLE_SECOND_NAMES.length; i++) {
                if (pName.equalsIgnoreCase(IDLE_SECOND_NAMES[i])) {
                    String str = props.getProperty(pName);
                    try {
                        found = true;
                    } catch (NumberFormatException nfe) {
                        throw new DOMProdTestException("Bad " + pName +
                                           " value \"" + str + "\": " +
                                           nfe.getMessage());
                    }
                }
            }
        }
    }
}
