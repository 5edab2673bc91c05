/*
 * Holds a data connection's options and answers data and metadata requests by running script files
 * (.rsd and .rsb) through an RsbSession. Options live in one Hashtable with lowercased keys.
 * initialize fills them from several sources, builds the session and transport, and checks the
 * cache settings. It then serializes the options into propertyText, which keys both the per-thread
 * schema cache and the shared query cache. executeCall is the single path every script run takes:
 * it hands the options, the current query and update items, and an HTTP-style method to the
 * session, runs a file or embedded script, and returns the collected rows. The table, view,
 * procedure and column listings merge on-disk and embedded scripts, and can read or write their
 * rows through a JDBC cache table.
 */
package BriroLor;

import java.io.File;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import belvomex.RSBBasicItem;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBUtils;

/**
 * Also acts as the MessageLogger for its own cache writer; log sends each message to the
 * configured log file.
 */
public class DataConnection implements MessageLogger {

    /**
     * Apache Derby's embedded driver is the cache driver when neither cachedriver nor
     * cacheprovider is set. getCacheConnectionString builds a jdbc:derby URL on its own only for
     * this driver.
     */
    public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * Created by initialize only when the cache connection string is not blank; initSqliteWriter
     * may reuse this same object as sqliteWriter.
     */
    CacheTableWriter cacheWriter = null;
    CacheTableWriter secondaryWriter = null;
    /**
     * Stays null until initSqliteWriter runs, which does nothing once it is set; loadSqliteTables
     * returns at once while it is null.
     */
    CacheTableWriter sqliteWriter = null;
    /**
     * Looked up by propertyText in initialize, so connections with the same serialized options
     * share one QueryCache.
     */
    QueryCache queryCache = null;
    /**
     * Static monitor that guards threadCaches, which every instance of the class shares.
     */
    public static Object lock = new Object();
    public static final String FEED_KIND = "feed";
    public static final String FOLDER_KIND = "rsbfolder";
    public static final String SCRIPT_KIND = "rsbscript";
    public static final String CACHE_PARTIAL_KEY = "CachePartial";
    public static final String ALLOW_CUSTOM_FUNCTIONS_KEY = "AllowCustomFunctions";
    public static final String CULTURE_KEY = "culture";
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_MERGE = 2;
    public static final int METHOD_DELETE = 3;
    public static final int SCOPE_NONE = 0;
    public static final int SCOPE_READ = 1;
    public static final int SCOPE_WRITE = 2;
    public static final int SCOPE_ALL = 2;
    /**
     * Folder name appended to the location's existing path to form the default cache location.
     */
    private String cacheDirName = "cache";
    /**
     * Set by setNextPage while a rows@next token is pending and null otherwise; fetchNextPage
     * copies it back from the data set before each page.
     */
    PagingState pagingState = null;
    private RsbSchemaKind schemaKind = null;
    RsbSession session;

    /**
     * Falls back to 15 when the option is missing or when reading or converting it throws; the
     * exception is dropped.
     */
    public int getTimeout() {
        int timeout = 15;
        try {
            String value = getOption("timeout");
            timeout = RSBUtils.getAsInt(value);
        } catch (Exception e) {
        }
        return timeout;
    }

    // Schema items are cached per connection settings and per thread.
    private static List<RSBItem> getCachedItems(String prefix, String tableName, RsbSchemaKind.Kind kind) {
        // A null result means a miss, and callers then rebuild the lists. The key joins the
        // serialized options with the thread id, so two threads with identical settings never see
        // each other's lists. Example: prefix location="/x" on thread 12 gives key
        // location="/x";ThreadId=12.
        List<RSBItem> response = null;
        synchronized (lock) {
            String keyName = prefix + ";ThreadId=" + Thread.currentThread().getId();
            ItemCache itemCache = threadCaches.get(keyName);
            if (itemCache != null) {
                if (kind == RsbSchemaKind.Kind.SYS_SCRIPT_SCHEMA) {
                    response = itemCache.sysItems.get(tableName);
                } else {
                    response = itemCache.adoItems.get(tableName);
                }
            }
        }
        return response;
    }

    /**
     * Null or empty lists and blank table names are not stored. A table whose schema came back
     * empty is therefore looked up again on every call instead of being served from the cache.
     */
    private static void putCachedItems(String prefix, String tableName, List<RSBItem> items, RsbSchemaKind.Kind kind) {
        if (items == null || items.size() == 0 || tableName == null || tableName.length() == 0) {
            return;
        }
        synchronized (lock) {
            String keyName = prefix + ";ThreadId=" + Thread.currentThread().getId();
            ItemCache itemCache = threadCaches.get(keyName);
            // The first put for a key creates its ItemCache. That cache then holds two maps, one
            // for each schema kind, keyed by the table name exactly as given.
            if (itemCache == null) {
                itemCache = new ItemCache();
                threadCaches.put(keyName, itemCache);
            }
            if (itemCache != null) {
                if (kind == RsbSchemaKind.Kind.SYS_SCRIPT_SCHEMA) {
                    itemCache.sysItems.put(tableName, items);
                } else {
                    itemCache.adoItems.put(tableName, items);
                }
            }
        }
    }

    /**
     * Stored as decimal text under the timeout key, where getTimeout reads it back.
     */
    public void setTimeout(int intValue) {
        putOption("timeout", "" + intValue);
    }

    /**
     * Never returns null: a missing location becomes the empty string, so callers can concatenate
     * it without a null check.
     */
    public String getLocation() {
        String location = resolveTildePath(getOption("location"));
        return location == null ? "" : location;
    }

    public String getLogFile() {
        return resolveTildePath(getOption("logfile"));
    }

    public String getPseudoColumns() {
        return getOption("PseudoColumns");
    }

    public void setPseudoColumns(String value) {
        putOption("PseudoColumns", value);
    }

    private String expandTilde(String s) {
        String response = null;
        return response;
    }

    /**
     * Only text whose first character is '~' goes through expandTilde. A null from it keeps the
     * text as given, and null or empty text is returned untouched.
     */
    private String resolveTildePath(String text) {
        if (text == null || text.length() <= 0) {
            return text;
        }
        if (text.charAt(0) == '~') {
            String value = expandTilde(text);
            if (value != null) {
                text = value;
            }
        }
        return text;
    }

    /**
     * Returns the location, or the canonical path of the working directory when getLocation gives
     * null.
     */
    String getLocationOrDefault() throws Exception {
        String text = getLocation();
        if (text != null) {
            return text;
        }
        return new File(".").getCanonicalPath();
    }

    /**
     * Tries, in order: blank or URL-like text as given, then tilde expansion, then the path under
     * the working directory. That path is taken when bEnsureExists is set and it exists, or when
     * it is a directory. The last choice is the path under the folder holding this class's code
     * source. Any exception along the way yields null.
     */
    String resolvePath(String text, boolean bEnsureExists) {
        try {
            if (Formatter.isBlank(text)) {
                return text;
            }
            if (Formatter.isUrlLike(text)) {
                return text;
            }
            String value = expandTilde(text);
            if (value != null) {
                return value;
            }
            String path = Formatter.combinePath(new File(".").getCanonicalPath(), text);
            // With bEnsureExists false, an existing plain file under the working directory is not
            // taken here; only a directory passes the next check.
            if (bEnsureExists && Formatter.fileExists(path)) {
                return path;
            }
            if (Formatter.isDirectory(path)) {
                return path;
            }
            String dir = "";
            try {
                // The code-source location is URL-encoded, so it is decoded as UTF-8 before it is
                // used as a file path.
                String codeBase = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
                // Drops the first character of the path, then cuts at the last '/'. Example:
                // /opt/app/lib/x.jar gives opt/app/lib, to which the text is joined. If this
                // throws, dir stays empty and the text is joined to nothing.
                dir = codeBase.substring(1).substring(0, codeBase.substring(1).lastIndexOf("/"));
            } catch (Exception e) {
            }
            return Formatter.combinePath(dir, text);
        } catch (Exception e) {
        }
        return null;
    }

    public void setLocation(String value) {
        // putOption lowercases the name, so this value is read back with getOption("location").
        putOption("Location", value);
    }

    /**
     * Stores the option like putOption does. A non-empty value for cachelocation or
     * cacheconnection also records a user-set flag. isCacheLocationSetByUser and
     * isCacheConnectionSetByUser read that flag, and it decides whether the metadata reads go
     * through the JDBC cache.
     */
    public void setOption(String name, String value) throws Exception {
        String lowerName = name.toLowerCase();
        putOption(name, value);
        if (lowerName.equals("cachelocation") && value != null && value.length() > 0) {
            // Written straight into the table with a lowercase key, which matches how getOption
            // lowercases cacheLocationSetByUser when reading it.
            properties.put("cachelocationsetbyuser", "true");
        } else if (lowerName.equals("cacheconnection") && value != null && value.length() > 0) {
            properties.put("cacheconnectionsetbyuser", "true");
        }
    }

    public void putOption(String name, String value) {
        // Lowercases the name and removes all whitespace, so "Cache Location" and "cachelocation"
        // share one key. A null value makes Hashtable.put throw NullPointerException.
        String optionName = Formatter.replaceRegex(name.toLowerCase(), "\\s+", "");
        if (properties == null) {
            properties = new Hashtable<String, String>();
        }
        properties.put(optionName, value);
    }

    public String getOption(String name) {
        // Only lowercases the name; it does not remove whitespace the way putOption does, so
        // callers pass names already without spaces.
        return properties.get(name.toLowerCase());
    }

    /**
     * Applies "other" first and "applicationsettings" second, so the second wins for a key set in
     * both. Both go through putOption, so neither sets the cache user-set flags.
     */
    public void loadSettings() throws Exception {
        if (properties.containsKey("other")) {
            applySettingsText(properties.get("other"));
        }
        if (properties.containsKey("applicationsettings")) {
            applySettingsText(properties.get("applicationsettings"));
        }
    }

