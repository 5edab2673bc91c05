/*
 * Returns the JVM temp directory and joins two paths written with either slash style.
 */
package BriroLor;

import java.io.File;

class PathUtil {
    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public static String joinPath(String path1, String path2) {
        if ((path1 == null) || (path1.length() == 0)) {
            return path2;
        }
        if ((path2 == null) || (path2.length() == 0)) {
            return path1;
        }
        // A second path starting with a slash or backslash is returned as is.
        if ((path2.startsWith("\\")) || (path2.startsWith("/"))) {
            return path2;
        }

        String temp1 = path1.replaceAll("\\\\", "/");
        String temp2 = path2.replaceAll("\\\\", "/");

        String temp3 = temp1;
        if (!temp1.endsWith("/")) {
            temp3 = temp3 + "/";
        }

        // Both sides become '/', are joined with one slash, and then each '/' turns into
        // File.separator, escaped for replaceAll. For example, on Windows a\b plus c gives a\b\c.
        return (temp3 + temp2).replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
    }
}
