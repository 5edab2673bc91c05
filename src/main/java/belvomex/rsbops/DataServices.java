/*
 * Serves OData-style requests over a set of scripts that are modelled as tables. exec reads the
 * Accept header, inputs and "odata:" properties, and builds tableMap from entity names to scripts.
 * It then lists the container, emits metadata, returns a count, or turns the HTTP method into a
 * SELECT, INSERT, UPDATE or DELETE statement. Each statement goes into a config item as
 * "sql:query", with parameter values under "sqlp:" names, and is handed to the mapped script by
 * doExecuteScript. The fields engine, properties, context and tableMap are set in exec and read by
 * every helper, and the helpers are only reached from exec.
 */
package belvomex.rsbops;

import BriroLor.ScriptSection;
import BriroLor.ExecutionArgs;
import BriroLor.RequestContext;
import BriroLor.FeedInfo;
import BriroLor.StringBytes;
import BriroLor.ContextHolder;
import BriroLor.DigestException;
import BriroLor.Formatter;
import BriroLor.XmlUtil;
import BriroLor.RequestAccess;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

public class DataServices implements RSBOperation {

    /**
     * Request context taken from the execution args in exec. It supplies the response format, the
     * data properties, the "_postdata" item, the log and the output stream.
     */
    private RequestContext engine;
    /**
     * The request's data item. It holds the "odata:" options that exec normalizes and that
     * doSelect and getCount read.
     */
    private FeedInfo properties = null;
    private String databaseName = null;
    private String schemaName = null;
    /**
     * Replaced in exec by the section's target name before getTableList uses it to locate the
     * folder to list.
     */
    private String modelFile = "db.rsd";

    private RSBContext context;
    /**
     * Maps entity name to the script or operation that implements it. getTableList fills it, or
     * replaces it wholesale with a directory listing's entries, and exec re-keys an entry when
     * rsbGetInfo reports a different name.
     */
    private Hashtable tableMap = new Hashtable();

    /**
     * Descriptor of the inputs: odata:path, odata:query, odata:postdata, repeated operation#/name#
     * pairs, and conn:* attributes that are passed through to the scripts.
     */
    public String info() {
        return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'><ns prefix='rsb' name='http://www.belvomex.com/ns?RsbOps/v2/'/><input name=odata:path desc='The request path info which is available from the Acme engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/><input name=odata:query desc='The request query info which is available from the Acme engine when used within a web-server.' default=''/><input name=odata:postdata desc='The request postdata info which is available from the Acme engine when used within a web-server.' default=''/><input name=operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' /><input name=name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' /><input name=conn:* desc='The attributes of connection string.'/></rsb:info>";
    }

