/*
 * Drives a POP3 session over BaseClient: each public operation goes through executeAction, which
 * refuses to start while another action runs, sends commands with sendCommand and requires every
 * reply to begin with '+'. Multi-line replies arrive line by line in processData, whose state
 * field routes each line to header parsing, body streaming, or LIST or UIDL handling.
 * awaitCompletion loops on the shared lock until processData returns state to jpWaitHandshake.
 * Headers collect into the headers vector and recipients, the body goes to the output and an
 * optional text buffer, and listener callbacks report each step. setCurrentMessage clears the
 * per-message caches that the size, UIDL and text getters fill.
 */
package BriroLor;

import java.io.OutputStream;
import java.util.Vector;

// POP3 client built on top of BaseClient.
public class Pop3Client extends BaseClient {
  
  protected static final byte[] OK_PREFIX = StringUtil.toByteArray("+");
  protected static final byte[] STLS_COMMAND = StringUtil.toByteArray("STLS\r\n");

  // Supported Authentication Schemes.
  final private static int jpDefaultAuthScheme = 0;
  /**
   * These values are compared with the inherited authScheme in the jpLogin branch; 0 selects
   * USER/PASS.
   */
  final private static int jpCRAMMD5AuthScheme = 1; 
  final private static int jpNTLMAuthScheme = 2; 
  final private static int jpAPOPAuthScheme = 3; 
  final private static int jpPlainAuthScheme = 4;
  final private static int jpDigestMD5AuthScheme = 5;
  final private static int jpKerberosAuthScheme = 6;

  // SSL start modes.
  final private static int jpSSLAuto = 0;
  /**
   * These values are compared with getSslStartMode() in connectToServer.
   */
  final private static int jpSSLImplicit = 1;
  final private static int jpSSLExplicit = 2;

  // Message trail kinds.
  final private static int jpMessageXmit = 0;
  /**
   * These ids go to listener.onMessage through notifyMessage: sent text, server reply, or
   * informational note.
   */
  final private static int jpMessageResponse = 1;
  final private static int jpMessageInfo = 2;

  // Error codes.
  final private static int jpErrorPop = 171;
  final private static int jpErrorCommunication = 172;
  final private static int actionBusy = 174;
  final private static int jpErrorCancel = 201;
  /**
   * apopDigest throws this code when no '<' timestamp was found in the greeting.
   */
  final private static int jpErrorApopTimestamp = 10000;

  // Actions.
  final private static int jpNone = 0;
  /**
   * These codes are passed to startAction; jpNone marks the client idle, and an action of 0 makes
   * executeAction run doEvents instead.
   */
  final private static int jpLogin = 1;
  final private static int jpQuit = 2;
  final private static int jpRetrieve = 3;
  final private static int jpDeleteMessage = 4;
  final private static int jpResetMessages = 5;
  final private static int jpGeneric = 6;
  final private static int jpListSingle = 7;
  final private static int jpUidlSingle = 8;
  final private static int jpStat = 9;
  /**
   * The two *Command actions ask about currentMessage only and read a single-line reply, unlike
   * jpListSingle and jpUidlSingle, which read the whole multi-line listing.
   */
  final private static int jpListSingleCommand = 10;
  final private static int jpUidlSingleCommand = 11;

  // Receive states.
  final private static int jpWaitHandshake = 0;
  /**
   * These values are held in state and read by processData; jpWaitHandshake means no multi-line
   * reply is pending.
   */
  final private static int jpWaitEvents = 1; 
  final private static int jpWaitBody = 2;
  final private static int jpWaitList = 3;
  final private static int jpWaitUidl = 4; 

  /**
   * Holds the greeting text from its first '<' onward, for APOP; connectToServer sets it to null,
   * and it stays null unless the greeting contains '<'.
   */
  private String serverTimestamp = ""; 

  /**
   * Guarded by lock; any value other than jpNone makes executeAction throw actionBusy.
   */
  private int currentAction = 0; 
  private int state = 0; 

  private int messageCount = 0; 
  private long mailboxSize = 0; 
  /**
   * This is 1-based; setCurrentMessage never stores a value below 1.
   */
  private int currentMessage = 1; 
  /**
   * A value of 0 selects RETR and a positive value selects TOP with that many lines; -1 appears
   * only while retrieveHeaders runs.
   */
  private int topLines = 0; 
  private boolean includeHeaders = false; 

