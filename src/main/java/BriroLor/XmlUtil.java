package BriroLor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.rsbops.Core;

/**
 * Text, path and process helpers of the script engine and its feed writers.
 */
public class XmlUtil
{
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
