package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * <p>Variables</p>
 * <ul>
 * <li/><code>action</code> - stores the current action.
 * <li/><code>maxHeaderLength</code> - stores the "MaxHeaderLength" setting of this class.
 * <li/><code>useEhlo</code> - stores the "UseEhlo" setting of this class.
 * <li/><code>stopOnToErrors</code> - stores the "StopOnToErrors" setting of this class.
 * <li/><code>stopOnCcErrors</code> - stores the "StopOnCcErrors" setting of this class.
 * <li/><code>stopOnBccErrors</code> - stores the "StopOnBccErrors" setting of this class.
 * <li/><code>from</code> - stores the "From" setting of this class.
 * <li/><code>replyTo</code> - stores the "ReplyTo" setting of this class.
 * <li/><code>subject</code> - stores the "Subject" setting of this class.
 * <li/><code>otherHeaders</code> - stores the "OtherHeaders" setting of this class.
 * <li/><code>bodyText</code> - stores the "BodyText" setting of this class.
 * <li/><code>hello</code> - stores the "Hello" setting of this class.
 * <li/><code>customCommand</code> - stores the "CustomCommand" setting of this class.
 * <li/><code>userName</code> - stores the "UserName" setting of this class.
 * <li/><code>password</code> - stores the "Password" setting of this class.
 * <li/><code>returnPath</code> - stores the "ReturnPath" setting of this class.
 * <li/><code>queueStream</code> - stores the stream the message is written to when queuing it.
 * <li/><code>keepQueue</code> - stores the "KeepQueue" setting of this class.
 * <li/><code>bodyBytes</code> - the encoded body text.
 * <li/><code>returnReceipt</code> - stores the "ReturnReceipt" setting of this class.
 * <li/><code>dispositionNotification</code> - stores the "DispositionNotification" setting of this class.
 * <li/><code>priority</code> - stores the "Priority" setting of this class.
 * <li/><code>importance</code> - stores the "Importance" setting of this class.
 * <li/><code>sensitivity</code> - stores the "Sensitivity" setting of this class.
 * <li/><code>listener</code> - stores the current listener.
 * <li/><code>dateOverride</code> - stores the date set by setDate().
 * <li/><code>dateValue</code> - stores the date generated for the message.
 * <li/><code>messageIdOverride</code> - stores the message id set by setMessageId().
 * <li/><code>messageIdValue</code> - stores the message's generated id.
 * <li/><code>allowEmptyTo</code> - stores the "AllowEmptyTo" setting of this class.
 * <li/><code>recipients</code> - Vector of recipients of this message.
 * <li/><code>headerList</code> - the message headers, as read or built.
 * <li/><code>headers</code> - the headers as one String.
 * </ul>
 *
 */
public class MailMessageBase extends BaseClient {

    protected static final byte[] greetingCode = StringUtil.toAsciiBytes("220");
    protected static final byte[] okCode = StringUtil.toAsciiBytes("250");
    protected static final byte[] startTlsCommand = StringUtil.
            toAsciiBytes("STARTTLS\r\n");

    private int action = 0;

    private int maxHeaderLength = 72;

    private boolean useEhlo = true;

    private boolean stopOnToErrors = true;

    private boolean stopOnCcErrors = true;

    private boolean stopOnBccErrors = false;

    private String from = "";

    private String replyTo = "";

    private String subject = "";

    private String otherHeaders = "";

    private String bodyText = "";

    private String hello = "";

    private String customCommand = "";

    private String userName = "";

    private String password = "";

    private String returnPath = "";

    private FileOutputStream queueStream = null;

    private boolean keepQueue = false;

    private byte[] bodyBytes = Constants.EMPTY_BYTES;

    private String returnReceipt = "";

    private String dispositionNotification = "";

    private int priority = 0;

    private int importance = 0;

    private int sensitivity = 0;

    private MailListener listener = null;

    private String dateOverride = "*";

    private String dateValue = "";

    private String messageIdOverride = "*";

    private String messageIdValue = "";

    private boolean allowEmptyTo = false;

    private Vector recipients = new Vector();

    private Vector headerList = new Vector();

    private String headers = "";

    private boolean maskCommand = false;

    /** A file whose content is sent after the body text; empty for none. */
    protected String messageFile = "";

    /** Message data loaded from a stream, sent in place of the message file. */
    protected byte[] messageData = null;

    /** Bytes of message data sent so far, for the transfer events. */
    protected long bytesSent = 0;

    private int bufferSize = 4096;

    public MailMessageBase(Object caller, Object locks) {
        super(caller, locks);
        // A caller implementing MailListener receives all events. Otherwise events are dropped.
        if (caller instanceof MailListener) {
            listener = (MailListener) caller;
        }
        setLineTerminator(Constants.DEFAULTS);
        try {
            setBufferSize(4096);
            setRemotePort(25);
        } catch (CryptoException e) {}

        resetFields();
        defaultPort = 25;
    }

    /**
     * This method sets the specified mode.
     * @param  mode Mode to set; 6 is not available in the Java edition.
     * @throws CryptoException
     */
    public void setMode(int mode) throws CryptoException {
        // Mode 6 is rejected with 702. All other modes go to the base class.
        if (mode == 6) {
            throw new CryptoException(702, 
                    "This functionality is not available in the Java edition."
                    );
        }
        super.setOption(mode);
    }

