/*
 * Finds extension classes on disk and files them into five tables: operations, formatters, item
 * formatters, feed formatters, and connectors derived from operations found in jars. loadRegistry
 * either adopts tables already stored in the current ContextCache, or scans the WEB-INF lib and
 * classes folders and stores its tables there; with no cache it scans the folder holding this code
 * and the context folder, and stores nothing. Scanning runs scanPath, then scanDirectory, then
 * scanJar or registerByType, which loads each class by name and picks a synchronized register
 * method by base type. Type entries are filed under lower-cased full and short names; the getters
 * read these tables, and toArray removes the short-name duplicates.
 */
package belvomex.rsbops;

import BriroLor.CompoundOperation;
import BriroLor.ContextCache;
import BriroLor.ContextHolder;
import BriroLor.RequestContext;
import BriroLor.OperationUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import belvomex.RSBFeedFormatter;
import belvomex.RSBFormatter;
import belvomex.RSBItemFormatter;
import belvomex.RSBOperation;

/**
 *
 * The ExtensionRegistry provides access to Operations,
 * Formatters, Item Formats and Connectors.
 * It uses caching internally (on a context holder).
 *
 **/

class ExtensionRegistry {
    //constants
    public static final String BIN_DIR = "bin_dir";
    public static final String ROOT_DIR = "root_dir";

    //caching context keys
    public static final String OPERATIONS_KEY = "BELVOMEX_OPERATIONS";
    /**
     * The five tables are stored and fetched as a set, but only OPERATIONS_KEY is tested, so the
     * others are expected to be present whenever it is.
     */
    public static final String FORMATTERS_KEY = "BELVOMEX_FORMATTERS";
    public static final String ITEM_FORMATTERS_KEY = "BELVOMEX_ITEM_FORMATTERS";
    public static final String FEED_FORMATTERS_KEY = "BELVOMEX_FEED_FORMATTERS";
    public static final String CONNECTORS_KEY = "BELVOMEX_CONNECTORS";

    //extension registry variables
    private Hashtable operations = new Hashtable();
    /**
     * The four type tables map a lower-cased name to a TypeEntry, and every entry is filed twice;
     * connectors maps ConnectorEntry names to entries.
     */
    private Hashtable formatters = new Hashtable();
    private Hashtable itemFormatters = new Hashtable();
    private Hashtable feedFormatters = new Hashtable();
    private Hashtable connectors = new Hashtable();

    public ExtensionRegistry() {

    }