    public void exec(RSBContext context) throws RSBException {
        // The cast requires the supplied context to be an ExecutionArgs instance; any other
        // implementation fails here with a ClassCastException.
        engine = ((ExecutionArgs)context).getRequestContext();

        RequestAccess request = null;
        boolean jsonAccept = false;

        // Only when a current holder exists does the Accept header decide JSON, and a missing
        // header means the default format. With no holder, request stays null, which later
        // disables the path-info fallback and the clearing of the query.
        if (ContextHolder.current() != null) {
            request = ContextHolder.current().getSettings();
            String accept = request.getHeader("accept");
            if (accept == null) { jsonAccept = false; }
            else { jsonAccept = accept.contains("application/json"); }
        }
        
        // This is set before $format is read, so an explicit $format=atom below still overrides a
        // JSON Accept header.
        if (jsonAccept) { engine.getResponse().format = "odata_json"; }

        properties = engine.getData();
        this.context = context;

        // The section on top of the response stack supplies the database name and the model file.
        // An empty name falls back to a fixed default, and the schema name appends "Schema", e.g.
        // "Sales" gives "SalesSchema".
        ScriptSection section = (ScriptSection)engine.getResponse().sections.peek();
        databaseName = section.getInfo().databaseName;
        modelFile = section.getTargetName();
        if (databaseName == null || databaseName.equals("")) databaseName = "AcmeDB";
        schemaName = databaseName + "Schema";

        // The $format value is compared case-insensitively: "atom" selects "odata", "json" selects
        // "odata_json", and any other non-empty value fails the request.
        String format = properties.getFirstValue("odata:format", true);
        if (!XmlUtil.isEmpty(format)) {
            format = format.toLowerCase();
            if (format.equals("atom")) engine.getResponse().format = "odata";
            else if (format.equals("json")) { jsonAccept = true; engine.getResponse().format = "odata_json"; }
            else throw new RSBException("dataservices", "Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
        }

        properties.replaceValue("odata:container", databaseName);
        properties.replaceValue("odata:schema", schemaName);

        // The map must exist before path dispatch, because every branch below looks entity names
        // up in it.
        getTableList(context);

        // An explicit odata:path input overrides the property. If both are empty, the servlet path
        // info is used when a request is available.
        if (!XmlUtil.isEmpty(context.getInput("odata:path"))) { properties.replaceValue("odata:path", context.getInput("odata:path")); }
        String path = properties.getFirstValue("odata:path", true);
        if (XmlUtil.isEmpty(path) && request != null) { path = request.getPathInfo(); }

        // Each "&"-separated pair is split on "=", and pairs that yield fewer than two parts are
        // skipped. Only names starting with "$" are stored, as "odata:" plus the name without "$"
        // and with a URL-decoded value. For example, "$top=5&x=1" sets odata:top to "5" and
        // ignores x.
        if (!XmlUtil.isEmpty(context.getInput("odata:query"))) {
            String q = context.getInput("odata:query");
            String[] list = StringBytes.split(q, "&", true, false);
            for (int i=0; i<list.length; i++) {
                String[] item = StringBytes.split(list[i], "=", true, true);
                if (item == null || item.length < 2) continue;
                String name = item[0];
                String value = item[1];
                if (name.charAt(0) == '$') properties.replaceValue("odata:" + name.substring(1), XmlUtil.urlDecode(value));
            }
            properties.replaceValue("odata:query", q);
        }

        if (XmlUtil.isEmpty(properties.getFirstValue("odata:query", true)) && request != null) { request.clearQuery(); }

        // The posted body given as input is parsed into the "_postdata" item, which is where
        // doInsert and doUpdate read their column names and values.
        if (!XmlUtil.isEmpty(context.getInput("odata:postdata"))) {
            FeedInfo postData = engine.getItem("_postdata");
            String postdata = context.getInput("odata:postdata");
            XmlUtil.setPostData(engine, postData, postdata, false);
        }

        // An empty path or "/" lists the container. Otherwise, a path containing "$metadata"
        // anywhere (case-insensitive) returns metadata, and any other path names an entity.
        if (path == null || path.length() <= 0 || path.equals("/")) {

            // List the container.

            listContainer(jsonAccept);

        } else {

            // Execute the query

            if (path.toLowerCase().indexOf("$metadata") > -1) {
                listDBMetaData();
                return;
            }

            // For example, "Customers('John')/Orders" yields the table "Customers".
            String table = getTablePath(path);
            String oldName = table;
            properties.replaceValue("odata:title", table);

            // An entity name that is not in the map fails before any script is called.
            RSBItem input = context.createItem();
            if (tableMap.containsKey(table)) {
                input.setAttr("name", (String)tableMap.get(table));
            } else {
                throw new RSBException("Entity was not defined.", "The entity to be executed is not defined.");
            }

            EntityInfo info = new EntityInfo();
            // rsbGetInfo fills info with the script's declared entity name and column
            // descriptions.
            context.call("rsbGetInfo", input, info, context.createItem());

            // When the script declares another name, the map entry moves to that key, because
            // doSelect and doExecuteScript look it up under the new name. For example, "cust"
            // mapped to a script whose info name is "Customer" becomes the key "Customer".
            if (!Formatter.isBlank(info.name) && !table.equals(info.name)) {
                table = info.name;
                tableMap.put(table, tableMap.get(oldName));
                tableMap.remove(oldName);
            }

            // A "/$count" suffix counts the whole table, with no filter, writes the number
            // straight to the output and ends the request.
            if (path.toLowerCase().endsWith("/$count")) {
                getCount(table, null, null, true);
                return;
            }

            // The key is the first column whose isKey reads "true" in any case, and it is also
            // published as odata:key. It stays "" when no column is marked.
            String key = "";
            for (int i=0; i<info.columns.size(); i++) {
                ColumnInfo c = (ColumnInfo)info.columns.elementAt(i);
                if (c.isKey.toLowerCase().equals("true")) { properties.setValue("odata:key", c.name); key = c.name; break; }
            }

            // Prepare the connection parameters
            FeedInfo config = engine.createItem();
            // Each conn:* input is copied into config, so the script receives the connection
            // attributes alongside the SQL and its parameters.
            String[] names = context.getInputItem().listAttrs("conn:*");
            for (int i=0; names != null && i<names.length; i++) {
                String attrName = names[i];
                String attrValue = context.getInput(attrName);
                config.setValue(attrName, attrValue);
            }

            // The data:httpmethod value picks the statement. A missing value becomes "" and is
            // rejected below, and "merge" is handled like "put".
            String method = properties.getValue("data:httpmethod");
            method = method != null ? method.toLowerCase() : "";

            if (method.equals("get")) {
                doSelect(table, config, key, path);
            } else if (method.equals("post")) {
                doInsert(table, config);
            } else if (method.equals("put") || method.equals("merge")) {
                // The row id comes from the parentheses of the first path segment; see getId.
                String id = getId(path, key);
                doUpdate(table, config, key, id);
            } else if (method.equals("delete")) {
                String id = getId(path, key);
                doDelete(table, config, key, id);
            } else {
                throw new RSBException("dataservices", "This http method is not supported or allowed.");
            }
        }
    }

    /**
     * The operation and name inputs must come in equal counts, and pair i maps name i to operation
     * i; a later duplicate name overwrites an earlier one. If operation is absent, any name inputs
     * are ignored and the folder of modelFile is listed through fileListDir instead.
     */
    private void getTableList(RSBContext context) throws RSBException {
        int opsCount = context.getInputCount("operation");
        int namesCount = context.getInputCount("name");
        if (opsCount != 0 && opsCount != namesCount) throw new RSBException("rsb:dataservice", "If you choose to select operations to be modelled as tables, you must also provide names for them.");

        if (opsCount != 0) {
            for (int i=0; i<opsCount; i++) {
                tableMap.put(context.getInput("name", i), context.getInput("operation", i));
           }
        } else {
            DirectoryListing list = new DirectoryListing();
            list.path = XmlUtil.toFilePath(modelFile);
            context.call("fileListDir", context.createItem(), list, context.createItem(), context.createItem());
            // The listing's map replaces the field object rather than being merged into it.
            tableMap = list.entries;
        }
    }

    /**
     * Takes the first "/" segment and cuts it at "(" only when both "(" and ")" occur, then
     * URL-decodes the result. For example, "Orders(5)" gives "Orders", while "Orders(5" is kept
     * whole.
     */
    private String getTablePath(String path) throws RSBException {
        String retVal = path;

        String[] items = StringBytes.split(retVal, "/", true, false);
        retVal = (items.length > 0) ? items[0] : retVal;

        int start = retVal.indexOf('(');
        int end = retVal.indexOf(')');

        if (start >= 0 && end >= 0) retVal = retVal.substring(0, start);

        return XmlUtil.urlDecode(retVal);
    }

    /**
     * Wraps the name in square brackets and backslash-escapes any bracket inside, e.g. "a]b"
     * becomes "[a\]b]".
     */
    private String getEscapedTableName(String table) {
        String retVal = table;
        retVal = retVal.replace("[", "\\[");
        retVal = retVal.replace("]", "\\]");
        retVal = "[" + retVal + "]";
        return retVal;
    }

    /**
     * Accepts only non-empty strings made of letters, digits, "_" and ".". It is the identifier
     * check for $select tokens, filter terms and function names, $orderby columns and posted
     * column names.
     */
    private boolean isName(String s) {
        if (s == null || s.length() == 0) return false;
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') return false;
        }
        return true;
    }