    /**
     * <p>Returns or sets a run-time property.</p>
     *
     * <p>The properties introduced by the class: <code>KeepQueue</code>,<code>
     * MaxHeaderLength</code>,<code>AllowEmptyTo</code>,<code>Hello
     * </code>,<code>StopOnBccErrors</code>,<code>StopOnToErrors</code>,
     * <code>StopOnCcErrors</code>,<code>OtherHeaders</code> and
     * <code>ReturnPath</code> are handled in this method.</p>
     *
     * @param  option Specifies the property's name and new value.
     * @return String
     * @throws CryptoException
     */
    protected String getConfigValue(ArchiveOption option)
            throws CryptoException {
        // A query returns the value as text. A set stores it and returns "". Names not handled
        // here go to the base class.
        if (option.matches("KeepQueue")) {
            if (option.isQuery())
                return "" + keepQueue;
            else
                keepQueue = option.getBoolean();
        } else if (option.matches("MaxHeaderLength")) {
            if (option.isQuery())
                return "" + getMaxHeaderLength();
            else
                setMaxHeaderLength(option.getInt());
        } else if (option.matches("AllowEmptyTo")) {
            if (option.isQuery())
                return "" + isAllowEmptyTo();
            else
                setAllowEmptyTo(option.getBoolean());
        } else if (option.matches("Hello")) {
            if (option.isQuery())
                return "" + getHello();
            else
                setHello(option.getString());
        } else if (option.matches("StopOnBccErrors")) {
            if (option.isQuery())
                return "" + stopOnBccErrors;
            else
                stopOnBccErrors = option.getBoolean();
        } else if (option.matches("StopOnToErrors")) {
            if (option.isQuery())
                return "" + stopOnToErrors;
            else
                stopOnToErrors = option.getBoolean();
        } else if (option.matches("StopOnCcErrors")) {
            if (option.isQuery())
                return "" + stopOnCcErrors;
            else
                stopOnCcErrors = option.getBoolean();
        } else if (option.matches("OtherHeaders")) {
            if (option.isQuery())
                return getOtherHeaders();
            else
                assignOtherHeaders(option.getValue());
        } else if (option.matches("ReturnPath")) {
            if (option.isQuery())
                return getReturnPath();
            else
                setReturnPath(option.getValue());
        } else
            return super.getConfigValue(option);
        return "";
    }

    /**
     * This method connects and authenticates to the SMTP server.
     * @throws CryptoException
     */
    public void connect() throws CryptoException {
        runAction(1);
    }

    /**
     * This method disconnects from the SMTP server.
     * @throws CryptoException
     */
    public void disconnect() throws CryptoException {
        runAction(2);
    }

    /**
     * This method sends an EXPN command for the specified address.
     * @param  address The address to expand.
     * @throws CryptoException
     */
    public void expand(String address) throws CryptoException {
        // The recipient list is replaced, so recipients set for a message are lost.
        recipients.clear();
        recipients.add(new MessageRecipient("", address, "", 0));
        runAction(5);
    }

    /**
     * This method sends the enqueued messages.
     * @param  queueDir The queue directory.
     * @throws CryptoException
     */
    public void sendQueue(String queueDir) throws CryptoException {
        File queue = new File(queueDir);
        String queueDirName = queue.getAbsolutePath();
        // A missing directory fails with 202 before any connection is made.
        if (!queue.exists()) {
            String str = "Could not find QueueDir \"" + queueDirName + "\".";
            throw new CryptoException(202, str);
        }
        // With no matching files nothing connects. Otherwise all files go over one connection,
        // which is always closed afterwards.
        String[] files = queue.list(new QueueFileFilter());
        if (files.length == 0)
            return;

        try {
            connectAndAuth();
            for (int i = 0; i < files.length; i++) {
                sendQueuedFile(queueDirName, files[i]);
            }
        } finally {
            forceDisconnect();
            endAction();
        }
    }

    private void sendQueuedFile(String queueDir, String queueFile)
            throws CryptoException {
        resetState();

        File sending = null;
        RandomAccessFile rafSending = null;

        if (!queueDir.endsWith(File.separator))
            queueDir += File.separator;
        String queuedFile = queueDir + queueFile;
        // The base name is the queued path without its last extension. For example, "q/msg.queued"
        // gives "q/msg", and the file is then renamed to "q/msg.sending" before it is read.
        String sendingFile = queuedFile.substring(0, queuedFile.lastIndexOf(".")
                );
        boolean success = false;
        try {
            sending = new File(queuedFile);
            if (!sending.renameTo(new File(sendingFile + ".sending")))
                throw new CryptoException(306, "Could not create file \"" + 
                        sendingFile + ".sending\".");
            sending = new File(sendingFile + ".sending");
            rafSending = new RandomAccessFile(sending.getAbsolutePath(), "r");

            // Queued files hold no RSET, because sendMessage sends it only on a live connection.
            // It is sent here to clear the previous transaction on the shared connection.
            sendCommand("RSET");

            String line = "";
            // Each line up to and including DATA is sent as a command and its reply is checked.
            // The loop also stops at an empty line.
            while ((line = rafSending.readLine()).length() > 0) {
                sendCommand(line);
                if (line.equals("DATA"))
                    break;
            }
            byte[] buf = new byte[getBufferSize()];
            int count = 0;
            int dataBytesSent = 0;
            onQueueStatus(0);
            // Everything after the DATA line, including the closing "." line, is sent as raw
            // message data.
            while ((count = rafSending.read(buf, 0, buf.length)) > 0) {
                writeData(buf, 0, count);
            }
            onMessageSent(0);
            // This reads the server's reply to the end of data. Only after it succeeds is the file
            // treated as sent.
            sendCommand(null);
            success = true;
        } catch (IOException e) {
            throw new CryptoException(305, "Could not read file.");
        } finally {
            try {
                if (rafSending != null)
                    rafSending.close();
            } catch (IOException e) {}
            // The file ends as ".sent" when KeepQueue is set, is deleted otherwise, and becomes
            // ".failed" on any error. A failed rename or delete here throws 304 or 306, replacing
            // any exception in flight.
            if (success) {
                if (keepQueue) {
                    if(!sending.renameTo(new File(sendingFile + ".sent")))
                        throw new CryptoException(306, "Could not create file \"" +
                        sendingFile + ".sent\".");
                } else {
                    if(!sending.delete())
                        throw new CryptoException(304, "Could not delete file \""
                         + sendingFile + ".sending\".");
                }
            } else {
                if(!sending.renameTo(new File(sendingFile + ".failed")))
                    throw new CryptoException(306, "Could not create file \"" +
                    sendingFile + ".failed\".");
            }
        }
    }

