package icecube.daq.db.domprodtest.test;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The four public add and has methods are extras outside the DatabaseMetaData interface. They fill
 * the shared catalogs map, and the four row-building query methods read it. The class has no
 * locking, so the HashMaps are only as safe as their single-threaded use by a test.
 */
public class MockDatabaseMetaData
    implements DatabaseMetaData
{
    /** Map of catalogs and their tables. */
    private HashMap catalogs;

    /**
     * Used to store fake column metadata.
     */
    class ColumnData
    {
        /**
         * Assigned by TableData.add from its running counter, so it is 1 for the first column
         * added to a table. getColumns reports it as ORDINAL_POSITION.
         */
        private int position;
        private String type;
        /**
         * Reported as the DATA_TYPE value, boxed as an Integer.
         */
        private int typeId;
        /**
         * Reported as COLUMN_SIZE.
         */
        private int size;
        /**
         * Reported as DECIMAL_DIGITS.
         */
        private int digits;
        /**
         * A single flag that feeds two columns in getColumns: NULLABLE as 1 or 0, and IS_NULLABLE
         * as "YES" or "NO".
         */
        private boolean nullable;
        /**
         * Reported as COLUMN_DEF, and may be null.
         */
        private String defVal;

        /**
         * Create column metadata.
         *
         * @param position column number within table (1-based)
         * @param type SQL type
         * @param typeId SQL type ID
         * @param size maximum number of bytes for this column
         * @param digits number of digits for decimal values
         * @param nullable <tt>true</tt> if this column allows null values
         * @param defVal default value
         */
        ColumnData(int position, String type, int typeId, int size, int digits,
                   boolean nullable, String defVal)
        {
            // Stores the values exactly as given, with no range or null checks; getColumns later
            // boxes the int fields into Integer objects.
            this.position = position;
            this.type = type;
            this.typeId = typeId;
            this.size = size;
            this.digits = digits;
            this.nullable = nullable;
            this.defVal = defVal;
        }

        /**
         * Get default value for this column.
         *
         * @return default value
         */
        String getDefaultValue()
        {
            return defVal;
        }

        /**
         * Get number of digits for decimal value.
         *
         * @return number of digits
         */
        int getDigits()
        {
            return digits;
        }

        /**
         * Return the position of this column within the table.
         *
         * @return position (1-based)
         */
        int getPosition()
        {
            return position;
        }

        /**
         * Get the size of this column in bytes.
         *
         * @return maximum number of bytes in this column.
         */
        int getSize()
        {
            return size;
        }

        /**
         * Get the SQL type for this column.
         *
         * @return SQL type string
         */
        String getType()
        {
            return type;
        }


        /**
         * Get the SQL type ID for this column.
         *
         * @return SQL type ID
         */
        int getTypeId()
        {
            return typeId;
        }

        /**
         * Does this column allow null values?
         *
         * @return <tt>true</tt> if this column can have a null value
         */
        boolean isNullable()
        {
            return nullable;
        }
    }

    /**
     * Used to store fake index metadata.
     */
    class IndexData
    {
        /**
         * Reported as NON_UNIQUE, as a Boolean, on every row that getIndexInfo emits for this
         * index.
         */
        private boolean nonUnique;
        /**
         * Column names in index order; element i becomes the row with ORDINAL_POSITION i + 1.
         */
        private String[] columns;
        /**
         * Stays null when the constructor receives null flags. Otherwise its length equals that of
         * columns, because TableData.add rejects mismatched lengths before this object is built.
         */
        private boolean[] isAscending;

        /**
         * Create index metadata.
         *
         * @param columns database table columns
         * @param isAscending flags denoting columns which are sorted in ascending order
         * @param nonUnique <tt>true</tt> if index is non-unique
         */
        IndexData(String[] columns, boolean[] isAscending, boolean nonUnique)
        {
            // Copies the caller's arrays, so changing them after the call cannot change the stored
            // index.
            this.columns = new String[columns.length];
            System.arraycopy(columns, 0, this.columns, 0, columns.length);

            // With null flags nothing is allocated, and the field keeps its default null.
            if (isAscending != null) {
                this.isAscending = new boolean[isAscending.length];
                System.arraycopy(isAscending, 0, this.isAscending, 0,
                                 isAscending.length);
            }

            this.nonUnique = nonUnique;
        }

        /**
         * Get the indexed column.
         *
         * @param index 0-based column index
         *
         * @return column name
         */
        String getColumn(int index)
        {
            // Index must be in 0..getNumberOfColumns()-1; anything else raises
            // ArrayIndexOutOfBoundsException from the array access.
            return columns[index];
        }

        /**
         * Get the number of indexed columns.
         *
         * @return number of columns
         */
        int getNumberOfColumns()
        {
            return columns.length;
        }

        /**
         * Is the specified column ascending?
         *
         * @param index 0-based column index
         *
         * @return <tt>true</tt> if the column is ascending
         */
        boolean isAscending(int index)
        {
            // getIndexInfo maps true to "A" and false to "D" for ASC_OR_DESC.
            return isAscending[index];
        }

        /**
         * Is this index non-unique?
         *
         * @return <tt>true</tt> if the index is non-unique
         */
        boolean isNonUnique()
        {
            return nonUnique;
        }
    }

    /**
     * Used to store fake table metadata.
     */
    class TableData
    {
        /**
         * Reported as TABLE_TYPE by getTables; the no-argument constructor sets it to "TABLE".
         */
        private String type;
        /**
         * Reported as TYPE_CAT by getTables.
         */
        private String typesCat;
        /**
         * Reported as TYPE_NAME by getTables.
         */
        private String typesName;
        /**
         * Reported as SELF_REFERENCING_COL_NAME by getTables.
         */
        private String selfRefColName;
        /**
         * Reported as REF_GENERATION by getTables.
         */
        private String refGen;
        /**
         * Next ordinal position to hand out. It starts at 1 and advances only when a column is
         * actually stored, so columns added as a, b, c get positions 1, 2, 3.
         */
        private int nextPos = 1;
        /**
         * Column name to ColumnData.
         */
        private HashMap columns;
        /**
         * Index name to IndexData.
         */
        private HashMap indexes;

        /**
         * Create table metadata with a type of "TABLE".
         */
        TableData()
        {
            // addTable always uses this constructor. Tables created through the public methods
            // therefore report type "TABLE" and null for the other four descriptive fields.
            this("TABLE", null, null, null, null);
        }

        /**
         * Create table metadata with the specified type.
         *
         * @param type table type string
         */
        TableData(String type)
        {
            this(type, null, null, null, null);
        }

        /**
         * Create table metadata.
         *
         * @param type table type string
         * @param typesCat user-defined data type catalog
         * @param typesName user-defined data type name
         * @param selfRefColName self-referencing column name
         * @param refGen reference generation type
         */
        TableData(String type, String typesCat, String typesName,
                  String selfRefColName, String refGen)
        {
            this.type = type;
            this.typesCat = typesCat;
            this.typesName = typesName;
            this.selfRefColName = selfRefColName;
            this.refGen = refGen;

            // Both maps are created here, so add and lookup calls never meet a null map.
            columns = new HashMap();
            indexes = new HashMap();
        }

        /**
         * Add a table column.
         *
         * @param colName column name
         * @param type SQL column type
         * @param typeId SQL column type ID
         * @param size maximum number of bytes in this column
         * @param digits number of digits in decimal value
         * @param nullable <tt>true</tt> if this column allows null values
         * @param defVal default value
         *
         * @exception Error if this column has already been added
         */
        void add(String colName, String type, int typeId, int size, int digits,
                 boolean nullable, String defVal)
        {
            // The duplicate check runs before the position counter moves, so a rejected column
            // does not use up a position. It throws the unchecked Error rather than SQLException;
            // for example, adding "id" twice fails on the second call.
            if (columns.containsKey(colName)) {
                throw new Error("Column '" + colName + "' has already been added");
            }

            // Post-increment hands out the current value, then advances it. The first column gets
            // 1 and leaves nextPos at 2.
            columns.put(colName, new ColumnData(nextPos++, type, typeId, size,
                                                digits, nullable, defVal));
        }

        /**
         * Add an index.
         *
         * @param idxName index name
         * @param columns array of columns in this index
         * @param isAscending array of ascending flags
         * (<tt>true</tt> == ascending)
         * @param nonUnique <tt>true</tt> if this is a non-unique index
         *
         * @exception SQLException if this index has already been added or
         * if the <tt>columns</tt> array's length does not match the
         * <tt>isAscending</tt> array's length.
         */
        void add(String idxName, String[] columns, boolean[] isAscending,
                 boolean nonUnique)
            throws SQLException
        {
            // A repeated index name throws SQLException, unlike a repeated column name, which
            // throws Error.
            if (indexes.containsKey(idxName)) {
                throw new SQLException("Index '" + idxName +
                                       "' has already been added");
            } else if (isAscending != null && columns.length!= isAscending.length) {
                throw new SQLException("Column list length (" + columns.length +
                                       ") does not match" +
                                       " ascending list length (" +
                                       isAscending.length + ")");
            }

            // IndexData copies both arrays, so the stored index is independent of the arguments.
            indexes.put(idxName,
                        new IndexData(columns, isAscending, nonUnique));
       }

        /**
         * Get names of columns in this table.
         *
         * @return list of column names
         */
        Iterator columnNames()
        {
            // Iteration follows HashMap order, not the order columns were added; the stored
            // position is what records that order.
            return columns.keySet().iterator();
        }

        /**
         * Get the metadata for the specified column.
         *
         * @param colName column name
         *
         * @return column metadata
         */
        ColumnData getColumn(String colName)
        {
            // Returns null for a name that was never added.
            return (ColumnData) columns.get(colName);
        }

        /**
         * Get the metadata for the specified index.
         *
         * @param idxName index name
         *
         * @return index metadata
         */
        IndexData getIndex(String idxName)
        {
            // Returns null for a name that was never added.
            return (IndexData) indexes.get(idxName);
        }

        /**
         * Get table type.
         *
         * @return type
         */
        String getType()
        {
            return type;
        }

        /**
         * Get user-defined data-type catalog.
         *
         * @return catalog
         */
        String getTypesCatalog()
        {
            return typesCat;
        }

        /**
         * Get user-defined data-type name.
         *
         * @return name
         */
        String getTypesName()
        {
            return typesName;
        }

        /**
         * Get self-referencing column name.
         *
         * @return column name
         */
        String getSelfRefColumnName()
        {
            return selfRefColName;
        }

        /**
         * Get reference generation for this table type.
         *
         * @return reference generation
         */
        String getRefGeneration()
        {
            return refGen;
        }

        /**
         * Get names of indexes on this table.
         *
         * @return list of index names
         */
        Iterator indexNames()
        {
            // Iteration follows HashMap order, so getIndexInfo emits indexes in no fixed order.
            return indexes.keySet().iterator();
        }
    }

    /**
     * Create a mock database metadata object.
     */
    public MockDatabaseMetaData()
    {
    }

    /**
     * Add a catalog.
     *
     * @param catName catalog name
     */
    public void addCatalog(String catName)
    {
        // The catalogs map is created lazily, so hasCatalog and the query methods must handle it
        // being null.
        if (catalogs == null) {
            catalogs = new HashMap();
        }

        // put replaces any existing entry. Calling this again for an existing catalog swaps in an
        // empty table map and drops that catalog's tables.
        catalogs.put(catName, new HashMap());
    }

    /**
     * Add a table column.
     *
     * @param catName catalog name
     * @param tblName table name
     * @param colName column name
     * @param type SQL column type
     * @param typeId SQL column type ID
     * @param size maximum number of bytes in this column
     * @param digits number of digits in decimal value
     * @param nullable <tt>true</tt> if this column allows null values
     * @param defVal default value
     *
     * @exception Error if this column has already been added
     */
    public void addColumn(String catName, String tblName, String colName,
                          String type, int typeId, int size, int digits,
                          boolean nullable, String defVal)
        throws SQLException
    {
        // Creates the catalog and then the table on demand, so a single addColumn call is enough
        // to set up a new table.
        if (!hasCatalog(catName)) {
            addCatalog(catName);
        }

        HashMap tbls = (HashMap) catalogs.get(catName);

        // Checking first avoids addTable's Error for a table that already exists.
        if (!tbls.containsKey(tblName)) {
            addTable(catName, tblName);
        }

        TableData tblData = (TableData) tbls.get(tblName);

        // A duplicate column name surfaces here as Error, even though this method declares
        // SQLException.
        tblData.add(colName, type, typeId, size, digits, nullable, defVal);
    }

    /**
     * Add a table index.
     *
     * @param catName catalog name
     * @param tblName table name
     * @param idxName index name
     * @param columns container for column names
     * @param isAscending container denoting columns which are sorted in
     * ascending order
     * @param nonUnique <tt>true</tt> if index is non-unique
     *
     * @exception SQLException if this index has already been added or if
     * the column and ascending list lengths differ
     */
    public void addIndex(String catName, String tblName, String idxName,
                         String[] columns, boolean[] isAscending,
                         boolean nonUnique)
        throws SQLException
    {
        // Same on-demand creation as addColumn, so an index can be added to a table that has no
        // columns yet.
        if (!hasCatalog(catName)) {
            addCatalog(catName);
        }

        HashMap tbls = (HashMap) catalogs.get(catName);

        // Checking first avoids addTable's Error for a table that already exists.
        if (!tbls.containsKey(tblName)) {
            addTable(catName, tblName);
        }

        TableData tblData = (TableData) tbls.get(tblName);

        // A duplicate index name or a mismatch in array lengths propagates as SQLException.
        tblData.add(idxName, columns, isAscending, nonUnique);
    }

    /**
     * Add a table.
     *
     * @param catName catalog name
     * @param tblName table name
     *
     * @exception Error if this table has already been added
     */
    public void addTable(String catName, String tblName)
    {
        // An unknown catalog is created here, so the later get cannot return null.
        if (!hasCatalog(catName)) {
            addCatalog(catName);
        }

        HashMap tbls = (HashMap) catalogs.get(catName);

        // Unlike addColumn and addIndex, this method treats an existing table as an error and
        // throws Error.
        if (tbls.containsKey(tblName)) {
            throw new Error("Catalog '" + catName +
                            "' already contains table '" + tblName + "'");
        }

        // Always the default TableData, so the table reports type "TABLE".
        tbls.put(tblName, new TableData());
    }

    /**
     * Does the database have the specified catalog?
     *
     * @param catName catalog to check for
     *
     * @return <tt>true</tt> if the matching catalog exists
     */
    public boolean hasCatalog(String catName)
    {
        // A null map means addCatalog has never run, so no catalog can match.
        if (catalogs == null) {
            return false;
        }

        return catalogs.containsKey(catName);
    }

    /**
     * This method and every later metadata method with a one-line body throws
     * SQLException("Unimplemented"). getCatalogs, getColumns, getIndexInfo and getTables read the
     * stored catalogs, and the two driver-version getters throw Error instead.
     */
    public boolean allProceduresAreCallable()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean allTablesAreSelectable()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean dataDefinitionCausesTransactionCommit()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean dataDefinitionIgnoredInTransactions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean deletesAreDetected(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean doesMaxRowSizeIncludeBlobs()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getAttributes(String catalog, String schemaPattern,
                                   String typeNamePattern,
                                   String attributeNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema,
                                          String table, int scope,
                                          boolean nullable)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getCatalogSeparator()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getCatalogTerm()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getCatalogs()
        throws SQLException
    {
        // Having no catalogs at all is reported as an exception rather than as an empty result
        // set.
        if (catalogs == null) {
            throw new SQLException("No catalogs available");
        }

        MockResultSet rs = new MockResultSet("CATALOGS");
        // The result has a single column, TABLE_CAT.
        rs.setColumnNames(new String[] { "TABLE_CAT" });

        // Emits one row per catalog name, in HashMap order; for example, catalogs "a" and "b" give
        // two one-column rows.
        Iterator iter = catalogs.keySet().iterator();
        while (iter.hasNext()) {
            // Each row gets its own new array holding only the name.
            Object[] obj = new Object[] { iter.next() };
            rs.addActualRow(obj);
        }

        return rs;
    }

    public ResultSet getColumnPrivileges(String catalog, String schema,
                                         String table, String columnNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getColumns(String catalog, String schemaPattern,
                                String tableNamePattern,
                                String columnNamePattern)
        throws SQLException
    {
        // Checks run in this order: no catalogs, unknown catalog, non-null schema pattern, then a
        // column pattern other than null or "%". The first failing check decides the message.
        if (catalogs == null) {
            throw new SQLException("No catalogs available");
        } else if (!catalogs.containsKey(catalog)) {
            throw new SQLException("Catalog '" + catalog + "' not found");
        } else if (schemaPattern != null) {
            throw new SQLException("Non-null schema pattern unimplemented");
        } else if (columnNamePattern != null &&
                   !columnNamePattern.equals("%")) {
            throw new SQLException("Only null or wildcard column" +
                                   " name pattern is implemented");
        }

        HashMap tblMap = (HashMap) catalogs.get(catalog);
        // The table argument is used as an exact map key and is not matched as a pattern. So "%"
        // finds a table only if one is literally named "%", and a miss throws Error rather than
        // SQLException.
        if (!tblMap.containsKey(tableNamePattern)) {
            throw new Error("Table '" + catalog + "." + tableNamePattern +
                            "' not found");
        }

        TableData tblData = (TableData) tblMap.get(tableNamePattern);

        // 22 labels in the standard JDBC getColumns order; the index constants below must line up
        // with these positions.
        String[] colNames = new String[] {
            "TABLE_CAT",
            "TABLE_SCHEM",
            "TABLE_NAME",
            "COLUMN_NAME",
            "DATA_TYPE",
            "TYPE_NAME",
            "COLUMN_SIZE",
            "BUFFER_LENGTH",
            "DECIMAL_DIGITS",
            "NUM_PREC_RADIX",
            "NULLABLE",
            "REMARKS",
            "COLUMN_DEF",
            "SQL_DATA_TYPE",
            "SQL_DATETIME_SUB",
            "CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION",
            "IS_NULLABLE",
            "SCOPE_CATALOG",
            "SCOPE_SCHEMA",
            "SCOPE_TABLE",
            "SCOPE_DATA_TYPE"
        };

        MockResultSet rs = new MockResultSet("COLUMNS");
        rs.setColumnNames(colNames);

        // Each constant is the position of its label in colNames. Changing one list requires
        // changing the other, or values land under the wrong label.
        final int tableCatIndex = 0;
        final int tableSchemaIndex = 1;
        final int tableNameIndex = 2;
        final int colNameIndex = 3;
        final int dataTypeIndex = 4;
        final int typeNameIndex = 5;
        final int colSizeIndex = 6;
        final int bufLenIndex = 7;
        final int decimalDigitsIndex = 8;
        final int numPrecRadixIndex = 9;
        final int nullableIndex = 10;
        final int remarksIndex = 11;
        final int defValIndex = 12;
        final int sqlDataTypeIndex = 13;
        final int sqlDatetimeSubIndex = 14;
        final int charOctetLenIndex = 15;
        final int ordinalPosIndex = 16;
        final int isNullableIndex = 17;
        final int scopeCatIndex = 18;
        final int scopeSchemaIndex = 19;
        final int scopeTableIndex = 20;
        final int scopeDataTypeIndex = 21;

        // One array is reused for every row. All 22 slots are assigned on each pass, so nothing
        // from the previous column carries over into the values written.
        Object[] vals = new Object[colNames.length];

        // Rows come out in HashMap order; callers needing table order must sort by
        // ORDINAL_POSITION.
        Iterator iter = tblData.columnNames();
        while (iter.hasNext()) {
            String colName = (String) iter.next();
            ColumnData colData = tblData.getColumn(colName);

            vals[tableCatIndex] = catalog;
            vals[tableSchemaIndex] = null;
            // The table name reported is the argument string itself, which is exactly the key
            // found above.
            vals[tableNameIndex] = tableNamePattern;
            vals[colNameIndex] = colName;
            vals[dataTypeIndex] = new Integer(colData.getTypeId());
            vals[typeNameIndex] = colData.getType();
            vals[colSizeIndex] = new Integer(colData.getSize());
            vals[bufLenIndex] = null;
            vals[decimalDigitsIndex] = new Integer(colData.getDigits());
            vals[numPrecRadixIndex] = null;
            // 1 and 0 match the JDBC constants columnNullable and columnNoNulls.
            vals[nullableIndex] = new Integer(colData.isNullable() ? 1 : 0);
            vals[remarksIndex] = null;
            vals[defValIndex] = colData.getDefaultValue();
            vals[sqlDataTypeIndex] = null;
            vals[sqlDatetimeSubIndex] = null;
            vals[charOctetLenIndex] = null;
            // The position assigned at add time, so ordering survives the unordered iteration.
            vals[ordinalPosIndex] = new Integer(colData.getPosition());
            // The string form of the same flag used for NULLABLE above.
            vals[isNullableIndex] = (colData.isNullable() ? "YES" : "NO");
            vals[scopeCatIndex] = null;
            vals[scopeSchemaIndex] = null;
            vals[scopeTableIndex] = null;
            vals[scopeDataTypeIndex] = null;

            rs.addActualRow(vals);
        }

        return rs;
    }

    public Connection getConnection()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getCrossReference(String parentCatalog,
                                       String parentSchema, String parentTable,
                                       String foreignCatalog,
                                       String foreignSchema, String foreignTable)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getDatabaseMajorVersion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getDatabaseMinorVersion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getDatabaseProductName()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getDatabaseProductVersion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getDefaultTransactionIsolation()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getDriverMajorVersion()
    {
        // The interface declares no checked exception for this method, so an unchecked Error is
        // thrown instead of SQLException.
        throw new Error("Unimplemented");
    }

    public int getDriverMinorVersion()
    {
        // Like getDriverMajorVersion, this method cannot throw SQLException under the interface
        // signature, so it uses Error.
        throw new Error("Unimplemented");
    }

    public String getDriverName()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getDriverVersion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getExtraNameCharacters()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getIdentifierQuoteString()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table,
                                  boolean unique, boolean approximate)
        throws SQLException
    {
        // Fails for no catalogs, an unknown catalog or a non-null schema. The unique and
        // approximate flags are never read, so every stored index is returned.
        if (catalogs == null) {
            throw new SQLException("No catalogs available");
        } else if (!catalogs.containsKey(catalog)) {
            throw new SQLException("Catalog '" + catalog + "' not found");
        } else if (schema != null) {
            throw new SQLException("Non-null schema unimplemented");
        }

        HashMap tblMap = (HashMap) catalogs.get(catalog);
        // The table name is an exact key; a missing table throws Error.
        if (!tblMap.containsKey(table)) {
            throw new Error("Table '" + catalog + "." + table + "' not found");
        }

        TableData tblData = (TableData) tblMap.get(table);

        // 13 labels in the standard JDBC getIndexInfo order, lined up with the index constants
        // below.
        String[] colNames = new String[] {
            "TABLE_CAT",
            "TABLE_SCHEM",
            "TABLE_NAME",
            "NON_UNIQUE",
            "INDEX_QUALIFIER",
            "INDEX_NAME",
            "TYPE",
            "ORDINAL_POSITION",
            "COLUMN_NAME",
            "ASC_OR_DESC",
            "CARDINALITY",
            "PAGES",
            "FILTER_CONDITION"
        };

        MockResultSet rs = new MockResultSet("INDEXES");
        rs.setColumnNames(colNames);

        final int tableCatIndex = 0;
        final int tableSchemaIndex = 1;
        final int tableNameIndex = 2;
        final int nonUniqueIndex = 3;
        final int idxQualIndex = 4;
        final int idxNameIndex = 5;
        final int typeIndex = 6;
        final int ordinalPosIndex = 7;
        final int colNameIndex = 8;
        final int ascDescIndex = 9;
        final int cardIndex = 10;
        final int pagesIndex = 11;
        final int filterCondIndex = 12;

        // Reused for every row; all 13 slots are reassigned on each inner pass.
        Object[] vals = new Object[colNames.length];

        Iterator iter = tblData.indexNames();
        while (iter.hasNext()) {
            String idxName = (String) iter.next();
            IndexData idxData = tblData.getIndex(idxName);

            // Emits one row per indexed column. An index on {"a","b"} yields two rows with
            // ORDINAL_POSITION 1 and 2 and the same INDEX_NAME.
            int numCols = idxData.getNumberOfColumns();
            for (int i = 0; i < numCols; i++) {
                vals[tableCatIndex] = catalog;
                vals[tableSchemaIndex] = null;
                vals[tableNameIndex] = table;
                // Boxed as a Boolean constant built from the stored flag.
                vals[nonUniqueIndex] =
                    (idxData.isNonUnique() ? Boolean.TRUE : Boolean.FALSE);
                vals[idxQualIndex] = null;
                vals[idxNameIndex] = idxName;
                vals[typeIndex] = null;
                // Converts the 0-based loop counter to the 1-based ordinal that JDBC uses.
                vals[ordinalPosIndex] = new Integer(i + 1);
                vals[colNameIndex] = idxData.getColumn(i);
                // Reads the flag for column i, which TableData.add checked to exist whenever flags
                // were supplied.
                vals[ascDescIndex] = (idxData.isAscending(i) ? "A" : "D");
                vals[cardIndex] = null;
                vals[pagesIndex] = null;
                vals[filterCondIndex] = null;

                rs.addActualRow(vals);
            }
        }

        return rs;
    }

    public int getJDBCMajorVersion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getJDBCMinorVersion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxBinaryLiteralLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxCatalogNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxCharLiteralLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxColumnNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxColumnsInGroupBy()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxColumnsInIndex()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxColumnsInOrderBy()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxColumnsInSelect()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxColumnsInTable()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxConnections()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxCursorNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxIndexLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxProcedureNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxRowSize()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxSchemaNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxStatementLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxStatements()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxTableNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxTablesInSelect()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getMaxUserNameLength()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getNumericFunctions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    /**
     * Primary-key queries are not answered; key-like data is only available through getIndexInfo.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema,
                                    String table)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern,
                                         String procedureNamePattern,
                                         String columnNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getProcedureTerm()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getProcedures(String catalog, String schemaPattern,
                                   String procedureNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getResultSetHoldability()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getSQLKeywords()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public int getSQLStateType()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getSchemaTerm()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    /**
     * Schemas are not modelled at all, which matches getTables, getColumns and getIndexInfo
     * rejecting a non-null schema argument.
     */
    public ResultSet getSchemas()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getSearchStringEscape()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getStringFunctions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern,
                                    String tableNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern,
                                   String typeNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getSystemFunctions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
                                        String tableNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    /**
     * No list of table types is offered, even though getTables reports a TABLE_TYPE for each
     * table.
     */
    public ResultSet getTableTypes()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getTables(String catalog, String schemaPattern,
                               String tableNamePattern, String[] types)
        throws SQLException
    {
        // Fails for no catalogs, an unknown catalog, a non-null schema pattern, a non-null types
        // array, or a name pattern other than null or "%". When it passes, every table in the
        // catalog is returned.
        if (catalogs == null) {
            throw new SQLException("No catalogs available");
        } else if (!catalogs.containsKey(catalog)) {
            throw new SQLException("Catalog '" + catalog + "' not found");
        } else if (schemaPattern != null) {
            throw new SQLException("Non-null schema pattern unimplemented");
        } else if (types != null) {
            throw new SQLException("Non-null table types array unimplemented");
        } else if (tableNamePattern != null &&
                   !tableNamePattern.equals("%")) {
            throw new SQLException("Only null or wildcard table" +
                                   " name pattern is implemented");
        }

        // Ten labels in the standard JDBC getTables order, lined up with the index constants
        // below.
        String[] colNames = new String[] {
            "TABLE_CAT",
            "TABLE_SCHEM",
            "TABLE_NAME",
            "TABLE_TYPE",
            "REMARKS",
            "TYPE_CAT",
            "TYPE_SCHEM",
            "TYPE_NAME",
            "SELF_REFERENCING_COL_NAME",
            "REF_GENERATION"
        };

        MockResultSet rs = new MockResultSet("TABLES");
        rs.setColumnNames(colNames);

        final int tableCatIndex = 0;
        final int tableSchemaIndex = 1;
        final int tableNameIndex = 2;
        final int tableTypeIndex = 3;
        final int remarksIndex = 4;
        final int typeCatIndex = 5;
        final int typeSchemaIndex = 6;
        final int typeNameIndex = 7;
        final int selfRefIndex = 8;
        final int refGenIndex = 9;

        // Reused for every row; all ten slots are reassigned for each table.
        Object[] vals = new Object[colNames.length];

        HashMap tblMap = (HashMap) catalogs.get(catalog);

        // Emits one row per table in the catalog, in HashMap order.
        Iterator iter = tblMap.keySet().iterator();
        while (iter.hasNext()) {
            String tblName = (String) iter.next();
            TableData tblData = (TableData) tblMap.get(tblName);

            vals[tableCatIndex] = catalog;
            vals[tableSchemaIndex] = null;
            vals[tableNameIndex] = tblName;
            // The four descriptive values come from TableData. For tables made by addTable they
            // are "TABLE" followed by nulls.
            vals[tableTypeIndex] = tblData.getType();
            vals[remarksIndex] = null;
            vals[typeCatIndex] = tblData.getTypesCatalog();
            vals[typeSchemaIndex] = null;
            vals[typeNameIndex] = tblData.getTypesName();
            vals[selfRefIndex] = tblData.getSelfRefColumnName();
            vals[refGenIndex] = tblData.getRefGeneration();

            rs.addActualRow(vals);
        }

        return rs;
    }

    public String getTimeDateFunctions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getTypeInfo()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getUDTs(String catalog, String schemaPattern,
                             String typeNamePattern, int[] types)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getURL()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public String getUserName()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getVersionColumns(String catalog, String schema,
                                       String table)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean insertsAreDetected(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean isCatalogAtStart()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean isReadOnly()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean locatorsUpdateCopy()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean nullPlusNonNullIsNull()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean nullsAreSortedAtEnd()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean nullsAreSortedAtStart()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean nullsAreSortedHigh()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean nullsAreSortedLow()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean othersDeletesAreVisible(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean othersInsertsAreVisible(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean othersUpdatesAreVisible(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean ownDeletesAreVisible(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean ownInsertsAreVisible(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean ownUpdatesAreVisible(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean storesLowerCaseIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean storesLowerCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean storesMixedCaseIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean storesMixedCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean storesUpperCaseIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean storesUpperCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsANSI92EntryLevelSQL()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsANSI92FullSQL()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsANSI92IntermediateSQL()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsAlterTableWithAddColumn()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsAlterTableWithDropColumn()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsBatchUpdates()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCatalogsInDataManipulation()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCatalogsInIndexDefinitions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCatalogsInProcedureCalls()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCatalogsInTableDefinitions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsColumnAliasing()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsConvert()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsConvert(int fromType, int toType)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCoreSQLGrammar()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsCorrelatedSubqueries()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsDataManipulationTransactionsOnly()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsDifferentTableCorrelationNames()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsExpressionsInOrderBy()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsExtendedSQLGrammar()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsFullOuterJoins()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsGetGeneratedKeys()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsGroupBy()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsGroupByBeyondSelect()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsGroupByUnrelated()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsIntegrityEnhancementFacility()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsLikeEscapeClause()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsLimitedOuterJoins()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsMinimumSQLGrammar()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsMixedCaseIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsMultipleOpenResults()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsMultipleResultSets()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsMultipleTransactions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsNamedParameters()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsNonNullableColumns()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsOpenCursorsAcrossCommit()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsOpenCursorsAcrossRollback()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsOpenStatementsAcrossCommit()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsOpenStatementsAcrossRollback()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsOrderByUnrelated()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsOuterJoins()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsPositionedDelete()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsPositionedUpdate()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsResultSetHoldability(int holdability)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsResultSetType(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSavepoints()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSchemasInDataManipulation()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSchemasInIndexDefinitions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSchemasInProcedureCalls()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSchemasInTableDefinitions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSelectForUpdate()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsStatementPooling()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsStoredProcedures()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSubqueriesInComparisons()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSubqueriesInExists()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSubqueriesInIns()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsSubqueriesInQuantifieds()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsTableCorrelationNames()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsTransactionIsolationLevel(int level)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsTransactions()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsUnion()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsUnionAll()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean updatesAreDetected(int type)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean usesLocalFilePerTable()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean usesLocalFiles()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    /**
     * Row-id support is not modelled, so this query fails like the other capability queries.
     */
    public RowIdLifetime getRowIdLifetime()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean supportsStoredFunctionsUsingCallSyntax()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean autoCommitFailureClosesAllResultSets()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getClientInfoProperties()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern,
                                  String functionNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
                                        String functionNamePattern,
                                        String columnNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
                                      String tableNamePattern,
                                      String columnNamePattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean generatedKeyAlwaysReturned()
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    /**
     * Wrapper methods fail too, so callers cannot unwrap this object or ask whether it wraps
     * another interface.
     */
    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }

    /**
     * The catalog-scoped schema query fails like the no-argument getSchemas.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern)
        throws SQLException
    {
        throw new SQLException("Unimplemented");
    }
}
