package BriroLor;

/**
 * Events of a mail-sending client: its protocol exchange, the transfer of the message data, and
 * the lines of an EXPN reply.
 */
public interface MailListener {
    /** A protocol event with its code and text (connection state changes). */
    void protocolEvent(String name, int code, String text);

    /** The start of a data transfer in the direction given (0 sending, 1 receiving). */
    void startTransfer(int direction);

    /**
     * Progress of the transfer that startTransfer opened for the same direction.
     */
    void transfer(int direction, long bytesTransferred, int percentDone);

    /**
     * Ends the transfer that startTransfer began in the same direction.
     */
    void endTransfer(int direction);

    void log(int level, String message);

    /** A line of the dialogue: level 0 sent by the client, 1 from the server, 2 a note. */
    void debug(int level, String message);

    void otherResponse(String response);
}