    /**
     * This method writes the message to a queue file without sending it.
     * @param  file Filename to use.
     * @return String
     * @throws CryptoException
     */
    public String queueFile(String file) throws CryptoException {
        String queuedFile = null;
        File queued = new File(file);
        queuedFile = queued.getAbsolutePath();
        try {
            // While queueStream is open, sendMail writes the whole SMTP session to the file
            // instead of connecting. The stream is closed even if writing fails.
            openOutput(queuedFile);
            sendMail();
        } finally {
            closeStream();
        }
        int dot = queuedFile.lastIndexOf(".");
        String base = dot > queuedFile.lastIndexOf(File.separator)
                ? queuedFile.substring(0, dot) : queuedFile;
        String qf = base;
        int i = 0;
        boolean renamed;
        // If the ".queued" name is taken, "_0", "_1" and so on up to "_9999" are tried. For
        // example, "mail.tmp" becomes "mail.queued", then "mail_0.queued". If every rename fails,
        // the path of the written file is returned.
        while (!(renamed = queued.renameTo(new File(qf + ".queued"))) && i < 10000) {
            qf = base + "_" +
                    i++;
        }
        return renamed ? new File(qf + ".queued").getAbsolutePath()
                : queued.getAbsolutePath();
    }

    /**
     * This method resets the message being composed.
     * @throws CryptoException
     */
    public void reset() throws CryptoException {
        runAction(4);
    }

    /**
     * This method sends the message to the SMTP server using the MAIL command.
     * @throws CryptoException
     */
    public void sendMail() throws CryptoException {
        runAction(3);
    }

    /**
     * This method sends the message to the SMTP server using the SAML command.
     * @throws CryptoException
     */
    public void sendAndLogin() throws CryptoException {
        runAction(7);
    }

    /**
     * This method sends the message to the SMTP server using the SEND command.
     * @throws CryptoException
     */
    public void sendViaSend() throws CryptoException {
        runAction(9);
    }

    /**
     * This method sends the message to the SMTP server using the SOML command.
     * @throws CryptoException
     */
    public void sendOrMail() throws CryptoException {
        runAction(8);
    }

    /**
     * This method verifies the specified address; the server's reply
     * replaces the recipient list.
     * @param  address Address to verify
     * @throws CryptoException
     */
    public void verifyAddress(String address) throws CryptoException {
        // The recipient list is replaced, so recipients set for a message are lost.
        recipients.clear();
        recipients.add(new MessageRecipient("", address, "", 0));
        runAction(6);
    }

    /**
     * This method loads the message text from an InputStream.
     * @param  msgStream Data to read.
     * @throws CryptoException
     */
    public void loadMessage(InputStream msgStream) throws CryptoException {
        loadMessageData(msgStream);
        // Loaded message data replaces a previously set message file.
        if (messageData != null)
            messageFile = "";
    }

    /**
     * This method sets a file whose content is sent after the body text.
     * @param  path The file; empty for none.
     */
    public void setMessageFile(String path) {
        messageFile = path != null ? path : "";
        messageData = null;
    }

    public String getMessageFile() {
        return messageFile;
    }

    void loadMessageData(InputStream in) throws CryptoException {
        try {
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[bufferSize];
            int count;
            while ((count = in.read(buf)) > 0)
                all.write(buf, 0, count);
            messageData = all.toByteArray();
        } catch (IOException e) {
            throw new CryptoException(305, "Could not read the message: " + e.getMessage());
        }
    }

    /** Size of the message data or file sent after the body; 0 when there is none. */
    long getMessageFileSize() {
        if (messageData != null)
            return messageData.length;
        return messageFile.length() > 0 ? new File(messageFile).length() : 0;
    }

