package BriroLor;

import java.util.StringTokenizer;
import java.util.Vector;

public class LdapConnection extends BaseClient {
	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------

	// StartTLS state: 1 while waiting for the server's answer, 2 once secured.
	private int sslState = 0;
	
	// SASL state.
	private byte saslToken[] = null;
	private DigestMd5Client saslClient = null;

	// Core members.	
	private int ldapVersion = 2;
	private int busyState = 0;
	private int abandonId = 0;
	private int messageId = 1;
	private int maxAttributes = -1;
	private Vector attributes = new Vector();
	private Vector requestAttributeNames = new Vector();
	private Vector searchEntries = new Vector();
	private boolean followReferrals = false;
	private boolean reuseAttributeNames = false;

	// Target DN and modify DN parameters.
	private String bindDn = "";
	private String newRdn = "";
	private boolean deleteOldRdn = true;
	private String newSuperior = "";
	private String password = "";

	// Result of the last operation.
	private int resultCode = 0;
	private String errorMessage = "";
	private String matchedDn = "";
	
	// Search.
	private int derefPolicy = 0;
	private String filter = "";
	private boolean returnValues = true;	// Sent as typesOnly = !returnValues.
	private int scope = 2;		// baseObject = 0, singleLevel = 1, wholeSubtree 
								// = 2.
	private int sizeLimit = 0;
	private int timeLimit = 0;

	// Intermediate buffer.
	private BerBuffer inputBuffer = new BerBuffer(Constants.EMPTY_BYTES);

	// Sort control.
	private String sortKeys = "";

	// Editable controls.
	private BerBuffer sortControl = new BerBuffer();
	private int pageSize = 0;

	// Cookie returned with the paged results control.
	private byte cookie[] = Constants.EMPTY_BYTES;

	// Controls that must be immediately rebuilt after server returns them.
	private BerBuffer pagedControl = new BerBuffer();

	// StartTLS and extended operation members.
	private byte extendedOid[] = Constants.EMPTY_BYTES;
	private byte extendedValue[] = Constants.EMPTY_BYTES;

	// Ignore unsolicited responses.
	private boolean ignoreUnidentifiedPackets = false;

	// Response and request controls.
	private Vector responseControlOids = new Vector();
	private Vector responseControlValues = new Vector();
	private Vector requestControlOids = new Vector();
	private Vector requestControlValues = new Vector();

	// Static.
	private static final byte PAGED_RESULTS_OID[] = StringUtil.toBytes(
		"1.2.840.113556.1.4.319");
	private static final byte SORT_REQUEST_OID[] = StringUtil.toBytes(
		"1.2.840.113556.1.4.473");
	private static final byte START_TLS_OID[] = StringUtil.toBytes(
		"1.3.6.1.4.1.1466.20037");

	// Listener.
	private LdapListener listener = null;

	// Received responses are handled only while set, as by default; cleared, they wait in the
	// input buffer. Bind sets it for its SASL rounds.
	private boolean secureRequested = true;
	private int stateFlags = 0;
	// The request a blocking caller waits on; null when not waiting.
	private IntHolder pendingRequest = null;

	//--------------------------------------------------------------------------
	// Construction / initialization.
	//--------------------------------------------------------------------------

	/**
	 * Creates new LdapConnection object with specified listener and default 
	 * properties.
	 */	
	public LdapConnection(Object listener, Object properties) {
		super(listener, properties);

		// Store reference to client listener.
		if (listener instanceof LdapListener) {
			this.listener = (LdapListener)listener;
		}

		// Set connection defaults.
		try {
			int port = 389;
			if (sslEnabled)
				port = 636;
			setRemotePort(port);	// Set the default LDAP port.
		} catch(CryptoException ex) { }

		setTimeout(60);	// Default timeout.		
		defaultPort = 389;
	}

	// Set the listener.
	public void setListener(Object listener) {
		if (listener instanceof LdapListener) {
			this.listener = (LdapListener)listener;
		}

		super.attach(listener);
	}

