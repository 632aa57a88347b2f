package icecube.daq.db.domprodtest.test;

/**
 * Collect bogus data to check whether they are rejected by the get method.
 * The following fields are collected:
 * table name, ID field name, column names, values to pass
 * to <tt>get()</tt>, expected ID mininum, expected ID maximum,
 * lock flag and the exception message.
 *
 */
class BogusGetData
	extends BogusAddData
{
	/**
	 * needLock tells the test whether the rejected get() is expected to lock the table.
	 */
	private boolean needLock;

	BogusGetData(String tblName, String idName, String[] cols,
				 Object[] vals, int idMin, int idMax, String exceptMsg)
	{
		// The shorter constructor defaults needLock to true.
		this(tblName, idName, cols, vals, idMin, idMax, exceptMsg, true);
	}

	BogusGetData(String tblName, String idName, String[] cols,
				 Object[] vals, int idMin, int idMax, String exceptMsg,
				 boolean needLock)
	{
		super(tblName, idName, cols, vals, idMin, idMax, exceptMsg);

		this.needLock = needLock;
	}

	boolean isLockNeeded()
	{
		return needLock;
	}
}
