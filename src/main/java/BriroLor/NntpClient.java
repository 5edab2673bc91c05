package BriroLor;

import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements a client connection to an NNTP server.
 */
public class NntpClient extends BaseClient {
  /**
   * Current parsing state of the server reply.
   */
  private int state = 0;

  /**
   * Number of bytes received.
   */
  private int byteCount = 0;

  /**
   * Zero means no limit. Body lines past the limit are still written out and passed to the
   * listener, but are not kept in articleBuffer.
   */
  private int bodyLineLimit = 0;

  /**
   * -1 keeps every header and 0 keeps none. The listener is told of every header either way.
   */
  private int headerLimit = -1;

  /**
   * -1 means no cap on articleOverviews. Records over the cap are still passed to the listener.
   */
  private int articleInfoLimit = -1;

  /**
   * -1 means no cap on groupInfos. Groups over the cap are still passed to the listener.
   */
  private int groupInfoLimit = -1;

  /**
   * Passed to the codec when outgoing headers are encoded. The setter turns negative values into
   * 0.
   */
  private int maxHeaderLength = 80;

  /**
   * Set from the GROUP reply. The int getters return -1 once a value exceeds Integer.MAX_VALUE.
   */
  private long firstArticle = 0;

  private long lastArticle = 0;

  private long articleCount = 0;

  /**
   * Holds the numbers of the list line being handled only while addGroupInfo runs. A listener that
   * queries GroupListFirstArticle in its callback sees them; afterwards they are 0 again.
   */
  private long groupFirstArticle = 0;

  private long groupLastArticle = 0;

  /**
   * Set for one overview line only while addArticleOverview runs, then reset to 0.
   */
  private long overviewArticleNumber = 0;

  private long overviewArticleSize = 0;

  private long overviewArticleLines = 0;

  /**
   * Set only while an XPAT reply line is handled, and cleared in a finally block.
   */
  private long searchArticleNumber = 0;

  /**
   * Number of body lines received.
   */
  private int bodyLineCount = 0;

  private String from = "";

  private String replyTo = "";

  private String subject = "";

  private String newsgroups = "";

  private String references = "";

  private String organization = "";

  private String extraHeaders = "";

  private String rawCommand = "";

  private StringBuffer headerBuffer = null;

  private ByteUtils2 articleBuffer = null;

  /** A file whose content is posted after ArticleData; empty for none. */
  private String attachedFile = "";

  /** Non-zero keeps the headers and body fetched in headerBuffer and articleBuffer. */
  private int bufferHeaders = 1;

  /** Bytes of the article posted so far, for the transfer events. */
  private long bytesSent = 0;

  /** The last byte of article data posted, for dot-stuffing. */
  private byte lastPosted = '\n';

  private String userName = "";

  private String password = "";

  private String currentGroup = "";

  private String articleId = "";

  /**
   * Sent as-is after NEWGROUPS, so it must already be in the server's "yymmdd hhmmss" form.
   */
  private String newGroupsDate = "000101 000000";

  /**
   * Sent as-is after XOVER.
   */
  private String overviewRange = "-";

  private String xpatHeader = "";

  private String xpatPattern = "";

  private String xpatRange = "";

  /**
   * Collects chunks of one list, overview or XPAT line until a chunk ends the line.
   */
  private ByteUtils2 lineBuffer = new ByteUtils2();

  /**
   * True when the previous chunk of body data ended a line, so the next
   * chunk starts a new line (used to detect the terminating dot and to
   * undo dot-stuffing).
   */
  private boolean endOfBody = false;

  private String date = "";

  private String messageId = "";

  /**
   * Name of the last header found, used for multi-line headers.
   */
  private String currentHeaderName = "";

  private NntpListener listener = null;

  /**
   * The getters return these vectors by reference. awaitResponse clears the matching one when a
   * new listing starts.
   */
  private Vector headers = new Vector();

  private Vector articleOverviews = new Vector();

  private Vector groupInfos = new Vector();

  /**
   * Code of the action currently running, 0 when idle.
   */
  private int actionInProgress = 0;

  //-------------------------------------------------- Constructors ------

  /**
   * Constructs a NntpClient object.
   *
   * @param listener  A NntpListener that will receive events.
   * @param context   User context object.
   */
  public NntpClient(Object listener, Object context) {
    super(listener, context);

    if (listener instanceof NntpListener) this.listener = (NntpListener) listener;

    // Set default port number. Upon error, let super class set port number.
    try {
      // The port is chosen from the secure flag as it is at construction time. If setting it
      // fails, the exception is dropped and the port the superclass chose stays.
      this.setTimeout(5000);
      this.setRemotePort(this.sslEnabled? 563 : 119);
    } catch (CryptoException ex) {
    }

    this.defaultPort = 119;
    this.setLineTerminator(Constants.LINE_END);
    // Fills the article fields with their empty defaults.
    this.clearFields();
  }

//------------------------------------------- Public Properties ----------

  /**
   * Sets the listener.
   *
   * @param listener  NntpListener.
   */
  public void attach(Object listener) {
    if (listener instanceof NntpListener) this.listener = (NntpListener) listener;
    super.attach(listener);
  }

