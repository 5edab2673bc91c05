/*
 * Drives an FTP session over the command connection inherited from the base client, with a
 * separate DataChannel for transfers and listings. Public calls such as connect, downloadFile,
 * upload and listDirectory set the fields an action needs and pass its code to runAction.
 * runAction holds the shared lock, connects first when needed, sends that action's commands, waits
 * until the data channel's state is back to 0, then reads any reply still pending and marks the
 * client idle. readResponseLines reads each reply, joins the lines of a multi-line reply and turns
 * 4xx and 5xx codes into a MessageException. Listing lines come back through parseListLine, and
 * notifyDirEntry stores each entry and passes it to the listener.
 */
package BriroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class FtpClient extends BaseClient {
   /**
    * When true, connecting sends CCC after login and stopSsl drops TLS, so later commands go in
    * clear.
    */
   private boolean useClearCommandChannel = false;
   /**
    * When true, connecting sends PROT C, and prepareDataChannel leaves the data channel without
    * TLS even while the command channel uses it.
    */
   private boolean useClearDataChannel = false;
   /**
    * Chooses AUTH SSL over AUTH TLS; with it, login skips its own USER/PASS and the PBSZ/PROT
    * commands, and the connect action logs in afterwards.
    */
   private boolean useOldAuthSsl = false;
   /**
    * With implicit TLS, asks for PBSZ 0 and PROT P right after login.
    */
   private boolean useProtWhenImplicit = false;
   /**
    * On quit, ends TLS on the command channel before the socket is closed.
    */
   private boolean stopSslBeforeDisconnecting = false;
   private boolean disconnectDiWhenSslComplete = false;
   private boolean reuseSslSessionInDi = true;
   private boolean reusePiSslSessionInDi = false;
   /**
    * The raw command line that the SITE action (17) sends as it stands.
    */
   private String siteCommand = "";
   private DataChannel dataChannel = null;
   /**
    * Code of the action now running; 0 means idle, and runAction refuses any new action other than
    * 0 or 1 while this is not 0.
    */
   private int action = 0;
   int transferType = 0;
   /**
    * Kept as text so it can be passed straight to REST; runAction parses it as a long offset for
    * the local side.
    */
   private String startByte = "0";
   private String[] ignoreEntries = new String[0];
   /**
    * Three-digit reply codes that readResponseLines does not raise as errors; emptied at the end
    * of every action, so it covers one action only.
    */
   private String[] ignorableErrors = new String[0];
   /**
    * When true, authenticate skips reply lines that do not start with a digit while waiting for
    * the answer to USER.
    */
   private boolean multilineBanner = false;
   private boolean passiveMode = false;
   private String username = "";
   private String proxyUser = "";
   private String password = "";
   private String account = "";
   /**
    * Set by authenticate; the connect action checks it to avoid logging in a second time after
    * login has already done so.
    */
   private boolean loggedIn = false;
   /**
    * Directory to enter: the connect action moves there when this is not empty, and
    * changeDirectory sets it before sending CWD or CDUP.
    */
   private String directory = "";
   private String remoteFile = "";
   private String renameTo = "";
   /**
    * When true, the SITE action stops at the first 1xx line instead of reading on to the final
    * reply.
    */
   private boolean singleLineResponse = false;
   /**
    * False from the moment a command is sent until its reply has been read to the end; runAction
    * reads any leftover reply when this is still false.
    */
   private boolean responseComplete = false;
   private boolean overwrite = true;
   private boolean useEpsv = false;
   private boolean useEprt = false;
   /**
    * When true, prepareDataChannel loops until the passive data connection is connected before the
    * transfer command is sent.
    */
   private boolean waitForData = false;
   private boolean useRemoteHostForPassive = false;
   /**
    * When not empty, sent as the PORT or EPRT argument in active mode instead of one built from
    * the data channel's local host and port.
    */
   private String activePortAddress = "";
   /**
    * -1 keeps every listing entry, 0 keeps none and a positive value keeps at most that many; the
    * listener is told about each entry in all cases.
    */
   private int maxDirEntries = -1;
   private DirEntryFormat dirEntryFormat = null;
   private RegexPattern2 dirEntryRegex = null;
   private String dirEntryPattern = "";
   /**
    * The group indexes taken from DirEntryPattern; -1 means the field is not read from the match.
    */
   private int sizeIndex = -1;
   private int nameIndex = -1;
   private int flagIndex = -1;
   private int typeIndex = -1;
   /**
    * Text that the type group must equal for an entry to count as a directory.
    */
   private String typeValue = "";
   // Unix-style LIST line: type, size, date, name
   private RegexPattern2 unixListRegex = new RegexPattern2("([dl\\-])(?:(?:[r\\-][w\\-][x\\-]){3})\\s+\\d+\\s+(?:\\S+\\s+){0,2}\\S+\\s+(\\d+)\\s+((?:(?:[ \\d]\\d\\s+[A-Z][a-z][a-z])|(?:[A-Z][a-z][a-z]\\s+[ \\d]\\d)|(?:\\d?\\d\\w\\s+[ \\d]\\d\\w))\\s+(?:(?:\\d\\d\\d\\d\\w?)|(?:\\d{1,2}:\\d\\d(?:\\s+(?:AM|PM))?)))\\s+(.*)", 5);
   // DOS-style LIST line: date, <DIR> or size, name
   private RegexPattern2 dosListRegex = new RegexPattern2("(\\d\\d-\\d\\d-\\d\\d\\s+\\d\\d:\\d\\d(?:AM|PM)?)\\s+(<DIR>|[\\d,]+)\\s+(.*)", 5);
   private FtpListener listener = null;
   /**
    * Holds listener calls made by threads other than ownerThread until the owner thread dispatches
    * them in waitFor.
    */
   private PendingOperation eventQueue = null;
   private boolean synchronizeEvents = true;
   /**
    * Cleared at the start of each NLST, LIST and successful directory change, then filled by
    * notifyDirEntry.
    */
   private Vector dirEntries = new Vector();
   private boolean calculatePercentDone = true;
   /**
    * Decides whether streams supplied by the caller are closed after a transfer; streams opened on
    * LocalFile are always closed.
    */
   private boolean closeStreams = true;
   private InputStream uploadStream = null;
   private OutputStream downloadStream = null;
   /** The thread whose listener calls the data channel's events wait for; null delivers them at once. */
   private Thread ownerThread = null;
   /** The connection under TLS while TLS is on. */
   private java.net.Socket plainSocket = null;

   /**
    * The base constructor runs first, then the listener is stored here, and initialize builds the
    * data channel and the defaults.
    */
   public FtpClient(Object listener, Object context) {
      super(listener, context);
      this.setListener(listener);
      this.initialize();
   }

   /**
    * Keeps the listener as an FtpListener for the typed callbacks only when it is one, and always
    * passes it to the base class.
    */
   public void setListener(Object listener) {
      if (listener instanceof FtpListener) {
         this.listener = (FtpListener)listener;
      }

      super.attach(listener);
   }

   /**
    * The event queue and data channel are created before anything else, since later settings such
    * as the buffer size and timeouts go to the data channel.
    */
   private void initialize() {
      this.eventQueue = new PendingOperation(this, this.lock);
      // The data channel keeps a lock of its own: this client holds its lock while it waits for a
      // reply, and the data must keep flowing meanwhile.
      this.dataChannel = new DataChannel(this, null);
      this.setRemotePort(21);
      // Plain FTP unless TLS is asked for.
      this.setSslStartMode(3);
      this.runAction(Constants.INITIAL_ACTION);
      this.setLineMode(true);
      this.action = 0;
      this.transferType = 0;
      this.passiveMode = false;
      this.overwrite = true;
      this.useOldAuthSsl = false;
      this.useProtWhenImplicit = false;
      this.useEprt = false;
      this.useEpsv = false;
      this.waitForData = false;
      this.useRemoteHostForPassive = false;
      this.loggedIn = false;
      this.singleLineResponse = false;
      this.socketFlag = false;
      this.resetFields();
   }

   /**
    * Disposes of the data channel before the base class opens or closes the command connection.
    */
   public void setConnected(boolean open, boolean wait) {
      if (this.dataChannel != null) {
         this.dataChannel.dispose();
      }

      super.setConnected(open, wait);
   }

   public void setUseClearCommandChannel(boolean value) {
      this.useClearCommandChannel = value;
   }

   public boolean isUseClearCommandChannel() {
      return this.useClearCommandChannel;
   }

   public void setUseClearChannel(boolean value) {
      this.useClearDataChannel = value;
   }

   public boolean isUseClearChannel() {
      return this.useClearDataChannel;
   }

   public void setUseSslAuth(boolean value) {
      this.useOldAuthSsl = value;
   }

   public boolean isUseSslAuth() {
      return this.useOldAuthSsl;
   }

   public boolean isDisconnectDiWhenSslComplete() {
      return this.disconnectDiWhenSslComplete;
   }

   public void setDisconnectDiWhenSslComplete(boolean value) {
      this.disconnectDiWhenSslComplete = value;
   }

   public boolean isReuseSslSessionInDi() {
      return this.reuseSslSessionInDi;
   }

   public void setReuseSslSessionInDi(boolean value) {
      this.reuseSslSessionInDi = value;
   }

   public boolean isReusePiSslSessionInDi() {
      return this.reusePiSslSessionInDi;
   }

   public void setReusePiSslSessionInDi(boolean value) {
      this.reusePiSslSessionInDi = value;
   }

   /**
    * Code 1 is abort: in runAction it sends the Telnet interrupt bytes and ABOR, then waits for
    * the running action to end; when idle it does nothing.
    */
   public void abort() throws MessageException {
      this.runAction(1);
   }

   public void appendFile() throws MessageException {
      this.runAction(12);
   }

   /**
    * The name stays in remoteFile afterwards, so a later action that uses remoteFile works on this
    * name unless it is set again.
    */
   public void deleteFile(String fileName) throws MessageException {
      this.setRemoteFile(fileName);
      this.runAction(6);
   }

   public void downloadFile() throws MessageException {
      this.runAction(4);
   }

   /**
    * Code 0 cancels the running action and closes the data channel without sending ABOR; when idle
    * it does nothing.
    */
   public void cancelAction() throws MessageException {
      this.interruptAction();
   }

   public void listNames() throws MessageException {
      this.runAction(8);
   }

   public void listDirectory() throws MessageException {
      this.runAction(9);
   }

   public void quit() throws MessageException {
      this.runAction(3);
   }

   public void connect() throws MessageException {
      this.runAction(2);
   }

   public void makeDirectory(String dir) throws MessageException {
      this.setRemoteFile(dir);
      this.runAction(10);
   }

   public void removeDirectory(String dir) throws MessageException {
      this.setRemoteFile(dir);
      this.runAction(11);
   }

   /**
    * The source name is the current remoteFile, sent with RNFR; newName goes with RNTO.
    */
   public void rename(String newName) throws MessageException {
      this.renameTo = newName;
      this.runAction(7);
   }

   public void uploadUnique() throws MessageException {
      this.runAction(13);
   }

   public void upload() throws MessageException {
      this.runAction(5);
   }

   /**
    * A non-null stream clears LocalFile, and setLocalFileName with a non-empty name clears this
    * stream, so at most one of the two is set through these setters.
    */
   public void setInputStream(InputStream stream) throws MessageException {
      this.uploadStream = stream;
      if (stream != null) {
         this.localFile = "";
      }

   }

   public void setOutputStream(OutputStream stream) throws MessageException {
      this.downloadStream = stream;
      if (stream != null) {
         this.localFile = "";
      }

   }

   /**
    * Handles one named setting: a query returns its current value as text, and a set stores the
    * new value and returns "". Names not matched here go to the base class.
    */
   protected String getConfigValue(ArchiveOption setting) throws MessageException {
      // BlockConnectOnPASV and ConnectDIFirst are two names for the same waitForData flag.
      if (!setting.matches("BlockConnectOnPASV") && !setting.matches("ConnectDIFirst")) {
         if (setting.matches("MultilineBanner")) {
            if (setting.isQuery()) {
               return String.valueOf(this.multilineBanner);
            }

            this.multilineBanner = setting.getBoolean();
         } else if (setting.matches("FTPProxyUser")) {
            if (setting.isQuery()) {
               return this.proxyUser;
            }

            this.proxyUser = setting.getValue();
         } else if (setting.matches("PortRange")) {
            if (setting.isQuery()) {
               return String.valueOf(this.dataChannel.getPortRange());
            }

            this.dataChannel.setPortRange(setting.getValue());
         } else if (setting.matches("UseRemoteHostAddressForPassive")) {
            if (setting.isQuery()) {
               return String.valueOf(this.useRemoteHostForPassive);
            }

            this.useRemoteHostForPassive = setting.getBoolean();
         } else if (setting.matches("ActiveModePORTAddress")) {
            if (setting.isQuery()) {
               return String.valueOf(this.activePortAddress);
            }

            this.activePortAddress = setting.getValue();
         } else if (setting.matches("MaxDirEntries")) {
            if (setting.isQuery()) {
               return String.valueOf(this.maxDirEntries);
            }

            this.maxDirEntries = setting.getInt();
         } else if (!setting.matches("UseClearChannel") && !setting.matches("UseClearCommandChannel")) {
            if (setting.matches("UseClearDataChannel")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.isUseClearChannel());
               }

               this.setUseClearChannel(setting.getBoolean());
            } else if (setting.matches("IgnorableErrors")) {
               if (setting.isQuery()) {
                  return ByteUtils.join(this.ignorableErrors, ",");
               }

               // A comma list of reply codes, for example "550,553"; it applies to the next action
               // only, because runAction empties the list when the action ends.
               this.ignorableErrors = ByteUtils.split(setting.getValue(), ",");
            } else if (setting.matches("IgnoreDISSLHandshakeErrors")) {
               if (setting.isQuery()) {
                  return "false";
               }
            } else if (setting.matches("StopSSLBeforeDisconnecting")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.stopSslBeforeDisconnecting);
               }

               this.stopSslBeforeDisconnecting = setting.getBoolean();
            } else if (setting.matches("UseOldAUTHSSL")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.isUseSslAuth());
               }

               this.setUseSslAuth(setting.getBoolean());
            } else if (setting.matches("DisconnectDIWhenSSLComplete")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.isDisconnectDiWhenSslComplete());
               }

               this.setDisconnectDiWhenSslComplete(setting.getBoolean());
            } else if (setting.matches("ReuseSSLSessionInDI")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.isReuseSslSessionInDi());
               }

               this.setReuseSslSessionInDi(setting.getBoolean());
            } else if (setting.matches("ReusePISSLSessionInDI")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.isReusePiSslSessionInDi());
               }

               this.setReusePiSslSessionInDi(setting.getBoolean());
            } else if (setting.matches("UseProtWhenImplicit")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.useProtWhenImplicit);
               }

               this.useProtWhenImplicit = setting.getBoolean();
            } else if (setting.matches("UseEPSV")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.useEpsv);
               }

               this.useEpsv = setting.getBoolean();
            } else if (setting.matches("UseEPRT")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.useEprt);
               }

               this.useEprt = setting.getBoolean();
            } else if (setting.matches("SingleLineCommandResponse")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.singleLineResponse);
               }

               this.singleLineResponse = setting.getBoolean();
            } else if (setting.matches("DirEntryFormat")) {
               if (setting.isQuery()) {
                  return this.dirEntryFormat != null ? this.dirEntryFormat.getFormat() : "";
               }

               this.dirEntryFormat = new DirEntryFormat(setting.getValue());
            } else if (setting.matches("DirEntryPattern")) {
               if (setting.isQuery()) {
                  return this.getDirEntryPattern();
               }

               this.setDirEntryPattern(setting.getValue());
            } else if (setting.matches("IgnoreEntries")) {
               if (setting.isQuery()) {
                  return ByteUtils.join(this.ignoreEntries, ",");
               }

               // Lines whose start matches one of these prefixes, ignoring case, are dropped by
               // parseListLine.
               this.ignoreEntries = ByteUtils.split(setting.getValue(), ",", true, false);
            } else if (setting.matches("SynchronizeDIEvents")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.synchronizeEvents);
               }

               this.synchronizeEvents = setting.getBoolean();
            } else if (setting.matches("CalculatePercentDone")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.isCalculatePercentDone());
               }

               this.setCalculatePercentDone(setting.getBoolean());
            } else if (setting.matches("DILingerTime")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.dataChannel.getLingerTime());
               }

               this.dataChannel.setLingerTime(setting.getInt());
            } else if (setting.matches("DILinger")) {
               if (setting.isQuery()) {
                  return String.valueOf(this.dataChannel.isLinger());
               }

               this.dataChannel.setLinger(setting.getBoolean());
            } else {
               // Only DIMaxLineLength is left here; every other name is passed to the base class.
               if (!setting.matches("DIMaxLineLength")) {
                  return super.getConfigValue(setting);
               }

               if (setting.isQuery()) {
                  return String.valueOf(this.dataChannel.getMaxLineLength());
               }

               this.dataChannel.setMaxLineLength(setting.getInt());
            }
         } else {
            if (setting.isQuery()) {
               return String.valueOf(this.isUseClearCommandChannel());
            }

            this.setUseClearCommandChannel(setting.getBoolean());
         }
      } else {
         if (setting.isQuery()) {
            return String.valueOf(this.isWaitForData());
         }

         this.setWaitForData(setting.getBoolean());
      }

      return "";
   }

   /**
    * A null name is stored as "", and only a non-empty name clears the upload stream.
    */
   public void setLocalFileName(String fileName) {
      this.localFile = fileName != null ? fileName : "";
      if (this.localFile.length() != 0) {
         this.uploadStream = null;
      }

   }

   public boolean isCalculatePercentDone() {
      return this.calculatePercentDone;
   }

   public void setCalculatePercentDone(boolean value) {
      this.calculatePercentDone = value;
   }

   private boolean isWaitForData() {
      return this.waitForData;
   }

   private void setWaitForData(boolean value) {
      this.waitForData = value;
   }

   public void setBufferSize(int size) {
      synchronized(this.lock) {
         if (this.dataChannel != null) {
            this.dataChannel.setBufferSize(size);
         }

         super.setBufferSize(size);
      }
   }

   /**
    * The base timeout gets the value unchanged and the data channel gets it divided by 1000, so
    * 30000 becomes 30 and anything under 1000 becomes 0.
    */
   public void setReadTimeout(int value) throws MessageException {
      synchronized(this.lock) {
         super.setTimeout(value);
         this.dataChannel.setTimeout(value / 1000);
      }
   }

   public void setWriteTimeout(int value) throws MessageException {
      synchronized(this.lock) {
         super.setTimeout(value);
         this.dataChannel.setTimeout(value / 1000);
      }
   }

   /**
    * Clears the login details and paths so a new session starts with no username, password,
    * account, directory or file names.
    */
   private void resetFields() {
      this.remoteFile = "";
      this.directory = "";
      this.localFile = "";
      this.account = "";
      this.password = "";
      this.username = "";
      this.calculatePercentDone = true;
   }

   public void setOverwrite(boolean value) {
      this.overwrite = value;
   }

   public boolean isOverwrite() {
      return this.overwrite;
   }

   public String getDirEntryPattern() {
      return this.dirEntryPattern;
   }

   // Format: "name,size,date,type[=value]|regex"
   public void setDirEntryPattern(String pattern) {
      // The text before the first "|" holds comma-separated group numbers and the rest is the
      // regex. For "4,2,3,1=d|regex", group 4 gives the name (stored in flagIndex), group 2 the
      // size, group 3 the date (stored in nameIndex), and an entry is a directory when group 1
      // equals "d". A null or empty pattern removes the custom regex.
      if (pattern != null && pattern.length() != 0) {
         int separator = pattern.indexOf("|");
         String[] indexes = ByteUtils.split(pattern.substring(0, separator), ",", true);
         this.flagIndex = Integer.parseInt(indexes[0]);
         this.sizeIndex = Integer.parseInt(indexes[1]);
         this.nameIndex = Integer.parseInt(indexes[2]);
         String[] typeParts = ByteUtils.split(indexes[3], "=", true);
         this.typeIndex = Integer.parseInt(typeParts[0]);
         this.typeValue = "";
         if (typeParts.length > 1) {
            this.typeValue = typeParts[1];
         }

         this.dirEntryRegex = new RegexPattern2(pattern.substring(separator + 1), 5);
      } else {
         this.dirEntryRegex = null;
      }

      this.dirEntryPattern = pattern;
   }

   /**
    * Connects if needed and runs NLST on remoteFile with no entry limit, then compares each
    * returned path with remoteFile ignoring case. Any failure counts as false, and the finally
    * block clears the stored error and the entries and puts the old limit back.
    */
   public boolean fileExists() {
      if (!this.isConnected()) {
         this.connect();
      }

      int savedMaxDirEntries = this.maxDirEntries;
      this.maxDirEntries = -1;

      try {
         this.doEvents();
         this.listNames();

         for(int i = 0; i < this.dirEntries.size(); ++i) {
            if (this.remoteFile.equalsIgnoreCase(((DirEntry)this.dirEntries.elementAt(i)).getPath())) {
               return true;
            }
         }

         return false;
      } catch (Exception e) {
         return false;
      } finally {
         this.lastError = null;
         this.dirEntries.clear();
         this.maxDirEntries = savedMaxDirEntries;
      }
   }

   private void sendCommand(String command) throws MessageException {
      this.sendCommandFull(command, (String)null, false, true);
   }

   private void sendCommandWithArg(String command, String argument) throws MessageException {
      this.sendCommandFull(command, argument, false, true);
   }

   private void sendCommandWithArgFlag(String command, String argument, boolean stopOnPreliminary) throws MessageException {
      this.sendCommandFull(command, argument, stopOnPreliminary, true);
   }

   /**
    * When readReply is false, the caller must read the reply itself, and responseComplete stays
    * false until it does.
    */
   private void sendCommandFull(String command, String argument, boolean stopOnPreliminary, boolean readReply) throws MessageException {
      String line = command;
      if (argument != null && argument.length() > 0) {
         // A line break would end the command early and start another one.
         if (argument.indexOf('\r') >= 0 || argument.indexOf('\n') >= 0) {
            throw new MessageException(141, "Command argument contains a line break.");
         }

         line = String.valueOf(command).concat(String.valueOf(" ".concat(String.valueOf(argument))));
      }

      // Direction 0 tells the listener this is an outgoing line.
      this.notifyMessage(0, line);
      this.responseComplete = false;
      // FTP commands end with CR LF.
      this.send(StringUtil.toBytes(String.valueOf(line).concat("\r\n")));
      if (readReply) {
         this.readResponse(stopOnPreliminary);
      }

   }

   private void readResponse(boolean stopOnPreliminary) throws MessageException {
      this.readResponseLines(stopOnPreliminary, true);
   }

   /**
    * Reads one complete reply into lastReply. The first line "230-Welcome" sets the continuation
    * code to "230 ", and lines are skipped until one starts with "230 " or is exactly "230". Empty
    * lines are skipped throughout. With throwOnError false, a failing reply is read but not
    * raised.
    */
   private void readResponseLines(boolean stopOnPreliminary, boolean throwOnError) throws MessageException {
      // Reply code of a multi-line reply still being read; first char 0 when none.
      char[] continuationCode = new char[5];
      boolean finished = false;
      MessageException error = null;

      while(!finished) {
         do {
            this.lastReply = this.readLine();
            this.notifyMessage(1, this.lastReply);
         } while(this.lastReply.length() == 0);

         // Not inside a multi-line reply: a "-" after the code starts one, and a line without it
         // is a complete reply.
         if (continuationCode[0] == 0) {
            if (this.lastReply.length() > 3 && this.lastReply.charAt(3) == '-') {
               continuationCode[0] = this.lastReply.charAt(0);
               continuationCode[1] = this.lastReply.charAt(1);
               continuationCode[2] = this.lastReply.charAt(2);
               continuationCode[3] = ' ';
               continuationCode[4] = 0;
               continue;
            }
         } else {
            // A line exactly three chars long only needs the code to
            // match.
            if (this.lastReply.length() < 3 || continuationCode[0] != this.lastReply.charAt(0) || continuationCode[1] != this.lastReply.charAt(1) || continuationCode[2] != this.lastReply.charAt(2) || this.lastReply.length() > 3 && continuationCode[3] != this.lastReply.charAt(3)) {
               continue;
            }

            continuationCode[0] = 0;
         }

         // Only the first digit of the final line decides the outcome.
         switch(this.lastReply.charAt(0)) {
         // A 1xx reply is preliminary, for example an opening reply before a transfer; reading
         // goes on to the final reply unless stopOnPreliminary is set.
         case '1':
            this.dataChannel.deactivate();
            if (stopOnPreliminary) {
               finished = true;
            }
            break;
         case '2':
         case '3':
            finished = true;
            break;
         // A failure also closes the data channel, and its state goes back to 0 when it is not
         // connected, so loops that wait for state 0 can end.
         case '4':
         case '5':
            this.dataChannel.close(false, false);
            if (!this.dataChannel.isConnected()) {
               this.dataChannel.setState(0);
            }

            String code = this.lastReply.substring(0, 3);
            // Codes listed in IgnorableErrors end the reply without raising an error.
            if (ByteUtils.contains(this.ignorableErrors, code)) {
               throwOnError = false;
            }

            if (throwOnError) {
               error = new MessageException(141, "FTP protocol error: ".concat(String.valueOf(this.lastReply)));
            }

            finished = true;
            break;
         // A first digit outside 1 to 5 ends the reply as an error.
         default:
            if (throwOnError) {
               error = new MessageException(141, "Unexpected server response: ".concat(String.valueOf(this.lastReply)));
            }

            finished = true;
         }
      }

      this.responseComplete = true;
      if (throwOnError && error != null) {
         throw error;
      }
   }

   public void setUsername(String value) {
      this.username = value != null ? value : "";
   }

   public String getUsername() {
      return this.username;
   }

   public void setPassword(String value) {
      this.password = value != null ? value : "";
   }

   public String getPassword() {
      return this.password;
   }

   public void setAccount(String value) {
      this.account = value != null ? value : "";
   }

   public String getAccount() {
      return this.account;
   }

   /**
    * Refused while an action runs. When not connected, the directory is only stored and the
    * connect action enters it after login.
    */
   public void changeDirectory(String dir) throws MessageException {
      if (this.action != 0) {
         throw new MessageException(143, "Busy performing current action.");
      } else {
         if (dir == null) {
            dir = "";
         }

         this.directory = dir;
         if (this.isConnected()) {
            this.runAction(16);
         }

      }
   }

   /**
    * Sends PWD and takes the text between the first two double quotes: 257 "/pub" is current gives
    * /pub. A reply with no quote gives "".
    */
   public String fetchWorkingDirectory() {
      this.directory = "";
      if (this.isConnected()) {
         this.sendCommand("PWD");
         int start = 0;

         // Leaves start one character past the first quote.
         while(start < this.lastReply.length() && this.lastReply.charAt(start++) != '"') {
         }

         int end;
         for(end = start; end < this.lastReply.length() && this.lastReply.charAt(end) != '"'; ++end) {
         }

         this.directory = this.lastReply.substring(start, end);
      }

      return this.directory;
   }

   public void setRemoteFile(String fileName) {
      this.remoteFile = fileName != null ? fileName : "";
   }

   public String getRemoteFile() {
      return this.remoteFile;
   }

   // Parses a YYYYMMDDhhmmss timestamp as returned by MDTM.
   private String parseModifiedDate(String timestamp) {
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(""), Locale.getDefault());
      // Calendar months start at 0, so the MM digits are reduced by one; the seconds are taken
      // from position 12 to the end of the text.
      calendar.set(Integer.parseInt(timestamp.substring(0, 4)), Integer.parseInt(timestamp.substring(4, 6)) - 1, Integer.parseInt(timestamp.substring(6, 8)), Integer.parseInt(timestamp.substring(8, 10)), Integer.parseInt(timestamp.substring(10, 12)), Integer.parseInt(timestamp.substring(12)));
      return calendar.getTime().toLocaleString();
   }

   public String getModifiedDate() {
      try {
         return this.fetchModifiedDate();
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * An MDTM reply is the code, a space and the timestamp, so the timestamp starts at index 4.
    */
   public String fetchModifiedDate() {
      this.runAction(19);
      return this.parseModifiedDate(this.lastReply.substring(4));
   }

   /**
    * Returns 0 on any failure, the same value an empty file gives.
    */
   public long getFileSize() {
      try {
         return this.fetchFileSize();
      } catch (Exception e) {
         return 0L;
      }
   }

   /**
    * A reply of "213 1024" gives 1024.
    */
   public long fetchFileSize() {
      this.runAction(18);
      return Long.parseLong(this.lastReply.substring(4));
   }

   public void setPassiveMode(boolean value) {
      this.passiveMode = value;
   }

   public boolean isPassiveMode() {
      return this.passiveMode;
   }

   /**
    * When connected, types 1 and 2 are sent at once as TYPE A or TYPE I; otherwise the value is
    * only stored and sent on the next connect.
    */
   public void setTransferType(int type) throws MessageException {
      if (this.isConnected()) {
         if (type == 1) {
            this.runAction(14);
         } else if (type == 2) {
            this.runAction(15);
         }
      }

      this.transferType = type;
   }

   public int getTransferType() {
      return this.transferType;
   }

   public String getStartByte() {
      return this.startByte;
   }

   /**
    * A null or empty value becomes "0", which means no REST command.
    */
   public void setStartByte(String value) {
      this.startByte = value != null && value.length() != 0 ? value : "0";
   }

   /**
    * Opens the data connection for the next transfer command. Passive mode asks the server for an
    * address with PASV or EPSV and connects to it; active mode listens on a free local port and
    * sends its address with PORT or EPRT. Any failure sets the data channel's state to 0 and is
    * raised as a MessageException.
    */
   private void prepareDataChannel() {
      this.dataChannel.close(false, false);

      // Waits for the previous data connection to finish closing, running events meanwhile.
      while(!this.dataChannel.isReady()) {
         this.doEvents();
         this.dataChannel.waitFor(20);
      }

      this.dataChannel.resetState();
      // The data connection uses TLS only when the command channel is not in plain mode 3 and a
      // clear data channel was not asked for; it then copies the certificate settings of the
      // command channel.
      if (this.getSslStartMode() != 3 && !this.useClearDataChannel) {
         this.dataChannel.setSslStartMode(2);
         this.dataChannel.setSslAcceptServerCert(this.getSslAcceptServerCert());
         this.dataChannel.setSslCertStore(this.getSslCertStore());
         this.dataChannel.setSslCertStorePassword(this.getSslCertStorePassword());
         this.dataChannel.setSslCertStoreType(this.getSslCertStoreType());
         this.dataChannel.setSslCertSubject(this.getSslCertSubject());
         this.dataChannel.config("SSLIncludeCertChain=".concat(String.valueOf(this.config("SSLIncludeCertChain"))));
      } else {
         this.dataChannel.setSslStartMode(3);
      }

      this.dataChannel.setEventsEnabled(true);
      boolean epsv = this.useEpsv;
      boolean eprt = this.useEprt;
      this.dataChannel.setLocalHost(this.getLocalHost());

      try {
         if (this.passiveMode) {
            if (epsv) {
               this.sendCommand("EPSV");
            } else {
               this.sendCommand("PASV");
            }

            // Only a 22x reply, such as 227 for PASV or 229 for EPSV, carries an address.
            if (this.lastReply.charAt(0) == '2' && this.lastReply.charAt(1) == '2') {
               if (this.getFirewall() == null) {
                  this.dataChannel.setFirewall((FirewallSettings)null);
               } else {
                  try {
                     this.dataChannel.setFirewall((FirewallSettings)this.getFirewall().clone());
                  } catch (Exception e) {
                  }
               }

               // The address is taken from inside the parentheses. For PASV without them, scanning
               // starts after the code at index 4, and the ends are trimmed to the first and last
               // digit.
               int start = this.lastReply.indexOf("(") + 1;
               int end = this.lastReply.indexOf(")", start);
               if (!epsv) {
                  if (start == 0) {
                     start = 4;
                  }

                  if (end == -1) {
                     end = this.lastReply.length();
                  }

                  while(start < this.lastReply.length() && !Character.isDigit(this.lastReply.charAt(start))) {
                     ++start;
                  }

                  while(end > start && !Character.isDigit(this.lastReply.charAt(end - 1))) {
                     --end;
                  }
               }

               String address = this.lastReply.substring(start, end);
               int port = 0;
               String host;
               // For "(|||6446|)" the text is "|||6446|", parts[3] is the port 6446, and since
               // parts[1] is empty the host is the remote host of the command channel.
               if (epsv) {
                  String[] parts = ByteUtils.split(address, "|", true, true);
                  if (parts.length < 4) {
                     throw new MessageException(141, "FTP protocol error: invalid server response to EPSV command.");
                  }

                  if (parts[1].length() > 0) {
                     host = parts[2];
                  } else {
                     host = this.getRemoteHost();
                  }

                  try {
                     port = Integer.parseInt(parts[3]);
                  } catch (NumberFormatException e) {
                     String message = String.valueOf((new StringBuffer("FTP protocol error: cannot parse port (")).append(MessageException.describe(e)).append(")."));
                     throw new MessageException(141, message);
                  }
               } else {
                  // PASV gives six numbers: four for the host and two for the port.
                  String[] parts = ByteUtils.split(address, ",", true);
                  if (parts.length < 6) {
                     throw new MessageException(141, "FTP protocol error: invalid server response to PASV command.");
                  }

                  try {
                     for(int i = 0; i < 2; ++i) {
                        // The port is the fifth number times 256 plus the sixth:
                        // "192,168,1,2,19,137" gives 19 * 256 + 137 = 5001.
                        port = port * 256 + Integer.parseInt(parts[4 + i]);
                     }
                  } catch (NumberFormatException e) {
                     String message = String.valueOf((new StringBuffer("FTP protocol error: cannot parse port (")).append(MessageException.describe(e)).append(")."));
                     throw new MessageException(141, message);
                  }

                  // When set, the host in the reply is ignored and the command channel's host is
                  // used instead.
                  if (this.useRemoteHostForPassive) {
                     host = this.getRemoteHost();
                  } else {
                     host = ByteUtils.joinWith(".", parts, 0, 4);
                  }
               }

               this.dataChannel.setRemoteHost(host);
               this.dataChannel.setRemotePort(port);

               // When opening from the set local host fails, the local host is cleared and the
               // connection is tried once more.
               try {
                  this.dataChannel.openConnection();
               } catch (MessageException e) {
                  this.notifyResponseLine(e.getCode(), "Could not open a connection bound to a specific interface, trying INADDR_ANY.");
                  this.dataChannel.setLocalHost("");
                  this.dataChannel.openConnection();
               }

               if (this.waitForData) {
                  while(!this.dataChannel.isConnected()) {
                     this.doEvents();
                  }
               }
            } else {
               this.notifyResponseLine(141, "Unexpected server reply.");
            }
         } else {
            // Port 0 lets the system pick a free port, which is then read back for the PORT or
            // EPRT argument.
            this.dataChannel.setLocalPort(0);
            this.dataChannel.setListening(true);
            String portAddress = this.activePortAddress;
            if (portAddress == null || portAddress.length() == 0) {
               int localPort = this.dataChannel.getLocalPort();
               String localHost = this.dataChannel.getLocalHost();
               if (eprt) {
                  portAddress = String.valueOf((new StringBuffer("|")).append(1).append("|").append(localHost).append("|").append(localPort).append("|"));
               } else {
                  String[] hostParts = ByteUtils.split(localHost, ".", true);
                  portAddress = String.valueOf((new StringBuffer(String.valueOf(ByteUtils.joinWith(",", hostParts)))).append(",").append(localPort / 256).append(",").append(localPort % 256));
               }
            }

            if (eprt) {
               this.sendCommandWithArg("EPRT", portAddress);
            } else {
               this.sendCommandWithArg("PORT", portAddress);
            }
         }

      } catch (Exception e) {
         this.dataChannel.setState(0);
         throw new MessageException(e);
      }
   }

   /**
    * Waits on the shared lock; the owner thread then delivers any queued listener calls, so events
    * that other threads post reach the listener on the owner thread.
    */
   void waitFor(int millis) throws MessageException {
      try {
         SyncUtil.waitOn(this.lock, millis);
      } finally {
         if (Thread.currentThread() == this.ownerThread && !this.eventQueue.isEmpty()) {
            this.eventQueue.dispatch();
         }

      }

   }

   /**
    * Called by a thread that has just queued an event: it wakes the waiting owner thread and
    * blocks in 20 ms steps until the queue is empty.
    */
   private void dispatchEvents() {
      synchronized(this.lock) {
         SyncUtil.signal(this.lock);

         while(!this.eventQueue.isEmpty()) {
            SyncUtil.waitOn(this.lock, 20);
         }

         SyncUtil.signal(this.lock);
      }
   }

   /**
    * The pre-TLS socket is kept so stopSsl can go back to it; its presence is also what
    * isSslActive checks.
    */
   public void startSsl() {
      this.plainSocket = this.socket;
      super.startSsl();
   }

   private boolean isSslActive() {
      return this.plainSocket != null;
   }

   /**
    * Ends TLS on the command channel (CCC): the close alert goes out and the commands continue in
    * clear on the connection under it.
    */
   private void stopSsl() {
      // Nothing to do when TLS was never started or has already been stopped.
      if (this.plainSocket == null) {
         return;
      }

      // Errors while closing the TLS output are reported, and the switch back to the plain socket
      // still happens.
      try {
         this.socket.shutdownOutput();
      } catch (Exception e) {
         this.reportException(e);
      }

      // The command streams are rebuilt on the plain socket; plainSocket is cleared even on
      // failure, so TLS counts as off afterwards.
      try {
         this.socket = this.plainSocket;
         this.input = new java.io.BufferedInputStream(this.plainSocket.getInputStream());
         this.output = this.plainSocket.getOutputStream();
      } catch (IOException e) {
         throw new MessageException(e);
      } finally {
         this.plainSocket = null;
      }
   }

   void initDefaults() {
      this.mode = 3;
   }

   /**
    * Reads the server greeting and sets up TLS according to the SSL start mode: mode 1 is implicit
    * TLS, mode 2 is explicit AUTH, mode 0 picks implicit on any port other than 21 and AUTH on
    * port 21, and mode 3 reads the greeting in plain.
    */
   private void login() throws MessageException {
      this.prepareAction();
      boolean greetingRead = false;
      switch(this.getSslStartMode()) {
      case 0:
         // Example: mode 0 on port 990 starts TLS at once; on port 21 it falls through to the AUTH
         // path below.
         if (this.getRemotePort() != 21) {
            this.startSsl();
            break;
         }
      // With AUTH the greeting has to be read before AUTH is sent, and TLS starts after the reply
      // to AUTH.
      case 2:
         this.readResponse(false);
         greetingRead = true;
         this.sendCommandWithArg("AUTH", this.useOldAuthSsl ? "SSL" : "TLS");
         this.startSsl();
         // With AUTH TLS the login runs here, inside TLS; with AUTH SSL it is left to the connect
         // action, which sees loggedIn still false.
         if (!this.useOldAuthSsl) {
            this.authenticate();
            if (!this.useClearDataChannel) {
               this.sendCommand("PBSZ 0");
               this.sendCommand("PROT P");
            }
         }
         break;
      case 1:
         this.startSsl();
      }

      if (!greetingRead) {
         this.readResponse(false);
      }

   }

   /**
    * Sends USER, PASS and ACCT as needed and marks the session as logged in. The USER reply is
    * read here by hand, so that a reply starting with "220-" can be answered with a second USER
    * for a proxy.
    */
   private void authenticate() {
      if (this.username.length() > 0) {
         this.sendCommandFull("USER", this.username, false, false);

         // Skips empty lines and, with MultilineBanner, lines that do not start with a reply code.
         do {
            this.lastReply = this.readLine();
            this.setReplyPending(false);
            this.notifyMessage(1, this.lastReply);
         } while(this.lastReply.length() == 0 || this.multilineBanner && !Character.isDigit(this.lastReply.charAt(0)));

         // The second USER uses FTPProxyUser, or else the username up to its first "@":
         // "alice@host" sends "alice".
         if (this.lastReply.startsWith("220-")) {
            String proxyLogin = this.proxyUser;
            if (proxyLogin.length() == 0) {
               int atIndex = this.username.indexOf("@");
               if (atIndex > -1) {
                  proxyLogin = this.username.substring(0, atIndex);
               } else {
                  proxyLogin = this.username;
               }
            }

            this.sendCommandFull("USER", proxyLogin, false, true);
         } else if (this.lastReply.charAt(3) == '-') {
            this.readResponse(false);
         } else {
            this.responseComplete = true;
         }
      }

      // PASS is sent when a password is set, or when the server answered 331 even with an empty
      // password.
      if (this.password.length() > 0 || this.lastReply.startsWith("331")) {
         this.sendCommandWithArg("PASS", this.password);
      }

      if (this.account.length() > 0) {
         this.sendCommandWithArg("ACCT", this.account);
      }

      this.loggedIn = true;
   }

   // A reply no longer pending is one read to its end.
   private void setReplyPending(boolean pending) {
      this.responseComplete = !pending;
   }

   /**
    * Connecting opens the command connection and runs login; disconnecting closes it and then the
    * data channel.
    */
   public void setConnected(boolean connected) throws MessageException {
      if (connected) {
         if (!this.isConnected()) {
            this.notifyMessage(2, "Connecting to FTP server.");
            // Clears any socket kept from an earlier TLS session, so isSslActive starts out false.
            this.plainSocket = null;
            this.openConnection();
            this.login();
         }
      } else {
         this.setConnected(connected, true);
         this.dataChannel.close(false, false);
      }

   }

   public void setSite(String command) throws MessageException {
      this.siteCommand = command != null ? command : "";
      this.runAction(17);
   }

   void interruptAction() {
      this.runAction(0);
   }

   public boolean isIdle() {
      return this.action == 0;
   }

   /**
    * Runs one action from start to end while holding the shared lock, and raises the first error
    * it meets after cleanup. Codes 0 (cancel) and 1 (abort) act on a running action and are
    * ignored when idle; any other code is refused while an action runs.
    */
   private void runAction(int newAction) throws MessageException {
      synchronized(this.lock) {
         if (this.action == 0) {
            if (newAction == 0 || newAction == 1) {
               return;
            }

            this.beginAction();
         } else {
            if (newAction != 1 && newAction != 0) {
               throw new MessageException(143, "Busy performing current action.");
            }

            // Only abort waits for the running action to end; a cancel returns at once.
            boolean waitForIdle = newAction == 1;
            boolean readAbortReply = false;
            if (newAction == 1) {
               try {
                  // Telnet IAC IP, IAC DM
                  byte[] interruptBytes = new byte[]{-1, -12, -1, -14};
                  // The interrupt bytes go out as urgent data ahead of ABOR, and the ABOR reply is
                  // read only once the running action has ended.
                  this.setUrgent(true);
                  this.send(interruptBytes);
                  this.sendCommandFull("ABOR", (String)null, false, false);
                  readAbortReply = true;
               } catch (MessageException e) {
                  this.notifyResponseLine(141, "Failed to send ABOR command: ".concat(String.valueOf(MessageException.describe(e))));
                  newAction = 0;
               }
            }

            // A cancel, or an abort whose ABOR could not be sent, stops the base operation and
            // closes the data channel.
            if (newAction == 0) {
               super.cancel();
               this.dataChannel.close(false, false);
            }

            if (waitForIdle) {
               SyncUtil.signal(this.lock);
               // The wait lasts timeout times timeoutScale, or 10000 when no timeout is set.
               DateFormatter deadline = (new DateFormatter()).withTimeout(this.timeout > 0 ? this.timeout * this.timeoutScale : 10000);

               while(this.action != 0) {
                  if (deadline.compareTo(DateFormatter.now()) < 0) {
                     throw new MessageException(201, "Timeout.");
                  }

                  SyncUtil.waitOn(this.lock, 20);
               }
            }

            if (readAbortReply) {
               this.readResponse(false);
            }

            return;
         }
      }

      // Any action other than connect or quit connects first; this nested call sees the client as
      // idle, because action is set only after it.
      if (!this.isConnected()) {
         switch(newAction) {
         case 2:
         case 3:
            break;
         default:
            this.runAction(2);
         }
      }

      this.action = newAction;
      InputStream inputStream = null;
      OutputStream outputStream = null;
      File file = null;
      if (this.localFile.length() > 0) {
         file = new File(this.localFile);
      }

      // Streams opened here from LocalFile override this, so they are always closed.
      boolean shouldClose = this.closeStreams;
      long startOffset = 0L;

      try {
         if (this.startByte != null && this.startByte.length() > 0) {
            startOffset = Long.parseLong(this.startByte);
         }
      } catch (NumberFormatException e) {
         String message = "Invalid StartByte: ".concat(String.valueOf(MessageException.describe(e)));
         throw new MessageException(202, message);
      }

      this.dataChannel.setStartByte(startOffset);
      MessageException error = null;

      try {
         synchronized(this.lock) {
            // Leaving "done" ends the action; leaving "changeDir" sends CWD or CDUP; a plain break
            // from the switch goes on to the shared upload code.
            done: {
               changeDir: {
                  switch(newAction) {
                  case 2:
                     this.loggedIn = false;
                     // setConnected(true) runs login, which may already have logged in.
                     this.setConnected(true);
                     if (!this.loggedIn) {
                        this.authenticate();
                     }

                     // PROT P is sent again only for implicit TLS, the same cases in which login
                     // calls startSsl without AUTH.
                     if (this.useClearDataChannel) {
                        this.sendCommand("PBSZ 0");
                        this.sendCommand("PROT C");
                     } else if (this.useProtWhenImplicit && (this.getSslStartMode() == 1 || this.getSslStartMode() == 0 && this.getRemotePort() != 21)) {
                        this.sendCommand("PBSZ 0");
                        this.sendCommand("PROT P");
                     }

                     // CCC is sent while still under TLS and its reply read before the channel
                     // switches to plain.
                     if (this.useClearCommandChannel) {
                        this.sendCommand("CCC");
                        this.stopSsl();
                     }

                     if (this.transferType == 1) {
                        this.sendCommandWithArg("TYPE", "A");
                     } else if (this.transferType == 2) {
                        this.sendCommandWithArg("TYPE", "I");
                     }

                     // With no directory set the connect action ends here; otherwise it falls into
                     // the CWD step.
                     if (this.directory.length() == 0) {
                        break done;
                     }

                     break changeDir;
                  case 16:
                     break changeDir;
                  case 3:
                     if (this.isConnected()) {
                        try {
                           this.sendCommand("QUIT");
                        } catch (MessageException e) {
                           // The error is kept in lastError so that it is raised after the
                           // connection has been closed in the finally block.
                           if (e.getCode() == 301) {
                              this.notifyMessage(2, "Forcing disconnection from FTP server.");
                           }

                           this.lastError = e;
                        } finally {
                           if (this.stopSslBeforeDisconnecting && this.isSslActive()) {
                              this.stopSsl();
                           }

                           this.setConnected(false);
                        }
                     }

                     break done;
                  case 4:
                     // Refuses to replace an existing LocalFile when Overwrite is false; writing
                     // to a stream has no such check.
                     if (this.overwrite || file == null || !file.exists()) {
                        if (this.remoteFile != null && this.remoteFile.length() != 0) {
                           if (file != null) {
                              if (startOffset > 0L && !file.exists()) {
                                 throw new MessageException(145, "Local file does not exist and StartByte > 0");
                              }

                              // A positive StartByte appends to the local file, which must already
                              // exist.
                              outputStream = new FileOutputStream(file, startOffset > 0L);
                              shouldClose = true;
                           } else {
                              outputStream = this.downloadStream;
                           }

                           // Index 1 holds the download total. The SIZE reply fills it only when
                           // CalculatePercentDone is on, and a failed SIZE leaves it at 0.
                           this.progress[1].total = 0L;
                           if (this.calculatePercentDone) {
                              try {
                                 this.sendCommandWithArg("SIZE", this.remoteFile);
                                 this.progress[1].total = Long.parseLong(this.lastReply.substring(4));
                              } catch (MessageException e) {
                              }
                           }

                           // State 3 when the data goes to an output stream, 1 when there is none.
                           this.dataChannel.setState(outputStream != null ? 3 : 1);
                           this.prepareDataChannel();
                           this.dataChannel.setOutputStream(outputStream);
                           // REST comes after the data connection is set up and just before RETR.
                           if (this.startByte.length() > 0 && !this.startByte.equals("0")) {
                              this.sendCommandWithArg("REST", this.startByte);
                           }

                           this.sendCommandWithArg("RETR", this.remoteFile);

                           // Runs events until the data channel reports that the transfer has
                           // finished.
                           while(this.dataChannel.getState() != 0) {
                              this.doEvents();
                           }

                           break done;
                        }

                        throw new MessageException(146, "Please specify a remote file for download.");
                     }

                     throw new MessageException(148, "LocalFile already exists and Overwrite is False.");
                  case 5:
                  case 12:
                     // Upload, append and unique upload all go on to the shared upload code after
                     // the switch; plain upload and append need a remote name.
                     if (this.remoteFile == null || this.remoteFile.length() == 0) {
                        throw new MessageException(146, "Please specify a remote file for upload.");
                     }
                     break;
                  case 6:
                     this.sendCommandWithArg("DELE", this.remoteFile);
                     break done;
                  case 7:
                     this.sendCommandWithArg("RNFR", this.remoteFile);
                     this.sendCommandWithArg("RNTO", this.renameTo);
                     break done;
                  case 8:
                     this.dirEntries.clear();
                     this.dataChannel.setState(4);
                     this.prepareDataChannel();
                     this.sendCommandWithArg("NLST", this.remoteFile);

                     while(this.dataChannel.getState() != 0) {
                        this.doEvents();
                     }

                     break done;
                  case 9:
                     this.dirEntries.clear();
                     this.dataChannel.setState(5);
                     this.prepareDataChannel();
                     this.sendCommandWithArg("LIST", this.remoteFile);

                     while(this.dataChannel.getState() != 0) {
                        this.doEvents();
                     }

                     break done;
                  case 10:
                     this.sendCommandWithArg("MKD", this.remoteFile);
                     break done;
                  case 11:
                     this.sendCommandWithArg("RMD", this.remoteFile);
                     break done;
                  case 13:
                     break;
                  case 14:
                     this.sendCommandWithArg("TYPE", "A");
                     this.transferType = 1;
                     break done;
                  case 15:
                     this.sendCommandWithArg("TYPE", "I");
                     this.transferType = 2;
                     break done;
                  case 17:
                     if (this.siteCommand != null && this.siteCommand.length() > 0) {
                        // SITE sends the stored command line as it stands, with no argument added.
                        this.sendCommandWithArgFlag(this.siteCommand, (String)null, this.singleLineResponse);
                     } else {
                        this.readResponse(this.singleLineResponse);
                     }

                     break done;
                  case 18:
                     this.sendCommandWithArg("SIZE", this.remoteFile);
                     break done;
                  case 19:
                     this.sendCommandWithArg("MDTM", this.remoteFile);
                     break done;
                  default:
                     break done;
                  }

                  // A stream set with setInputStream takes the place of LocalFile; index 0 holds
                  // the upload total, taken from the file length or from available().
                  if (file == null && this.uploadStream == null) {
                     throw new MessageException(145, "Plese specify a local file for upload.");
                  }

                  inputStream = this.uploadStream;
                  this.progress[1].total = 0L;
                  if (inputStream == null) {
                     inputStream = new FileInputStream(file);
                     shouldClose = true;
                     if (this.calculatePercentDone) {
                        this.progress[0].total = file.length();
                     }
                  } else if (this.calculatePercentDone) {
                     try {
                        this.progress[0].total = this.uploadStream.available();
                     } catch (IOException e) {
                     }
                  }

                  // The local source is moved forward by the same offset that REST gives the
                  // server.
                  if (startOffset != 0L) {
                     inputStream.skip(startOffset);
                  }

                  this.dataChannel.setState(2);
                  this.prepareDataChannel();
                  this.dataChannel.setInputStream(inputStream);
                  if (this.startByte.length() > 0 && !this.startByte.equals("0")) {
                     this.sendCommandWithArg("REST", this.startByte);
                  }

                  // STOR replaces or creates the file, APPE adds to its end, and STOU asks the
                  // server to choose a unique name.
                  switch(newAction) {
                  case 5:
                     this.sendCommandWithArg("STOR", this.remoteFile);
                     break;
                  case 12:
                     this.sendCommandWithArg("APPE", this.remoteFile);
                     break;
                  case 13:
                     this.sendCommandWithArg("STOU", this.remoteFile);
                  }

                  while(this.dataChannel.getState() != 0) {
                     this.doEvents();
                  }

                  break done;
               }

               // ".." becomes CDUP; any other directory is sent with CWD.
               if (this.directory.equals("..")) {
                  this.sendCommand("CDUP");
               } else {
                  this.sendCommandWithArg("CWD", this.directory);
               }

               this.dirEntries.clear();
            }
         }
      } catch (IOException e) {
         // Errors are turned into MessageExceptions here and held until cleanup has run.
         String message = "Could not open LocalFile: ".concat(String.valueOf(MessageException.describe(e)));
         error = new MessageException(303, message);
      } catch (MessageException e) {
         error = new MessageException(e);
      } catch (Exception e) {
         String message = "Unknown error: ".concat(String.valueOf(MessageException.describe(e)));
         error = new MessageException(e, 0, message);
      }

      // Falls back to an error stored during the action, such as a failed QUIT.
      if (error == null) {
         error = this.lastError;
      }

      this.lastError = null;

      try {
         synchronized(this.lock) {
            // Lets a transfer still in flight finish, then closes the data channel and waits for
            // its state to return to 0.
            while(this.dataChannel.isTransferring()) {
               this.doEvents();
            }

            this.dataChannel.close(false, false);
            this.dataChannel.finishTransfer();

            while(this.dataChannel.getState() != 0) {
               this.doEvents();
            }
         }
      } catch (Exception e) {
         if (error == null) {
            error = new MessageException(e);
         }
      } finally {
         // Close failures are ignored so that they do not hide the action's own error.
         if (outputStream != null && shouldClose) {
            try {
               outputStream.close();
            } catch (IOException e) {
            }

            outputStream = null;
         }

         try {
            if (inputStream != null && shouldClose) {
               inputStream.close();
            }

            inputStream = null;
         } catch (Exception e) {
         }
      }

      if (error != null) {
         // A failed download leaves no empty local file behind.
         if (newAction == 4 && file != null && file.length() == 0) {
            file.delete();
         }

         // Code 301 reads "Interrupted." while the connection is still open, and "Timeout." once
         // it is gone.
         if (error.getCode() == 301) {
            String message = this.isConnected() ? "Interrupted." : "Timeout.";
            error = new MessageException(error, error.getCode(), message);
         }
      }

      if (error == null) {
         error = this.lastError;
      }

      this.lastError = null;

      try {
         // Reads the rest of a reply that is still pending, such as 226 after a transfer; it
         // raises only when no earlier error is held.
         if (!this.responseComplete && this.isConnected()) {
            this.readResponseLines(false, error == null);
         }
      } catch (Exception e) {
         if (error == null) {
            error = new MessageException(e);
         }
      } finally {
         this.resetBuffers();
         // These resets run even when reading the reply fails, so the client ends up idle with no
         // ignorable codes left.
         this.ignorableErrors = new String[0];
         this.dataChannel.setState(0);
         this.action = 0;
      }

      // A failed connect closes the half-open session.
      if (error != null && newAction == 2 && this.isConnected()) {
         this.setConnected(false);
      }

      this.lastError = error;
      this.endAction();
      if (error != null) {
         throw error;
      }
   }

   /**
    * Returns the client's own vector, which the next listing or directory change clears.
    */
   public Vector getDirEntries() {
      return this.dirEntries;
   }

   /**
    * Turns one listing line into an entry. NLST lines are names as they stand; LIST lines are
    * tried against DirEntryPattern, then DirEntryFormat, then the Unix and DOS layouts, and a line
    * none of them matches becomes the name. A parse failure still reports the line, as a file of
    * size 0.
    */
   public void parseListLine(String line, boolean detailed) {
      for(int i = 0; i < this.ignoreEntries.length; ++i) {
         if (line.toLowerCase().startsWith(this.ignoreEntries[i].toLowerCase())) {
            return;
         }
      }

      try {
         // The "total" summary line of a Unix listing is skipped.
         if (line.toLowerCase().startsWith("total")) {
            return;
         }

         String fileName = "";
         String date = "";
         long size = 0L;
         boolean isDirectory = false;
         RegexMatch match;
         if (!detailed) {
            fileName = line;
         } else if (this.dirEntryRegex != null && (match = this.dirEntryRegex.match(line)).matched()) {
            if (this.typeIndex != -1) {
               isDirectory = match.group(this.typeIndex).equals(this.typeValue);
            }

            if (this.sizeIndex != -1) {
               String sizeText = match.group(this.sizeIndex);
               if (sizeText != null && sizeText.length() > 0) {
                  size = Long.parseLong(RegexPattern2.replace(sizeText, ",", ""));
               }
            }

            if (this.nameIndex != -1) {
               date = match.group(this.nameIndex);
            }

            if (this.flagIndex != -1) {
               fileName = match.group(this.flagIndex);
            }
         } else if (this.dirEntryFormat != null) {
            this.dirEntryFormat.parse(line);
            isDirectory = this.dirEntryFormat.isDirectory();
            size = this.dirEntryFormat.getSize();
            date = this.dirEntryFormat.getDate();
            fileName = this.dirEntryFormat.getName();
         } else if ((match = this.unixListRegex.match(line)).matched()) {
            isDirectory = ByteUtils.equalsIgnoreCase(match.group(1), "d");
            size = Long.parseLong(match.group(2));
            date = match.group(3);
            fileName = match.group(4);
         } else if ((match = this.dosListRegex.match(line)).matched()) {
            date = match.group(1);
            isDirectory = ByteUtils.equalsIgnoreCase(match.group(2), "<DIR>");
            if (!isDirectory) {
               size = Long.parseLong(RegexPattern2.replace(match.group(2), ",", ""));
            }

            fileName = match.group(3);
         } else {
            fileName = line;
         }

         this.notifyDirEntry(line, fileName, isDirectory, size, date);
      } catch (Exception e) {
         this.notifyDirEntry(line, line, false, 0L, "");
      }

   }

   /**
    * The extra argument is not passed on to the listener.
    */
   public void notifyStatus(String text, int code, String detail, String extra) {
      if (this.listener != null) {
         this.listener.onStatus(text, code, detail);
      }

   }

   public void notifyProgress(int value) {
      // A call from another thread while an owner thread is set is queued and waits until the
      // owner has delivered it; otherwise the listener is called at once.
      if (this.synchronizeEvents && this.ownerThread != null && Thread.currentThread() != this.ownerThread) {
         this.eventQueue.postProgress(value);
         this.dispatchEvents();
      } else if (this.listener != null) {
         this.listener.onProgress(value);
      }

   }

   public void notifyData(int direction, long count, byte[] data) {
      if (this.synchronizeEvents && this.ownerThread != null && Thread.currentThread() != this.ownerThread) {
         this.eventQueue.postData(direction, count, data);
         this.dispatchEvents();
      } else if (this.listener != null) {
         // The percent is worked out from the progress total for that direction only when
         // CalculatePercentDone is on, and is 0 otherwise.
         this.listener.onData(direction, count, this.calculatePercentDone ? this.progress[direction].percentOf(count) : 0, data);
      }

   }

   public void notifyStatusCode(int code) {
      if (this.synchronizeEvents && this.ownerThread != null && Thread.currentThread() != this.ownerThread) {
         this.eventQueue.postStatusCode(code);
         this.dispatchEvents();
      } else if (this.listener != null) {
         this.listener.onStatusCode(code);
      }

   }

   public void notifyResponseLine(int code, String text) {
      if (this.listener != null) {
         this.listener.onResponseLine(code, text);
      }

   }

   public void notifyMessage(int direction, String text) {
      if (this.listener != null) {
         this.listener.onMessage(direction, text);
      }

   }

   public void notifyDirEntry(String line, String fileName, boolean isDirectory, long size, String date) {
      if (this.synchronizeEvents && this.ownerThread != null && Thread.currentThread() != this.ownerThread) {
         this.eventQueue.postDirEntry(line, fileName, isDirectory, size, date);
         this.dispatchEvents();
      } else {
         // The entry is stored only under the MaxDirEntries limit, while the listener is called
         // for every entry.
         if (this.maxDirEntries == -1 || this.maxDirEntries > 0 && this.dirEntries.size() < this.maxDirEntries) {
            DirEntry entry = new DirEntry(line, fileName, isDirectory, size, date);
            this.dirEntries.addElement(entry);
         }

         if (this.listener != null) {
            this.listener.onDirEntry(line, fileName, isDirectory, size, date);
         }
      }

   }
}