  /**
   * Counts body bytes plus two per completed line; reset at the start of each retrieve.
   */
  private long bytesReceived; 
  private String customCommand = ""; 
  private String username = ""; 
  private String password = ""; 
  private String authIdentity = ""; 
  private boolean autoDecodeHeaders = true; 
  /**
   * Only named header lines update this, so continuation lines are handled as part of the header
   * before them.
   */
  private String lastHeaderName = ""; 
  private Vector headers = new Vector(); 
  /**
   * Stays null until a retrieve calls resetMessage; setCurrentMessage sets it back to null.
   */
  private ByteUtils2 messageParser = null; 
  /**
   * Zero means not fetched yet; getCurrentMessageSize fills it on demand.
   */
  private int currentMessageSize = 0;        
  private String uidlValue = null; 
  /**
   * True when the previous body chunk ended a line, so a leading '.' is only treated specially at
   * the start of a line.
   */
  private boolean endOfMessage = false; 
  private boolean getMessageSize = false; 
  /**
   * A value of -1 means no limit on stored headers.
   */
  private int maxHeaders = -1; 
  private Vector recipients = new Vector(); 
  /**
   * Holds the index in headers of the last stored header; finishMessage resets it to -1.
   */
  private int lastHeaderIndex = -1; 
  /**
   * Records whether the latest named header was stored, so its continuation lines are kept or
   * dropped with it.
   */
  private boolean lastHeaderKept = false; 
  /**
   * Holds the undecoded value of the previous header line, used to join adjacent encoded words.
   */
  private String previousLine = "";        

  private String subject = ""; 
  private String from = ""; 
  private String date = ""; 
  private String cc = ""; 
  private String replyTo = ""; 
  private String to = ""; 
  /**
   * Set through the "charset" or "encoding" option, applied to the decoder in each prepareAction,
   * and cleared by resetMessages.
   */
  private String charset = ""; 

  private Pop3Listener listener = null; 

  private boolean populateMessageText = true; 

  public Pop3Client(Object messageTarget, Object dataTarget) {
    super(messageTarget, dataTarget);

    // A message target that implements Pop3Listener also becomes the listener for all callbacks.
    if (messageTarget instanceof Pop3Listener) {
      listener = (Pop3Listener) messageTarget;
    }

    setLineTerminator(Constants.LINE_END);
    // Failures setting the defaults are ignored, so construction itself cannot throw here.
    try {
      setTimeout(20000);
      setRemotePort(110);
    } catch (MessageException ex) {
    }
    defaultPort = 110;
  }

  
  public void attach(Object listener) {
    // Replaces the listener only for Pop3Listener objects; the base class still receives every
    // attached object.
    if (listener instanceof Pop3Listener) {
      this.listener = (Pop3Listener) listener;
    }
    super.attach(listener);
  }

  
  public void setOption(int option) throws MessageException {
    // Option 6 is refused with code 702; every other option goes to the base class.
    if (option == 6) {
      throw new MessageException(702,
          "This functionality is not available in the Java edition.");
    } else {
      super.setOption(option);
    }
  }

  
  /**
   * A query returns the current value as text, while a set stores the new value and falls through
   * to return "". The charset and encoding options are kept locally and also passed on to the base
   * class.
   */
  protected String getConfigValue(ArchiveOption opt) throws MessageException {
    if (opt.isNamed("MaxHeaders")) {
      if (opt.isQuery()) {
        return "" + maxHeaders;
      } else {
        maxHeaders = opt.getInt();
      }
    } else if (opt.isNamed("IncludeHeaders")) {
      if (opt.isQuery()) {
        return "" + includeHeaders;
      } else {
        includeHeaders = opt.getBoolean();
      }
    } else if (opt.isNamed("GetMessageSize")) {
      if (opt.isQuery()) {
        return "" + getMessageSize;
      } else {
        getMessageSize = opt.getBoolean();
      }
    } else if (opt.isNamed("AuthorizationIdentity")) {
      if (opt.isQuery()) {
        return "" + authIdentity;
      } else {
        authIdentity = opt.getString();
      }
    } else if (opt.isNamed("AutoDecodeHeaders")) {
      if (opt.isQuery()) {
        return "" + isAutoDecode();
      } else {
        setAutoDecode(opt.getBoolean());
      }
    } else if (opt.isNamed("PopulateMessageText")) {
      if (opt.isQuery()) {
        return "" + populateMessageText;
      } else {
        populateMessageText = opt.getBoolean();
      }
    } else if (opt.isNamed("charset") || opt.isNamed("encoding")) {
      if (!opt.isQuery()) {
        charset = opt.getValue();
      }
      return super.getConfigValue(opt);
    } else {
      return super.getConfigValue(opt);
    }
    return "";
  }

  
  public void login() throws MessageException {
    startAction(jpLogin);
  }
  
  
  public void deleteMessage() throws MessageException {
    startAction(jpDeleteMessage);
  }
  
  
  public void quit() throws MessageException {
    startAction(jpQuit);
  }
  
  
  public void resetMessages() throws MessageException {
    startAction(jpResetMessages);
    // Reached only when RSET succeeded, since startAction throws first on a failed reply.
    charset = "";
  }

  
  public void abort() throws MessageException {
    synchronized (lock) {
      super.abort();
      // Resetting state lets a thread looping in awaitCompletion see its exit condition when it
      // next checks.
      state = 0;
    }
  }
  
  
  public void retrieve() throws MessageException {
    // With GetMessageSize on, the LIST size (e.g. 1200) becomes the progress total; otherwise the
    // total is 0.
    progress[1].total = getMessageSize ? getCurrentMessageSize() : 0;
    startAction(jpRetrieve);
  }
  
  
  public void retrieveHeaders() throws MessageException {
    // Forcing -1 makes jpRetrieve send "TOP n 0", which returns headers only; the finally block
    // restores the caller's value even if the action throws.
    int tempTopLines = topLines;
    topLines = -1;
    try {
      startAction(jpRetrieve);
    } finally {
      topLines = tempTopLines;
    }
  }
  
  
  public void list() throws MessageException {
    startAction(jpListSingle);
  }

  
  public void uidl() throws MessageException {
      startAction(jpUidlSingle);
  }
  
  
  public String encodeString(String data) throws MessageException {
      return DateFormatter.encode(data);
  }
  
  
  public void writeTo(OutputStream output) throws MessageException {
      setOutputStream(output);
      // Clearing localFile makes the localFile.length() checks in jpRetrieve and finishMessage
      // skip openOutput, so output goes to the stream.
      if (outputStream != null) {
          localFile = "";
      }
  }

  
  /**
   * Raises the transmit note, sends the line, then raises the reply note. A reply not starting
   * with '+' throws jpErrorPop, so server continuation lines such as "+ challenge" are also
   * accepted.
   */
  private void sendCommand(String data) throws MessageException {
    if (data != null) {
      synchronized (lock) {
        notifyMessage(jpMessageXmit, data);
      }
    }
    sendLine(data, "\r\n");
    synchronized (lock) {
        notifyMessage(jpMessageResponse, lastReply);
    }
    if (!lastReply.startsWith("+")) {
      throw new MessageException(jpErrorPop, "POP protocol error. " +
                          lastReply + ".");
    }
  }

  
  private void parseHeaders() {
    // A later header with a matching name overwrites an earlier one; two "To" lines leave the
    // second value in to.
    for (int i = 0; i < headers.size(); i++) {
      NamedValue2 nv = (NamedValue2) headers.get(i);

      if (nv.matchesName("subject")) {
        subject = nv.getValue();
      } else if (nv.matchesName("from")) {
        from = nv.getValue();
      } else if (nv.matchesName("date")) {
        date = nv.getValue();
      } else if (nv.matchesName("cc")) {
        cc = nv.getValue();
      } else if (nv.matchesName("reply-to")) {
        replyTo = nv.getValue();
      } else if (nv.matchesName("to")) {
        to = nv.getValue();
      }
    }
  }

