/*
 * Renders one fake STF parameter as an XML fragment for the test input. The constructor stores its
 * arguments, and toString builds the element from them: the wrapper is inputParameter or
 * outputParameter, description is optional, and the type element carries only the default,
 * maxValue and minValue attributes that are non-null.
 */
package icecube.daq.db.stftest.test;

import icecube.daq.db.stftest.STFParameterType;

/**
 * Fake parameter.
 */
class MockParameter
{
    String name;
    String description;
    int type;
    boolean isOutput;
    String defaultVal;
    String minVal;
    String maxVal;

    MockParameter(String name, String description, int type, boolean isOutput,
                  String defaultVal, String minVal, String maxVal)
    {
        this.name        = name;
        this.description = description;
        this.type        = type;
        this.isOutput    = isOutput;
        this.defaultVal  = defaultVal;
        this.minVal      = minVal;
        this.maxVal      = maxVal;
    }

    public String toString()
    {
        // isOutput true gives "outputParameter", false gives "inputParameter"; the same tag both
        // opens and closes the fragment.
        final String dir = (isOutput ? "out" : "in") + "putParameter";

        StringBuffer buf = new StringBuffer();
        buf.append('<');
        buf.append(dir);
        buf.append("><name>");
        buf.append(name);
        // The trailing '<' opens whichever element comes next, either description or the type
        // element, which is why the description block also ends with '<'.
        buf.append("</name><");

        if (description != null) {
            buf.append("description>");
            buf.append(description);
            buf.append("</description><");
        }

        // Example: name "x", no description, a type whose name is T, default "1" and no bounds
        // gives <inputParameter><name>x</name><T default="1"/></inputParameter>.
        buf.append(STFParameterType.getName(type));

        if (defaultVal != null) {
            buf.append(" default=\"");
            buf.append(defaultVal);
            buf.append('"');
        }

        if (maxVal != null) {
            buf.append(" maxValue=\"");
            buf.append(maxVal);
            buf.append('"');
        }

        if (minVal != null) {
            buf.append(" minValue=\"");
            buf.append(minVal);
            buf.append('"');
        }

        buf.append("/></");
        buf.append(dir);
        buf.append('>');

        return buf.toString();
    }
}
