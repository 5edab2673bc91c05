/*
 * Static final string constants for entry types, open modes, flags, empty text and the UTF-8
 * encoding name.
 */
package BriroLor;

public class FileConstants {

    public static final String FILE_TYPE = "file";

    public static final String DIR_TYPE = "dir";

    public static final String ALL_TYPE = "all";

    public static final String UNKNOWN_TYPE = "unknown";

    public static final String READ_MODE = "r";

    public static final String WRITE_MODE = "w";

    /**
     * Unlike the read and write modes, the append mode is a plus sign rather than a letter.
     */
    public static final String APPEND_MODE = "+";

    public static final String FILE_FLAG = "f";

    public static final String BINARY_FLAG = "b";

    /**
     * Empty text
     */
    public static final String EMPTY_TEXT = "";

    /**
     * UTF-8 Encoding
     */
    public static final String ENCODING_UTF8 = "utf-8";
}
