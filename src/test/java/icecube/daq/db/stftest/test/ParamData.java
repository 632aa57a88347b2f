/*
 * Plain holder for one parameter's id, name, value, type code and input/output flag; the
 * constructor only copies its arguments into fields.
 */
package icecube.daq.db.stftest.test;

/**
 * Parameter data.
 */
class ParamData
{
    int id;
    String name;
    String value;
    int type;
    boolean isOutput;

    ParamData(int id, String name, String value, int type, boolean isOutput)
    {
        this.id       = id;
        this.name     = name;
        this.value    = value;
        this.type     = type;
        this.isOutput = isOutput;
    }
}