  /**
   * Queries or sets the specified option.
   *
   * @param opt  The option to query or set.
   * @return     The property value as a string.
   */
  protected String getConfigValue(ArchiveOption opt) throws CryptoException {
    if (opt.matches("MaxHeaderLength")) {
      if (opt.isQuery()) {
        // Options not handled here go to the superclass. Setting one of the count options does
        // nothing, since those only answer queries. A set falls through and returns "".
        return ((Object) (this.getMaxHeaderLength())).toString();
      } else {
        this.setMaxHeaderLength(opt.getInt());
      }
    } else if (opt.matches("ArticleInfoLimit")) {
      if (opt.isQuery()) {
        return ((Object) (articleInfoLimit)).toString();
      } else {
        articleInfoLimit = opt.getInt();
      }
    } else if (opt.matches("GroupInfoLimit")) {
      if (opt.isQuery()) {
        return ((Object) (groupInfoLimit)).toString();
      } else {
        groupInfoLimit = opt.getInt();
      }
    } else if (opt.matches("BufferHeaders")) {
      if (opt.isQuery()) {
        return ((Object) (bufferHeaders)).toString();
      } else {
        bufferHeaders = opt.getInt();
      }
    } else if (opt.matches("HeaderLimit")) {
      if (opt.isQuery()) {
        return ((Object) (headerLimit)).toString();
      } else {
        headerLimit = opt.getInt();
      }
    } else if (opt.matches("ArticleCount")) {
      return ((Object) (articleCount)).toString();
    } else if (opt.matches("FirstArticle")) {
      return ((Object) (firstArticle)).toString();
    } else if (opt.matches("LastArticle")) {
      return ((Object) (lastArticle)).toString();
    } else if (opt.matches("GroupListFirstArticle")) {
      return ((Object) (groupFirstArticle)).toString();
    } else if (opt.matches("GroupListLastArticle")) {
      return ((Object) (groupLastArticle)).toString();
    } else if (opt.matches("GroupOverviewArticleNumber")) {
      return ((Object) (overviewArticleNumber)).toString();
    } else if (opt.matches("GroupOverviewArticleSize")) {
      return ((Object) (overviewArticleSize)).toString();
    } else if (opt.matches("GroupOverviewArticleLines")) {
      return ((Object) (overviewArticleLines)).toString();
    } else if (opt.matches("GroupSearchArticleNumber")) {
      return ((Object) (searchArticleNumber)).toString();
    } else {
      return super.getConfigValue(opt);
    }

    return "";
  }

//------------------------------------------- Public Methods -------------

  /**
   * Connects to the news server.
   *
   * @throws CryptoException  If a connection error occurs.
   */
  public void connect() throws CryptoException {
    this.startAction(1);
  }

  /**
   * Disconnects from the news server.
   *
   * @throws CryptoException  If a connection error occurs.
   */
  public void disconnect() throws CryptoException {
    this.startAction(2);
  }

  /**
   * Fetches the article (headers and body) given by ArticleId.
   *
   * @throws CryptoException  If the article could not be fetched.
   */
  public void fetchArticle() throws CryptoException {
    this.startAction(6);
  }

  /**
   * Fetches the body of the article given by ArticleId.
   *
   * @throws CryptoException  If the article could not be fetched.
   */
  public void fetchBody() throws CryptoException {
    this.startAction(8);
  }

  /**
   * Fetches the headers of the article given by ArticleId.
   *
   * @throws CryptoException  If the article could not be fetched.
   */
  public void fetchHead() throws CryptoException {
    this.startAction(7);
  }

  /**
   * Fetches an overview of the articles in OverviewRange.
   *
   * @throws CryptoException  If the overview could not be fetched.
   */
  public void fetchOverview() throws CryptoException {
    this.startAction(5);
  }

  /**
   * Searches for articles whose header matches the XPAT pattern.
   *
   * @throws CryptoException  If the search failed.
   */
  public void searchXpat() throws CryptoException {
    this.startAction(11);
  }

  /**
   * Fetches a list of available groups.
   *
   * @throws CryptoException  If the list could not be fetched.
   */
  public void listGroups() throws CryptoException {
    this.startAction(3);
  }

  /**
   * Fetches a list of new groups.
   *
   * @throws CryptoException  If the list could not be fetched.
   */
  public void listNewGroups() throws CryptoException {
    this.startAction(4);
  }

  /**
   * Decodes encoded text.
   *
   * @param text  Encoded text.
   * @return      Decoded text.
   */
  public String decodeText(String text) throws CryptoException {
    return DateFormatter.decode(text);
  }

  /**
   * Posts an article built from From, Subject, Newsgroups or
   * CurrentGroup, the optional headers and ArticleData.
   *
   * @throws CryptoException  If the article could not be posted.
   */
  public void post() throws CryptoException {
    this.startAction(9);
  }

  /**
   * Resets the article fields.
   */
  public void reset() throws CryptoException {
    this.startAction(10);
  }

  /**
   * Writes the buffered output to a stream.
   *
   * @param outputStream  Target stream.
   */
  public void writeTo(OutputStream outputStream) throws CryptoException {
    this.setOutputStream(outputStream);
    if (outputStream != null) localFile = "";
  }

//------------------------------------------- Private Methods ------------