    /**
     * Returns the text between the first "(" and the last ")" of the first segment. A "key="
     * prefix is removed when its name matches key in any case, then one pair of surrounding single
     * or double quotes is removed and the result is trimmed. For example, "Customers(ID='John')"
     * with key "ID" gives "John", and "Customers" gives "".
     */
    private String getId(String path, String key) {
        String retVal = path;
        String[] items = StringBytes.split(retVal, "/", true, false);
        retVal = (items.length > 0) ? items[0] : retVal;

        int start = retVal.indexOf('(');
        int end = retVal.lastIndexOf(')');

        // After the increment, start points just past "(". The test end > start then rejects empty
        // parentheses, e.g. "X()" has start 2 and end 2 and gives "".
        start++;
        if (start >= 0 && end >= 0 && end > start) {
            String id = retVal.substring(start, end);
            int equalPos = id.indexOf("=");
            if (equalPos > 0 && id.substring(0, equalPos).trim().equalsIgnoreCase(key)) {
                id = id.substring(equalPos+1);
            }

            // The length must exceed 2, so a bare "''" is left as it is rather than stripped to
            // nothing.
            if (id.length() > 2 && ((id.startsWith("'") && id.endsWith("'")) || (id.startsWith("\"") && id.endsWith("\"")))) {
                id = id.substring(1, id.length()-1);
            }

            return id.trim();
        } else {
            return "";
        }
    }

