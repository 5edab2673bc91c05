package belvomex.rsbops;

import java.io.File;

/**
 * A connector: the operations of one package in an extension jar, named after that package
 * (its operations' full names start with it).
 */
class ConnectorEntry {
    private String name;
    private File library;

    public ConnectorEntry(String name, File library) {
        this.name = name;
        this.library = library;
    }

    /** The package of a class: "belvomex.rsbops.ReadItem" gives "belvomex.rsbops". */
    public static String getModuleName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    public static String toConnectorName(String className) {
        return getModuleName(className);
    }

    public String getName() {
        return name;
    }

    /** The path of the jar that holds the connector. */
    public String getPath() {
        return library.getAbsolutePath();
    }
}