  /**
   * Sends a command to the server (or only reads the reply if the command
   * is null) and reads until a final reply arrives.
   *
   * @param command  Command to send, or null.
   */
  private void sendCommand(String command) throws CryptoException {
    if (command != null) {
      // Keep the password out of the message trace
      this.notifyMessage(0, command.startsWith("AUTHINFO PASS ") ? "AUTHINFO PASS ********" : command);
    }

    // Sends the command, or nothing when it is null, and reads one reply line into line.
    this.sendLine(command, "\r\n");

    // 1xx replies and continuation lines such as "211-..." make the loop read another line. Any
    // 2xx or 3xx ends it; 3xx matters for POST and AUTHINFO USER. Anything else, including an
    // empty line, throws 181.
    for (;;) {
      boolean failed = false;

      this.notifyMessage(1, lastReply);

      char ch = 0;
      int len = lastReply.length();

      if (len > 0) ch = this.lastReply.charAt(0);
      // Continuation lines are skipped like preliminary replies
      if (len > 3 && this.lastReply.charAt(3) == '-') ch = '1';

      switch (ch) {
        case '1':
          failed = false;
          break;

        case '2':
        case '3':
          failed = false;
          return;

        default:
          failed = true;
          break;
      }

      if (failed) {
        throw new CryptoException(181,
                                 "NNTP protocol error. " +
          this.lastReply + ".");
      } else {
        this.lastReply = this.readLine();
      }
    }
  }

  /**
   * Processes data from the server in the given state until the state
   * returns to idle.
   *
   * @param state  Initial parsing state.
   */
  private void awaitResponse(int state) throws CryptoException {
    // Only the collection filled by this state is cleared. States 2 and 6 leave all three alone.
    switch (state) {
      case 1:
        this.headers.clear();
        break;

      case 4:
        this.groupInfos.clear();
        break;

      case 5:
        this.articleOverviews.clear();
    }

    this.state = state;
    this.byteCount = 0;
    this.lineBuffer.clear();

    // Process messages from server until state changes to idle.
    this.setLineMode(true);
    // processData sets state back to 0 when it sees the end of the reply. A dropped connection
    // would otherwise keep this loop going, so it throws 32000 instead.
    while (this.state != 0) {
      if (!this.isConnected()) {
        throw new CryptoException(32000,
          "Connection closed.");
      } else {
        this.waitForData();
      }
    }

    this.setLineMode(false);
  }

  /**
   * Resets all fields (excluding the Host and User fields) to their
   * default values.
   */
  private void clearFields() {
    // General
    this.currentHeaderName = "";

    // XPAT
    this.xpatRange = "";
    this.xpatPattern = "";
    this.xpatHeader = "";

    // Raw
    this.rawCommand = "";

    this.attachedFile = "";

    // POST
    this.extraHeaders = "";
    this.organization = "";
    this.references = "";
    this.newsgroups = "";
    this.subject = "";
    this.messageId = "";
    this.date = "";
    this.replyTo = "";
    this.from = "";

    this.headerBuffer = null;
    this.articleBuffer = null;

    this.bodyLineCount = 0;
  }


  /**
   * Connects and logs in if not connected yet.
   */
  private void connectAndLogin() throws CryptoException {
    if (!this.isConnected()) {
      this.notifyMessage(2, "Connecting to news server.");
      this.openConnection();

      try {
        // A null command only reads the server greeting.
        this.sendCommand(null);

        // USER and PASS are each sent only if set, independently of each other.
        if (this.userName.length() > 0) {
          this.sendCommand("AUTHINFO USER " + this.userName);
        }

        if (this.password.length() > 0) {
          this.sendCommand("AUTHINFO PASS " + this.password);
        }
      } catch (CryptoException ex) {
        // The original error is rethrown. Errors from closing the socket are discarded.
        try {
          this.closeConnection();
        } catch (CryptoException ex2) {}

        throw ex;
      }
    }
  }

  /**
   * Sends QUIT and closes the connection.
   */
  private void closeConnection() throws CryptoException {
    if (this.isConnected()) {
      // The connection is marked closed even if QUIT fails.
      try {
        this.notifyMessage(2, "Forcing disconnection from NNTP server.");
        this.sendCommand("QUIT");
      } finally {
        this.setConnected(false, true);
      }
    }
  }