  /**
   * Clears the previous message's header fields and starts a fresh text buffer before each
   * retrieve.
   */
  private void resetMessage() {
    to = "";
    replyTo = "";
    cc = "";
    date = "";
    from = "";
    subject = "";
    lastHeaderName = "";
    headers.clear();
    messageParser = new ByteUtils2();
  }

  
  /**
   * Blocks until processData returns state to jpWaitHandshake, which happens at the end of a body,
   * when a LIST or UIDL line fails to parse, or on abort.
   */
  private void awaitCompletion() throws MessageException {
    synchronized (lock) {
        setWaiting(true);
        while (state != 0) {
            waitForData();
        }
    }
    setWaiting(false);
  }
  
  
  private void readStat() throws MessageException {
      sendCommand("STAT");
      // For "+OK 12 900", the search for a space starts at index 5 and finds index 6, so the count
      // is "12" (indices 4 to 5) and the size is "900".
      int firstSpacePos = lastReply.indexOf(' ', 5);
      messageCount = Integer.parseInt(lastReply.substring(4, firstSpacePos));
      mailboxSize = Long.parseLong(lastReply.substring(firstSpacePos + 1));
  }

  /**
   * Every action resets the decoder and reapplies the configured charset, so a Content-Type from
   * an earlier message does not carry over.
   */
  void prepareAction() {
    super.prepareAction();
    decoder.reset();
    decoder.setCharset(charset);
  }
  
  
  public boolean isIdle() {
    return currentAction == jpNone;
  }

  
  public void startAction(int action) throws MessageException {
    executeAction(action);
  }
  
  
  private void executeAction(int action) throws MessageException {
    // Action 0 skips the busy check and only pumps pending events.
    if (action == 0) {    
      doEvents();
      return;
    }

    synchronized (lock) {
      // The busy check and the claim of currentAction happen under one lock, so two threads cannot
      // both start actions.
      if (currentAction != jpNone) {
        throw new MessageException(actionBusy, "Busy performing current action.");
      }

      prepareAction();      
      currentAction = action;
    }

    try {
      // Actually perform the requested action.
      switch (action) {

        case jpLogin: 
          
          if (!isConnected()) {
            connectToServer();
          }

          // Each step relies on sendCommand accepting '+' continuation replies, and a failed step
          // aborts the login with jpErrorPop.
          switch (authScheme) {
            case jpCRAMMD5AuthScheme: // USE CRAM-MD5 authentication.
              sendCommand("AUTH CRAM-MD5");
              // The challenge is the text after the first space of the "+ ..." reply, which is
              // answered with the base64 of cramMd5Response.
              sendCommand(StringUtil.base64Encode(cramMd5Response(StringUtil.getBytes(
                  lastReply.substring(lastReply.indexOf(" ") + 1)), username, password)));
              break;

            case jpNTLMAuthScheme: // USE NTLM authentication.
              sendCommand("AUTH NTLM");
                sendCommand(authenticationToken("NTLM", username, password, getRemoteHost(), ""));
                // The second NTLM token is built from the server's challenge text after the first
                // space.
                sendCommand(authenticationToken("NTLM", username, password, getRemoteHost(),
                                lastReply.substring(lastReply.indexOf(" ") + 1)));
              break;

            case jpAPOPAuthScheme: // USE APOP authentication.
                // apopDigest throws before anything is sent if the greeting had no timestamp.
                sendCommand("APOP " + username + " " + apopDigest());
              break;

            case jpPlainAuthScheme: //USE Plain authentication.
              PlainSaslClient plainclient = new PlainSaslClient();
              plainclient.setMode(1);
              sendCommand("AUTH PLAIN " + plainclient.createResponse(username,
                                                           password, authIdentity));
              break;

            case jpDigestMD5AuthScheme: 
              DigestMd5Client md5Client = new DigestMd5Client();
              md5Client.setMode(1);
              md5Client.setDigestUri("pop/" + getServerName());
              sendCommand("AUTH DIGEST-MD5");
              md5Client.setChallenge(lastReply.substring(lastReply.indexOf(" ") + 1));
              sendCommand(md5Client.createResponse(username, password,
                  authIdentity).replaceAll("\r\n", ""));
              break;

            case jpKerberosAuthScheme: 
                // Without a configured service principal, "POP3/" plus the remote host is used,
                // e.g. "POP3/mail.example.org".
                String hostnameToUse = getServicePrincipal();
                    if (hostnameToUse == null || hostnameToUse.length() == 0) {
                      hostnameToUse = "POP3/" + getRemoteHost();
                    }
                    sendCommand("AUTH GSSAPI");
                    sendCommand(authenticationToken("Kerberos", username, password, hostnameToUse, ""));
                    sendCommand(processKerberosToken(StringUtil.fromIndex(lastReply,
                        lastReply.indexOf(" ") + 1), username));
                  break;
            case jpDefaultAuthScheme: // Use USER/PASS authentication.
              sendCommand("USER " + username);
              sendCommand("PASS " + password);
              break;
            default:
              break;
          }
          // After authentication, STAT fills messageCount and mailboxSize.
          readStat();
          break;

        case jpGeneric: 
          // An empty custom command sends nothing.
          if (customCommand.length() > 0) {
              sendCommand(customCommand);
          }
          break;

        case jpResetMessages: 
          sendCommand("RSET");
          break;

        case jpDeleteMessage: 
          sendCommand("DELE " + currentMessage);
          // STAT is run again after DELE so the message count and size reflect the deletion.
          readStat();
          break;

        case jpRetrieve: 
        { 
            recipients.clear();
            String command = null;
            // Determine the appropriate command.
            synchronized (lock) {
                // The message reset runs under the lock because the getters for headers and text
                // read under the same lock.
                resetMessage();
                // For message 3: -1 gives "TOP 3 0", 0 gives "RETR 3", and 10 gives "TOP 3 10".
                switch (topLines) {
                    case -1: 
                        command = "TOP " + currentMessage + " 0";
                        break;
                    case 0: 
                        command = "RETR " + currentMessage;
                        break;
                    default: 
                        command = "TOP " + currentMessage + " " +
                                topLines;
                        break;
                }
            }
            sendCommand(command);
            // state is set only after the +OK reply, so the lines that follow go to header
            // parsing.
            state = jpWaitEvents;
            bytesReceived = 0;

            // With headers included, output opens now so header lines are written too; otherwise
            // finishMessage opens it after the blank line.
            if (includeHeaders) {
                if (localFile.length() != 0) {
                    try {
                        openOutput(0);
                    } catch (MessageException se) {
                        traceException((Exception) se);
                        reportError(se);
                    }
                }
                notifyProgress(1);
            }
            awaitCompletion();
            // Runs after the body ends, so subject, from and the other fields reflect the complete
            // header set.
            parseHeaders();
        }
        break;

        case jpQuit: 
            if (isConnected()) {
                try {
                    synchronized (lock) {
                        notifyMessage(jpMessageInfo, "Forcing disconnection from POP server.");
                    }
                    sendCommand("QUIT");
                } finally {
                    // The connection is dropped even when QUIT fails or throws.
                    disconnect(false);
                }
            }
            break;

        case jpListSingle: 
            sendCommand("LIST");
            // Each listing line then goes to notifyEvent until the closing '.' returns state to
            // jpWaitHandshake.
            state = jpWaitList;
            awaitCompletion();
            break;

        case jpListSingleCommand: 
            // This is a single-line reply such as "+OK 3 1200", which getCurrentMessageSize
            // parses.
            sendCommand("LIST " + currentMessage);
            break;

        case jpUidlSingle: 
            sendCommand("UIDL");
            state = jpWaitUidl;
            awaitCompletion();
            break;

        case jpUidlSingleCommand: 
            sendCommand("UIDL " + currentMessage);
            break;

        case jpStat: 
            readStat();
            break;

        default:
            break;
      }
    } finally {
      synchronized (lock) {
        try {
          // Output is closed only after an error, and a cancel error also shuts the connection
          // down.
          if (lastError != null) {
            if (lastError.getCode() == jpErrorCancel) {
              try {
                shutdown(false, true);
              } catch (MessageException se) {
              }
            }
            closeOutput();
          }
        } finally {
          // This sits in an inner finally, so the client is marked idle even if shutdown or
          // closeOutput throws.
          currentAction = jpNone;
          endAction();
        }
      }
    }
  }
  
  
  void markPending() {
      mode = 3;
  }

  
  private void connectToServer() {
    // Counts and timestamp are cleared so values from an earlier session are not reused.
    messageCount = 0;
    mailboxSize = 0;
    serverTimestamp = null;
    notifyMessage(jpMessageInfo, "Connecting to mail server.");
    openConnection();
    // This restarts at message 1 and clears the per-message caches.
    setCurrentMessage(1);
    boolean stls = false;
    switch (getSslStartMode()) {
      case jpSSLAuto:
        // Off the standard port SSL starts at once; on it, fall through to STLS.
        if (getRemotePort() != 110) {
          startSsl();
          break;
        }
      case jpSSLExplicit:
        // On the STLS path the server greets in plain text, so the greeting is read before STLS is
        // sent.
        readGreeting();
        stls = true;
        sendCommand("STLS");
        startSsl();
        break;
      case jpSSLImplicit:
        startSsl();
        break;
    }
    // The greeting has already been read when STLS was used.
    if (!stls) {
      readGreeting();
    }
  }

