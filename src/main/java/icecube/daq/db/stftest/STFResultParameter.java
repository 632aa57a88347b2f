package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A parameter value saved with an STF result.
 */
public class STFResultParameter
{
    /** array type */
    private static final int ARRAY_TYPE = 6;

    /** parameter name */
    private String name;
    /** parameter type (see STFParameterType) */
    private int type;
    /** <tt>true</tt> for an output parameter */
    private boolean isOutput;
    /** values (one for a scalar) */
    private ArrayList values = new ArrayList();

    /**
     * Create a result parameter.
     *
     * @param name parameter name
     * @param type parameter type
     * @param isOutput <tt>true</tt> for an output parameter
     */
    private STFResultParameter(String name, int type, boolean isOutput)
    {
        this.name = name;
        this.type = type;
        this.isOutput = isOutput;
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
     * Get the value of a scalar parameter.
     *
     * @return value
     *
     * @throws DOMProdTestException if this is an array
     */
    public String getValue()
        throws DOMProdTestException
    {
        // A type-6 parameter counts as an array even with a single value, so this throws for it.
        if (isArray()) {
            throw new DOMProdTestException("Parameter " + name +
                                           " is an array");
        }

        // Every parameter built by list gets its first value from the same row that creates it, so
        // index 0 always exists.
        return (String) values.get(0);
    }

    /**
     * Get the values of an array parameter.
     *
     * @return iterator of String values
     *
     * @throws DOMProdTestException if this is a scalar
     */
    public Iterator getValues()
        throws DOMProdTestException
    {
        if (!isArray()) {
            throw new DOMProdTestException("Parameter " + name +
                                           " is not an array");
        }

        return values.iterator();
    }

    /**
     * Is this an array parameter?
     *
     * @return <tt>true</tt> for an array
     */
    private boolean isArray()
    {
        // A scalar type saved with several rows is also treated as an array.
        return type == ARRAY_TYPE || values.size() > 1;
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
     * List the parameters saved with a result.
     *
     * @param stmt SQL statement object
     * @param resultId result ID
     *
     * @return iterator of STFResultParameter objects
     *
     * @throws SQLException if there is a problem
     */
    public static final Iterator list(Statement stmt, int resultId)
        throws SQLException
    {
        final String qStr =
            "select p.name,p.stf_paramtype_id,p.is_output,rp.value" +
            " from STFResultParameter rp,STFParameter p" +
            " where rp.stf_result_id=? and rp.stf_param_id=p.stf_param_id" +
            " order by rp.stf_result_id,rp.stf_param_id,rp.value_index";

        ArrayList list = new ArrayList();

        PreparedStatement ps =
            DOMProdTestUtil.prepare(stmt, qStr,
                                    new Object[] { new Integer(resultId) });
        try {
            ResultSet rs = ps.executeQuery();
            try {
                STFResultParameter param = null;
                while (rs.next()) {
                    final String pName = rs.getString(1);

                    // array elements come in consecutive rows
                    if (param == null || !param.name.equals(pName)) {
                        // Type and output flag are taken from the first row of each group.
                        param = new STFResultParameter(pName, rs.getInt(2),
                                                       rs.getBoolean(3));
                        list.add(param);
                    }

                    // A null value from the database is kept as a null element.
                    param.values.add(rs.getString(4));
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }

        return list.iterator();
    }
}
