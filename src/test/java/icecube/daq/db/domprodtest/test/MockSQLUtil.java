package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.Timestamp;

/**
 * Utility methods for configuring mock SQL statements.
 */
public class MockSQLUtil
{
    /**
     * Add a row to be returned by a Assembly query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param id ID number of the Assembly entry
     * @param prodId ID of an assembled product
     * @param techId ID of the technician who assembled the product
     * @param dateTime date/timestamp of assembly
     * @param comments assembly comments
     * @param lab laboratory where assembly took place
     */
    public static final void addAssemblyCopy(MockStatement stmt, int id,
                                             int prodId, int techId,
                                             Timestamp dateTime,
                                             String comments,
                                             Laboratory lab)
    {
        // This passes the same value for both IDs, which takes the branch where the original ID is
        // free.
        addAssemblyCopy(stmt, id, id, prodId, techId, dateTime, comments, lab);
    }

    /**
     * Add a row to be returned by a Assembly query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param oldId original ID number of the Assembly entry
     * @param newId new ID number of the Assembly entry
     * @param prodId ID of an assembled product
     * @param techId ID of the technician who assembled the product
     * @param dateTime date/timestamp of assembly
     * @param comments assembly comments
     * @param lab laboratory where assembly took place
     */
    public static final void addAssemblyCopy(MockStatement stmt, int oldId,
                                             int newId, int prodId, int techId,
                                             Timestamp dateTime,
                                             String comments, Laboratory lab)
    {
        // Each expectation added here must line up with the statements the code under test runs,
        // in the same order. That is why the table lock comes first and the unlock comes last.
        stmt.addExpectedUpdate("lock tables Assembly write", 1);

        final String exactQry = "select max(assem_id) from Assembly" +
            " where assem_id>=" + oldId + " and assem_id<=" + oldId;

        // When both IDs are equal, the exact-ID probe returns no row, meaning the original ID is
        // free and is reused as is.
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "AssemExact", null);
        } else {
            // Returning oldId says the original ID is already in use, so a second search for the
            // highest ID within the laboratory's range is expected.
            stmt.addExpectedQuery(exactQry, "AssemNotExact",
                                  new Object[] {
                                      new Integer(oldId),
                                  });

            // The upper bound comes from the laboratory, so the ID search stays inside that lab's
            // block of IDs.
            final String qry = "select max(assem_id) from Assembly" +
                " where assem_id>=" + oldId + " and assem_id<=" +
                lab.getMaximumId();

            // A maximum of newId - 1 makes the next ID handed out exactly newId. For example, with
            // oldId 5 and newId 9, the search reports 8 and the insert uses 9.
            stmt.addExpectedQuery(qry, "AssemMaxId",
                                  new Object[] {
                                      new Integer(newId - 1),
                                  });
        }

        // The timestamp goes in as its toString() text, quoted, so the expected string must match
        // how the code under test formats it.
        final String ins = "insert into Assembly" +
            "(assem_id,prod_id,tech_id,datetime,comments)" +
            "values(" + newId + "," + prodId + "," + techId + "," +
            DOMProdTestUtil.quoteString(dateTime.toString()) + "," +
            DOMProdTestUtil.quoteString(comments) + ")";

        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Add all rows which will be returned by a Assembly query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param baseId starting ID for auto-generated Assembly IDs
     * @param prodIdList list of assembled products
     * @param techIdList list of IDs of technicians who assembled
     *                   the products
     * @param dateTimeList list of Assembly date/timestamps
     * @param commentsList list of Assembly comments
     */
    public static final void
        addAssemblyList(MockStatement stmt, String queryName,
                        int baseId, int[] prodIdList,
                        int[] techIdList, Timestamp[] dateTimeList,
                        String[] commentsList)
    {
        final String sel = "select assem_id,prod_id,tech_id,datetime," +
            "comments from Assembly order by datetime";

        final String resultName = queryName + "AssemList";

        // A null product list makes the query expected to return a null result. An empty array
        // instead yields a result set with no rows.
        if (prodIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            char[] abbrArray = new char[1];
            Object[] objs = new Object[5];
            // The parallel arrays are indexed together and must each be at least as long as
            // prodIdList. Generated IDs run baseId, baseId+1, and so on, in list order.
            for (int i = 0; i < prodIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(prodIdList[i]);
                objs[2] = new Integer(techIdList[i]);
                objs[3] = dateTimeList[i];
                objs[4] = commentsList[i];
                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add the expected insert of an AssemblyProduct row.
     *
     * @param stmt mock SQL statement
     * @param assemId Assembly.assem_id
     * @param prodId Assembly.prod_id
     */
    public static final void
        addAssemblyProductCopy(MockStatement stmt, int assemId, int prodId)
    {
        final String ins = "insert into AssemblyProduct" +
            "(assem_id,prod_id)values(" + assemId + "," + prodId + ")";

        // Each call expects exactly one inserted row, with no lock or ID probe around it.
        stmt.addExpectedUpdate(ins, 1);
    }

    /**
     * Add all rows which will be returned by a AssemblyProduct query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param assemIdList list of assembly IDs
     * @param prodIdList list of assembled products
     */
    public static final void
        addAssemblyProductList(MockStatement stmt, String queryName,
                               int[] assemIdList, int[] prodIdList)
    {
        final String sel = "select assem_id,prod_id from AssemblyProduct" +
            " order by assem_id,prod_id";

        final String resultName = queryName + "APList";

        // A null product list expects a null result. Otherwise assemIdList must be at least as
        // long as prodIdList.
        if (prodIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            char[] abbrArray = new char[1];
            Object[] objs = new Object[5];
            for (int i = 0; i < prodIdList.length; i++) {
                objs[0] = new Integer(assemIdList[i]);
                objs[1] = new Integer(prodIdList[i]);
                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add a row to be returned by a Assembly UPDATE.
     *
     * @param stmt mock SQL statement
     * @param assemId Assembly.assem_id
     * @param techId Assembly.tech_id
     * @param dateTime Assembly.datetime
     * @param comments Assembly.comments
     */
    public static final void addAssemblyUpdate(MockStatement stmt, int assemId,
                                               int techId,
                                               Timestamp dateTime,
                                               String comments)
    {
        // The expected update text must match exactly, including quoting of the timestamp's
        // toString() and the comments, and the absence of spaces after commas.
        final String upd = "update Assembly set tech_id=" + techId +
            ",datetime=" + DOMProdTestUtil.quoteString(dateTime.toString()) +
            ",comments=" + DOMProdTestUtil.quoteString(comments) +
            " where assem_id=" + assemId;

        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Add a row to be returned by a BenchMachineJig query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param id ID of the BenchmachineJig entry
     * @param typeId Prodtype ID
     * @param lab laboratory for this BenchMachineJig
     * @param name bench machine/jig name
     */
    public static final void
        addBenchMachineJigCopy(MockStatement stmt, int id, int typeId,
                               Laboratory lab, String name)
    {
        // This passes the same value for both IDs, so the original ID is expected to be kept.
        addBenchMachineJigCopy(stmt, id, id, typeId, lab, name);
    }

    /**
     * Add a row to be returned by a BenchMachineJig query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param oldId original ID of the BenchmachineJig entry
     * @param newId new ID of the BenchmachineJig entry
     * @param typeId Prodtype ID
     * @param lab laboratory for this BenchMachineJig
     * @param name bench machine/jig name
     */
    public static final void
        addBenchMachineJigCopy(MockStatement stmt, int oldId, int newId,
                               int typeId, Laboratory lab, String name)
    {
        // This follows the same lock, probe, insert, unlock sequence as addAssemblyCopy, with
        // BenchMachineJig column names.
        stmt.addExpectedUpdate("lock tables BenchMachineJig write", 1);

        final String exactQry = "select max(bmj_id) from BenchMachineJig" +
            " where bmj_id>=" + oldId + " and bmj_id<=" + oldId;

        // A null probe result means oldId is free and is used unchanged in the insert.
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "BMJExactId", null);
        } else {
            stmt.addExpectedQuery(exactQry, "BMJNotExact",
                                  new Object[] {
                                      new Integer(oldId),
                                  });

            final String qry = "select max(bmj_id) from BenchMachineJig" +
                " where bmj_id>=" + oldId +
                " and bmj_id<=" + lab.getMaximumId();

            // newId - 1 is reported as the highest used ID within the lab's range, so newId
            // becomes the next ID.
            stmt.addExpectedQuery(qry, "BMJMaxId",
                                  new Object[] {
                                      new Integer(newId - 1),
                                  });
        }

        // The lab ID is written into the row, so the Laboratory passed in must be the one the code
        // under test uses.
        final String ins = "insert into BenchMachineJig" +
            "(bmj_id,prodtype_id,lab_id,name)values(" + newId + "," +
            typeId + "," + lab.getId() + "," + DOMProdTestUtil.quoteString(name) + ")";

        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Add all rows which will be returned by a BenchMachineJig query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param baseId starting ID for auto-generated BenchMachineJig IDs
     * @param prodTypeIdList list of BenchMachineJig prodtype IDs
     * @param labIdList list of lab IDs
     * @param nameList list of bench machine/jig names
     */
    public static final void
        addBenchMachineJigList(MockStatement stmt, String queryName, int baseId,
                               int[] prodTypeIdList, int[] labIdList,
                               String[] nameList)
    {
        final String sel = "select bmj_id,prodtype_id,lab_id,name" +
            " from BenchMachineJig order by prodtype_id,lab_id,name";

        final String resultName = queryName + "BMJList";

        // A null type list expects a null result. The other arrays are read at the same index and
        // must be at least as long.
        if (prodTypeIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[4];
            // IDs are generated from baseId upward in array order. Rows are added in the order
            // given, not sorted as the SQL says.
            for (int i = 0; i < prodTypeIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(prodTypeIdList[i]);
                objs[2] = new Integer(labIdList[i]);
                objs[3] = nameList[i];
                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add a row for a BenchMachineJig UPDATE.
     *
     * @param stmt mock SQL statement
     * @param bmjId BenchMachineJig ID
     * @param prodTypeId new prodtype ID
     */
    public static final void addBenchMachineJigUpdate(MockStatement stmt,
                                                      int bmjId, int prodTypeId)
    {
        final String upd = "update BenchMachineJig" +
            " set prodtype_id=" + prodTypeId + " where bmj_id=" + bmjId;

        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Add mock database queries needed to get a single DOM and it's mainboard.
     *
     * @param stmt mock SQL statement
     * @param mainbdTypeId main circuit board product type ID
     * @param mbHardSerial main circuit board hardware serial number
     * @param mainbdId main circuit board product ID (returned by query)
     * @param labId laboratory ID for DOM and mainboard
     * @param mbTagSerial main circuit board tag serial number (returned by query)
     * @param domTypeId DOM product type ID
     * @param domId DOM product ID (returned by query)
     * @param domTagSerial DOM tag serial number (returned by query)
     */
    public static final void addDOMQueries(MockStatement stmt,
                                           int mainbdTypeId,
                                           String mbHardSerial, int mainbdId,
                                           int labId, String mbTagSerial,
                                           int domTypeId, int domId,
                                           String domTagSerial)
    {
        // With a null name, the DOM row's name column comes back null, as the left join yields
        // when no ProductName row exists.
        addDOMQueries(stmt, mainbdTypeId, mbHardSerial, mainbdId, labId,
                      mbTagSerial, domTypeId, domId, domTagSerial, null);
    }

    /**
     * Add mock database queries needed to get a single DOM and it's mainboard.
     *
     * @param stmt mock SQL statement
     * @param mainbdTypeId main circuit board product type ID
     * @param mbHardSerial main circuit board hardware serial number
     * @param mainbdId main circuit board product ID (returned by query)
     * @param labId laboratory ID for DOM and mainboard
     * @param mbTagSerial main circuit board tag serial number (returned by query)
     * @param domTypeId DOM product type ID
     * @param domId DOM product ID (returned by query)
     * @param domTagSerial DOM tag serial number (returned by query)
     * @param name DOM name (returned by query)
     */
    public static final void addDOMQueries(MockStatement stmt,
                                           int mainbdTypeId,
                                           String mbHardSerial, int mainbdId,
                                           int labId, String mbTagSerial,
                                           int domTypeId, int domId,
                                           String domTagSerial, String name)

    {
        // The mainboard query is expected first, because the DOM lookup uses the mainboard's
        // product ID.
        addMainBoardQuery(stmt, mainbdTypeId, mbHardSerial, mainbdId,
                          labId, mbTagSerial);

        // add second query which finds DOM connected to mainboard and
        // its tag

        final String dQry =
            "select p.prod_id,p.lab_id,p.tag_serial,n.name" +
            " from Assembly a,AssemblyProduct ap,Product p" +
            " left join ProductName n on p.prod_id=n.prod_id" +
            " where ap.prod_id=" + mainbdId +
            " and ap.assem_id=a.assem_id and p.prod_id=a.prod_id" +
            " and p.prodtype_id=" + domTypeId + " order by a.datetime desc limit 1";

        // A null domTagSerial makes the DOM query return no row, simulating a mainboard with no
        // DOM assembled onto it. The lab ID is shared with the mainboard.
        stmt.addExpectedQuery(dQry, "DOM", domTagSerial == null ? null :
                              new Object[] {
                                  new Integer(domId),
                                  new Integer(labId),
                                  domTagSerial,
                                  name,
                              });
    }

    /**
     * Add a row to be returned by a Laboratory query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param id ID of the Laboratory entry
     * @param name laboratory name
     * @param abbreviation laboratory abbreviation
     * @param minId lowest ID in laboratory range
     * @param maxId highest ID in laboratory range
     */
    public static final void addLaboratoryCopy(MockStatement stmt, int id,
                                               String name, char abbreviation,
                                               int minId, int maxId)
    {
        // This passes the same value for both IDs, so the original ID is expected to be kept.
        addLaboratoryCopy(stmt, id, id, name, abbreviation, minId, maxId);
    }

    /**
     * Add a row to be returned by a Laboratory query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param oldId original ID of the Laboratory entry
     * @param newId new ID of the Laboratory entry
     * @param name laboratory name
     * @param abbreviation laboratory abbreviation
     * @param minId lowest ID in laboratory range
     * @param maxId highest ID in laboratory range
     */
    public static final void addLaboratoryCopy(MockStatement stmt, int oldId,
                                               int newId, String name,
                                               char abbreviation, int minId,
                                               int maxId)
    {
        // The Laboratory table stores a range as an offset and a count, not as min and max. With
        // minId 100 and maxId 199, offset is 100 and range is 100.
        final int offset = minId;
        // The count is inclusive of both ends, hence the +1. Equal minId and maxId gives a range
        // of 1.
        final int range = maxId - minId + 1;

        stmt.addExpectedUpdate("lock tables Laboratory write", 1);

        final String exactQry = "select max(lab_id) from Laboratory" +
            " where lab_id>=" + oldId + " and lab_id<=" + oldId;

        // The expectations script the same sequence as the other copy helpers: lock, an exact-ID
        // probe, an optional search for the highest used ID, the insert, then unlock. They are
        // added in the order the statements will run, so this order must match the code under
        // test.
        if (oldId == newId) {
            // A null result for the exact-ID probe means nothing occupies oldId, so the row is
            // expected to be inserted under its original ID.
            stmt.addExpectedQuery(exactQry, "LabExact", null);
        } else {
            // A non-null result of oldId means that ID is already taken, which leads the code
            // under test to look for a higher free ID.
            stmt.addExpectedQuery(exactQry, "LabNotExact",
                                  new Object[] {
                                      new Integer(oldId),
                                  });

            // Laboratory IDs are not tied to any laboratory's range, so the search runs up to
            // Integer.MAX_VALUE. The lab-owned tables use lab.getMaximumId() instead.
            final String qry = "select max(lab_id) from Laboratory" +
                " where lab_id>=" + oldId +
                " and lab_id<=" + Integer.MAX_VALUE;

            // Reporting newId - 1 as the current maximum makes the next free ID equal newId. For
            // example, oldId 10 and newId 15 gives a probe result of 10, a maximum of 14, and an
            // insert using 15.
            stmt.addExpectedQuery(qry, "LabMaxId",
                                  new Object[] {
                                      new Integer(newId - 1),
                                  });
        }

        // The abbreviation is wrapped in single quotes directly rather than passed through
        // quoteString. The expected text must match what the code under test sends, character for
        // character.
        final String ins = "insert into Laboratory" +
            "(lab_id,name,abbreviation,`offset`,`range`)values(" + newId +
            "," + DOMProdTestUtil.quoteString(name) + "," + "'" + abbreviation + "'," +
            offset + "," + range + ")";

        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Add all rows which will be returned by a Laboratory query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param baseId starting ID for auto-generated laboratory IDs
     * @param nameList list of laboratory names
     * @param abbrList list of laboratory abbreviations
     * @param minIdList list of lowest IDs in each laboratory range
     * @param maxIdList list of highest IDs in each laboratory range
     */
    public static final void
        addLaboratoryList(MockStatement stmt, String queryName, int baseId,
                          String[] nameList, char[] abbrList, int[] minIdList,
                          int[] maxIdList)
    {
        final String sel = "select lab_id,name,abbreviation," +
            "`offset`,`range` from Laboratory order by name";

        final String resultName = queryName + "LabList";

        // A null name list expects a null result. The other arrays are read at the same index.
        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            char[] abbrArray = new char[1];
            Object[] objs = new Object[5];
            for (int i = 0; i < nameList.length; i++) {
                int offset = minIdList[i];
                // Each row's range is inclusive, matching addLaboratoryCopy. For example, min 1
                // and max 50 gives a range of 50.
                int range = (maxIdList[i] - minIdList[i]) + 1;

                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                abbrArray[0] = abbrList[i];
                // The single abbreviation char is returned as a one-character String, as the
                // abbreviation column is read from a row.
                objs[2] = new String(abbrArray);
                objs[3] = new Integer(offset);
                objs[4] = new Integer(range);
                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add a row for a Laboratory UPDATE.
     *
     * @param stmt mock SQL statement
     * @param labId Laboratory ID
     * @param abbreviation new abbreviation
     * @param minId new lowest ID in laboratory range
     * @param maxId new highest ID in laboratory range
     */
    public static final void addLaboratoryUpdate(MockStatement stmt, int labId,
                                                 char abbreviation, int minId,
                                                 int maxId)
    {
        final int offset = minId;
        final int range = maxId - minId + 1;

        // The abbreviation is quoted inline, and offset and range are derived as in
        // addLaboratoryCopy. For example, min 1 and max 10 gives offset 1 and range 10.
        final String upd = "update Laboratory" +
            " set abbreviation='" + abbreviation +
            "',`offset`=" + offset +
            ",`range`=" + range +
            " where lab_id=" + labId;

        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Add mock database query for main circuit board.
     *
     * @param stmt mock SQL statement
     * @param mainbdTypeId main circuit board product type ID
     * @param mbHardSerial main circuit board hardware serial number
     * @param mainbdId main circuit board product ID (returned by query)
     * @param labId laboratory ID for mainboard
     * @param mbTagSerial main circuit board tag serial number (returned by query)
     */
    public static final void addMainBoardQuery(MockStatement stmt,
                                               int mainbdTypeId,
                                               String mbHardSerial,
                                               int mainbdId, int labId,
                                               String mbTagSerial)
    {
        // first query finds mainboard and its tag

        final String mbQry =
            "select prod_id,lab_id,tag_serial from Product" +
            " where prodtype_id=" + mainbdTypeId + " and hardware_serial=" +
            "'" + mbHardSerial + "'";
        // A null mbTagSerial makes the mainboard query return no row, simulating an unknown
        // hardware serial. The serial is quoted inline, not through quoteString.
        stmt.addExpectedQuery(mbQry, "MainBd", mbTagSerial == null ? null :
                              new Object[] {
                                  new Integer(mainbdId),
                                  new Integer(labId),
                                  mbTagSerial,
                              });
    }

    /**
     * Add a row to be returned by a Product query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param id ID of the Product entry
     * @param typeId Prodtype ID
     * @param lab laboratory for this Product
     * @param hardSer hardware serial number
     * @param tagSer tag serial number
     */
    public static final void addProductCopy(MockStatement stmt, int id,
                                            int typeId, Laboratory lab,
                                            String hardSer, String tagSer)
    {
        // This passes the same value for both IDs, so the original ID is expected to be kept.
        addProductCopy(stmt, id, id, typeId, lab, hardSer, tagSer);
    }

    /**
     * Add a row to be returned by a Product query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param oldId original ID of the Product entry
     * @param newId new ID of the Product entry
     * @param typeId Prodtype ID
     * @param lab laboratory for this Product
     * @param hardSer hardware serial number
     * @param tagSer tag serial number
     */
    public static final void addProductCopy(MockStatement stmt, int oldId,
                                            int newId, int typeId,
                                            Laboratory lab, String hardSer,
                                            String tagSer)
    {
        // Product copies follow the same scripted lock, probe, insert, unlock sequence.
        stmt.addExpectedUpdate("lock tables Product write", 1);

        final String exactQry = "select max(prod_id) from Product" +
            " where prod_id>=" + oldId + " and prod_id<=" + oldId;

        if (oldId == newId) {
            // A null probe result keeps the original ID.
            stmt.addExpectedQuery(exactQry, "ProdExact", null);
        } else {
            stmt.addExpectedQuery(exactQry, "ProdNotExact",
                                  new Object[] {
                                      new Integer(oldId),
                                  });

            final String qry = "select max(prod_id) from Product" +
                " where prod_id>=" + oldId +
                " and prod_id<=" + lab.getMaximumId();

            // This reports newId - 1 as the highest used Product ID in the lab's range, so the
            // insert uses newId.
            stmt.addExpectedQuery(qry, "ProdMaxId",
                                  new Object[] {
                                      new Integer(newId - 1),
                                  });
        }

        final String ins = "insert into Product" +
            "(prod_id,prodtype_id,lab_id,hardware_serial,tag_serial)values(" +
            newId + "," + typeId + "," + lab.getId() + "," +
            DOMProdTestUtil.quoteString(hardSer) + "," + DOMProdTestUtil.quoteString(tagSer) + ")";

        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Add all rows which will be returned by a Product query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param baseId starting ID for auto-generated Product IDs
     * @param prodTypeIdList list of Product prodtype IDs
     * @param labIdList list of lab IDs
     * @param hardSerList list of hardware serial numbers
     * @param tagSerList list of tag serial numbers
     */
    public static final void
        addProductList(MockStatement stmt, String queryName, int baseId,
                       int[] prodTypeIdList, int[] labIdList,
                       String[] hardSerList, String[] tagSerList)
    {
        final String sel = "select prod_id,prodtype_id,lab_id,hardware_serial," +
            "tag_serial from Product order by hardware_serial,tag_serial";

        final String resultName = queryName + "ProdList";

        // A null type list expects a null result. The serial and lab arrays are read at the same
        // index.
        if (prodTypeIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[5];
            for (int i = 0; i < prodTypeIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(prodTypeIdList[i]);
                objs[2] = new Integer(labIdList[i]);
                objs[3] = hardSerList[i];
                objs[4] = tagSerList[i];
                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add a row for a Product UPDATE.
     *
     * @param stmt mock SQL statement
     * @param bmjId Product ID
     * @param labId new lab ID
     */
    public static final void addProductUpdate(MockStatement stmt, int bmjId,
                                              int labId)
    {
        final String upd = "update Product" +
            " set lab_id=" + labId + " where prod_id=" + bmjId;

        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Add a row to be returned by a ProductType query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param id ID of the ProductType entry
     * @param name ProductType name
     * @param keyName ProductType key
     */
    public static final void addProductTypeCopy(MockStatement stmt, int id,
                                                String name, String keyName)
    {
        // This passes the same value for both IDs, so the original ID is expected to be kept.
        addProductTypeCopy(stmt, id, id, name, keyName);
    }

    /**
     * Add a row to be returned by a ProductType query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param oldId original ID of the ProductType entry
     * @param newId new ID of the ProductType entry
     * @param name ProductType name
     * @param keyName ProductType key
     */
    public static final void addProductTypeCopy(MockStatement stmt, int oldId,
                                                int newId, String name,
                                                String keyName)
    {
        // ProductType copies follow the same scripted sequence as the other tables.
        stmt.addExpectedUpdate("lock tables ProductType write", 1);

        final String exactQry = "select max(prodtype_id) from ProductType" +
            " where prodtype_id>=" + oldId + " and prodtype_id<=" + oldId;

        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "ProdTypeExact", null);
        } else {
            stmt.addExpectedQuery(exactQry, "ProdTypeNotExact",
                                  new Object[] {
                                      new Integer(oldId),
                                  });

            // ProductType IDs are searched up to Integer.MAX_VALUE because no laboratory range
            // applies.
            final String qry = "select max(prodtype_id) from ProductType" +
                " where prodtype_id>=" + oldId +
                " and prodtype_id<=" + Integer.MAX_VALUE;

            // newId - 1 is reported as the current maximum, so newId becomes the inserted ID.
            stmt.addExpectedQuery(qry, "ProdTypeMaxId",
                                  new Object[] {
                                      new Integer(newId - 1),
                                  });
        }

        final String ins = "insert into ProductType(prodtype_id,name,keyname)" +
            "values(" + newId + "," + DOMProdTestUtil.quoteString(name) + "," +
            DOMProdTestUtil.quoteString(keyName) + ")";

        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Add all rows which will be returned by a ProductType query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param baseId starting ID for auto-generated ProductType IDs
     * @param nameList list of ProductType names
     * @param keyNameList list of ProductType keys
     */
    public static final void
        addProductTypeList(MockStatement stmt, String queryName, int baseId,
                           String[] nameList, String[] keyNameList)
    {
        final String sel =
            "select prodtype_id,name,keyname from ProductType order by name";

        final String resultName = queryName + "ProdTypeList";

        // A null name list expects a null result. keyNameList is read at the same index and must
        // be at least as long.
        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            boolean addedDOM = false;
            boolean addedMB = false;

            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[3];
            for (int i = 0; i < nameList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                objs[2] = keyNameList[i];
                mockRs.addActualRow(objs);

                // The key names are compared ignoring case, so "DOM" and "dom" count the same as
                // "Dom".
                if ("Dom".equalsIgnoreCase(keyNameList[i])) {
                    addedDOM = true;
                } else if ("Main".equalsIgnoreCase(keyNameList[i])) {
                    addedMB = true;
                }
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add the mock database queries needed to get the ProductType information.
     *
     * @param stmt mock SQL statement
     * @param domTypeId DOM product type ID
     * @param mainBdTypeId main circuit board product type ID
     */
    public static final void addProductTypeQueries(MockStatement stmt,
                                                   int domTypeId,
                                                   int mainBdTypeId)
    {
        // add ProductType query if the type IDs haven't been set yet
        if (!ProductType.isInitialized()) {
            // The rows use keynames "Dom" and "Main", which are the keys the product type lookup
            // matches, paired with the caller's type IDs.
            MockResultSet rs = new MockResultSet("ProdTypes");
            rs.addActualRow(new Object[] {
                new Integer(domTypeId), "DOM", "Dom",
            });
            rs.addActualRow(new Object[] {
                new Integer(mainBdTypeId), "MB", "Main",
            });

            // This is the same query text as addProductTypeList, so the two helpers must stay in
            // sync.
            final String qry = "select prodtype_id,name,keyname from" +
                " ProductType order by name";

            stmt.addExpectedQuery(qry, rs);
        }
    }

    /**
     * Add a row for a ProductType UPDATE.
     *
     * @param stmt mock SQL statement
     * @param prodTypeId ProductType ID
     * @param newKey new key
     */
    public static final void
        addProductTypeUpdate(MockStatement stmt, int prodTypeId, String newKey)
    {
        final String upd = "update ProductType" +
            " set keyname=" + DOMProdTestUtil.quoteString(newKey) +
            " where prodtype_id=" + prodTypeId;

        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Add a row to be returned by a Technician query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param id ID of the Technician entry
     * @param name technician name
     * @param lab laboratory where technician works
     */
    public static final void addTechnicianCopy(MockStatement stmt, int id,
                                               String name, Laboratory lab)
    {
        // This passes the same value for both IDs, so the original ID is expected to be kept.
        addTechnicianCopy(stmt, id, id, name, lab);
    }

    /**
     * Add a row to be returned by a Technician query for a specific ID.
     *
     * @param stmt mock SQL statement
     * @param oldId original ID of the Technician entry
     * @param newId new ID of the Technician entry
     * @param name technician name
     * @param lab laboratory where technician works
     */
    public static final void addTechnicianCopy(MockStatement stmt, int oldId,
                                               int newId, String name,
                                               Laboratory lab)
    {
        // Technician copies follow the same scripted lock, probe, insert, unlock sequence.
        stmt.addExpectedUpdate("lock tables Technician write", 1);

        final String exactQry = "select max(tech_id) from Technician" +
            " where tech_id>=" + oldId + " and tech_id<=" + oldId;

        if (oldId == newId) {
            // A null probe result keeps the original Technician ID.
            stmt.addExpectedQuery(exactQry, "TechExactId", null);
        } else {
            stmt.addExpectedQuery(exactQry, "TechNotExact",
                                  new Object[] {
                                      new Integer(oldId),
                                  });

            final String qry2 = "select max(tech_id) from Technician" +
                " where tech_id>=" + oldId +
                " and tech_id<=" + lab.getMaximumId();

            // newId - 1 is reported as the highest ID in the lab's range, so the insert uses
            // newId.
            stmt.addExpectedQuery(qry2, "TechMaxId",
                                  new Object[] {
                                      new Integer(newId - 1),
                                  });
        }

        final String ins = "insert into Technician(tech_id,name,lab_id)" +
            "values(" + newId + "," + DOMProdTestUtil.quoteString(name) + "," +
            lab.getId() + ")";

        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Add all rows which will be returned by a Technician query.
     * NOTE: Queries must be added in the order they're executed!
     *
     * @param stmt mock SQL statement
     * @param queryName query name base used for auto-generated names
     * @param baseId starting ID for auto-generated Technician IDs
     * @param nameList list of technician names
     * @param labIdList list of lab IDs
     */
    public static final void
        addTechnicianList(MockStatement stmt, String queryName, int baseId,
                          String[] nameList, int[] labIdList)
    {
        final String sel = "select tech_id,name,lab_id" +
            " from Technician order by lab_id,name";

        final String resultName = queryName + "TechList";

        // A null name list expects a null result. labIdList is read at the same index.
        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[3];
            for (int i = 0; i < nameList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                objs[2] = new Integer(labIdList[i]);
                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Add a row for a Technician UPDATE.
     *
     * @param stmt mock SQL statement
     * @param techId Technician ID
     * @param newLabId new laboratory ID
     */
    public static final void addTechnicianUpdate(MockStatement stmt,
                                                 int techId, int newLabId)
    {
        final String upd = "update Technician" +
            " set lab_id=" + newLabId + " where tech_id=" + techId;

        stmt.addExpectedUpdate(upd, 1);
    }
}
