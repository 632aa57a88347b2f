package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One input or output parameter of an STF test.
 */
public class STFParameter
    implements Comparable
{
    /** array type, whose maximum value is the array length */
    private static final int ARRAY_TYPE = 6;

    /** database ID */
    private int id = -1;
    /** parameter name */
    private String name;
    /** parameter description */
    private String description;
    /** parameter type (see STFParameterType) */
    private int type;
    /** <tt>true</tt> for an output parameter */
    private boolean isOutput;
    /** default value */
    private String defaultValue;
    /** minimum value */
    private String minValue;
    /** maximum value */
    private String maxValue;

    /**
     * Create an empty parameter description.
     *
     * @param isOutput <tt>true</tt> for an output parameter
     */
    public STFParameter(boolean isOutput)
    {
        this.isOutput = isOutput;
    }

    /**
     * Create a database parameter description.
     *
     * @param id parameter ID
     * @param name parameter name
     * @param description parameter description
     * @param type parameter type
     * @param isOutput <tt>true</tt> for an output parameter
     * @param defaultValue default value
     * @param minValue minimum value
     * @param maxValue maximum value
     */
    STFParameter(int id, String name, String description, int type,
                 boolean isOutput, String defaultValue, String minValue,
                 String maxValue)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.isOutput = isOutput;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Order parameters by name.
     *
     * @param obj other parameter
     *
     * @return the usual comparison result
     */
    public int compareTo(Object obj)
    {
        // Parameters without a name sort before named ones, and two unnamed ones compare equal.
        // Anything other than an STFParameter throws ClassCastException.
        String oName = ((STFParameter) obj).name;
        if (name == null || oName == null) {
            return (name == null ? (oName == null ? 0 : -1) : 1);
        }

        return name.compareTo(oName);
    }

    /**
     * Copy this parameter.
     *
     * @param stmt SQL statement object
     * @param localTypeId local parameter type ID
     * @param testOnly if <tt>true</tt> print changes to stderr
     *
     * @return new parameter object
     *
     * @throws SQLException if there is a problem
     */
    public STFParameter copy(Statement stmt, int localTypeId,
                             boolean testOnly)
        throws SQLException
    {
        // The copy keeps every value except the type, which becomes localTypeId. The description
        // is written as is, even when null.
        final int newId =
            DOMProdTestUtil.addId(stmt, "STFParameter", "stf_param_id",
                                  getColumns(),
                                  getValues(description, localTypeId),
                                  id, Integer.MAX_VALUE, true, testOnly);

        return new STFParameter(newId, name, description, localTypeId,
                                isOutput, defaultValue, minValue, maxValue);
    }

    /**
     * Write this parameter's XML description.
     *
     * @param ps output stream
     * @param indent indentation of this element
     * @param subIndent extra indentation of the enclosed elements
     */
    public void dump(PrintStream ps, String indent, String subIndent)
    {
        final String tag = (isOutput ? "output" : "input") + "Parameter";
        final String inner = indent + subIndent;

        ps.println(indent + "<" + tag + ">");
        ps.println(inner + "<name>" + STFTest.escapeXML(name) + "</name>");
        if (description != null) {
            ps.println(inner + "<description>" +
                       STFTest.escapeXML(description) + "</description>");
        }

        StringBuffer buf = new StringBuffer(inner);
        buf.append('<').append(STFParameterType.getName(type));
        // For the array type only the length is written, taken from maxValue; the default and
        // minimum are not written.
        if (type == ARRAY_TYPE) {
            addAttribute(buf, "length", maxValue);
        } else {
            addAttribute(buf, "default", defaultValue);
            addAttribute(buf, "minValue", minValue);
            addAttribute(buf, "maxValue", maxValue);
        }
        buf.append("/>");
        ps.println(buf.toString());

        ps.println(indent + "</" + tag + ">");
    }

    /**
     * Add an XML attribute if it has a value.
     *
     * @param buf XML text
     * @param attr attribute name
     * @param val attribute value (may be <tt>null</tt>)
     */
    private static final void addAttribute(StringBuffer buf, String attr,
                                           String val)
    {
        // Null values are left out entirely. For example, "default" with "5" appends default="5",
        // but a null value appends nothing.
        if (val != null) {
            buf.append(' ').append(attr).append("=\"");
            buf.append(STFTest.escapeXML(val));
            buf.append('"');
        }
    }

    /**
     * Get the names of the columns written by addId.
     *
     * @return column names
     */
    private static final String[] getColumns()
    {
        // Order must match getValues.
        return new String[] {
            "name",
            "description",
            "stf_paramtype_id",
            "is_output",
            "default_value",
            "min_value",
            "max_value",
        };
    }

    /**
     * Get default value.
     *
     * @return default value
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Get parameter description.
     *
     * @return description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get parameter ID.
     *
     * @return ID (-1 if the parameter has not been saved)
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get parameter ID, adding the parameter to the database
     * if it is not found.
     *
     * @param stmt SQL statement object
     * @param lab laboratory information
     *
     * @return parameter ID
     *
     * @throws DOMProdTestException if the name or type is not set
     * @throws SQLException if there is a problem
     */
    public int getId(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        // Once an ID is known it is returned without touching the database.
        if (id >= 0) {
            return id;
        }

        if (name == null) {
            throw new DOMProdTestException("Parameter name is not set");
        }
        // Zero is taken to mean no type was set.
        if (type == 0) {
            throw new DOMProdTestException("Parameter type is not set");
        }

        final String[] cols = new String[] {
            "name",
            "stf_paramtype_id",
            "is_output",
            "default_value",
            "min_value",
            "max_value",
        };
        final Object[] vals = new Object[] {
            name,
            new Integer(type),
            Boolean.valueOf(isOutput),
            defaultValue,
            minValue,
            maxValue,
        };

        // The lookup matches on every column except description, so an existing row with a
        // different description is reused.
        id = DOMProdTestUtil.getIdInternal(stmt, "STFParameter",
                                           "stf_param_id", cols, vals);
        if (id == DOMProdTestUtil.ILLEGAL_ID) {
            // When nothing matches, the new row gets an ID from the laboratory's block, and a null
            // description is stored as an empty string.
            id = DOMProdTestUtil.addId(stmt, "STFParameter", "stf_param_id",
                                       getColumns(),
                                       getValues(description == null ? "" :
                                                 description, type),
                                       lab.getMinimumId(),
                                       lab.getMaximumId());
        }

        return id;
    }

    /**
     * Get maximum value.
     *
     * @return maximum value
     */
    public String getMaxValue()
    {
        return maxValue;
    }

    /**
     * Get minimum value.
     *
     * @return minimum value
     */
    public String getMinValue()
    {
        return minValue;
    }

    /**
     * Get parameter name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get parameter type.
     *
     * @return type (see STFParameterType)
     */
    public int getType()
    {
        return type;
    }

    /**
     * Get the values written by addId.
     *
     * @param descr description
     * @param typeId parameter type ID
     *
     * @return column values
     */
    private Object[] getValues(String descr, int typeId)
    {
        // Order must match getColumns.
        return new Object[] {
            name,
            descr,
            new Integer(typeId),
            Boolean.valueOf(isOutput),
            defaultValue,
            minValue,
            maxValue,
        };
    }

    /**
     * Is this an output parameter?
     *
     * @return <tt>true</tt> for an output parameter
     */
    public boolean isOutput()
    {
        return isOutput;
    }

    /**
     * Get list of all parameters in this database.
     *
     * @param stmt SQL statement object
     *
     * @return array of all parameters
     *
     * @throws SQLException if a database access error occurs
     */
    public static final STFParameter[] list(Statement stmt)
        throws SQLException
    {
        // Sorted by name, then by type ID for parameters sharing a name.
        final String qStr = "select stf_param_id,name,description," +
            "stf_paramtype_id,is_output,default_value,min_value,max_value" +
            " from STFParameter order by name,stf_paramtype_id";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            list.add(new STFParameter(rs.getInt(1), rs.getString(2),
                                      rs.getString(3), rs.getInt(4),
                                      rs.getBoolean(5), rs.getString(6),
                                      rs.getString(7), rs.getString(8)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        STFParameter[] array = new STFParameter[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Set default value.
     *
     * @param str default value
     */
    public void setDefaultValue(String str)
    {
        defaultValue = str;
    }

    /**
     * Set parameter description.
     *
     * @param str description
     */
    public void setDescription(String str)
    {
        description = str;
    }

    /**
     * Set maximum value.
     *
     * @param str maximum value
     */
    public void setMaxValue(String str)
    {
        maxValue = str;
    }

    /**
     * Set minimum value.
     *
     * @param str minimum value
     */
    public void setMinValue(String str)
    {
        minValue = str;
    }

    /**
     * Set parameter name.
     *
     * @param str name
     */
    public void setName(String str)
    {
        name = str;
    }

    /**
     * Set parameter type.
     *
     * @param type type (see STFParameterType)
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Update the parameter entry that corresponds to this object.
     *
     * @param stmt SQL statement object
     * @param newDesc new description
     * @param newType new parameter type ID
     * @param newDflt new default value
     * @param newMin new minimum value
     * @param newMax new maximum value
     * @param testOnly if <tt>true</tt> print changes to stderr
     *
     * @throws SQLException if the update failed
     */
    public void update(Statement stmt, String newDesc, int newType,
                       String newDflt, String newMin, String newMax,
                       boolean testOnly)
        throws SQLException
    {
        final String uStr = "update STFParameter set description=?" +
            ",stf_paramtype_id=?,default_value=?,min_value=?,max_value=?" +
            " where stf_param_id=?";
        final Object[] vals = new Object[] {
            newDesc, new Integer(newType), newDflt, newMin, newMax,
            new Integer(id),
        };

        // In test mode the SQL and values are only printed, yet the fields below still change, so
        // the object shows the intended values.
        if (testOnly) {
            System.err.println("SQL: " + uStr + " " +
                               Arrays.asList(vals));
        } else {
            final int rows = DOMProdTestUtil.executeUpdate(stmt, uStr, vals);
            // Throws before any field changes, so a failed update leaves the object as it was.
            if (rows != 1) {
                throw new SQLException("Expected to update 1 row, not " +
                                       rows);
            }
        }

        description = newDesc;
        type = newType;
        defaultValue = newDflt;
        minValue = newMin;
        maxValue = newMax;
    }

    /**
     * Get a string description of this object.
     *
     * @return string description
     */
    public String toString()
    {
        // e.g. an unsaved input parameter named gain prints as "in:gain#-1[" plus the type name
        // and "]".
        return (isOutput ? "out:" : "in:") + name + "#" + id + "[" +
            STFParameterType.getName(type) + "]";
    }
}
