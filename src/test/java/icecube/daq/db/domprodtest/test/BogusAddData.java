package icecube.daq.db.domprodtest.test;

/**
 * Collect bogus data to check whether they are rejected by the add method.
 * The following fields are collected:
 * table name, ID field name, column names, values to pass
 * to <tt>add()</tt>, expected ID mininum, expected ID maximum,
 * and the exception message.
 *
 */
class BogusAddData
{
	/**
	 * This class only holds values: the getters return the very arrays passed to the constructor,
	 * without copying them.
	 */
	private String tblName;
	private String idName;
	private String[] cols;
	private Object[] vals;
	/**
	 * idMin and idMax are the lower and upper bounds expected for the ID on a rejected add().
	 */
	private int idMin;
	private int idMax;

	/**
	 * This is the exception message the bogus input is expected to produce.
	 */
	private String exceptMsg;

	BogusAddData(String tblName, String idName, String[] cols,
				 Object[] vals, int idMin, int idMax, String exceptMsg)
	{
		this.tblName = tblName;
		this.idName = idName;
		this.cols = cols;
		this.vals = vals;
		this.idMin = idMin;
		this.idMax = idMax;

		this.exceptMsg = exceptMsg;
	}

	String getTableName()
	{
		return tblName;
	}

	String getIDName()
	{
		return idName;
	}

	String[] getColumns()
	{
		return cols;
	}

	Object[] getValues()
	{
		return vals;
	}

	int getIDMinimum()
	{
		return idMin;
	}

	int getIDMaximum()
	{
		return idMax;
	}

	String getExceptionMsg()
	{
		return exceptMsg;
	}
}