    /**
     * Switches the response to "dsmetadata" and pushes one item per table, carrying the table name
     * and repeated column name, description, type and key attributes from rsbGetInfo.
     */
    private void listDBMetaData() throws RSBException {
        engine.getResponse().format = "dsmetadata";

        Enumeration keys = tableMap.keys();

        while (keys.hasMoreElements()) {
            String table = (String)keys.nextElement();
            String script = (String)tableMap.get(table);
            RSBItem input = context.createItem();
            input.setAttr("name", script);
           
            EntityInfo info = new EntityInfo();
            context.call("rsbGetInfo", input, info, context.createItem());

            context.getMetaItem().setAttr("odata:container", databaseName);
            // Output is cleared for each table so that columns of the previous table do not carry
            // into the next pushed item.
            context.clear("*");
            context.setOutput("odata:table", table);
            for (int i=0; i<info.columns.size(); i++) {
                ColumnInfo c = (ColumnInfo)info.columns.elementAt(i);
                context.setOutput("odata:cname#", c.name);
                context.setOutput("odata:cdescription#", c.description);
                context.setOutput("odata:cdatatype#", c.dataType);
                context.setOutput("odata:iskey#", c.isKey);
            }

            context.pushItem();
        }
    }

    private void doExecuteScript(String table, FeedInfo config) throws RSBException {
        doExecuteScript(table, config, null);
    }

    /**
     * Names ending in ".rsb" or ".rsd" are resolved to a script path through the engine, and other
     * names are called as they are. config is passed as the input item, and handler, when given,
     * receives the resulting rows. An unmapped table fails the same way as in exec.
     */
    private void doExecuteScript(String table, FeedInfo config, RSBCallback handler) throws RSBException {
        if (tableMap.containsKey(table)) {
            String script = (String)tableMap.get(table);
            if (script.endsWith(".rsb") || script.endsWith(".rsd")) {
                script = XmlUtil.resolveScriptPath(engine, script);
            }
            context.call(script, (RSBItem) config, handler);
        } else {
            throw new RSBException("Entity was not defined.", "The entity to be executed is not defined.");
        }
    }

    /**
     * Builds a COUNT(*) statement, with the filter text as its WHERE clause when present, runs the
     * table's script with a RowCountCallback and returns its rowCount. Passing feedConfig reuses
     * its connection attributes and "sqlp:" parameters, but overwrites its "sql:query".
     */
    private String getCount(String table, String filter, FeedInfo feedConfig, boolean writeToOutput) throws RSBException {
        FeedInfo config = feedConfig != null ? feedConfig : engine.createItem();
        String sql = "SELECT COUNT(*) AS RowCount FROM " + getEscapedTableName(table);
        if (!XmlUtil.isEmpty(filter)) {
            sql += " WHERE " + filter;
        }
        config.setValue("sql:query", sql);

        RowCountCallback handler = new RowCountCallback();

        // Log the requested query
        engine.log.write(engine.getSettings().logFile, "info", "Executing the following query: " + sql);

        doExecuteScript(table, config, handler);
        String count = handler.rowCount;

        if (writeToOutput) {
            // The response format becomes "null" and only the count's bytes are written to the
            // output stream. An empty count writes nothing, and any I/O error is rethrown as an
            // RSBException.
            engine.getResponse().format = "null";
            try {
                if (engine.getOutputStream() != null && !XmlUtil.isEmpty(count)) {
                    engine.getOutputStream().write(Formatter.toBytes(count));
                    engine.getOutputStream().flush();
                }
            } catch (Exception e) {
                throw new RSBException("rsb:dataservices", "Failed to write to the response because of the following error: " + DigestException.describe(e));
            }
        }

        return count;
    }

