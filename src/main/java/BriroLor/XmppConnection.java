package BriroLor;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements an XMPP client that can communicate with XMPP servers, including Google Talk.
 * Methods are exposed that allow you to:
 * <ul>
 * <li>Send and receive messages.</li>
 * <li>Manage subscriptions and buddy lists.</li>
 * <li>Change user status and presence.</li>
 * <li>Register users and manage forms.</li>
 * </ul> 
 */
public class XmppConnection extends BaseClient implements IMessageListener, ItemFolder {
	/** The closing tag of the XML stream. */
	private static String streamCloseTag = "</stream:stream>"; 
	/** The closing tag of the XML stream as bytes. */
	private static byte[] streamCloseTagBytes = StringUtil.toBytes(streamCloseTag);

	// Input/output.
	private OutputChannel plainOutput = null;
	private OutputChannel secureOutput = null;
	/** The XML parser used to navigate received XMPP packets. */
	private XmlParser xmlParser = null;
	private XmlParser xhtmlParser = null; 
	private boolean streamOpen = false;
	private boolean rootReceived = false;

	// Expected reply tags and namespaces.
	private static final String[] NO_STRINGS = new String[] {};
	private static final String[] saslResultTags = new String[] { "success", "challenge", "failure" };
	private static final String[] saslResultNamespaces = 
		new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] saslSuccessFailureTags = 
		new String[] { "success", "failure" };
	private static final String[] saslSuccessFailureNamespaces = 
		new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] saslNtlmTags = 
		new String[] { "success", "challenge", "failure" };
	private static final String[] saslNtlmNamespaces = 
		new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
	private static final String[] saslGssapiTags = 
		new String[] { "success", "challenge", "failure" };
	private static final String[] saslGssapiNamespaces = 
		new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
	/** The root tag of a stream error. */
	private static final String[] streamErrorTags = new String[] { "stream:error" };
	/** The namespace of a stream error. */
	private static final String[] streamNamespaces = new String[] { "http://etherx.jabber.org/streams" };

	// Protocol state information.
	/** 1 for version 1.0 streams, 0 for older ones. */
	private int streamVersion = 0;
	private boolean needsBind = false;
	private boolean needsSession = false;
	private boolean mechanismScanDone = false;
	private boolean ignorePresence = false;
	private boolean retrieveRoster = true;
	private boolean useCompression = false;
	private boolean tlsAvailable = false;

	// Buddy Information
	/** The User's current connection information (username, domain, and resource.) */
	private QualifiedName jid = new QualifiedName("", "", "");
	/** The Buddy identity for the current user to authorize to send/receive messages. */
	private String authorizationIdentity = "";
	/** Overrides the domain part of the user's JID if non-empty. */
	private String domain = "";
	/** The XMPP server name; the remote host is used when empty. */
	private String serverOverride = "";
	/** True when the server name was set automatically for a Google Talk host. */
	private boolean isGmail = false;
	/** Takes precedence as the domain of the full JID when non-empty. */
	private String hostOverride = "";
	/** The user's password. */
	private String password = "";
	/** The server's DIGEST-MD5 rspauth value. */
	private String serverDigestResponse = "";
	/** The XML Stream ID of the current session.  Used for digest computation. */
	private String streamId = "";

	/** String arrays containing the various string representations and meanings of presence. */
	private static final String[] presenceCodes = {"offline", "chat", "away", "xa", "dnd"};
	private static final String[] presenceStatuses = {"Offline.", "Available for Chat.", "Away.", "Extended Away.", "Do Not Disturb."};
	/** The current presence setting's index. */
	private int presenceIndex = 1;
	/** The current status string. */
	private String presenceStatus = presenceStatuses[1];
	private boolean available = false;

	// Other security settings.
	/** All known authentication methods. */
	private static final String[] allAuthMethods = {"SASL/DIGEST-MD5", "AuthIQ/Digest", "SASL/PLAIN", "AuthIQ/Plaintext",
			"SASL/NTLM", "SASL/GSSAPI", "SASL/X-FACEBOOK-PLATFORM", "SASL/X-MESSENGER-OAUTH2", "SASL/EXTERNAL"};
	/** The list of currently selected authentication methods. */
	private String[] authMethods = allAuthMethods;
	/** The list of current authentication methods for Iq login. */
	private String[] iqAuthMethods = { "AuthIQ/Digest", "AuthIQ/Plaintext" };
	/** Contains all the SASL mechanisms offered by the server at a given time. */
	private Vector offeredSaslMechanisms = new Vector();
	/** Contains all the compressions offered by the server at a given time. */
	private Vector offeredCompressions = new Vector();

	// Parsing fields.
	private Hashtable formFields = new Hashtable();

	// Contact lists.
	/** The contacts found in the Roster of the current registered user. */
	private Vector buddyList = new Vector();
	/** Legal subscription types, used for dispatching purposes. */
	static final String[] subscriptionTypes = {"none", "to", "from", "both", "remove"};

	// Batch creation settings.
	/** Raw XML that is included in any outgoing messages. */
	private StringBuffer extraXml = new StringBuffer();
	/** The thread of the current message. */
	private String thread = "";
	/** The subject of the current message. */
	private String subject = "";
	/** The body of the current message. */
	private String body = "";
	/** The HTML body of the current message. */
	private String htmlBody = "";
	/** The full XML of the message currently being fired. */
	private String messageXml = "";

	private StringBuffer plainBodyBuffer = null;
	private StringBuffer htmlBodyBuffer = null;
	private boolean parseHtml = false;
	private boolean inPreformatted = false;
	/** Message error codes, beginning and ending with commas, that are still fired as messages. */
	private String fireAsMessageCodes = "";
	private static final String[] messageTypes = { "normal", "chat", "groupchat", "headline", "error"};
	/** The current message type's index. */
	private int messageType = 0;

	// Communication state/debugging information.
	/** The current counter on generated packet IDs. */
	private int packetCounter = 0;
	/** The current counter on generated message IDs. */
	private int messageCounter = 0;
	/** The packet ID of the latest transmitted packet. */
	private String lastPacketId = "";
	/** True if the latest stream:features packet has arrived, false otherwise.*/
	private boolean featuresReceived = false;
	/** True while this client is waiting for the reply to a tracked packet. */
	private boolean awaitingReply = false;
	/**
	 * Legal root tags during a tracked reply, one for each entry of
	 * {@link #expectedReplyNamespaces}.
	 */
	private String[] expectedReplyTags = null;
	/** Lists the namespaces for each valid root element the reply can have. */
	private String[] expectedReplyNamespaces = null;
	/** True to send subscription-acceptance responses, false otherwise. */
	private boolean sendSubscriptionResponse = true;
	/** The compressor currently being used to process XMPP packets. */
	private ZlibCompressor compressor = null;
	/** Receives the events fired by this client. */
	private ExportListener listener = null;
	/** The access token used by token-based SASL mechanisms, if any. */
	private String accessToken = "";
	/** The application id used by X-FACEBOOK-PLATFORM, if any. */
	private String appId = "";

	/** True to escape buddy names and groups in roster updates. */
	private boolean escapeNameAndGroup = false;

	/** TLS is part of the Java runtime, so secure modes are always offered. */
	private final boolean sslAvailable = true;
	/** The text of the stanza being handled, or "" once a packet is sent. */
	private String lastStanza = "";
	private int inputState = 0;
	/** When the wait for the awaited reply began, in milliseconds; 0 while nothing is awaited. */
	private long timeoutStart = 0L;
	private boolean keepAlive = false;
	/** How long one read waits for data before the waiting loop looks at the clock again. */
	private static final int POLL_MILLISECONDS = 100;

	/** Translates a string of comma-separated authentication methods into an array of authentication methods. */
	public static String[] filterAuthMethods (String methods) {
		if (methods.equals("*")) {
			return allAuthMethods;
		}
		String[] temp = StringUtil.split(methods, ",", true);
		Vector arrayVector = new Vector();
		for (int i=0; i<temp.length; i++) {
			String current = temp[i];
			for (int j=0; j<allAuthMethods.length; j++) {
				if (current.equalsIgnoreCase(allAuthMethods[j])) {
					arrayVector.add(allAuthMethods[j]);
				}
			}
		}
		return (String[]) arrayVector.toArray(new String[] {});
	}

	/** Creates a new instance of the transport client. */
	public XmppConnection(Object owner, Object sessionContext) {
		super(owner, sessionContext);
		//Check if we were given a listener for asynchronous events.
		if (owner instanceof ExportListener) {
			this.listener = (ExportListener) owner;
		}
		//Set the default client charset.
		decoder.setCharset("utf-8");

		plainOutput = new OutputChannel(null, sessionContext);
		plainOutput.setValidate(false);
		secureOutput = new OutputChannel(this, sessionContext);
		secureOutput.setValidate(false);
		//xmlParser has no listener; it is only used to navigate received packets.
		xmlParser = new XmlParser(null, sessionContext);
		xmlParser.setNamespaceAware(false);
		xhtmlParser = new XmlParser(this, sessionContext);
		xhtmlParser.setNamespaceAware(false);

		try {
			initDefaults();
		}
		catch (CryptoException e) {
			//Ignored so that the object can still be created.
		}
	}

	/** Cleans up resources used by this XMPP connection. */
	public void shutdown (boolean graceful) {
		if (plainOutput != null) {
			plainOutput.dispose();
		}
		if (secureOutput != null) {
			secureOutput.dispose();
		}
		if (xmlParser != null) {
			xmlParser.reset();
		}
		if (xhtmlParser != null) {
			xhtmlParser.reset();
		}
		super.shutdown(graceful, true);
	}

	/** Attaches a new owner, using it as the event listener when it is one. */
	public void attachListener (Object newCarrier) {
		if (newCarrier instanceof ExportListener) {
			this.listener = (ExportListener) newCarrier;
		}
		super.attach(newCarrier);
	}

	/** Retrieves the form field with the given name. */
	public ContactInfo getOrCreateFormField (String name, boolean create) throws CryptoException {
		ContactInfo field = (ContactInfo) SyncUtil.get(formFields, name);
		if (field == null && create) {
			field = new ContactInfo(name, "");
			SyncUtil.put(formFields, name, field);
		}
		return field;
	}

	/** Returns the Hashtable of string/ContactInfo pairs that contains the current form fields. */
	public Hashtable getFormFields() {
		return formFields;
	}

	/** The Buddy identity for the current user to authorize to send/receive messages. */
	public String getAuthorizationIdentity() {
		return authorizationIdentity;
	}
	public void setAuthorizationIdentity (String buddy) {
		authorizationIdentity = buddy;
	}

	/** The Buddy identity for the current user. */
	public String getFullJid() {
		String current = jid.name;
		String override = "";
		if (hostOverride.length() > 0) {
			override = hostOverride;
		}
		else if (!domain.equalsIgnoreCase(this.getServer())) {
			override = domain;
		}
		else if (!serverOverride.equalsIgnoreCase(this.getDefaultServer())) {
			override = serverOverride;
		}
		if (override.length() > 0) {
			current += ("@" + override);
		}
		return current;
	}

	/** The name of the User. */
	public String getUserName() {
		return jid.name;
	}
	public void setUserName(String name) throws CryptoException {
		if (isConnected()) {
			throw new CryptoException(602, "Cannot change User while connected.");
		}
		setIdentity(name, this.getHostOverride(), this.getResource());
	}

	/** The name of the domain part of the user's Buddy identity. */
	public String getDomain() {
		if (domain.length() > 0) {
			return domain;
		}
		else {
			return jid.namespace;
		}
	}
	public void setDomain (String domain) throws CryptoException {
		this.domain = (domain != null)? domain : "";
	}

	/** The XMPP server; the default server is used when no server is set. */
	public String getServer() {
		if (serverOverride.length() > 0) {
			return serverOverride;
		}
		else {
			return this.getDefaultServer();
		}
	}
	public void setServer (String server) throws CryptoException {
		serverOverride = (server != null)? server : "";
		isGmail = false;
	}

	/** The domain to use in the full JID, if it differs from the detected one. */
	public String getHostOverride() {
		return hostOverride;
	}
	public void setHostOverride(String hostOverride) throws CryptoException {
		this.hostOverride = (hostOverride != null)? hostOverride : "";
	}

	/** The User's password. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) throws CryptoException {
		this.password = password;
	}

	/** The resource part of the User's identity. */
	public String getResource() {
		return jid.version;
	}
	public void setResource(String resource) throws CryptoException {
		if (isConnected()) {
			throw new CryptoException(602, "Cannot change Resource while connected.");
		}
		setIdentity(this.getUserName(), this.getDomain(), resource);
	}

	/** The agent's name is the resource part of its JID. */
	public void setAgentName(String name) throws CryptoException {
		setResource(name);
	}

	/** Parses out the name, domain and resource portions of a QualifiedName. */
	public QualifiedName parseJid(String jid) {
		return new QualifiedName(jid, this.getDomain());
	}

	/** The Buddy identity for the current user. */
	public String getBareJid() {
		return jid.versioned;
	}

	/**  Directly overrides the current User information. */
	public void setIdentity(String name, String domain, String resource) {
		jid.clear();
		jid.parse(name, domain, resource);
	}

	/** The index of the current presence setting. */
	public int getPresenceIndex() {
		return presenceIndex;
	}
	public void setPresenceByIndex(int newPresence) throws CryptoException {
		setPresence(newPresence, presenceStatuses[newPresence]);
	}

	/** True if generating the current presence automatically, false otherwise. */
	public void setAvailable (boolean available) {
		if (isConnected() && !ignorePresence) {
			if (available) {
				sendXml("<presence/>");
				this.setPresence(presenceIndex, presenceStatus);
			}
			else {
				if (this.available) {
					sendXml("<presence type='unavailable'/>");
				}
			}
		}
		this.available = available;
	}

	/** The current status string. */
	public String getPresenceStatus() {
		return presenceStatus;
	}
	public void setPresenceStatus(String newStatus) throws CryptoException {
		setPresence(presenceIndex, newStatus);
	}

	/** The list of permitted authentication methods. */
	public String getAuthMethodList() {
		if (authMethods == allAuthMethods) {
			return "*";
		}
		else {
			return StringUtil.join(authMethods, ",");
		}
	}
	public void setAuthMethodList(String list) throws CryptoException {
		authMethods = filterAuthMethods(list);
		if (authMethods.length == 0) {
			throw new CryptoException(202,
					"Invalid argument: authentication method list contained no recognizable methods.");
		}
	}

	/** The list for Iq authentication. */
	public String getIqAuthMethodList() {
		return StringUtil.join(iqAuthMethods, ",");
	}
	public void setIqAuthMethodList(String list) throws CryptoException {
		iqAuthMethods = filterAuthMethods(list);
	}

	/** The host to use by default if none is given when connecting. */
	public String getDefaultServer() {
		return this.getRemoteHost();
	}
	public void setServerHost (String defaultServer) throws CryptoException {
		setRemoteHost(defaultServer);
		if (defaultServer.equalsIgnoreCase("talk.google.com") ||
				defaultServer.equalsIgnoreCase("talkx.l.google.com")) {
			this.setServer("gmail.com");
			isGmail = true;
		}
		else if (isGmail) {
			this.setServer("");
			isGmail = false;
		}
	}

	/** The default server port to use when connecting. */
	public int getPort() {
		return this.getRemotePort();
	}
	public void setPort (int port) throws CryptoException {
		setRemotePort(port);
	}

	/** Raw XML that is included in any outgoing messages. */
	public String getExtraXml() {
		return extraXml.toString();
	}
	public void setExtraXml (String xml) {
		synchronized (lock) {
			extraXml.setLength(0);
			extraXml.append(xml == null? "" : xml);
		}
	}

	/** The thread of the current message being sent out. */
	public String getThread() {
		return thread;
	}
	public void setThread(String newThread) {
		synchronized (lock) {
			thread = newThread;
		}
	}

	/** The subject of the current message being sent out. */
	public String getSubject() {
		return subject;
	}
	public void setSubject(String newSubject) {
		synchronized (lock) {
			subject = newSubject;
		}
	}

	/** The type of message being sent out. */
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int newMessageType) {
		synchronized (lock) {
			messageType = newMessageType;
		}
	}

	/** The text body of the current message. */
	public String getBody() {
		return body;
	}
	public void setBody(String newBody) {
		body = newBody;
	}

	/** The HTML body of the current message. */
	public String getHtmlBody() {
		return htmlBody;
	}
	public void setHtmlBody(String newHtmlBody) throws CryptoException {
		if (parseHtml) {
			htmlBodyBuffer = new StringBuffer();
			plainBodyBuffer = new StringBuffer();
			xhtmlParser.input(newHtmlBody);
			htmlBody = htmlBodyBuffer.toString();
			body = plainBodyBuffer.toString();
		}
		else {
			htmlBody = newHtmlBody;
		}
	}

	/** The full XML packet that produced the message event being fired. */
	public String getMessageXml() {
		return messageXml;
	}

	/** Returns the contact match in the roster using the given index, if it exists. */
	public ResourceItem getBuddy (int index) throws CryptoException {
		ensureBuddySlot(index);
		return (ResourceItem) buddyList.elementAt(index);
	}

	/** Sets the contact match in the roster using the given index. */
	private void setBuddy (int index, ResourceItem buddy) throws CryptoException {
		ensureBuddySlot(index);
		buddyList.setElementAt(buddy, index);
	}

	/** Ensures that an item exists in the contact list at the given index. */
	private void ensureBuddySlot(int index) throws CryptoException {
		if (index < 0 || index >= buddyList.size()) {
			throw new CryptoException(202, "Invalid XMPPBuddyIndex.");
		}
		else {
			if (buddyList.elementAt(index) == null) {
				buddyList.setElementAt(new ResourceItem(this), index);
			}
		}
	}

	/** The list of buddies found in a User's friend list. */
	public Vector getBuddies() {
		return buddyList;
	}

	/** The number of items in the friend list/group (buddy list/rosters) for the current user. */
	public int getBuddyCount() {
		return buddyList.size();
	}

	/** Gets or sets a configuration setting by name; unknown settings are passed to the superclass. */
	protected String getConfigValue (ArchiveOption option) throws CryptoException {
		if (option.isNamed("MessageXML")) {
			if (option.isQuery()) {
				return getMessageXml();
			}
		}
		else if (option.isNamed("ParseHTML")) {
			if (option.isQuery()) {
				return "" + parseHtml;
			}
			else {
				parseHtml = option.getBoolean();
			}
		}
		else if (option.isNamed("AuthorizationIdentity")) {
			if (option.isQuery()) {
				return getAuthorizationIdentity();
			}
			else {
				setAuthorizationIdentity(option.getValue());
			}
		}
		else if (option.isNamed("DefaultAuthMethods")) {
			if (option.isQuery()) {
				return getIqAuthMethodList();
			}
			else {
				setIqAuthMethodList(option.getValue());
			}
		}
		else if (option.isNamed("IgnorePresence")) {
			if (option.isQuery()) {
				return "" + ignorePresence; 
			}
			else {
				ignorePresence = option.getBoolean();
			}
		}
		else if (option.isNamed("RetrieveRoster")) {
			if (option.isQuery()) {
				return "" + retrieveRoster;
			}
			else {
				retrieveRoster = option.getBoolean();
			}
		}
		else if (option.isNamed("UseCompression")) {
			if (option.isQuery()) {
				return "" + useCompression;
			}
			else {
				useCompression = option.getBoolean();
			}
		}
		else if (option.isNamed("SendSubscriptionResponse")) {
			if (option.isQuery()) {
				return "" + sendSubscriptionResponse;
			}
			else {
				sendSubscriptionResponse = option.getBoolean();
			}
		}
		else if (option.isNamed("FireAsMessage")) {
			if (option.isQuery()) {
				return fireAsMessageCodes.length() > 0? fireAsMessageCodes.substring(1, fireAsMessageCodes.length()-1) : fireAsMessageCodes; 
			}
			else {
				fireAsMessageCodes = String.valueOf(new StringBuffer(",").append(option.getValue()).append(","));	
			}
		}
		else if (option.isNamed("FacebookAccessToken") || option.isNamed("AccessToken")) {
			if (option.isQuery()) {
				return accessToken;
			}
			else {
				accessToken = option.getValue();
			}
		}
		else if (option.isNamed("FacebookAppId") || option.isNamed("ClientId")) {
			if (option.isQuery()) {
				return appId;
			}
			else {
				appId = option.getValue();
			}
		}
		else if (option.isNamed("EscapeNameAndGroup")) {
			if (option.isQuery()) {
				return "" + escapeNameAndGroup;
			}
			else {
				escapeNameAndGroup = option.getBoolean();
			}
		}
		else {
			return super.getConfigValue(option);
		}
		//Used for void option assignments.
		return "";
	}

	// The timeout is given in seconds; the base counts milliseconds.
	public void setTimeout(int seconds) {
		super.setTimeout(seconds * 1000);
	}

	public int getTimeout() {
		return timeout / 1000;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void openConnection() {
		super.openConnection();
		try {
			socket.setKeepAlive(keepAlive);
		}
		catch (java.io.IOException e) {
			throw new CryptoException(e);
		}
	}

	/** Starts the clock for the reply now awaited. */
	private void startTimeout() {
		timeoutStart = System.currentTimeMillis();
	}

	private void finishOperation() {
		timeoutStart = 0L;
	}

	/** Keeps the error met while reading, for the waiting sender to throw. */
	private void setError(CryptoException e) {
		lastError = e == null ? null : new MessageException(e, e.getCode(), e.getMessage());
	}

	/** Throws the error kept by setError, once. */
	private void throwIfError() throws CryptoException {
		MessageException e = lastError;
		if (e != null) {
			lastError = null;
			throw new CryptoException(e, e.getCode(), e.getMessage());
		}
	}

	private void fireErrorEvent(CryptoException e) {
		notifyError(e.getCode(), e.getMessage());
	}

	private void fireErrorEvent(MessageException e) {
		if (e != null) {
			notifyError(e.getCode(), e.getMessage());
		}
	}

	/**
	 * Reads what the server has sent, waiting at most a moment for it, into the stream reader.
	 * Fails when the connection is gone, when the awaited reply is later than the timeout, or with
	 * the error that reading the stream met.
	 */
	protected void doEvents() throws CryptoException {
		if (!isConnected()) {
			throw new CryptoException(601, "Server disconnected.");
		}
		byte[] buffer = new byte[8192];
		int count;
		try {
			socket.setSoTimeout(POLL_MILLISECONDS);
			count = input.read(buffer);
		}
		catch (java.net.SocketTimeoutException e) {
			count = 0;
		}
		catch (java.io.IOException e) {
			count = -1;
		}
		if (count < 0) {
			super.disconnect(false);
		}
		else if (count > 0) {
			receiveBytes(StringUtil.copyRange(buffer, 0, count), true);
		}
		if (timeoutStart > 0 && timeout > 0 && System.currentTimeMillis() - timeoutStart > timeout) {
			timeoutStart = 0L;
			throw new CryptoException(301, "Timeout while waiting for the server.");
		}
		throwIfError();
	}

	public void onClosed() {
		notifyDisconnect(0, "Disconnected.");
	}

	/** A roster item's groups changed: the roster on the server follows while online. */
	public void itemChanged(ResourceItem item) {
		if (isConnected()) {
			saveBuddy(item);
		}
	}

	// Basic protocol support.
	/**
	 * Establishes a connection with an XMPP server and logs in.
	 * 
	 * @param jid The user name to log in with.
	 * @param password The password that is used to authenticate the user at the server. 
	 */
	public void connect(String jid, String password) throws CryptoException {
		this.jid.namespace = "";
		setUserName(jid);
		this.setPassword(password);
		this.startTimeout();
		try {
			login();
		}
		catch (CryptoException e) {
			logout();
			throw e;
		}
	}

	/** Sets this client so it has all of its default optional settings. */
	private void initDefaults() throws CryptoException {
		// Set default options and parameters.
		setResource("IP*Works! XMPP Agent");
		this.setKeepAlive(true);
		this.setTimeout(20);
		setServerHost("");
		// Secure by default when SSL is available.
		this.setSslStartMode(sslAvailable? 2 : 3);
		this.setPort(sslAvailable && getSslStartMode() == 1? 5223 : 5222);
		this.resetSession();
	}

	/** Resets the state of the current XMPP session so a new one can be started. */
	private void resetSession() throws CryptoException {
		// Reset input parsing.
		secureOutput.reset();
		secureOutput.setBuildDom(false);
		secureOutput.setActive(true);

		plainOutput.reset();
		plainOutput.setBuildDom(false);
		plainOutput.setActive(true);

		xmlParser.reset();
		xmlParser.config("PreserveWhitespace=false");
		xmlParser.setBuildDom(true);

		streamId = "";
		streamVersion = 0;
		needsBind = false;
		needsSession = false;
		tlsAvailable = false;
		mechanismScanDone = false;
		featuresReceived = false;

		packetCounter = 0;
		lastPacketId = "";
		lastStanza = "";
		awaitingReply = false;

		streamOpen = false;
		rootReceived = false;

		offeredSaslMechanisms.setSize(0);
		offeredCompressions.setSize(0);
	}

	public void setOnline (boolean online) {
		if (online) {
			this.login();
		}
		else if (this.isConnected()) {
			super.setConnected(false, true);
		}
	}

	/**
	 * Connects, opens the streams, authenticates and sets up the session,
	 * leaving the user available.
	 */
	public void login() throws CryptoException {
		synchronized (lock) {
			try {
				resetSession();
				this.lastError = null;
				notifyState(2, "Connecting to server.");
				this.setConnected(true, true);
				switch (getSslStartMode()) {
				case 0:
					//For auto-detect, open the SSL tunnel immediately unless on port 5222.
					if (this.getRemotePort() == 5222) {
						break;
					}
				case 1:
					this.startSsl();
					break;
				case 2:
				case 3:
					break;
				}

				notifyState(2, "Opening XML streams.");
				openStream();

				switch (getSslStartMode()) {
				case 0:
					if (this.getRemotePort() != 5222) {
						break;
					}
					//Otherwise, no break!  Auto-detect uses STARTTLS on port 5222.
				case 2:
					//STARTTLS.
					if (!tlsAvailable) {
						throw new CryptoException(606,
								"User requires SSL, but the server does not support it.");
					}
					startTls();
					break;
				case 1:
				case 3:
					//Either enabled explicitly or disabled completely.
					break;
				}

				authenticate();

				if (useCompression && offeredCompressions.size() > 0) {
					enableCompression();
				}

				//Resource Binding.
				if (needsBind) {
					notifyState(2, "Binding resource.");
					bindResource();
				}
				//Session Creation.
				if (needsSession) {
					notifyState(2, "Initiating IM session.");
					startSession();
				}

				// Retrieve roster by default
				if (retrieveRoster) {
					requestRoster();
				}

				// Send out presence to all buddies automatically by default.
				notifyState(2, "Setting status to 'available'.");
				this.setAvailable(true);
				notifyState(2, "Login complete.");
			}
			finally {
				finishOperation();
			}
		}
	}

	/** Logs out, making this user "offline."  Closes both the streams and connection. */
	public void logout() throws CryptoException {
		synchronized (lock) {
			if (streamOpen) {
				if (isConnected()) {
					try {
						startTimeout();
						setAvailable(false);
						closeStream();
					}
					finally {
						super.disconnect(false);
						while (isConnected()) {
							doEvents();
						}
						timeoutStart = 0L;
					}
				}
			}
		}
	}

	/** Sends the initial root code and waits for the server's root response tag. */
	public void openStream() throws CryptoException {
		String xml = "<?xml version='1.0'?><stream:stream "
			+ "to='" + this.getServer() + "'"
			+ " xmlns='jabber:client'"
			+ " xmlns:stream='http://etherx.jabber.org/streams'"
			+ " version='1.0'>";
		sendXml(xml);
		streamOpen = true;
		synchronized (lock) {
			while (!rootReceived || !featuresReceived) {
				doEvents();
			}
		}
	}

	public void closeStream() throws CryptoException {
		if (streamOpen) {
			plainOutput.setActive(false);
			secureOutput.setActive(false);
			sendXml(streamCloseTag);
			streamOpen = false;
			if (compressor != null) {
				compressor.end();
				compressor = null;
			}
		}
	}

	/** Requests the registration fields from the given host, connecting temporarily if offline. */
	public void register(String hostname) throws CryptoException {
		synchronized (lock) {
			boolean tempConnection = !this.isConnected();
			if (tempConnection) {
				resetSession();
				startTimeout();
				setServerHost(hostname);
				setConnected(true, true);
				openStream();
			}
			String requestIq = "<iq type='get' to='" + this.getServer() + "' id='" + nextPacketId() + "'>"
			+ "<query xmlns='jabber:iq:register'/>"
			+ "</iq>";
			try {
				//Send the request to obtain the fields.
				sendExpectingReply(requestIq, "iq", "", false);
			}
			finally {
				if (tempConnection) {
					logout();
				}
			}
		}
	}

	/** Populates the {@link #formFields} field to match the currently given XML. */
	private void parseRegisterFields() throws CryptoException {
		try {
			formFields.clear();
			xmlParser.setXPath("/iq/query");
			int fieldCount = xmlParser.getChildren().size();
			for (int i=1; i<=fieldCount; i++) {
				xmlParser.setXPath("/iq/query/[" + i + "]");
				String fieldName = xmlParser.getNodeName();
				if (!fieldName.equalsIgnoreCase("instructions") && !isQualifiedTag("x", "jabber:x:data")) {
					SyncUtil.put(formFields, fieldName, new ContactInfo(fieldName, xmlParser.getNodeContent()));
				}
			}
		}
		catch (CryptoException e) {
			String message = "XML data is invalid: " + CryptoException.describe(e);
			throw new CryptoException(603, message);
		}
	}

	/** Adds a client-generated field for populating form fields. */
	public void addFormField(String name, String value) throws CryptoException {
		SyncUtil.put(formFields, name, new ContactInfo(name, value));
	}

	/** Updates the current user's registration status with the given hostname. */
	public void updateRegistration(String hostname) throws CryptoException {
		synchronized (lock) {
			//Ensure we have a live connection, and remember if it started as such.
			boolean tempConnection = !this.isConnected();
			if (tempConnection) {
				resetSession();
				startTimeout();
				setServerHost(hostname);
				setConnected(true, true);
				openStream();
			}

			// Make sure we have a username and password field since not all servers send them.
			// If no field was supplied, fill fields with defaults based on current data.
			ContactInfo temp;
			temp = this.getOrCreateFormField("username", true);
			if (temp.getValue().length() == 0) {
				temp.setValue(jid.name);
			}
			temp = this.getOrCreateFormField("password", true);
			if (temp.getValue().length() == 0) {
				temp.setValue(password);
			}

			StringBuffer fields = new StringBuffer();
			for (HashtableEnumerator enumeration = SyncUtil.keys(formFields); enumeration.hasMore();) {							
				String key = (String) enumeration.next();
				ContactInfo field = (ContactInfo) SyncUtil.get(formFields, key);
				if (field.value.length() > 0) {
					fields.append("<" + field.name + ">" + escapeXml(field.value) + "</" + field.name + ">");
				}
			}
			//Send the request to register the current contact with the server.
			String registerIq = "<iq type='set' to='" + this.getServer() + "'"
			+ " id='" + nextPacketId() + "'>"
			+ "<query xmlns='jabber:iq:register'>"
			+ fields.toString() + "</query></iq>";
			try {
				sendExpectingReply(registerIq, "iq", "", false);
			}
			finally {
				if (tempConnection) {
					logout();
				}
			}
		}
	}

	/** Unregisters the current user by removing itself from the server. */
	public void unregister() throws CryptoException {
		sendAndAwaitReply("<iq type='set' id='"	+ nextPacketId() + "'>"
				+ "<query xmlns='jabber:iq:register'>" 
				+ "<remove/>" 
				+ "</query></iq>", streamErrorTags, streamNamespaces, true);
		logout();
	}

	/** Authenticates the user using simple Iq authentication. */
	public void authenticateIq (boolean digest, boolean plainText) throws CryptoException {
		sendTracked("<iq type='get' id='" + nextPacketId() + "'>"
				+ "<query xmlns='jabber:iq:auth'>"
				+ "<username>" + this.getUserName() + "</username>" 
				+ "</query></iq>");
		xmlParser.setXPath("/iq/query/");
		boolean digestAvailable = xmlParser.hasXPath("digest");
		boolean plainTextAvailable = xmlParser.hasXPath("password");
		if (!digestAvailable && !plainTextAvailable) {
			throw new CryptoException(607, 
					"Cannot authenticate using known IQ authentication methods.");
		}
		else if (!plainText && !digestAvailable) {
			throw new CryptoException(607, 
					"Cannot authenticate using digest IQ authentication.");
		}
		else if (!digest && !plainTextAvailable) {
			throw new CryptoException(607, 
					"Cannot authenticate using plaintext IQ authentication.");
		}

		//Fill in the fields the server asked for.
		int childCount = xmlParser.getChildren().size();
		StringBuffer loginIq = new StringBuffer();
		loginIq.append( "<iq type='set' id='" + nextPacketId() + "'>" );
		loginIq.append( "<query xmlns='jabber:iq:auth'>");

		for (int i=1; i<=childCount; i++) {
			xmlParser.setXPath("[" + i + "]");
			if (isTag("resource")) {
				if (this.getResource().length() > 0) {
					loginIq.append( "<resource>" + this.getResource() + "</resource>" );
				}
				else {
					loginIq.append( "<resource/>" );
				}
			}
			else if (isTag("username")) {
				loginIq.append( "<username>" + this.getUserName() + "</username>" );
			}
			else if (isTag("digest") && digest) {
				loginIq.append( "<digest>" + computeDigest() + "</digest>" );
			}
			else if (isTag("password") && !digest) {
				loginIq.append( "<password>" + escapeXml(this.getPassword()) + "</password>" );
			}
			else if (xmlParser.getNodeContent().length() > 0) {
				String fieldName = xmlParser.getNodeName();
				loginIq.append( "<" + fieldName + ">" + xmlParser.getNodeContent() + "</" + fieldName + ">" );
			}
			xmlParser.setXPath("..");
		}
		loginIq.append( "</query>" );
		loginIq.append( "</iq>" );

		sendTracked(loginIq.toString());
	}

	/** Authenticates the user using SASL negotiation. */
	private void authenticateSasl (String saslMethod) throws CryptoException {
		notifyState(2, "Authenticating using " + saslMethod + ".");
		if (saslMethod.equalsIgnoreCase("SASL/PLAIN")) {
			String plainAuth = StringUtil.encodeString(1, new PlainSaslClient().buildMessage(this.getFullJid(), this.getPassword(), this.authorizationIdentity));
			sendAndAwaitReply("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plainAuth
					+ "</auth>", saslSuccessFailureTags, saslSuccessFailureNamespaces, false);
		}
		else if (saslMethod.equalsIgnoreCase("SASL/DIGEST-MD5")) {
			String challengeTag = "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>";
			sendExpectingReply(challengeTag, "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);

			DigestMd5Client client = new DigestMd5Client(); 
			client.setMode(1);
			client.setDigestUri("xmpp/" + this.getServer());

			client.setChallenge(xmlParser.getNodeContent());
			String digestResponse = client.getResponse(this.getUserName(), this.getPassword(), this.authorizationIdentity);
			String responseTag = "<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>";
			responseTag += digestResponse.replaceAll("\r\n", "");
			responseTag += "</response>";

			//If received a failure tag, expect failure below.
			sendAndAwaitReply(responseTag, saslResultTags, saslResultNamespaces, false);

			if (isQualifiedTag("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
				//The server sent its rspauth; acknowledge it with an empty response tag.
				client.setChallenge(xmlParser.getNodeContent());
				serverDigestResponse = client.getServerAuth();
				sendAndAwaitReply("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>", saslSuccessFailureTags, saslSuccessFailureNamespaces, false);
			}
		}
		else if (saslMethod.equalsIgnoreCase("SASL/NTLM")) {
			sendExpectingReply("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='NTLM'/>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);
			while (isQualifiedTag("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
				String bs = authenticationToken("NTLM", this.getUserName(), this.getPassword(), this.getServer(), xmlParser.getNodeContent());
				sendAndAwaitReply("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + bs + "</response>", saslNtlmTags, saslNtlmNamespaces, false);
			}
		}
		else if (saslMethod.equalsIgnoreCase("SASL/GSSAPI")) {
			String gssServer = this.getServicePrincipal();
			if (gssServer == null || gssServer.length() == 0) {
				gssServer = "XMPP/" + this.getRemoteHost();
			}
			String bs = authenticationToken("Kerberos", this.getUserName(), this.getPassword(), gssServer, "");
			sendExpectingReply("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='GSSAPI'>" + bs + "</auth>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);

			if (isQualifiedTag("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
				sendAndAwaitReply("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + "=" + "</response>", saslGssapiTags, saslGssapiNamespaces, false);

				if (isQualifiedTag("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
					String responseStrings = processKerberosToken(xmlParser.getNodeContent(), this.getUserName());
					sendAndAwaitReply("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + responseStrings + "</response>", saslGssapiTags, saslGssapiNamespaces, false);
				}
			}
		}
		else if (saslMethod.equalsIgnoreCase("SASL/X-FACEBOOK-PLATFORM")) {
			//Initial exchange.
			sendExpectingReply("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='X-FACEBOOK-PLATFORM'/>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl", false);
			//Take the server-provided query and append the token and application id.
			FacebookUrlBuilder query = new FacebookUrlBuilder();
			query.load(StringUtil.decode(1, xmlParser.getNodeContent()));
			query.setSeparator('&');
			query.appendChar('&');
			query.appendText("access_token=");
			query.appendText(StringUtil.encodeData(3, accessToken));
			query.appendChar('&');
			query.appendText("api_key=");
			query.appendText(StringUtil.encodeData(3, appId));
			sendAndAwaitReply("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
					+ StringUtil.encodeData(1, query.getValue()) + "</response>", saslSuccessFailureTags, saslSuccessFailureNamespaces, false);
		}
		else if (saslMethod.equalsIgnoreCase("SASL/X-MESSENGER-OAUTH2")) {
			sendAndAwaitReply("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-MESSENGER-OAUTH2\">" + accessToken	+ "</auth>", saslSuccessFailureTags, saslSuccessFailureNamespaces, false);
		}
		else if (saslMethod.equalsIgnoreCase("SASL/EXTERNAL")) {
			sendAndAwaitReply("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='EXTERNAL'>"
					+ StringUtil.encodeString(1, this.getFullJid()) + "</auth>", saslSuccessFailureTags, saslSuccessFailureNamespaces, false);
		}

		if (isQualifiedTag("failure", "urn:ietf:params:xml:ns:xmpp-sasl")) {
			throw new CryptoException(607, "SASL authentication failed.");
		}
		else if (isQualifiedTag("success", "urn:ietf:params:xml:ns:xmpp-sasl")) {
			notifyState(2, "SASL authentication succeeded. Reopening XML streams.");
			this.resetSession();
			openStream();
		}
		else {
			throw new CryptoException(604, "Invalid server response during SASL authentication.");
		}
	}

	/** Authenticates with the first method of the authMethods list that the server offers, falling back to Iq authentication. */
	private void authenticate() throws CryptoException {
		//Try to authenticate with one of the optimal mechanisms from AuthMethods.
		for (int i=0; i<authMethods.length; i++) {
			for (int j=0; j<offeredSaslMechanisms.size(); j++) {
				if (StringUtil.textEquals(authMethods[i], (String) offeredSaslMechanisms.elementAt(j))) {
					if (StringUtil.textEquals(authMethods[i], "SASL/DIGEST-MD5")
							|| StringUtil.textEquals(authMethods[i], "SASL/PLAIN")
							|| StringUtil.textEquals(authMethods[i], "SASL/NTLM")
							|| StringUtil.textEquals(authMethods[i], "SASL/GSSAPI")
							|| StringUtil.textEquals(authMethods[i], "SASL/X-FACEBOOK-PLATFORM")
							|| StringUtil.textEquals(authMethods[i], "SASL/X-MESSENGER-OAUTH2")
							|| StringUtil.textEquals(authMethods[i], "SASL/EXTERNAL")) {
						this.authenticateSasl(authMethods[i]);
					}
					else if (StringUtil.textEquals(authMethods[i], "AuthIQ/Digest") || StringUtil.textEquals(authMethods[i], "AuthIQ/Plaintext")) {
						this.authenticateIq(StringUtil.textEquals(authMethods[i], "AuthIQ/Digest"), StringUtil.textEquals(authMethods[i], "AuthIQ/Plaintext"));
					}
					return;
				}
			}
		}
		//Failing that, use the alternative means of authentication.
		boolean useDigest = false;
		boolean usePlain = false;
		for (int i=0; i<authMethods.length; i++) {
			if (StringUtil.textEquals(authMethods[i], "AuthIQ/Digest")) {
				useDigest = true;
			}
			else if (StringUtil.textEquals(authMethods[i], "AuthIQ/Plaintext")) {
				usePlain = true;
			}
		}
		if (useDigest || usePlain) {
			this.authenticateIq(useDigest, usePlain);
		}
		else {
			throw new CryptoException(607, "Cannot authenticate using current AuthMethods.");
		}
	}

	/** Performs stream compression negotiation. */
	private void enableCompression() {
		for (int i=0; i<offeredCompressions.size(); i++) {
			if (StringUtil.textEquals("zlib", (String)offeredCompressions.elementAt(i))) {
				sendTracked("<compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>");
				compressor = new ZlibCompressor();
				this.resetSession();
				openStream();
			}
		}
	}

	/** Handles resource binding. */
	public void bindResource () throws CryptoException {
		//<iq type='set' id='bind_1'>  <bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/> </iq>
		String resourceXml = "<iq type='set' id='" + nextPacketId() + "'>";
		String bindXml = "";
		String resource = this.getResource();
		if (resource.length() > 0) {
			bindXml = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
			+ "<resource>" + resource + "</resource>"
			+ "</bind>";
		}
		//Server chooses one.
		else {
			bindXml = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
		}
		sendTracked(
				resourceXml +
				bindXml +
				"</iq>");
	}

	/** Handles the Session negotiation that is applicable in many XMPP server implementations. */
	public void startSession () throws CryptoException {
		sendTracked(
				"<iq type='set' id ='" + nextPacketId() + "'>"
				+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
				+ "</iq>"
		);
	}

	/** Retrieve the friend list (buddy list/roster) for the current user. */
	public void requestRoster() throws CryptoException {
		notifyState(2, "Retrieving roster (buddy list).");
		sendTracked(
				"<iq id='" + nextPacketId() + "' type='get'>"
				+ "<query xmlns='jabber:iq:roster'/>" 
				+ "</iq>"
		);
	}

	/**
	 * Sends the current message to the given recipient and clears the message settings.
	 * 
	 * @param recipient The recipient's XMPP identity (username@domain).
	 * 
	 * @return The id of the message that was sent out.  
	 */
	public String sendMessage(String recipient) throws CryptoException {
		synchronized (lock) {
			boolean tempConnection = !this.isConnected();
			String toString = " to='" + escapeXml(parseJid(recipient).versioned) + "'";
			String fromString = " from='" + getBareJid() + "'";
			String typeString = " type='" + messageTypes[this.messageType] + "'";
			String messageId = "XMPPMessage" + nextMessageId();
			String messageTag = "message";
			String threadTag = "";
			String subjectTag = "";
			String bodyTag = "";
			if (thread.length() > 0) {
				threadTag = "<thread>" + escapeXml(thread) + "</thread>";
			}
			if (subject.length() > 0) {
				subjectTag = "<subject>" + escapeXml(subject) + "</subject>";
			}
			if (body.length() > 0) {
				bodyTag = "<body>" + escapeXml(body) + "</body>";
			}
			else if (htmlBody.length() > 0) {
				//An HTML-only message still carries an empty body.
				bodyTag = "<body/>";
			}
			String fullMessage = "<" + messageTag + toString + fromString + typeString + " id='" + messageId + "'>" 
			+  threadTag + subjectTag + bodyTag + htmlBody + extraXml.toString()
			+ "</message>";
			thread = "";
			subject = "";
			htmlBody = "";
			body = "";
			extraXml.setLength(0);

			if (tempConnection) {
				this.login();
			}
			sendXml(fullMessage);
			if (tempConnection) {
				this.doEvents();
				this.logout();
			}
			return messageId;
		}
	}

	/** Allows sending arbitrary raw XML without interfering with message-related settings. */
	public void sendRaw(String xml) throws CryptoException {
		sendXml(xml);
	}

	/** Sends a presence type='subscribed' signal, followed by a plain presence. */
	public void acceptSubscription(String jid) throws CryptoException {
		String fullName = escapeXml(parseJid(jid).namespaced);
		sendXml("<presence to='" + fullName + "' type='subscribed'/>");
		sendXml("<presence to='" + fullName + "'/>");
	}

	/** Sends an unsubscribed signal to reject a given user's subscription. */
	public void rejectSubscription(String jid) throws CryptoException {
		sendXml("<presence to='" + escapeXml(parseJid(jid).namespaced)
            + "' type='unsubscribed'/>");
	}

	/** Sends a subscription signal to request permission for presence exchange. */
	public void requestSubscription(String jid) throws CryptoException {
		sendXml("<presence to='" + escapeXml(parseJid(jid).namespaced)
            + "' type='subscribe'/>");
	}

	/** Cancels a subscription to the given user's presence. */
	public void unsubscribe(String jid) throws CryptoException {
		sendXml("<presence to='" + escapeXml(parseJid(jid).namespaced)
            + "' type='unsubscribe'/>");
	}

	/** Updates the buddy information, contacting the server to update the Roster for that contact. */
	public void saveBuddy(ResourceItem buddy) throws CryptoException {
		StringBuffer groups = new StringBuffer();
		if (buddy.title.length() > 0) {
			StringTokenizer tok = new StringTokenizer(buddy.title, ",");
			while (tok.hasMoreTokens()) {
				String group = tok.nextToken();
				if (escapeNameAndGroup) {
					group = escapeXml(group);
				}
				groups.append("<group>" + group + "</group>");
			}
		}

		sendTracked(
				"<iq from='" + getBareJid() + "' type='set' id='" + nextPacketId() + "'>"
				+ "<query xmlns='jabber:iq:roster'>"
				+ "<item jid='" + escapeXml(buddy.qualifiedName.namespaced) + "'"
				+ ((buddy.code.length() > 0)? " name='" + (escapeNameAndGroup? escapeXml(buddy.code) : buddy.code) + "'" : "")
				+ ((buddy.comment.length() > 0)? " nickname='" + (escapeNameAndGroup? escapeXml(buddy.comment) : buddy.comment) + "'" : "")
				+ ">"
				+ groups.toString()
				+ "</item>"
				+ "</query>"
				+ "</iq>"
		);
	}

	/** Searches the local, cached list of imported roster items to see if the given jid can be found. */
	private ResourceItem findBuddy (QualifiedName jid) throws CryptoException {
		for (int i=0; i<this.getBuddyCount(); i++) {
			if (this.getBuddy(i).equals(jid)) {
				return this.getBuddy(i);
			}
		}
		return null;
	}

	/** Adds a jid to one or more groups. */
	public void addBuddyToGroups(String jid, String realName, String groups) throws CryptoException {
		//Parse out the jid name, and see if the buddy list contains it.
		QualifiedName qn = parseJid(jid);
		ResourceItem item = findBuddy(qn);
		if (item == null) {
			item = new ResourceItem(this);
			item.qualifiedName = qn;
			item.code = realName;
		}

		//Add the groups that don't match already.
		String[] oldGroups = StringUtil.tokenize(item.getTitle(), ",");
		String[] newGroups = StringUtil.tokenize(groups, ",");
		Vector nonMatchingGroups  = new Vector();
		for (int i=0; i<oldGroups.length; i++) {
			if (nonMatchingGroups.indexOf(oldGroups[i]) < 0) {
				nonMatchingGroups.add(oldGroups[i]);
			}
		}
		for (int i=0; i<newGroups.length; i++) {
			if (nonMatchingGroups.indexOf(newGroups[i]) < 0) {
				nonMatchingGroups.add(newGroups[i]);
			}
		}
		item.title = StringUtil.join( (String[]) nonMatchingGroups.toArray(new String[] {}), ",");

		saveBuddy(item);
	}

	/** Removes a jid from one or more groups, or from the roster when no groups are given. */
	public void removeBuddyFromGroups(String jid, String realName, String groups) throws CryptoException {
		//Parse out the jid name, and see if the buddy list contains it.
		QualifiedName qn = parseJid(jid);
		ResourceItem item = findBuddy(qn);
		if (item == null) {
			return;
		}

		//Remove the groups that match.
		if (groups == null || groups.length() == 0) {
			sendTracked(
					"<iq from ='" + getBareJid() + "' type='set' id='" + nextPacketId() + "'>"
					+ "<query xmlns='jabber:iq:roster'>"
					+ "<item jid='" + escapeXml(qn.namespaced) + "'"
					+ " subscription='remove'/>"
					+ "</query>"
					+ "</iq>"
			);
		}
		else {
			String[] oldGroups = StringUtil.tokenize(item.getTitle(), ",");
			String[] newGroups = StringUtil.tokenize(groups, ",");
			Vector nonMatchingGroups  = new Vector();
			for (int i=0; i<oldGroups.length; i++) {
				if (nonMatchingGroups.indexOf(oldGroups[i]) < 0) {
					nonMatchingGroups.add(oldGroups[i]);
				}
			}
			for (int i=0; i<newGroups.length; i++) {
				nonMatchingGroups.remove(newGroups[i]);
			}
			item.title = StringUtil.join( (String[]) nonMatchingGroups.toArray(new String[] {}), ",");

			saveBuddy(item);
		}
	}

	/** Changes the registered password of the current user. */
	public void setRegistrationPassword(String newPassword) {
		sendTracked(
				"<iq from='" + this.getBareJid() + "' type='set' id='" + nextPacketId() + "'>"
				+ "<query xmlns='jabber:iq:register'>"
				+ "<username>" + jid.name + "</username>"
				+ "<password>" + newPassword + "</password>"
				+ "</query>"
				+ "</iq>"
		);
	}

	/** Sets the presence index and status string, sending them when connected. */
	public void setPresence(int presenceValue, String description) throws CryptoException {
		this.presenceIndex = presenceValue;
		this.presenceStatus = description;
		if (this.isConnected()) {
			sendPresenceUpdate();
		}
	}

	/** Causes the server to query a buddy for updated presence, so that the current user will automatically receive an update. */
	public void probePresence(String jid) throws CryptoException {
		sendXml("<presence type='probe' to='"
				+ escapeXml(parseJid(jid).versioned)
				+ "'/>"
		);
	}

	/** Marks the next packet as tracked, awaiting a reply with one of the given roots. */
	private void setExpectedReplies (String[] rootTagList, String[] rootNamespaces) {
		this.expectedReplyTags = rootTagList;
		this.expectedReplyNamespaces = rootNamespaces;
		awaitingReply = true;
		startTimeout();
	}

	/** Checks the current XML document to ensure that a query generated an Iq result. */
	private void checkIqResult() throws CryptoException {
		xmlParser.setXPath("/");
		if (isTag("iq")) {
			String replyType = xmlParser.getAttribute("type");
			if (replyType.equalsIgnoreCase("result")) {
				return;
			}
			else if (replyType.equalsIgnoreCase("error")) {
				handleIqError();
			}
		}
	}

	/** Returns the next packet id, which can identify messages and requests. */
	private String nextPacketId() {
		lastPacketId =
			StringUtil.bytesToString(StringUtil.encodeBytes(8, StringUtil.fromInt(++this.packetCounter)));
		return lastPacketId;
	}

	/** Returns the next message id. */
	private String nextMessageId() {
		lastPacketId =
			StringUtil.bytesToString(StringUtil.encodeBytes(8, StringUtil.fromInt(++this.messageCounter)));
		return lastPacketId;
	}

	/** Sends a command, expecting a reply. */
	private void sendExpectingReply (String command, String expectedTag, String expectedNamespace, boolean forced) throws CryptoException {
		sendAndAwaitReply(command, new String[] { expectedTag } , new String[] { expectedNamespace }, forced);
	}

	/** Sends a command that expects a reply. */
	private void sendAndAwaitReply (String command, String[] expectedTagList, String[] expectedNamespaces, boolean ignoreInputErrors) throws CryptoException {
		synchronized (lock) {
			//Get the input listener ready, send the command,
			//then wait until the reply is received or the connection drops.
			setExpectedReplies(expectedTagList, expectedNamespaces);
			sendXml(command);
			while (awaitingReply && isConnected()) {
				doEvents();
			}
		}

		//If the connection dropped, report the error the server sent, if any.
		if (!isConnected() && expectedTagList != streamErrorTags && expectedNamespaces != streamNamespaces) {
			xmlParser.setXPath("/");
			if (isTag("stream:error")) {
				handleStreamError(true);
			}
			else {
				//Check the last received Iq packet for an error.
				checkIqResult();
			}
			if (!ignoreInputErrors) {
				throw new CryptoException(601, "Server disconnected.");
			}
			else {
				this.resetSession();
			}
		}

		timeoutStart = 0L;
	}

	private void sendTracked(String command) throws CryptoException {
		sendAndAwaitReply(command, NO_STRINGS, NO_STRINGS, false);
	}

	/** Sends a command that does NOT expect a reply. */
	private void sendXml(String command) throws CryptoException {
		throwIfError();
		synchronized (lock) {
			try {
				plainOutput.input(command);
			}
			finally {
				plainOutput.reset();
			}
			if (isConnected()) {
				notifyState(0, command);
				lastStanza = "";
				if (compressor != null) {
					send(compressor.compress(decoder.encodeText(command)));
				}
				else { 
					send(decoder.encodeText(command));
				}
			}
		}
	}

	/** Sends the current presence index and status. */
	private void sendPresenceUpdate() throws CryptoException {
		sendXml("<presence>"
				+ "<show>" + presenceCodes[presenceIndex] + "</show>"
				+ "<status>" + escapeXml(presenceStatus) + "</status>"
				+ "</presence>"
		);
	}

	/** Handles errors that occur in the XMPP stream, which can also be configured to throw exceptions. */
	private void handleStreamError(boolean throwException) {
		int errorCode = 600;
		String readableError = "XMPP protocol error.";
		xmlParser.setXPath("/");
		if (xmlParser.getChildren().size() > 0) {
			xmlParser.setXPath("[1]");
			readableError = xmlParser.getNodeName();
			xmlParser.setXPath("..");
		}
		if (xmlParser.hasXPath("str:text")) {
			xmlParser.setXPath("str:text");
			readableError = (readableError.length() > 0? readableError + ": " : "") + xmlParser.getNodeContent();
			xmlParser.setXPath("..");
		}

		this.setError(new CryptoException(errorCode, readableError));
		this.fireErrorEvent(lastError);
		if (throwException) {
			this.throwIfError();
		}
	}

	/** Handles Iq errors by kicking off an exception. */
	private void handleIqError () throws CryptoException {
		parseError(true);
	}

	/** Assumes an error is currently in the XML stream, and handles it if possible. */
	private void parseError (boolean throwException) throws CryptoException {
		String error = "XMPP protocol error";
		CryptoException resultException = null;
		try {
			xmlParser.setXPath("error");
			String code = xmlParser.getAttribute("code");
			if (code.length() > 0) {
				error += " (" + code + ")" ;
			}
			if (xmlParser.hasXPath("text")) {
				xmlParser.setXPath("text");
			}
			String readableError = xmlParser.getNodeContent();
			if (readableError.length() > 0) {
				error += ": " + readableError;
			}
			else {
				error += ".";
			}
			resultException = new CryptoException(600, error);
		}
		catch (CryptoException e) {
			String message = "XML data is invalid: " + CryptoException.describe(e);
			resultException = new CryptoException(e, 603, message);
		}

		if (throwException) {
			throw resultException;
		}
		else {
			this.fireErrorEvent(resultException);
		}
	}

	/** Handles features including things like mechanism negotiation. */
	private void handleFeatures() throws CryptoException {
		if (streamVersion >= 1) {
			for (int i=1; i<=xmlParser.getChildren().size(); i++) {
				xmlParser.setXPath("[" + i + "]");
				if (isQualifiedTag("mechanisms", "urn:ietf:params:xml:ns:xmpp-sasl")) {
					for (int j=1; j<=xmlParser.getChildren().size() && !mechanismScanDone; j++) {
						xmlParser.setXPath("mechanism[" + j + "]");
						offeredSaslMechanisms.add("SASL/" + xmlParser.getNodeContent());
						xmlParser.setXPath("..");
					}
				}
				else if (isQualifiedTag("auth", "jabber:iq:auth")) {
					//Insert compatibility authentication methods into the offered list.
					offeredSaslMechanisms.add("AuthIQ/Plaintext");
					offeredSaslMechanisms.add("AuthIQ/Digest");
				}
				else if (isQualifiedTag("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
					//Hold off on Resource Binding.
					this.needsBind = true;
				}
				else if (isQualifiedTag("session", "urn:ietf:params:xml:ns:xmpp-session")) {
					//Hold off on Session Creation.
					this.needsSession = true;
				}
				else if (isQualifiedTag("starttls", "urn:ietf:params:xml:ns:xmpp-tls")) {
					if (xmlParser.hasXPath("required")) {
						if (!sslAvailable) {
							throw new CryptoException(605,
							"TLS required but component is operating in plaintext mode.");
						}
						//A server that requires TLS cannot be used with SSL disabled.
						if (this.getSslStartMode() == 3) {
							throw new CryptoException(605,
							"TLS required but SSL has been disabled.");
						}
					}
					if (sslAvailable && this.getSslStartMode() != 3) {
						this.tlsAvailable = true;
					}
				}
				else if (isQualifiedTag("compression", "http://jabber.org/features/compress")) {
					for (int j=1; j<=xmlParser.getChildren().size(); j++) {
						xmlParser.setXPath("method[" + j + "]");
						offeredCompressions.add(xmlParser.getNodeContent());
						xmlParser.setXPath("..");
					}
				}
				xmlParser.setXPath("..");
			}
		}

		this.featuresReceived = true;
	}

	/** The selected element's name with its prefix, as in "stream:features"; the parser gives the local name alone. */
	private String qualifiedNodeName() {
		String prefix = xmlParser.getNodePrefix();
		return prefix.length() > 0 ? prefix + ":" + xmlParser.getNodeName() : xmlParser.getNodeName();
	}

	/** A compact method of determining whether the current XML element has the given tag. */
	private boolean isTag (String tagMatch) throws CryptoException {
		return isQualifiedTag(tagMatch, "");
	}

	/** A compact method of determining whether the current XML element has the requested namespace and tag. */
	private boolean isQualifiedTag (String tagMatch, String namespaceMatch) throws CryptoException {
		if (namespaceMatch.length() > 0) {
			if (!xmlParser.getNodeNamespace().equals(namespaceMatch)) {
				return false;
			}
		}
		return qualifiedNodeName().equals(tagMatch);
	}

	/** Upgrades the connection with STARTTLS and reopens the streams. */
	private void startTls() throws CryptoException {
		sendExpectingReply("<starttls xmlns='" + "urn:ietf:params:xml:ns:xmpp-tls'/>", "proceed",
				"urn:ietf:params:xml:ns:xmpp-tls", false);
		this.notifyState(2, "Starting TLS negotiation.");
		startSsl();
		notifyState(2, "TLS negotiation succeeded. Reopening XML streams.");
		this.resetSession();
		openStream();
	}

	void prepareInput() {
		inputState = 3;
	}

	/** Handles changes in presence. */
	private void handlePresence() throws CryptoException {
		String from = xmlParser.getAttribute("from");
		xmlParser.getAttribute("to");
		String type = xmlParser.getAttribute("type");
		if (type.equalsIgnoreCase("error")) {
			parseError(false);
		}
		else if (type.equalsIgnoreCase("subscribe") && sendSubscriptionResponse) {
			boolean[] accept = new boolean[] { false };
			notifySubscriptionRequest(from, accept);
			if (accept[0]) {
				acceptSubscription(from);
			}
			else {
				rejectSubscription(from);
			}
		}
		else {
			int presenceIndex = (type.length() > 0? 0 : 1);
			String statusToken = "";
			int childCount = xmlParser.getChildren().size();
			String name;
			for (int i = 1; i<=childCount; i++) {
				xmlParser.setXPath("[" + i + "]");
				name = xmlParser.getNodeName();
				if (name.equalsIgnoreCase("show")) {
					String presenceCode = xmlParser.getNodeContent();
					for (int j = 0; j<presenceCodes.length; j++) {
						if (presenceCode.equalsIgnoreCase(presenceCodes[j])) {
							presenceIndex = j;
							//An explicit status element takes priority.
							if (statusToken.length() == 0) {
								statusToken = presenceStatuses[j];
							}
						}
					}
				}
				else if (name.equalsIgnoreCase("status")) {
					statusToken = xmlParser.getNodeContent();
				}
				xmlParser.setXPath("..");			
			}
			//Fall back to the default text of the presence code.
			if (statusToken.length() == 0) {
				statusToken = presenceStatuses[presenceIndex];
			}
			notifyPresenceChanged(from, presenceIndex, statusToken);
		}
	}

	/** Handles messages, reading their child tags and firing them to the listener. */
	private void handleMessage() throws CryptoException {
		String from = xmlParser.getAttribute("from");
		xmlParser.getAttribute("to");
		String msgId = xmlParser.getAttribute("id");

		String type = xmlParser.getAttribute("type");
		int typeCode = 0;
		for (int i = 0; i<messageTypes.length; i++) {
			if (type.equalsIgnoreCase(messageTypes[i])) {
				typeCode = i;
				break;
			}
		}

		String fireErrorCode = "";
		if (typeCode == 4) {
			xmlParser.setXPath("error");
			int errorCode = 700;
			try {
				errorCode = Integer.parseInt(xmlParser.getAttribute("code"));
			}
			catch (NumberFormatException nfe) {
				//Keeps the default error code.
			}
			notifyInfo(errorCode, xmlParser.getNodeValue());
			fireErrorCode = "," + errorCode + ","; 
		}

		if (typeCode != 4 || (fireErrorCode.length() > 0 && fireAsMessageCodes.indexOf(fireErrorCode) >= 0)) {
			String subject = "";
			String thread = "";
			String body = "";
			String html = "";
			StringBuffer extraXml = new StringBuffer();

			int childCount = xmlParser.getChildren().size();
			String name;
			for (int i=1; i<=childCount; i++) {
				xmlParser.setXPath("/message/[" + i + "]");
				name = xmlParser.getNodeName();
				if (name.equalsIgnoreCase("body")) {
					body = xmlParser.getNodeContent();
				}
				else if (name.equalsIgnoreCase("thread")) {
					thread = xmlParser.getNodeContent();
				}
				else if (name.equalsIgnoreCase("html")) {
					html = xmlParser.getSelectedValue();
				}
				else if (name.equalsIgnoreCase("subject")) {
					subject = xmlParser.getNodeContent();
				}
				else {
					extraXml.append(xmlParser.getSelectedValue());
				}
			}

			synchronized (lock) {
				messageXml = lastStanza;
				notifyMessage(msgId, from, typeCode, subject, thread, body,
						html, extraXml.toString());
				messageXml = "";
			}
		}
	}

	/** Handles the various types of Iq content (i.e. roster, sessions, and registration). */
	private void handleIq() throws CryptoException {
		String msgId = "";
		String msgType = "";
		String msgId2 = xmlParser.getAttribute("id");
		String msgType2 = xmlParser.getAttribute("type");
		boolean[] handled = new boolean[] { false };
		notifyAuthorizationRequest(lastStanza, msgId2, msgType2, handled);
		if (!handled[0]) {
			if (msgType2.equalsIgnoreCase("error")) {
				handleIqError();
			}
			else {
				try {
					if (xmlParser.getChildren().size() > 0) {
						xmlParser.setXPath("[1]");
						if (isQualifiedTag("query", "jabber:iq:roster")) {
							handleRoster(msgType2);
						}
						else if (isQualifiedTag("query", "jabber:iq:register")) {
							parseRegisterFields();
						}
						else if (isQualifiedTag("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
							xmlParser.setXPath("jid");
							String boundJid = xmlParser.getNodeContent();
							setIdentity(boundJid, "", "");
						}
					}
				}
				catch (Exception bogusResponse) {
					//Only if the IQ type is 'set' do we bother responding.
					if (msgType2.equalsIgnoreCase("set") && msgId2.length() > 0) {
						sendXml("<iq from='" + getBareJid() + "'"
								+ " to='" + this.getServer() + "'"
								+ " id='" + escapeXml(msgId2) + "' type='error'/>");
					}
					return;
				}

				// Results need no reply; sets with an id are acknowledged.
				if (msgType2.equalsIgnoreCase("result")) {
					return;
				}
				else if (msgType2.equalsIgnoreCase("set") && msgId2.length() > 0) {
					sendXml("<iq from='" + getBareJid() + "'"
							+ " to='" + this.getServer() + "'"
							+ " id='" + escapeXml(msgId2) + "' type='result'/>");
				}
			}
		}
	}

	/** Handles roster queries and roster pushes. */
	private void handleRoster(String msgType2) throws CryptoException {
		int bCount = xmlParser.getChildren().size();
		if (msgType2.equalsIgnoreCase("result")) {
			buddyList.clear();
		}
		for (int i=0; i<bCount; i++) {
			ResourceItem newBuddy = this.parseBuddy(i);
			if (msgType2.equalsIgnoreCase("result")) {
				buddyList.add(newBuddy);
			}
			else if (msgType2.equalsIgnoreCase("set")) {
				applyRosterItem(newBuddy);
			}
		}
		notifyRosterChanged();
	}

	/** Parses a roster item based on the XML document state. */
	private ResourceItem parseBuddy (int j) throws CryptoException {
		ResourceItem curItem = new ResourceItem(this);
		xmlParser.setXPath("[" + (j+1) + "]");
		if (isTag("item")) {
			curItem.qualifiedName = parseJid(xmlParser.getAttribute("jid"));
			curItem.code = xmlParser.getAttribute("name");
			curItem.label = xmlParser.getAttribute("ask");
			curItem.comment = xmlParser.getAttribute("nickname");
			String sub = xmlParser.getAttribute("subscription");
			for (int i=0; i<subscriptionTypes.length; i++) {
				if (sub.equalsIgnoreCase(subscriptionTypes[i])) {
					curItem.level = i;
				}
			}
			int cLen = xmlParser.getChildren().size();
			for (int i=1; i<=cLen; i++) {
				xmlParser.setXPath("[" + i + "]");
				if (isTag("group")) {
					curItem.title += (i>1? "," : "") + xmlParser.getNodeContent();
				}
				else {
					String message = "XML data is invalid: expected \"group\" tag but found \""
						+ xmlParser.getNodeName() + "\".";
					throw new CryptoException(603, message);
				}
				xmlParser.setXPath("..");
			}
		}
		else {
			String message = "XML data is invalid: expected \"item\" tag but found \""
				+ xmlParser.getNodeName() + "\".";
			throw new CryptoException(603, message);
		}
		xmlParser.setXPath("..");

		return curItem;
	}

	/** Applies a roster item to an item in the list of buddies, or removes it. */
	private void applyRosterItem (ResourceItem newBuddy) throws CryptoException {
		int i = 0;
		while (i < getBuddyCount() && !getBuddy(i).equals(newBuddy)) {
			i++;
		}
		if (newBuddy.level != 4) {
			if (i == getBuddyCount()) {
				buddyList.add(new ResourceItem(this));
			}
			setBuddy(i, newBuddy);
			notifyBuddyChanged(i);
		}
		else if (i != buddyList.size()) {
			setBuddy(i, newBuddy);
			notifyBuddyChanged(i);
			buddyList.removeElementAt(i);
		}
	}

	/** Returns the digest of the stream id and password used by Iq digest authentication. */
	private String computeDigest() throws CryptoException {
		return StringUtil.bytesToString(StringUtil.encodeBytes(8, 
				StringUtil.encodeBytes(7, StringUtil.toBytes(streamId + password))));
	}

	/** Triggered for raw data received in the XMPP session; decompresses it when compression is enabled. */
	public void receiveBytes (byte[] data, boolean complete) {
		try {
			//Decompress incoming bytes if applicable.
			if (compressor != null) {
				data = compressor.decompress(data);
			}
			//Feed the data into the stream parser for processing.
			secureOutput.input(decoder.decodeBytes(data));
		}
		catch (CryptoException e) {
			setError(e);
		}
	}

	/** Triggered by the underlying XML parser upon receiving the root component of an XMPP stream. */
	public void handleStreamOpen(String name) {
		notifyState(1, name);
		//Cache stream ID.
		this.streamId = secureOutput.getAttribute("id");
		// If version is 1.0, stream features are sent.
		// Otherwise, set mechanisms by hand to pre-1.0 compatible forms.
		if (secureOutput.getAttribute("version").equals("1.0")) {
			this.streamVersion = 1;
		}
		else {
			this.offeredSaslMechanisms.add("AuthIQ/Plaintext");
			this.offeredSaslMechanisms.add("AuthIQ/Digest");
			this.featuresReceived = true;
		}
		this.rootReceived = true;
	}

	/** Triggered by the underlying XML parser upon receiving the end of an XMPP stream. */
	public void handleStreamClose(String name) {
		notifyState(1, name);
		closeStream();
	}

	/** Handles data found by the underlying XML parser, and processes it based on the XMPP protocol. */
	public void handleXml(String xml) {
		lastStanza = xml;
		notifyState(1, xml);
		xmlParser.parse(xml, true);
		String name = qualifiedNodeName();
		String fullTag = xmlParser.getParentNodeName();
		String namespace = xmlParser.getNodeNamespace();

		// While awaiting a reply, decide whether this packet is that reply:
		// either it matches an expected tag and namespace, or it is the Iq result
		// for the last packet id.
		boolean reply = false;
		if (awaitingReply) {
			if ((expectedReplyTags != null && expectedReplyTags.length > 0) ||
				(expectedReplyNamespaces != null && expectedReplyNamespaces.length > 0)) {
				for (int i=0; i<expectedReplyNamespaces.length && !reply; i++) {
					if (namespace.equalsIgnoreCase(expectedReplyNamespaces[i])) {
						reply = name.equalsIgnoreCase(expectedReplyTags[i]);
					}
				}
			}
			else {
				//Otherwise, check for an Iq type 'result' with the correct packet reply id.
				xmlParser.setXPath("/");
				if (isTag("iq")) {
					String replyId = xmlParser.getAttribute("id");
					String replyType = xmlParser.getAttribute("type");
					reply = replyId.equalsIgnoreCase(lastPacketId) &&
					    replyType.equalsIgnoreCase("result");
				}
				else {
					reply = true;
				}
			}
		}

		try {
			if (name.equalsIgnoreCase("stream:features")) {
				handleFeatures();
			}
			else if (name.equalsIgnoreCase("presence")) {
				handlePresence();
			}
			else if (name.equalsIgnoreCase("message")) {
				handleMessage();
			}
			else if (name.equalsIgnoreCase("iq")) {
				handleIq();
			}
			else if (name.equalsIgnoreCase("stream:error") && !reply) {
				handleStreamError(false);
			}
			else if (fullTag.equalsIgnoreCase("stream:stream")) {
				String errorMsg = "XML data is invalid: encountered unknown root element tag \""
					+ xmlParser.getNodeName() + "\".";
				this.setError(new CryptoException(603, errorMsg));
			}
		}
		catch (CryptoException e) {
			//A tracked reply hands the error to the waiting sender; otherwise it is fired as an event.
			if (reply) {
				this.setError(e);
			}
			else {
				this.fireErrorEvent(e);
			}
		}

		if (awaitingReply && reply) {
			expectedReplyNamespaces = null;
			expectedReplyTags = null;
			awaitingReply = false;
		}
		SyncUtil.wakeUp(lock);
	}

	// Settings and actions of the agent component built on this connection.
	/** The proxy the agent connects through; the agent keeps some of its settings in it too. */
	private FirewallSettings connectionSettings = new FirewallSettings();
	private String sslKeystore = "";
	private String sslPassword = "";
	private int maxRetries = 0;
	/** Seconds between two attempts of reconnect. */
	private int retryInterval = 0;
	/** Seconds of silence after which sync sends a whitespace keep-alive; 0 sends none. */
	private int heartbeat = 0;
	private long lastHeartbeat = 0L;
	/** Group and name given to contacts added without their own. */
	private String rosterGroup = "";
	private String rosterName = "";
	private Hashtable rosterEntries = new Hashtable();
	/** The nickname used in the multi-user chat rooms (XEP-0045); the user name when empty. */
	private String nickname = "";
	/** The rooms to join, each with the nickname it was joined under. */
	private Hashtable rooms = new Hashtable();

	public boolean isOnline() { return isConnected() && streamOpen; }
	public void setAutoRefresh(boolean autoRefresh) { retrieveRoster = autoRefresh; }
	public FirewallSettings getConnectionSettings() { return connectionSettings; }
	public String getProxyHost() { return connectionSettings.getHost(); }
	public void setProxyHost(String host) { connectionSettings.setHost(host); }
	public String getProxyUser() { return connectionSettings.getUser(); }
	public void setProxyUser(String user) { connectionSettings.setUser(user); }
	public String getProxyPassword() { return connectionSettings.getPassword(); }
	public void setProxyPassword(String password) { connectionSettings.setPassword(password); }
	public String getSslKeystore() { return sslKeystore; }
	public void setSslKeystore(String keystore) { sslKeystore = keystore; }
	public String getSslPassword() { return sslPassword; }
	public void setSslPassword(String password) { sslPassword = password; }
	public int getMaxRetries() { return maxRetries; }
	public void setMaxRetries(int retries) { maxRetries = retries; }
	public int getRetryInterval() { return retryInterval; }
	public void setRetryInterval(int seconds) { retryInterval = seconds; }
	public int getHeartbeat() { return heartbeat; }
	public void setHeartbeat(int seconds) { heartbeat = seconds; }
	public String getRosterGroup() { return rosterGroup; }
	public void setRosterGroup(String group) { rosterGroup = group; }
	public String getRosterName() { return rosterName; }
	public void setRosterName(String name) { rosterName = name; }
	public Hashtable getRosterEntries() { return rosterEntries; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }

	/** The empty list stands for every method. */
	public String getAuthMechanism() {
		return getAuthMethodList();
	}
	public void setAuthMechanism(String methods) throws CryptoException {
		setAuthMethodList(methods.length() == 0 ? "*" : methods);
	}

	/** Connects through the given proxy settings and logs in. */
	public void connect(FirewallSettings settings) throws CryptoException {
		connectionSettings = settings;
		setFirewall(settings);
		login();
	}

	/** Logs in again, trying up to maxRetries more times, retryInterval seconds apart. */
	public void reconnect() throws CryptoException {
		for (int attempt = 0; ; attempt++) {
			try {
				if (isConnected()) {
					logout();
				}
				login();
				return;
			}
			catch (CryptoException e) {
				if (attempt >= maxRetries) {
					throw e;
				}
				SyncUtil.waitOn(lock, retryInterval * 1000L);
			}
		}
	}

	/** Logs out and drops the connection, whatever state the stream is in. */
	public void disconnectAll() throws CryptoException {
		try {
			logout();
		}
		finally {
			if (isConnected()) {
				super.disconnect(true);
			}
		}
	}

	/** Handles what the server has sent meanwhile, keeping the connection alive on the heartbeat. */
	public void sync() throws CryptoException {
		synchronized (lock) {
			long now = System.currentTimeMillis();
			if (heartbeat > 0 && now - lastHeartbeat >= heartbeat * 1000L) {
				send(decoder.encodeText(" "));
				lastHeartbeat = now;
			}
			doEvents();
		}
	}

	public void sendMessage(String recipient, String subject, String body) throws CryptoException {
		setSubject(subject);
		setBody(body);
		sendMessage(recipient);
	}

	/** Sends the same message to each of the comma-separated participants. */
	public void sendGroupMessage(String participants, String subject, String body) throws CryptoException {
		String[] recipients = StringUtil.tokenize(participants, ",");
		for (int i = 0; i < recipients.length; i++) {
			sendMessage(recipients[i].trim(), subject, body);
		}
	}

	/** Sends the XML as it is, or inside a message to the given recipient. */
	public void sendRawXml(String xml, String to) throws CryptoException {
		if (to == null || to.length() == 0) {
			sendRaw(xml);
		}
		else {
			setExtraXml(xml);
			sendMessage(to);
		}
	}

	/** Adds a contact to the roster, in the roster group, and asks for its presence. */
	public void addContact(String jid, String name) throws CryptoException {
		addBuddyToGroups(jid, name.length() > 0 ? name : rosterName, rosterGroup);
		requestSubscription(jid);
	}

	/** The roster name of the contact, "" when it is not on the roster. */
	public String getRosterValue(String jid) throws CryptoException {
		ResourceItem item = findBuddy(parseJid(jid));
		return item == null ? "" : item.code;
	}

	/** Adds a room to those joinRooms enters. */
	public void setRoomName(String room) {
		SyncUtil.put(rooms, room, nickname);
	}

	/** The nickname held in the room, "" for a room not listed. */
	public String getRoomValue(String room) {
		String held = (String) SyncUtil.get(rooms, room);
		return held == null ? "" : held;
	}

	private String roomJid(String room) {
		String held = getRoomValue(room);
		return escapeXml(room + "/" + (held.length() > 0 ? held : getUserName()));
	}

	public void joinRooms() throws CryptoException {
		for (HashtableEnumerator names = SyncUtil.keys(rooms); names.hasMore();) {
			sendXml("<presence to='" + roomJid((String) names.next()) + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
		}
	}

	public void leaveRoom(String room) throws CryptoException {
		sendXml("<presence to='" + roomJid(room) + "' type='unavailable'/>");
	}

	/** Leaves the room while online and takes it off the list. */
	public void removeRoom(String room) throws CryptoException {
		if (isOnline()) {
			leaveRoom(room);
		}
		rooms.remove(room);
	}

	/** Notifies the listener that a buddy in the roster has changed. */
	public void notifyBuddyChanged(int buddyIndex) {
		if (listener != null) {
			listener.fireBuddyUpdate(buddyIndex);
		}
	}

	/** Notifies the listener of a chat event. */
	public void notifyChatEvent(String groupChat, int chatEvent, String from, String status) {
		if (listener != null) {
			listener.fireChatEvent(groupChat, chatEvent, from);
		}
	}

	/** Notifies the listener that an error has occurred. */
	public void notifyError(int errorCode, String description) {
		if (listener != null) {
			listener.fireError(errorCode, description);
		}
	}

	/** Notifies the listener that the socket has disconnected, releasing the compressor. */
	public void notifyDisconnect(int statusCode, String description) {
		if (compressor != null) {
			compressor.end();
			compressor = null;
		}
		if (listener != null) {
			listener.fireDisconnected(statusCode, description);
		}
	}

	/** Notifies the listener of a code and description, such as a message error. */
	public void notifyInfo(int errorCode, String description) {
		if (listener != null) {
			listener.fireInfo(errorCode, description);
		}
	}

	/** Notifies the listener that a message has arrived. */
	public void notifyMessage(String messageId, String from, int messageType, String subject, String thread, String plainText, String htmlText, String extraXml) {
		if (listener != null) {
			QualifiedName qn = new QualifiedName(from);
			listener.fireMessageIn(messageId, qn.name, qn.namespace, qn.version, messageType, subject, thread, plainText, htmlText, extraXml);
		}
	}

	/** Passes a protocol trace or status line to the listener. */
	public void notifyState(int currentTask, String state) {
		if (listener != null) {
			listener.fireState(currentTask, state);
		}
	}

	/** Passes a received Iq packet to the listener, which may mark it as handled. */
	public void notifyAuthorizationRequest(String xml, String id, String type, boolean[] handled) {
		if (listener != null) {
			listener.fireIq(xml, id, type, handled);
		}
	}

	/** Notifies the listener that the list of buddies (roster) has finished being retrieved or updated. */
	public void notifyRosterChanged() {
		if (listener != null) {
			listener.fireSync();
		}
	}

	/** Notifies the listener that a change in the presence of jids on the current contact's roster has occurred. */
	public void notifyPresenceChanged(String jid, int presenceType, String status) {
		if (listener != null) {
			QualifiedName qn = new QualifiedName(jid);
			listener.firePresence(qn.name, qn.namespace, qn.version, presenceType, status);
		}
	}

	/** Notifies the listener that a user has requested a subscription to the current user's presence. */
	public void notifySubscriptionRequest(String jid, boolean[] accept) {
		if (listener != null) {
			QualifiedName qn = new QualifiedName(jid);
			listener.fireSubscriptionRequest(qn.name, qn.namespace, accept);
		}
	}

	/** Escapes special characters according to XML rules. */
	private String escapeXml(String fragment) {
		StringBuffer result = new StringBuffer();
		for (int i=0; i<fragment.length(); i++) {
			char current = fragment.charAt(i);
			switch (current) {
			case '&' : result.append("&amp;");
				break;
			case '<' : result.append("&lt;");
				break;
			case '>' : result.append("&gt;");
				break;
			case '"' : result.append("&quot;");
				break;
			case '\'' : result.append("&apos;");
				break;
			default : result.append(current);
				break;
			}
		}
		return result.toString();
	}
	// Event handlers for HTML/XHTML parsing past this point.
	private static void appendText(StringBuffer body, String text) {
		if (body != null) {
			body.append(text);
		}
	}
	private static void appendChar(StringBuffer body, char c) {
		if (body != null) {
			body.append(c);
		}
	}

	public void onCharacters(byte[] bytes) {
		boolean spaceLast = false;
		if (body.length() > 0) {
			char last = body.charAt(body.length()-1);
			if (last == ' ' || last == '\n') {
				spaceLast = true;
			}
		}

		String text = StringUtil.decode(bytes, xhtmlParser.getEncoding());
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case ' ' :
			case '\t' :
			case '\r' :
			case '\n' : {
				appendChar(htmlBodyBuffer, c);
				if (inPreformatted) {
					appendChar(plainBodyBuffer, c);
				}
				else if (!spaceLast) {
					appendChar(plainBodyBuffer, ' ');
				}
				spaceLast = true;
				break;
			}
			case '\u0001': {
				appendChar(plainBodyBuffer, '<');
				spaceLast = false;
				appendText(htmlBodyBuffer, "&lt;");
				break;
			}
			case '\u0002': {
				appendChar(plainBodyBuffer, '>');
				spaceLast = false;
				appendText(htmlBodyBuffer, "&gt;");
				break;
			}
			case '\u0003': {
				appendChar(plainBodyBuffer, '&');
				spaceLast = false;
				appendText(htmlBodyBuffer, "&amp;");
				break;
			}
			case '\u0005': {
				appendChar(plainBodyBuffer, '"');
				spaceLast = false;
				appendText(htmlBodyBuffer, "&quot;");
				break;
			}
			case '\u0004': {
				appendChar(plainBodyBuffer, ' ');
				spaceLast = true;
				appendText(htmlBodyBuffer, "&nbsp;");
				break;
			}
			default : {
				appendChar(plainBodyBuffer, c);
				spaceLast = false;
				appendChar(htmlBodyBuffer, c);
				break;
			}
			}
		}
	}

	// Namespace scopes play no part in the text of a message.
	public void onStartPrefixMapping(String prefix, String namespaceUri) {
	}
	public void onEndPrefixMapping(String namespaceUri) {
	}
	public void onDoctype(String data, String rootElement) {
	}
	public void onUnknown(String data) {
	}
	public void onIgnorableWhitespace(String data) {
		if (body.length() > 0) {
			char last = body.charAt(body.length()-1);
			if (last != ' ' && last != '\n') {
				appendChar(plainBodyBuffer, ' ');
			}
		}
		appendText(htmlBodyBuffer, data);
	}

	/** Maps the special entities to placeholder characters that the character handler turns back into text. */
	public void onEvalEntity(String entity, String[] output) {
		if (entity.equalsIgnoreCase("lt")) {
			output[0] = "\u0001";
		}
		else if (entity.equalsIgnoreCase("gt")) {
			output[0] = "\u0002";
		}
		else if (entity.equalsIgnoreCase("amp")) {
			output[0] = "\u0003";
		}
		else if (entity.equalsIgnoreCase("nbsp")) {
			output[0] = "\u0004";
		}
		else if (entity.equalsIgnoreCase("quot")) {
			output[0] = "\u0005";
		}
	}
	public void onStartElement(String name, String namespace, String el, boolean empty) {
		appendText(htmlBodyBuffer, "<" + el);
		if (el.equalsIgnoreCase("PRE")) {
			inPreformatted = true;
		}
		XmlAttribute attribute;
		for (int i=0; i<xhtmlParser.attributes.size(); i++) {
			attribute = (XmlAttribute) xhtmlParser.attributes.elementAt(i);
			String attName = attribute.getName();
			String attValue = attribute.getValue();
			appendText(htmlBodyBuffer, " " + attName);
			if (attValue.length() > 0) {
				int quoteChar = attValue.indexOf("\"") > 0? '\'' : '"';
				appendText(htmlBodyBuffer, "=" + ((char)quoteChar));
				char[] chars = attValue.toCharArray();
				for (int ch=0; ch<chars.length; ch++) {
					switch (chars[ch]) {
					case '\u0001': {
						appendText(htmlBodyBuffer, "&lt;");
						break;
					}
					case '\u0002': {
						appendText(htmlBodyBuffer, "&gt;");
						break;
					}
					case '\u0003': {
						appendText(htmlBodyBuffer, "&amp;");
						break;
					}
					case '\u0005': {
						appendText(htmlBodyBuffer, "&quot;");
						break;
					}
					case '\u0004': {
						appendText(htmlBodyBuffer, "&nbsp;");
						break;
					}
					default : {
						appendChar(htmlBodyBuffer, chars[ch]);
						break;
					}
					}
				}
				appendChar(htmlBodyBuffer, (char)quoteChar);
			}
		}
		appendText(htmlBodyBuffer, ">");
		if (el.equalsIgnoreCase("P")) {
			appendText(plainBodyBuffer, "\r\n\r\n");
		}
		else if (el.equalsIgnoreCase("BR") ||
				el.equalsIgnoreCase("LI") ||
				el.equalsIgnoreCase("DT") ||
				el.equalsIgnoreCase("DD") ||
				el.equalsIgnoreCase("UL") ||
				el.equalsIgnoreCase("H1") ||
				el.equalsIgnoreCase("H2") ||
				el.equalsIgnoreCase("H3") ||
				el.equalsIgnoreCase("H4") ||
				el.equalsIgnoreCase("H5") ||
				el.equalsIgnoreCase("H6") ||
				el.equalsIgnoreCase("H7") ||
				el.equalsIgnoreCase("H8") ||
				el.equalsIgnoreCase("H9") ||
				el.equalsIgnoreCase("DIV")) {
			appendText(plainBodyBuffer, "\r\n");
		}
	}

	public void onEndElement(String name, String namespace, String el, boolean empty) {
		if (el.equalsIgnoreCase("PRE")) {
			inPreformatted = false;
		}
		appendText(htmlBodyBuffer, "</" + el + ">");
	}
	public void onProcessingInstruction(String data) {
		appendText(htmlBodyBuffer, "<?" + data + ">");
	}
	public void onComment(String data) {
		appendText(htmlBodyBuffer, "<!--" + data + "-->");
	}
	public void onSpecialSection(String el, String data) {
		appendText(htmlBodyBuffer, "<![ " + el + " [" + data + "]]>");
	}
	public void onDeclaration(String data) {
		appendText(htmlBodyBuffer, "<!" + data + ">");
	}
}
