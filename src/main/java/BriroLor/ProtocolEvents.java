package BriroLor;

/**
 * The events of an HTTP request made by XmlDocument. Direction 0 is the request being sent, 1 the
 * response being received.
 */
public interface ProtocolEvents {
    /** The connection to the server is open (code 0) or failed. */
    void onConnectionStatus(int statusCode, String description);

    /** A step of the connection: "Connecting", "Request sent"... */
    void onNotice(String connectionEvent, int statusCode, String description);

    /** The connection is closed; a code other than 0 tells why. */
    void onTrail(int statusCode, String description);

    /** The status line of the response, split and whole. */
    void onStatus(String httpVersion, int statusCode, String description, String statusLine);

    void onHeader(String field, String value);

    /**
     * secure tells whether the cookie is meant for secure connections only.
     */
    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    /**
     * location is the target the response redirects to, as its Location header gives it.
     */
    void onRedirect(String location, String statusLine);

    /** The server's TLS certificate subject; clearing accept[0] refuses the response. */
    void onVerify(String subject, boolean[] accept);

    void onLog(int level, String message);

    /**
     * direction is 0 for the request being sent and 1 for the response.
     */
    void onTransferStart(int direction);

    /**
     * text holds the bytes of this block of the transfer.
     */
    void onTransfer(int direction, long bytesTransferred, byte[] text);

    void onTransferEnd(int direction);

    void onError(int code, String message);
}