    /**
     * sqlPart1 collects the full statement, sqlPart2 the WHERE body built from $filter, and
     * sqlPart3 a parameter listing that is only appended to the log line.
     */
    private void doSelect(String table, FeedInfo config, String key, String oldPath) throws RSBException {
        // Generate the SQL
        StringBuffer sqlPart1 = new StringBuffer();
        StringBuffer sqlPart2 = new StringBuffer();
        StringBuffer sqlPart3 = new StringBuffer();

        sqlPart1.append("SELECT ");
        String select = properties.getFirstValue("odata:select", true);
        // An empty or "*" $select removes the option and lists every column reported by
        // rsbGetInfo, e.g. "SELECT ID,Name,City".
        if (select == null || select.length() <= 0 || select.trim().equals("*")) {
            properties.removeAttribute("odata:select");
            // No select operator was used, query all the columns available
            RSBItem input = context.createItem();
            input.setAttr("name", (String)tableMap.get(table));
            EntityInfo info = new EntityInfo();
            context.call("rsbGetInfo", input, info, context.createItem());
            for (int i=0; i < info.columns.size(); i++) {
                ColumnInfo c = (ColumnInfo)info.columns.elementAt(i);
                if (i>0) sqlPart1.append(",");
                sqlPart1.append(c.name);
            }
        } else {
            // Basic checks of the syntax

            final int normal = 0;
            // The validator's states are: start expects a new item, and normal has just seen an
            // item and expects a comma.
            final int start = 1;
            final int inside = 2;

            int q = start;
            for (int i=0; i < select.length(); i++) {
                char c = select.charAt(i);

                // A quoted item ends at the first single quote that is not doubled ("''" counts as
                // an escaped quote). Reaching the end without a closing quote throws.
                if (c == '\'' && q == start) {
                    for (int j=i+1; j<select.length(); j++) {
                        if (select.charAt(j) == '\'') {
                            char q2 = ' ';
                            if (j < select.length() - 1) q2 = select.charAt(j+1);

                            if (q2 == '\'') j++;
                            else { i = j; break; }
                        } else if (j == select.length() - 1) throw new RSBException("rsb:dataservices", "Unbalanced quotes at the index " + i);
                    }
                    q = normal;
                } else if (c != ' ' && c != ',' && q == start) {
                    // An unquoted token runs until a space, comma or quote and must pass isName.
                    // For example, "Name,City" passes, while "Name;x" fails at position 0 because
                    // its token is "Name;x".
                    int tokenStart = i;
                    for (int j=i+1; j<select.length(); j++) {
                        char d = select.charAt(j);
                        if (d != ' ' && d != ',' && d != '\'') i = j;
                        else break;
                    }
                    if (!isName(select.substring(tokenStart, i+1))) throw new RSBException("rsb:dataservices", "Syntax error '" + c + "' at position " + tokenStart + ".");
                    q = normal;
                } else if (c == ',' && q == normal) {
                    q = start;
                } else if (c != ' ') {
                    // This catches a second item with no comma between, e.g. in "a b" the "b"
                    // arrives in state normal and throws at position 2.
                    throw new RSBException("rsb:dataservices", "Syntax error '" + c + "' at position " + i + ".");
                }
            }

            // The key column is appended after the requested list, so "$select=Name" with key "ID"
            // gives "SELECT Name,ID".
            sqlPart1.append(select).append(",").append(key);
        }

        sqlPart1.append(" FROM " + getEscapedTableName(table));

        // With an id in the path, the statement selects by key alone, and $filter, $inlinecount,
        // $orderby, $top and $skip are not applied.
        String id = getId(oldPath, key);
        if (id.length() > 0) {
            config.setValue("sqlp:myid", id);
            sqlPart3.append(";param:myid=" + id);
            sqlPart1.append(" WHERE " + key + "=@myid");
        } else {
            // Handle the filter
            String filter = properties.getFirstValue("odata:filter", true);
            if (filter != null && filter.length() > 0) {
                // Tokenizes the filter: parentheses and commas become single tokens, quoted
                // strings keep their quotes and doubled quotes, and other runs stop at a
                // delimiter. For example, "Price gt 10 and Name eq 'O''Neil'" gives [Price, gt,
                // 10, and, Name, eq, 'O''Neil'].
                Vector parts = new Vector();
                for (int i=0; i < filter.length(); i++) {
                    char c = filter.charAt(i);
                    if (c == '(') { parts.add("("); }
                    else if (c == ')') { parts.add(")"); }
                    else if (c == ',') { parts.add(","); }
                    else if (c == '\'') {
                        StringBuffer part = new StringBuffer();
                        part.append(c);
                        for (int j=i+1; j<filter.length(); j++) {
                            char d = filter.charAt(j);
                            part.append(d);
                            if (d == '\'') {
                                char q2 = ' ';
                                if (j < filter.length() - 1) q2 = filter.charAt(j+1);

                                if (q2 == '\'') { part.append(q2); j++; }
                                else { parts.add(part.toString()); i = j; break; }
                            } else if (j == filter.length() - 1) throw new RSBException("rsb:dataservices", "Unbalanced quotes at the index " + i);
                        }
                    } else if (c != ' ') {
                        StringBuffer part = new StringBuffer();
                        for (int j=i; j<filter.length(); j++) {
                            char d = filter.charAt(j);
                            // Setting i to j - 1 makes the outer loop's increment land on the
                            // delimiter, so that "(", ")" or "," still becomes its own token.
                            if (d == ' ' || d == '(' || d == ')' || d == ',' || d == '\'') { parts.add(part.toString()); i = j - 1; break; }
                            else part.append(d);

                            if (j == filter.length() - 1) { parts.add(part.toString()); i = j; break; }
                        }
                    }
                }

                // The translator's states are: term expects a column or quoted literal, operator
                // expects a comparison or and/or, and argument expects a value or a function name.
                final int operator = 0;
                final int term = 1;
                final int argument = 2;

                int status = term;
                int param = 0;

                for (int i=0; i<parts.size(); i++) {
                    String part = (String)parts.get(i);
                    // After an operator, "(" opens an argument, e.g. the list of a function. In
                    // any other state it opens a nested term.
                    if (part.equals("(")) { sqlPart2.append(part); if (status == operator) status = argument; else status = term; }
                    else if (part.equals(")")) { sqlPart2.append(part); status = operator; }
                    else if (part.equals(",")) { sqlPart2.append(part); if (status == operator) status = argument; else status = term; }
                    else {
                        if (status == operator) {
                            String op = part.toLowerCase();
                            // Comparisons move on to an argument, while "and" and "or" return to a
                            // term.
                            if (op.equals("eq")) { sqlPart2.append(" = "); status = argument; }
                            else if (op.equals("ne")) { sqlPart2.append(" <> "); status = argument; }
                            else if (op.equals("gt")) { sqlPart2.append(" > "); status = argument; }
                            else if (op.equals("ge")) { sqlPart2.append(" >= "); status = argument; }
                            else if (op.equals("lt")) { sqlPart2.append(" < "); status = argument; }
                            else if (op.equals("le")) { sqlPart2.append(" <= "); status = argument; }
                            else if (op.equals("and")) { sqlPart2.append(" AND "); status = term; }
                            else if (op.equals("or")) { sqlPart2.append(" OR "); status = term; }
                            else throw new RSBException("rsb:dataservices", "Unsupported operator: " + part);
                        } else if (status == term) {
                            if (!isName(part) && !(part.length() > 1 && part.startsWith("'") && part.endsWith("'"))) {
                                throw new RSBException("rsb:dataservices", "Invalid term: " + part);
                            }
                            sqlPart2.append(part);
                            status = operator;
                        } else if (status == argument) {
                            // An unquoted argument followed by "(" is emitted as a function name.
                            // Any other argument becomes a numbered parameter with its quotes
                            // stripped and "''" collapsed. The example above yields "Price > @p0
                            // AND Name = @p1", with sqlp:p0 "10" and sqlp:p1 "O'Neil".
                            String next = (i < parts.size() - 1) ? (String)parts.get(i+1) : "";
                            if (!part.startsWith("'") && !part.endsWith("'") && next.equals("(")) {
                                // A function name followed by its argument list
                                if (!isName(part)) throw new RSBException("rsb:dataservices", "Invalid function name: " + part);
                                sqlPart2.append(part);
                            } else {
                                if (part.startsWith("'") && part.endsWith("'")) part = part.substring(1, part.length()-1).replace("''", "'");

                                sqlPart2.append("@p" + param);
                                config.setValue("sqlp:p" + param, part);
                                sqlPart3.append(";param:p" + param + "=" + part);
                                param++;
                            }

                            status = operator;

                        }
                    }
                }

                sqlPart1.append(" WHERE " + sqlPart2.toString());
            }

            // Handle the inline count
            String inlineCount = properties.getFirstValue("odata:inlinecount", true);
            if (inlineCount != null) {

                // The count shares config, so the filter's "sqlp:" parameters resolve there. It
                // runs before the select's "sql:query" is written below, because getCount
                // overwrites that value.
                if (inlineCount.equals("allpages")) {
                    String count = getCount(table, sqlPart2.toString(), config, false);
                    properties.replaceValue("odata:count", count);
                } else if (!inlineCount.equals("none")) {
                    throw new RSBException("rsb:dataservices", "Unknown $inlinecount option, only \"allpages\" and \"none\" are supported");
                }

            }

            // Handle the order by clause
            String orderBy = properties.getFirstValue("odata:orderby", true);
            // $orderby items are split on commas, and each must be a name optionally followed by
            // asc or desc in any case. For example, "Name desc, ID" gives "ORDER BY Name DESC,ID".
            if (orderBy != null && orderBy.length() > 0) {
                StringBuffer orderPart = new StringBuffer();
                String[] orderItems = orderBy.split(",");
                for (int i=0; i<orderItems.length; i++) {
                    String[] words = orderItems[i].trim().split("\\s+");
                    if (words.length < 1 || words.length > 2 || !isName(words[0])) {
                        throw new RSBException("rsb:dataservices", "Invalid $orderby query option: " + orderItems[i]);
                    }
                    if (orderPart.length() > 0) orderPart.append(",");
                    orderPart.append(words[0]);
                    if (words.length == 2) {
                        String dir = words[1].toLowerCase();
                        if (dir.equals("asc")) orderPart.append(" ASC");
                        else if (dir.equals("desc")) orderPart.append(" DESC");
                        else throw new RSBException("rsb:dataservices", "Invalid $orderby query option: " + orderItems[i]);
                    }
                }
                sqlPart1.append(" ORDER BY " + orderPart.toString());
            }

            // Handle $top and $skip, add LIMIT OFFSET
            String top = properties.getFirstValue("odata:top", true);
            String skip = properties.getFirstValue("odata:skip", true);
            if (top != null && top.length() > 0) {
                if (skip != null && skip.length() > 0) sqlPart1.append(" LIMIT " + Integer.parseInt(skip) + ", " + Integer.parseInt(top));
                else sqlPart1.append(" LIMIT " + Integer.parseInt(top));
            } else if (skip != null && skip.length() > 0) {
                String count = getCount(table, null, null, false);

                if (!XmlUtil.isEmpty(count)) {
                    sqlPart1.append(" LIMIT " + Integer.parseInt(skip) + ", " + count);
                }
            }
        }

        String sql = sqlPart1.toString();

        // The statement is set last, after any inline count has reused and overwritten config's
        // "sql:query".
        config.setValue("sql:query", sql);
        engine.log.write(engine.getSettings().logFile, "info", "Executing the following query: " + sql + sqlPart3.toString());
        doExecuteScript(table, config);
    }