  private void readGreeting() {
    // Passing null raises no transmit note; the reply left in lastReply is taken as the greeting.
    sendCommand(null);
    int indexLeft = lastReply.indexOf("<");
    if (indexLeft > -1) {
      // For "+OK ready <17.5@host>", serverTimestamp becomes "<17.5@host>", taken from the '<' to
      // the end of the reply.
      serverTimestamp = lastReply.substring(indexLeft);
    }
  }

  
  private String apopDigest() throws MessageException {
    if (serverTimestamp == null) {
      throw new MessageException(jpErrorApopTimestamp, "APOP timestamp not found.");
    }

    // The timestamp followed by the password is passed through StringUtil.convert twice; the
    // result follows the username in the APOP command.
    return StringUtil.convert(8, StringUtil.convert(6, serverTimestamp + password));
  }

  
  // Sets whether the client should automatically decode headers.
  public void setAutoDecode(boolean b) {
    autoDecodeHeaders = b;
  }

  
  // Returns whether headers are decoded automatically.
  public boolean isAutoDecode() {
    return autoDecodeHeaders;
  }



  
  public Vector getRecipients() {
    return recipients;
  }


  // Returns the server name.
  public String getServerName() {
    return getRemoteHost();
  }
  
  
  // Sets the server name.
  public void setServerName(String sLine) throws MessageException {
      setRemoteHost(sLine);
  }



  
  // Returns the port to connect to.
  public int getPort() {
    return getRemotePort();
  }


  
  // Sets the port to connect to.
  public void setPort(int timeout) throws MessageException {
    setRemotePort(timeout);
  }
  
  
  // Returns the username portion of the login credentials.
  public String getUsername() {
    return username;
  }

  
  // Sets the username portion of the login credentials.
  public void setUsername(String username) {
    // A null username is stored as "", so command strings never contain "null".
    this.username = username == null ? "" : username;
  }

  
  // Returns the password portion of the login credentials.
  public String getPassword() {
    return password;
  }

  
  // Sets the password portion of the login credentials.
  public void setPassword(String password) {
    this.password = password == null ? "" : password;
  }

  
  // Returns the unique ID for the current message.
  public String getUidl() {
    // Returns "" when not connected, without contacting the server.
    if (!isConnected()) {
      return "";
    }

    if (uidlValue == null) {
      try {
        executeAction(jpUidlSingleCommand);
        // For "+OK 3 abc123", the search for a space from index 4 finds the space after "3", so
        // the cached value is "abc123".
        uidlValue = lastReply.substring(lastReply.indexOf(' ', 4) + 1);
      } catch (Exception ex) {
        reportError(new MessageException(ex));
        return "";
      }
    }
    return uidlValue;
  }
  
  
  public int getMessageCount() {
    return messageCount;
  }

  
  public long getMailboxSize() {
    // Every call issues STAT; on failure the error is reported and the last known size is
    // returned.
    try {
      executeAction(jpStat);
    } catch (Exception ex) {
      reportError(new MessageException(ex));
    }
    return mailboxSize;
  }

  
  public int getCurrentMessage() {
    return currentMessage;
  }
  
  
  public void setCurrentMessage(int currentMessage) {
    synchronized (lock) {
      // Values of 0 or below become 1, and the per-message caches are cleared so the size, UIDL
      // and text getters query again.
      this.currentMessage = currentMessage < 1 ? 1 : currentMessage;
      headers.clear();
      this.messageParser = null;
      this.currentMessageSize = 0;
      this.uidlValue = null;
    }
  }
  

  
  public int getCurrentMessageSize() {
    if (!isConnected()) {
      return 0;
    }

    // Zero means not yet known, so LIST n is sent; for "+OK 3 1200" the value is 1200. A failure
    // is reported and 0 is returned.
    if (currentMessageSize == 0) {
      try {
        executeAction(jpListSingleCommand);
        currentMessageSize = Integer.parseInt(lastReply.substring(lastReply.indexOf(' ', 4) + 1));
      } catch (Exception ex) {
        reportError(new MessageException(ex));
      }
    }
    return currentMessageSize;
  }
  
  
  public int getTopLines() {
    return topLines;
  }
  
  
  public void setTopLines(int lines) {
    // Negative values become 0 (RETR); -1 can only be set by retrieveHeaders.
    topLines = lines > 0 ? lines : 0;
  }

  
  public boolean isIncludeHeaders() {
    return includeHeaders;
  }