	// Get LdapAttribute value by name.
	public String getAttributeValue(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((CellModification)attributes.elementAt(i)).getText().equals(
				name)) {
				return StringUtil.toText(((CellModification)attributes.elementAt(i)).getBytes());
			}
		}

		return "";
	}

	// Abandons the request with the given message id.
	public void abandon(int id) throws CryptoException {
		abandonId = id;
		doOperation(9);
	}

	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	/**
	 * Performs an add operation. Sets the result code, error message and 
	 * matched DN.
	 */
	public void add() throws CryptoException {
		doOperation(6);
	}

	public void bind() throws CryptoException {
		doOperation(1);
	}

	public void compare() throws CryptoException {
		doOperation(8);
	}

	public void delete() throws CryptoException {
		doOperation(7);
	}

	public void modify() throws CryptoException {
		doOperation(4);
	}

	public void rename(String newRdn) throws CryptoException {
		this.newRdn = newRdn;
		newSuperior = ""; 
		deleteOldRdn = false;
		doOperation(5);
	}

	public void moveEntry(String newSuperior) throws CryptoException {
		this.newSuperior = newSuperior;
		// The entry keeps its current RDN; newSuperior is cleared afterwards so a later rename
		// does not also move the entry.
		newRdn = getFirstRdn(bindDn);
		deleteOldRdn = true;

		try {
			doOperation(5);
		} finally {
			this.newSuperior = "";
		}
	}

	public void moveEntryKeepRdn(String newSuperior) throws CryptoException {
		this.newSuperior = newSuperior;
		newRdn = getFirstRdn(bindDn);
		deleteOldRdn = false;

		try {
			doOperation(5);
		} finally {
			this.newSuperior = "";
		}
	}

	public void search(String filter) throws CryptoException {
		// Sanitize the filter.
		if (filter == null)
			this.filter = "";
		else if (filter.startsWith("(") && filter.endsWith(")"))
			this.filter = filter;
		else
			this.filter = "(" + filter + ")";

		doOperation(3);
	}

	/*
	 * Sends an unbind request and closes the connection.
	 */
	public void disconnect() throws CryptoException {
		doOperation(2);
	}

	//--------------------------------------------------------------------------
	// Options
	//--------------------------------------------------------------------------

	// Extended operation
	public void extendedOperation(String requestName, byte[] requestValue) 
		throws CryptoException {
		extendedOid = StringUtil.encodeOid(requestName);
		this.extendedValue = requestValue;
		doOperation(10);
	}

	public int getLdapVersion() {
		return ldapVersion;
	}

	public void setLdapVersion(int ldapVersion) {
		this.ldapVersion = ldapVersion;
	}

	protected String getConfigValue(ArchiveOption opt) 
		throws CryptoException {
		// LDAP specific properties.
		if (opt.isNamed("IgnoreUnidentifiedPackets")) {
			if (opt.isQuery() == false) {
				// Setting.
				ignoreUnidentifiedPackets = opt.getBoolean();
				return "";
			} else {
				// Getting.
				return "" + ignoreUnidentifiedPackets;
			}			
		} else if (opt.isNamed("RequestControls")) {
			if (opt.isQuery() == false) {
				// Setting.
				parseControls(
					opt.getString(), requestControlOids, requestControlValues);
				return "";
			} else {
				// Getting.
				return encodeControls(requestControlOids, requestControlValues);
			}
		} else if (opt.isNamed("ResponseControls")) {
			if (opt.isQuery() == false) {
				// Setting.
				parseControls(
					opt.getString(), responseControlOids, responseControlValues);
				return "";
			} else {
				// Getting.
				return encodeControls(responseControlOids, responseControlValues);
			}
		} else if (opt.isNamed("MaxAttributes")) {
			if (opt.isQuery() == false) {
				// Setting.
				maxAttributes = opt.getInt();
				return "";
			} else {
				// Getting.
				return "" + maxAttributes;
			} 
		} else if (
			opt.isNamed("AuthMechanism") || opt.isNamed("AuthScheme")) {
			if (opt.isQuery() == false) {
				// Setting.
				setAuthMechanism(opt.getInt());
				return "";
			} else {
				// Getting.
				return "" + getAuthMechanism();
			} 
		} else {
			return super.getConfigValue(opt);
		}
	}


	//--------------------------------------------------------------------------
	// State
	//--------------------------------------------------------------------------

	public void setSecureRequested(boolean secureRequested) {
		this.secureRequested = secureRequested;

		// Process any input that is already buffered.
		if (isSecureRequested())
			onDataReceived(Constants.EMPTY_BYTES, false);
	}

	// The timeout is given in seconds; the base counts milliseconds.
	public void setTimeout(int seconds) {
		super.setTimeout(seconds * 1000);
	}

	public int getTimeout() {
		return timeout / 1000;
	}

	public boolean isSecureRequested() {
		return secureRequested;
	}

	public int getAuthMechanism() {
		return authScheme;
	}

	// Reads what the server has sent, waiting at most the timeout, and handles it.
	protected void doEvents() throws CryptoException {
		byte[] buffer = new byte[8192];
		int count;
		try {
			count = input.read(buffer);
		} catch (java.net.SocketTimeoutException ex) {
			throw new CryptoException(301, "Timeout while waiting for the server.");
		} catch (java.io.IOException ex) {
			count = -1;
		}
		if (count < 0)
			shutdown(false, true);
		else
			onDataReceived(StringUtil.copyRange(buffer, 0, count), false);
	}

	// Applies the timeout to the reads of the open connection.
	void updateTimeout() throws CryptoException {
		if (socket != null) {
			try {
				socket.setSoTimeout(timeout);
			} catch (java.io.IOException ex) {
				throw new CryptoException(ex);
			}
		}
	}

	private void throwLastError() throws MessageException {
		MessageException error = lastError;
		lastError = null;
		throw error;
	}

	// A response that cannot be read ends the wait with its error.
	private void handleError(CryptoException ex) {
		reportError(new MessageException(ex, ex.getCode(), ex.getMessage()));
		handleError(lastError);
	}

	// Releases the waiting caller, who then throws the error kept.
	private void handleError(MessageException error) {
		lastError = error;
		if (pendingRequest != null)
			pendingRequest.dirty = true;
	}

	/*
	 * Returns true when no action is in progress.
	 */
	public boolean isIdle() {
		return busyState == 0;
	}

	//--------------------------------------------------------------------------
	// Implementation
	//--------------------------------------------------------------------------

	// Connects and, when explicit SSL is requested, negotiates StartTLS.
	void startTlsHandshake() throws CryptoException {
		super.connect();
		if (sslStartMode == 1)
			startSsl();

		// Only sslStartMode 2 sends a StartTLS request and blocks until the answer sets sslState,
		// failing with 336 if the connection drops.
		if (sslStartMode == 2) {

		extendedOid = START_TLS_OID;
		extendedValue = Constants.EMPTY_BYTES;
		sslState = 1;
		setSecureRequested(true);
		try {
			sendRequest(10);
		} catch (CryptoException ex) {
			if (ex.getCode() == 336) {
				throw new CryptoException(336, 
					"Explicit SSL Failed. Protocol Error.");
			} else {
				// Rethrow.
				throw ex;
			}
		}

		while (sslState == 1) {
			if (lastError != null) {
				sslState = 0;
				throwLastError();
			}
			if (isConnected() == false)
				throw new CryptoException(336, 
					"Explicit SSL Failed. Protocol Error.");

			doEvents();
		}

		}
	}

	// Clears state before each action.
	void resetState() {
		super.prepareAction();
		stateFlags = 0;
	}

	public void doOperation(int action) throws CryptoException {		
		performAction(action);	
	}

	private void performAction(int action) throws CryptoException {
		// Action 0 interrupts the current action.
		if (action == 0) {
			abort();
			return;
		}

		// The busy check, reset and busyState update share the lock, so a second action started
		// concurrently fails with 334 instead of mixing two requests.
		synchronized(lock) {
			// Abort if busy.
			if (busyState != 0) {
				throw new CryptoException(334,
					"Busy performing current action.");
			}

			// Clear state.
			resetState();

			if (timeout == 0)
				updateTimeout();
			
			// Connect and bind first unless binding or unbinding.
			if (isConnected() == false &&
				action != 1 && action != 2) {
				// Any action other than bind or unbind auto-binds first. This happens while
				// busyState is still 0, so the nested call does not fail the busy check.
				performAction(1);
			}

			// Set the action.
			busyState = action;
		}

		// Reset the results of the previous action.
		matchedDn = "";
		errorMessage = "";
		resultCode = 0;
		cookie = Constants.EMPTY_BYTES;

		try {
		buildPagedControl();
		switch (action) {
		case 1:
			// Bind forces secure-requested on so that onDataReceived processes responses during
			// the SASL loop; the caller's setting is restored in the finally block.
			boolean secureRequested = isSecureRequested();
			try {
				if (isConnected() == false)
					startTlsHandshake();
				setSecureRequested(true);
				saslToken = null;
				// Each round sends one bind with the next SASL token. The loop repeats while the
				// server answers 14 (bind in progress) and the connection stays open.
				do {
					nextSaslToken();
					sendRequest(action);
				// Result code 14: SASL bind in progress. 
				} while (isConnected() && resultCode == 14);
			} finally {
				setSecureRequested(secureRequested);
			}
			break;

		case 2:
			if (isConnected()) {
				sendRequest(action);
				super.disconnect(false);
			}
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			sendRequest(action);
			break;
		default:
			break;
		}

			
	} finally {
		// Clear busy action and perform house keeping.
synchronized(lock) {
			try {
				if (lastError != null) {
					// Error 201 forces the connection closed before the stored error is rethrown.
					// busyState is cleared in the inner finally even when rethrowing.
					if (lastError.getCode() == 201) {
						try {
							shutdown(false, true);
						} catch (CryptoException ex) { }
					}

					throwLastError();
				}
			} finally {
				// No longer busy.
				busyState = 0;

				if (timeout != 0)
					updateTimeout();
			}
		}
	}
	}

	private void nextSaslToken() throws CryptoException {
		String serverToken = StringUtil.decode((
			saslToken == null) ? Constants.EMPTY_BYTES : saslToken);
		String authzId = "u:" + getBindDn();
		String clientToken = null;

		// Calculate next token (or first token).
		switch (getAuthMechanism()) {
		case 1:
			if (saslToken == null) {
				saslClient = new DigestMd5Client();
				saslClient.setMode(1);
				saslClient.setChallenge(serverToken);
				clientToken = saslClient.createResponse(getBindDn(), getPassword(), 
					authzId);
			} else {
				saslClient.setChallenge(serverToken);
				clientToken = saslClient.nextResponse();
			}
			break;
			
		case 2:
			clientToken = authenticationToken("Negotiate", getBindDn(), getPassword(), getRemoteHost(), 
				serverToken);
			break;

		case 3:
			// Set the service principal name to ldap/hostname
			String servicePrincipal = getServicePrincipal();
			if (servicePrincipal == null || servicePrincipal.length() == 0)
				servicePrincipal = "ldap/" + getRemoteHost();
			clientToken = authenticationToken("Kerberos", getBindDn(), getPassword(), 
				servicePrincipal, serverToken);
			break;
		}

		// Create next sasl token.
		if (clientToken != null)
			saslToken = StringUtil.prepareToken(StringUtil.toBytes(clientToken));
		else
			saslToken = null;
	}

	private void sendRequest(int action) throws CryptoException {
		// A holder is created only when a timeout is set; without one, sendMessage returns right
		// after writing and does not block for the response.
		pendingRequest = (timeout != 0) ? 
			new IntHolder(messageId) : null;
		sendMessage(action, pendingRequest);
	}

	private void sendMessage(int action, IntHolder intHolder) 
		throws CryptoException {
		responseControlOids.setSize(0);
		responseControlValues.setSize(0);

		BerBuffer messageBuffer = new BerBuffer();
		BerBuffer requestBuffer = new BerBuffer();

		BerBuffer attributeBuffer = new BerBuffer();
		BerBuffer attributeValues;

		// The message id increments after each request, so the holder created above (with the
		// previous value) matches the id actually sent.
		messageBuffer.writeInteger(messageId++);
		switch(action) {
		case 1:	// LDAP request bind.		// 0x60 
			requestBuffer.writeInteger(ldapVersion);
			requestBuffer.writeOctetString(StringUtil.encode(bindDn));
			if (getAuthMechanism() == 0) {
				requestBuffer.writeTaggedOctetString(StringUtil.encode(password), 128); // Simple 
																// authentication.
			} else {
				attributeValues = new BerBuffer();
				// SASL credentials: mechanism and optional token.
				String mechName = null;
				switch (getAuthMechanism()) {
				case 1:
					mechName = "DIGEST-MD5";
					break;
				case 2:
					mechName = "GSS-SPNEGO";
					break;
				case 3:
					mechName = "GSSAPI";
					break;
				default:
					break;
				}

				attributeValues.writeOctetString(StringUtil.encode(mechName));
				if (saslToken != null)
					attributeValues.writeOctetString(saslToken);
				requestBuffer.writeTaggedBytes(attributeValues.toByteArray(), 163);
			}
			requestBuffer.setTag(96);
			break;

		case 2:	// LDAP request unbind.	// 0x42
			requestBuffer.writeNull(66);
			break;

		case 3:	// LDAP request search. 	// 0x63
			requestBuffer.writeOctetString(StringUtil.encode(bindDn));
			requestBuffer.writeEnumerated(scope);
			requestBuffer.writeEnumerated(derefPolicy);
			requestBuffer.writeInteger(sizeLimit);
			requestBuffer.writeInteger(timeLimit);

			requestBuffer.writeBoolean(! returnValues);

			requestBuffer.writeBuffer(new LdapFilterParser(StringUtil.encode(filter), 0).getFilter());

			if (reuseAttributeNames) {
				for (int i = 0; i < requestAttributeNames.size(); i++) {
					attributeBuffer.writeOctetString(StringUtil.encode((String)requestAttributeNames.get(i)));
				}
			} else {
				for (int i = 0; i < getAttributeCount(); i++) {
					attributeBuffer.writeOctetString(StringUtil.encode(getAttribute(i).getText()));
				}

				// With paging on, the requested names are saved, because response entries replace
				// attributes before the next page is sent.
				if (pageSize > 0) {
					requestAttributeNames.clear();
					for (int i = 0; i < getAttributeCount(); i++) {
						requestAttributeNames.add(getAttribute(i).getText());
					}
				}
			}

			attributeBuffer.wrapSequence();
			requestBuffer.writeBuffer(attributeBuffer);
			requestBuffer.setTag(99);
			break;

		case 4:	// LDAP request modify.		// 0x66
			requestBuffer.writeOctetString(StringUtil.encode(bindDn));
			requestBuffer.writeBuffer(encodeModifications(true));
			requestBuffer.setTag(102);
			break;

		case 5:	// LDAP request modify DN.	// 0x6c
			requestBuffer.writeOctetString(StringUtil.encode(bindDn));
			requestBuffer.writeOctetString(StringUtil.encode(newRdn));
			requestBuffer.writeBoolean(deleteOldRdn);
			if (newSuperior.length() != 0)
				requestBuffer.writeTaggedOctetString(StringUtil.encode(newSuperior), 128);
			requestBuffer.setTag(108);
			break;

		case 6:	// LDAP request add. 	// 0x68
			requestBuffer.writeOctetString(StringUtil.encode(bindDn));
			requestBuffer.writeBuffer(encodeModifications(false));
			requestBuffer.setTag(104);
			break;

		case 7:	// LDAP request delete.	// 0x4a
			requestBuffer.writeTaggedOctetString(StringUtil.encode(bindDn), 74);
			break;

		case 8:	// LDAP request compare. 	// 0x6e
			attributeBuffer.writeOctetString(StringUtil.encode(getAttribute(0).getText()));
			attributeBuffer.writeOctetString(getAttribute(0).getBytes());
			attributeBuffer.wrapSequence();
			requestBuffer.writeOctetString(StringUtil.encode(bindDn));
			requestBuffer.writeBuffer(attributeBuffer);
			requestBuffer.setTag(110);
			break;

		case 9:	// LDAP request abandon.	// 0x50
			requestBuffer.writeTaggedInteger(abandonId, 80);
			break;

		case 10:	// LDAP request Extended. 	// 0x77
			requestBuffer.setTag(119);
			requestBuffer.writeTaggedOctetString(extendedOid, 128);
			if (extendedValue != null && extendedValue.length > 0)
				requestBuffer.writeTaggedOctetString(extendedValue, 129);
			break;

		default:
			break;
		}
		messageBuffer.writeBuffer(requestBuffer);

		BerBuffer oidsBuffer = null;

		// Append paged results controls and sort control.
		if (action == 3) {
			// Paged and sort controls go only on search requests, and only when built (a tag of 0
			// means not built).
			if (pagedControl.getTag() != 0 || sortControl.getTag() != 0) {
				oidsBuffer = new BerBuffer();
				oidsBuffer.writeBuffer(pagedControl);
				oidsBuffer.writeBuffer(sortControl);
			}
		}

		// Append the request controls.
		if (requestControlOids.size() > 0) {
			if (oidsBuffer == null)
				oidsBuffer = new BerBuffer();
			
			for (int i = 0; i < requestControlOids.size(); i++) {
				BerBuffer controlBuffer = new BerBuffer();
				
				controlBuffer.writeOctetString((byte[])requestControlOids.elementAt(i));
				// Request controls are always sent as non-critical; the value is omitted when
				// empty.
				controlBuffer.writeBoolean(false);
				
				byte ctrlValue[] = (byte[])requestControlValues.elementAt(i);
				if (ctrlValue.length > 0)
					controlBuffer.writeOctetString(ctrlValue);
				
				controlBuffer.wrapSequence();

				oidsBuffer.writeBuffer(controlBuffer);
			}
		}

		// Append controls if constructed and needed.
		if(oidsBuffer != null) {
			// 160 is the context tag [0] that wraps the controls sequence in an LDAP message.
			oidsBuffer.setTag(160);
			messageBuffer.writeBuffer(oidsBuffer);
		}
		messageBuffer.wrapSequence();

		// Write message.
		writeBytes(messageBuffer.toByteArray());

		// Unbind gets no response.
		if (action != 2) {
			// Wait for the response when blocking.
			if (intHolder != null) {
				// The wait loop runs events until the response handler marks the holder dirty, and
				// fails with 336 if the connection drops first.
				while (intHolder.dirty == false) {
					if (isConnected() == false)
						throw new CryptoException(336, "Protocol error.");

					doEvents();
				}
			}
		}
	}

	private BerBuffer encodeModifications(boolean withOperations) 
		throws CryptoException {

		// Encode the attribute list; an attribute with a name starts a new 
		// entry, attributes without a name add values to the previous one.
		BerBuffer attrBuffer = new BerBuffer();
		BerBuffer partialAttrBuffer = null;
		BerBuffer attrValsBuffer = null;
		int modOp = -1;

		// The loop runs one extra pass (k == count) to close the last attribute. A row with a
		// non-empty name starts a new attribute; an unnamed row adds a value to the previous one.
		// Example: rows cn=a, ""=b, sn=c give cn:{a,b} and sn:{c}.
		for (int k = 0; k <= getAttributeCount(); k++) {
			if (k == getAttributeCount() || 
				getAttribute(k).getText().length() > 0) {

				// Close the previous attribute.
				if (attrValsBuffer != null) {

					attrValsBuffer.wrapSet();

					partialAttrBuffer.writeBuffer(attrValsBuffer);
					partialAttrBuffer.wrapSequence();
					
					if (modOp != -1) {
						BerBuffer opBuffer = new BerBuffer();
						// The modify operation goes in as ENUMERATED (tag 10) ahead of the
						// attribute, per modify change entry.
						opBuffer.writeTaggedInteger(modOp, 10);	
						opBuffer.writeBuffer(partialAttrBuffer);
						opBuffer.wrapSequence();
						attrBuffer.writeBuffer(opBuffer);
					} else {
						attrBuffer.writeBuffer(partialAttrBuffer);
					}
				}

				partialAttrBuffer = new BerBuffer();
				attrValsBuffer = new BerBuffer();

				// Attribute name.
				if (k < getAttributeCount()) {
					partialAttrBuffer.writeOctetString(StringUtil.encode(getAttribute(k).getText()));
					modOp = (withOperations) ? getAttribute(k).getModOp() : -1;
				}
			}

			if (k < getAttributeCount()) {
				byte[] vals = getAttribute(k).getBytes();
				// On modify, a delete operation only sends non-empty values.
				if (busyState != 4 || modOp != 1 || 
					!(vals == null || vals.length <= 0)) {
					attrValsBuffer.writeOctetString(vals);
				}
			}
		}

		attrBuffer.wrapSequence();
		return attrBuffer;
	}

	// Returns the first RDN of a DN, honouring quoted values.
	private String getFirstRdn(String dn) throws CryptoException {
		String strippedDn = "";
		boolean nextAttribute = true;
		boolean insideQuotes = false;
		for (int i = 0; i < dn.length(); i++) {
			char c = dn.charAt(i);
			if (nextAttribute) {
				if (c == '=')
					nextAttribute = false;

				strippedDn += String.valueOf(c);
			} else {
				if (insideQuotes) {
					if (c == '"')
						insideQuotes = false;

					strippedDn += String.valueOf(c);
				} else {
					// Not inside quotes and not next attribute.
					if (c == '"') {
						insideQuotes = true;
						strippedDn += String.valueOf(c);
					} else if (c == ',') {
						nextAttribute = true;
						break;
					} else {
						strippedDn += String.valueOf(c);
					}
				}
			}
		}

		return strippedDn;
	}

	private void readAttributes(BerBuffer attrsBuffer) 
		throws CryptoException {
		attributes = new Vector();
		// Attributes is replaced with a fresh Vector per entry. The first value keeps the
		// attribute name, and later values get an empty name, the same layout encodeModifications
		// reads.
		for (int i = 0; ; i++) {
			BerBuffer attrBuffer = attrsBuffer.findElement(i, 447);
			if (attrBuffer == null)
				break;

			// First value.
			BerBuffer valuesBuffer = attrBuffer.getElement(1);
			byte[] value = Constants.EMPTY_BYTES;
			try {
				value = valuesBuffer.getBytes(0);		
			} catch (CryptoException ex) { } 

			// A maxAttributes of -1 means unlimited; otherwise rows past the limit are dropped,
			// counting values as rows.
			if (maxAttributes == -1 || attributes.size() < maxAttributes)
				attributes.add(new CellModification(
					StringUtil.toText(attrBuffer.getBytes(0)), value, 0)); 

			// Additional values.
			int ppos = 1;
			for (; ; ) {
				byte[] aval = valuesBuffer.findBytes(ppos++, 447);
				if (aval == null)
					break;

				if (maxAttributes == -1 || attributes.size() < maxAttributes)
					attributes.add(new CellModification("", aval, 0)); 
			}				
		} 
	}

	/**
	 * Gets the attribute at a given index.
	 *
	 * @param index The index of the attribute to return.
	 * @return The attribute.
	 */
	public CellModification getAttribute(int index) throws CryptoException {
		checkAttributeIndex(index);
		return (CellModification)attributes.elementAt(index);
	}

	void checkAttributeIndex(int index) throws CryptoException {
		if (index < 0 || index >= attributes.size())
			throw new CryptoException(202, "Invalid LDAPAttributeIndex.");
	}

	/**
	 * Gets the attributes.
	 *
	 * @return The attributes.
	 */
	public Vector getItems() {
		return attributes;
	}

	/**
	 * Gets the attribute count.
	 *
	 * @return The attribute count.
	 */
	public int getAttributeCount() {
		return attributes.size();
	}

	/**
	 * Gets the entries container.
	 *
	 * @return The entries.
	 */
	public Vector getEntries() {
		return searchEntries;
	}

	/**
	 * Gets the DN.
	 *
	 * @return The DN.
	 */
	public String getBindDn() {
		return bindDn;
	}

	/**
	 * Sets the DN.
	 *
	 * @param bindDn The DN; null is stored as an empty string.
	 */
	public void setBindDn(String bindDn) {
		this.bindDn = (bindDn != null) ? bindDn : "";
	}

	/**
	 * Delete old RDN.
	 *
	 * @return the delete old RDN flag.
	 */
	public boolean isDeleteOldRdn() {
		return deleteOldRdn;
	}

	/**
	 * Delete old RDN.
	 *
	 * @param deleteOldRdn the delete old RDN.
	 */
	public void setDeleteOldRdn(boolean deleteOldRdn) {
		this.deleteOldRdn = deleteOldRdn;
	}

	/**
	 * Gets the message id.
	 *
	 * @return The message id.
	 */
	public int getMessageId() {
		return messageId;
	}

	/**
	 * Sets the message id.
	 */
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * Gets the password.
	 *
	 * @return The password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the password.
	 */
	public void setPassword(String password) {
		this.password = (password != null) ? password : "";
	}

	/**
	 * Sets the authentication mechanism; values outside 0..3 become 0.
	 */
	public void setAuthMechanism(int mechanism) {
		// Values outside 0 to 3 fall back to 0, which sends the password as simple authentication.
		if (mechanism < 0 || mechanism >= 4)
			mechanism = 0;
		authScheme = mechanism;
	}

	/**
	 * Gets the result code.
	 *
	 * @return The result code.
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Gets the error message.
	 *
	 * @return The error message.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Gets the matched dn.
	 *
	 * @return The matched dn.
	 */
	public String getMatchedDn() {
		return matchedDn;
	}

	/**
	 * Gets the dereferencing policy.
	 *
	 * @return The dereferencing policy.
	 */
	public int getDerefPolicy() {
		return derefPolicy;
	}

	/**
	 * Sets the dereferencing policy.
	 */
	public void setDerefPolicy(int derefPolicy) {
		this.derefPolicy = derefPolicy;
	}

	/**
	 * Gets whether searches return attribute values.
	 *
	 * @return the return values flag.
	 */
	public boolean isReturnValues() {
		return returnValues;
	}

	/**
	 * Sets whether searches return attribute values.
	 */
	public void setReturnValues(boolean returnValues) {
		this.returnValues = returnValues;
	}

	/**
	 * Gets the scope.
	 */
	public int getScope() {
		return scope;
	}

	/**
	 * Sets the scope.
	 */
	public void setScope(int scope) {
		this.scope = scope;
	}

	/**
	 * Gets the size limit.
	 */
	public int getSizeLimit() {
		return sizeLimit;
	}

	/**
	 * Sets the size limit.
	 */
	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	/**
	 * Gets the time limit.
	 */
	public int getTimeLimit() {
		return timeLimit;
	}

	/**
	 * Sets the time limit.
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * Gets the host.
	 */
	public String getHost() {
		return super.getRemoteHost();
	}

	/**
	 * Sets the host.
	 */
	public void setHost(String host) throws CryptoException {
		super.setRemoteHost(host);
	}

	/**
	 * Gets the port.
	 */
	public int getPort() {
		return super.getRemotePort();
	}

	/**
	 * Sets the port.
	 */
	public void setPort(int port) throws CryptoException {
		super.setRemotePort(port);
	}

	/**
	 * Parses controls for sending: pairs of OID and encoded value.
	 */
	public void parseControls(String text, Vector oids, Vector values) 
		throws CryptoException {
		StringTokenizer st = new StringTokenizer(text);
		ByteCodec codec = new ByteCodec(null, lock);
		codec.setEncoding(8);
		oids.setSize(0);
		values.setSize(0);

		while (st.hasMoreTokens()) {		
			String oid = st.nextToken();

			byte[] cval = Constants.EMPTY_BYTES;
			// Tokens go in pairs: an OID, then an encoded value. A trailing OID with no value gets
			// an empty one.
			if (st.hasMoreTokens()) {
				codec.setEncodedInput(StringUtil.toBytes(st.nextToken()));
				codec.transform(1);
				cval = codec.getDecodedOutput();
			}

			oids.addElement(StringUtil.toBytes(oid));
			values.addElement(cval);
		}
	}

	/**
	 * Encodes controls as text: pairs of OID and encoded value, "-" when the 
	 * value is empty.
	 */
	public String encodeControls(Vector oids, Vector values) 
		throws CryptoException {
		StringBuffer sb = new StringBuffer();
		ByteCodec codec = new ByteCodec(null, lock);
		codec.setEncoding(8);
		for (int j = 0; j < oids.size(); j++) {
			if (j > 0)
				sb.append(' ');
			codec.setDecodedInput((byte[])values.elementAt(j));
			codec.transform(2);
			sb.append(StringUtil.toDisplayText((byte[])oids.elementAt(j)));
			sb.append(' ');
			byte[] by = codec.getEncodedOutput();
			sb.append((by.length > 0) ? StringUtil.toDisplayText(by) : "-");
		}

		return sb.toString();
	}

	/**
	 * Gets the sort keys.
	 */
	public String getSortKeys() {
		return sortKeys;
	}

	/**
	 * Sets the sort keys: attribute names separated by whitespace, each with 
	 * an optional leading '-' for reverse order and an optional 
	 * '/orderingRule'. Builds the sort request control.
	 */
	public void setSortKeys(String sortKeys) throws CryptoException {
		sortControl = new BerBuffer();

		this.sortKeys = StringUtil.normalize(sortKeys);
		if (this.sortKeys.length() == 0)
			return;

		// Each whitespace token is one sort key. Example: "-cn/rule sn" gives cn reversed with
		// ordering rule "rule", then sn ascending.
		StringTokenizer st = new StringTokenizer(StringUtil.normalize(this.sortKeys));
		BerBuffer tmpBuffer = new BerBuffer();
		while(st.hasMoreTokens()) {
			String orderingRule = null;
			String attributeName = st.nextToken();

			boolean reverseOrder = attributeName.startsWith("-");
			if (reverseOrder)
				attributeName = attributeName.substring(1);

			int slashPos = attributeName.indexOf("/");
			if (slashPos != -1) {
				orderingRule = attributeName.substring(slashPos + 1);
				attributeName = attributeName.substring(0, slashPos);
			}

			BerBuffer attrBuffer = new BerBuffer();
			attrBuffer.writeOctetString(StringUtil.encode(attributeName));

			if (orderingRule != null)
				attrBuffer.writeTaggedOctetString(StringUtil.encode(orderingRule), 128);

			// The reverseOrder flag is always written with tag [1] (129), even when false.
			attrBuffer.writeTaggedBoolean(reverseOrder, 129);	
			attrBuffer.wrapSequence();
			tmpBuffer.writeBuffer(attrBuffer);
		}

		tmpBuffer.wrapSequence();	
		sortControl.writeOctetString(SORT_REQUEST_OID);
		sortControl.writeBoolean(false);
		sortControl.writeOctetString(tmpBuffer.toByteArray());
		sortControl.wrapSequence();
	}

	/**
	 * Rebuilt with the current cookie before each page; a page size of 0 leaves the control empty
	 * (tag 0), which turns paging off.
	 */
	void buildPagedControl() throws CryptoException {
		pagedControl = new BerBuffer();
		if (pageSize == 0)
			return;

		BerBuffer vBuffer = new BerBuffer();
		vBuffer.writeInteger(pageSize);
		vBuffer.writeOctetString(cookie);
		vBuffer.wrapSequence();

		pagedControl.writeOctetString(PAGED_RESULTS_OID);
		pagedControl.writeBoolean(false);
		pagedControl.writeOctetString(vBuffer.toByteArray());
		pagedControl.wrapSequence();
	}

	/**
	 * Gets the page size.
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Sets the page size for paged searches; 0 disables paging.
	 */
	public void setPageSize(int pageSize) throws CryptoException {
		this.pageSize = pageSize;
		// Changing the page size discards any cookie, so the next search starts from the first
		// page.
		cookie = Constants.EMPTY_BYTES;
		buildPagedControl();
	}

	static String describeResultCode(int code) {
		switch (code) {
		case 0:
			return "[ok]";
		case 1:
			return "[operations error]";
		case 2:
			return "[protocol error]";
		case 3:
			return "[time limit exceeded]";
		case 4:
			return "[size limit exceeded]";
		case 5:
			return "[false]";
		case 6:
			return "[true]";
		case 7:
			return "[auth method not supported]";
		case 8:
			return "[strong auth required]";
		case 16:
			return "[no such attribute]";
		case 17:
			return "[undefined attribute type]";
		case 18:
			return "[inappropriate matching]";
		case 19:
			return "[constraint violation]";
		case 20:
			return "[attribute or value exists]";
		case 21:
			return "[invalid attribute syntax]";
		case 32:
			return "[no such object]";
		case 33:
			return "[alias problem]";
		case 34:
			return "[invalid dn syntax]";
		case 35:
			return "[is leaf]";
		case 36:
			return "[alias dereferencing problem]";
		case 48:
			return "[inappropriate authentication]";
		case 49:
			return "[invalid credentials]";
		case 50:
			return "[insufficient access rights]";
		case 51:
			return "[busy]";
		case 52:
			return "[unavailable]";
		case 53:
			return "[unwilling to perform]";
		case 54:
			return "[loop detect]";
		case 64:
			return "[naming violation]";
		case 65:
			return "[object class violation]";
		case 66:
			return "[not allowed on non leaf]";
		case 67:
			return "[not allowed on rdn]";
		case 68:
			return "[entry already exists]";
		case 69:
			return "[object class mods prohibited]";
		case 80:
			return "[other]";

		// Unknown result code.
		default:
			return "";
		}
	}

	void processControls(BerBuffer controlsBuffer) {
		byte[] ctrlType;
		byte[] val;
		BerBuffer ctrlValueBuffer = null;
		// Elements are read until getElement throws, which ends the loop.
		for (int i = 0; ; i++) {
			try {
				BerBuffer controlBuffer = controlsBuffer.getElement(i);
				ctrlType = controlBuffer.getBytes(0);
			
				// Element 1 is either the criticality flag or the value.
				int vpos = 1;
				try {
					ctrlValueBuffer = controlBuffer.getElement(vpos);
				} catch(CryptoException ex) { }

				// Type 1 is the BOOLEAN criticality flag; when present, the control value is the
				// next element.
				if (ctrlValueBuffer != null && ctrlValueBuffer.getType() == 1) {
					vpos++;
					try {
						ctrlValueBuffer = controlBuffer.getElement(vpos);
					} catch(CryptoException ex) { }
				}

				val = (ctrlValueBuffer != null) ? controlBuffer.getBytes(vpos) 
					: Constants.EMPTY_BYTES;
				
			} catch(CryptoException ex) { 
				break;
			}

			try {
				// Pick off paged results and add the remainder to the response 
				// controls.
				if (ByteUtils2.areEqual(ctrlType, PAGED_RESULTS_OID)) {
					ctrlValueBuffer.parse();
					cookie = ctrlValueBuffer.getBytes(1);

					// The paged control is hidden from response controls while this connection
					// drives paging itself; its cookie is still captured.
					if (pagedControl.getTag() == 0) {
						responseControlOids.addElement(ctrlType);
						responseControlValues.addElement(val);
					}
				} else {
					responseControlOids.addElement(ctrlType);
					responseControlValues.addElement(val);
				}
			} catch(CryptoException ex) { }
		}
	}

	private void parseSearchEntries(int op, BerBuffer contentBuffer, 
		int requestId) {
		try {
			// Elements are read as DNs until getBytes throws past the end; the exception ends the
			// loop.
			searchEntries.clear();
			// Each DN read is added to searchEntries, which is cleared at the start of every call.
			for (int i = 0; ; i++) {			
				String dn = StringUtil.toText(contentBuffer.getBytes(i));
				searchEntries.add(new LdapEntry(dn));

				// Search result reference.
				if (op == 115) {
					fireSearchReference(requestId, dn);
					if (followReferrals)
						fireSearchEntry(requestId, dn);
				}
			}			
		} catch(CryptoException ex) { }
	}

	private String decodeValue(byte[] value) {
		// For v3 read UTF8, v2 use default.
		if (ldapVersion >= 3)
			return StringUtil.fromUtf8(value);
		else
			return StringUtil.toText(value);
	}

	public void onDataReceived(byte[] buffer, boolean inSecurityMode) {
		inputBuffer.appendInput(buffer);

		try {
			// Each pass handles one complete BER message; partial data stays in inputBuffer until
			// more bytes arrive, and compact() below drops what was consumed.
			while (inputBuffer.hasCompleteMessage()) {
				// Abort if required.
				if (isSecureRequested() == false)
					return;

				int responseType;
				BerBuffer requestBuffer;

				BerBuffer reqBuffer = inputBuffer.nextMessage();
					
				// Response type, content and request id.
				int requestId = reqBuffer.getInt(0);

				// Optionally drop responses that don't belong to the pending 
				// request.
				if (ignoreUnidentifiedPackets && pendingRequest != null && 
					(pendingRequest.value != requestId || pendingRequest.dirty)) {
					// The message has already been taken from the buffer, so it is skipped and
					// the next buffered message is handled.
					continue;
				}
				requestBuffer = reqBuffer.getElement(1);
				responseType = requestBuffer.getTag();

				switch (responseType) {

				// LDAP results.
				case 97:
				case 101:
				case 103:
				case 105:
				case 107:
				case 109:
				case 111:
					resultCode = requestBuffer.getInt(0);
					matchedDn = decodeValue(requestBuffer.getBytes(1));
					errorMessage = decodeValue(requestBuffer.getBytes(2));

					if (errorMessage.length() == 0)
						errorMessage = describeResultCode(resultCode);

					// A SASL bind in progress stores the server challenge and wakes the waiting
					// bind loop, which computes the next token and sends another bind.
					if (resultCode == 14) {
						// SASL bind in progress.
						saslToken = requestBuffer.getBytes(3);
						if (pendingRequest != null)
							pendingRequest.dirty = true;
						break;
					}
				
					// Referrals.
					try {
						parseSearchEntries(101, requestBuffer.getElement(3), 
							requestId);
					} catch (Exception ex) { }

					// A search done response (101) is finished in the controls switch below, so it
					// can check the paged-results cookie before reporting completion.
					if (responseType != 101) 
					{
						fireResponse(requestId, matchedDn, resultCode, errorMessage);
						searchEntries = new Vector();
						if (pendingRequest != null)
							pendingRequest.dirty = true;
					}
					break;

				case 100:		// Search result entry.
					matchedDn = decodeValue(requestBuffer.getBytes(0));
					readAttributes(requestBuffer.getElement(1));

					fireSearchEntry(requestId, matchedDn);
					break;

				case 115:		// Search result reference.
					parseSearchEntries(115, requestBuffer, requestId);
					break;

				case 120:		// Extended response.
					resultCode = requestBuffer.getInt(0);
					matchedDn = decodeValue(requestBuffer.getBytes(1));
					errorMessage = decodeValue(requestBuffer.getBytes(2));

					if (errorMessage.length() == 0)
						errorMessage = describeResultCode(resultCode);

					try {
						extendedOid = requestBuffer.getBytes(3);
					} catch(CryptoException ex) { 
						extendedOid = Constants.EMPTY_BYTES; 
					}

					try {
						extendedValue = requestBuffer.getBytes(4);
					} catch(CryptoException ex) { 
						extendedValue = Constants.EMPTY_BYTES;
					}

					// While StartTLS is pending, the extended response is consumed here and never
					// passed to the listener; an empty response OID is accepted as StartTLS.
					if (sslState == 1) {
						if (extendedOid.length != 0 && !ByteUtils2.areEqual(extendedOid, START_TLS_OID)) {
							reportError(new MessageException(336, "Protocol error."));
						} else if (resultCode != 0) {
							String errorMessage = 
								"Cannot establish secure connection. Server error code [" + 
								resultCode + "]";
							reportError(new MessageException(336, errorMessage));
						} else {
							// Set SSL mode.
							startSsl();
							sslState = 2;
						}

						// Both values are cleared so a later extended operation does not reuse the
						// StartTLS OID.
						extendedOid = extendedValue = Constants.EMPTY_BYTES;
					} else {
						fireExtended(requestId, matchedDn, resultCode, errorMessage, 
							StringUtil.toText(extendedOid), extendedValue);
					}

					if (pendingRequest != null)
						pendingRequest.dirty = true;
					break;

				// An unknown response type records protocol error 336 and reports it, but the loop
				// still goes on to the next buffered message.
				default: 
					resultCode = 336;

					errorMessage = "unknown response type: " + 
						requestBuffer.getTag() + ".";

					reportError(new MessageException(336, "LDAP protocol error. " +	errorMessage));
					handleError(lastError);
					break;
				}

				// Response controls.
				switch (responseType) {
				case 97:
				case 103:
				case 105:
				case 107:
				case 109:
				case 111:
					try {
						processControls(reqBuffer.getElement(2));
					} catch (CryptoException ex) { }
					continue;

				case 101: 
					// The cookie is cleared first, so only a paged-results control in this
					// response can keep paging going.
					cookie = Constants.EMPTY_BYTES;
					try {
						processControls(reqBuffer.getElement(2));
					} catch (CryptoException ex) { }

					// Request the next page while the server returns a cookie.
					if (cookie.length > 0) {
						boolean[] terminated = { false };
						fireSearchPage(requestId, matchedDn, resultCode, errorMessage, 
							terminated);
						
						if (pagedControl.getTag() != 0 && !terminated[0]) {
							buildPagedControl();

							try {
								// The next page must request the same attribute names saved by the
								// first request, since attributes now hold the returned entry
								// values. The flag is reset even if sending fails.
								reuseAttributeNames = true;
								sendMessage(3, (IntHolder)null);
							} finally {
								reuseAttributeNames = false;
							}

							continue;
						}

						// Paging stopped with pages still left: the blocking caller is released
						// and no search-complete event is fired.
						if (pendingRequest != null)
							pendingRequest.dirty = true;
						continue;
					}
				
					fireSearchComplete(requestId, matchedDn, resultCode, errorMessage);
					
					searchEntries = new Vector();
					if (pendingRequest != null)
						pendingRequest.dirty = true;
					continue;

				default:
					continue;
				}
			}		
		} catch (CryptoException ex) {
			handleError(ex);
		}

		inputBuffer.compact(); 
	}

	public void fireError(int code, String message) {
		if (listener != null)
			listener.onError(code, message);
	}

	/* Events. */
	public void fireBind(String destination, 
		int resultCode, String message, String insertDn) {
		if (listener != null)
			listener.onBind(destination, resultCode, message);
	}
	public void fireAdd(int resultCode, String insertDn) {
		if (listener != null)
			listener.onAdd(resultCode, insertDn);
	}
	public void fireResult(int resultCode, String message) {
		if (listener != null)
			listener.onResult(resultCode, message);
	}
	public void fireResponse(int messageId, String matchedDn, 
		int resultCode, String message) {
		if (listener != null)		
		listener.onResponse(messageId, matchedDn, resultCode, message);
	}
	public void fireSearchEntry(int messageId, String dn) {
		if (listener != null)
		listener.onSearchEntry(messageId, dn);
	}
	public void fireSearchReference(int messageId, String reference) {
		if (listener != null)		
			listener.onSearchReference(messageId, reference);
	}
	public void fireSearchComplete(int messageId, 
		String matchedDn, int resultCode, String message) {
		if (listener != null)		
			listener.onSearchComplete(messageId, matchedDn, resultCode, message);
	}
	public void fireSearchPage(int messageId, 
		String matchedDn, int resultCode, String message, boolean[] terminated) {
		if (listener != null)		
			listener.onSearchPage(messageId, matchedDn, resultCode, message, terminated);
	}
	public void fireExtended(int messageId, 
		String matchedDn, int resultCode, String message, String responseName, byte[] responseValue) 
	{
		if (listener != null)
			listener.onExtended(messageId, matchedDn, resultCode, message, responseName, responseValue);
	}

}