    private void doInsert(String table, FeedInfo config) throws RSBException {
        FeedInfo postData = engine.getItem("_postdata");

        StringBuffer sqlPart1 = new StringBuffer();
        StringBuffer sqlPart2 = new StringBuffer();
        StringBuffer sqlPart3 = new StringBuffer();

        Vector parts = postData.findValuesMatching("*", false);
        String oldValue = "";
        for (int i=0; i<parts.size(); i++) {
            String p = ((String)parts.get(i)).toLowerCase();
            if (p.indexOf("atom:") < 0 && p.indexOf("@") < 0) {
                if (!isName((String)parts.get(i))) throw new RSBException("rsb:dataservices", "Invalid column name: " + parts.get(i));
                if (sqlPart1.length() > 0) sqlPart1.append(",");
                sqlPart1.append((String)parts.get(i));

                if (sqlPart2.length() > 0) sqlPart2.append(",");
                sqlPart2.append("@p" + i);

                String value = postData.getValue((String)parts.get(i));
                config.setValue("sqlp:p" + i, value);
                sqlPart3.append(";param:p" + i + "=" + value);
            }
        }

        String sql = "INSERT INTO " + getEscapedTableName(table) + " (" + sqlPart1.toString() + ") VALUES (" + sqlPart2.toString() + ")";

        config.setValue("sql:query", sql);
        engine.log.write(engine.getSettings().logFile, "info", "Executing the following query: " + sql + sqlPart3.toString());
        doExecuteScript(table, config);
    }

