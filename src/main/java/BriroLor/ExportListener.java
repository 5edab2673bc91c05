package BriroLor;

/**
 * The events of an XMPP connection, raised to its owner: roster changes, messages, presence,
 * subscription requests, Iq packets, protocol state and errors.
 */
public interface ExportListener {
	void fireBuddyUpdate(int buddyIndex);

	void fireChatEvent(String groupChat, int chatEvent, String from);

	void fireDisconnected(int statusCode, String description);

	void fireError(int errorCode, String description);

	void fireInfo(int infoCode, String description);

	/** handled[0] set true keeps the connection from answering the Iq itself. */
	void fireIq(String xml, String id, String type, boolean[] handled);

	void fireMessageIn(String messageId, String fromUser, String fromDomain, String fromResource, int messageType, String subject, String thread, String plainText, String htmlText, String other);

	void firePresence(String user, String domain, String resource, int availability, String status);

	/** State 0 is sent XML, 1 received XML, 2 a status line. */
	void fireState(int direction, String text);

	/** accept[0] set true accepts the subscription. */
	void fireSubscriptionRequest(String from, String domain, boolean[] accept);

	void fireSync();
}
