package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ImapClient extends BaseClient
{

	private String aclUser = "";
	private String aclRights = "";

	private int action = 0;         // The action currently being performed, 0 when none.

	private int	stage = 0;			// the stage of the action.
	private String rawCommand = "";			// To perform a raw IMAP command
	private String mailboxName = "Inbox";	// The current mailbox.
	private String flags = "";				// The available flags of the current mailbox.
	private String bodyEncoding = "";		// The content-transfer-encoding of the body.
	private String charset = "";				// The charset of the message body.
	private String mimeType = "";				// The mime type of the message body.
	private int messageCount = 0;				// The number of messages in current mailbox.
	private String envelopeDate = "";			// The envelope date.
	private String internalDate = "";			// The internal date.
	private String messageFlags = "";			// The message flags.
	private String from = "";					// The sender's email address/name.
	private int headerLimit = -1;				// The maximun number of headers, -1 = unlimited.
	private Vector headers = new Vector(); // The headers of the message.
	private String uid = "";					// The UID of the message.
	private String inReplyTo = "";			// The string containting IDs of the messages the current message replies to.
	private String messageId = "";			// The ID of the message.
	private String cc = "";					// The CC headers
	private String to = "";					// The To headers
	private String messageSet = "";			// The UIDs or seqMumbers set,format: '1,2,3,6' or '1:10' or '3:14,13:24'.
	private int size = 0;						// The size of the message.
	private long sizeLong = 0;					// The size of the message (64-bit).
	private String subject = "";				// The Subject. of the message.
	private String bodyText = "";			// The text of the message or part being fetched.
	private String newMailboxName = "";		// A new mailbox name.
	private String partId = "";				// The MIME part id of a MIME part.
	private String password = "";			// The IMAP password.
	private int	recentCount = 0;				// The number of recent messages in current mailbox.
	private String mimeHeaders = "";			// The mime headers of a part, use arg of FetchMessageMIMEPartHeaders.
	private String searchCriteria = "";		// Use 'SEARCH' protocol to search, format: 'ALL' or 'ANSWERED' or 'SINCE 1-Feb-1994' ...
	private String sortCriteria = "";			// Use 'SORT' protocol to search, format: 'arrival reverse' or ...
	private String fetchOption = "FULL";	// The data items fetched for each message, default is 'FULL'
	private boolean idleEnabled = false;	// Whether the IDLE extension if enabled
	private boolean uidMode = false;		// Whether to use the "UID" command prefix when calling FETCH, STORE etc
	private boolean peekMode = false;		// Whether to fetch with BODY.PEEK so that the '\Seen' flag is not set
	private String user = "";			// The IMAP username.
	private String searchResults = null;						// The search results, format: '* SEARCH 1 4 20'.
	private boolean mailboxSelected = false;						// Whether a mailbox is selected.
	private int partStart = 0;								// >= 1, start, used in conjunction with BodyPartEnd
	private int partEnd = 0;								// >= 1 >= PartStart, end
	private boolean ignoreEmptyHeaderFields = false;		// Whether to return/add an empty (blank) header field to the Headers collection
	private boolean decodeBodyParts = false;				// Whether the IMAP component will handle decoding base64 (8bit etc) body parts to binary
	private boolean autoDecodeHeaders = true;				// Whether to decode mime/quoted-printable etc headers like subject or from etc
	private boolean alwaysReturnUids = false;				// Whether to always include UIDs in search and fetch results
	private String uidValidity = "";						// The UIDValidity of the currently selected mailbox.
	private boolean searchOnly = false;					// Indicates if only a search is being performed, not fetch..
	private boolean streamMessageText = false;				// Whether the message body text will be streamed (written to file) or stored in memory
	private String authIdentity = "";						// The authorization identity used by PLAIN and DIGEST-MD5
	private boolean extraFlag = false;
	private String partTransferEncoding = "";				// When decoding a part fetched from IMAP using a MIME header fetch followed by a text fetch
	private String partCharset = "";						// When decoding a part fetched from IMAP using a MIME header fetch followed by a text fetch
	private int commandCounter = 0;

	private ImapListener listener = null;

	private int messagePartLimit = -1;
	private int messageInfoLimit = -1;
	private int mailboxLimit = -1;

	private Vector envelopeAddresses = new Vector();
	private Vector messageParts = new Vector();
	private Vector messageInfos = new Vector();
	private Vector mailboxes = new Vector();

	public ImapClient(Object debugLogger, Object sessionLogger)
	{
		super(debugLogger, sessionLogger);

		// use the first argument as listener when it implements ImapListener
		if (debugLogger instanceof ImapListener)
			listener = (ImapListener) debugLogger;

		setLineTerminator(Constants.EOL);

		// set initial default settings.
		try
		{
			setTimeout(20000);
			setRemotePort(143);
		}
		catch (CryptoException err)
		{
		}
		// defaultPort is set even when setPort threw above.
		defaultPort = 143;
	}

	/**
	 * Sets the listener for events within the class. Only one listener object may be registered.
	 *
	 * @param listener The object receiving the events; it is used only if it implements ImapListener.
	 */
	public void attach(Object listener)
	{
		if (listener instanceof ImapListener)
			this.listener = (ImapListener) listener;

		super.attach(listener);
	}

	/**
	 * Sets the proxy type. Type 6 is not supported and throws an exception.
	 *
	 * @param ProxyMode int, the number representing the proxy type.
	 * @exception CryptoException
	 */
	public void setProxyType(int ProxyMode) throws CryptoException
	{
		if (ProxyMode == 6)
		{
			throw new CryptoException(702, "This functionality is not available in the Java edition.");
		}

		super.setOption(ProxyMode);
	}

	/**
	 * Sets the encoding mode; mode 0 clears the charset, mode 1 selects ISO-2022-JP.
	 *
	 * @param SMode integer, the encoding mode.
	 */
	public void setEncodingMode(int SMode)
	{
		decoder.setMode(SMode);

		if (SMode == 0)
			decoder.setCharset((String) null);
		else if (SMode == 1)
			decoder.setCharset("ISO-2022-JP");
	}

	/**
	 * Gets or sets a configuration option. Supported options:
	 * AlwaysReturnUIDs, PrivateSimpleSearch, FetchOption, EnableIMAPIDLE, MessagePartLimit,
	 * MessageInfoLimit, MailboxLimit, HeaderLimit, IgnoreEmptyHeaderFields, AuthorizationIdentity,
	 * AutoDecodeHeaders, FetchAfterSearch, StreamMessageText, MessageSizeLong,
	 * FetchMessageMIMEPartHeaders and MessagePartContentId.
	 * Other options are passed to the base class.
	 *
	 * @param opt the option to get or set.
	 * @return the option value when getting, otherwise an empty string.
	 * @exception CryptoException
	 */
	protected String getConfigValue(ArchiveOption opt) throws CryptoException
	{
		// Each option either returns its value as a string or is set and falls through to the
		// final "".
		if(opt.matches("AlwaysReturnUIDs"))
			if(opt.isQuery())
				return "" + alwaysReturnUids;
			else
				alwaysReturnUids = opt.getBoolean();
		else if(opt.matches("PrivateSimpleSearch"))
		{
			if(opt.isQuery())
				return simpleSearchText();
		}
		else if(opt.matches("FetchOption"))
			if(opt.isQuery())
				return fetchOption;
			else
				fetchOption = opt.getValue();
		else if(opt.matches("EnableIMAPIDLE"))
			if(opt.isQuery())
				return "" + idleEnabled;
			else
				idleEnabled = opt.getBoolean();
		else if(opt.matches("MessagePartLimit"))
			if(opt.isQuery())
				return "" + messagePartLimit;
			else
				messagePartLimit = opt.getInt();
		else if(opt.matches("MessageInfoLimit"))
			if(opt.isQuery())
				return "" + messageInfoLimit;
			else
				messageInfoLimit = opt.getInt();
		else if(opt.matches("MailboxLimit"))
			if(opt.isQuery())
				return "" + mailboxLimit;
			else
				mailboxLimit = opt.getInt();
		else if(opt.matches("HeaderLimit"))
			if(opt.isQuery())
				return "" + headerLimit;
			else
				headerLimit = opt.getInt();
		else if(opt.matches("IgnoreEmptyHeaderFields"))
			if(opt.isQuery())
				return "" + ignoreEmptyHeaderFields;
			else
				ignoreEmptyHeaderFields = opt.getBoolean();
		else if(opt.matches("AuthorizationIdentity"))
			if(opt.isQuery())
				return "" + authIdentity;
			else
				authIdentity = opt.getValue();
		else if(opt.matches("AutoDecodeHeaders"))
			if(opt.isQuery())
				return "" + isAutoDecodeHeaders();
			else
				setAutoDecodeHeaders(opt.getBoolean());
		else if(opt.matches("FetchAfterSearch"))
			if(opt.isQuery())
				return "" + !searchOnly;
			else
				searchOnly = !opt.getBoolean();
		else if(opt.matches("StreamMessageText"))
			if(opt.isQuery())
				return "" + streamMessageText;
			else
				streamMessageText = opt.getBoolean();
		else if(opt.matches("MessageSizeLong"))
			if(opt.isQuery())
				return "" + sizeLong;
			else
				sizeLong = opt.getLong();
		else if(opt.matches("FetchMessageMIMEPartHeaders"))
			if(opt.isQuery())
			{
				return "";
			}
			else
			{
				// Setting this option runs action 51 with the value as the part id and returns the
				// fetched headers. Getting it returns "".
				runAction(51,opt.getArgument());
				return mimeHeaders;
			}
		else if(opt.matches("MessagePartContentId") && opt.isQuery())
		{
			// An index outside messageParts gives "".
			if(opt.getIndex()>=0 && opt.getIndex()< messageParts.size())
			{
				return (((MailboxInfo)messageParts.elementAt(opt.getIndex())).getValue());
			}
			else
				return "";
		}
		else
			return super.getConfigValue(opt);

		return "";
	}

	// Action Methods

	/**
	 * APPEND.
	 * Appends the current headers and message text to the current mailbox.
	 */
	public void appendToMailbox() throws CryptoException
	{
		startAction(10);
	}

	/**
	 * CHECK.
	 * Checks the current mailbox's consistency.
	 */
	public void checkMailbox() throws CryptoException
	{
		startAction(12);
	}

	/**
	 * CLOSE.
	 * Close the current mailbox.
	 */
	public void closeMailbox() throws CryptoException
	{
		startAction(14);
	}

	/**
	 * Connect to the server using settings such as username, password
	 */
	public void connect() throws CryptoException
	{
		startAction(2);
	}

	/**
	 * COPY.
	 * Copies the messages in MessageSet to the mailbox named by MailboxName.
	 */
	public void copyToMailbox() throws CryptoException
	{
		startAction(11);
	}

	/**
	 * Creates a new mailbox.
	 *
	 * @header MailboxName: the name of the new mailbox.
	 */
	public void createMailbox() throws CryptoException
	{
		startAction(6);
	}

	/**
	 * Deletes a mailbox.
	 *
	 * @pre MailboxName: the name of the mailbox to be removed.
	 */
	public void deleteMailbox() throws CryptoException
	{
		startAction(7);
	}

	/**
	 * Adds the \Deleted flag to the messages in MessageSet.
	 */
	public void markDeleted() throws CryptoException
	{
		startAction(27);
	}

	/**
	 * Removes the specified user from the AccessControlList for the current mailbox.
	 */
	public void deleteMailboxACL(String User) throws CryptoException
	{
		aclUser = User;
		startAction(32);
	}

	/**
	 * Returns the AccessControlList for the current mailbox.
	 */
	public void getMailboxACL() throws CryptoException
	{
		startAction(31);
	}

	/**
	 * Sets the permissions, rights, for the specified user.
	 *
	 * @param User, the user for which the permissions apply
	 * @param Rights, the rights the user has.
	 *
	 */
	public void setMailboxACL(String User,String Rights) throws CryptoException
	{
		aclUser = User;
		aclRights = Rights;
		startAction(33);
	}

	/**
	 * Searches with the current SearchCriteria without fetching and returns the part of the
	 * search response after the first two tokens.
	 */
	private String simpleSearchText() throws CryptoException
	{
		try
		{
			// "* SEARCH 1 4 20" gives "1 4 20", and fewer than three tokens give "". Afterwards
			// searchOnly is false whatever it was before.
			searchOnly = true;

			searchMailbox(searchCriteria);

			int idx1 = searchResults.indexOf(" ");
			if (idx1 == -1)
				return "";

			int idx2 = searchResults.indexOf(" ", idx1+1);
			if (idx2 == -1)
				return "";

			return searchResults.substring(idx2+1);
		}
		finally
		{
			searchOnly = false;
		}
	}

	/**
	 * Disconnects from the currently connected IMAP server.
	 */
	public void disconnect() throws CryptoException
	{
		startAction(3);
	}

	/**
	 * EXAMINE.
	 * Opens a mailbox read-only.
	 *
	 * @pre MailboxName: the name of the mailbox to be examined.
	 */
	public void examineMailbox() throws CryptoException
	{
		startAction(5);
	}

	/**
	 * EXPUNGE.
	 * Removes the messages marked as deleted from the current mailbox.
	 */
	public void expungeMailbox() throws CryptoException
	{
		startAction(13);
	}

	/**
	 * Gets the headers of the specified messages, results are stored into the Headers collection.
	 *
	 * @pre MessageSet: list of messages that will be looked into
	 */
	public void fetchMessageHeaders() throws CryptoException
	{
		startAction(20);
	}

	/**
	 * Fetches the summary and body structure of the specified messages. The MIME parts are stored
	 * into the MessageParts collection.
	 *
	 * @pre MessageSet: the messages being queried.
	 */
	public void fetchMessageInfo() throws CryptoException
	{
		// charset is cleared here because parseBodyStructure sets it only for single-part
		// messages. Without this, a multipart message would keep the previous message's charset.
		charset = "";
		partCharset = "";
		startAction(19);
	}

	/**
	 * Retrieves the specified part of the specified message.
	 *
	 * @pre contentId: The part id of the part to fetch.
	 * @post The part is downloaded and placed into bodyText.
	 */
	public void fetchMessagePart(String contentId) throws CryptoException
	{
		setPartId(contentId);

		// Fetch the MIME headers of the part first, so that the part can be decoded accurately.
		if (decodeBodyParts)
		{
			partTransferEncoding = "";
			partCharset = "";
			startAction(50);
		}

		startAction(22);
	}

	/**
	 * Retrieves the text of the specified message.
	 *
	 * @pre MessageSet: the message whose text is fetched.
	 * @post bodyText has the retrieved text of the message.
	 */
	public void fetchMessageText() throws CryptoException
	{
		startAction(21);
	}

	/**
	 * LIST.
	 * Retrieves the mailboxes matching MailboxName and updates the Mailboxes collection.
	 */
	public void listMailboxes() throws CryptoException
	{
		startAction(15);
	}

	/**
	 * LSUB.
	 * Retrieves the subscribed mailboxes matching MailboxName.
	 */
	public void listSubscribedMailboxes() throws CryptoException
	{
		startAction(16);
	}

	/**
	 * Formats the given date string using DateFormatter.
	 *
	 * @param dateString the date to convert
	 * @return The formatted date.
	 * @exception CryptoException
	 */
	public String formatDate(String dateString) throws CryptoException
	{
		return DateFormatter.format(dateString);
	}

	/**
	 * Moves the messages in MessageSet to the mailbox named by MailboxName: they are copied and then marked as deleted.
	 */
	public void moveToMailbox() throws CryptoException
	{
		startAction(26);
	}

	/**
	 * NOOP.
	 * Sends a NOOP command to the server.
	 */
	public void noop() throws CryptoException
	{
		startAction(1);
	}

	/**
	 * Renames a mailbox from one name to another.
	 *
	 * @pre MailboxName: the current (old) name of the mailbox.
	 * @pre NewMailboxName: the new name of the mailbox.
	 * @post The new mailbox name is used instead on the previous name.
	 */
	public void renameMailbox(String newMailboxName) throws CryptoException
	{
		this.newMailboxName = newMailboxName;
		startAction(8);
	}

	/**
	 * Replaces the flags of the messages in MessageSet with MessageFlags.
	 */
	public void storeMessageFlags() throws CryptoException
	{
		startAction(23);
	}

	/**
	 * Search the open mailbox using this criteria.
	 *
	 * @param SearchString String the criteria for the search.
	 */
	public void searchMailbox(String SearchString) throws CryptoException
	{

		searchCriteria = SearchString != null ? SearchString : "";
		startAction(9);
	}

	/**
	 * SELECT.
	 * Selects a mailbox and updates the message count, recent count, flags and UIDValidity.
	 *
	 * @pre MailboxName: name of the mailbox to select.
	 */
	public void selectMailbox() throws CryptoException
	{
		startAction(4);
	}

	/**
	 * Adds the flags specified in MessageFlags to the specified messages.
	 *
	 * @pre MessageSet: list of messages to set flags onto.
	 */
	public void addMessageFlags(String MessageFlags) throws CryptoException
	{
		messageFlags = MessageFlags;
		startAction(24);
	}

	/**
	 * SUBSCRIBE.
	 * Marks the mailbox as subscribed.
	 */
	public void subscribeMailbox() throws CryptoException
	{
		startAction(17);
	}

	/**
	 * Removes the flags specified in MessageFlags from the specified messages.
	 */
	public void deleteMessageFlags() throws CryptoException
	{
		startAction(25);
	}

	/**
	 * UNSUBSCRIBE.
	 * Removes the mailbox from the subscribed mailboxes.
	 */
	public void unsubscribeMailbox() throws CryptoException
	{
		startAction(18);
	}

	/**
	 * Sets the stream to which message text is written and clears the local file name.
	 */
	public void setMessageTextStream(OutputStream outputStream) throws CryptoException
	{
		setOutputStream(outputStream);
		// Clearing localFile makes streamed text go to this stream instead of a newly opened file.
		if (this.outputStream != null)
			localFile = "";
	}

	// Internal properties
	/**
	 * Whether fetches use BODY.PEEK, which does not set the \Seen flag.
	 */
	public boolean isPeekMode()
	{
		return peekMode;
	}

	/**
	 * Whether fetches use BODY.PEEK, which does not set the \Seen flag.
	 *
	 * @param PeekMode boolean whether to use body peek fetch
	 */
	public void setPeekMode(boolean PeekMode) throws CryptoException
	{
		peekMode = PeekMode;
	}

	/**
	 * When fetching Text, determines the byte index at which to start
	 */
	public void setPartStart(int PartStart) throws CryptoException
	{
		partStart = PartStart;
	}

	/**
	 * When fetching Text, determines the byte index at which to start
	 */
	public int getPartStart()
	{
		return partStart;
	}

	/**
	 * When fetching, if this is >=1, specifies the byte index at which to end, used in conjunction with PartStart
	 *
	 * @param PartEnd integer, >= 1, the end index.
	 */
	public void setPartEnd(int PartEnd) throws CryptoException
	{
		partEnd = PartEnd;
	}

	/**
	 * When fetching, if this is >=1, specifies the byte index at which to end, used in conjunction with PartStart
	 *
	 * @return integer, the end index.
	 */
	public int getPartEnd()
	{
		return partEnd;
	}

	/**
	 * Sends the specified command (without the initial tag) immediately to the server.
	 *
	 * @param RawCommand String the IMAP command to send.
	 */
	public void command(String RawCommand) throws CryptoException
	{
		rawCommand = RawCommand != null ? RawCommand : "";
		// IDLE is treated as action 52 only when EnableIMAPIDLE is set. Otherwise it is sent as a
		// raw command.
		if (idleEnabled && RawCommand.equalsIgnoreCase("IDLE"))
		{
			startAction(52);
		}
		else
			startAction(28);
	}

	/**
	 * Indicates which mailbox is currently selected.
	 */
	public String getMailbox()
	{
		return mailboxName;
	}

	/**
	 * Indicates which mailbox is currently selected
	 *
	 * @param MailboxName String the mailbox name.
	 */
	public void setMailbox(String MailboxName) throws CryptoException
	{
		mailboxName = MailboxName != null ? MailboxName : "";
	}

	/**
	 * Indicates the flags of the currently selected mailbox.
	 */
	public String getMailboxFlags()
	{
		return flags;
	}

	/**
	 * Indicates the addresses read from the envelope, each tagged with a type of 0, 1 or 2.
	 */

	public Vector getEnvelopeAddresses()
	{
		return envelopeAddresses; // MessageRecipient objects.
	}

	/**
	 * Contains the list of messages returned by the last search or fetch.
	 */
	public Vector getMessageInfos()
	{
		return messageInfos; // MessageInfo objects.
	}

	/**
	 * Contains the count of the message info objects.
	 */
	public int getMessageInfoCount()
	{
		return messageInfos.size();
	}

	/**
	 * Contains the MIME structure of the fetched message.
	 */
	public Vector getMessageParts()
	{
		return messageParts; // MailboxInfo objects.
	}

	/**
	 * Number of message parts.
	 */
	public int getMessagePartCount()
	{
		return messageParts.size();
	}

	/**
	 * Contains the list of mailboxes returned by the last call to ListMailboxes.
	 */
	public Vector getMailboxList()
	{
		return mailboxes; // MailboxRecord objects.
	}

	/**
	 * Number of mailboxes.
	 */
	public int getMailboxCount()
	{
		return mailboxes.size();
	}

	// Inherited Properties

	/**
	 * The port number to connect to. Defaults to 143.
	 */
	public int getRemotePort()
	{
		return super.getRemotePort();
	}

	/**
	 * The port number to connect to. Defaults to 143.
	 *
	 * @param port
	 */
	public void setRemotePort(int port) throws CryptoException
	{
		super.setRemotePort(port);
	}

	/**
	 * The host of the IMAP server.
	 */
	public String getRemoteHost()
	{
		return super.getRemoteHost();
	}

	/**
	 * The host of the IMAP server.
	 *
	 * @param newValue
	 */
	public void setRemoteHost(String newValue) throws CryptoException
	{
		super.setRemoteHost(newValue);
	}

	/**
	 * Indicates the content-transfer-encoding of the body.
	 */
	public String getMessageContentEncoding()
	{
		return bodyEncoding;
	}

	/**
	 * Indicates the mime type of the message body.
	 */
	public String getMessageContentType()
	{
		return mimeType;
	}

	/**
	 * Indicates the number of messages in the currently selected mailbox.
	 */
	public int getMessageCount()
	{
		return messageCount;
	}

	/**
	 * Indicates the envelope date of the message.
	 */
	public String getMessageDate()
	{
		return envelopeDate;
	}

	/**
	 * Indicates the internal date of the message.
	 */
	public String getMessageInternalDate()
	{
		return internalDate;
	}

	/**
	 * Indicates the message flag of a a specified message.
	 */
	public String getMessageFlags()
	{
		return messageFlags;
	}

	/**
	 * Sets the message flags.
	 *
	 * @param messageFlags, the message flag of a a specified message.
	 */
	public void setMessageFlags(String messageFlags) throws CryptoException
	{
		this.messageFlags = messageFlags != null ? messageFlags : "";
	}

	/**
	 * Indicates the from name and address.
	 */
	public String getMessageFrom()
	{
		return from;
	}

	/**
	 * Indicates the headers of the message
	 */
	public Vector getMessageHeaders()
	{
		return headers;
	}

	/**
	 * Indicates the headers of the mesage formatted as a string
	 */
	public String getMessageHeadersString()
	{
		return formatHeaders(false);
	}

	/**
	 * Adds entries to the header field.
	 */
	public void setMessageHeadersString(String headersString)
	{
		LineParser.addHeaders(headers,headersString);
	}

	/**
	 * Indicates the UID of the fetched message.
	 */
	public String getMessageUid()
	{
		return uid;
	}

	/**
	 * The InReplyTo values are the message IDs that the current message replies to.
	 */
	public String getMessageInReplyTo()
	{
		return inReplyTo;
	}

	/**
	 * Indicates the ID of the message.
	 */
	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * Indicates the CC header values.
	 */
	public String getMessageCc()
	{
		return cc;
	}

	/**
	 * Indicates the To header values.
	 */
	public String getMessageTo()
	{
		return to;
	}

	/**
	 * The UIDs or seqNumbers of messages, formats: '1,2,3,6' or '1:10' or '3:14,13:24'.
	 */
	public String getMessageSet()
	{
		return messageSet;
	}

	/**
	 * The UIDs or seqNumbers of messages, formats: '1,2,3,6' or '1:10' or '3:14,13:24'.
	 */
	public void setMessageSet(String newValue) throws CryptoException
	{
		messageSet = newValue != null ? newValue : "";
	}

	/**
	 * Indicates the size of the message.
	 */
	public int getMessageSize()
	{
		return size;
	}

	/**
	 * Indicates the Subject. of the message.
	 */
	public String getMessageSubject()
	{
		return subject;
	}

	/**
	 * Indicates the text of the message or part being fetched.
	 */
	public String getMessageText()
	{
		return bodyText;
	}

	/**
	 * The text of the message or part being fetched.
	 *
	 * @param bodyText String the text.
	 */
	public void setMessageText(String bodyText) throws CryptoException
	{
		this.bodyText = bodyText != null ? bodyText : "";
	}

	/**
	 * Whether the IMAP component will handle decoding base64 (8bit etc) body parts to binary
	 *
	 * @param DecodeBodyParts boolean whether to decode the parts.
	 */
	public void setDecodeBodyParts(boolean DecodeBodyParts)
	{
		decodeBodyParts = DecodeBodyParts;
	}

	/**
	 * Whether the IMAP component will handle decoding base64 (8bit etc) body parts to binary
	 */
	public boolean isDecodeBodyParts()
	{
		return decodeBodyParts;
	}

	/**
	 * Whether to decode mime/quoted-printable etc headers like subject or from etc
	 *
	 * @param AutoDecodeHeaders, boolean whether the auto-decode headers.
	 */
	public void setAutoDecodeHeaders(boolean AutoDecodeHeaders)
	{
		autoDecodeHeaders = AutoDecodeHeaders;
	}

	/**
	 * Whether to decode mime/quoted-printable etc headers like subject or from etc
	 */
	public boolean isAutoDecodeHeaders()
	{
		return autoDecodeHeaders;
	}

	/**
	 * The MIME part id of the part to fetch.
	 */
	public void setPartId(String partID) throws CryptoException
	{
		partId = partID != null ? partID : "";
	}

	/**
	 * The IMAP password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * The IMAP password.
	 */
	public void setPassword(String newValue) throws CryptoException
	{

		password = newValue != null ? newValue : "";
	}

	/**
	 * Indicates the number of recent messages in the currently selected mailbox.
	 */
	public int getRecentCount()
	{
		return recentCount;
	}

	/**
	 * The list of sort criteria. When specified, the SORT command is used when searching.
	 */
	public String getSortCriteria()
	{
		return sortCriteria;
	}

	/**
	 * The list of sort criteria. When specified, the SORT command is used when searching.
	 * Enclosing parentheses are removed.
	 *
	 * @param sortStr
	 */
	public void setSortCriteria(String sortStr) throws CryptoException
	{
		int len;
		if(sortStr == null)
			sortStr = "";

		// Enclosing parentheses are removed repeatedly: "((DATE))" gives "DATE", and "(DATE" gives
		// "DATE".
		while(sortStr.startsWith("("))
		{
			len = sortStr.length();
			if(sortStr.charAt(len-1) == ')')
				len--;
			sortStr = sortStr.substring(1,len);
		}

		sortCriteria = sortStr;
	}

	/**
	 * Whether to use the "UID" command prefix when calling FETCH, STORE etc
	 */
	public boolean isUidMode()
	{
		return uidMode;
	}

	/**
	 * The UIDValidity of the currently selected mailbox.
	 */
	public String getUidValidity()
	{
		return uidValidity;
	}

	/**
	 * Whether to use the "UID" command prefix when calling FETCH, STORE etc
	 */
	public void setUidMode(boolean UidMode) throws CryptoException
	{
		uidMode = UidMode;
	}

	/**
	 * The IMAP user.
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 * The IMAP user. A name containing a space is enclosed in quotes.
	 */
	public void setUser(String newValue) throws CryptoException
	{
		// A space after the first character causes the name to be quoted: my user becomes "my
		// user". Quotes already present are kept.
		if(newValue.indexOf(' ')>0)
		{
			if(!newValue.startsWith("\""))
				newValue = "\""+newValue;
			if(!newValue.endsWith("\""))
				newValue = newValue+"\"";
		}
		user = newValue != null ? newValue : "";
	}

	protected String decodeText(byte[] buffer, int start, int len)
	{
		return decoder.decodeBytes(StringUtil.copyRange(buffer, start, len));
	}

	protected int getDefaultMode()
	{
		return 0;
	}

	/**
	 * Reads one complete IMAP response into lastReply. A line ending in "{n}" announces a
	 * literal of n raw bytes. Those bytes are read exactly and appended after a CRLF. Then another
	 * line is read, because the response continues after the literal. Example: "* 1 FETCH
	 * (BODY[TEXT] {5}", the five bytes "hello", then ")" end up as one string.
	 */
	public String readLine() throws CryptoException
	{
		StringBuffer buf = new StringBuffer();
		while(true)
		{
			lastReply = super.readLine();
			buf.append(lastReply);
			// a line ending in {n} is followed by a literal of n bytes
			if(lastReply.endsWith("}"))
			{
				// The count is the text between the last "{" and the closing "}", so "{5}" gives
				// 5. A non-numeric count throws NumberFormatException.
				int idx = lastReply.lastIndexOf("{")+1;
				int len = Integer.parseInt(lastReply.substring(idx, lastReply.length() - 1));
				buf.append("\r\n");

				progress[1].total = len;
				if (len > 0)
				{
					notifyStage(1);
					// Line splitting is switched off while the literal is read, so CR and LF bytes
					// inside it stay part of the data. The normal end-of-line is restored once the
					// literal is complete.
					setLineTerminator(Constants.EMPTY);
					int ndx = 0;
					synchronized(lock)
					{
						while (ndx < len)
						{
							int toSkip = len - ndx;
							readData(toSkip);
							if (inputBuffer.length() > 0)
							{
								// No more than the literal's remaining bytes are taken. Anything
								// beyond them stays in inputBuffer as the start of the next line.
								int avail = Math.min(toSkip, inputBuffer.length());
								ndx += avail;
								String chunk = inputBuffer.substring(0, avail);
								inputBuffer.delete(0, avail);
								notifyPartData(1, ndx, chunk);
								buf.append(chunk);
							}
						}
					}
					notifyStageEnd(1);
					setLineTerminator(Constants.EOL);
				}
			}
			else
				break;
		}

		// Every parser therefore sees literals inlined in a single string.
		lastReply = buf.toString();
		return lastReply;
	}

	private final StringBuffer inputBuffer = new StringBuffer();

	// Reads what the connection has, up to max bytes, one character per byte.
	private void readData(int max) throws CryptoException
	{
		byte[] data = new byte[Math.min(max, 8192)];
		try
		{
			int n = input.read(data);
			if (n < 0)
				throw new CryptoException(END_OF_DATA, "End of data.");
			inputBuffer.append(StringUtil.bytesToString(data, 0, n));
		}
		catch (IOException e)
		{
			throw new CryptoException(e, 303, "Cannot receive: " + CryptoException.describe(e));
		}
	}

	/**
	 * Returns 0 for null, non-numeric or out-of-range input, for example "3000000000".
	 */
	static int parseIntSafe(String intStr)
	{
		try
		{
			return Integer.parseInt(intStr);
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	static long parseLongSafe(String longStr)
	{
		try
		{
			return Long.parseLong(longStr);
		}
		catch (Exception ex)
		{
			return 0L;
		}
	}

	/**
	 * parms holds name/value pairs. The name matches without regard to case and the value is
	 * decoded, so NIL gives "". A trailing name without a value is ignored, and "" is returned
	 * when the name is absent.
	 */
	private String findParameter(String parms, String name)
	{
		QuotedTokenizer tok = new QuotedTokenizer(parms, true);
		while (tok.hasMore())
		{
			String parmName = tok.next();
			if (!tok.hasMore())
				break;
			String parmValue = tok.next();
			if (parmName.equalsIgnoreCase(name))
				return decodeString(parmValue);
		}
		return "";
	}

	/**
	 * The child parts come first as parenthesized lists. The first token that is not parenthesized
	 * is the subtype, so ((...)(...) "MIXED") gives MIXED. If there is none, "" is returned.
	 */
	private String getMultipartSubtype(String text)
	{
		String token = null;
		StringBuffer buf = new StringBuffer();
		QuotedTokenizer tok = new QuotedTokenizer(text, true);
		while (tok.hasMore() && (token == null || token.startsWith("(")))
			token = tok.nextValue(false);
		if (token != null)
			QuotedTokenizer.readQuoted(token, 0, buf);
		return buf.toString();
	}

	private void parseStatusResponse()
	{
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		String tag   = tok.next(); // Count
		String code  = tok.next(); // "EXISTS" or "RECENT" or "FLAGS"
		// FLAGS token must be second, because of this line:
		// * OK [UIDVALIDITY 887294] UID validity status
		// which would trigger an exception.
		if (tag.equalsIgnoreCase("FLAGS"))
			flags = code;
		else if (code.equalsIgnoreCase("EXISTS"))
			messageCount = parseIntSafe(tag);
		else if (code.equalsIgnoreCase("RECENT"))
			recentCount = parseIntSafe(tag);
		else if (tag.equalsIgnoreCase("OK"))
		{
			// Example: "* OK [UIDVALIDITY 887294] ..." gives "887294". The match ignores case. A
			// line without the keyword or without "]" leaves uidValidity unchanged.
			int start = lastReply.toLowerCase().indexOf("uidvalidity");
			if (start == -1)
				return;

			start += "uidvalidity".length();
			int end = lastReply.indexOf("]", start);
			if (end == -1)
				return;

			uidValidity = lastReply.substring(start,end).trim();
		}
	}

	private void parseListResponse()
	{
		if (parseCountResponse())
			return;

		// Example: "* LIST (\HasNoChildren) "/" INBOX" gives the flags, the delimiter "/" and the
		// name INBOX.
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		tok.next(); // LIST or LSUB
		String flags = tok.next();
		String delim = tok.next();
		String name = tok.next();
		addMailbox(name, delim, flags);
	}

	/**
	 * The address structure is read as name, route (skipped), mailbox and host, giving
	 * "mailbox@host".
	 */
	private MessageRecipient parseAddress(String emailStr)
	{

		QuotedTokenizer tok = new QuotedTokenizer(emailStr, true);
		StringBuffer toBuff = new StringBuffer();
		String realName = decodeString(tok.next());
		tok.next(); // Adl
		String mailBox = tok.next();
		String hostName = tok.next();


		toBuff.append(mailBox);
		toBuff.append("@");
		toBuff.append(hostName);
		String email = toBuff.toString();
		return new MessageRecipient(realName, email, "", 0);
	}

	private String parseAddressList(String addrsStr)
	{
		// NIL or "()" gives "". Otherwise entries are joined with ", " until the first empty
		// value.
		if (addrsStr.equalsIgnoreCase("NIL") || addrsStr.equals("()"))
			return "";

		QuotedTokenizer tok = new QuotedTokenizer(addrsStr, true);
		String address = tok.nextValue(false);
		StringBuffer toBuff = new StringBuffer(parseAddress(address).toDisplayString());
		while ((address = tok.nextValue(false)).length() > 0)
		{
			toBuff.append(", ").append(parseAddress(address).toDisplayString());
		}
		return toBuff.toString();
	}

	private Vector parseAddressVector(String addrsStr)
	{
		Vector result = new Vector();
		if (addrsStr.equalsIgnoreCase("NIL") || addrsStr.equals("()"))
			return result;

		QuotedTokenizer tok = new QuotedTokenizer(addrsStr, true);
		MessageRecipient address = parseAddress(tok.nextValue(false));
		result.addElement(address);
		String addressStr;
		while ((addressStr = tok.nextValue(false)).length() > 0)
			result.addElement(parseAddress(addressStr));
		return result;
	}

	/**
	 * Fields are read by position. The order is date, subject, from, sender and reply-to (both
	 * skipped), then to, cc and bcc into envelopeAddresses (to and cc also into their strings),
	 * then in-reply-to and message-id. Changing one read shifts every later field.
	 */
	private void parseEnvelope(String envelope)
	{
		QuotedTokenizer tok = new QuotedTokenizer(envelope, true);
		envelopeDate = tok.next();
		if (envelopeDate.equals("NIL"))
			envelopeDate = "";
		subject = decodeString(tok.next());
		from = parseAddressList(tok.nextValue(false));
		tok.nextValue(false); // sender
		tok.nextValue(false); // reply-to
		String toList = tok.nextValue(false);
		String ccList = tok.nextValue(false);
		to = parseAddressList(toList);
		cc = parseAddressList(ccList);

		// The three lists are tagged with types 0, 1 and 2 in order. parseFetchedMessage replaces
		// the vector before each message, so addresses only accumulate within one message.
		Vector addresses = parseAddressVector(toList);
		for (int i = 0; i < addresses.size(); i++)
		{
			MessageRecipient address = (MessageRecipient) addresses.elementAt(i);
			address.setType(0);
			envelopeAddresses.add(address);
		}

		addresses = parseAddressVector(ccList);
		for (int i = 0; i < addresses.size(); i++)
		{
			MessageRecipient address = (MessageRecipient) addresses.elementAt(i);
			address.setType(1);
			envelopeAddresses.add(address);
		}

		addresses = parseAddressVector(tok.nextValue(false));
		for (int i = 0; i < addresses.size(); i++)
		{
			MessageRecipient address = (MessageRecipient) addresses.elementAt(i);
			address.setType(2);
			envelopeAddresses.add(address);
		}

		inReplyTo = tok.next();
		if (inReplyTo.equals("NIL"))
			inReplyTo = "";
		messageId = tok.next();
		if (messageId.equals("NIL"))
			messageId = "";
	}

	/**
	 * "* 12 EXISTS" or "* 3 RECENT" can arrive in the middle of other replies. They are consumed
	 * here, and callers skip their own parsing when this returns true.
	 */
	private boolean parseCountResponse()
	{
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		String tag = tok.next(); // Count
		String code = tok.next(); // "EXISTS" or "RECENT" or "FLAGS"
		if (code.equalsIgnoreCase("EXISTS"))
		{
			messageCount = parseIntSafe(tag);
			return true;
		}
		else if (code.equalsIgnoreCase("RECENT"))
		{
			recentCount = parseIntSafe(tag);
			return true;
		}
		return false;
	}

	/**
	 * messageParts is rebuilt here, so it only holds the parts of the last BODY or BODYSTRUCTURE
	 * parsed. A single-part message adds no parts and only sets mimeType, charset, bodyEncoding
	 * and size. A multipart message leaves charset unchanged.
	 */
	private void parseBodyStructure(String bodyStr)
	{
		QuotedTokenizer tok = new QuotedTokenizer(bodyStr, true);
		messageParts.clear();
		String token = tok.nextValue(false); // type or multi-part indicator
		if (token.startsWith("("))
		{
			// A multipart message.
			String subType = getMultipartSubtype(bodyStr);
			mimeType = "multipart/" + subType;
			// Top-level parts are numbered 1, 2, ... in the order they appear.
			int partNumber = 1;
			while (token.startsWith("("))
			{
				String partNumberStr = "" + partNumber++;
				parseBodyPart(token, partNumberStr, subType);
				token = tok.nextValue(false);
			}
		}
		else
		{
			// A single-part message.
			mimeType = token + "/" + tok.next(); // type/subType

			String parms = tok.next();
			charset = findParameter(parms, "CHARSET");

			tok.next(); // content-id
			tok.next(); // description
			bodyEncoding = tok.next();
			token = tok.next();
			size = parseIntSafe(token);

			// A size beyond int range, such as 3000000000, leaves size at 0 while sizeLong holds
			// the full value.
			sizeLong = parseLongSafe(token);
		}
	}

	/**
	 * Records each part with a dotted part number. Example: a multipart part 2 with three children
	 * yields 2.1, 2.2 and 2.3. A message/rfc822 part 3 whose body is a single part yields 3.1, and
	 * if its body is multipart, its children become 3.1, 3.2 and so on.
	 */
	private void parseBodyPart(String partStr, String partNumberStr,
								String multiPartSubtype)
	{
		QuotedTokenizer tok = new QuotedTokenizer(partStr, true);
		String token = tok.nextValue(false); // type or multi-part indicator
		if (token.startsWith("("))
		{
			// A multipart nested within a multipart.
			String subType = getMultipartSubtype(partStr);
			int partNumber = 1;
			while (token.startsWith("("))
			{
				parseBodyPart(token, (partNumberStr.length() != 0 ? partNumberStr + "." : partNumberStr)
						+ partNumber++, subType);
				token = tok.nextValue(false);
			}
		}
		else
		{
			// A single part.
			String mimeType = token.toLowerCase(); // type
			mimeType += '/';
			mimeType += tok.next().toLowerCase(); // subType
			String parms = tok.next();

			String contentId = tok.next(); // contentId
			tok.next(); // description
			String enc = tok.next();
			String sizeStr = tok.next();
			int size = parseIntSafe(sizeStr);

			// The rfc822 part itself is recorded first. Its envelope is skipped and its embedded
			// structure is parsed next.
			if (mimeType.equalsIgnoreCase("message/rfc822"))
			{
				addMessagePart(partNumberStr, size, mimeType, "",
								enc, parms, multiPartSubtype, contentId);

				tok.next(); // env
				String nestedPartStr = tok.nextValue(false);
				if (nestedPartStr.length() == 0)
					return;

				String newPartNumberStr = partNumberStr;
				// The nested body is a single part when its second character is not "(". Nested
				// multipart bodies get their ".n" suffixes from the recursive call instead.
				if (nestedPartStr.length() > 1
					&& nestedPartStr.charAt(1) != "(".charAt(0))
				{
					// Need to add ".1" after the part number of this message when there is a single part embedded in an rfc822.
					newPartNumberStr += ".1";
				}

				parseBodyPart(nestedPartStr, newPartNumberStr, "");
			}
			else
			{
				String fileName = "";
				String stringParms = "";
				try
				{
					// Strips the enclosing parentheses. A value shorter than two characters leaves
					// stringParms empty.
					stringParms = parms.substring(1, parms.length() - 1);
				}
				catch (IndexOutOfBoundsException ex)
				{
				}
				fileName = findParameter(stringParms, "NAME");
				// Without a NAME parameter, the fields are read by position. The line count is
				// skipped, but only text types carry it, then the MD5 is skipped, and the
				// disposition entries are searched for a FILENAME pair.
				if (fileName.length() == 0)
				{
					if (mimeType.startsWith("text/"))
						tok.next(); // Skip the number of text lines.
					if (tok.hasMore())
						tok.next(); // Skip the MD5 string.
					if (tok.hasMore())
					{
						QuotedTokenizer negQuotedTokenizerator = new QuotedTokenizer(tok.next(), true);
						while (negQuotedTokenizerator.hasMore() && fileName.length() == 0)
						{
							String value = negQuotedTokenizerator.next();
							fileName = findParameter(value, "FILENAME");
						}
					}
				}
				addMessagePart(partNumberStr, size, mimeType, fileName, enc,
							parms, multiPartSubtype, contentId);
			}
		}
	}

	private void parseFetchResponse()
	{
		if (parseCountResponse())
			return;

		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		String id = tok.next(); // id

		// fetch attributes or headers.
		tok.next(); // FETCH
		QuotedTokenizer negQuotedTokenizerator = new QuotedTokenizer(tok.nextValue(false), true);
		if (action !=50)
		{
			parseFetchedMessage(id, negQuotedTokenizerator);
		}
		else
		{
			parseMimeHeaders(negQuotedTokenizerator);
		}
	}

	/**
	 * Only used with decodeBodyParts, and only the item named BODY[<partId>.MIME] is read, e.g.
	 * BODY[2.1.MIME] for part 2.1. If several charset parameters appear, the last one wins.
	 */
	private void parseMimeHeaders(QuotedTokenizer tok)
	{

		String name;
		while ((name = tok.next()).length() > 0)
		{
			String value = tok.nextValue(false);
			// Right now we'll just worry about the Content-Type and Content-Transfer-Encoding
			// need to decode the content correctly.
			if (decodeBodyParts)
			{
				if(name.equalsIgnoreCase("BODY["+ partId +".MIME]"))
				{
					LineParser lp = new LineParser(value);
					for(int i=0; i < lp.count(); i++)
					{
						String headerName = lp.getName(i);
						if(headerName.equalsIgnoreCase("Content-Transfer-Encoding"))
						{
							partTransferEncoding = lp.getValue(i);
						}
						else if(headerName.equalsIgnoreCase("Content-Type"))
						{
							Vector cookies = CookieHeaderParser.parse(lp.getValue(i));
							for(int c=0; c < cookies.size(); c++)
							{
								CookieHeaderParser cp = (CookieHeaderParser)cookies.elementAt(c);
								if(cp.hasName("charset"))
									partCharset = cp.getValue();
							}
						}
					}
				}
			}
		}
	}

	private void parseHeaderFetch()
	{
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);

		tok.next(); // *
		tok.next(); // id
		tok.next(); // FETCH

		QuotedTokenizer tok2 = new QuotedTokenizer(tok.nextValue(false), true);
		String headerName;
		if((headerName = tok2.next()).length()> 0)
		{
			// Only the first data item's value is kept, trimmed.
			mimeHeaders = tok2.nextValue(false).trim();
		}
	}

	/**
	 * Per-message fields are reset first, so values from an earlier message in the same FETCH
	 * cannot leak into this MessageInfo. uid starts as the sequence number and is replaced when a
	 * UID item is present. charset is not reset here.
	 */
	private void parseFetchedMessage(String id, QuotedTokenizer tok)
	{
		uid = id;
		subject = "";
		mimeType = "";
		bodyEncoding = "";
		inReplyTo = "";
		messageId = "";
		from = "";
		to = "";
		cc = "";
		envelopeDate = "";
		internalDate = "";
		messageFlags = "";
		bodyText = "";
		headers.clear();
		size = 0;
		envelopeAddresses = new Vector();
		String name;
		while ((name = tok.next()).length() > 0)
		{
			String value = tok.nextValue(false);
			if (name.equalsIgnoreCase("UID"))
			{
				uid = value;
			}
			else if (name.equalsIgnoreCase("FLAGS"))
			{
				messageFlags = value.equals("NIL") ? "" : value;
			}
			else if (name.equalsIgnoreCase("INTERNALDATE"))
			{
				internalDate = value.equals("NIL") ? "" : value;
			}
			else if (name.equalsIgnoreCase("RFC822.SIZE"))
			{
				size = parseIntSafe(value);

				sizeLong = parseLongSafe(value);
			}
			else if (name.equalsIgnoreCase("ENVELOPE"))
			{
				parseEnvelope(value);
			}
			else if (name.equalsIgnoreCase("BODY") || name.equalsIgnoreCase("BODYSTRUCTURE"))
			{
				parseBodyStructure(value);
			}
		}

		addMessageInfo(uid, subject, envelopeDate, from,
					messageFlags, size);

	}

	/**
	 * headers is cleared for each FETCH response, so after a multi-message fetch only the last
	 * message's headers remain.
	 */
	private void parseHeaderResponse()
	{

		if (parseCountResponse())
			return;

		headers.clear();
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		tok.next(); // id
		tok.next(); // FETCH

		QuotedTokenizer tok2 = new QuotedTokenizer(tok.nextValue(false), true);
		String name;

		// name is reused inside the loop. This does no harm because the loop condition reads it
		// again.
		while ((name = tok2.next().toUpperCase()).length() > 0)
		{
			String value = tok2.nextValue(false);
			if (name.equals("UID"))
			{
				uid = value;
			}
			else if (name.startsWith("BODY") || name.startsWith("RFC822"))
			{

				String[] hdr = StringUtil.split(StringUtil.normalizeHeaders(value), "\r\n");
				for (int i = 0; i < hdr.length; i++)
				{
					name = "";
					value = hdr[i];
					// A line starting with whitespace is a folded continuation. Its name stays
					// empty, so addHeaderField appends it to the previous field. A line without
					// any colon is treated the same way.
					if (!Character.isWhitespace(hdr[i].charAt(0)))
					{
						int colonIndex = hdr[i].indexOf(":");
						if (colonIndex > 0)
						{
							name = value.substring(0, colonIndex);
							// The value keeps everything after the colon, leading space included:
							// "Subject: Hi" gives " Hi".
							value = value.substring(colonIndex + 1);
						}
						else if (colonIndex == 0)
						{
							// line starts with a colon character.
							if (ignoreEmptyHeaderFields)
							{
								// Use the text after the colon as the name, with an empty value.
								name = value.substring(colonIndex+1).trim();
								value = "";
							}
						}
					}
					// decode and add the header to our collection.
					addHeaderField(name, decodeString(value));
				}
			}
		}
	}

	private void parseTextResponse()
	{
		if (parseCountResponse())
			return;
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		tok.next(); // id
		tok.next(); // FETCH

		QuotedTokenizer tok2 = new QuotedTokenizer(tok.nextValue(false), true);
		String name;
		byte[] body = Constants.EMPTY;


		while ((name = tok2.next().toUpperCase()).length() > 0)
		{
			String value = tok2.nextValue(false);
			if (name.equals("UID"))
			{
				uid = value;
			}
			else if (name.startsWith("BODY") || name.startsWith("RFC822"))
			{
				// Stored text gets a trailing CRLF. Streamed text is written exactly as received.
				body = decoder.encodeText(streamMessageText ? value : value + "\r\n");
			}

			// Parsing stops once both a uid and a body have been seen.
			if (uid.length() > 0 && body.length > 0)
				break;
		}

		bodyText = "";
		if (streamMessageText)
		{
			writeTextToStream(body);
			return;
		}
		try
		{
			// the body may be encoded as base64 or quoted-printable,
			// in which case it is decoded here.
			String encoding = "";

			// Decoding happens only with decodeBodyParts. A text fetch (21) uses bodyEncoding from
			// the last fetchMessageInfo. A part fetch uses partTransferEncoding from the MIME
			// fetch done just before it.
			if(decodeBodyParts)
			{
				if(action == 21)
				{
					encoding = bodyEncoding;
				}
				else
				{
					encoding = partTransferEncoding;
				}
			}

			if(encoding != null && encoding.length() > 0)
			{
				if(encoding.equalsIgnoreCase("quoted-printable"))
				{
					body = StringUtil.decodeContent(2, body);
				}
				else if(encoding.equalsIgnoreCase("base64"))
				{
					body = StringUtil.decodeContent(1, body);
				}
				else if(!encoding.equalsIgnoreCase("7bit") && !encoding.equalsIgnoreCase("8bit") &&
						!encoding.equalsIgnoreCase("binary"))
				{
					// An unknown encoding goes to the catch below, which keeps it as lastError and
					// reports it through fireError; the caller gets no exception. bodyText stays
					// empty and nothing is written.
					throw new CryptoException(317, "Unknown content encoding \"" + encoding +"\".");
				}
			}
		}
		catch (CryptoException ex)
		{
			lastError = new MessageException(ex, ex.getCode(), ex.getMessage());
			fireError(ex.getCode(), ex.getMessage());
			return;
		}

		if (hasOutput())
		{
			try
			{
				if (localFile.length() != 0)
				{
					// With a local file, each response is written from offset 0.
					openOutput(0);
				}
				writeOutput(body, Constants.EMPTY);
			}
			catch (CryptoException ex)
			{
				fireError(ex.getCode(), ex.getMessage());
				lastError = new MessageException(ex, ex.getCode(), ex.getMessage());
			}
		}

		// If we have a character set, use it to convert the bytes to a string,
		// If not we just use convert byte for byte the value:
		if (action == 21 && charset.length() > 0) // When fetching the text, charset is specified in BODYSTRUCTURE
			bodyText = StringUtil.decodeCharset(body, charset); // Fetch Text Portion
		else if(decodeBodyParts && partCharset.length() > 0) // For Fetching A Part, charset is specified in Content-Type MIME Header.
			bodyText = StringUtil.decodeCharset(body, partCharset); // get Charset from Last MIME Header, if it exists
		else
			bodyText = decoder.decodeBytes(body);
	}

	// Received text goes to a stream or file only when the caller gave one.
	private boolean hasOutput()
	{
		return outputStream != null || localFile.length() != 0;
	}

	/**
	 * A file opened here replaces outputStream, is closed in finally and leaves outputStream null.
	 * A stream supplied by the caller is not closed here. Errors are reported, not thrown.
	 */
	private void writeTextToStream(byte[] body)
	{
		if (!hasOutput())
			return;

		ByteArrayInputStream bas = new ByteArrayInputStream(body);
		boolean openedStream = false;
		try
		{
			try
			{
				if (localFile.length() != 0)
				{
					outputStream = new FileOutputStream(localFile);
					openedStream = true;
				}
				if (outputStream == null)
				{
					throw new CryptoException(315,
							"Either a stream or a filename must be specified when StreamMessageText=true.");
				}

				if(decodeBodyParts)
				{
					String encoding = action == 21 ? bodyEncoding : partTransferEncoding;
					// A text fetch uses the message body encoding. A part fetch uses the part's
					// encoding, with the message body encoding as the fallback.
					if(encoding == null || encoding.length() == 0)
						encoding = bodyEncoding;
					ByteCodec encoder = new ByteCodec(null, lock);

					encoder.setSource(bas);

					encoder.setTarget(outputStream);
					if(encoding.equalsIgnoreCase("quoted-printable"))
					{
						encoder.setEncoding(2);
						encoder.transform(ByteCodec.DECODE);
						// Returning skips the raw write, and finally still closes an opened file.
						return;
					}
					else if(encoding.equalsIgnoreCase("base64"))
					{
						encoder.setEncoding(1);
						encoder.transform(ByteCodec.DECODE);
						return;
					}
					else if(!encoding.equalsIgnoreCase("7bit") && !encoding.equalsIgnoreCase("8bit") &&
						!encoding.equalsIgnoreCase("binary"))
					{
						throw new CryptoException(317, "Unknown content encoding \"" + encoding +"\".");
					}
				}
				writeOutput(body, Constants.EMPTY);
			}
			catch (IOException ex)
			{
				CryptoException exception = new CryptoException(ex);
				fireError(exception.getCode(), exception.getMessage());
				lastError = new MessageException(exception, exception.getCode(), exception.getMessage());
			}
			catch (CryptoException ex)
			{
				fireError(ex.getCode(), ex.getMessage());
				lastError = new MessageException(ex, ex.getCode(), ex.getMessage());
			}
		}
		finally
		{
			if (openedStream)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException ex)
				{
				}
				finally
				{
					outputStream = null;
				}
			}
		}

	}

	private void parseAclResponse()
	{
		if (parseCountResponse())
			return;
		QuotedTokenizer tok = new QuotedTokenizer(lastReply);
		tok.next(); // *
		tok.next(); // Acl
		String Name = tok.next();
		String userName = "";
		String rights = "";
		while(tok.hasMore())
		{
			// "* ACL INBOX a lrs b lr" gives one call per user and rights pair. Java evaluates
			// arguments left to right, so the first next() is the user.
			notifyListEntry(Name, tok.next(), tok.next());
		}
	}

	/**
	 * Sends an untagged line, used for SASL responses; sendLine leaves the reply in lastReply.
	 * With validateOk the reply must start with commandCounter followed by " OK ", otherwise 311
	 * is thrown.
	 */
	private void sendLine(String command, boolean validateOk)
										throws CryptoException
	{
		notifyLine(0, command);

		sendLine(command, "\r\n");
		notifyLine(1, lastReply);
		if(validateOk)
		{
			if(!lastReply.startsWith(commandCounter + " OK "))
			{
				throw new CryptoException(311, "IMAP protocol error. " + lastReply + ".");
			}
		}
	}

	/**
	 * Sends one tagged command and reads lines until its tagged completion. An empty arg1 or arg2
	 * is sent as "" so the argument positions stay intact, and a null one is left out. A non-null
	 * arg3 is sent as a literal: "{length}" goes on the command line and the text follows after
	 * the server's reply.
	 */
	private void sendCommand(String command, String arg1,
								String arg2, String arg3) throws CryptoException
	{


		StringBuffer buf = new StringBuffer();
		// Each command gets a new tag from the incremented counter. sendLine compares replies
		// against this same counter.
		String tag = StringUtil.formatTag(++commandCounter);
		buf.append(tag).append(' ');
		buf.append(command);
		if (arg1 != null)
			buf.append(" ").append(arg1.length() > 0 ? arg1 : "\"\"");
		if (arg2 != null)
			buf.append(" ").append(arg2.length() > 0 ? arg2 : "\"\"");
		if (arg3 != null)
			buf.append(" {").append(arg3.length()).append("}");

		String line = buf.toString();
		notifyLine(0, line);

		sendLine(line, "\r\n");
		if (arg3 != null)
		{
			// The reply to the command line is logged, then the literal text is sent and the
			// following response read.
			notifyLine(1, lastReply);

			notifyLine(0, arg3);
			send(StringUtil.toBytes(arg3));
			sendLine("", "\r\n");
		}

		while (true)
		{
			notifyLine(1, lastReply);
			if (lastReply.startsWith("*"))
			{
				// In the sort stage (30), untagged lines carry sort results. For actions other
				// than 9, "* SORT 3 1 2" becomes messageSet "3,1,2", and any other untagged line
				// sets it to empty.
				if(stage == 30) // Sorting
				{
					switch (action)
					{
						case 9:
							searchResults = lastReply;
							break;
						default:
							setMessageSet(lastReply.startsWith("* SORT ") ?
															 lastReply.substring(7).replace(' ',',') : "");
							break;
					}
				}
				else
				{
					switch (action)
					{
						case 15:
						case 16:
							parseListResponse();
							break;
						case 1: // NOOP
						case 4: // SELECT MAILBOX
						case 5: // EXAMINE MAILBOX
						case 52: // IDLE
							parseStatusResponse();
							break;
						case 19: // FETCH MESSAGE PARTS
						case 50: // FETCH MIME HEADERS
							parseFetchResponse();
							break;
						case 20:
							parseHeaderResponse();
							break;
						case 22: // FETCH MESSAGE PART
						case 21: // FETCH MESSAGE TEXT
							parseTextResponse();
							break;
						case 9:
							if(stage == 29)
							{
								// In a second stage fetch for fetching UIDs, dates, etc after a search.
								parseFetchResponse();
								break;
							}
							searchResults = lastReply;
							break;
						case 31: // Get ACL
							parseAclResponse();
							break;
						case 51: // FETCH MIME PART HEADERS RESPONSE
							parseHeaderFetch();
							break;
						default:
							break;
					}
				}
			}
			else if (lastReply.startsWith("+"))
			{
				// A "+" continuation ends the command only during CONNECT, where authentication
				// reads the challenge from lastReply. For IDLE the loop keeps reading untagged
				// lines until the tagged completion that follows DONE.
				switch (action)
				{
					case 2: // CONNECT
						return;
				}
			}
			else if (lastReply.startsWith(tag))
			{
				if (lastReply.startsWith(tag + " OK "))
				{
					return;
				}
				// A tagged NO or BAD fails with 311 and carries the server's text.
				throw new CryptoException(311, "IMAP protocol error. " + lastReply + ".");
			}

			readLine();
		}
	}

	private void sendCommandNoArgs(String command) throws CryptoException
	{
		sendCommand(command, null, null, null);
	}

	private void sendCommandWithArg(String command, String arg1)
								throws CryptoException
	{
		sendCommand(command, arg1, null, null);
	}

	private void sendCommandWithArgs(String command, String arg1, String arg2)
								throws CryptoException
	{
		sendCommand(command, arg1, arg2, null);
	}

	void checkMailboxSelected() throws CryptoException
	{
		if (!mailboxSelected)
		{
			throw new CryptoException(314, "Please select a mailbox first.");
		}
	}

	private void checkMessageSet() throws CryptoException
	{
		// The sort runs first because it can replace messageSet. The emptiness check must come
		// after it.
		runSortSearch();

		if (messageSet.length() == 0)
		{
			throw new CryptoException(315, "MessageSet cannot be empty for this Action.");
		}
	}

	private String wrapInParens(String value)
	{
		// "\Seen" becomes "(\Seen)". A value already starting with "(" is left as it is.
		if (value.startsWith("("))
			return value;
		return new StringBuffer("(").append(value).append(")").toString();
	}

	/**
	 * Whether no action is currently being performed.
	 */
	public boolean isReady()
	{
		return action==0;
	}

	/**
	 * Performs the given action.
	 *
	 * @param action the action to perform.
	 * @exception CryptoException
	 */
	public void startAction(int action) throws CryptoException
	{
		queueAction(action);
	}

	void initMode()
	{
		mode = 3;
	}

	private void queueAction(int Action) throws CryptoException
	{
		runAction(Action, "");
	}

	private void runAction(int Action, String arg) throws CryptoException
	{

		if (Action == 0)
		{
			cancel();
			return;
		}

		synchronized(lock)
		{
			// Only one action runs at a time. A second call fails with 312 unless the running
			// action is IDLE (52).
			if (action != 0 && Action != 0 && action != 52)
			{
				throw new CryptoException(312, "Busy performing current action.");
			}

			// any new action ends a running IDLE
			if(action == 52)
			{
				send(StringUtil.toBytes("DONE\r\n"));
				notifyLine(0, "DONE");
				return;
			}


			prepareAction();
			// The nested connect runs under the same lock, which Java monitors allow because they
			// are reentrant. It resets action to 0 in its own finally, so the requested action is
			// assigned right after it.
			if (!isConnected() && Action != 2 && Action != 3)
			{
				// If not connected, and action is not CONNECT, then start with a connect action.
				queueAction(2);
			}


			// set whatever action we do.
			action = Action;
			stage = 0;
		}
		try
		{
			String code = "";
			switch (action)
			{
				case 1: // Noop (Keep Alive)
					sendCommandNoArgs("NOOP");
					break;

				case 2: // Connect to the server.
					if (!isConnected())
					{
						notifyLine(2, "Connecting to IMAP server.");
						mailboxSelected = false;
						openConnection();
						boolean secure = false;

						switch (getSslStartMode())
						{
							// Mode 0 falls through into the STARTTLS branch when the port is 143.
							// On any other port it starts implicit SSL instead.
							case 0: // automatic: STARTTLS on port 143, implicit SSL on other ports.
								if(getRemotePort() != 143)
								{
									startSsl();
									break;
								}
							case 2: // TLS.
								// STARTTLS command before authentication.
								readLine();
								secure = true;
								notifyLine(1, lastReply);
								sendCommandNoArgs("STARTTLS");

								startSsl();
								break;

							case 1: // implicit SSL/TLS
								startSsl();
								break;

						}
						// read the server greeting.
						if (!secure)
						{
							readLine();
							notifyLine(1, lastReply);
						}
					}
					// authenticate the user.

					switch (authScheme)
					{
						case 0: // None - just send user/password
							sendCommandWithArgs("LOGIN", QuotedTokenizer.quote(user), QuotedTokenizer.quote(password));
							break;
						case 1: // CRAM-MD5
							sendCommandNoArgs("AUTHENTICATE CRAM-MD5");
							// The challenge is the base64 text after the first space of the "+"
							// continuation. sendCommand returns on "+" only during action 2, which
							// leaves that line in lastReply for this step.
							sendLine(StringUtil.base64Encode(cramMd5Response(StringUtil.toBytes(lastReply.substring(lastReply.indexOf(" ") + 1)), user, password)), true);
							break;
						case 2: // NTLM
							sendCommandNoArgs("AUTHENTICATE NTLM");
							// NTLM takes two rounds: a first message without a challenge, then one
							// built from the server's reply.
							sendLine(authenticationToken("NTLM", user, password, getRemoteHost(), ""), false);
							sendLine(authenticationToken("NTLM", user, password, getRemoteHost(), lastReply.substring(lastReply.indexOf(" "))), true);
							break;
						case 3:
						case 4:
						{
							sendCommandNoArgs("AUTHENTICATE PLAIN");
							PlainSaslClient saslClient = new PlainSaslClient();
							saslClient.setMode(1);
							sendLine(saslClient.getResponse(user, password, authIdentity), true);
							break;
						}
						case 5:
						{
							DigestMd5Client saslClient = new DigestMd5Client();
							saslClient.setMode(1);
							saslClient.setDigestUri("imap/"+getRemoteHost());

							sendCommandNoArgs("AUTHENTICATE DIGEST-MD5");
							saslClient.setChallenge(lastReply.substring(lastReply.indexOf(" ")+ 1));

							code = saslClient.getResponse(user, password, authIdentity);
							// Line breaks are removed because the SASL response must go out as a
							// single line. The empty line that follows answers the server's next
							// challenge, and only that reply must be the tagged OK.
							code = code.replaceAll("\r\n", "");
							sendLine(code, false);
							sendLine("", true);
							break;
						}
						case 6: // Kerberos
						{
							sendCommandNoArgs("AUTHENTICATE GSSAPI");
							String content = getServicePrincipal();
							if (content == null || content.length() == 0)
							{
								content = "IMAP4/"+getRemoteHost();
							}
							sendLine(authenticationToken("Kerberos", user, password, content, ""), false);
							sendLine(processKerberosToken(lastReply.substring(lastReply.indexOf(" ")+1), user), true);
							break;
						}
					}
					break;

				case 3: // Disconnect from the server.
					if (isConnected())
					{
						sendCommandNoArgs("LOGOUT");
						notifyLine(2, "Forcing disconnection from IMAP server.");
						disconnect(false);
					}
					break;

				case 4: // Select Mailbox (open mailbox for reading)
					flags = "";
					recentCount = 0;
					messageCount = 0;
					uidValidity = "";
					// Counts and UIDValidity are cleared before SELECT so the untagged replies can
					// refill them. mailboxSelected is set only after the tagged OK, because a NO
					// or BAD reply throws out of sendCommand first.
					sendCommandWithArg("SELECT", QuotedTokenizer.quote(mailboxName));
					mailboxSelected = true;
					break;

				case 5: // Examine mailbox (open readonly)
					flags = "";
					recentCount = 0;
					messageCount = 0;
					sendCommandWithArg("EXAMINE", QuotedTokenizer.quote(mailboxName));
					mailboxSelected = true;
					break;

				case 6: // Create mailbox
					sendCommandWithArg("CREATE", QuotedTokenizer.quote(mailboxName));
					break;

				case 7: // Delete mailbox
					sendCommandWithArg("DELETE", QuotedTokenizer.quote(mailboxName));
					break;

				case 8: // Rename mailbox
					sendCommandWithArgs("RENAME", QuotedTokenizer.quote(mailboxName), QuotedTokenizer.quote(newMailboxName));
					break;

				case 9: // SEARCH or SORT
				{
					checkMailboxSelected();
					searchResults = "";
					messageInfos.clear();

					// Unless only searching, each message found is then
					// fetched with its own FETCH command.

					String command = "";
					String searchString = searchCriteria;
					if (sortCriteria.length() > 0)
					{
						String charSet = decoder.getCharset();
						if (charSet.length() == 0)
							charSet = "UTF-8";

						// SORT needs a charset and a search key, hence the defaults UTF-8 and ALL.
						// Example: sortCriteria "REVERSE DATE" with empty criteria sends "SORT
						// (REVERSE DATE) UTF-8 ALL".
						command = "SORT (" + sortCriteria + ") " + charSet;
						if (searchString.length() == 0)
							searchString = "ALL";
					}
					else
						command = "SEARCH";
					if (uidMode || alwaysReturnUids)
						command = "UID " + command;

					sendCommandWithArg(command, searchString);
					// In search-only mode, every message field is cleared. Each returned number
					// becomes a MessageInfo that has only its uid set.
					if(searchOnly)
					{
						/*we clear out everything to make a nice clean client */
						bodyText = "";
						internalDate = "";
						envelopeDate = "";
						cc = "";
						to = "";
						from = "";
						messageFlags = "";
						messageId = "";
						inReplyTo = "";
						uid = "";
						bodyEncoding = "";
						mimeType = "";
						subject = "";
						size = 0;
						headers.clear();
						envelopeAddresses.clear();
						QuotedTokenizer tok = new QuotedTokenizer(searchResults);
						tok.next(); // *
						tok.next(); //SEARCH or SORT
						while((uid = tok.next()).length()> 0)
						{
							// This adds into the messageInfos collection objects that
							// have the mUid member set. All other members for now are empty.
							addMessageInfo(uid, "", "", "", "", 0);
						}
						uid = ""; // Reset UID back to blank.
					}
					else
					{
						QuotedTokenizer tok = new QuotedTokenizer(searchResults);
						tok.next(); // *
						tok.next(); // SEARCH or SORT
						String messageSet;
						// Stage 29 makes sendCommand parse the replies as FETCH responses. One
						// FETCH is sent per number found, so n results cost n round trips.
						stage = 29;
						String fetchCommand = uidMode || alwaysReturnUids ? "UID FETCH" : "FETCH";
						while((messageSet = tok.next()).length() > 0)
						{
							sendCommandWithArgs(fetchCommand, messageSet, fetchOption);
						}
					}
					break;
				}
				case 10: // Append mailbox (Save to mailbox)
				{
					checkMailboxSelected();
					// The data is the formatted headers, a blank line, then the body. It is sent
					// as a literal through arg3, and the flags argument is left out when
					// messageFlags is empty.
					String data = headers.size() > 0 ? formatHeaders(true) + "\r\n" : "";
					data += bodyText;
					sendCommand("APPEND", QuotedTokenizer.quote(mailboxName),
								messageFlags.length() > 0 ? wrapInParens(messageFlags) : null, data);
					break;
				}
				case 11: // Copy messages
					checkMailboxSelected();
					checkMessageSet();
					sendCommandWithArgs(uidMode ? "UID COPY" : "COPY", messageSet, QuotedTokenizer.quote(mailboxName));
					break;

				case 12: // Check mailbox consistency
					checkMailboxSelected();
					sendCommandNoArgs("CHECK");
					break;

				case 13: // Expunge mailbox (removing /Deleted flag messages)
					checkMailboxSelected();
					sendCommandNoArgs("EXPUNGE");
					break;

				case 14: // Close mailbox
					checkMailboxSelected();
					sendCommandNoArgs("CLOSE");
					break;

				case 15: // List mailboxes.
					mailboxes.clear();
					sendCommandWithArg("LIST \"\"", QuotedTokenizer.quote(mailboxName));
					break;

				case 16: // Get Subscribed mailboxes
					sendCommandWithArg("LSUB \"\"", QuotedTokenizer.quote(mailboxName));
					break;

				case 17: // Subscribe mailbox
					sendCommandWithArg("SUBSCRIBE", QuotedTokenizer.quote(mailboxName));
					break;

				case 18: // Unsubscribe mailbox
					sendCommandWithArg("UNSUBSCRIBE", QuotedTokenizer.quote(mailboxName));
					break;

				case 19: // Fetch a summary of the messages
					messageInfos.clear();
					checkMailboxSelected();
					checkMessageSet();
					String fetchDataItems = alwaysReturnUids ? "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODY UID)" : fetchOption;
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, fetchDataItems);
					break;

				case 20: // Fetching message Headers only.
					checkMailboxSelected();
					checkMessageSet();
					String what = peekMode ? "BODY.PEEK[HEADER]" : "RFC822.HEADER";
					if(alwaysReturnUids)
					{
						what = "(" + what + " UID" +")";
					}

					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH",messageSet, what);
					break;

				case 21: // Fetch the message text, or the range given by PartStart and PartEnd.
				{
					checkMailboxSelected();
					checkMessageSet();
					String dataItems = "";
					// partStart and partEnd are 1-based, inclusive byte positions, while the IMAP
					// partial form takes a 0-based origin and a count. Example: partStart 101 and
					// partEnd 200 give "BODY.PEEK[]<100.100>". A range always fetches from
					// BODY.PEEK[] of the whole message, whatever peekMode says.
					if (partStart <= 0 && partEnd <= 0)
						dataItems = peekMode ? "BODY.PEEK[TEXT]" : "RFC822.TEXT";
					else
					{
						dataItems = "BODY.PEEK[]<" + (partStart == 0 ? 0 : partStart - 1) +
								"." + (partEnd > 0 ? partEnd - partStart + 1: 0) +
								">";
					}
					if (alwaysReturnUids)
						dataItems = "(" + dataItems + " UID" + ")";

					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, dataItems);
					break;
				}
				case 22: // Same as above but specifies a PartId.
				{
					checkMailboxSelected();
					// A partEnd below partStart is rejected too, for example partStart 10 with
					// partEnd 0.
					if (partId.length() == 0 || partEnd < partStart)
						throw new CryptoException(315, "A valid PartId is required for this Action.");

					String fetchId = "BODY" + (peekMode ? ".PEEK" : "") + "[" + partId + "]";
					if (partStart > 0 || partEnd > 0)
						fetchId += "<" + (partStart == 0 ? 0 : partStart - 1) +
								"." + (partEnd > 0 ? partEnd - partStart + 1 : 0) +
								">";
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH", messageSet, fetchId);
					break;
				}
				case 23: // Replace the flags of the messages
					checkMailboxSelected();
					checkMessageSet();
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "FLAGS " + wrapInParens(messageFlags));
					break;

				case 24: // Add flags to Messages.
					checkMailboxSelected();
					checkMessageSet();
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "+FLAGS " + wrapInParens(messageFlags));
					break;

				case 25: // Remove flags from Messages
					checkMailboxSelected();
					checkMessageSet();
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "-FLAGS " + wrapInParens(messageFlags));
					break;

				case 26: // Move Messages
					checkMailboxSelected();
					checkMessageSet();
					// A move is COPY followed by setting \Deleted. The messages stay in the source
					// mailbox until expungeMailbox runs.
					sendCommandWithArgs(uidMode ? "UID COPY" : "COPY", messageSet, QuotedTokenizer.quote(mailboxName));
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
					break;

				case 27: // Flag Messages (for deletion)
					checkMailboxSelected();
					checkMessageSet();
					sendCommandWithArgs(uidMode ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
					break;

				case 28: // raw mode
					sendCommandNoArgs(rawCommand);
					break;

				case 31:	// Option for fetching Rights.
					sendCommandWithArg("GETACL", QuotedTokenizer.quote(mailboxName));
					break;

				case 32: // Remove a specific user.
					sendCommandWithArgs("DELETEACL", QuotedTokenizer.quote(mailboxName),aclUser);
					break;
				case 33: // Set the Permissions for a user.
					sendCommandWithArgs("SETACL", QuotedTokenizer.quote(mailboxName), aclUser + " " + aclRights);
					break;
				case 50: // Fetching MIME info for a specific part, depends on PartId property being set
				{
					checkMailboxSelected();
					if (partId.length() == 0 || partEnd < partStart)
						throw new CryptoException(315, "A valid PartId is required for this Action.");
					String fetchId = "BODY[" + partId + ".MIME]";
					sendCommandWithArgs(uidMode ? "UID FETCH":"FETCH", messageSet, fetchId);
					break;
				}
				case 51://Fetch MIME-headers for a specified part, depends no MessageSet and arg
				{
					checkMailboxSelected();
					checkMessageSet();
					mimeHeaders = "";
					String fetchId = "BODY[" + arg + ".MIME]";
					sendCommandWithArgs(uidMode ? "UID FETCH" : "FETCH",messageSet, fetchId);
					break;
				}
				case 52: // IDLE, with the timeout disabled while it runs
				{
					int oldTimeout = getTimeout();
					// IDLE can last indefinitely, so the timeout is off until it returns. Waiting
					// threads are woken before blocking, so another call can end IDLE by sending
					// DONE.
					setTimeout(0);
					Thread currentThread = workerThread;
					SyncUtil.wakeAll(lock);
					try
					{
						sendCommandNoArgs("IDLE");
					}
					finally
					{
						setTimeout(oldTimeout);
						setWorkerThread(currentThread);
					}
					break;
				}
			}
		}
		finally
		{
			synchronized(lock)
			{
				// action is reset before any pending error is thrown, so the client accepts new
				// actions even after a failure.
				action = 0; // reset the blocking flag.
				lock.notifyAll();
				stage = 0;
				if (lastError != null)
				{
					// A pending error with code 201 also shuts the connection down before it is
					// thrown.
					if (lastError.getCode() == 201)
					{
						try
						{
							shutdown(false, false);
						}
						catch (CryptoException ex)
						{
						}
					}
					throw lastError;
				}

				switch (Action)
				{
					case 21: // Fetch message text.
					case 22: // Same as above but specifies a PartId.
						closeOutput();
						break;
				}
			}
		}
	}

	/**
	 * Example: sortCriteria "REVERSE ARRIVAL" with messageSet "1:10" sends "SORT (REVERSE ARRIVAL)
	 * UTF-8 1:10". Stage 30 then turns the "* SORT" reply into the new messageSet. The search key
	 * is messageSet, else searchCriteria, else ALL.
	 */
	private void runSortSearch() throws CryptoException
	{
		if(sortCriteria.length() > 0)
		{
			checkMailboxSelected();
			searchResults = "";
			String sort = "";
			if (getSortCriteria().startsWith("("))
			{
				 sort += getSortCriteria();
			}
			else
			{
				sort += "(" + getSortCriteria();
			}
			if (getSortCriteria().endsWith(")"))
			{
				sort += "";
			}
			else
			{
				sort += ")";
			}
			String charset = decoder.getCharset().length() > 0 ? decoder.getCharset() : "UTF-8";
			String search = getMessageSet().length() > 0 ? (uidMode ? "UID " + messageSet : messageSet) : searchCriteria.length() > 0 ? searchCriteria : "ALL";
			stage = 30; // sort stage; the SORT response becomes the message set
			sendCommandWithArg(uidMode ? "UID SORT" : "SORT", sort+ " " + charset + " " + search);
			stage = 0;//search completed.
		}
	}

	String formatHeaders(boolean encodeHeaders)
	{
		String formattedHeaders = "";
		for(int i=0; i < headers.size(); i++)
		{
			NamedValue2 nv = (NamedValue2)headers.elementAt(i);
			// APPEND uses codec-encoded values. getMessageHeadersString returns the values
			// unencoded.
			if(encodeHeaders)
			{
				formattedHeaders += decoder.encodeHeader(nv.getName() + ": ", nv.getValue(), 72) + "\r\n";
			}
			else
			{
				formattedHeaders += nv.getName() + ": " + nv.getValue() + "\r\n";
			}
		}
		return formattedHeaders;
	}

	private String decodeString(String value)
	{
		// NIL gives "" even when autoDecodeHeaders is off.
		if (value.equalsIgnoreCase("NIL"))
			return "";
		return (autoDecodeHeaders) ? decoder.decodeHeader(value) : value;
	}

	/**
	 * Internal event calls.
	 */


	public void notifyStatus(String item, int code, String msg, String extra)
	{
		if(listener != null)
		{
			listener.onStatus(item, code, msg);
		}
	}

	public void notifyStage(int whichOne)
	{
		if(listener != null)
		{
			listener.onStageStart(whichOne);
		}
	}

	public void notifyStageEnd(int whichOne)
	{
		if(listener != null)
		{
			listener.onStageEnd(whichOne);
		}
	}

	public void addHeaderField(String name, String value)
	{
		// an empty name continues the previous header
		if(name.length()==0 && (headerLimit == -1 || headers.size() <= headerLimit))
			((NamedValue2)headers.lastElement()).appendValue(value);
		else if(headerLimit == -1 || headers.size() < headerLimit)
			headers.addElement(new NamedValue2(name, value));

		if(listener != null)
			listener.onHeader(name, value);
	}

	public void notifyLine(int direction, String line)
	{
		// Every line sent or received resets the idle time.
		setIdleTime(0);
		if(listener != null)
			listener.onLine(direction,line);
	}

	public void notifyListEntry(String mailbox, String delimiter, String flags)
	{
		if(listener != null)
			listener.onListEntry(mailbox,delimiter,flags);
	}

	public void addMailbox(String mailbox, String delimiter, String flags)
	{
		// -1 means unlimited, 0 stores nothing and n keeps the first n. The listener is notified
		// in every case; the same rule holds for message infos and parts.
		if (mailboxLimit == -1 || (mailboxLimit > 0 && getMailboxCount() < mailboxLimit))
		{
			MailboxRecord	mailBox	= new MailboxRecord(mailbox, delimiter, flags);
			mailboxes.addElement(mailBox);
		}
		if(listener != null)
			listener.onMailbox(mailbox,delimiter,flags);

	}

	public void addMessageInfo(String uid, String subject, String envelopeDate, String from,
						String messageFlags, int size)
	{

		if (messageInfoLimit == -1 || (messageInfoLimit > 0 && getMessageInfoCount() < messageInfoLimit))
		{
			MessageInfo messageInfo= new MessageInfo(uid, subject, envelopeDate, from,
					messageFlags,size);
			messageInfos.addElement(messageInfo);
		}

		if(listener != null)
			listener.onMessageInfo(uid,subject,envelopeDate,from,messageFlags,size);
	}

	public void addMessagePart(String partId,int size,String mimeType,String fileName,String encoding,String params,String parentMimeSubtype,String contentId)
	{
		if (messagePartLimit == -1 || (messagePartLimit > 0 && getMessagePartCount() < messagePartLimit))
		{
			MailboxInfo mailboxtInfo = new MailboxInfo(partId,size,mimeType, fileName, encoding, params, parentMimeSubtype);
			mailboxtInfo.setValue(contentId);

			messageParts.addElement(mailboxtInfo);
		}

		if(listener != null)
			listener.onMessagePart(partId,size,mimeType, fileName, encoding, params, parentMimeSubtype);
	}

	public void notifyPartData(int size,int read,String data)
	{
		// The first argument selects the progress entry; readLine passes 1.
		if(listener != null)
			listener.onTransfer(size, read, progress[size].percentOf(read), data);
	}

}