  /**
   * Posts a message.
   */
  private void postArticle() throws CryptoException {
    // Checked in this order, so a missing From is reported before a missing Subject or group.
    if (this.from.length() == 0) {
      throw new CryptoException(184,
        "Please specify a sender (From).");
    }

    if (this.subject.length() == 0) {
      throw new CryptoException(185,
        "Please specify a subject (Subject).");
    }

    if (this.newsgroups.length() == 0 && this.currentGroup.length() == 0) {
      throw new CryptoException(186,
        "Please specify at least a newsgroup to post to (CurrentGroup or Newsgroups).");
    }

    // Newsgroups takes precedence over CurrentGroup.
    String destinations = (this.newsgroups.length() > 0) ?
      this.newsgroups : this.currentGroup;

    // POST must get a 3xx reply before anything else is sent; sendCommand throws otherwise.
    this.sendCommand("POST");

    StringBuffer responseBuf = new StringBuffer();
    responseBuf.append(this.decoder.encodeHeader("From: ", this.from, this.maxHeaderLength)).append("\r\n");
    responseBuf.append(this.decoder.encodeHeader("Subject: ", this.subject, this.maxHeaderLength)).append("\r\n");
    responseBuf.append(this.decoder.foldHeader("Newsgroups: " + destinations, this.maxHeaderLength)).append("\r\n");

    if (this.decoder.getCharset().length() > 0) {
      // A Content-Type header is added only if extraHeaders has none at the start of a line. In
      // "X-A: 1\r\nContent-Type: ..." it is found at index 8 and lastIndexOf gives 6, and 6 + 2 =
      // 8, so nothing is added. In "X-Content-Type: ..." it is found at index 2 but lastIndexOf
      // gives -1, so one is added. At index 0 nothing is added.
      int contentTypeIndex = this.extraHeaders.toLowerCase().indexOf("content-type:");

      if (contentTypeIndex == -1 ||
        (contentTypeIndex > 0 && this.extraHeaders.lastIndexOf("\r\n", contentTypeIndex) + 2 != contentTypeIndex)) {
        responseBuf.append(this.decoder.foldHeader("Content-Type: text/plain; charset=" + this.decoder.getCharset(), this.maxHeaderLength)).append("\r\n");
      }
    }

    if (this.replyTo.length() > 0) {
      responseBuf.append(this.decoder.encodeHeader("Reply-To: ", this.replyTo, this.maxHeaderLength)).append("\r\n");
    }

    if (this.references.length() > 0) {
      responseBuf.append(this.decoder.foldHeader("References: " + this.references, this.maxHeaderLength)).append("\r\n");
    }

    if (this.organization.length() > 0) {
      responseBuf.append(this.decoder.encodeHeader("Organization: ", this.organization, this.maxHeaderLength)).append("\r\n");
    }

    // Appended verbatim, so each extra header line must already end with CRLF.
    if (this.extraHeaders.length() > 0) {
      responseBuf.append(this.extraHeaders);
    }

    // This blank line ends the header block.
    responseBuf.append("\r\n");

    // Send the message headers
    this.send(StringUtil.toBytes(responseBuf.toString()));

    // If ArticleData is specified, add the data
    long dataSize = this.attachedFile.length() > 0 ? new java.io.File(this.attachedFile).length() : 0;
    // The stream length covers both the article body and the attached file, so progress runs over
    // the whole post.
    long totalSize = dataSize;

    if (this.articleBuffer != null) {
      totalSize += this.articleBuffer.size();
    }

    if (totalSize != 0) {
      this.progress[0].total = totalSize;
      this.bytesSent = 0;
      this.lastPosted = '\n';
      this.notifyProgress(0);

      if (this.articleBuffer != null) {
        this.writeStream(ByteSources.of(this.articleBuffer).open());
      }

      if (dataSize != 0) {
        this.writeFile(this.attachedFile);
      }

      this.notifyStateChange(0);
    }

    // Send a line ending before the end-of-message marker
    this.send(Constants.LINE_END);

    // Send end-of-message marker
    this.sendCommand(".");
  }


  /**
   * Issues an XPAT request.
   */
  private void sendXpat() throws CryptoException {
    // The three fields are joined with single spaces and sent as they are.
    this.sendCommand("XPAT " + this.xpatHeader + " " + this.xpatRange + " " + this.xpatPattern);
  }

  /**
   * Selects a newsgroup.
   */
  private void selectGroup() throws CryptoException {
    try {
      this.sendCommand("GROUP " + this.currentGroup);

      // The reply reads "211 count first last name". The reply code is skipped first.
      FieldTokenizer st = new FieldTokenizer(this.lastReply, " ");
      st.nextField();

      this.articleCount = Long.parseLong(st.nextField());
      this.firstArticle = Long.parseLong(st.nextField());
      this.lastArticle = Long.parseLong(st.nextField());
    } catch (NumberFormatException x) {
      // On any failure CurrentGroup is cleared so that it never names a group the server did not
      // select. A missing field makes parseLong throw NumberFormatException.
      this.currentGroup = "";
      throw new CryptoException(181,
        "NNTP protocol error.");
    } catch (CryptoException ex) {
      this.currentGroup = "";
      throw ex;
    }
  }

  /**
   * Cleans up fields, allocating new buffers if needed.
   */
  private void prepareRetrieval() {
    this.clearFields();

    // Only when bufferHeaders is set are fresh buffers created. Otherwise clearFields leaves them
    // null and the fetched headers and body are not kept.
    if (this.bufferHeaders != 0) {
      this.headerBuffer = new StringBuffer();
      this.articleBuffer = new ByteUtils2();
    }
  }

  /**
   * Parses a line of a group list.
   *
   * @param s  Line from server.
   */
  private void parseListLine(String s) throws CryptoException {
    // A LIST line reads "name last first flag", with the last article before the first. Only a
    // flag of "Y" counts as allowing posts.
    FieldTokenizer st = new FieldTokenizer(s, " ");
    String name = st.nextField();
    String last = st.nextField();
    String first = st.nextField();
    boolean canPost = StringUtil.isEqual(st.nextField(), "Y");
    // A number that fails to parse stays 0, because both fields are reset after every line.
    try {
      this.groupFirstArticle = Long.parseLong(first);
      this.groupLastArticle = Long.parseLong(last);
    } catch (NumberFormatException x) {
    }

    int ifirst = (int) this.groupFirstArticle;
    // Numbers above Integer.MAX_VALUE are reported as -1.
    if (this.groupFirstArticle > Integer.MAX_VALUE) ifirst = -1;

    int ilast = (int) this.groupLastArticle;
    if (this.groupLastArticle > Integer.MAX_VALUE) ilast = -1;

    this.addGroupInfo(name, ifirst, ilast, canPost);

    this.groupFirstArticle = 0;
    this.groupLastArticle = 0;
  }

