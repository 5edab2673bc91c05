package BriroLor;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

/**
 * Helpers of the item model and the script writers.
 */
public class OperationUtils
{
    /**
     * A namespace prefix as the key it is stored under: blanks and one trailing ':' removed;
     * null when nothing is left or the rest cannot be a prefix.
     */
    public static String normalizePrefix(String prefix)
    {
        if (prefix == null)
            return null;
        String result = prefix.trim();
        // Only one colon is removed, so "ns::" keeps a colon and is refused below.
        if (result.endsWith(":"))
            result = result.substring(0, result.length() - 1);
        if (result.length() == 0)
            return null;
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            // isLetterOrDigit also accepts non-ASCII letters and digits.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.'))
                return null;
        }
        return result;
    }

    /**
     * A path as the running script names it: a relative one is taken from the script's folder.
     */
    public static String resolvePath(RequestContext context, String path)
    {
        File file = new File(path);
        // Absolute paths, and paths with no running script, resolve against the working folder.
        if (!file.isAbsolute() && context != null && context.script != null && context.script.path != null) {
            File folder = new File(context.script.path).getAbsoluteFile().getParentFile();
            if (folder != null)
                file = new File(folder, path);
        }
        return file.getAbsolutePath();
    }

    public static String escape(String text)
    {
        return Formatter.htmlEncode(text);
    }

    public static String combinePath(String first, String second)
    {
        return Formatter.combinePath(first, second);
    }

    public static String formatStack(Throwable fault)
    {
        StringWriter text = new StringWriter();
        // The full trace, including causes, as printStackTrace writes it.
        fault.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    // The names of the files in a folder that match the pattern, in name order.
    public static Vector listFiles(String folder, String pattern)
    {
        File[] files = Formatter.findFiles(folder, pattern);
        Vector names = new Vector();
        for (int i = 0; i < files.length; i++) {
            // Folders are skipped, so only file names are listed.
            if (files[i].isFile())
                names.addElement(files[i].getName());
        }
        // Natural String order is case-sensitive, so "B.txt" sorts before "a.txt".
        Collections.sort(names);
        return names;
    }
}
