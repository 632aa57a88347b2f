package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.domprodtest.Technician;

import java.sql.SQLException;

/**
 * Fake data for unit tests.
 */
public abstract class FakeUtil
{
    /**
     * ID of fake DAQ laboratory.
     */
    public static final int LAB_ID = 100;

    /**
     * ID of fake main board product type.
     */
    public static final int MAINBD_TYPE_ID = LAB_ID + 1;

    /**
     * ID of fake DOM product type.
     */
    public static final int DOM_TYPE_ID = LAB_ID + 2;

    /**
     * ID of fake technician.
     */
    public static final int TECH_ID = LAB_ID + 3;

    /**
     * Create fake lab object.
     *
     * @param stmt statement used to create the fake lab
     *
     * @return fake lab
     */
    public static final Laboratory fakeLab(MockStatement stmt)
        throws DOMProdTestException
    {
        // The default ID range is 210 to 1234.
        return fakeLab(stmt, LAB_ID, LAB_ID + 110, LAB_ID + 1134);
    }

    /**
     * Create fake lab object.
     *
     * @param stmt statement used to create the fake lab
     * @param id fake lab ID
     * @param idMin minimum lab ID
     * @param idMax maximum lab ID
     *
     * @return fake lab
     */
    public static final Laboratory fakeLab(MockStatement stmt, int id,
                                           int idMin, int idMax)
        throws DOMProdTestException
    {
        // IDs must be positive and idMax strictly above idMin, so the range always covers at least
        // two IDs.
        if (idMin <= 0) {
            throw new DOMProdTestException("Bad minimum ID " + idMin);
        }

        if (idMax <= idMin) {
            throw new DOMProdTestException("Bad maximum ID " + idMax);
        }

        // The expected text takes its name from Laboratory.getHostName(), so it follows whatever
        // host runs the tests.
        String goodHost = Laboratory.getHostName();
        StringBuffer qrySB = new StringBuffer();
        qrySB.append("select lab_id,abbreviation,`offset`,`range` from ");
        qrySB.append("Laboratory where name='").append(goodHost).append("'");
        String qry = qrySB.toString();

        // The row values follow the select columns: lab_id, abbreviation, offset, range. Range is
        // an inclusive count, idMax - idMin + 1. For the defaults that is 1234 - 210 + 1 = 1025.
        stmt.addExpectedQuery(qry, "FakeLab",
                              new Object[] { new Integer(id), "X",
                                             new Integer(idMin),
                                             new Integer(idMax - idMin + 1) });

        return new Laboratory(stmt);
    }

    /**
     * Create fake product type.
     *
     * @param stmt statement used to create the fake product type
     * @param id fake product type ID
     * @param name fake product name
     * @param keyName fake product key name
     *
     * @return fake product type
     */
    public static final ProductType fakeProdType(MockStatement stmt, int id,
                                                 String name, String keyName)
        throws DOMProdTestException
    {
        // Static state is reset first so that list() reads the single type queued below.
        ProductType.clearStatic();

        MockSQLUtil.addProductTypeList(stmt, "Fake", id, new String[] { name },
                                       new String[] { keyName });

        ProductType[] typeList;
        try {
            typeList = ProductType.list(stmt);
        } catch (SQLException se) {
            // Callers handle only DOMProdTestException, so the SQL failure is wrapped.
            throw new DOMProdTestException(se);
        }

        // One name was queued, so anything other than exactly one type is an error.
        if (typeList == null || typeList.length != 1) {
            throw new DOMProdTestException("Unexpected ProductType list");
        }

        return typeList[0];
    }

    /**
     * Create fake technician.
     *
     * @param stmt statement used to create the fake technician
     * @param lab fake laboratory
     *
     * @return fake technician
     */
    public static final Technician fakeTech(MockStatement stmt, Laboratory lab)
        throws DOMProdTestException
    {
        return fakeTech(stmt, lab, TECH_ID, "foo");
    }

    /**
     * Create fake technician.
     *
     * @param stmt statement used to create the fake technician
     * @param lab fake laboratory
     * @param id fake technician ID
     * @param userName fake technician user name
     *
     * @return fake technician
     */
    public static final Technician fakeTech(MockStatement stmt, Laboratory lab,
                                            int id, String userName)
        throws DOMProdTestException
    {
        StringBuffer qrySB = new StringBuffer();
        // userName is placed inside single quotes as it is, and must match the text Technician
        // sends.
        qrySB.append("select tech_id from Technician where name='");
        qrySB.append(userName).append("' and lab_id=").append(lab.getId());
        String qry = qrySB.toString();

        stmt.addExpectedQuery(qry, "FakeTech", new Object[] { new Integer(id) });

        return new Technician(stmt, lab, userName);
    }
}