  /**
   * Parses a reply line to the XOVER command.
   *
   * @param s  Line from server.
   */
  private void parseOverviewLine(String s) throws CryptoException {
    // Fields are tab-separated in this order: number, subject, from, date, message id, references,
    // bytes, lines. Anything left over is passed on as extra fields.
    FieldTokenizer st = new FieldTokenizer(s, "\t");
    int number = 0;
    int size = 0;
    int lines = 0;

    String artNum = st.nextField();

    String subject = this.decoder.decodeHeader(st.nextField());
    String from = this.decoder.decodeHeader(st.nextField());
    String date = st.nextField();
    String msgId = st.nextField();
    String refer = st.nextField();

    String octets = st.nextField();
    String lineCount = st.nextField();

    try {
      this.overviewArticleNumber = Long.parseLong(artNum);
      this.overviewArticleSize = Long.parseLong(octets);
      this.overviewArticleLines = Long.parseLong(lineCount);
    } catch (NumberFormatException x) {}

    number = (int) this.overviewArticleNumber;
    if (this.overviewArticleNumber > Integer.MAX_VALUE) number = -1;

    size = (int) this.overviewArticleSize;
    if (this.overviewArticleSize > Integer.MAX_VALUE) size = -1;

    lines = (int) this.overviewArticleLines;
    if (this.overviewArticleLines > Integer.MAX_VALUE) lines = -1;

    this.addArticleOverview(number, subject, from, date, msgId, refer, size, lines, st.remainder());

    this.overviewArticleNumber = 0;
    this.overviewArticleSize = 0;
    this.overviewArticleLines = 0;
  }

  /**
   * Parses a reply line to the XPAT command.
   */
  private void parseXpatLine(String line) throws CryptoException {
    try {
      // Only the first whitespace-delimited token after the article number is passed on. Any
      // failure, such as a missing token, is wrapped in CryptoException.
      StringTokenizer st = new StringTokenizer(line);

      this.searchArticleNumber = Long.parseLong(st.nextToken());
      int articleId = (int) this.searchArticleNumber;
      if (this.searchArticleNumber > Integer.MAX_VALUE) articleId = -1;

      this.notifyReply(articleId, st.nextToken());
    } catch (Exception x) {
      throw new CryptoException(x);
    } finally {
      this.searchArticleNumber = 0;
    }
  }


  void prepareAction() {
    super.prepareAction();
    // The codec is reset for every action, because Content-Type headers and the mode 1 charset
    // switch change its charset.
    this.decoder.reset();
  }

  /**
   * Returns true when no action is running.
   */
  public boolean isIdle() {
    return this.actionInProgress == 0;
  }

  /**
   * Starts the given action.
   */
  public void startAction(int action) throws CryptoException {
    this.dispatchAction(action);
  }

  /**
   * Runs the given action.
   */
  private void dispatchAction(int action) throws CryptoException {
    // Action 0 stops the current operation.
    if (action == 0) {
      this.stop();
      return;
    }

    // Only allow one action at a time
    if (this.actionInProgress != 0) {
      throw new CryptoException(187,
        "Busy performing current action.");
    }

    // Prepare I/O & set ActionInProgress to disable future actions
    this.prepareAction();

    // Connects automatically for every action except connect and disconnect. This happens before
    // the action is marked busy, so a failure here leaves the client idle.
    if (!this.isConnected() && action != 1 && action != 2) {
      this.connectAndLogin();
    }

    this.actionInProgress = action;

    // Dispatch by action code
    try {
      // Action codes: 1 connect, 2 disconnect, 3 LIST, 4 NEWGROUPS, 5 XOVER, 6 ARTICLE, 7 HEAD, 8
      // BODY, 9 POST, 10 reset, 11 XPAT, 12 raw command, 13 GROUP.
      switch (action) {
        case 1:
          this.connectAndLogin();
          break;
        case 2:
          this.closeConnection();
          break;
        case 3:
          this.sendCommand("LIST");
          this.awaitResponse(4);
          break;
        case 4:
          this.sendCommand("NEWGROUPS " + this.newGroupsDate);
          this.awaitResponse(4);
          break;
        case 5:
          // Switch mode 1 to ISO-2022-JP before XOVER
          if (this.decoder.getMode() == 1) {
            this.decoder.setCharset("ISO-2022-JP");
          }

          this.sendCommand("XOVER " + this.overviewRange);
          this.awaitResponse(5);
          break;
        case 6:
          this.prepareRetrieval();
          this.sendCommand("ARTICLE " + this.articleId);
          this.awaitResponse(1);
          break;
        case 7:
          this.prepareRetrieval();
          this.sendCommand("HEAD " + this.articleId);
          this.awaitResponse(1);
          break;
        case 8:
          this.prepareRetrieval();

          // Switch mode 1 to ISO-2022-JP before BODY
          if (this.decoder.getMode() == 1) {
            this.decoder.setCharset("ISO-2022-JP");
          }

          this.sendCommand("BODY " + this.articleId);
          this.awaitResponse(2);
          break;
        case 9:
          this.postArticle();
          break;
        case 10:
          this.clearFields();
          break;
        case 11:
          this.sendXpat();
          this.awaitResponse(6);
          break;
        case 12:
          if (this.rawCommand.length() > 0) {
            this.sendCommand(this.rawCommand);
          }

          break;
        case 13:
          this.selectGroup();
          break;
      }
    } catch (CryptoException ex) {
      // Errors are traced and then rethrown to the caller.
      this.traceException((Exception) ex);
      throw ex;
    } finally {
      try {
        if (this.lastError != null) {
          // A final reply code of 201 marks the connection as closed.
          if (this.lastError.getCode() == 201) {
            this.setConnected(false, true);
          }

          this.finishOutput();
        }
      } finally {
        // Always cleared, even if finishing the output throws, so the next action is not refused
        // as busy.
        this.actionInProgress = 0;
      }
    }
  }