  public void setIncludeHeaders(boolean includeHeaders) {
    this.includeHeaders = includeHeaders;
  }

  public void setCustomCommand(String command) throws MessageException {
    // The command runs immediately, and a null command is treated as "", which sends nothing.
    customCommand = command != null ? command : "";
    executeAction(jpGeneric);
  }

  
  public Vector getHeaders() {
    synchronized (lock) {
      // This returns the live vector, which the next retrieve or setCurrentMessage clears.
      return headers;
    }
  }

  
  public String getMessageText() {
    synchronized (lock) {
      // Returns "" until a retrieve has created the buffer.
      if (messageParser == null) {
        return "";
      }
      try {
        return messageParser.getText();
      } catch (MessageException ex) {
        // If the buffer cannot produce text, its toString form is returned instead.
        return messageParser.toString();
      }
    }
  }

  
  public String getHeadersText() {
    String messageBody = "";
    // ("Subject","Hi") becomes "Subject: Hi\r\n", and a nameless entry with value "x" becomes "
    // x\r\n".
    for (int m = 0; m < headers.size(); m++) {
        if (((NamedValue2)headers.elementAt(m)).getName().length() > 0) {
            messageBody += ((NamedValue2)headers.elementAt(m)).getName() + ":";
        }
        messageBody += " " + ((NamedValue2)headers.elementAt(m)).getValue() + "\r\n";
    }
    return messageBody;
  }

    
   public String getSubject() {
      return subject;
   }

  
  public String getFrom() {
    return from;
  }

  
  public String getDate() {
    return date;
  }

  
  public String getCc() {
    return cc;
  }

  
  public String getReplyTo() {
    return replyTo;
  }

  
  public String getTo() {
    return to;
  }

  
  public void onFailure(String sender, int inError, String sMessage, String sResponse) {
    // Only the sender, code and message are forwarded; the server response is not passed on.
    if (listener != null) {
      listener.onError(sender, inError, sMessage);
    }
  }

  
  public void onConnected(int statusCode, String description) {
    // A status of 0 means success; any other status is reported as jpErrorCommunication.
    if (statusCode == 0) {
        
      notifyMessage(jpMessageInfo, "Connected.");
    }
    else {
      reportError(new MessageException(jpErrorCommunication, 
           "Error communicating with server."));
    }
  }

  
  public void onDisconnected(int statusCode, String description) {
    if (statusCode == 0) {
      notifyMessage(jpMessageInfo, "Disconnected.");
    }
    else {
      reportError(new MessageException(jpErrorCommunication, 
           "Error communicating with server."));
    }
  }

