package BriroLor;

/**
 * Receives the events of a SessionFacade.
 */
public interface ErrorListener {
    /**
     * A failure of the session, with its numeric code.
     */
    void onError(int code, String description);

    /** A directory entry: its name, 1 for a directory or 0 for a file, and the listing line. */
    void onMessage(String name, int type, String line);

    /** A command sent (0) or a reply line received (1). */
    void onStatus(int direction, String text);

    /** Percent done of a transfer. */
    void onProgress(int percent);
}