    /**
     * Must run before any getter can find anything; until then the tables are the empty ones
     * created with the instance.
     */
    public void loadRegistry(RequestContext ctx) {
        // here the registry is initialized

        ContextCache holdCtx = (ContextCache)ContextHolder.current();
        if (holdCtx!=null) {
            // try to update the registry with already loaded items, if any
            if (holdCtx.get(OPERATIONS_KEY)!=null) {
                // The instance takes over the cached Hashtable objects themselves, so entries
                // later registered through this instance land in the shared tables.
                this.operations = (Hashtable)holdCtx.get(OPERATIONS_KEY); /* just replace the empty vars with valid state */
                this.formatters = (Hashtable)holdCtx.get(FORMATTERS_KEY);
                this.itemFormatters = (Hashtable)holdCtx.get(ITEM_FORMATTERS_KEY);
                this.feedFormatters = (Hashtable)holdCtx.get(FEED_FORMATTERS_KEY);
                this.connectors = (Hashtable)holdCtx.get(CONNECTORS_KEY);
            } else {
                // must load up! and store
                String instDir = OperationUtils.combinePath(ctx.getEnvironment().rootDir,"WEB-INF");
                // lib is scanned before classes. A name found in both keeps the entry from
                // classes, with an empty jar name, because put replaces earlier values.
                String defDir = OperationUtils.combinePath(instDir,"lib");
                this.scanPath(defDir,"");
                defDir = OperationUtils.combinePath(instDir,"classes");
                this.scanPath(defDir,"");


                // Storing the tables after both scans lets later loadRegistry calls under the same
                // cache skip scanning.
                holdCtx.put(OPERATIONS_KEY, this.operations);
                holdCtx.put(FORMATTERS_KEY, this.formatters);
                holdCtx.put(ITEM_FORMATTERS_KEY, this.itemFormatters);
                holdCtx.put(FEED_FORMATTERS_KEY, this.feedFormatters);
                holdCtx.put(CONNECTORS_KEY, this.connectors);

            }
        } else {
            //even if there is no cache mechanism, let some of the entries to be registered
            String defDir = new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().getFile()).getParent();
            this.scanPath(defDir,""); //get the lib folder
            // Nothing is stored on this path, so each call without a cache rescans both folders.
            this.scanPath(ctx.getEnvironment().contextDir,""); //get the context folder
        }

    }

    /**
     * Builds the absolute path of libName inside rootDir/WEB-INF/lib; it only forms the path and
     * does not check that the file exists.
     */
    public static String getLibPath(RequestContext ctx, String libName) {
        String instDir = OperationUtils.combinePath(ctx.getEnvironment().rootDir,"WEB-INF");
        String result = OperationUtils.combinePath(instDir,"lib");
        File filePath = new File(result,libName);
        return filePath.getAbsolutePath();
    }

    /**
     * Keys are lower-cased by the register methods, so names are looked up in lower case.
     */
    public synchronized TypeEntry getOperation(String fullName) {
        // Returns null for an unknown name; a null fullName throws NullPointerException from
        // toLowerCase.
        return (TypeEntry)this.operations.get(fullName.toLowerCase());
    }

    public synchronized TypeEntry getFormatter(String fullName) {
        return (TypeEntry)this.formatters.get(fullName.toLowerCase());
    }

    public synchronized TypeEntry getItemFormatter(String fullName) {
        return (TypeEntry)this.itemFormatters.get(fullName.toLowerCase());
    }

    public synchronized TypeEntry getFeedFormatter(String fullName) {
        return (TypeEntry)this.feedFormatters.get(fullName.toLowerCase());
    }

    public synchronized ConnectorEntry getConnector(String fullName) {
        // Unlike the type lookups, the name is used unchanged, so it must match
        // ConnectorEntry.getName exactly.
        return (ConnectorEntry)this.connectors.get(fullName);
    }

    /**
     * Each class appears once, even though its entry is stored under two keys.
     */
    public TypeEntry[] getOperations() {
        return this.toArray(this.operations);
    }

    public TypeEntry[] getFormatters() {
        return this.toArray(this.formatters);
    }

    public TypeEntry[] getItemFormatters() {
        return this.toArray(this.itemFormatters);
    }

    public TypeEntry[] getFeedFormatters() {
        return this.toArray(this.feedFormatters);
    }

    public synchronized ConnectorEntry[] getConnectors() {
        // Order follows Hashtable enumeration, which is unspecified; the size is taken under the
        // same lock as the fill loop.
        ConnectorEntry[] conns = new ConnectorEntry[this.connectors.size()];
        int i = 0;
        for (Enumeration e = this.connectors.elements(); e.hasMoreElements();i++){
            conns[i] = (ConnectorEntry)e.nextElement();
        }
        return conns;
    }

    /////////////   LOADER METHODS   ////////////
    /**
     * Scans files from specified folder (and all subfolders) to load operation classes.
     * @param componentsPath the folder to scan
     */
    public void scanPath(String componentsPath, String prefix) {
        //walk the folder to load the desired jars
        File extensionsRoot = new File(componentsPath);

        // An empty prefix marks the folder as a class root; subfolder names are appended to it as
        // package parts.
        scanDirectory(extensionsRoot, prefix);

    }

    /**
     *  Recursively scans a folder for extension jars and classes.
     */
    public void scanDirectory(File extensionsRoot, String prefix) {
        // listFiles returns null for a path that is not a readable directory, so a missing folder
        // is skipped without error.
        File[] files = extensionsRoot.listFiles();
        if (files==null) return;
        for (int i=0; i<files.length; i++){
            //check if dir
            if (files[i].isDirectory()) {
                // Builds the dotted package name for the subfolder: prefix "com" and folder "acme"
                // give "com.acme", while an empty prefix gives just "acme". The folder itself then
                // also goes through the name tests below.
                String module = prefix;
                if (prefix.length()>0) {
                    module += ".";
                }
                module += files[i].getName();
                scanDirectory(files[i], module);
            }
            // Names are lower-cased only for the suffix and prefix tests. A jar found in a
            // subfolder is scanned the same way, and the prefix plays no part in it.
            String fnm = files[i].getName().toLowerCase();
            // Only jars whose names start with "belvomex" are scanned.
            if (fnm.endsWith(".jar") && fnm.startsWith("belvomex")) {
                this.scanJar(files[i]);
            } else if (fnm.endsWith(".class")) { //not jar maybe class
                // Class.forName is case-sensitive, so the original name is needed. Cutting six
                // characters removes ".class", so "Foo.class" under prefix "com.acme" becomes
                // "com.acme.Foo".
                fnm = files[i].getName();    // get with right caps
                this.registerByType((prefix.length()>0 ? prefix+"." : "")+fnm.substring(0, fnm.length()-6),"");
            }
        }
    }

    public void scanJar(File jarPment) {
        // Any Throwable, whether from opening the jar or from a class lookup, silently ends this
        // jar's scan; entries registered before it stay.
        try {
            JarFile jrf = new JarFile(jarPment.getAbsolutePath());
            int opCount = 0;
            for (Enumeration e = jrf.entries(); e.hasMoreElements(); ) {
                ZipEntry ze = (ZipEntry)e.nextElement();
                // Entry "a/b/C.class" becomes "a.b.C"; directory entries and resources are skipped
                // by the suffix test.
                String entryName = ze.getName().replace('/','.');
                if (!entryName.endsWith(".class")) continue;
                entryName = entryName.substring(0, entryName.length()-6);
                Class rg = this.registerByType(entryName, jarPment.getName());
                if (rg == RSBOperation.class) {  //operations are also registered as connectors
                    // The class is loaded again only to compare it with CompoundOperation itself,
                    // so subclasses of it still get connectors.
                    Class dynoClass = Class.forName(entryName);
                    if (dynoClass.equals(CompoundOperation.class)) continue; //do not register bare compound operation as a connector
                    entryName = ConnectorEntry.toConnectorName(entryName);
                    // The first jar that yields a given connector name keeps it; later jars with
                    // the same name are ignored.
                    if (!this.connectors.containsKey(entryName)) {
                        this.addConnector(entryName, jarPment);
                    }
                }
            }

        } catch (Throwable t) {
        }
    }

    /**
     * Class.forName also runs static initializers and finds only classes visible to this class's
     * loader. Interfaces, and classes that fail to load, give null.
     */
    public Class registerByType(String className, String jarName) {
        try {
            Class resClass = Class.forName(className);
            if (resClass.isInterface()) return null;
            return registerByType(resClass, jarName);
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Base types are tried in a fixed order, so a class assignable to several is filed only under
     * the first match: operation, then formatter, item formatter and feed formatter. Returns the
     * matched base class, or null when none matches.
     */
    public Class registerByType(Class operClazz, String jarName) {
        Class result = null;
        Class operRsbClass = RSBOperation.class;
        Class formatterRsbClass = RSBFormatter.class;
        Class itemFormatterRsbClass = RSBItemFormatter.class;
        Class feedFormatterRsbClass = RSBFeedFormatter.class;

        if (operRsbClass.isAssignableFrom(operClazz)) {
            this.registerOperation(operClazz, jarName);
            result = operRsbClass;
        } else if (formatterRsbClass.isAssignableFrom(operClazz)) {
            this.registerFormatter(operClazz, jarName);
            result = formatterRsbClass;
        } else if (itemFormatterRsbClass.isAssignableFrom(operClazz)) {
            this.registerItemFormatter(operClazz, jarName);
            result = itemFormatterRsbClass;
        } else if (feedFormatterRsbClass.isAssignableFrom(operClazz)) {
            this.registerFeedFormatter(operClazz, jarName);
            result = feedFormatterRsbClass;
        }
        return result;
    }

    /**
     * Registers a class derived from Operation class with both full and short name .
     * @param operClass The class object to be registered.
     */
    private synchronized void registerOperation(Class operClass, String jarName) {
        // Each table passes its own kind code to TypeEntry: 1 here, 2 for formatters, 3 for item
        // formatters and 4 for feed formatters.
        TypeEntry entry = new TypeEntry(operClass, jarName, 1);

        // Two classes with the same short name in different packages keep both full-name keys, but
        // the short-name key points to whichever was registered last.
        this.operations.put(entry.getFullName().toLowerCase(), entry);
        this.operations.put(entry.getShortName().toLowerCase(),entry);
    }

    /**
     * Registers class, derived from Formatter, with short and full name
     * @param operClass The class object to be registered.
     */
    private synchronized void registerFormatter(Class operClass, String jarName) {
        TypeEntry entry = new TypeEntry(operClass, jarName, 2);

        this.formatters.put(entry.getFullName().toLowerCase(), entry);
        this.formatters.put(entry.getShortName().toLowerCase(), entry);
    }

    private synchronized void registerItemFormatter(Class operClass, String jarName) {
        TypeEntry entry = new TypeEntry(operClass, jarName, 3);
        this.itemFormatters.put(entry.getFullName().toLowerCase(), entry);
        this.itemFormatters.put(entry.getShortName().toLowerCase(), entry);
    }

    private synchronized void registerFeedFormatter(Class operClass, String jarName) {
        TypeEntry entry = new TypeEntry(operClass, jarName, 4);
        this.feedFormatters.put(entry.getFullName().toLowerCase(), entry);
        this.feedFormatters.put(entry.getShortName().toLowerCase(), entry);
    }

    private synchronized void addConnector(String cClazz, File jarPent) {
        ConnectorEntry cEntry = new ConnectorEntry(cClazz, jarPent);
        // Keyed by the entry's own name, which is the key that getConnector and the containsKey
        // test in scanJar both use.
        this.connectors.put(cEntry.getName(), cEntry);
    }

    /**
     * Keeps only keys equal to the entry's lower-cased full name, so an entry filed as "a.b.op"
     * and "op" is returned once. A class in no package has both keys equal and so is filed once.
     */
    private synchronized TypeEntry[] toArray(Hashtable rgsTable) {
        Vector found = new Vector();
        for (Enumeration e = rgsTable.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            TypeEntry entry = (TypeEntry)rgsTable.get(key);
            if (key.equals(entry.getFullName().toLowerCase())) {
                found.addElement(entry);
            }
        }
        TypeEntry[] res = new TypeEntry[found.size()];
        found.copyInto(res);
        return res;
    }


}
