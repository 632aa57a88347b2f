package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.MainBoardProduct;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class to gather and manage products for STF runs
 */
public class ProductUtil
{
    private STFRun run;

    /**
     * Create an object which gets and sets product information.
     *
     * @param run current test run
     */
    public ProductUtil(STFRun run)
    {
        this.run = run;
    }

    /**
     * Add a new DOM to the production database
     *
     * @param mainBdHardSerial hardware serial number of DOM
     * @param domTagSerial tag serial number of DOM
     *
     * @throws DOMProdTestException if DOM already exists in database
     * @throws SQLException if there is an error from the database
     */
    public void addDOM(String mainBdHardSerial, String domTagSerial)
        throws DOMProdTestException, SQLException
    {
        // Each method takes its own connection from the run and closes it in finally. Close errors
        // are ignored so they never replace the method's result or exception.
        Connection conn = null;
        try {
            conn = run.getConnection();
            Statement stmt = run.getStatement(conn);
            // The mainboard must already be recorded. If this lookup throws, the exception leaves
            // addDOM and no DOM row is created.
            MainBoardProduct mbProd = new MainBoardProduct(stmt, mainBdHardSerial);
            DOMProduct dProd;
            // The DOMProduct constructor throws when no DOM matches. A caught exception therefore
            // means the DOM is new, and a successful lookup means it is a duplicate.
            try {
                dProd = new DOMProduct(stmt, mbProd);
            } catch (DOMProdTestException dpte) { dProd = null; }
            if (null != dProd) throw new DOMProdTestException("DOM " + domTagSerial + " already exists in database");
            // The new DOM is tied to the mainboard by its id and is credited to the run's
            // laboratory and technician.
            DOMProduct.create(stmt, run.getLaboratory(), run.getTechnician(), mbProd.getId(), domTagSerial);
        } finally {
            if (null != conn) {
                try {
                    conn.close();
                } catch (SQLException se) {
                    // ignore close errors
                }
            }
        }
    }

    /**
     * Add a new mainboard to the production database
     *
     * @param hardSerial hardware serial number of mainboard
     * @param tagSerial tag serial number of mainboard
     *
     * @throws SQLException if there is an error from the database
     * @throws DOMProdTestException if mainboard already exists in database
     */
    public void addMainboard(String hardSerial, String tagSerial)
        throws SQLException, DOMProdTestException
    {
        Connection conn = null;
        try {
            conn = run.getConnection();
            Statement stmt = run.getStatement(conn);
            MainBoardProduct mbProd;
            // The constructor throws when the hardware serial is unknown, so only a failed lookup
            // lets the create go ahead.
            try {
                mbProd = new MainBoardProduct(stmt, hardSerial);
            } catch (DOMProdTestException dpte) {
                mbProd = null;
            }
            if (null != mbProd) throw new DOMProdTestException("Mainboard " + hardSerial + " already exists in database");
            MainBoardProduct.create(stmt, run.getLaboratory(), hardSerial, tagSerial);
        } catch (SQLException se) {
            conn = null;
            throw se;
        } finally {
            if (null != conn) {
                try { conn.close(); } catch (SQLException se) { }
            }
        }
    }

    /**
     * Get the tag serial number for a DOM.
     *
     * @param mainBdHardSerial hardware serial number of DOM
     *
     * @return tag serial number of DOM (<tt>mainBdHardSerial</tt> if missing)
     */
    public String getDOMTagSerial(String mainBdHardSerial)
    {
        Connection conn = null;
        try {
            conn = run.getConnection();
            Statement stmt = run.getStatement(conn);
            // Any failure, including a missing row or a connection error, falls back to the
            // hardware serial passed in.
            return DOMProduct.getTagSerial(stmt, mainBdHardSerial);
        } catch (Exception e) {
            return mainBdHardSerial;
        } finally {
            if (null != conn) {
                try { conn.close(); } catch (SQLException se) { }
            }
        }
    }

	/**
	 * Get the tag serial number for a mainboard
     *
	 * @param hardSerial hardware serial number of mainboard
     *
	 * @return tag serial number of mainboard
     *         (<tt>hardSerial</tt> if missing)
	 */
	public String getMainboardTagSerial(String hardSerial) {
		Connection conn = null;
		try {
			conn = run.getConnection();
			Statement stmt = run.getStatement(conn);
			// Same rule as getDOMTagSerial: any exception returns the hardware serial unchanged.
			return MainBoardProduct.getTagSerial(stmt, hardSerial);
		} catch (Exception e) {
			return hardSerial;
		} finally {
			if (null != conn) {
				try { conn.close(); } catch (SQLException se) { }
			}
		}
	}

    /**
     * See if a DOM is in the production database
     *
     * @param mainBdHardSerial hardware serial number of DOM
     *
     * @return <tt>true</tt> if DOM exists in the database
     */
    public boolean verifyDOMId(String mainBdHardSerial)
        throws SQLException, DOMProdTestException
    {
        Connection conn = null;
        try {
            conn = run.getConnection();
            Statement stmt = run.getStatement(conn);
            // A result of -1 means the serial is unknown. Exceptions are caught below, so a
            // database error also reads as false.
            return (DOMProduct.getId(stmt, mainBdHardSerial) != -1);
        } catch (Exception e) {
            return false;
        } finally {
            if (null != conn) {
                try { conn.close(); } catch (SQLException se) { }
            }
        }
    }

	/**
	 * See if a mainboard is in the production database
     *
	 * @param hardSerial hardware serial number of mainboard
     *
	 * @return <tt>true</tt> if mainboard exists in the database
	 */
	public boolean verifyMainboardId(String hardSerial)
        throws SQLException, DOMProdTestException
    {
		Connection conn = null;
		try {
			conn = run.getConnection();
			Statement stmt = run.getStatement(conn);
			// As in verifyDOMId, both an id of -1 and any exception give false.
			return (MainBoardProduct.getId(stmt, hardSerial) != -1);
		} catch (Exception e) {
            return false;
		} finally {
			if (null != conn) {
				try { conn.close(); } catch (SQLException se) { }
			}
		}
	}

}
