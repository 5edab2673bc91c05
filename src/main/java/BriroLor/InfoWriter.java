package BriroLor;

import java.io.File;

/**
 * The opening tags of an operation catalog (.info file): one rsb:connector per extension library
 * and one rsb:operation per operation in it; the caller closes them.
 */
public class InfoWriter {
    public static String connectorHeader(RequestContext connection, String libraryPath) {
        return "<rsb:connector xmlns:rsb=\"" + ScriptFile.NAMESPACE + "\" name=\"" + RssCacheStore.escape(new File(libraryPath).getName())
            + "\" library=\"" + RssCacheStore.escape(libraryPath) + "\">\n";
    }

    public static String operationHeader(String fullName, String shortName, String libraryName) {
        // The connector is named by the library's file name without its directory. Each value is
        // escaped for an XML attribute, and a null library name writes an empty one.
        return "<rsb:operation name=\"" + RssCacheStore.escape(shortName) + "\" class=\"" + RssCacheStore.escape(fullName)
            + "\" library=\"" + RssCacheStore.escape(libraryName == null ? "" : libraryName) + "\">\n";
    }
}
