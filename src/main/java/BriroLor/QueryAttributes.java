/*
 * Answers named attribute requests about a parsed query with strings: its table, SQL text,
 * selected columns, WHERE criteria, ORDER BY and GROUP BY lists, limit, offset, parameters and
 * joins. getAttr hands each request to resolveAttr, which matches the name case-insensitively
 * against the static keys and builds the text from query.statement, query.params and the column
 * lists. Criteria text comes from appendCriteria walking the WHERE tree recursively, with
 * parameter values inlined and typed from column metadata. Column text comes from collectColumns
 * and appendFunction walking formula arguments. resolveAttr can replace query.statement on the
 * shared QueryContext, and unknown names yield an empty string.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

import belvomex.RSBException;
import belvomex.RSBItem;

public class QueryAttributes extends AttributeProvider {

    private static String tableKey = "Table";
    private static String joinTableKey = "JoinTable";
    private static String queryKey = "Query";
    private static String aliasedQueryKey = "AliasedQuery";
    private static String aliasedQueryUseTopKey = "AliasedQueryUseTop";
    private static String criteriaKey = "Criteria";
    /**
     * The keys ending in q request the same text as their plain counterparts, but with column
     * names wrapped in square brackets.
     */
    private static String criteriaqKey = "Criteriaq";
    private static String orderByKey = "OrderBy";
    private static String orderByqKey = "OrderByq";
    private static String groupByKey = "GroupBy";
    private static String groupByqKey = "GroupByq";
    private static String limitKey = "Limit";
    private static String offsetKey = "Offset";
    private static String selectColumnsKey = "SelectColumns";
    private static String parameterNamesKey = "ParameterNames";
    private static String parameterValuesKey = "ParameterValues";
    private static String parameterDataTypesKey = "ParameterDataTypes";
    private static String isJoinKey = "IsJoin";

    @Override
    public List<String> listAttrs() {
        // A new list is built on each call, so callers may modify it freely.
        List<String> attrs = new ArrayList<String>();
        attrs.add(tableKey);
        attrs.add(queryKey);
        attrs.add(aliasedQueryKey);
        attrs.add(criteriaKey);
        attrs.add(criteriaqKey);
        attrs.add(orderByKey);
        attrs.add(orderByqKey);
        attrs.add(groupByKey);
        attrs.add(groupByqKey);
        attrs.add(limitKey);
        attrs.add(offsetKey);
        attrs.add(selectColumnsKey);
        attrs.add(parameterNamesKey);
        attrs.add(parameterValuesKey);
        attrs.add(parameterDataTypesKey);
        attrs.add(isJoinKey);
        return attrs;
    }

    @Override
    public String getAttr(String attr, QueryContext query)
            throws RSBException {
        return resolveAttr(attr, query);
    }

    private String resolveAttr(String attr, QueryContext query) throws RSBException {
        try {
            // When customColumns is set, it takes precedence over columns as the metadata used to
            // type parameter values in criteria.
            List<RSBItem> cols = query.columns;
            if (query.customColumns != null)
                cols = query.customColumns;

            // A memory query is replaced in place by the parse of its own SQL, and the requested
            // attribute is then resolved from the parsed statement.
            if (query.statement.asMemoryQuery() != null) {
                // Because the context is shared, the MEMORYQUERY wrapper is gone after the first
                // lookup of any attribute, and later requests see the parsed statement.
                query.statement = Statement2.parse(query.statement.asMemoryQuery().sql);
            }

            if (attr.equalsIgnoreCase(queryKey))
                return query.statement.getSql();
            // AliasedQuery rebuilds the SQL through refreshSql rather than returning the stored
            // text.
            if (attr.equalsIgnoreCase(aliasedQueryKey))
                return query.statement.refreshSql();
            // AliasedQueryUseTop builds select SQL with buildSql(false) and falls back to
            // refreshSql for every other statement kind.
            if (attr.equalsIgnoreCase(aliasedQueryUseTopKey)) {
                if (query.statement.asSelect() != null) {
                    return query.statement.asSelect().buildSql(false);
                }
                return query.statement.refreshSql();
            }
            // SelectColumns lists distinct plain column names in select order and skips constants.
            // A formula whose name the template registry knows is written as a call; any other
            // formula contributes only its argument columns. For example, SELECT a, 1, b, a yields
            // a,b, and an empty result becomes *.
            if (attr.equalsIgnoreCase(selectColumnsKey)) {
                StringBuffer selColumns = new StringBuffer();
                if (query.statement != null && query.statement.asSelect() != null && query.statement.asSelect().columns != null) {
                    // Tracks names already written so duplicates are skipped; collectColumns
                    // shares it, but appendFunction does not consult it.
                    List<String> set = new ArrayList<String>();
                    for (AttributeRef atTef : query.statement.asSelect().columns) {
                        if (atTef.kind == ColumnKind.Constant)
                            continue;
                        if (atTef.kind == ColumnKind.Formula) {
                            if (query.connection.templateRegistry.isKnown(atTef.name))
                                appendFunction((ItemTemplate)atTef, selColumns);
                            else
                                collectColumns((ItemTemplate)atTef, selColumns, set);
                        } else {
                            if (set.contains(atTef.name))
                                continue;

                            set.add(atTef.name);
                            if (selColumns.length() > 0)
                                selColumns.append(",");
                            selColumns.append(atTef.name);
                        }
                    }
                }
                if (selColumns.length() == 0)
                    selColumns.append("*");
                return selColumns.toString();
            }
            // Criteria and Criteriaq differ only in whether column names are bracket-quoted.
            if (attr.equalsIgnoreCase(criteriaKey) || attr.equalsIgnoreCase(criteriaqKey)) {
                boolean useSquareBrackets = attr.equalsIgnoreCase(criteriaqKey);
                StringBuilder criteria = new StringBuilder();
                if (query.statement != null && query.statement.asSelect() != null && query.statement.asSelect().where != null) {
                    appendCriteria(query.statement.asSelect().where, criteria, query.params, cols, query.statement.asSelect().columns, useSquareBrackets);
                }
                String critStr = criteria.toString();
                // appendCriteria wraps the whole WHERE clause in one pair of parentheses, which is
                // stripped here; for example, (x = 1) becomes x = 1. Text of two characters or
                // fewer is returned as is.
                if (critStr.length() > 2)
                    critStr = critStr.substring(1, critStr.length() - 1);
                return critStr;
            }
            if (attr.equalsIgnoreCase(orderByKey) || attr.equalsIgnoreCase(orderByqKey)) {
                boolean useSquareBrackets = attr.equalsIgnoreCase(orderByqKey);
                StringBuilder orderBy = new StringBuilder();
                // Order and group lists are read from statement.node rather than through asSelect,
                // so any statement with a node can supply them.
                if (query.statement.node != null && query.statement.node.orderBy != null) {
                    List<NamedValue4> byItems = query.statement.node.orderBy;
                    int cycleIdx = 0;
                    for (NamedValue4 byItem : byItems) {
                        if (cycleIdx++ != 0) {
                            orderBy.append(", ");
                        }
                        if (useSquareBrackets) {
                            orderBy.append("[" + byItem.name + "]");
                        } else {
                            orderBy.append(byItem.name);
                        }
                        // Any sort type other than Asc is written as DESC; for example, items a
                        // Asc and b Desc with brackets give [a] ASC, [b] DESC.
                        orderBy.append(" " + (byItem.type == SortOrder.Asc ? "ASC" : "DESC"));
                    }
                }
                return orderBy.toString();
            }
            if (attr.equalsIgnoreCase(groupByKey) || attr.equalsIgnoreCase(groupByqKey)) {
                boolean useSquareBrackets = attr.equalsIgnoreCase(groupByqKey);
                StringBuilder groupBy = new StringBuilder();
                if (query.statement.node != null && query.statement.node.groupBy != null) {
                    List<Assignment> byItems = query.statement.node.groupBy;
                    int cycleIdx = 0;
                    for (Assignment byItem : byItems) {
                        if (cycleIdx++ != 0) {
                            groupBy.append(", ");
                        }
                        if (useSquareBrackets) {
                            groupBy.append("[" + byItem.text + "]");
                        } else {
                            groupBy.append(byItem.text);
                        }
                    }
                }
                return groupBy.toString();
            }
            if (attr.equalsIgnoreCase(limitKey)) {
                String limit = "";
                // A negative limit means none is set and yields an empty string; zero or above is
                // written as digits. Offset below follows the same rule.
                if (query.statement != null && query.statement.asSelect() != null && query.statement.asSelect().limit >= 0) {
                    limit += query.statement.asSelect().limit;
                }
                return limit;
            }
            if (attr.equalsIgnoreCase(offsetKey)) {
                String offset = "";
                if (query.statement != null && query.statement.asSelect() != null && query.statement.asSelect().offset >= 0) {
                    offset += query.statement.asSelect().offset;
                }
                return offset;
            }
            if (attr.equalsIgnoreCase(parameterNamesKey)) {
                // Parameter names, values and types are each joined with commas in list order,
                // with no quoting or escaping, and a null list gives an empty string. A null value
                // is appended as the text null by string concatenation.
                String paramnames = "";
                if (query.params == null)
                    return paramnames;
                for (int i = 0; i < query.params.size(); i++) {
                    if (i > 0)
                        paramnames += ",";
                    ParamSpec par = query.params.get(i);
                    paramnames += par.name;
                }
                return paramnames;
            }

            if (attr.equalsIgnoreCase(parameterValuesKey)) {
                String paramvals = "";
                if (query.params == null)
                    return paramvals;
                for (int i = 0; i < query.params.size(); i++) {
                    if (i > 0)
                        paramvals += ",";
                    ParamSpec par = query.params.get(i);
                    paramvals += par.value;
                }
                return paramvals;
            }

            if (attr.equalsIgnoreCase(parameterDataTypesKey)) {
                String paramtypes = "";
                if (query.params == null)
                    return paramtypes;
                for (int i = 0; i < query.params.size(); i++) {
                    if (i > 0)
                        paramtypes += ",";
                    ParamSpec par = query.params.get(i);
                    paramtypes += par.typeName;
                }
                return paramtypes;
            }

            if (attr.equalsIgnoreCase(tableKey)) {
                if (query != null) {

                    // Checks select, delete, insert and update in that order and returns the table
                    // of the first kind that matches; any other kind gives an empty string.
                    if (query.statement.asSelect() != null)
                        return query.statement.asSelect().tableName;
                    if (query.statement.asDelete() != null)
                        return query.statement.asDelete().tableName;
                    if (query.statement.asInsert() != null)
                        return query.statement.asInsert().tableName;
                    if (query.statement.asUpdate() != null)
                        return query.statement.asUpdate().tableName;
                }
                return "";
            }

            if (attr.equalsIgnoreCase(isJoinKey)) {
                if (query != null) {
                    // The result is the text true only when the select has at least one join, and
                    // false otherwise.
                    String isJoin = "false";
                    if (query.statement.asSelect() != null && query.statement.asSelect().joins != null && 
                            query.statement.asSelect().joins.size() > 0) {
                        isJoin = "true";
                    }
                    return isJoin;
                }
                return "";
            }

            if (attr.equalsIgnoreCase(joinTableKey)) {
                if (query == null)
                    return "";
                // Starts at "false"; when joins exist, the result is the comma-separated list of
                // all join values.
                String joinTables = "false";
                if (query.statement.asSelect() != null && query.statement.asSelect().joins != null && 
                        query.statement.asSelect().joins.size() > 0) {
                    joinTables = "";
                    for (NamedValue3 namedValue3 : query.statement.asSelect().joins) {
                        if (joinTables.length() > 0) {
                            joinTables += ",";
                        }
                        joinTables += namedValue3.value;
                    }
                }
                return joinTables;
            }

            return "";
        }catch (RSBException ex) {
            // RSBExceptions pass through unchanged; any other exception is wrapped with the
            // attribute name in its message.
            throw ex;
        }catch (Exception ex) {
            throw new RSBException("_query", "Cannot resolve the query attribute " + attr + ": " + ex);
        }
    }

    /**
     * Flattens a formula into its leaf column names by recursing through nested templates and
     * appending each unseen name once; for example, f(a, g(b, a)) contributes a,b.
     */
    private void collectColumns(ItemTemplate iter, StringBuffer selColumns, List<String> set) {
        for (AttributeRef atTef : iter.getArguments()) {
            if (atTef instanceof ItemTemplate) {
                collectColumns((ItemTemplate)atTef, selColumns, set);
            } else {
                if (set.contains(atTef.name))
                    continue;

                set.add(atTef.name);
                if (selColumns.length() > 0)
                    selColumns.append(",");
                selColumns.append(atTef.name);
            }
        }
    }

    /**
     * Writes a formula as name(args), recursing into nested templates. A leading comma is added
     * unless the buffer is empty or ends with an open parenthesis, which keeps nested calls
     * separated from earlier arguments. For example, f(a, g(b)) becomes f(a,g(b)), and f(g(b), c)
     * becomes f(g(b),c).
     */
    private void appendFunction(ItemTemplate iter, StringBuffer selColumns) {
        if (selColumns.length() > 0 && selColumns.charAt(selColumns.length() - 1) != '(')
            selColumns.append(",");
        boolean first = true;
        selColumns.append(iter.name + "(");
        for (AttributeRef atTef : iter.getArguments()) {
            if (atTef instanceof ItemTemplate) {
                appendFunction((ItemTemplate)atTef, selColumns);
                first = false;
            } else {
                if (!first)
                    selColumns.append(",");
                else
                    first = false;
                selColumns.append(atTef.name);
            }
        }
        selColumns.append(")");
    }

    /**
     * Renders a WHERE tree as fully parenthesized text: logical nodes become (left AND right) or
     * (left OR right), and every other node is treated as a comparison.
     */
    private void appendCriteria(SqlFragment term, StringBuilder result, List<ParamSpec> prms, List<RSBItem> cols, List<AttributeRef> sels, boolean useSquareBrackets)
            throws RSBException {

        if (term instanceof LogicalCondition) {
            LogicalCondition expr = (LogicalCondition)term;
            result.append("(");

            appendCriteria(expr.left, result, prms, cols, sels, useSquareBrackets);

            result.append(" ");
            switch (expr.operator) {
            case And:
                result.append("AND ");
                break;
            case Or:
                result.append("OR ");
                break;
            }
            appendCriteria(expr.right, result, prms, cols, sels, useSquareBrackets);
            result.append(")");
        } else {
            ComparisonCriterion cmp = (ComparisonCriterion)term;
            String name = cmp.left.text;

            // A select alias used in the condition is replaced by the aliased column's name, so
            // the criteria refer to source columns.
            for (AttributeRef atTef : sels) {
                if (atTef.alias.equals(name))
                    name = atTef.name;
            }

            result.append("(");
            // Left tokens of operator type are never bracketed, even for the Criteriaq form.
            if (useSquareBrackets && cmp.left.type != TokenType2.Operator)
                result.append("[" + name + "]");
            else
                result.append(name);
            result.append(" ").append(cmp.operator.toUpperCase()).append(" ");

            Assignment operand = cmp.right;
            // A parameter with a known non-null value is inlined. It is formatted as a string
            // literal when the matching column's SystemDataType is string or no column matches,
            // and as a number for any other type. Parameters that are not found, or whose value is
            // null, keep their placeholder text.
            if (cmp.right.isParameter()) {
                if (prms != null) {
                    ParamSpec sp = ParamSpec.find(prms, cmp.right.text);
                    if (sp != null && sp.value != null) {
                        TokenType2 type = TokenType2.Str;
                        String colType = "string";
                        for (RSBItem col : cols) {
                            if (col.getAttr("ColumnName") != null && ByteUtils.equalsIgnoreCase(col.getAttr("ColumnName"), name)) {
                                colType = col.getAttr("SystemDataType").toLowerCase();
                                break;
                            }
                        }

                        if (!colType.equals("string"))
                            type = TokenType2.Number;
                        operand = new Assignment(Formatter.format(sp.value), type);
                    }
                }
            }
            // Remaining parameters are written raw, while literal values go through formatToken.
            if (operand.isParameter()) {
                result.append(operand.text);
            } else {
                result.append(SqlParser.formatToken(operand));
            }
            result.append(")");
        }
    }
}
