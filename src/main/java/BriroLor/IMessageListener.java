package BriroLor;

/**
 * What an XMPP stream reader reports: the opening and closing of the stream root and each
 * complete stanza below it. A listener also takes the parse events of XmlParser, as the stream's
 * owner reads the XHTML bodies of its messages with one.
 */
public interface IMessageListener extends MailMessageApi {
	void handleStreamOpen(String name);

	void handleStreamClose(String name);

	/**
	 * One complete stanza below the stream root, passed as its XML text.
	 */
	void handleXml(String xml);
}
