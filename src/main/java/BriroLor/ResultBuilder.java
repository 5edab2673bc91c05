/*
 * Turns rows returned from an API, each a bag of named attributes, into column definitions and a
 * forward cursor over those rows. The constructor stores the rows and looks up schema items for
 * the query to size columns. It builds the columns from the attributes seen in the rows, limited
 * to the feed's listed outputs when there are any. An attribute repeated within a row becomes a
 * summary column ending in # plus one numbered column per value, unless strict mode is on.
 * createReader passes rows and columns on to CachedDataSet, while next and getValue read the rows
 * directly.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBItem;

public class ResultBuilder {

    private List<RSBItem> columnItems = new ArrayList<>();
    /**
     * Null after reset, when next and isOnRow return false.
     */
    private List<RSBItem> sourceItems = null;
    private List<RSBItem> lookupItems = new ArrayList<>();
    /**
     * -1 before the first next; getValue needs next to have returned true first.
     */
    private int rowIndex = -1;
    private String separator = ";";

    private Hashtable<Integer, Integer> columnIndexMap = new Hashtable<>();
    private DataConnection session;

    /**
     * Construct a ResultBuilder instance using a select query and feed info
     * node returned from the API. The feed info will be used to extract the
     * columns returned by the call to the API.
     */
    public ResultBuilder(String query, List<String> requestedColumns, List<RSBItem> resultRows, RSBItem feedInfo, DataConnection session) throws RSBException {
        this.sourceItems = resultRows;
        this.session = session;
        try {
            // If the lookup throws, lookupItems keeps its empty list and every column gets the
            // default size.
            this.lookupItems = session.getAdoNetSchema(query);
        } catch (Exception e) {
        }

        buildColumns(query, requestedColumns, feedInfo, session.getFlagValue());
    }

    public DataSet createReader() throws RSBException {
        return new CachedDataSet(sourceItems, columnItems, session);
    }

    private void buildColumns(String query, List<String> requestedColumns, RSBItem feedInfo, boolean strictMode) throws RSBException {
        // Build columns collection.
        boolean all = false;
        columnItems.clear();

        // No requested columns, or a "*", means all columns.
        if (requestedColumns.size() == 0 || requestedColumns.indexOf("*") >= 0) {
            all = true;
        }

        Vector columnDataTypes = null, outputs = null;
        Vector descriptions = null;
        if (feedInfo != null) {
            // feedInfo must be a ParamView; the output names, types and descriptions come from its
            // feed.
            FeedInfo feed = ((ParamView) feedInfo).getFeedInfo();
            columnDataTypes = feed.findValues("info:output@datatype", false);
            outputs = feed.findValues("info:output", false);
            descriptions = feed.findValues("info:output@description", false);
        }

        // "*" must stand alone: ["*"] passes, while ["*", "Name"] throws.
        if (all && requestedColumns.size() > 1) {
            throw new RSBException("", "'*' must be the only column in the query when used.");
        }
        buildColumnList(query, columnDataTypes, outputs, descriptions, strictMode);
    }

    private void buildColumnList(String query, Vector columnDataTypes, Vector outputs, Vector descriptions, boolean strictMode) throws RSBException {
        // No rows means no columns, since columns come only from row attributes.
        if (sourceItems.size() == 0) {
            return;
        }

        boolean filterColumns = true;
        int nOutputs;

        // Filtering applies only when the feed lists outputs and none of them contains "*".
        if (outputs == null || outputs.size() <= 0) {
            filterColumns = false;
        } else {
            nOutputs = outputs.size();
            for (int i = 0; i < nOutputs; i++) {
                String colName = (String) outputs.get(i);
                if (colName.contains("*")) { // All columns.
                    filterColumns = false;
                    columnItems.clear();
                    break;
                }
            }
        }

        int index = 0;
        List<String> buildedColumns = new ArrayList<>();
        // Every row is scanned, so an attribute found only in a later row still gets a column.
        // Columns take ordinals in first-seen order, and buildedColumns stops duplicates.
        for (int r = 0; r < sourceItems.size(); r++) {
            RSBItem currRow = sourceItems.get(r);
            String[] attrs = currRow.listAttrs();

            int columnCount = attrs.length;
            for (int i = 0; i < columnCount; i++) {
                String currAttr = attrs[i];
                if (!filterColumns || containsColumn(outputs, currAttr)) {
                    int count = currRow.getAttrCount(currAttr);
                    // Strict mode caps the count at 1, so a repeated attribute yields one plain
                    // column.
                    if (strictMode) {
                        count = count > 0 ? 1 : 0;
                    }
                    // Example: an attribute tag with three values gives tag#, then tag# followed
                    // by j + 1 for j = 0 to 2. A row where tag appears once adds a plain tag
                    // column as well.
                    if (count > 1) {
                        String multiAttr = currAttr + "#";
                        if (buildedColumns.contains(multiAttr) == false) {
                            RSBItem col = createColumn(query, multiAttr, index++);
                            columnItems.add(col);
                            buildedColumns.add(multiAttr);
                        }
                    }

                    for (int j = 0; j < count; j++) {
                        String attrName = currAttr;
                        if (count > 1) {
                            attrName = attrName + "#" + Formatter.formatInt(j + 1);
                        }

                        if (!buildedColumns.contains(attrName)) {
                            RSBItem col = createColumn(query, attrName, index++);
                            columnItems.add(col);
                            buildedColumns.add(attrName);
                        }
                    }
                }
            }
        }
    }

    private RSBItem createColumn(String queryString, String attrName, int index) throws RSBException {
        // The size comes from the schema item whose info:name matches regardless of case, else
        // 2000; the column type is always string.
        RSBItem feedColumnMeta = findItemByName(attrName);
        String colSize = null;
        if (feedColumnMeta != null) {
            colSize = feedColumnMeta.getAttr("info:columnsize");
        }

        if (colSize == null || colSize.length() <= 0) {
            colSize = "2000";
        }

        return SchemaMetadata.buildColumnItem(queryString, attrName, colSize, index, "string", false, true, null, "", "", "");
    }

    private RSBItem findItemByName(String name) throws RSBException {
        for (RSBItem currItem : lookupItems) {
            if (name.equalsIgnoreCase(currItem.getAttr("info:name"))) {
                return currItem;
            }
        }
        return null;
    }

    /**
     * Matching ignores case and a trailing # on the output name, so output tag# matches attribute
     * tag.
     */
    private boolean containsColumn(Vector set, String name) {
        int nCols = set.size();
        for (int i = 0; i < nCols; i++) {
            String curr = (String) set.get(i);
            if (curr.endsWith("#")) {
                curr = curr.substring(0, curr.length() - 1);
            }

            if (name.equalsIgnoreCase(curr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive position of name in set, or -1.
     */
    int indexOfColumn(Vector set, String name) {
        int nCols = set.size();
        for (int i = 0; i < nCols; i++) {
            String curr = Formatter.stringOf(set.get(i));
            if (StringBytes.equalsIgnoreCase(name, curr)) {
                return i;
            }
        }
        return -1;
    }

    public boolean next() {
        if (sourceItems == null) {
            return false;
        }

        rowIndex++;
        return rowIndex < sourceItems.size();
    }

    public boolean isOnRow() {
        if (sourceItems == null) {
            return false;
        }

        if (rowIndex < 0) {
            return false;
        }

        if (rowIndex >= sourceItems.size()) {
            return false;
        }

        return true;
    }

    /**
     * The index must lie within the built columns. A column name present once returns its value
     * and an absent one returns null. Repeated values are joined, each followed by the separator,
     * so a and b give "a;b;".
     */
    public Object getValue(int columnIdx) throws Exception {
        if (columnIdx < 0 || columnIdx >= columnItems.size()) {
            throw new Exception("IndexOutOfRangeException");
        }

        String columnName = columnItems.get(columnIdx).getAttr("ColumnName", 0);
        RSBItem dataRow = sourceItems.get(rowIndex);

        String value = null;
        int count = dataRow.getAttrCount(columnName);
        if (count == 0) {
            value = null;
        } else if (count == 1) {
            value = dataRow.getAttr(columnName);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sb.append(dataRow.getAttr(columnName, i));
                sb.append(separator);
            }
            value = sb.toString();
        }

        return value;
    }

    /**
     * Drops the rows but keeps the columns; afterwards next and isOnRow return false.
     */
    public void reset() {
        sourceItems = null;
        rowIndex = -1;
    }

    public boolean hasRows() {
        return sourceItems.size() > 0;
    }
}