  private void finishMessage() {
    // Runs when the headers end; without included headers the output opens here, so only the body
    // reaches the file.
    if (!includeHeaders && localFile.length() != 0) {
        try {
            openOutput(0);
        } catch (MessageException se) {
            traceException((Exception) se);
            reportError(se);
        }
    }
    // Setting endOfMessage treats the first body line as a line start, so a leading '.' on it is
    // checked.
    endOfMessage = true;
    state = jpWaitBody;
    notifyProgress(1);
    // lastHeaderIndex and previousLine are reset so the next message's header parsing starts
    // fresh.
    lastHeaderIndex = -1;
    previousLine = "";
  }

  
  public void processData(byte[] fullBuffer, boolean isComplete) {
    // Normal POP transaction ends with a period on it's own line.
    if ((state == jpWaitEvents) && isComplete && (fullBuffer.length == 1) &&
        (fullBuffer[0] == '.')) {
          finishMessage();
    }

    switch (state) {
      case jpWaitHandshake: // No multi-line response pending.
        super.processData(fullBuffer, isComplete);
        break;
      case jpWaitEvents: // Reading the message headers.

        // Header lines are written to output and the text buffer only when headers are included.
        if (includeHeaders) {
          try {
            writeOutput(fullBuffer, isComplete ? Constants.LINE_END :
                                       Constants.NO_LINE_END);
          } catch (MessageException se) { 
            traceException((Exception) se);
            reportError(se);
          }

          if ((messageParser != null) && populateMessageText){ 
              messageParser.append(fullBuffer).appendLineEnd(isComplete ? Constants.LINE_END : Constants.NO_LINE_END);
          }
        }

        if (isComplete) {
          // An empty completed line is the blank line that separates headers from body.
          if (fullBuffer.length == 0) {
            if (progress[1].total >= getLineTerminator().length) {
                progress[1].total = progress[1].total - getLineTerminator().length;
            }
            finishMessage();

          } else {
            // The progress total tracks body bytes: a 20-byte header line with a 2-byte terminator
            // takes 1000 down to 978, and a subtraction that would go negative is skipped.
            if (progress[1].total >= (fullBuffer.length + getLineTerminator().length)) {
                progress[1].total = progress[1].total - (fullBuffer.length + getLineTerminator().length);
            }
            String headerLine = StringUtil.fromBytes(fullBuffer);

            String headerName = LineParser.getName(headerLine);
            String headerValue = LineParser.getValue(headerLine);
            String headerValueOnly = headerValue;

            // headerValueOnly keeps the undecoded text for the encoded-word check in addHeader.
            if (autoDecodeHeaders) {
              headerValue = decoder.decodeHeader(headerValue);
            }

            addHeader(headerName, headerValue, headerValueOnly);
            if (headerName.length() > 0) {
              // To addresses are added with kind 0 and CC addresses with kind 1.
              if (headerName.equalsIgnoreCase("TO")) {
                RecipientList.addAddresses(recipients, headerValue, 0);
              }
              else if (headerName.equalsIgnoreCase("CC")) {
                RecipientList.addAddresses(recipients, headerValue, 1);
              }
            }
            else if (headerValue.length() > 0) {
              if (lastHeaderIndex > -1) {
                try {
                  NamedValue2 lastHeader = (NamedValue2)headers.elementAt(lastHeaderIndex);
                  if ("TO".equalsIgnoreCase(lastHeaderName)) {
                    RecipientList.addAddresses(recipients, headerValue, 0);
                  }
                  else if ("CC".equalsIgnoreCase(lastHeaderName)) {
                    RecipientList.addAddresses(recipients, headerValue, 1);
                  }
                } catch (MessageException ex) {
                  traceException((Exception)ex);
                  reportError(ex);
                }
              }
            }

            if (headerName.length() > 0) {
              lastHeaderName = headerName;
            }

            // Continuation lines of Content-Type also update the decoder, since lastHeaderName
            // still names it.
            if (lastHeaderName.equalsIgnoreCase("Content-Type")) {
              decoder.setContentType(headerValue);
              if (messageParser != null) {
                messageParser.setCharset(decoder.getCharset());   
              }
            }
          }
        }
        break;

      case jpWaitBody: { // Reading the message body.
          int size = fullBuffer.length;
          // For "..abc" the first '.' is dropped, leaving ".abc"; a line of just "." ends the
          // body, wakes awaitCompletion and returns state to jpWaitHandshake.
          if (endOfMessage && (size > 0) && (fullBuffer[0] == '.')) {

            // A lone period ends the message; otherwise the leading period is dot-stuffing.
            if (--size == 0) {
                finishOutput();
                notifyDone(1);
                state = jpWaitHandshake;
                SyncUtil.wake(lock);
                break;
            }
            byte[] newBuffer = new byte[size];
            System.arraycopy(fullBuffer, 1, newBuffer, 0, size);
            fullBuffer = newBuffer;
          }
          // A partial chunk means the next chunk continues the same line, so its leading '.' is
          // not treated specially.
          endOfMessage = isComplete;

          bytesReceived += size;
          // Count the line break.
          if (isComplete) {
              bytesReceived += 2;
          }
          try {
              writeOutput(fullBuffer, isComplete ? Constants.LINE_END :
                                         Constants.NO_LINE_END);
          } catch (MessageException se) { 
              traceException((Exception) se);
              reportError(se);
          }

          if ((messageParser != null) && populateMessageText){ 
            messageParser.append(fullBuffer).appendLineEnd(isComplete ? Constants.LINE_END : Constants.NO_LINE_END);
          }
          // When a charset is known, only the bytes passed to the listener are decoded; the output
          // and text buffer get the raw bytes.
          if (decoder.getCharset().length() > 0) {
            fullBuffer = StringUtil.getBytes(decoder.decodeBytes(fullBuffer));
          }
          notifyData(1, bytesReceived, fullBuffer, isComplete);
        }
        break;
      case jpWaitList: { // LIST response line.
        // "2 320" gives message 2 of size 320; the closing "." has no space, so substring throws
        // and the catch ends the wait.
        String listLine = decoder.decodeBytes(fullBuffer);
        int spacePos = listLine.indexOf(' ');
        try {
          int msgNum = Integer.parseInt(listLine.substring(0, spacePos));
          String elementString = listLine.substring(spacePos + 1);
          notifyEvent(msgNum, Integer.parseInt(elementString));
        } catch (Exception ex) {
          state = jpWaitHandshake;
        }
      }
        break;
      case jpWaitUidl: { // UIDL response line.
        // "2 abc123" gives message 2 with UIDL "abc123"; the closing "." ends the wait through the
        // catch.
        String uidlLine = decoder.decodeBytes(fullBuffer);
        int spacePos = uidlLine.indexOf(' ');
        try {
          int msgNum = Integer.parseInt(uidlLine.substring(0, spacePos));
          String validation = uidlLine.substring(spacePos + 1);
          notifyStatus(msgNum, validation);
        } catch (Exception ex) {
          state = jpWaitHandshake;
        }
      }
        break;
    }
  }

  
  /**
   * Each notify method forwards to the listener and does nothing when none is set.
   */
  public void notifyProgress(int module) {
    if (listener != null) {
      listener.onStartTransfer(module);
    }
  }

  
  public void notifyData(int module, long howMuch, byte[] data, boolean done) {
    if (listener != null) {
      listener.onTransfer(module, howMuch, progress[module].percentOf(howMuch), data, done);
    }
  }

  
  public void notifyDataNoEnd(int module, long howMuch, byte[] data) {
    if (listener != null) {
      listener.onTransfer(module, howMuch, progress[module].percentOf(howMuch), data, false);
    }
  }

  
  public void notifyDone(int module) {
    if (listener != null) {
      listener.onEndTransfer(module);
    }
  }

  
  public void notifyResponse(int module, String response) {
    if (listener != null) {
      listener.onResponse(module, response);
    }
  }

  
  /**
   * List entries report the size with an empty UIDL.
   */
  public void notifyEvent(int msgNum, int size) {
    if (listener != null) {
      listener.onMessageInfo(msgNum, "", size);
    }
  }

  
  /**
   * UIDL entries report the UIDL with size 0.
   */
  public void notifyStatus(int messageId, String message) {
    if (listener != null) {
      listener.onMessageInfo(messageId, message, 0);
    }
  }

  
  public void notifyMessage(int id, String message) {
    if (listener != null) {
      listener.onMessage(id, message);
    }
  }

