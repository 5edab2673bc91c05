package BriroLor;

/**
 * Receives what a CalDavClient reports: the HTTP client's events, each calendar resource found
 * (notifyRequest: url, status, etag, data) and each free/busy line (notifyHeader: type, periods).
 */
public interface ClientEventListener {
    /**
     * Called once for each free/busy line, with its type and periods.
     */
    void notifyHeader(String freeBusyType, String periods);

    /**
     * Called once for each calendar resource found.
     */
    void notifyRequest(String url, String responseStatus, String etag, String calendarData);

    void onStart(int direction);

    void onData(int direction, long bytesTransferred, int percentDone, byte[] text);

    void onEnd(int direction);

    void onHeader(int statusCode, String description);

    void onMessage(int statusCode, String description);

    void onStatus(String httpVersion, int statusCode, String description);

    void onProgress(String connectionEvent, int statusCode, String description);

    void onValue(String field, String value);

    void onFlags(String certificate, boolean[] accept);

    void onResource(String name, String value, String expires, String domain, String path, boolean secure);

    void onError(int code, String message);
}
