package BriroLor;

/**
 * Events of an IMAP client: the dialogue, mailboxes and list entries, message information,
 * headers and parts, status replies and the transfer of message data.
 */
public interface ImapListener {
	/** A line of the dialogue: direction 0 sent, 1 received, 2 a note. */
	void onLine(int direction, String line);

	/**
	 * Reports a status reply for the item named, with its code and message.
	 */
	void onStatus(String item, int code, String message);

	void onMailbox(String mailbox, String delimiter, String flags);

	/** An entry of a list reply such as ACL: the name and its two values. */
	void onListEntry(String name, String first, String second);

	void onMessageInfo(String uid, String subject, String date, String from, String flags, int size);

	void onMessagePart(String partId, int size, String contentType, String fileName, String encoding,
			String parameters, String parentSubtype);

	void onHeader(String name, String value);

	/** The start of a transfer in the direction given (1 receiving). */
	void onStageStart(int direction);

	/**
	 * Closes the transfer begun by onStageStart with the same direction.
	 */
	void onStageEnd(int direction);

	/**
	 * Progress of the current transfer: bytes so far, percent done and the data carried.
	 */
	void onTransfer(int direction, int bytesTransferred, int percentDone, String data);
}