  public void addHeader(String headerName, String headerValue, String headerValueOnly) {
    // A nameless line is a continuation; it is dropped when its header was past maxHeaders, and -1
    // means no limit. lastElement throws if no header came before it.
    if (headerName.length() == 0 && ((maxHeaders == -1) || lastHeaderKept)) {
      NamedValue2 lastHeader = (NamedValue2)headers.lastElement();
      headerValueOnly = headerValueOnly.trim();
      // When the previous value ended an encoded word and this one starts another, the decoded
      // text is joined directly instead of through appendValue.
      if (autoDecodeHeaders && previousLine.endsWith("?=") && headerValueOnly.startsWith("=?")) {
        lastHeader.setValue(lastHeader.getValue() + headerValue);
      } else {
        lastHeader.appendValue(headerValue);
      }
    } else {
      // With maxHeaders 2, the third named header and its continuations are dropped but still
      // reported to the listener.
      lastHeaderKept = (maxHeaders == -1) || (headers.size() < maxHeaders);
      if (lastHeaderKept) {
        headers.addElement(new NamedValue2(headerName, headerValue));
        lastHeaderIndex = headers.size() - 1;
      }
    }
    
    previousLine = headerValueOnly;
    if (listener != null) {
      // The listener sees every line, including dropped ones and nameless continuations.
      listener.onHeader(headerName, headerValue);
    }
  }
}
