package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs a command on a remote host through the BSD remote execution services: rexec (port 512,
 * user and password) or rsh (port 514, local and remote user). The command's standard output
 * comes back on the connection and its standard error on a second connection that the server
 * opens back to this side. Subclasses receive the events through the forward* methods.
 */
public class StdioProcess {
  /**
   * Each field of the start request ends with this byte.
   */
  public static final String NUL_BYTE = "\0";
  static final int REXEC_PORT = 512;
  static final int RSH_PORT = 514;

  /** Where and as whom the command runs. */
  public static class Options {
    private String host = "";
    private String port = "";
    private String user = "";
    private int priority = 0;
    private int timeout = 60;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host != null ? host.trim() : ""; }
    /** The service port; empty means the one the protocol uses. */
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port != null ? port.trim() : ""; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user != null ? user : ""; }
    /** The IP type-of-service byte of the connection. */
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    /** Seconds to wait for the connection and for each reply; 0 waits without limit. */
    public int getTimeout() { return timeout; }
    /**
     * A negative timeout becomes 0, which waits without limit.
     */
    public void setTimeout(int timeout) { this.timeout = Math.max(0, timeout); }
  }

  /** Set while the owner applies its defaults. */
  public boolean initializing = false;
  protected final Object stateLock;
  protected String command = "";
  /** The last reply line of the command, without its line end. */
  protected String lastReply = "";
  /** What the command wrote to its standard error during the action. */
  protected String errorText = "";
  /** The first error of the running action; it is thrown when the action ends. */
  protected CryptoException pendingError = null;
  protected String localFilePath = "";

  private final Options options = new Options();
  private FirewallSettings firewall = new FirewallSettings();
  /**
   * Holds a service port; the default is rexec.
   */
  private int protocolFlags = REXEC_PORT;
  private String password = "";
  private String charset = "";
  private String lineEnd = "\n";
  private String lastSent = "";
  private int bufferSize = 2048;
  private int retries = 1;
  private int limit = 0;
  private boolean interactive = false;
  private boolean busy = false;
  private boolean receiving = false;
  private boolean completed = false;
  /**
   * Starts true, so a wait made before any connection returns at once.
   */
  private boolean ended = true;
  private long lastData = 0;
  private Socket socket = null;
  private Socket errorSocket = null;
  private OutputStream output = null;
  private final ByteArrayOutputStream replyData = new ByteArrayOutputStream();

  public StdioProcess(Object context) {
    // With no context given, the process locks on itself.
    this.stateLock = context != null ? context : this;
  }

  /** A SOCKS proxy to connect through when its host is set. */
  public void setFirewall(FirewallSettings firewall) {
    this.firewall = firewall != null ? firewall : new FirewallSettings();
  }

  public Options getOptions() {
    return options;
  }

  /** The service port (512 rexec, 514 rsh), which also chooses the handshake. */
  public void setProtocolFlags(int flags) {
    protocolFlags = flags;
  }

  /** The rexec password. */
  public String getAccessMode() { return password; }
  public void setAccessMode(String password) { this.password = password != null ? password : ""; }
  /** The charset of the command and of the text exchanged; empty means ISO-8859-1. */
  public String getCharset() { return charset; }

  public void setCharset(String charset) throws CryptoException {
    charset = charset != null ? charset.trim() : "";
    // The name is checked here, so encode and decode later use only supported charsets or the
    // default.
    if (charset.length() > 0 && !java.nio.charset.Charset.isSupported(charset)) {
      throw new CryptoException(202, "Unsupported charset: " + charset);
    }
    this.charset = charset;
  }

  /** Connection attempts before a connect error is given up on. */
  public int getRetries() { return retries; }
  /**
   * There is always at least one attempt.
   */
  public void setRetries(int retries) { this.retries = Math.max(1, retries); }
  /** Bytes of reply text kept while no line end has come; 0 keeps all. */
  public int getLimit() { return limit; }
  public void setLimit(int limit) { this.limit = Math.max(0, limit); }
  /** Seconds without data after which a reply or a download is given up on. */
  public int getCount() { return options.getTimeout(); }
  public void setCount(int seconds) { options.setTimeout(seconds); }
  public void setInteractive(boolean interactive) { this.interactive = interactive; }
  public String getLocalFileName() { return localFilePath; }
  public void setLocalFileName(String fileName) { localFilePath = fileName != null ? fileName : ""; }

  public void setBufferSize(int size) throws ComponentException {
    if (size <= 0) {
      throw new ComponentException(202, "Invalid buffer size: " + size);
    }
    bufferSize = size;
  }

  /** What ends a reply line; empty takes whatever has come as the reply. */
  public void setLineEnd(String lineEnd) {
    this.lineEnd = lineEnd != null ? lineEnd : "";
  }

  /** Gets a setting given as "Name", or sets one given as "Name=value". */
  public String lookup(String setting) throws CryptoException {
    ArchiveOption option = new ArchiveOption(setting);
    // Command is read only: given with a value, it still only returns the command.
    if (option.matches("Command")) {
      return command;
    } else if (option.matches("BufferSize")) {
      if (option.isQuery()) {
        return String.valueOf(bufferSize);
      }
      setBufferSize(option.getInt());
    } else if (option.matches("LineEnd")) {
      if (option.isQuery()) {
        return lineEnd;
      }
      setLineEnd(option.getValue());
    } else {
      throw new CryptoException(200, "Unknown config property name \"" + option.getName() + "\".");
    }
    // Setting a value returns an empty string.
    return "";
  }

  /** The text last sent to the command's input. */
  public String getWorkingDir() {
    return lastSent;
  }

  /** Sends the text to the command's input. */
  public void setWorkingDir(String text) throws CryptoException {
    lastSent = text != null ? text : "";
    // The text is kept even with no connection; send then drops it.
    send(encode(lastSent));
  }

  /** The command's reply to the text last sent through setEnvironment. */
  public String getEnvironment() {
    return lastReply;
  }

  /** Sends the text to the command's input and waits for the reply line, kept as lastReply. */
  public void setEnvironment(String text) throws CryptoException {
    setWorkingDir(text);
    // With no connection there is no reply to wait for, and lastReply stays as it was.
    if (output != null) {
      readReply();
    }
  }

  private byte[] encode(String text) {
    try {
      // ISO-8859-1 maps each character from 0 to 255 to one byte.
      return text.getBytes(charset.length() > 0 ? charset : "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new CryptoException(e);
    }
  }

  private String decode(byte[] data, int length) {
    try {
      return new String(data, 0, length, charset.length() > 0 ? charset : "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new CryptoException(e);
    }
  }

  private void send(byte[] data) throws CryptoException {
    // Empty data is skipped, and data is dropped when no connection is open.
    if (output == null || data.length == 0) {
      return;
    }
    try {
      output.write(data);
      output.flush();
    } catch (IOException e) {
      throw new CryptoException(e, 302, "Cannot send: " + CryptoException.describe(e));
    }
  }

  private void readReply() throws CryptoException {
    synchronized (stateLock) {
      // The line end is encoded in the same charset, so the byte search matches what the command
      // sends.
      byte[] end = encode(lineEnd);
      lastData = System.currentTimeMillis();
      while (true) {
        byte[] data = replyData.toByteArray();
        // An empty line end takes all buffered data as the reply once any has come; -1 keeps
        // waiting.
        int at = end.length == 0 ? (data.length > 0 ? data.length : -1) : indexOf(data, end);
        // Once output has ended, whatever is left is the reply, even if it is empty.
        if (at >= 0 || ended) {
          int length = at >= 0 ? at : data.length;
          lastReply = decode(data, length);
          replyData.reset();
          // The reply and its line end are dropped and the rest kept. Example: with "ok\nnext" and
          // "\n", lastReply is ok and next stays. With no line end found, nothing stays.
          int rest = Math.min(data.length, length + end.length);
          replyData.write(data, rest, data.length - rest);
          return;
        }
        waitForData();
      }
    }
  }

  private static int indexOf(byte[] data, byte[] part) {
    for (int i = 0; i + part.length <= data.length; i++) {
      int j = 0;
      while (j < part.length && data[i + j] == part[j]) {
        j++;
      }
      if (j == part.length) {
        return i;
      }
    }
    return -1;
  }

  // Called under stateLock; a silence longer than the timeout ends the wait with an error.
  private void waitForData() throws CryptoException {
    // Time counts from lastData, which each chunk read refreshes, so this limits silence, not the
    // whole wait.
    long timeout = options.getTimeout() * 1000L;
    if (timeout > 0 && System.currentTimeMillis() - lastData > timeout) {
      throw new CryptoException(301, "Timeout.");
    }
    // The 100 ms wait checks the timeout at least every tenth of a second, even with no notify.
    SyncUtil.waitOn(stateLock, 100);
  }

  /**
   * Connects, runs the command and starts reading its output; with wait set, returns when the
   * command has ended its output.
   */
  public void runCommand(String command, boolean wait) throws CryptoException {
    this.command = command != null ? command : "";
    String host = options.getHost();
    if (host.length() == 0) {
      // An empty host is refused before any connection is tried.
      throw new CryptoException(101, "No remote host given.");
    }
    // A port set in the options overrides the protocol's port. Text that is not a number makes
    // parseInt throw NumberFormatException.
    int port = options.getPort().length() > 0 ? Integer.parseInt(options.getPort()) : protocolFlags;
    forwardEvent("Connecting", 0, host + ":" + port, this.command);
    for (int attempt = 1; ; attempt++) {
      try {
        connect(host, port);
        break;
      } catch (IOException e) {
        // Sockets left by a failed attempt are closed before the next one, with no disconnect
        // reported.
        shutdown(true, false);
        if (attempt >= retries) {
          throw new CryptoException(e, 301, "Cannot connect to " + host + ":" + port + ": " + CryptoException.describe(e));
        }
      }
    }
    forwardInfo(0, "Connected to " + host + ":" + port + ".");
    if (wait) {
      synchronized (stateLock) {
        lastData = System.currentTimeMillis();
        while (!ended) {
          waitForData();
        }
      }
    }
  }

  private void connect(String host, int port) throws IOException, CryptoException {
    // Seconds become milliseconds; 0 means no limit for connect, reads and accept.
    int timeout = options.getTimeout() * 1000;
    socket = firewall.newSocket();
    socket.setTrafficClass(options.getPriority());
    socket.connect(new InetSocketAddress(host, port), timeout);
    socket.setSoTimeout(timeout);
    // Port 0 takes any free local port, which the request tells the server to connect back to for
    // standard error.
    ServerSocket errorListener = new ServerSocket(0);
    try {
      errorListener.setSoTimeout(timeout);
      // rsh sends the local user from user.name and the remote user from the options; rexec sends
      // the user and the password.
      String local = protocolFlags == RSH_PORT ? System.getProperty("user.name", "") : options.getUser();
      String secret = protocolFlags == RSH_PORT ? options.getUser() : password;
      output = socket.getOutputStream();
      // Example request: "1234\0user\0pw\0ls\0" for error port 1234.
      output.write(encode(errorListener.getLocalPort() + NUL_BYTE + local + NUL_BYTE + secret + NUL_BYTE + command + NUL_BYTE));
      output.flush();
      // Waits for the server's connection back for at most the timeout, or without limit when it
      // is 0.
      errorSocket = errorListener.accept();
    } finally {
      // Only one connection back is taken; the listener closes whether accept worked or failed.
      errorListener.close();
    }
    InputStream in = socket.getInputStream();
    // A first byte of 0 means the command was accepted. Any other byte, or -1 at end of stream, is
    // an error, and the message up to the newline is read.
    int status = in.read();
    if (status != 0) {
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
        message.write(b);
      }
      throw new CryptoException(311, "Server error: " + decode(message.toByteArray(), message.size()));
    }
    synchronized (stateLock) {
      // Set under the lock before the readers start, so waiters see a running command.
      ended = false;
      replyData.reset();
    }
    // Reads block without limit from here on; silence is timed in waitForData instead.
    socket.setSoTimeout(0);
    read(in, false);
    read(errorSocket.getInputStream(), true);
  }

  private void read(final InputStream in, final boolean error) {
    Thread reader = new Thread() {
      public void run() {
        // The buffer size is taken once per reader, so later changes apply only to the next
        // connection.
        byte[] buffer = new byte[bufferSize];
        try {
          for (int count; (count = in.read(buffer)) >= 0; ) {
            // Copied because the buffer is reused by the next read.
            byte[] data = StringUtil.copyRange(buffer, 0, count);
            synchronized (stateLock) {
              lastData = System.currentTimeMillis();
              if (error) {
                errorText += decode(data, count);
              }
            }
            if (error) {
              forwardWrite(data, false);
            } else {
              forwardFlush(data, false);
            }
          }
        } catch (IOException e) {
          // The connection was closed on this side.
        }
        // Only the end of standard output sets ended; the end of standard error is not waited for.
        if (!error) {
          synchronized (stateLock) {
            ended = true;
            stateLock.notifyAll();
          }
          // An empty chunk with last set marks the end of the output.
          forwardFlush(Constants.EMPTY_BYTES, true);
        }
      }
    };
    // Daemon readers do not keep the JVM running.
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Sends the file to the command's input in writes of the given kilobytes, then the given count
   * of NUL bytes; with waitForReply, reads the reply line after.
   */
  public void sendFile(String fileName, int kilobytes, int nulBytes, boolean waitForReply) throws CryptoException {
    try {
      InputStream in = new FileInputStream(fileName);
      try {
        // kilobytes must be at least 1: with 0 the buffer is empty, read returns 0 and none of the
        // file is sent.
        byte[] buffer = new byte[kilobytes * 1024];
        for (int count; (count = in.read(buffer)) > 0; ) {
          send(StringUtil.copyRange(buffer, 0, count));
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new CryptoException(e, 303, "Cannot read file \"" + fileName + "\": " + CryptoException.describe(e));
    }
    // Sends nulBytes zero bytes; 0 sends nothing, and a negative count throws
    // NegativeArraySizeException.
    send(new byte[nulBytes]);
    if (waitForReply) {
      readReply();
    }
  }

  /** While receiving, beginReceive waits for the data; complete ends that wait. */
  public void setReceiving(boolean receiving) {
    synchronized (stateLock) {
      this.receiving = receiving;
      stateLock.notifyAll();
    }
  }

  /** Waits until the data has come (complete) or the command ended its output. */
  public void beginReceive() throws CryptoException {
    synchronized (stateLock) {
      lastData = System.currentTimeMillis();
      // The data may all have come before receiving was set.
      while (receiving && !completed && !ended) {
        waitForData();
      }
      // Output ended while still receiving and before complete, so the data is incomplete.
      boolean incomplete = receiving && !completed;
      receiving = false;
      if (incomplete) {
        throw new CryptoException(311, "Connection closed before the data was complete.");
      }
    }
  }

  /** Ends the receiving; cancelled records the action as interrupted. */
  public void complete(boolean cancelled) throws CryptoException {
    if (cancelled) {
      // Only the first error of the action is kept, so this becomes the pending error only if none
      // came earlier.
      recordError(new CryptoException(301, "Interrupted."));
    }
    synchronized (stateLock) {
      // completed is set before receiving is cleared and waiters are woken, so beginReceive sees
      // it.
      completed = true;
    }
    setReceiving(false);
  }

  public void prepareAction() {
    synchronized (stateLock) {
      // Clears the state of the last action; replyData.reset drops any output not yet read.
      busy = true;
      completed = false;
      pendingError = null;
      errorText = "";
      lastReply = "";
      replyData.reset();
    }
  }

  public void actionDone() {
    synchronized (stateLock) {
      busy = false;
      stateLock.notifyAll();
    }
  }

  /** Waits until the running action is done. */
  public void awaitIdle() {
    synchronized (stateLock) {
      while (busy) {
        // Checks every 100 ms, besides the notify from actionDone.
        SyncUtil.waitOn(stateLock, 100);
      }
    }
  }

  /** Keeps the first error of the action and reports each one. */
  public void recordError(CryptoException error) {
    synchronized (stateLock) {
      if (pendingError == null) {
        pendingError = error;
      }
    }
    // Every error is logged, but only the first is kept.
    forwardLog(error.getCode(), error.getMessage());
  }

  /**
   * Closes both connections; immediate drops them without a graceful close, notify reports the
   * disconnection.
   */
  public void shutdown(boolean immediate, boolean notify) throws CryptoException {
    // The fields are cleared before closing, so send drops data from here on.
    Socket[] sockets = {socket, errorSocket};
    boolean wasConnected = socket != null;
    socket = null;
    errorSocket = null;
    output = null;
    for (int i = 0; i < sockets.length; i++) {
      if (sockets[i] != null) {
        try {
          if (immediate) {
            // A linger time of 0 makes close reset the connection instead of closing it
            // gracefully.
            sockets[i].setSoLinger(true, 0);
          }
          sockets[i].close();
        } catch (IOException e) {
          // Closing anyway.
        }
      }
    }
    // Disconnected is reported only if a connection was open.
    if (notify && wasConnected) {
      forwardWarning(0, "Disconnected.");
    }
  }

  /** Ends the running command at once. */
  public void close() throws CryptoException {
    shutdown(true, true);
  }

  /** Closes the connection and returns the settings to their defaults. */
  public void reset() throws CryptoException {
    // Retries, limit, buffer size, interactive, firewall and protocol port keep their values.
    shutdown(true, false);
    command = "";
    lastReply = "";
    lastSent = "";
    localFilePath = "";
    password = "";
    charset = "";
    lineEnd = "\n";
    options.setHost("");
    options.setPort("");
    options.setUser("");
    options.setPriority(0);
    options.setTimeout(60);
  }

  /** The connection is open (connected event). */
  public void forwardInfo(int code, String description) {
  }

  /** Progress of the connection: the step, its code, the host and the command. */
  public void forwardEvent(String step, int code, String host, String detail) {
  }

  /** The connection has closed (disconnected event). */
  public void forwardWarning(int code, String description) {
  }

  /** Data the command wrote to its standard error. */
  public void forwardWrite(byte[] data, boolean last) {
  }

  /** Data the command wrote to its standard output; last marks its end. It is kept as reply text. */
  public void forwardFlush(byte[] data, boolean last) {
    synchronized (stateLock) {
      // With a limit, only the room left is kept and the rest of the chunk is dropped. Example:
      // limit 10, 8 held, and a chunk of 5 keeps 2.
      int room = limit > 0 ? Math.max(0, limit - replyData.size()) : data.length;
      replyData.write(data, 0, Math.min(room, data.length));
      // Wakes readReply to look for a line end in the new data.
      stateLock.notifyAll();
    }
  }

  public void forwardLog(int code, String description) {
  }
}
