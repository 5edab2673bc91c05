/*
 * Copies a whole JDBC result set into memory when constructed: column metadata first, then every
 * row, so the JDBC result set is consumed before any read. Each row becomes a writable attribute
 * item holding the text of each column object, with SQL nulls left out. The column table records
 * size, type, nullability, ordinal and a key flag taken from the writer's primary keys. Reads go
 * through the base class's rows and metadata, and closing also releases the writer unless
 * auto-release was turned off.
 */
package BriroLor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import belvomex.RSBException;
import belvomex.RSBItem;

public class RsbResultSet extends ResultSetBase {

    private ResultSet resultSet;
    private CacheTableWriter session;
    private boolean strictMode = true;
    // A shared writer, such as the metadata cache's, stays acquired when the rows are closed.
    private boolean autoRelease = true;

    /**
     * Construct a RsbResultSet Object that converts data returned from a
     * Database into a ResultSet Object.
     */
    public RsbResultSet(CacheTableWriter session, ResultSet resultSet, String tableName) throws Exception {
        this.resultSet = resultSet;
        this.session = session;
        buildColumnMetadata(resultSet.getMetaData());
        loadRows();
    }

    public RsbResultSet(CacheTableWriter session, ResultSet resultSet, List<RSBItem> columnMetaData) throws Exception {
        this.resultSet = resultSet;
        this.session = session;
        buildColumnMetadata(resultSet.getMetaData());
        loadRows();
    }

    public RsbResultSet(CacheTableWriter session, ResultSet resultSet) throws Exception {
        this(session, resultSet, "");
    }

    @Override
    public void close() throws SQLException {
        super.close();
        if (autoRelease)
            session.release();
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    public void setStrictMode(boolean strict) {
        strictMode = strict;
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        String name = resolveColumnName(columnName);
        String value = null;
        boolean result;
        try {
            RSBItem row = items.get(rowIndex);
            value = row.getAttr(name);
        } catch (RSBException e) {
            throw new SQLException(e.getMessage());
        }
        // A missing attribute, which includes an SQL null left out at load, is an error here.
        if (value == null) {
            throw new SQLException("Null pointer exception");
        }

        // Formatter.parseBoolean is tried first; the two marker strings are accepted only if it
        // throws.
        try {
            result = Formatter.parseBoolean(value, false);
        } catch (Exception ex) {
            if (value.equals("__1_true__")) {
                result = true;
            } else if (value.equals("__0_false__")) {
                result = false;
            } else {
                throw new SQLException(value + " is not a boolean value");
            }
        }
        return result;
    }

    private void buildColumnMetadata(ResultSetMetaData meta) throws SQLException {
        MetaTable columnDefinitions = new MetaTable(SchemaMetadata.COLUMN_INFO_COLUMNS, context);
        List rows = new ArrayList();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            HashMap currMap = new HashMap();

            // Later puts replace earlier ones under the same key, so COLUMN_SIZE ends as the
            // precision and COLUMN_NAME as the column name rather than the label.
            currMap.put("COLUMN_SIZE", meta.getColumnDisplaySize(i));
            currMap.put("COLUMN_NAME", meta.getColumnLabel(i));
            currMap.put("COLUMN_NAME", meta.getColumnName(i));
            currMap.put("DATA_TYPE", meta.getColumnType(i));
            currMap.put("TYPE_NAME", meta.getColumnTypeName(i));
            currMap.put("COLUMN_SIZE", meta.getPrecision(i));
            currMap.put("DECIMAL_DIGITS", meta.getScale(i));
            currMap.put("TABLE_SCHEM", meta.getSchemaName(i));
            String s = "";
            if (meta.getTableName(i) == null) {
                s = "";
            } else {
                s = meta.getTableName(i);
            }
            currMap.put("TABLE_NAME", s);
            currMap.put("IsAutoIncrement", meta.isAutoIncrement(i));
            // JDBC nullability code: 0 no nulls, 1 nullable, 2 unknown.
            currMap.put("NULLABLE", meta.isNullable(i));
            currMap.put("IsReadOnly", meta.isReadOnly(i));
            // Zero-based: JDBC column 1 gets ordinal 0.
            currMap.put("ORDINAL_POSITION", i - 1);

            // Asks the writer for the table's primary keys once per column, and only when the
            // driver reports a table name.
            if (meta.getTableName(i) != null && session.getPrimaryKeys(meta.getTableName(i)).contains(meta.getColumnName(i))) {
                currMap.put("IsKey", true);
            } else {
                currMap.put("IsKey", false);
            }

            // Hashtable refuses null values, so metadata entries that came back null, such as a
            // missing schema name, are dropped.
            Hashtable columnEntry = new Hashtable();
            for (Object key : currMap.keySet()) {
                Object val = currMap.get(key);
                if (val != null) {
                    columnEntry.put(key, val);
                }
            }

            rows.add(columnEntry);
        }

        columnDefinitions.columns = rows;
        metaTable = columnDefinitions;
    }

    private void loadRows() throws Exception {
        items = new ArrayList<>();
        while (resultSet.next()) {
            FeedInfo feed = new FeedInfo();
            ParamView item = new ParamView(feed);
            item.setReadOnly(false);
            RSBItem row = item;
            int count = resultSet.getMetaData().getColumnCount();
            for (int i = 1; i <= count; i++) {
                String colName = resultSet.getMetaData().getColumnName(i);
                // The value is fetched by its JDBC column name before that name is converted with
                // Formatter.toAttrName.
                Object val = resultSet.getObject(colName);
                colName = Formatter.toAttrName(colName);
                // Null columns are not stored, so the row has no attribute for them.
                if (val != null) {
                    String value = val.toString();
                    row.setAttr(colName, value);
                }
            }

            items.add(row);
        }
    }
}