    public void applySettingsText(String value) throws Exception {
        // Each key parsed from the settings text goes through putOption, so it is normalized and
        // overwrites any earlier value.
        Hashtable<String, String> settingsTable = BoolUtils.parseProperties(value);
        Enumeration<String> keys = settingsTable.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            putOption(key, settingsTable.get(key));
        }
    }

    /**
     * The runtimesettings option names a text file. A name for a file that does not exist throws,
     * while an unset or empty option does nothing. Each line of the file becomes one setting,
     * applied through setOption so cache settings are marked as user-set.
     */
    public void loadRuntimeSettings() throws Exception {
        String text = properties.get("runtimesettings");
        if (text == null || text.length() <= 0) {
            return;
        }
        if (!new File(text).exists()) {
            throw new Exception("Loading runtime settings failed. The file specified does not exist. File: " + text + ".");
        }
        text = Formatter.readTextFile(text);
        // Trims leading and trailing whitespace by hand. For an all-whitespace text such as three
        // spaces, i ends at 3 and j stops at 2, so substring(3, 3) gives the empty string.
        int i = 0;
        while (i < text.length()) {
            if (!Character.isWhitespace(text.charAt(i))) {
                break;
            }
            i++;
        }
        int j = text.length() - 1;
        while (j > i) {
            if (!Character.isWhitespace(text.charAt(j))) {
                break;
            }
            j--;
        }
        text = text.substring(i, j + 1);
        text = text.replaceAll("\r\n", "\n");
        // Turns lines into ';'-separated pairs for parseProperties. Example: a=1\r\nb=2 becomes
        // a=1;b=2, after the first replace turns Windows line ends into \n.
        text = text.replaceAll("\n", ";");
        Hashtable<String, String> settingsTable = BoolUtils.parseProperties(text);
        Enumeration<String> keys = settingsTable.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            setOption(key, settingsTable.get(key));
        }
    }

    /**
     * Runs only when the HasDynamicProperty feature is on. Each input property that sys_connect
     * declares gets its default as the option value. A key that is already set keeps its value, so
     * this has to run after the other settings are loaded.
     */
    public void loadDynamicProperties() throws Exception {
        if (!Features.defaults.isEnabled("HasDynamicProperty")) {
            return;
        }
        List<RSBItem> inputRows = getInputProperties();
        for (RSBItem row : inputRows) {
            String tableName = row.getAttr("info:name");
            if (tableName == null) {
                continue;
            }
            // Normalized the same way as putOption, so the containsKey check matches keys that
            // putOption stored.
            String optionName = Formatter.replaceRegex(tableName.toLowerCase(), "\\s+", "");
            if (properties.containsKey(optionName)) {
                continue;
            }
            String defaultValue = row.getAttr("info:default");
            // A missing default is stored as the empty string, because Hashtable rejects null
            // values.
            properties.put(optionName, defaultValue == null ? "" : defaultValue);
        }
    }

    public List<RSBItem> getInputProperties() throws Exception {
        List<RSBItem> result = new ArrayList<RSBItem>();
        String scriptFileName = "sys_connect.rsd";
        // sys_connect runs only when it is in the location folder or is an embedded resource;
        // otherwise the list comes back empty.
        if (Formatter.fileExists(Formatter.combinePath(getLocation(), scriptFileName)) || SchemaMetadata.isScriptResource(scriptFileName.toUpperCase())) {
            List<RSBItem> items = getRsdInfo("sys_connect", true);
            for (RSBItem item : items) {
                String propertyType = null;
                if ((propertyType = item.getAttr("info:type")) != null) {
                    // Only rows whose info:type is input, in any case, describe connection
                    // properties; the other rows of the info result are dropped.
                    if (propertyType.equalsIgnoreCase("input"))
                        result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * cacheprovider is consulted only when cachedriver is absent. An empty cachedriver therefore
     * falls to the Derby default without looking at cacheprovider.
     */
    public String getCacheDriver() {
        String response = null;
        String value = getOption("cachedriver");
        if (value == null) {
            value = getOption("cacheprovider");
        }
        if (value != null && value.length() > 0) {
            return value;
        }
        return DERBY_DRIVER;
    }

    /**
     * An explicit cacheconnection is returned as given. When it is blank and the driver is Derby,
     * a URL is built from the cache location. Example: cachelocation /data/c gives
     * jdbc:derby:/data/c;create=true. For other drivers a blank value comes back blank, and
     * initialize rejects it.
     */
    public String getCacheConnectionString() throws Exception {
        String value = getOption("cacheconnection");
        if (Formatter.isBlank(value) && getCacheDriver().toLowerCase().equals(DERBY_DRIVER.toLowerCase())) {
            String text2 = getCacheLocation();
            if (Formatter.isBlank(text2)) {
                text2 = resolveCacheLocation();
                // The derived location is stored through putOption, so later calls reuse it and it
                // does not count as set by the user.
                putOption("cachelocation", text2);
            }
            value = "jdbc:derby:" + text2 + ";create=true";
        }
        return value;
    }

    /**
     * Throws when a non-blank location has no existing path; a blank location passes.
     */
    private void validateLocation() throws Exception {
        String locationSetting = getLocation();
        if (!Formatter.isBlank(locationSetting)) {
            if (!Formatter.fileExists(Formatter.findExistingPath(locationSetting))) {
                throw new Exception("The file or the folder provided in the connection string does not exist. Location = " + locationSetting);
            }
        }
    }

    /**
     * When the location has an existing path, the cache goes in its cache subfolder. Example:
     * location /srv/scripts gives /srv/scripts/cache. Otherwise the name comes from the
     * code-source file with its extension removed, resolved through resolvePath with bEnsureExists
     * set.
     */
    private String resolveCacheLocation() throws Exception {
        validateLocation();
        String text = "";
        String text2 = Formatter.findExistingPath(getLocation());
        String text3 = resolvePath(getLocation(), false);
        if (!Formatter.isBlank(text2)) {
            return Formatter.combinePath(text2, cacheDirName);
        }
        if (!Formatter.isBlank(text3)) {
            Formatter.combinePath(text3, cacheDirName);
        }
        try {
            String codeBase = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            File file1 = new File(codeBase);
            text = file1.getName();
            // Strips only the last extension. Example: driver.jar becomes driver, and a name with
            // no dot is kept whole.
            int lastDotIndex = text.lastIndexOf('.');
            if (lastDotIndex > -1) {
                text = text.substring(0, lastDotIndex);
            }
        } catch (Exception ex) {
        }
        String returnValue = resolvePath(text, true);
        String defaultValue = returnValue;
        File baseFile = new File(returnValue);
        boolean success = true;
        // A path that does not exist yet is probed by creating a file there. The finally block
        // deletes whatever was created, so the probe leaves nothing behind even when creation
        // throws.
        if (baseFile.exists() == false) {
            try {
                success = baseFile.createNewFile();
            } catch (Exception ex) {
            } finally {
                try {
                    if (baseFile.exists()) {
                        baseFile.delete();
                    }
                } catch (Exception ex1) {
                }
            }
            if (!(success || baseFile.exists())) {
                success = false;
            }
        }
        if (!(success || baseFile.canRead() || baseFile.canWrite())) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public String getCacheLocation() {
        // Tilde-expanded like the location. It is null when no cache location was set or derived.
        return resolveTildePath(getOption("cachelocation"));
    }

    /**
     * Unparsable or missing values read as false instead of throwing.
     */
    private boolean parseBool(String value) {
        boolean ret = false;
        try {
            ret = RSBUtils.getAsBool(value);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Any parse failure, null included, yields the given default.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        int ret = defaultValue;
        try {
            ret = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean isCacheLocationSetByUser() {
        return parseBool(getOption("cacheLocationSetByUser"));
    }

    public boolean isCacheConnectionSetByUser() {
        return parseBool(getOption("cacheConnectionSetByUser"));
    }

    /**
     * A blank location is ignored. Because it writes the table directly, it does not set the
     * user-set flag the way setOption does.
     */
    public void setCacheLocation(String location) {
        if (Formatter.isBlank(location) == false) {
            if (properties == null) {
                properties = new Hashtable<String, String>();
            }
            properties.put("cachelocation", location);
        }
    }

    public boolean isOffline() {
        return parseBool(getOption("offline"));
    }

    public void setOffline(boolean value) {
        putOption("offline", "" + value);
    }

    List<RSBItem> getAdoNetSchemaItems(String tableName) throws Exception {
        return getAdoNetSchema(tableName);
    }

    /**
     * Keyed by uppercased column alias; loadTemplates refills it for each statement and
     * getTemplate reads it.
     */
    private Hashtable<String, ItemValueResolver> templates = new Hashtable<String, ItemValueResolver>();
    /**
     * Constant select columns keyed by their uppercased name, filled and cleared together with
     * templates.
     */
    private Hashtable<String, Assignment> constants = new Hashtable<String, Assignment>();
    TemplateRegistry templateRegistry = null;

    /**
     * Defaults to 1 for an unset, empty or unparsable value.
     */
    public int getVerbosity() {
        int nValue = 1;
        try {
            String value = getOption("verbosity");
            if ((value != null) && value.equals("") == false) {
                nValue = Formatter.parseIntOr(getOption("verbosity"), 1);
            }
        } catch (Exception e) {
            nValue = 1;
        }
        return nValue;
    }

    /**
     * Leaves session null, so the first executeCall calls initialize.
     */
    public DataConnection() {
    }

    public DataConnection(String location) throws RSBException {
        setLocation(location);
        // The location itself is the session's base directory here; initSession replaces the
        // session with one built from the folder that holds .dll files.
        session = new RsbSession(null, location);
        transport = new RequestTransport(session);
    }

    /**
     * The two locators are kept, so initSession builds the transport the same way again. The
     * transport uses both only when both are non-null.
     */
    public DataConnection(String location, String primary, String secondary) throws RSBException {
        primaryLocator = primary;
        secondaryLocator = secondary;
        setLocation(location);
        session = new RsbSession(null, secondary);
        if (primary != null && secondary != null) {
            transport = new RequestTransport(primary, secondary);
        } else {
            transport = new RequestTransport(session);
        }
    }

    public List<RSBItem> getScriptItems(String scriptPath) throws Exception {
        // The info rows of the named script are turned into column items.
        List<RSBItem> raw = getRsdInfo(scriptPath, true);
        return buildScriptColumns(scriptPath, raw);
    }

    public List<RSBItem> buildScriptColumns(String scriptName, List<RSBItem> sourceFields) throws RSBException {
        List<RSBItem> raw = sourceFields;
        // The PseudoColumns setting picks which INPUT rows of this script count as columns.
        List<NamedValue> ordinalColumns = SchemaMetadata.getTableFilters(getPseudoColumns(), scriptName);
        List<RSBItem> result = new ArrayList<RSBItem>();
        int ordinal = 0;
        for (int n = 0; n < raw.size(); n++) {
            String raIsList = "false";
            RSBItem row = raw.get(n);
            // The first row describes the script itself (info:methods) and has no field type.
            if (row.getAttr("info:type") == null) {
                continue;
            }
            String raKind = row.getAttr("info:type").toUpperCase();
            // OUTPUT and DATA rows always become columns, and INPUT rows only when the
            // pseudo-column filter includes them.
            boolean inputOkay = raKind.equals("OUTPUT") || raKind.equals("DATA");
            inputOkay = inputOkay || (raKind.equals("INPUT") && SchemaMetadata.isIncluded(ordinalColumns, row));
            if (!inputOkay) {
                continue;
            }
            String name = row.getAttr("info:name");
            // Wildcard names such as "*" are skipped.
            if (name.contains("*")) {
                continue;
            }
            // A trailing '#' marks a list column. Example: Tags# becomes column Tags with islist
            // true.
            if (name.endsWith("#")) {
                name = name.substring(0, name.length() - 1);
                raIsList = "true";
            }
            String dataType = row.getAttr("info:datatype");
            if (dataType == null || dataType.equals("")) {
                dataType = "string";
            }
            boolean isKey = Formatter.parseBoolOr(row.getAttr("info:iskey"), false);
            boolean isReadOnly = Formatter.parseBoolOr(row.getAttr("info:isreadonly"), false);
            String isNullable = row.getAttr("info:isnullable");
            String description = row.getAttr("info:description");
            if (description == null || description.length() <= 0) {
                description = name;
            }
            String rowProperties = row.getAttr("info:properties");
            String columnSize = row.getAttr("info:columnsize");
            // Missing size defaults to 2000 and missing datatype to string. ordinal counts only
            // the rows kept, so the columns are numbered from 0 with no gaps.
            if (columnSize == null || columnSize.length() <= 0) {
                columnSize = "2000";
            }
            String scale = row.getAttr("info:scale");
            RSBItem next = SchemaMetadata.buildColumnItem(scriptName,
                    name, columnSize, ordinal++,
                    dataType, isKey, isReadOnly, isNullable, description,
                    rowProperties, scale);
            next.setAttr("islist", raIsList);
            String value3 = row.getAttr("info:other");
            if (value3 != null) {
                next.setAttr("other", value3);
            }
            value3 = row.getAttr("info:alias");
            if (value3 != null) {
                next.setAttr("alias", value3);
            }
            result.add(next);
        }
        return result;
    }

    public List<RSBItem> getStoredProcedures() throws Exception {
        return listObjectItems(ObjectType.ST_STORED_PROCEDURE);
    }

    public List<String> getStoredProcedureNames() throws Exception {
        // One name per procedure, taken from its TableName attribute in listing order.
        List<String> names = new ArrayList<String>();
        List<RSBItem> items = getStoredProcedures();
        for (RSBItem item : items) {
            names.add(item.getAttr("TableName"));
        }
        return names;
    }

    public List<RSBItem> getRsdInfo(String scriptPath, boolean isFullPath) throws Exception {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("@info", "1");
        String fullPath = buildScriptPath(scriptPath, isFullPath);
        Vector vec = executeCall(fullPath, table, METHOD_POST, CallType.CALL_INFO);
        return ItemFactory.toItems(vec);
    }

    /**
     * Same info request as getRsdInfo, but the path is used exactly as given.
     */
    public List<RSBItem> getCallInfo(String fullPath) throws Exception {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("@info", "1");
        Vector vec = executeCall(fullPath, table, METHOD_POST, CallType.CALL_INFO);
        return ItemFactory.toItems(vec);
    }

    /**
     * isCachedFile is a one-element array used to return a second result. When caching is allowed,
     * a data script exists and there is neither a file nor an embedded script named table.rsd, the
     * request goes to sys_data.rsd and the flag is true. Example: Orders with no Orders.rsd gives
     * location/sys_data.rsd.
     */
    public String resolveRsdFile(String tableName, boolean allowCache, Boolean[] isCachedFile) {
        String fileName = tableName + "." + "rsd";
        String fullPath = Formatter.combinePath(getLocation(), fileName);
        boolean exists = new File(fullPath).exists() || SchemaMetadata.isScriptResource(fileName);
        if (allowCache && SchemaMetadata.hasDataScript(getLocation()) && exists == false) {
            isCachedFile[0] = true;
            return Formatter.combinePath(getLocation(), "sys_data.rsd");
        } else {
            isCachedFile[0] = false;
            // Otherwise the table's own script: .rsd when caching is allowed, .rsb when not.
            return buildScriptPath(tableName, allowCache);
        }
    }

    public void loadTemplates(Statement2 stat) throws Exception {
        // Both maps are cleared first, so aliases from an earlier statement can't answer lookups
        // for this one; statements that aren't selects leave them empty.
        templates.clear();
        constants.clear();
        if (stat.asSelect() != null) {
            for (AttributeRef column : stat.asSelect().columns) {
                // By alias, which the parser makes unique in the list: UPPER(Name), UPPER('x')
                // are UPPER and UPPER1, each with its own call.
                if (column instanceof ItemTemplate) {
                    templates.put(column.alias.toUpperCase(), new ItemValueResolver((ItemTemplate) column, templateRegistry));
                } else if (column.kind == ColumnKind.Constant) {
                    constants.put(column.name.toUpperCase(), column.value);
                }
            }
        }
    }

    public ItemValueResolver getTemplate(String name) {
        // Lookup is case-insensitive and yields null for a name the current statement does not
        // use.
        String key = name.toUpperCase();
        if (templates.containsKey(key)) {
            return templates.get(key);
        }
        return null;
    }

    public Assignment getConstant(String name) {
        String key = name.toUpperCase();
        if (constants.containsKey(key)) {
            return constants.get(key);
        }
        return null;
    }

    public String buildScriptPath(String scriptName, boolean allowCache) {
        // Code 46 is the '.' character, so a name that already carries an extension is kept.
        // Example: cache_begin.rsb stays as is, while Orders becomes location/Orders.rsd with
        // allowCache and Orders.rsb without it.
        if (scriptName.indexOf(46) >= 0) {
            return appendPath(getLocation(), scriptName);
        }
        return appendPath(getLocation(), scriptName) + (allowCache ? ".rsd" : ".rsb");
    }

    public String getLocationOr(String fallback) {
        // Returns the existing path found for the location, or the fallback when none is found.
        String probe = Formatter.findExistingPath(getLocation());
        if (Formatter.isBlank(probe)) {
            return fallback;
        }
        return probe;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the Hashtable's enumeration order, which is
     * not insertion order. Values must be Strings. Example: {a=1} gives a=1.
     */
    public static String encodeQuery(Hashtable items) throws RSBException {
        String result = "";
        for (Enumeration e = items.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            if (result != "") {
                result += "&";
            }
            result += Formatter.urlEncode(key);
            result += "=";
            result += Formatter.urlEncode((String) items.get(key));
        }
        return result;
    }

    /**
     * Strips one trailing '/' and a trailing db.rsc before joining. Example: /srv/ and Orders.rsd
     * give /srv/Orders.rsd. A subPath starting with '/' is appended directly, and a blank location
     * returns subPath alone.
     */
    public static String appendPath(String location, String subPath) {
        if (location.endsWith("/")) {
            location = location.substring(0, location.length() - 1);
        }
        if (location.endsWith("db.rsc")) {
            location = location.substring(0, location.length() - "db.rsc".length());
        }
        if (subPath.startsWith("/")) {
            return location + subPath;
        }
        if (Formatter.isBlank(location) == false) {
            return location + "/" + subPath;
        }
        return subPath;
    }

    /**
     * The session's base directory is the location's folder when it holds .dll files, else its bin
     * subfolder when that does. Otherwise it is null, which is also the result when the search
     * throws.
     */
    void initSession() throws RSBException {
        String baseDir = null;
        try {
            String basePath = Formatter.findExistingPath(getLocation());
            if (Formatter.isBlank(basePath) == false) {
                String binPath = Formatter.combinePath(basePath, "bin");
                if (Formatter.findFiles(basePath, "*.dll").length != 0) {
                    baseDir = basePath;
                } else if (Formatter.isDirectory(binPath) && Formatter.findFiles(binPath, "*.dll").length != 0) {
                    baseDir = binPath;
                }
            }
        } catch (Exception ex) {
        }
        session = new RsbSession(null, baseDir);
        // Built the same way as in the three-argument constructor, from the stored locators.
        if (primaryLocator != null && secondaryLocator != null) {
            transport = new RequestTransport(primaryLocator, secondaryLocator);
        } else {
            transport = new RequestTransport(session);
        }
    }

    public RSBItem getLastResult() {
        // The last row collected by the most recent executeCall, whether it was a data, metadata
        // or info call.
        return lastResult;
    }

    // The row the last data request ended with, such as the one an INSERT added with its new Id.
    public List<RSBItem> getLastIdentity() {
        List<RSBItem> rows = new ArrayList<RSBItem>();
        if (identity != null) {
            rows.add(identity);
        }
        return rows;
    }

    /**
     * Reading Timeout gives getTimeout as text, and writing it stores the new value. Reading
     * FlatProcedureResults gives "True" or "False" from flagValue. Writes and unknown options
     * return the empty string.
     */
    String getOptionValue(OptionSpec option) {
        if (option.hasOption("Timeout")) {
            if (option.isRead()) {
                return Formatter.intToText(getTimeout());
            } else {
                putOption("timeout", option.getValue());
            }
        } else if (option.hasOption("FlatProcedureResults")) {
            if (option.isRead()) {
                return getFlagValue() ? "True" : "False";
            } else {
                getOption(option.getName());
            }
        }
        return "";
    }

    /**
     * Rebuilt by initSession and set to null by closeResources.
     */
    public RequestTransport transport;
    private Hashtable<String, String> properties = new Hashtable<String, String>();
    /**
     * Set by writeBeginChange, sent with each insert and delete, and cleared once writeEndChange
     * has read it.
     */
    private String transactionId = "";
    private String primaryLocator = null;
    private String secondaryLocator = null;
    /**
     * The serialized options, set in initialize and used as the cache key in resolveSchemaItems
     * and QueryCache.
     */
    private String propertyText = "";
    // The options a data set is read with: the connection's own.
    Hashtable<String, String> dataSetOptions = properties;

    /**
     * The transaction id follows the yyyy_MM_dd_HHmmss pattern, so two begins within the same
     * second get the same id. The id is set even when cache_begin.rsb is absent and nothing is
     * sent.
     */
    void writeBeginChange(String tableName, List<RSBItem> columns, boolean truncate) throws RSBException {
        transactionId = DateFormatter.format(new java.util.Date(), "yyyy_MM_dd_HHmmss");
        String fullPath = buildScriptPath("cache_begin.rsb", false);
        if (!Formatter.fileExists(fullPath)) {
            return;
        }
        RSBItem item = transport.newRequest();
        item.setAttr("tableName", tableName);
        item.setAttr("transactionid", transactionId);
        item.setAttr("truncate", truncate ? "true" : "false");
        // Columns are sent as indexed colName and colType attributes from index 0; the receiving
        // script reads them by that index.
        for (int n = 0; n < columns.size(); n++) {
            item.setAttr("colName", columns.get(n).getAttr("ColumnName"), n);
            item.setAttr("colType", columns.get(n).getAttr("SystemDataType"), n);
        }
        // The request item is sent before the script file, which runs with it.
        transport.send(item);
        transport.sendFile(fullPath);
    }

    void writeEndChange(String tableName) throws RSBException {
        String fullPath = buildScriptPath("cache_end.rsb", false);
        if (!Formatter.fileExists(fullPath)) {
            return;
        }
        RSBItem item = transport.newRequest();
        item.setAttr("tableName", tableName);
        item.setAttr("transactionid", transactionId);
        // The id is cleared after it is copied into the request, so later inserts outside a begin
        // and end pair send an empty id.
        transactionId = "";
        transport.send(item);
        transport.sendFile(fullPath);
    }

    void writeInsert(String tableName, DataSet rs) throws Exception {
        String fullPath = buildScriptPath("cache_insert.rsb", false);
        if (!Formatter.fileExists(fullPath)) {
            return;
        }
        RSBItem item = transport.newRequest();
        item.setAttr("tableName", tableName);
        item.setAttr("transactionid", transactionId);
        // The DataSet has to be a ResultSetBase; otherwise the cast throws ClassCastException.
        ResultSetBase row = (ResultSetBase) rs;
        // Indexes run from 1 to the column count, as JDBC numbers columns, unlike
        // writeBeginChange's 0-based indexes.
        for (int columnIndex = 1; columnIndex <= row.getMetaData().getColumnCount(); columnIndex++) {
            item.setAttr("colName", row.getMetaData().getColumnName(columnIndex), columnIndex);
            item.setAttr("colType", row.getMetaData().getColumnTypeName(columnIndex), columnIndex);
            Object value = row.getObject(columnIndex);
            // A null value is sent as an empty string with colIsNull true, which keeps it apart
            // from a real empty string.
            item.setAttr("colValue", value == null ? "" : value.toString(), columnIndex);
            item.setAttr("colIsNull", "" + (value == null), columnIndex);
        }
        transport.send(item);
        transport.sendFile(fullPath);
    }

    /**
     * Same item as writeInsert, but without colIsNull, so a null value and an empty string arrive
     * alike.
     */
    void writeDelete(String tableName, DataSet rs) throws Exception {
        String fullPath = buildScriptPath("cache_delete.rsb", false);
        if (!Formatter.fileExists(fullPath)) {
            return;
        }
        RSBItem item = transport.newRequest();
        item.setAttr("tableName", tableName);
        item.setAttr("transactionid", transactionId);
        ResultSetBase row = (ResultSetBase) rs;
        for (int columnIndex = 1; columnIndex <= row.getMetaData().getColumnCount(); columnIndex++) {
            item.setAttr("colName", row.getMetaData().getColumnName(columnIndex), columnIndex);
            item.setAttr("colType", row.getMetaData().getColumnTypeName(columnIndex), columnIndex);
            Object value = row.getObject(columnIndex);
            item.setAttr("colValue", value == null ? "" : value.toString(), columnIndex);
        }
        transport.send(item);
        transport.sendFile(fullPath);
    }

    protected Boolean hasRsdExtension(String scriptPath) {
        // Case-insensitive. Example: Orders.RSD gives .rsd and so true.
        return getExtension(scriptPath).equals(".rsd");
    }

    public List<RSBItem> getViews(String tableName) throws Exception {
        return getObjectsOfKind(ObjectType.ST_VIEW, tableName);
    }

    public List<RSBItem> getTables(String tableName) throws Exception {
        return getObjectsOfKind(ObjectType.ST_TABLE, tableName);
    }

    /**
     * Throws when there is no sys_connect in the location and no embedded one. Otherwise it runs
     * with CALL_CONNECT, which makes executeCall pass every option as a parameter, so the script
     * checks the full settings.
     */
    public void testConnection() throws Exception {
        String scriptFileName = "sys_connect.rsd";
        if (!(Formatter.fileExists(Formatter.combinePath(getLocation(), scriptFileName)) || SchemaMetadata.isScriptResource(scriptFileName.toUpperCase()))) {
            throw new Exception("This provider does not support testing connections.");
        }
        String scriptPath = Formatter.combinePath(getLocation(), scriptFileName);
        executeCall(scriptPath, new Hashtable<String, String>(), METHOD_GET, CallType.CALL_CONNECT);
    }

    private String getExtension(String scriptPath) {
        String extension = null;
        extension = extractExtension(scriptPath);
        return (extension != null) ? extension.toLowerCase() : extension;
    }

    /**
     * The extension includes its dot. A path with no dot gives the empty string, and a null path
     * gives null.
     */
    private String extractExtension(String scriptPath) {
        if (scriptPath == null) {
            return null;
        }
        int dotPosition = scriptPath.lastIndexOf(".");
        if (dotPosition == -1) {
            return "";
        }
        return scriptPath.substring(dotPosition, scriptPath.length());
    }

    public String getOptionOrDefault(String name, String defaultValue) {
        // The name is lowercased but not stripped of spaces.
        String value = properties.get(name.toLowerCase());
        return value == null ? defaultValue : value;
    }

    public void setAutoCache(boolean value) {
        putOption("autoCache", "" + value);
    }

    public Vector getOptionNames() {
        // Lowercased, normalized keys in Hashtable order. When executeCall has run, the list
        // includes connectionObjectKey.
        Vector optionNames = new Vector();
        Enumeration<String> enumeration = properties.keys();
        while (enumeration.hasMoreElements()) {
            String value = enumeration.nextElement();
            optionNames.add(value);
        }
        return optionNames;
    }

    /**
     * Central path for every script run. It resets the session, attaches a collector for the rows,
     * installs the host items and the method, then runs the script from a file or from embedded
     * code. Finally it collects the rows, resets the session again and records whether the row
     * threshold was passed. A null session first triggers initialize.
     */
    public Vector executeCall(String scriptPath, Hashtable table, int method, CallType callType) throws Exception {
        if (session == null) {
            initialize();
        }
        // Reset before and after each run, so parameters and items of one call do not carry into
        // the next.
        session.reset();
        ExecutionArgs execution = (ExecutionArgs) session.getExecution();
        // Every call runs with the session's cache and schema options turned on.
        execution.getContext().options.useCache = true;
        execution.getContext().options.useSchema = true;
        boolean isInfo = false;
        // This is true when the parameters carry the "@info" key. Note that this runs before the
        // null check on table below.
        if (table.containsKey("@info")) {
            isInfo = true;
        }
        // The collector is attached before the script runs, so it receives every row that run
        // produces.
        ResultCollector events = new ResultCollector(session.getExecution(), isInfo);
        session.attach(events);
        if (table == null) {
            table = new Hashtable<String, String>();
        }
        if (properties != null) {
            // Only connect calls copy the options into the parameters; the target is first copied
            // from the source.
            if (callType == CallType.CALL_CONNECT) {
                session.getTarget().copyFrom(session.getSource());
                Enumeration<String> keys = properties.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    table.put(key, properties.get(key));
                }
            }
            QueryItem queryItem = null;
            // One slot is always kept for the connection item, plus one each for a query item and
            // an update item when they are set. Example: both set gives three slots in the order
            // connection, query, update.
            int itemCount = 1;
            if (queryItems != null) {
                queryItem = queryItems;
                queryItem.getContext();
                itemCount++;
            }
            if (updateItem != null) {
                itemCount++;
            }
            RSBBasicItem[] hostItems = new RSBBasicItem[itemCount];
            int nIndex = 0;
            // The serialized options go under connectionObjectKey before the ConnectionItem is
            // built; serializeProperties skips that key, so it never nests in itself.
            properties.put(connectionObjectKey, propertyText);
            hostItems[nIndex++] = new ConnectionItem(properties, instanceKey);
            if (queryItem != null) {
                hostItems[nIndex++] = queryItem;
            }
            if (updateItem != null) {
                hostItems[nIndex++] = updateItem;
            }
            session.setItems(hostItems);
        }
        // Any other method value adds no @x-http-method parameter.
        switch (method) {
            case METHOD_GET:
                table.put("@x-http-method", "GET");
                break;
            case METHOD_POST:
                table.put("@x-http-method", "POST");
                break;
            case METHOD_MERGE:
                table.put("@x-http-method", "MERGE");
                break;
            case METHOD_DELETE:
                table.put("@x-http-method", "DELETE");
                break;
        }
        session.setParams(table);
        // For table data, the WHERE clause is evaluated before the script runs. A value of false
        // returns an empty result without running anything, and true drops the clause. Anything
        // else replaces the clause with the fragment that evaluation returned.
        if (callType == CallType.CALL_TABLE_DATA && queryItems != null) {
            Statement2 stat = queryItems.getContext();
            if ((stat.asSelect() != null) && (stat.asSelect().where != null)) {
                Object filterResult = stat.asSelect().where.getValue();
                if (filterResult.equals(false)) {
                    return new Vector();
                } else if (filterResult.equals(true)) {
                    stat.asSelect().where = null;
                } else {
                    stat.asSelect().where = (SqlFragment) filterResult;
                }
            }
        }
        // Operation calls always run the given path. Any other path that is not a file is retried
        // as a relative path under the resolved location. If that fails, the embedded script with
        // the uppercased relative name runs, and a blank script throws "Script ... not found.".
        if (callType != CallType.CALL_OPERATION && !new File(scriptPath).exists()) {
            String basePath = resolvePath(getLocation(), false);
            String relPath = Formatter.joinSegments(session.getExecution(), scriptPath);
            String fullPath = Formatter.combinePath(basePath, relPath);
            if (Formatter.fileExists(fullPath)) {
                session.setCommand(fullPath);
            } else {
                String code = ScriptResources.getScript(relPath.toUpperCase());
                if (Formatter.isBlank(code)) {
                    throw new Exception(Formatter.formatMessage("Script {0} not found.", new String[]{relPath}));
                }
                RequestContext eval = ((ExecutionArgs) session.getExecution()).getContext();
                ScriptReader reader = new ScriptReader(null);
                // Marks the embedded script as loaded from a file with the location as its base
                // path, so anything it names relatively resolves against the connection's folder.
                eval.getScriptContext().loadFromFile = true;
                eval.getScriptContext().basePath = getLocation();
                reader.run(basePath, relPath, code, null, null);
                reader.runWith(eval);
            }
        } else {
            session.setCommand(scriptPath);
        }
        // The last item and the rows are taken before release frees the collector.
        lastResult = events.getLastItem();
        Vector returnedRows = events.getRows();
        events.release();
        session.reset();
        // Cleared on every call. It is set only for table data when rowThreshold is not -1 and the
        // rows exceed it. Example: threshold 100 with 101 rows gives true.
        thresholdReached = false;
        if (rowThreshold != -1 && returnedRows.size() > rowThreshold && callType == CallType.CALL_TABLE_DATA) {
            thresholdReached = true;
        }
        return returnedRows;
    }

    public void clearPagingState() {
        pagingState = null;
    }

    // A data request ends: the row it ended with is kept as the identity, which the metadata calls
    // made after it leave as it is.
    public void endRequest() {
        identity = lastResult;
    }

    /**
     * Keys are sorted, so equal settings always give equal text whatever the Hashtable order, and
     * the text can serve as a cache key. Empty values and connectionObjectKey are left out. Each
     * value is quoted with inner quotes doubled. Example: location=/x and user=a"b give
     * location="/x";user="a""b".
     */
    private String serializeProperties() {
        StringBuilder sb = new StringBuilder();
        Vector keyList = new Vector();
        Enumeration<String> keyEnumeration = properties.keys();
        while (keyEnumeration.hasMoreElements()) {
            String key = keyEnumeration.nextElement();
            keyList.add(key);
        }
        Collections.sort(keyList);
        for (int nIndex = 0; nIndex < keyList.size(); nIndex++) {
            String key = (String) keyList.elementAt(nIndex);
            String value = properties.get(key);
            if (value.equals("")) {
                continue;
            }
            if (key.equals(connectionObjectKey)) {
                continue;
            }
            value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(Formatter.formatMessage("{0}={1}", new String[]{key, value}));
        }
        return sb.toString();
    }

    /**
     * The rows@next token on the last row drives paging. An empty or missing token, or the same
     * token as the current page, ends paging, so a repeated token does not fetch the same page
     * over and over. The token is written into the caller's parameter table for the next call.
     */
    public void setNextPage(RSBItem item, Hashtable table, String resourceName, QueryItem queryItem) throws RSBException {
        String rowsNext = item.getAttr("rows@next");
        if (rowsNext == null || rowsNext.equals("") || (pagingState != null && rowsNext.equals(pagingState.token))) {
            pagingState = null;
            return;
        }
        table.put("rows@next", rowsNext);
        PagingState paging = new PagingState();
        paging.token = rowsNext;
        paging.params = table;
        paging.queryItems = queryItem;
        paging.name = resourceName;
        pagingState = paging;
    }

    /**
     * Views read sys_views and every other kind reads sys_tables. Script files listed by
     * listObjectItems come first and their uppercased names are recorded. Rows from the system
     * script, or from its cache table, are then added unless they are blank or their name was
     * already seen, compared ignoring case.
     */
    public List<RSBItem> getObjectsOfKind(ObjectType type, String tableName) throws Exception {
        Hashtable<String, String> table = new Hashtable<String, String>();
        List<RSBItem> items = new ArrayList<RSBItem>();
        String scriptFileName = "";
        String tableIdentifier = "";
        switch (type) {
            case ST_VIEW:
                scriptFileName = "sys_views.rsd";
                tableIdentifier = "sys_views";
                break;
            default:
                scriptFileName = "sys_tables.rsd";
                tableIdentifier = "sys_tables";
                break;
        }
        List<String> objectNames = new ArrayList<String>();
        List<RSBItem> scriptItems = listObjectItems(type);
        for (RSBItem scriptItem : scriptItems) {
            String name = scriptItem.getAttr("TableName");
            if (name != null && name.length() > 0) {
                items.add(SchemaMetadata.createTableItem(scriptItem.getAttr("TableName"), type, scriptItem.getAttr("Properties")));
                objectNames.add(name.toUpperCase());
            }
        }
        if (Formatter.fileExists(Formatter.combinePath(getLocation(), scriptFileName)) || SchemaMetadata.isScriptResource(scriptFileName.toUpperCase())) {
            String scriptPath = Formatter.combinePath(getLocation(), scriptFileName);
            // The system script gets a TableName filter only when a name is given; null or blank
            // lists everything.
            if (!Formatter.isBlank(tableName)) {
                table.put("TableName", tableName);
            }
            List<RSBItem> cachedRows = null;
            CacheConnection cacheConnection = null;
            try {
                // The cache is read first when any cache setting is on. A read error or an empty
                // result runs the script instead, and a failed cache write is ignored. The cache
                // connection is closed in the finally block either way.
                if (isCacheLocationSetByUser() || isCacheConnectionSetByUser() || isAutoCache()) {
                    cacheConnection = openCacheConnection(getCacheDriver(), getCacheConnectionString());
                    try {
                        cachedRows = readCacheTable(cacheConnection, tableIdentifier, tableName);
                    } catch (Exception e) {
                        cachedRows = null;
                    }
                }
                if (cachedRows == null || cachedRows.size() < 1) {
                    Vector tableRows = executeCall(scriptPath, table, METHOD_GET, CallType.CALL_TABLE_META);
                    cachedRows = ItemFactory.toItems(tableRows);
                    if (isCacheLocationSetByUser() || isCacheConnectionSetByUser() || isAutoCache()) {
                        try {
                            writeCacheTable(cacheConnection, tableIdentifier, cachedRows);
                        } catch (Exception e) {
                        }
                    }
                }
            } finally {
                closeCacheConnection(cacheConnection);
            }
            for (RSBItem row : cachedRows) {
                String objectName = row.getAttr("TableName");
                if (objectName == null || objectName.length() <= 0 || objectNames.contains(objectName.toUpperCase())) {
                    continue;
                }
                String name = row.getAttr("TableName");
                RSBItem tableRecord = SchemaMetadata.createTableItem(name, type, row.getAttr("Properties"));
                objectNames.add(name);
                items.add(tableRecord);
            }
        }
        // The result follows the sorted names, with the first item whose name matches each one
        // under namesMatch.
        Collections.sort(objectNames);
        List<RSBItem> orderedItems = new ArrayList<RSBItem>();
        for (String objectName : objectNames) {
            for (RSBItem item : items) {
                if (ByteUtils.namesMatch(item.getAttr("TableName"), objectName)) {
                    orderedItems.add(item);
                    break;
                }
            }
        }
        return orderedItems;
    }

    /**
     * When sysTable is not ST_STORED_PROCEDURE, .rsd scripts whose methods map to that same type
     * are listed. When it is, scripts without the .rsd extension (.rsb) are listed. Embedded
     * scripts follow the same rule, except those whose name starts with SYS_ or that a file in the
     * folder already provides.
     */
    public List<RSBItem> listObjectItems(ObjectType sysTable) throws Exception {
        boolean storedProcedure = sysTable != ObjectType.ST_STORED_PROCEDURE;
        List<String> objectNames = new ArrayList<String>();
        List<RSBItem> objectItems = new ArrayList<RSBItem>();
        List<RSBItem> scriptFiles = new ArrayList<RSBItem>();
        if (getLocation() != null && getLocation() != "") {
            // Files are listed only for a non-empty location; otherwise the embedded scripts alone
            // decide the result.
            scriptFiles = listScriptFiles();
        }
        for (int n = 0; n < scriptFiles.size(); n++) {
            RSBItem scriptFile = scriptFiles.get(n);
            String scriptName = stripExtension(scriptFile.getAttr("rsb:filename"));
            boolean isRsd = hasRsdExtension(scriptFile.getAttr("rsb:filename"));
            if (storedProcedure && isRsd) {
                ObjectType scriptMethods = parseMethods(scriptFile.getAttr("rsb:methods"));
                RSBItem result = ItemFactory.createItem();
                if (sysTable == scriptMethods) {
                    objectNames.add(scriptName.toUpperCase());
                    result.setAttr("TableName", scriptName);
                    result.setAttr("Properties", scriptFile.getAttr("rsb:properties"));
                    objectItems.add(result);
                }
            } else if (!storedProcedure && !isRsd) {
                RSBItem result = ItemFactory.createItem();
                objectNames.add(scriptName.toUpperCase());
                result.setAttr("TableName", scriptName);
                result.setAttr("Properties", scriptFile.getAttr("rsb:properties"));
                objectItems.add(result);
            }
        }
        List<RSBItem> embeddedScripts = listEmbeddedScripts();
        for (int n = 0; n < embeddedScripts.size(); n++) {
            String embeddedName = embeddedScripts.get(n).getAttr("embeddedname");
            // Embedded names are uppercase and objectNames holds uppercase names, so this
            // comparison ignores case against the file names listed above.
            if (objectNames.contains(stripExtension(embeddedName.toUpperCase())) || embeddedName.toUpperCase().startsWith("SYS_")) {
                continue;
            }
            if (storedProcedure && embeddedName.endsWith(".RSD")) {
                RSBItem result = ItemFactory.createItem();
                ObjectType scriptMethods = parseMethods(embeddedScripts.get(n).getAttr("info:methods"));
                if (sysTable == scriptMethods) {
                    objectNames.add(stripExtension(embeddedName).toUpperCase());
                    result.setAttr("TableName", stripExtension(embeddedName));
                    result.setAttr("Properties", embeddedScripts.get(n).getAttr("info:properties"));
                    objectItems.add(result);
                }
            } else if (!storedProcedure && !embeddedName.endsWith(".RSD")) {
                RSBItem result = ItemFactory.createItem();
                objectNames.add(stripExtension(embeddedName).toUpperCase());
                result.setAttr("TableName", stripExtension(embeddedName));
                result.setAttr("Properties", embeddedScripts.get(n).getAttr("info:properties"));
                objectItems.add(result);
            }
        }
        return objectItems;
    }

    /**
     * Runs each embedded .RSD or .RSB script in info mode; method 1 is POST. Only the first row is
     * read, and its info:name minus spaces plus the uppercase extension becomes embeddedname.
     * Example: Sales Orders from an .RSD gives SalesOrders.RSD.
     */
    private List<RSBItem> listEmbeddedScripts() throws Exception {
        Hashtable<String, String> table = new Hashtable<String, String>();
        List<RSBItem> embeddedScriptItems = new ArrayList<RSBItem>();
        String[] embeddedScripts = ScriptResources.getScriptNames();
        String embeddedScriptName = null;
        table.put("@info", "1");
        for (int n = 0; n < embeddedScripts.length; n++) {
            String scriptName = embeddedScripts[n];
            if (scriptName.endsWith(".RSD") || scriptName.endsWith(".RSB")) {
                Vector rows = executeCall(embeddedScripts[n], table, 1, CallType.CALL_INFO);
                RSBItem item = (RSBItem) rows.get(0);
                embeddedScriptName = item.getAttr("info:name").replace(" ", "");
                if (scriptName.endsWith(".RSD")) {
                    embeddedScriptName += ".RSD";
                } else {
                    embeddedScriptName += ".RSB";
                }
                item.setAttr("embeddedname", embeddedScriptName);
                embeddedScriptItems.add(item);
            }
        }
        return embeddedScriptItems;
    }

    /**
     * Cuts at the last dot only when it is past index 0. Example: Orders.rsd gives Orders, while
     * .rsd stays as is.
     */
    private String stripExtension(String scriptPath) {
        if (scriptPath.lastIndexOf('.') > 0) {
            return scriptPath.substring(0, scriptPath.lastIndexOf('.'));
        }
        return scriptPath;
    }

    /**
     * No methods or GET alone gives a view. A list that contains GET and at least one more method
     * gives a table, for example GET, POST. A single method other than GET, or a list without GET,
     * throws. The entries are uppercased, so get,post counts as containing GET.
     */
    private ObjectType parseMethods(String method) throws RSBException {
        Vector methodsList = new Vector();
        if (method == null || method.equals("")) {
            return ObjectType.ST_VIEW;
        } else if (!method.contains(",")) {
            if (method.equalsIgnoreCase("GET")) {
                return ObjectType.ST_VIEW;
            } else {
                throw new RSBException("", "Illegal method " + method + " found in script.");
            }
        } else {
            String[] methodsArray = Formatter.splitText(method, true, ", ");
            for (String entry : methodsArray) {
                methodsList.add(entry.toUpperCase());
            }
            if (methodsList.contains("GET")) {
                if (methodsList.size() > 1) {
                    return ObjectType.ST_TABLE;
                } else {
                    return ObjectType.ST_VIEW;
                }
            } else {
                throw new RSBException("", "Illegal method " + method + " found in script.");
            }
        }
    }

    /**
     * Lists the .rsb and .rsd files in the location's existing folder whose names, ignoring case,
     * do not start with sys_. A missing path gives an empty list.
     */
    private List<RSBItem> listScriptFiles() throws Exception {
        String path = Formatter.findExistingPath(getLocation());
        List<RSBItem> results = new ArrayList<RSBItem>();
        if (path == null || path.equals("")) {
            return results;
        }
        File[] files = new File(path).listFiles();
        for (int n = 0; n < files.length; n++) {
            String fileName = files[n].getName().toLowerCase();
            if ((fileName.endsWith(".rsb") || fileName.endsWith(".rsd")) && !fileName.startsWith("sys_")) {
                RSBItem item = ItemFactory.createItem();
                item.setAttr("rsb:fullpath", files[n].getAbsolutePath());
                item.setAttr("rsb:filename", files[n].getName());
                results.add(item);
            }
        }
        for (RSBItem result : results) {
            String scriptPath = result.getAttr("rsb:fullpath");
            // Each listed file is parsed to copy its declared methods and properties onto the
            // item; listObjectItems relies on these.
            ScriptReader reader = new ScriptReader(scriptPath);
            reader.parse();
            Operation operation = reader.parser.getInfo();
            if (operation != null) {
                result.setAttr("rsb:methods", operation.methods);
                result.setAttr("rsb:properties", operation.properties);
            }
        }
        return results;
    }

    public List<RSBItem> getAdoNetSchema(String tableNameOrCommand) throws Exception {
        return resolveSchemaItems(tableNameOrCommand, RsbSchemaKind.Kind.ADO_NET_SCHEMA);
    }

    /**
     * 0 selects the ADO.NET schema and 1 the script schema; any other value falls back to ADO.NET.
     */
    public List<RSBItem> getSchemaItemsByKind(String tableNameOrCommand, int kind) throws Exception {
        RsbSchemaKind.Kind schemaKind = RsbSchemaKind.Kind.ADO_NET_SCHEMA;
        if (kind == 0) {
            schemaKind = RsbSchemaKind.Kind.ADO_NET_SCHEMA;
        } else if (kind == 1) {
            schemaKind = RsbSchemaKind.Kind.SYS_SCRIPT_SCHEMA;
        }
        return resolveSchemaItems(tableNameOrCommand, schemaKind);
    }

    /**
     * Both cached kinds are fetched, and the ADO.NET list alone decides a hit. On a hit or a miss,
     * the query item gets the script list in items and the ADO.NET list in pendingItems, keyed by
     * the lowercased table name. On a miss, the column source picks how to build both lists.
     */
    public List<RSBItem> resolveSchemaItems(String tableName, RsbSchemaKind.Kind kind) throws Exception {
        List<RSBItem> response = null;
        List<RSBItem> items0 = null;
        List<RSBItem> items1 = null;
        items0 = getCachedItems(propertyText, tableName, RsbSchemaKind.Kind.ADO_NET_SCHEMA);
        items1 = getCachedItems(propertyText, tableName, RsbSchemaKind.Kind.SYS_SCRIPT_SCHEMA);
        if (items0 != null) {
            if (queryItems != null) {
                queryItems.items.put(tableName.toLowerCase(), items1);
                queryItems.pendingItems.put(tableName.toLowerCase(), items0);
            }
            if (kind == RsbSchemaKind.Kind.ADO_NET_SCHEMA) {
                response = items0;
            } else {
                response = items1;
            }
        } else {
            List<RSBItem> result0 = new ArrayList<RSBItem>();
            List<RSBItem> result1 = new ArrayList<RSBItem>();
            ColumnSource kindOfTable = SchemaMetadata.getColumnSource(getLocation(), tableName);
            // Column-backed tables run sys_tablecolumns and convert the rows; script-backed tables
            // use the script's info for both kinds; data-backed tables leave both empty.
            if (kindOfTable == ColumnSource.FROM_COLUMNS) {
                result1 = getColumnItems(tableName);
                result0 = buildTableColumns(tableName, result1);
            } else if (kindOfTable == ColumnSource.FROM_SCRIPTINFO) {
                result0 = getScriptItems(tableName);
                result1 = result0;
            } else if (kindOfTable == ColumnSource.FROM_DATA) {
            }
            if (queryItems != null) {
                queryItems.items.put(tableName.toLowerCase(), result1);
                queryItems.pendingItems.put(tableName.toLowerCase(), result0);
            }
            // Empty lists are not stored, so a table with no columns repeats this lookup on every
            // call.
            putCachedItems(propertyText, tableName, result0, RsbSchemaKind.Kind.ADO_NET_SCHEMA);
            putCachedItems(propertyText, tableName, result1, RsbSchemaKind.Kind.SYS_SCRIPT_SCHEMA);
            if (kind == RsbSchemaKind.Kind.SYS_SCRIPT_SCHEMA) {
                response = result1;
            } else {
                response = result0;
            }
        }
        return response;
    }

    /**
     * Missing sizes become 2000. Scale is taken from DECIMAL_DIGITS, then NumericScale, then
     * scale, and nullability from IsNullable, then IS_NULLABLE. Ordinals follow input order from
     * 0.
     */
    public List<RSBItem> buildTableColumns(String tableName, List<RSBItem> items) throws RSBException {
        List<RSBItem> result = new ArrayList<RSBItem>();
        int ordinal = 0;
        for (int index = 0; index < items.size(); index++) {
            RSBItem item = items.get(index);
            String value2 = "2000";
            if (item.getAttr("ColumnSize") != null) {
                value2 = item.getAttr("ColumnSize");
            }
            String scaleValue = item.getAttr("DECIMAL_DIGITS");
            if (scaleValue == null) {
                scaleValue = item.getAttr("NumericScale");
            }
            if (scaleValue == null) {
                scaleValue = item.getAttr("scale");
            }
            String isNullable = item.getAttr("IsNullable");
            if (isNullable == null) {
                isNullable = item.getAttr("IS_NULLABLE");
            }
            result.add(SchemaMetadata.buildColumnItem(tableName, item.getAttr("ColumnName"), value2, ordinal++, item.getAttr("SystemDataType"), Formatter.parseBoolOr(item.getAttr("IsKey"), false), Formatter.parseBoolOr(item.getAttr("IsReadOnly"), false), isNullable, item.getAttr("Description"), item.getAttr("Properties"), scaleValue));
        }
        return result;
    }

    /**
     * The cache is read first when any cache setting is on, and a read error counts as a miss. The
     * script runs only when nothing was read and the connection is not offline. Offline with an
     * empty cache gives an empty list.
     */
    public List<RSBItem> getColumnItems(String tableName) throws Exception {
        List<RSBItem> response = new ArrayList<RSBItem>();
        String scriptFileName = "sys_tablecolumns.rsd";
        String fullPath = Formatter.combinePath(getLocation(), scriptFileName);
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("TableName", tableName);
        CacheConnection cacheConnection = null;
        try {
            if (isCacheLocationSetByUser() || isCacheConnectionSetByUser() || isAutoCache()) {
                cacheConnection = openCacheConnection(getCacheDriver(), getCacheConnectionString());
                try {
                    response = readCacheTable(cacheConnection, "sys_tablecolumns", tableName);
                } catch (Exception e) {
                }
            }
            if ((response == null || response.size() == 0) && !isOffline()) {
                Vector raw = executeCall(fullPath, table, METHOD_GET, CallType.CALL_TABLE_META);
                response = ItemFactory.toItems(raw);
                if (isCacheLocationSetByUser() || isCacheConnectionSetByUser() || isAutoCache()) {
                    for (int n = 0; n < response.size(); n++) {
                        // Each row is stamped with its table name, so replaceCacheTable can delete
                        // only this table's rows from the shared sys_tablecolumns cache.
                        response.get(n).setAttr("tablename", tableName);
                    }
                    try {
                        replaceCacheTable(cacheConnection, "sys_tablecolumns", response, tableName);
                    } catch (Exception e) {
                    }
                }
            }
        } finally {
            closeCacheConnection(cacheConnection);
        }
        return response;
    }

    /**
     * Errors are logged at level 1 instead of thrown, so closeAll still goes on to disconnect.
     */
    private void runDisconnect() throws SQLException {
        String scriptFileName = "sys_disconnect.rsd";
        if (Formatter.fileExists(Formatter.combinePath(getLocation(), scriptFileName)) || SchemaMetadata.isScriptResource(scriptFileName.toUpperCase())) {
            String scriptPath = Formatter.combinePath(getLocation(), scriptFileName);
            Hashtable<String, String> table = new Hashtable<String, String>();
            try {
                executeCall(scriptPath, table, METHOD_GET, CallType.CALL_DISCONNECT);
            } catch (Exception e) {
                log(e.getMessage(), 1);
            }
        }
    }

    private void closeCacheConnection(CacheConnection con) throws SQLException {
        if (con != null) {
            con.close();
        }
    }

    /**
     * Deletes the cached rows whose tablename column equals whereClause, doubling single quotes
     * (O'Brien becomes 'O''Brien'), then appends the new rows. Empty input returns false without
     * touching the table, and any exception also gives false.
     */
    protected boolean replaceCacheTable(CacheConnection con, String tableName, List<RSBItem> rows, String whereClause) {
        boolean success = false;
        if (con == null || rows == null || rows.size() == 0 || tableName == null || tableName.equals("")) {
            return success;
        }
        try {
            if (DbUtil.tableExists(con, tableName)) {
                String where = whereClause;
                if (where != null && where.length() > 0) {
                    where = con.quoteIdentifier("tablename") + " = '" + where.replace("'", "''") + "'";
                }
                DbUtil.executeUpdate(con, Formatter.formatMessage("DELETE FROM {0} WHERE ({1})", new String[]{con.quoteIdentifier(tableName), where}));
            }
            success = writeCacheTable(con, tableName, rows);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Builds the table from the first row's attribute names, each column typed as a string of size
     * 2000, creating the table only if it is absent. It then inserts every row with one
     * parameterized INSERT. On failure it drops the table, so a half-written cache is rebuilt
     * instead of read.
     */
    private boolean writeCacheTable(CacheConnection con, String tableName, List<RSBItem> rows) throws SQLException {
        boolean success = false;
        con.setAutoCommit(false);
        if (con == null || rows == null || rows.size() == 0 || tableName == null || tableName.equals("")) {
            return success;
        }
        try {
            String createSql = "";
            String insertColumns = "";
            String insertValues = "";
            Vector columnNames = new Vector();
            for (String columnName : rows.get(0).listAttrs()) {
                if (!insertColumns.equals("")) {
                    createSql += ",";
                    insertColumns += ",";
                    insertValues += ",";
                }
                columnNames.add(columnName);
                createSql += con.quoteIdentifier(columnName) + " " + con.getSqlType("string", 2000);
                insertColumns += con.quoteIdentifier(columnName);
                insertValues += "?";
            }
            String insertSql = "INSERT INTO " + con.quoteIdentifier(tableName) + " (" + insertColumns + ") VALUES (" + insertValues + ")";
            String tableDefinition = "CREATE TABLE " + con.quoteIdentifier(tableName) + " (" + createSql + ")";
            try {
                if (!DbUtil.tableExists(con, tableName)) {
                    DbUtil.executeUpdate(con, tableDefinition);
                }
                Iterator<RSBItem> rowIterator = rows.iterator();
                while (rowIterator.hasNext()) {
                    RSBItem row = rowIterator.next();
                    Vector<String> values = new Vector<String>();
                    for (int n = 0; n < columnNames.size(); n++) {
                        // Values are read by the first row's names, so an attribute that appears
                        // only in a later row is not stored.
                        values.add(row.getAttr((String) columnNames.get(n)));
                    }
                    DbUtil.executeWithParams(con, insertSql, values);
                }
            } finally {
                con.setAutoCommit(true);
            }
            success = true;
        } catch (Exception e) {
            if (con != null) {
                DbUtil.dropTable(con, tableName);
            }
        }
        return success;
    }

    /**
     * Returns null for a missing connection or name, and an empty list when the table does not
     * exist. Callers treat both as a miss. A non-blank tablenameValue filters on the tablename
     * column. Each row becomes a read-only item keyed by column name.
     */
    private List<RSBItem> readCacheTable(CacheConnection con, String tableName, String tablenameValue) {
        List<RSBItem> records = new ArrayList<RSBItem>();
        if (tableName == null || tableName.length() == 0 || con == null) {
            return null;
        }
        try {
            String whereClause = null;
            if (DbUtil.tableExists(con, tableName)) {
                String where = tablenameValue;
                if (where != null && where.length() > 0) {
                    where = con.quoteIdentifier("tablename") + "= '" + where.replace("'", "''") + "'";
                }
                whereClause = where;
                con.prepare(DbUtil.selectQuery(con, tableName, whereClause));
                con.executeQuery();
                while (con.next()) {
                    NamespaceAttributes attrs = new NamespaceAttributes();
                    ParamView item = new ParamView(attrs);
                    item.setReadOnly(true);
                    int columnCount = con.getColumnCount3();
                    for (int nColumn = 0; nColumn < columnCount; nColumn++) {
                        item.setAttr(con.getColumnName3(nColumn), con.getString(nColumn));
                    }
                    records.add(item);
                }
            }
        } catch (Exception e) {
            // A read failure clears the partial rows and drops the table, so the next call runs
            // the script and writes the cache again.
            records.clear();
            try {
                DbUtil.dropTable(con, tableName);
            } catch (Exception ex) {
            }
        }
        return records;
    }

    /**
     * Returns null instead of throwing when the driver or URL fails, and callers then go straight
     * to running the script.
     */
    private CacheConnection openCacheConnection(String driverName, String connectionString) {
        CacheConnection con = null;
        try {
            con = DbUtil.openConnection(driverName, connectionString);
        } catch (Exception e) {
            con = null;
        }
        return con;
    }
    /**
     * True only between a completed initialize and a disconnect.
     */
    private boolean initialized = false;

    public void reinitialize() throws Exception {
        initialize();
    }

    /**
     * Order matters. Settings from other and applicationsettings load first, then the runtime
     * file, which can override them. The session follows, then the dynamic defaults, which fill
     * only keys still unset. propertyText is serialized after all options are in place and before
     * the query cache lookup that uses it.
     */
    public void initialize() throws Exception {
        validateLocation();
        schemaKind = new RsbSchemaKind(this);
        loadSettings();
        loadRuntimeSettings();
        initSession();
        loadDynamicProperties();
        getVerbosity();
        String driverName = getCacheDriver();
        String connectionString = getCacheConnectionString();
        // A driver other than Derby has no default URL, so it needs an explicit cache connection.
        if ((!driverName.equalsIgnoreCase(DERBY_DRIVER)) && (Formatter.isBlank(connectionString))) {
            throw new Exception("You must provide the cache connection.");
        }
        if (Formatter.isBlank(connectionString) == false) {
            cacheWriter = new CacheTableWriter(driverName, connectionString);
            cacheWriter.logger = this;
        }
        propertyText = serializeProperties();
        String value2 = getOption("querycache");
        // Once QueryCache is given it must be a positive integer. Example: "abc" or "0" throws,
        // while "50" sets queryCacheSize to 50.
        if (value2 != null) {
            queryCacheSize = 0;
            try {
                queryCacheSize = Integer.parseInt(value2);
            } catch (Exception ex1) {
                throw new Exception("You must provide a numeric value for QueryCache.");
            }
            if (queryCacheSize <= 0) {
                throw new Exception("You must provide a positive value for QueryCache.");
            }
            queryCache = QueryCache.find(propertyText);
            if (queryCache == null) {
                queryCache = QueryCache.getOrCreate(propertyText);
            }
        }
        registerFunctions();
        initialized = true;
    }

    // Opening a connection checks its settings with the connect script, which reports what is
    // missing or wrong (such as no ExcelFile) as an error. Offline runs no script on the
    // workbook, as the metadata reads do.
    public void open() throws Exception {
        // initialize runs first, so a bad location or cache setting fails before the connect
        // script would.
        initialize();
        if (!isOffline())
            testConnection();
    }

    private void registerFunctions() throws RSBException {
        // Whether custom functions are allowed comes from AllowCustomFunctions. SCOPE_IDENTITY is
        // registered with this connection as its source.
        templateRegistry = new TemplateRegistry(RSBUtils.getAsBool(getOption(ALLOW_CUSTOM_FUNCTIONS_KEY)));
        templateRegistry.register("SCOPE_IDENTITY", new IdentityFunction(this));
    }

    /**
     * resetState replaces the options with an empty table, so the options must be set again before
     * the next initialize.
     */
    public void disconnect() throws SQLException {
        initialized = false;
        resetState();
    }

    public void closeAll() throws SQLException {
        // The disconnect script runs while the session still exists, before disconnect closes it.
        runDisconnect();
        disconnect();
    }

    protected void resetState() throws SQLException {
        closeResources();
        properties = new Hashtable<String, String>();
    }

    /**
     * Closes the current data set, closes the secondary writer and releases the cache writer. It
     * then closes the session and sets session and transport to null, so the next executeCall
     * starts again with initialize.
     */
    protected void closeResources() throws SQLException {
        if (currentDataSet != null) {
            currentDataSet.close();
        }
        if (secondaryWriter != null) {
            secondaryWriter.close();
        }
        if (cacheWriter != null) {
            cacheWriter.release();
        }
        if (session != null) {
            session.close();
        }
        session = null;
        transport = null;
    }

    public void setDataSet(DataSet rs) {
        currentDataSet = rs;
    }

    // The count of rows the last statement changed, -1 when it changed none.
    private int recordsAffected = -1;

    public void setRecordsAffected(int count) {
        recordsAffected = count;
    }

    public int getAffectedRows() {
        return recordsAffected;
    }
    /**
     * Whatever setDataSet last stored; closeResources closes it.
     */
    private DataSet currentDataSet = null;
    private List<RSBItem> itemList = null;
    /**
     * Shared by every instance and guarded by lock; keys are built in getCachedItems and
     * putCachedItems.
     */
    private static Hashtable<String, ItemCache> threadCaches = new Hashtable<String, ItemCache>();
    /**
     * With itemList, forms the scope that getItemsFor answers from; setScope sets both and
     * clearScope clears both.
     */
    public String scopeName = null;

    /**
     * Without a scope, the result is an empty list. A blank table name, or one that matches the
     * scope ignoring case, gets itemList, which can be null. Any other name gets an empty list.
     */
    public List<RSBItem> getItemsFor(String tableName) {
        if (Formatter.isBlank(scopeName)) {
            return new ArrayList<RSBItem>();
        }
        if ((tableName == null || tableName.equals("")) || tableName.equalsIgnoreCase(scopeName)) {
            return itemList;
        }
        return new ArrayList<RSBItem>();
    }

    public List<RSBItem> getItemList() {
        return itemList;
    }

    // Each attribute of the rows that names a column of the table in another case takes the
    // column's name.
    public void mapColumns(List<RSBItem> rows, List<RSBItem> columns) throws RSBException {
        for (RSBItem row : rows) {
            for (RSBItem column : columns) {
                String name = column.getAttr("ColumnName");
                for (String attr : row.listAttrs()) {
                    // Case-only mismatches are renamed, with every indexed value moved. Example: a
                    // row's orderid values go to OrderId when the column is OrderId.
                    if (attr.equalsIgnoreCase(name) && !attr.equals(name)) {
                        int count = row.getAttrCount(attr);
                        String[] values = new String[count];
                        for (int i = 0; i < count; i++)
                            values[i] = row.getAttr(attr, i);
                        row.clearAttrs(attr);
                        for (int i = 0; i < count; i++)
                            row.setAttr(name, values[i], i);
                    }
                }
            }
        }
    }

    // Each value of a column is written as the column's type gives it, such as 7 for an int given
    // as 007; a value that does not convert is left as it is.
    public void convertColumns(List<RSBItem> rows, List<RSBItem> columns) throws RSBException {
        for (RSBItem row : rows) {
            for (RSBItem column : columns) {
                String name = column.getAttr("ColumnName");
                Class type = BoolUtils.classFor(column.getAttr("SystemDataType"));
                // A column without a name changes nothing. The converter is given the original
                // value as its fallback, so an unconvertible value keeps its text.
                for (int i = 0; name != null && i < row.getAttrCount(name); i++) {
                    String value = row.getAttr(name, i);
                    row.setAttr(name, Formatter.format(BoolUtils.convert(value, type, value)), i);
                }
            }
        }
    }

    public void setScope(String _scope, List<RSBItem> _itemList) {
        scopeName = _scope;
        itemList = _itemList;
    }

    public void clearScope() {
        // resultSet is dropped too, so getResultSet returns null until createResultSet runs again.
        scopeName = null;
        itemList = null;
        resultSet = null;
    }

    private ResultSet resultSet = null;
    private ResultSet childResultSet = null;
    private int maxRows = -1;

    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Wraps the rows and columns in a CachedDataSet tied to this connection, which getResultSet
     * then returns.
     */
    public void createResultSet(List<RSBItem> resultData, List<RSBItem> columns) throws RSBException {
        resultSet = new CachedDataSet(resultData, columns, this);
    }

    /**
     * Each row is copied into a read-only item holding only its ID. The columns are reduced to the
     * first one whose COLUMN_NAME equals ID ignoring case, or to none. Example: rows with ID and
     * Name give child rows with ID only.
     */
    public void createChildResultSet(List<RSBItem> resultData, List<RSBItem> columns) throws RSBException {
        List<RSBItem> cloned = new ArrayList<RSBItem>();
        for (RSBItem row : resultData) {
            NamespaceAttributes attrs = new NamespaceAttributes();
            ParamView item = new ParamView(attrs);
            item.setReadOnly(true);
            item.setAttr("ID", row.getAttr("ID"));
            cloned.add(item);
        }
        List<RSBItem> scoped = new ArrayList<RSBItem>();
        for (RSBItem row : columns) {
            if (row.getAttr("COLUMN_NAME").equalsIgnoreCase("ID")) {
                scoped.add(row);
                break;
            }
        }
        childResultSet = new CachedDataSet(cloned, scoped, this);
    }

    public ResultSet getChildResultSet() {
        return childResultSet;
    }

    public void setMaxRows(int rows) {
        maxRows = rows;
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * A data set without paging gets an empty list. Otherwise its paging state and query item are
     * restored, so the call repeats the same query with the next token. The last row of the page
     * carries the following token, an empty page ends paging, and rs.paging gets the new state,
     * which is null when done.
     */
    public List<RSBItem> fetchNextPage(DataSet rs) throws Exception {
        ArrayList result = new ArrayList();
        if (rs.paging == null) {
            return result;
        }
        pagingState = rs.paging;
        queryItems = pagingState.queryItems;
        Vector vec = executeCall(pagingState.name, pagingState.params, METHOD_GET, CallType.CALL_TABLE_DATA);
        if (vec.size() > 0) {
            RSBItem nextItem = (RSBItem) vec.get(vec.size() - 1);
            setNextPage(nextItem, pagingState.params, pagingState.name, pagingState.queryItems);
        } else {
            clearPagingState();
        }
        rs.paging = pagingState;
        return ItemFactory.toItems(vec);
    }

    /**
     * Delegates to the RsbSchemaKind that initialize creates.
     */
    DataSet runQuery(Statement2 statement, List<ParamSpec> parameters) throws Exception {
        return schemaKind.execute(statement, parameters);
    }

    /**
     * Runs once. It reuses cacheWriter when getTableName2 on it reports org.sqlite.JDBC, ignoring
     * case. Otherwise it opens a SQLite file at resolveCacheLocation.
     */
    void initSqliteWriter() throws Exception {
        if (sqliteWriter != null) {
            return;
        }
        String driverName = cacheWriter.getTableName2();
        if (cacheWriter != null && (driverName.equalsIgnoreCase("org.sqlite.JDBC"))) {
            sqliteWriter = cacheWriter;
        } else {
            String cachePath = resolveCacheLocation();
            String connectionString = "jdbc:sqlite:" + cachePath;
            sqliteWriter = new CacheTableWriter("org.sqlite.JDBC", connectionString);
        }
    }

    /**
     * Does nothing without a writer or when the cache is still valid. Otherwise it creates the
     * system tables and writes column metadata for every table (flag false) and every view (flag
     * true). Last come the input parameters of every procedure.
     */
    void loadSqliteTables() throws Exception {
        if (sqliteWriter == null) {
            return;
        }
        if (sqliteWriter.isCacheValid()) {
            return;
        }
        sqliteWriter.createSystemTables();
        // Names are gathered first and their schemas fetched afterwards, one at a time.
        List<String> seenTables = new ArrayList<String>();
        List<RSBItem> tables = getTables(null);
        for (RSBItem table : tables) {
            seenTables.add(SchemaMetadata.getTableName(table));
        }
        Iterator<String> tableIterator = seenTables.iterator();
        while (tableIterator.hasNext()) {
            String tableName = tableIterator.next();
            List<RSBItem> columns = getAdoNetSchemaItems(tableName);
            sqliteWriter.writeTableMetadata(tableName, false, columns);
        }
        seenTables.clear();
        List<RSBItem> views = getViews(null);
        for (RSBItem view : views) {
            seenTables.add(SchemaMetadata.getTableName(view));
        }
        tableIterator = seenTables.iterator();
        while (tableIterator.hasNext()) {
            String tableName = tableIterator.next();
            List<RSBItem> columns = getAdoNetSchemaItems(tableName);
            sqliteWriter.writeTableMetadata(tableName, true, columns);
        }
        List<RSBItem> procedures = getStoredProcedures();
        for (RSBItem procedure : procedures) {
            String procedureName = procedure.getAttr("TableName");
            List<RSBItem> params = getProcedureParams(procedureName);
            sqliteWriter.writeProcedureMetadata(procedureName, params);
        }
    }

    public void setFlagValue(boolean value) {
        // getOptionValue reports this flag as the FlatProcedureResults option.
        flagValue = value;
    }

    public boolean getFlagValue() {
        return flagValue;
    }
    private boolean flagValue = false;

    /**
     * A blank name lists every procedure; otherwise only the one matching the name ignoring case.
     */
    public List<RSBItem> getProcedureItems(String procedureName) throws Exception {
        List<RSBItem> result = new ArrayList<RSBItem>();
        List<RSBItem> procedures = getStoredProcedures();
        for (int n = 0; n < procedures.size(); n++) {
            String tableName = procedures.get(n).getAttr("TableName");
            if (Formatter.isBlank(procedureName) || procedureName.equalsIgnoreCase(tableName)) {
                result.add(SchemaMetadata.createProcedureItem(tableName));
            }
        }
        return result;
    }

    public List<RSBItem> getProcedureParams(String procedureName) throws Exception {
        List<RSBItem> items = new ArrayList<RSBItem>();
        String scriptPath = null;
        List<RSBItem> rsdItems = getProcedureInfo(procedureName);
        int ordinal = 0;
        for (int index = 0; index < rsdItems.size(); index++) {
            RSBItem row = rsdItems.get(index);
            if (row.getAttr("info:type") == null) {
                continue;
            }
            String inputOrOutput = row.getAttr("info:type").toUpperCase();
            if (!inputOrOutput.equals("INPUT")) {
                continue;
            }
            String columnName = row.getAttr("info:name");
            if (columnName.contains("*")) {
                continue;
            }
            String dataType = row.getAttr("info:datatype");
            if (columnName != null) {
                RSBItem next = ItemFactory.createItem();
                next.setAttr("Id", "[" + procedureName + "][@" + columnName + "]");
                next.setAttr("ProcedureName", procedureName);
                next.setAttr("ParameterName", "@" + columnName);
                next.setAttr("DataType", dataType == null || dataType.equals("") ? "string" : dataType);
                next.setAttr("SystemDataType", dataType == null || dataType.equals("") ? "string" : dataType);
                next.setAttr("Description", row.getAttr("info:description"));
                next.setAttr("Direction", "IN");
                next.setAttr("Ordinal", "" + ordinal++);
                next.setAttr("Scale", "" + SchemaMetadata.getNumericScale(next));
                items.add(next);
            }
        }
        return items;
    }

    /**
     * A name found among the listed procedures, compared ignoring case, has its .rsb script path
     * built under the location. Any other name is passed to getCallInfo as a path.
     */
    public List<RSBItem> getProcedureInfo(String procedureName) throws Exception {
        List<RSBItem> rsdItems = getStoredProcedures();
        List<String> procedureNames = new ArrayList<String>();
        for (int index = 0; index < rsdItems.size(); index++) {
            procedureNames.add(rsdItems.get(index).getAttr("TableName").toUpperCase());
        }
        List<RSBItem> items = null;
        if (procedureNames.contains(procedureName.toUpperCase())) {
            items = getRsdInfo(procedureName, false);
        } else {
            items = getCallInfo(procedureName);
        }
        return items;
    }
    /**
     * Replaced by each executeCall and copied into identity when a data request ends.
     */
    private RSBItem lastResult = null;
    private RSBItem identity = null;

    public boolean isQueryPassthrough() {
        return parseBool(getOption("QueryPassthrough"));
    }

    public void setQueryPassthrough(boolean value) {
        putOption("QueryPassthrough", "" + value);
    }

    // The CacheLevel setting; 0 when it is not given or not a number.
    public int getCacheLevel() {
        // The missing and non-numeric cases both go through parseIntOrDefault.
        return parseIntOrDefault(getOption("cachelevel"), 0);
    }

    public boolean isAutoCache() {
        return parseBool(getOption("AutoCache"));
    }

    public boolean isInitialized() {
        return initialized;
    }
    /**
     * -1 until initialize finds a querycache option, and only positive values get past it.
     */
    int queryCacheSize = -1;
    /**
     * The current query. executeCall passes it as a host item and evaluates its WHERE clause,
     * fetchNextPage restores it from the paging state, and resolveSchemaItems fills its item maps.
     */
    public QueryItem queryItems;
    public UpdateItem updateItem;
    /**
     * The options key under which executeCall stores propertyText, and which serializeProperties
     * leaves out.
     */
    public static String connectionObjectKey = "connectionobject";
    public String providerName;
    // The URL the driver connected with, as DatabaseMetaData reports it.
    public String connectionUrl;
    String tableHint;
    String viewHint;
    /**
     * -1 turns the threshold check in executeCall off.
     */
    public int rowThreshold = -1;
    public boolean thresholdReached = false;
    /**
     * Every failure is swallowed, so logging never throws into the caller; the verbosity setting
     * goes along with each message.
     */
    public void log(String text, int level) {
        try {
            Logs.write(text, level, getLogFile(), getLocationOrDefault(), getVerbosity());
        } catch (Exception ex) {
        }
    }
    /**
     * A new id for each instance, passed with the options in the connection item of every call.
     */
    private String instanceKey = IdGenerator.newId();
}
