package BriroLor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.rsbops.Core;

/**
 * Text, path and process helpers of the script engine and its feed writers.
 */
public class XmlUtil
{
    private static final String ANONYMOUS_NAMESPACE = "http://www.feedhub.example/ns?RsbOps/v2/anonymous/";
    private static volatile boolean shuttingDown = false;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shuttingDown = true));
    }

    public static boolean isEmpty(String text)
    {
        return Formatter.isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text)
    {
        return Formatter.isEmpty(text);
    }

    public static String escape(String text)
    {
        return Formatter.htmlEncode(text);
    }

    public static String urlDecode(String text)
    {
        return Formatter.urlDecode(text);
    }

    public static String combinePath(String first, String second)
    {
        return Formatter.combinePath(first, second);
    }

    // The last part of a path, after the last '/' or '\'.
    public static String getFileName(String path)
    {
        if (path == null)
            return null;
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    // A "file:" URL or a path with either kind of slash as a path of this system.
    public static String toFilePath(String path)
    {
        if (path.startsWith("file:"))
            return Paths.get(URI.create(path)).toString();
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * An operation's script name as the class that holds it: "excelQuery" gives
     * "excelops.Query"; null for a name that is not of that form.
     */
    public static String resolveName(String name)
    {
        return Core.decodeName(name);
    }

    /**
     * The file an event or script name stands for in a folder; a relative folder is taken from
     * the running script's folder.
     */
    public static String resolvePath(RequestContext context, String folder, String name)
    {
        return OperationUtils.resolvePath(context, combinePath(folder, name));
    }

    public static String resolveScriptPath(RequestContext context, String script)
    {
        return OperationUtils.resolvePath(context, script);
    }

    /**
     * Runs the script at path with the operation's input; with pushItems the items it gives
     * become the operation's output, else it runs for what it does.
     */
    public static void runScript(String path, RSBContext context, boolean pushItems) throws RSBException
    {
        RSBItem[] items = context.getFeed(path, context.getInputItem());
        for (int i = 0; pushItems && i < items.length; i++) {
            context.getOutputItem().copyFrom(items[i]);
            context.pushItem();
        }
    }

    /**
     * Reads a posted JSON entity into the item of the posted values (the request's "_postdata"
     * item when none is given); the values read before are dropped unless keepValues.
     */
    public static void setPostData(RequestContext context, FeedInfo item, String data, boolean keepValues) throws RSBException
    {
        FeedInfo target = item != null ? item : context.getItem("_postdata");
        if (!keepValues)
            target.getAttributes().clear();
        new FeedJsonParser().parseFeed(target, data);
    }

    /**
     * Declarations for the prefixes of an item's attribute names that the namespaces table does
     * not hold yet, each added to the table as it is written. "rss" names the feed's own
     * elements; a prefix bound to no URI gets the anonymous namespace.
     */
    public static String formatAttributes(NamespaceAttributes item, Hashtable namespaces, boolean searchInHierarchy)
    {
        StringBuilder declarations = new StringBuilder();
        Vector names = item.findValuesMatching(null, searchInHierarchy);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            int colon = name.indexOf(':');
            int at = name.indexOf('@');
            if (colon == -1 || (at != -1 && at < colon))
                continue;
            String prefix = name.substring(0, colon);
            if (prefix.equals("rss") || namespaces.get(prefix) != null)
                continue;
            String uri = item.getNamespaceUri(prefix);
            String declaration = "xmlns:" + prefix + "=\"" + escape(uri != null ? uri : ANONYMOUS_NAMESPACE) + "\"";
            namespaces.put(prefix, declaration);
            declarations.append(' ').append(declaration);
        }
        return declarations.toString();
    }

    // The current time in the sortable pattern, as written in event records.
    public static String timestamp()
    {
        return Parser.now().format("s");
    }

    // True once the virtual machine has begun to shut down.
    public static boolean isShutdown()
    {
        return shuttingDown;
    }

    public static String stackTrace(Throwable ex)
    {
        return OperationUtils.formatStack(ex);
    }

    // The text of a file named as the script names it, mapped through the context.
    public static String readFile(RSBContext context, String fileName) throws RSBException
    {
        String path = context.mapPath(fileName);
        try {
            return Formatter.readTextFile(path);
        }
        catch (IOException e) {
            throw new RSBException("rsb:readfile", "Could not read the file " + path + ": " + Formatter.messageOf(e));
        }
    }
}
