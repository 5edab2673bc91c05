package BriroLor;

/**
 * Shared values of the protocol clients: line ends (as bytes), the initial action, and
 * the key store defaults.
 */
public class Constants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] EMPTY = EMPTY_BYTES;
    /** Line ends of text protocols; no line end means raw data that is not split into lines. */
    public static final byte[] LINE_END = {'\r', '\n'};
    /**
     * EOL, DEFAULTS and MODE_TEXT are the very array LINE_END is, so writing into one changes all;
     * EMPTY, NO_LINE_END and MODE_RAW share EMPTY_BYTES.
     */
    public static final byte[] EOL = LINE_END;
    public static final byte[] DEFAULTS = LINE_END;
    public static final byte[] NO_LINE_END = EMPTY_BYTES;
    public static final byte[] MODE_TEXT = LINE_END;
    public static final byte[] MODE_RAW = EMPTY_BYTES;
    /** Action 0 is idle. */
    public static final int INITIAL_ACTION = 0;
    /** The Java key store's default password. */
    public static final char[] DEFAULT_PASSWORD = "changeit".toCharArray();
    /** The library's own certificate stores are used unless this is set. */
    public static boolean useDefaultStore = false;
}