  /**
   * Writes a command.
   */
  public void sendRawCommand(String command) throws CryptoException {
    try {
      this.send(StringUtil.toBytes(command + "\r\n"));
    } catch (CryptoException x) {
      throw x;
    }
  }


  public String getStatusMessage() {
    return this.lastReply;
  }

  public int getStatusCode() {
    return this.getCodeValue();
  }

  /** The code at the start of the last reply; 0 when it has none. */
  private int getCodeValue() {
    int end = 0;
    while (end < this.lastReply.length() && end < 3 && Character.isDigit(this.lastReply.charAt(end))) end++;
    return end == 0 ? 0 : Integer.parseInt(this.lastReply.substring(0, end));
  }

  private void writeStream(java.io.InputStream in) throws CryptoException {
    try {
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) > 0) {
        byte[] block = StringUtil.copyRange(buffer, 0, count);
        this.send(dotStuff(block));
        this.bytesSent += count;
        this.notifyArticleData(0, this.bytesSent, block);
      }
    } catch (java.io.IOException x) {
      throw new CryptoException(x, 305, "Cannot read the article data: " + CryptoException.describe(x));
    }
  }

  /** Doubles every dot that starts a line of the article data; lastPosted carries over blocks. */
  private byte[] dotStuff(byte[] data) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(data.length + 16);
    for (int i = 0; i < data.length; i++) {
      if (data[i] == '.' && (i == 0 ? this.lastPosted : data[i - 1]) == '\n') out.write('.');
      out.write(data[i]);
    }
    if (data.length > 0) this.lastPosted = data[data.length - 1];
    return out.toByteArray();
  }

  private void writeFile(String path) throws CryptoException {
    java.io.InputStream in = null;
    try {
      in = new java.io.FileInputStream(path);
      this.writeStream(in);
    } catch (java.io.IOException x) {
      throw new CryptoException(x, 305, "Cannot read " + path + ": " + CryptoException.describe(x));
    } finally {
      try {
        if (in != null) in.close();
      } catch (java.io.IOException x) {}
    }
  }

  public void setTimeout(int timeout) throws CryptoException {
    try {
      super.setTimeout(timeout);
    } catch (CryptoException ce) {
      throw ce;
    }
  }

  public String getUserName() {
    return this.userName;
  }

  public void setUserName(String userName) {
    this.userName = userName != null ? userName : "";
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password != null ? password : "";
  }

  public String getFrom() {
    return this.from;
  }

  public void setFrom(String from) {
    this.from = StringUtil.trimToEmpty(from);
  }

  public String getReplyTo() {
    return this.replyTo;
  }

  public void setReplyTo(String replyTo) {
    this.replyTo = replyTo != null ? replyTo : "";
  }

  public String getSubject() {
    return this.subject;
  }

  public void setSubject(String subject) {
    this.subject = StringUtil.trimToEmpty(subject);
  }

  public String getNewsgroups() {
    return this.newsgroups;
  }

  public void setNewsgroups(String newsgroups) {
    this.newsgroups = newsgroups != null ? newsgroups : "";
  }

  public String getReferences() {
    return this.references;
  }

  public void setReferences(String references) {
    this.references = StringUtil.trimToEmpty(references);
  }

  public String getOrganization() {
    return this.organization;
  }

  public void setOrganization(String organization) {
    this.organization = organization != null ? organization : "";
  }

  public String getExtraHeaders() {
    return this.extraHeaders;
  }

  public void setExtraHeaders(String extraHeaders) {
    this.extraHeaders = StringUtil.normalizeLines(extraHeaders);
  }

  public String getHeaderText() {
    return this.headerBuffer == null ? "" : this.headerBuffer.toString();
  }

  public String getArticleData() {
    return (this.articleBuffer != null) ?
      this.articleBuffer.getText() : "";
  }

  public void setArticleData(String articleData) throws CryptoException {
    if (articleData == null) {
      this.articleBuffer = null;
    } else {
      // Encoded with the codec charset in effect now. Later charset changes do not re-encode it.
      this.articleBuffer = new ByteUtils2().setContent(decoder.encodeText(articleData));
      this.articleBuffer.setCharset(decoder.getCharset());
    }
  }

  public String getNewGroupsDate() {
    return this.newGroupsDate;
  }

  public void setNewGroupsDate(String newGroupsDate) {
    this.newGroupsDate = newGroupsDate != null ? newGroupsDate : "";
  }

  public String getCurrentGroup() {
    return this.currentGroup;
  }

  public void setCurrentGroup(String currentGroup) throws CryptoException {
    this.currentGroup = (currentGroup != null) ? currentGroup : "";

    // A non-empty name sends GROUP at once and may throw "busy". An empty name only clears the
    // field.
    if (this.currentGroup.length() > 0) {
      this.dispatchAction(13);
    }
  }

  public int getFirstArticle() {
    if (this.firstArticle > Integer.MAX_VALUE) return -1;
    else return (int) this.firstArticle;
  }

  public int getLastArticle() {
    if (this.lastArticle > Integer.MAX_VALUE) return -1;
    else return (int) this.lastArticle;
  }

  public int getArticleCount() {
    if (this.articleCount > Integer.MAX_VALUE) return -1;
    else return (int) this.articleCount;
  }

  public String getArticleId() {
    return this.articleId;
  }

  public void setArticleId(String articleId) throws CryptoException {
    if (articleId == null) articleId = "";
    if (articleId.equals(this.articleId)) return;

    this.articleId = articleId;
  }

  public String getOverviewRange() {
    return this.overviewRange;
  }

  public void setOverviewRange(String overviewRange) {
    this.overviewRange = overviewRange != null ? overviewRange : "";
  }

  public int getMaxHeaderLength() {
    return this.maxHeaderLength;
  }

  public void setMaxHeaderLength(int maxHeaderLength) {
    // Negative lengths become 0.
    this.maxHeaderLength = (maxHeaderLength > 0) ? maxHeaderLength : 0;
  }

  public void sendRaw(String rawCommand) throws CryptoException {
    this.rawCommand = rawCommand != null ? rawCommand : "";
    this.dispatchAction(12);
  }

  public int getBodyLineLimit() {
    return this.bodyLineLimit;
  }

  public void setBodyLineLimit(int bodyLineLimit) throws CryptoException {
    this.bodyLineLimit = bodyLineLimit;
  }

  public String getXpatHeader() {
    return this.xpatHeader;
  }

  public void setXpatHeader(String xpatHeader) throws CryptoException {
    this.xpatHeader = xpatHeader == null ? "" : xpatHeader;
  }

  public String getXpatPattern() {
    return this.xpatPattern;
  }

  public void setXpatPattern(String xpatPattern) throws CryptoException {
    this.xpatPattern = xpatPattern != null ? xpatPattern : "";
  }

  public String getXpatRange() {
    return this.xpatRange;
  }

  public void setXpatRange(String xpatRange) throws CryptoException {
    this.xpatRange = xpatRange != null ? xpatRange : "";
  }

  public String getDate() {
    return this.date;
  }

  public String getMessageId() {
    return this.messageId;
  }

  public Vector getHeaders() {
    return this.headers;
  }

  public Vector getArticleOverviews() {
    return this.articleOverviews;
  }

  public Vector getGroupInfos() {
    return this.groupInfos;
  }

  /**
   * Forwards an overview notification to the listener.
   */
  public void notifyOverview(String date, int session, String sName, String name) {
    if (this.listener != null) {
      this.listener.onOverview(date, session, sName);
    }
  }

  /**
   * Handles the result of a connection attempt.
   *
   * @param errorCode    0 if the connection attempt was successful.
   * @param description  Error description, if any.
   */
  public void onConnected(int errorCode, String description) {
    if (errorCode == 0) {
      this.notifyMessage(2, "Connected.");
    } else {
      this.reportError(new CryptoException(182,
           "Error communicating with server."));
    }
  }

  /**
   * Handles the end of the connection.
   *
   * @param errorCode    0 if the connection was gracefully closed.
   * @param description  Error description, if any.
   */
  public void onDisconnected(int errorCode, String description) {
    if (errorCode == 0) {
      this.notifyMessage(2, "Disconnected.");
    } else {
      this.reportError(new CryptoException(182,
           "Error communicating with server."));
    }
  }

  /**
   * Hook called when socket received some data.
   *
   * @param data  Received bytes.
   * @param eol   True if the data ends a line.
   */
  public void processData(byte[] data, boolean eol) {
    // States: 0 idle, 1 headers, 2 first line after the blank line, 3 body, 4 group list, 5
    // overview, 6 XPAT.
    switch (this.state) {
      case 0:
        super.processData(data, eol);
        break;

      case 1:
        // Header line: split name and value
        if (eol) {
          // An empty line ends the headers. Pending output is flushed first, and the next line
          // then starts the body.
          if (data.length == 0) {
            if (this.localFile.length() != 0) {
              try {
                this.openOutput(0);
              } catch (CryptoException cx) {
                this.traceException((Exception) cx);
                this.reportError(cx);
              }
            }

            this.endOfBody = true;
            this.state = 2;
          } else if (data.length == 1 && data[0] == '.') {
            this.state = 0;
          } else {
            // Convert line bytes to text
            String s = StringUtil.fromBytes(data);

            // Parse header line
            String name = LineParser.headerName(s);
            String value = LineParser.headerValue(s);

            // Create default structures
            this.addHeader(name, value);

            // Keep track of last found header name for handling multi-line headers
            if (name.length() > 0) this.currentHeaderName = name;

            // Store in head buffer if requested
            if (this.headerBuffer != null) {
              // Continuation lines are written with only a leading space.
              if (name.length() > 0) this.headerBuffer.append(name).append(":");
              this.headerBuffer.append(" ").append(value).append("\r\n");
            }

            // Apply encoding & decoding
            if (this.currentHeaderName.equalsIgnoreCase("Content-Type")) {
              this.decoder.setContentType(value);
              if (this.articleBuffer != null) this.articleBuffer.setCharset(this.decoder.getCharset());
            } else if (this.currentHeaderName.equalsIgnoreCase("Subject") ||
                       this.currentHeaderName.equalsIgnoreCase("From") ||
                       this.currentHeaderName.equalsIgnoreCase("Reply-To")) {
              value = this.decoder.decodeHeader(value);
            }

            // Values are appended without a separator. This joins continuation lines and relies on
            // prepareRetrieval having emptied the fields.
            if (this.currentHeaderName.equalsIgnoreCase("from")) {
              this.from = this.from + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("reply-to")) {
              this.replyTo = this.replyTo + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("newsgroups")) {
              this.newsgroups = this.newsgroups + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("references")) {
              this.references = this.references + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("organization")) {
              this.organization = this.organization + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("subject")) {
              this.subject = this.subject + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("message-id")) {
              this.messageId = this.messageId + value;
            } else if (this.currentHeaderName.equalsIgnoreCase("date")) {
              this.date = this.date + value;
            }
          }
        }

        break;

      case 2:
        // Skip the empty line
        this.notifyProgress(1);
        this.state = 3;

        this.bodyLineCount = 0;

        // An empty first line is consumed here. Otherwise it falls through to be handled as body
        // text.
        if (data.length == 0) {
          break;
        }

      case 3:
        // Undo Dot-Stuffing
        if (this.endOfBody && data.length > 0 && data[0] == '.') {
          if (data.length == 1) {
            this.closeOutput();
            this.notifyStateChange(1);
            this.state = 0;

            break;
          }

          data = StringUtil.subBytes(data, 1, data.length - 1);
        }

        // A chunk without a line end means the next chunk continues the same line.
        this.endOfBody = eol;

        try {
          this.writeOutput(data, eol ? Constants.LINE_END : Constants.NO_LINE_END);
        } catch (CryptoException cex) {
          this.traceException((Exception) cex);
          this.reportError(cex);
        }

        // Write to our own buffer if requested
        if (eol) this.bodyLineCount++;

        if (this.articleBuffer != null) {
          // A line whose number equals the limit is still kept. With a limit of 2, lines 1 and 2
          // are stored and line 3 is not.
          if (this.bodyLineLimit == 0 || this.bodyLineCount <= this.bodyLineLimit) {
            this.articleBuffer.append(data);
            if (eol) this.articleBuffer.appendEnding(Constants.LINE_END);
          }
        }

        // Notify the listener
        this.byteCount += data.length + (eol ? 2 : 0);
        this.notifyBody(1, this.byteCount, data, eol);

        break;

      default:
        this.lineBuffer.append(data);
        // An empty line or a lone "." ends the listing.
        if (this.lineBuffer.size() == 0 || (this.lineBuffer.size() == 1 && this.lineBuffer.getBytes()[0] == '.')) {
          this.state = 0;
        } else if (eol) {
          try {
            switch (this.state) {
              case 4:
                this.parseListLine(this.lineBuffer.toString());
                break;
              case 5:
                this.parseOverviewLine(this.lineBuffer.toString());
                break;
              case 6:
                this.parseXpatLine(this.lineBuffer.toString());
                break;
            }
          } catch (CryptoException x) {
            // A line that fails to parse is reported, and the following lines are still processed.
            this.reportError(x);
          }

          this.lineBuffer.clear();
        }
    }
  }

  public void notifyProgress(int action) {
    if (this.listener != null) this.listener.onProgress(action);
  }

  public void notifyStateChange(int state) {
    if (this.listener != null) this.listener.onStateChange(state);
  }

  public void notifyBody(int action, int byteCount, byte[] data, boolean eol) {
    if (this.listener != null) {
      this.listener.onBody(action, byteCount, this.progress[action].percentOf(byteCount), data, eol);
    }
  }

  public void notifyArticleData(int action, long position, byte[] data) {
    if (this.listener != null) {
      this.listener.onArticleData(action, position, this.progress[action].percentOf(position), data, false);
    }
  }

  public void notifyStatus(int action, String message) {
    if (this.listener != null) this.listener.onStatus(action, message);
  }

  /**
   * Stores a header line and notifies the listener.
   *
   * @param name   Name of header field, empty for a continuation line.
   * @param value  Value of header field.
   */
  public void addHeader(String name, String value) {
    // A line with an empty name is appended to the last stored header instead of being stored on
    // its own.
    if (name.length() == 0 && this.headerLimit != 0 && (this.headerLimit == -1 || this.headers.size() <= this.headerLimit)) {
      // Continuation header
      ((NamedValue2) this.headers.lastElement()).appendValue(value);
    } else if (this.headerLimit == -1 || this.headers.size() < this.headerLimit) {
      this.headers.addElement(new NamedValue2(name, value));
    }

    if (this.listener != null) {
      this.listener.onHeader(name, value);
    }
  }

  /**
   * Stores a line of a group list and notifies the listener.
   *
   * @param name       Name of group.
   * @param first      First article.
   * @param last       Last article.
   * @param canPost    Posting allowed to this group.
   */
  public void addGroupInfo(String name, int first, int last, boolean canPost) {
    if (this.groupInfoLimit == -1 || this.groupInfos.size() < this.groupInfoLimit) {
      GroupInfo info = new GroupInfo(name, first, last, canPost);
      this.groupInfos.addElement(info);
    }

    if (this.listener != null) {
      this.listener.onGroupInfo(name, first, last, canPost);
    }
  }

  /**
   * Stores an article overview record and notifies the listener.
   */
  public void addArticleOverview(int number, String subject, String from, String date, String messageId, String references,
                                 int size, int lines, String extraFields) {
    if (this.articleInfoLimit == -1 || this.articleOverviews.size() < this.articleInfoLimit) {
      ArticleOverview info =
        new ArticleOverview(number, subject, from, date, messageId, references,
                    size, lines, extraFields);

      this.articleOverviews.addElement(info);
    }

    if (this.listener != null) {
      this.listener.onArticleOverview(number, subject, from, date, messageId, references, size, lines, extraFields);
    }
  }

  /**
   * Notifies listener of a reply to an XPAT request.
   *
   * @param articleId  Article number.
   * @param text       Search result.
   */
  public void notifyReply(int articleId, String text) {
    if (this.listener != null) {
      this.listener.onReply(articleId, text);
    }
  }

  /**
   * Notifies listener of a protocol level message.
   *
   * @param direction  Message direction.
   * @param message    Message.
   */
  public void notifyMessage(int direction, String message) {
    if (this.listener != null) this.listener.onMessage(direction, message);
  }


}