    private void doUpdate(String table, FeedInfo config, String key, String id) throws RSBException {
        FeedInfo postData = engine.getItem("_postdata");

        StringBuffer sqlPart1 = new StringBuffer();
        StringBuffer sqlPart2 = new StringBuffer();

        Vector parts = postData.findValuesMatching("*", false);
        String oldValue = "";
        for (int i=0; i<parts.size(); i++) {
            String p = ((String)parts.get(i)).toLowerCase();
            if (p.indexOf("atom:") < 0 && p.indexOf("@") < 0 && !p.equals(key.toLowerCase())) {
                if (!isName((String)parts.get(i))) throw new RSBException("rsb:dataservices", "Invalid column name: " + parts.get(i));
                if (sqlPart1.length() > 0) sqlPart1.append(",");
                sqlPart1.append((String)parts.get(i) + "=@p" + i);

                String value = postData.getValue((String)parts.get(i));
                config.setValue("sqlp:p" + i, value);
                sqlPart2.append(";param:p" + i + "=" + value);
            }
        }

        config.setValue("sqlp:myid", id);
        sqlPart2.append(";param:myid=" + id);

        String sql = "UPDATE " + getEscapedTableName(table) + " SET " + sqlPart1.toString() + " WHERE " + key + "=@myid";

        config.setValue("sql:query", sql);
        engine.log.write(engine.getSettings().logFile, "info", "Executing the following query: " + sql + sqlPart2.toString());
        doExecuteScript(table, config);
    }