    /** The size of the blocks message data is read and sent in. */
    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int size) {
        if (size <= 0)
            throw new CryptoException(202, "Invalid buffer size: " + size + ".");
        bufferSize = size;
    }

    // Text goes to the queue file when one is open, else to the server.
    private void writeText(String text, FileOutputStream strm) throws CryptoException {
        byte[] data = StringUtil.toBytes(text);
        writeBlock(data, 0, data.length, strm);
    }

    // Message data: each block also counts for the transfer events.
    void writeData(byte[] data, int offset, int length) throws CryptoException {
        writeBlock(data, offset, length, null);
        bytesSent += length;
        onTransfer(0, bytesSent, StringUtil.copyRange(data, offset, length));
    }

    private void writeBlock(byte[] data, int offset, int length, FileOutputStream strm) throws CryptoException {
        try {
            if (strm != null) {
                strm.write(data, offset, length);
            } else {
                send(StringUtil.copyRange(data, offset, length));
            }
        } catch (IOException e) {
            throw new CryptoException(304, e.getMessage());
        }
    }

    private void writeStream(InputStream in, FileOutputStream strm) throws CryptoException {
        try {
            byte[] buf = new byte[bufferSize];
            int count;
            while ((count = in.read(buf)) > 0) {
                writeBlock(buf, 0, count, strm);
                bytesSent += count;
                onTransfer(0, bytesSent, StringUtil.copyRange(buf, 0, count));
            }
        } catch (IOException e) {
            throw new CryptoException(305, "Could not read the message: " + e.getMessage());
        }
    }

    // The loaded message data, else the message file.
    private void writeMessageData(FileOutputStream strm) throws CryptoException {
        if (messageData != null) {
            writeStream(ByteSources.of(messageData).open(), strm);
            return;
        }
        InputStream in = null;
        try {
            in = new java.io.FileInputStream(messageFile);
            writeStream(in, strm);
        } catch (IOException e) {
            throw new CryptoException(305, "Could not read file \"" + messageFile + "\".");
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {}
        }
    }

    void sendCommand(String command) throws CryptoException {
        sendLine(command, (FileOutputStream) null);
    }

    // sends a command without echoing it to the debug output
    private void sendSecret(String command) throws CryptoException {
        // The flag is cleared in finally so a failure cannot leave later commands masked.
        maskCommand = true;
        try {
            sendCommand(command);
        } finally {
            maskCommand = false;
        }
    }

    void sendLine(String command, FileOutputStream strm) throws CryptoException {
        // Masking affects only the debug echo. The real command is still sent.
        if (command != null)
            onDebug(0, maskCommand ? "********" : command);
        // When writing to a queue file, the command is written with CRLF and no reply is read, so
        // a queued session never fails on a server response.
        if (strm != null) {
            try {
                strm.write(StringUtil.toBytes(command + "\r\n"));
                return;
            } catch (IOException e) {
                throw new CryptoException(304, e.getMessage());
            }
        }
        // Replies are read until one ends the command. A 1xx line is skipped. A 2xx line whose
        // fourth character is '-' is a continuation, so another line is read. A final 2xx or any
        // 3xx returns. An empty reply or any other code throws 161.
        sendLine(command, "\r\n");
        boolean abort = false;
        for (;;) {
            onDebug(1, lastReply);
            int n = lastReply.length();
            if (n > 0) {
                switch (lastReply.charAt(0)) {
                    case '1':
                        break;
                    case '2':
                        if (n > 3) {
                            if (action == 5)
                                onOther(lastReply.substring(4));
                            if (lastReply.charAt(3) == '-')
                            // still more text to come
                                break;
                        }
                        return;
                    case '3':
                        return;
                    default:
                        abort = true;
                        break;
                }
            } else
                abort = true;

            if (abort) {
            // Protocol error
                throw new CryptoException(161, "SMTP protocol error. " + lastReply +
                        ".");
            }
            lastReply = readLine();
        }
    }

    private String extractAddress(String address) {
        int i = address.indexOf('<') + 1;
        int j = address.indexOf('>');
        if (j == -1)
            j = address.length();
        // The extracted address is capped at 256 characters.
        if (j - i > 256)
            j = i + 256;
        return address.substring(i, j);
    }

    private Vector parseHeaders(String hdrs) {
        Vector headerList = new Vector();
        LineParser.parse(headerList, hdrs);
        return headerList;
    }

    /**
     * This method returns the current list of headers.
     * @return Vector
     */
    public Vector getHeaderList() {
        buildHeaders(false);
        return headerList;
    }

    /**
     * This method returns the current headers.
     * @return String
     */
    public String getHeaders() {
        buildHeaders(false);
        return headers;
    }

    /**
     * Builds the message headers.
     *
     * @param newDateIfNecessary whether to generate a new date and message id.
     */
    public void buildHeaders(boolean newDateIfNecessary) {

        // OtherHeaders beginning with CRLF replace the whole header block. Nothing is generated,
        // not even Date or Message-Id, and the rest is used as is.
        if (getOtherHeaders().startsWith("\r\n")) {
            headers = getOtherHeaders().substring(2);
            headerList = parseHeaders(headers);
            return;
        }

        StringBuffer sb = new StringBuffer();
        String sz = "";
        String cc = "";

        sz = getTo();
        if (sz.length() > 0)
            sb.append(decoder.encodeHeader("To: ", sz, maxHeaderLength) + "\r\n");

        if (from.length() > 0)
            sb.append(decoder.encodeHeader("From: ", from, maxHeaderLength) + "\r\n");

        if (decoder.getCharset().length() > 0) {
            // Content-Type is added only when OtherHeaders has none at the start of a line. In
            // "X-A: 1\r\nContent-Type: x", l = 8 and the CRLF before it ends at 8, so nothing is
            // added. A match at 0 also suppresses it.
            int l = getOtherHeaders().toLowerCase().indexOf("content-type:");
            if (l == -1 || l > 0 &&
                    getOtherHeaders().lastIndexOf("\r\n", l) + 2 != l) {
                sb.append(decoder.foldHeader(
                        "Content-Type: text/plain; charset=" + decoder.getCharset(),
                        maxHeaderLength) + "\r\n");
            }
        }

        if (subject.length() > 0)
            sb.append(decoder.encodeHeader("Subject: ", subject, maxHeaderLength) + "\r\n");

        if (replyTo.length() > 0)
            sb.append(decoder.encodeHeader("Reply-To: ", replyTo, maxHeaderLength) + "\r\n");

        String headerDate = "";
        // "*" means use a generated date. A new one is made only when sending, so getHeaders shows
        // the last generated date, or none before the first send.
        if (dateOverride.equals("*")) {
            if (newDateIfNecessary)
                dateValue = DateFormatter.now();
            if (dateValue.length() > 0)
                headerDate = dateValue;
        } else
            headerDate = dateOverride;
        if (headerDate.length() > 0)
            sb.append(decoder.foldHeader("Date: " + headerDate, maxHeaderLength) + "\r\n");

        String headerMessageID = "";
        // The same rule applies to the id. "*" keeps the generated id, which is made again on
        // every send from From, so From must be set first.
        if (messageIdOverride.equals("*")) {
            if (newDateIfNecessary)
                messageIdValue = "<" + MessageId.format(MessageId.generate(this), from) + 
                        ">";
            if (messageIdValue.length() > 0)
                headerMessageID = messageIdValue;
        } else
            headerMessageID = messageIdOverride;
        if (headerMessageID.length() > 0)
            sb.append(
                    decoder.foldHeader("Message-Id: " + headerMessageID + "", maxHeaderLength) + 
                    "\r\n");

        cc = getCc();
        if (cc.length() > 0)
            sb.append(decoder.encodeHeader("Cc: ", cc, maxHeaderLength) + "\r\n");

        if (returnReceipt.length() > 0)
            sb.append("Return-Receipt-To: " + returnReceipt + "\r\n");
        if (dispositionNotification.length() > 0)
            sb.append("Disposition-Notification-To: " + 
                    dispositionNotification + "\r\n");

        switch (priority) {
        case 1:
            sb.append("Priority: Normal\r\n");
            break;
        case 2:
            sb.append("Priority: Urgent\r\n");
            break;
        case 3:
            sb.append("Priority: Non-Urgent\r\n");
            break;
        }

        switch (importance) {
        case 1:
            sb.append("Importance: High\r\n");
            break;
        case 2:
            sb.append("Importance: Normal\r\n");
            break;
        case 3:
            sb.append("Importance: Low\r\n");
            break;
        }

        switch (sensitivity) {
        case 1:
            sb.append("Sensitivity: Personal\r\n");
            break;
        case 2:
            sb.append("Sensitivity: Private\r\n");
            break;
        case 3:
            sb.append("Sensitivity: Company-Confidential\r\n");
            break;
        }

        if (getOtherHeaders().length() > 0)
            sb.append(getOtherHeaders());

        headers = sb.toString();
        headerList = parseHeaders(headers);
    }

    private void sendMessage(String command) throws CryptoException {
        // Sending needs a From and at least one To recipient unless AllowEmptyTo is set. Cc or Bcc
        // recipients alone do not count.
        if (from.length() == 0)
            throw new CryptoException(164, 
                    "Please specify a sender (From).");

        boolean canSend = false;
        for (int i = 0; i < recipients.size(); i++) {
            if (getRecipient(i).getType() == 0) {
                canSend = true;
                break;
            }
        }
        if (!canSend && !allowEmptyTo)
            throw new CryptoException(165, "Please specify a recepient (To).");

        // reset the SMTP server
        if (queueStream == null)
            sendCommand("RSET");

        // MAIL FROM tag
        sendLine(
                command + " FROM: <" + 
                        extractAddress(returnPath.length() > 0 ? returnPath : 
                                from) + ">", queueStream);

        // RCPT TO tag
        for (int i = 0; i < recipients.size(); i++) {
            // Recipients with an empty address are skipped and get no RCPT line.
            MessageRecipient rec = getRecipient(i);
            if (rec.getAddress().length() == 0)
                continue;
            try {
                final String options = 
                        (rec.getOptions().length() > 0 ? " " + rec.getOptions() : "");
                sendLine("RCPT TO: <" + rec.getAddress() + ">" + options, queueStream);
            } catch (CryptoException e) {
                // A failed RCPT is reported and sending continues when the stop setting for that
                // recipient's type is off. By default To and Cc errors stop the message, while Bcc
                // errors do not.
                if (rec.getType() == 0 && !stopOnToErrors || rec.getType() == 1 &&
                        !stopOnCcErrors || rec.getType() == 2 && !stopOnBccErrors)
                    reportError(e);
                else
                    throw e;
            }
        }

        // DATA tag
        sendLine("DATA", queueStream);

        // message header
        writeText(getHeaders() + "\r\n", queueStream);

        // message body
        byte[] body = getBodyBytes();
        // The total is the encoded body plus the message file, and it sets the 100% mark for
        // progress. When both are empty, no data and no transfer events are sent.
        long dataSize = getMessageFileSize();
        long total = dataSize + body.length;
        if (total != 0) {
            progress[0].total = total;
            bytesSent = 0L;
            onQueueStatus(0);

            writeStream(ByteSources.of(new ByteUtils2().convert(body)).open(), queueStream);
            // The message file follows the body text.
            if (dataSize != 0)
                writeMessageData(queueStream);
            onMessageSent(0);
        }

        // CRLF
        writeText("\r\n", queueStream);

        // end of data
        sendLine(".", queueStream);
    }

    private void sendWithCommand(int action) throws CryptoException {
        // Headers are rebuilt before every send, so a "*" date or id is generated again.
        buildHeaders(true);

        switch (action) {
        // The same message goes out with a different envelope command: MAIL, SAML, SOML or SEND.
        case 3:
            sendMessage("MAIL");
            break;
        case 7:
            sendMessage("SAML");
            break;
        case 8:
            sendMessage("SOML");
            break;
        case 9:
            sendMessage("SEND");
            break;
        }
    }

    private void expn() throws CryptoException {
        sendCommand(decoder.encodeHeader("EXPN ", getTo(), maxHeaderLength));
    }

    private void verifyRecipient() throws CryptoException {
        sendCommand(decoder.encodeHeader("VRFY ", getTo(), maxHeaderLength));
        // The recipient list is replaced by the server's VRFY reply line as a single To entry.
        recipients.clear();
        recipients.add(new MessageRecipient("", lastReply, "", 0));
    }

    protected void resetFields() {
        // Only the message is cleared. Login, Hello, stop settings, header length and KeepQueue
        // stay as they are. The overrides go back to "*", so date and id are generated on the next
        // send.
        messageIdValue = "";
        dateValue = "";
        returnPath = "";
        returnReceipt = "";
        dispositionNotification = "";
        messageFile = "";
        messageData = null;
        bodyText = "";
        // Null makes the body be encoded again from the empty text on next use.
        bodyBytes = null;
        otherHeaders = "";
        subject = "";
        replyTo = "";
        from = "";
        messageIdOverride = "*";
        dateOverride = "*";
        priority = 0;
        importance = 0;
        sensitivity = 0;
        recipients.clear();
    }

    void setDefaultMode() {
        mode = 3;
    }

    private void connectAndAuth() throws CryptoException {
        // This returns at once when connected, so repeated sends reuse the session without a new
        // greeting or login.
        if (isConnected())
            return;

        // get the local machine's canonical name
        String hostname = hello;
        // Without a Hello setting, the local host name is sent with HELO and EHLO.
        if (hello.length() == 0)
            hostname = SyncUtil.getLocalHostName();

        onDebug(2, "Connecting to mail server.");

        openConnection();

        boolean tls = false;
        try {
            // SSL start mode 0 uses implicit TLS on any port except 25. On port 25 it falls
            // through into the STARTTLS path of mode 2. Mode 1 always uses implicit TLS.
            switch (getSslStartMode()) {
            case 0:
                if (getRemotePort() != 25) {
                    startSsl();
                    break;
                }
                // on port 25 the connection is upgraded with STARTTLS
            case 2:
                // The greeting and a HELO are exchanged in plain text before STARTTLS. The tls
                // flag records that the greeting has already been read.
                tls = true;
                sendCommand(null); // read the server greeting
                sendCommand("HELO " + hostname);
                sendCommand("STARTTLS");
                startSsl();
                break;

            case 1:
                startSsl();
                break;
            }

            if (!tls) // the greeting was not read yet
                    sendCommand(null); // read the server greeting

            // EHLO or HELO is sent again after STARTTLS. If the server rejects EHLO, HELO is sent
            // instead.
            boolean doP = true;
            if (useEhlo)
                try {
                    sendCommand("EHLO " + hostname);
                    doP = false;
                } catch (CryptoException e) {
                // EHLO is not supported
                }
            if (doP)
                sendCommand("HELO " + hostname);

            ByteCodec b64 = new ByteCodec(null, lock);
            b64.setEncoding(1);

            switch (authScheme) {
            case 0:
                // AUTH LOGIN is attempted only when both name and password are non-empty.
                // Otherwise no authentication is done in this mechanism.
                if (userName.length() > 0 && password.length() > 0) {
                    sendCommand("AUTH LOGIN");
                    b64.setDecodedInput(StringUtil.toBytes(userName));
                    b64.transform(2);
                    sendCommand(StringUtil.fromBytes(b64.getEncodedOutput()));
                    b64.setDecodedInput(StringUtil.toBytes(password));
                    b64.transform(2);
                    // The encoded password goes through sendSecret so it shows as "********" in
                    // debug output.
                    sendSecret(StringUtil.fromBytes(b64.getEncodedOutput()));
                }
                break;
            case 1:
                sendCommand("AUTH CRAM-MD5");
                // The CRAM-MD5 challenge is the reply text after the first space.
                sendCommand(
                        StringUtil.base64Encode(cramMd5Response(StringUtil.toBytes(lastReply.substring(lastReply.
                        indexOf(" ") + 1)), userName, password)));
                break;
            case 2:
                sendCommand(
                        "AUTH NTLM " + 
                                authenticationToken("NTLM", userName, password, getRemoteHost(), ""));
                // NTLM takes two round trips: the first token, then the answer to the challenge
                // taken from the server's reply.
                sendCommand(
                        authenticationToken("NTLM", userName, password, getRemoteHost(), 
                                lastReply.substring(lastReply.indexOf(" "))));
                break;
            case 6:
                String serviceName = getServicePrincipal();
                // Without a service principal, "SMTP/" plus the remote host is used.
                if (serviceName == null || serviceName.length() == 0)
                    serviceName = "SMTP/" + getRemoteHost();
                sendCommand(
                        "AUTH GSSAPI " + 
                                authenticationToken("Kerberos", userName, password, serviceName, 
                                ""));
                sendCommand(
                        processKerberosToken(
                        StringUtil.tail(lastReply, lastReply.indexOf(" ") + 1), userName));
                break;
            }
        } catch (CryptoException e) {
            // Any failure while connecting or authenticating closes the connection before
            // rethrowing, so the next action starts a fresh one.
            forceDisconnect();
            throw e;
        }
    }

    private void forceDisconnect() {
        // Nothing happens when not connected. A failed QUIT is ignored so that the socket is still
        // closed.
        if (isConnected()) {
            try {
                onDebug(2, 
                        "Forcing disconnection from SMTP server.");
                sendCommand("QUIT");
            } catch (Exception e) {}
            try {
                disconnect(false);
            } catch (Exception e) {}
        }
    }

    void resetState() {
        super.beginAction();
    }

    /**
     * Idle means no action is running.
     */
    public boolean isIdle() {
        return action == 0;
    }

    protected void runAction(int action) throws CryptoException {
        // Action 0 cancels the running action instead of starting a new one.
        if (action == 0) {
            cancel();
            return;
        }

        // Only one action runs at a time. A second call while one is active fails at once with 166
        // instead of waiting.
        synchronized (lock) {
            if (this.action != 0)
                throw new CryptoException(166, 
                        "Busy performing current action.");
            resetState();
            this.action = action;
        }

        // A connection opened only for this action is closed at the end. One that already existed,
        // or one opened by connect(), stays open.
        boolean multiple = isConnected() || action == 1;
        MessageException exception = null;

        try {
            switch (action) {
            case 1:
                connectAndAuth();
                break;
            case 2:
                forceDisconnect();
                break;
            case 3:
            case 7:
            case 8:
            case 9:
                // Queued sends write to the open queue file and never connect.
                if (queueStream == null)
                // connect only if not queued to a local file
                        connectAndAuth();
                sendWithCommand(action);
                break;
            case 4:
                resetFields();
                break;
            case 5: // need to connect and auth
                connectAndAuth();
                expn();
                break;
            case 6: // need to connect and auth
                connectAndAuth();
                verifyRecipient();
                break;
            case 10: // need to connect and auth
                connectAndAuth();
                if (customCommand.length() > 0)
                    sendCommand(customCommand);
                break;
            }
        } finally {
            // An error left in pendingError is thrown here and replaces any exception from the
            // action. Code 201 also closes the connection.
            exception = lastError;
            if (!multiple)
                forceDisconnect();
            synchronized (lock) {
                try {
                    if (exception != null) {
                        if (exception.getCode() == 201)
                            disconnect(false);
                        throw exception;
                    }
                } finally {
                    // The action is cleared even when an error is thrown, so the object never
                    // stays busy.
                    this.action = 0;
                }
            }
            endAction();
        }
    }

    /**
     * This method returns the specified recipient.
     * @param  index Index of the recipient requested.
     * @return MessageRecipient
     * @throws CryptoException
     */
    public MessageRecipient getRecipient(int index) throws CryptoException {
        ensureRecipient(index);
        return (MessageRecipient) recipients.elementAt(index);
    }

    void ensureRecipient(int i) throws CryptoException {
        // An index outside the list throws 202.
        if (i < 0 || i >= recipients.size()) {
            throw new CryptoException(202, 
                    "Invalid MessageRecipientIndex");
        }
        // A null slot is filled with an empty recipient on first access.
        if (recipients.elementAt(i) == null)
        // recipient not initialized, do it
            recipients.setElementAt(new MessageRecipient(), i);
    }

    /**
     * This method returns the recipients of this message.
     * @return Vector
     */
    public Vector getRecipients() {
        return recipients;
    }

    /**
     * This method sets the user name to use when authenticating.
     * @param  value New setting.
     */
    public void setUserName(String value) {
        userName = value != null ? value : "";
    }

    /**
     * This method returns the user name to use when authenticating.
     * @return String
     */
    public String getUserName() {
        return userName;
    }

    /**
     * This method sets the password to use when authenticating.
     * @param  value New setting.
     */
    public void setPassword(String value) {
        password = value != null ? value : "";
    }

    /**
     * This method returns the password to use when authenticating.
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * This method returns the host name of the mail server.
     * @return String
     */
    public String getLocalName() {
        return getRemoteHost();
    }

    /**
     * This method sets the host name of the mail server.
     * @param  localHost The new IP address or DNS name.
     * @throws CryptoException
     */
    public void setLocalHost(String localHost) throws CryptoException {
        try {
            setRemoteHost(localHost);
        } catch (CryptoException e) {
            throw e;
        }
    }

    /**
     * This method gets the port number currently being used by this
     * connection.
     * @return int
     */
    public int getPort() {
        return getRemotePort();
    }

    /**
     * This method sets the port number of the connection.
     * @param  value The new port.
     * @throws CryptoException
     */
    public void setOption(int value) throws CryptoException {
        setRemotePort(value);
    }

    /**
     * This method gets the message's "From" address.
     * @return String
     */
    public String getFrom() {
        return from;
    }

    /**
     * This method sets the message's "From" address.
     * @param  value New setting
     */
    public void setFrom(String value) {
        from = value != null ? value : "";
    }

    /**
     * This method sets the list of primary recipients (To) as a string.
     * @param  value New setting
     */
    public void setTo(String value) {
        RecipientList.set(recipients, value != null ? value : "", 0);
    }

    /**
     * This method gets the list of primary recipients (To) as a string.
     * @return String
     */
    public String getTo() {
        return RecipientList.get(recipients, 0);
    }

    /**
     * This method sets the list of copy recipients (Cc) as a string.
     * @param  value New setting
     */
    public void setCc(String value) {
        RecipientList.set(recipients, value != null ? value : "", 1);
    }

    /**
     * This method gets the list of copy recipients (Cc) as a string.
     * @return String
     */
    public String getCc() {
        return RecipientList.get(recipients, 1);
    }

    /**
     * This method sets the list of blind copy recipients (Bcc) as a string.
     * @param  value New setting
     */
    public void setBcc(String value) {
        RecipientList.set(recipients, value != null ? value : "", 2);
    }

    /**
     * This method gets the list of blind copy recipients (Bcc) as a string.
     * @return String
     */
    public String getBcc() {
        return RecipientList.get(recipients, 2);
    }

    /**
     * This method gets the "Return-Path:" address.
     * @return String
     */
    public String getReturnPath() {
        return returnPath;
    }

    /**
     * This method sets the "Return-Path:" address.
     * @param  value New setting
     */
    public void setReturnPath(String value) {
        returnPath = StringUtil.normalize(value);
    }

    /**
     * This method gets the message's "Reply-To" address.
     * @return String
     */
    public String getReplyTo() {
        return replyTo;
    }

    /**
     * This method sets the message's "Reply-To" address.
     * @param  value New setting
     */
    public void setReplyTo(String value) {
        replyTo = value != null ? value : "";
    }

    /**
     * This method gets the message's date, as set or generated.
     * @return String
     */
    public String getDate() {
        // The generated date is returned only when the override is "*" and a date has been
        // generated. Otherwise the override is returned, which may be "*" itself.
        if (dateOverride.equals("*") && dateValue.length() > 0)
            return dateValue;
        else
            return dateOverride;
    }

    /**
     * This method sets the message's date.
     * @param  date The new date, or "*" for "current date"
     */
    public void setDate(String date) {
        this.dateOverride = date;
    }

    /**
     * This method gets the message's subject.
     * @return String
     */
    public String getSubject() {
        return subject;
    }

    /**
     * This method sets the message's subject.
     * @param  value New setting
     */
    public void setSubject(String value) {
        subject = value != null ? value : "";
    }

    /**
     * This method gets the message's other headers.
     * @return String
     */
    public String getOtherHeaders() {
        return otherHeaders;
    }

    /**
     * This method sets the message's other headers.
     * @param  value New header.
     */
    public final void assignOtherHeaders(String value) {
        setOtherHeaders(value);
    }

    protected void setOtherHeaders(String value) {
        otherHeaders = StringUtil.normalizeHeaders(value);
    }

    byte[] getBodyBytes() {
        // The body is encoded lazily and cached. setBodyText and resetFields clear the cache. An
        // encoding error gives an empty body without reporting anything.
        if (bodyBytes == null) {
            try {
                bodyBytes = decoder.encodeText(bodyText);
            } catch (CryptoException e) {
                bodyBytes = Constants.EMPTY_BYTES;
            }
        }
        return bodyBytes;
    }

    /**
     * This method gets the message body as a single string.
     * @return String
     */
    public String getBodyString() {
        return StringUtil.fromBytes(getBodyBytes());
    }

    /**
     * This method sets the message body as a single string
     * @param  value
     * @throws CryptoException
     */
    public void setBodyText(String value) throws CryptoException {
        bodyText = value != null ? value : "";
        bodyBytes = null;
    }

    /**
     * This method gets the name sent with HELO/EHLO.
     * @return String
     */
    public String getHello() {
        return hello;
    }

    /**
     * This method sets the name sent with HELO/EHLO.
     * @param  value
     */
    public void setHello(String value) {
        hello = value != null ? value : "";
    }

    /**
     * This method determines whether the message is allowed to be sent
     * without a To recipient.
     * @return boolean
     */
    public boolean isAllowEmptyTo() {
        return allowEmptyTo;
    }

    /**
     * This method determines whether the message is allowed to be sent
     * without a To recipient.
     * @param  allowEmptyTo
     */
    public void setAllowEmptyTo(boolean allowEmptyTo) {
        this.allowEmptyTo = allowEmptyTo;
    }

    /**
     * This method gets the maximum header line length before headers are
     * folded.
     * @return int
     */
    public int getMaxHeaderLength() {
        return maxHeaderLength;
    }

    /**
     * This method sets the maximum header line length before headers are
     * folded.
     * @param  value
     */
    public void setMaxHeaderLength(int value) {
        // Negative values are stored as 0.
        maxHeaderLength = (value > 0 ? value : 0);
    }

    /**
     * This method sends the specified command to the SMTP server.
     * @param  command The command to send to the server.
     * @throws CryptoException
     */
    public void setCustomCommand(String command) throws CryptoException {
        customCommand = (command != null ? command : "");
        // Setting the command runs it at once, connecting and authenticating first. An empty
        // command only connects.
        runAction(10);
    }

    /**
     * This method returns whether EHLO is tried before HELO.
     * @return boolean
     */
    public boolean isUseEhlo() {
        return useEhlo;
    }

    /**
     * This method sets whether EHLO is tried before HELO.
     * @param  value
     */
    public void setUseEhlo(boolean value) {
        useEhlo = value;
    }

    private void openOutput(String fileName) throws CryptoException {
        synchronized (lock) {
            try {
                // Any previous queue file is closed before a new one is opened. While queueStream
                // is set, send actions write to it instead of the server.
                closeStream();
                queueStream = new FileOutputStream(fileName);
            } catch (IOException e) {
                throw new CryptoException(303, e.getMessage());
            }
        }
    }

    private void closeStream() {
        synchronized (lock) {
            if (queueStream != null) {
                try {
                    queueStream.close();
                } catch (IOException e) {
                } finally {
                    // The stream is cleared even if close fails, so later sends go to the server
                    // again.
                    queueStream = null;
                }
            }
        }
    }

    /**
     * This method sets the priority to send together with the message.
     * @param  priority The new priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * This method returns the priority used to send the message.
     * @return int
     */
    public int getPriority() {
        return priority;
    }

    /**
     * This method sets the sensitivity to be sent together with the message.
     * @param  sensitivity The new sensitivity
     */
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * This method returns the sensitivity sent with the message.
     * @return int
     */
    public int getSensitivity() {
        return sensitivity;
    }

    /**
     * This method returns the address of the return-receipt to be sent
     * together with the message.
     * @return String
     */
    public String getReturnReceipt() {
        return returnReceipt;
    }

    /**
     * This method sets the address of the return-receipt to be sent together
     * with the message.
     * @param  value New settings.
     * @throws CryptoException
     */
    public void setReturnReceipt(String value) throws CryptoException {
        returnReceipt = StringUtil.normalize(value);
    }

    /**
     * This method returns the message's importance setting.
     * @return int
     */
    public int getImportance() {
        return importance;
    }

    /**
     * This method sets the message's importance setting.
     * @param  importance New importance
     * @throws CryptoException
     */
    public void setImportance(int importance) throws CryptoException {
        this.importance = importance;
    }

    /**
     * This method returns the message's id. If the id is set to "*" the
     * generated id is returned, if there is one.
     * @return String
     */
    public String getMessageId() {
        // The generated id is returned only when the override is "*" and an id has been generated.
        // Otherwise the override is returned, which may be "*".
        if (messageIdOverride.equals("*") && messageIdValue.length() > 0)
            return messageIdValue;
        else
            return messageIdOverride;
    }

    /**
     * This method sets the message's id.
     * @param  messageId New message id
     * @throws CryptoException
     */
    public void setMessageId(String messageId) throws CryptoException {
        if (messageId != null && messageId.length() > 0 &&
                !messageId.equals("*")) {
            int i = 0;
            int j = messageId.length();
            // Any number of leading '<' and trailing '>' characters are stripped before wrapping
            // once. For example, "<<abc>>" becomes "abc", then "<" + formatted id + ">". Null,
            // empty and "*" are stored unchanged, and "*" means a generated id is used.
            while (i < messageId.length() && messageId.charAt(i) == '<')
                i++;
            while (j > i && messageId.charAt(j - 1) == '>')
                j--;
            messageId = "<" + MessageId.format(messageId.substring(i, j), 
                    from) + ">";
        }
        messageIdOverride = messageId;
    }

    /**
     * This method returns the address of disposition notifications.
     * @return String
     */
    public String getDispositionNotification() {
        return dispositionNotification;
    }

    /**
     * This method sets the address of disposition notifications.
     * @param  location New address
     * @throws CryptoException 
     */
    public void setDispositionNotification(
            String location) throws CryptoException {
        dispositionNotification = StringUtil.normalize(location);
    }

    /**
     * Forwards a protocol event to the listener; do not call directly.
     * @param  name Event name.
     * @param  code Event code.
     * @param  text Event text.
     * @param  extra Additional data.
     */
    public void onProtocolEvent(String name, int code, String text, String extra) {
        if (listener != null)
            listener.protocolEvent(name, code, text);
    }

    /**
     * Called when the class changes connection status; do not call directly.
     * @param  connEvent Type of connection event.
     * @param  status Status text.
     */
    public void onConnect(int connEvent, String status) {
        // Any connection event other than 0 is reported as error 162.
        if (connEvent == 0)
            onDebug(2, "Connected.");
        else
            reportError(new 
                    CryptoException(162, "Error communicating with server."
                    ));
    }

    /**
     * Called when this class changes connection status; do not call directly.
     * @param  disEvent Type of connection event.
     * @param  status Status text.
     */
    public void onDisconnect(int disEvent, String status) {
        // Any disconnection event other than 0 is reported as error 162.
        if (disEvent == 0)
            onDebug(2, "Disconnected.");
        else
            reportError(new 
                    CryptoException(162, "Error communicating with server."
                    ));
    }

    /**
     * Reports the start of a data transfer; do not call directly.
     * @param  qStatus Transfer direction.
     */
    public void onQueueStatus(int qStatus) {
        if (listener != null) {
            listener.startTransfer(qStatus);
        }
    }

    /**
     * Reports the progress of a data transfer; do not call directly.
     * @param  mQueue Transfer direction.
     * @param  mBytesSent Number of bytes transferred so far.
     * @param  mBytes The data transferred.
     */
    public void onTransfer(int mQueue, long mBytesSent, byte[] mBytes) {
        if (listener != null) {
            // The percentage uses the total stored in progress for that direction before the
            // transfer started.
            listener.transfer(mQueue, mBytesSent, progress[mQueue].percentOf(mBytesSent));
        }
    }

    /**
     * Reports the end of a data transfer; do not call directly.
     * @param  mQueue Transfer direction.
     */
    public void onMessageSent(int mQueue) {
        if (listener != null) {
            listener.endTransfer(mQueue);
        }
    }

    /**
     * Forwards a log message to the listener; do not call directly.
     * @param  logLevel Level of the message.
     * @param  logMessage Log message.
     */
    public void onLog(int logLevel, String logMessage) {
        if (listener != null) {
            listener.log(logLevel, logMessage);
        }
    }

    /**
     * Forwards a debug message to the listener; do not call directly.
     * @param  dbgLevel Direction or origin of the message.
     * @param  dbgMessage Debug message.
     */
    public void onDebug(int dbgLevel, String dbgMessage) {
        if (listener != null) {
            listener.debug(dbgLevel, dbgMessage);
        }
    }

    /**
     * Called with each reply line to an EXPN command.
     * @param  response Response string read.
     */
    public void onOther(String response) {
        if (listener != null) {
            listener.otherResponse(response);
        }
    }
}