    /**
     * Removes the rows whose key column equals the id taken from the path, passed as the parameter
     * myid.
     */
    private void doDelete(String table, FeedInfo config, String key, String id) throws RSBException {
        config.setValue("sqlp:myid", id);
        String sqlPart2 = ";param:myid=" + id;

        String sql = "DELETE FROM " + getEscapedTableName(table) + " WHERE " + key + "=@myid";

        config.setValue("sql:query", sql);
        engine.log.write(engine.getSettings().logFile, "info", "Executing the following query: " + sql + sqlPart2);
        doExecuteScript(table, config);
    }

    /**
     * When the format is already "rss", each table's script is resolved and run in turn. Otherwise
     * the format becomes "dsdefault" or "dsdefault_json", and one item per table, carrying its
     * name and script, is pushed.
     */
    private void listContainer(boolean jsonAccept) throws RSBException {
        if (engine.getResponse().format != null && engine.getResponse().format.equals("rss")) {

            Enumeration keys = tableMap.keys();

            while (keys.hasMoreElements()) {

                String table = (String)keys.nextElement();
                String script = (String)tableMap.get(table);
                XmlUtil.runScript(XmlUtil.resolveScriptPath(engine, script), context, true);
            }

        } else {

            engine.getResponse().format = jsonAccept ? "dsdefault_json" : "dsdefault";

            Enumeration keys = tableMap.keys();
            while (keys.hasMoreElements()) {
                String table = (String)keys.nextElement();
                String script = (String)tableMap.get(table);
                try {
                    context.clear("*");
                    context.pushItem(table, script);
                } catch (RSBException e) {
                    // A failure while pushing is rethrown under the "rsb:dataservices" code and
                    // keeps the original message.
                    throw new RSBException("rsb:dataservices", e.getMessage());
                }
            }

        }
    }

}
