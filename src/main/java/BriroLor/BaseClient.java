package BriroLor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Base of the line-oriented TCP clients (mail, news, whois...): one socket to the remote host,
 * optionally under TLS, read one line at a time. Received lines go to processData; the last one
 * is kept as lastLine/lastReply. An action runs between beginAction and endAction; cancel ends it.
 */
public class BaseClient extends BaseConnection {
  /** Reading ran into the end of the stream before a full line. */
  static final int END_OF_DATA = 32000;
  static final int CANCELLED = 201;

  protected String remoteHost = "";
  protected int remotePort = 0;
  protected int defaultPort = 0;
  /** Milliseconds to wait for the connection and for each read; 0 waits without limit. */
  protected int timeout = 60000;
  protected byte[] lineTerminator = {13, 10};
  protected boolean lineMode = false;
  protected String lastLine = "";
  protected String lastReply = "";
  protected String lastCommand = "";
  protected MessageException lastError = null;
  protected boolean busy = false;
  protected boolean cancelled = false;
  protected boolean waiting = false;
  /** Where received data is written: a stream the caller gives, or the file named by localFile. */
  protected OutputStream outputStream = null;
  protected String localFile = "";
  private boolean ownOutput = false;

  public BaseClient(Object owner, Object context) {
    super(owner, context);
  }

  /** Gets or sets a setting given as "Name" or "Name=value"; the clients handle theirs in getConfigValue. */
  public String config(String setting) {
    return this.getConfigValue(new ArchiveOption(setting));
  }

  public String getRemoteHost() { return this.remoteHost; }
  public void setRemoteHost(String host) { this.remoteHost = host != null ? host.trim() : ""; }
  public int getRemotePort() { return this.remotePort; }

  public void setRemotePort(int port) {
    if (port < 0 || port > 65535) {
      throw new CryptoException(104, "Invalid port: " + port);
    }
    this.remotePort = port;
  }

  public int getTimeout() { return this.timeout; }
  public void setTimeout(int timeout) { this.timeout = Math.max(0, timeout); }
  public byte[] getLineTerminator() { return this.lineTerminator; }
  public void setLineTerminator(byte[] terminator) { this.lineTerminator = terminator; }
  public void setLineMode(boolean lineMode) { this.lineMode = lineMode; }
  public void setWaiting(boolean waiting) { this.waiting = waiting; }

  /** The host the Kerberos service principal is made from. */
  public String getServicePrincipal() { return this.remoteHost; }

  public boolean isConnected() {
    return this.socket != null && this.socket.isConnected() && !this.socket.isClosed();
  }

  /** Opens (connect true) or closes the connection; wait is kept for the callers, the calls block. */
  public void setConnected(boolean connect, boolean wait) {
    if (connect == this.isConnected()) {
      return;
    }
    if (connect) {
      this.openConnection();
    } else {
      this.disconnect(false);
    }
  }

  public void connect() {
    this.setConnected(true, true);
  }

  public void openConnection() {
    if (this.remoteHost.length() == 0) {
      throw new CryptoException(101, "No remote host given.");
    }
    int port = this.remotePort > 0 ? this.remotePort : this.defaultPort;
    Socket s = new Socket();
    try {
      if (this.localHost.length() > 0 || this.localEndpoint.port > 0) {
        s.bind(new InetSocketAddress(this.localHost.length() > 0 ? this.localHost : null, this.localEndpoint.port));
      }
      s.connect(new InetSocketAddress(this.remoteHost, port), this.timeout);
      s.setSoTimeout(this.timeout);
      this.attachSocket(s);
    } catch (IOException e) {
      try { s.close(); } catch (IOException ignored) { }
      throw new CryptoException(e, 301, "Cannot connect to " + this.remoteHost + ":" + port + ": " + CryptoException.describe(e));
    }
    this.onStatus(0, "Connected to " + this.remoteHost + ":" + port + ".");
  }

  private void attachSocket(Socket s) throws IOException {
    this.socket = s;
    this.input = new BufferedInputStream(s.getInputStream());
    this.output = s.getOutputStream();
  }

  /** Lays TLS over the open connection, the peer's certificate decided by match. */
  public void startSsl() {
    final BaseClient client = this;
    SslSocketHelper helper = new PrimarySslHelper(this, this.owner) {
      public void matches(byte[] certificate, String type, String name, String password, boolean[] flags) {
        client.match(certificate, type, name, password, flags);
      }
      public void matchesAny(byte[] certificate, String type, String name, String password, boolean[] flags) {
        client.match(certificate, type, name, password, flags);
      }
      public void log(String message) {
        client.logMessage(message);
      }
      public void reportError(MessageException error, Object socket, Object sslSocket) {
        client.reportError(error, socket, sslSocket);
      }
    };
    try {
      this.attachSocket(helper.wrap(this.socket, this.remoteHost, this.remotePort, true));
    } catch (IOException e) {
      throw new CryptoException(e);
    }
  }

  public void disconnect(boolean immediate) {
    this.shutdown(immediate, true);
  }

  /** Closes the socket; notify tells the owner through onClosed and wakes anyone waiting. */
  public void shutdown(boolean immediate, boolean notify) {
    Socket s = this.socket;
    this.socket = null;
    if (s == null) {
      return;
    }
    try {
      if (immediate) {
        s.setSoLinger(true, 0);
      }
      s.close();
    } catch (IOException e) {
      this.reportException(e);
    }
    if (notify) {
      this.onClosed();
      synchronized (this.lock) {
        this.lock.notifyAll();
      }
    }
  }

  public void send(byte[] data) {
    if (!this.isConnected()) {
      throw new CryptoException(107, "Not connected.");
    }
    try {
      this.output.write(data);
      this.output.flush();
    } catch (IOException e) {
      throw new CryptoException(e, 302, "Cannot send: " + CryptoException.describe(e));
    }
  }

  /** Sends a command with its terminator and reads the reply line into lastReply. */
  public void sendLine(String command, String terminator) {
    this.lastCommand = command;
    this.send((command + terminator).getBytes(StandardCharsets.ISO_8859_1));
    this.lastReply = this.readLine();
  }

  /** True while the connection is open and the peer has not ended its stream. */
  public boolean hasMoreData() {
    if (!this.isConnected()) {
      return false;
    }
    try {
      this.input.mark(1);
      int b = this.input.read();
      this.input.reset();
      return b >= 0;
    } catch (IOException e) {
      return false;
    }
  }

  /** Reads up to the line terminator into lastLine; END_OF_DATA when the stream ends first. */
  public String readLine() {
    byte[] line = this.readLineBytes();
    if (line == null) {
      throw new CryptoException(END_OF_DATA, "End of data.");
    }
    this.lastLine = new String(line, StandardCharsets.ISO_8859_1);
    return this.lastLine;
  }

  private byte[] readLineBytes() {
    if (!this.isConnected()) {
      throw new CryptoException(107, "Not connected.");
    }
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    byte[] end = this.lineTerminator;
    try {
      int b;
      while ((b = this.input.read()) >= 0) {
        if (this.cancelled) {
          throw new CryptoException(CANCELLED, "Action cancelled.");
        }
        line.write(b);
        int n = line.size();
        if (end.length > 0 && n >= end.length && b == end[end.length - 1]) {
          byte[] got = line.toByteArray();
          if (endsWith(got, end)) {
            return java.util.Arrays.copyOf(got, n - end.length);
          }
        }
      }
    } catch (java.net.SocketTimeoutException e) {
      throw new CryptoException(e, 301, "Timeout while waiting for the server.");
    } catch (IOException e) {
      if (this.cancelled) {
        throw new CryptoException(CANCELLED, "Action cancelled.");
      }
      throw new CryptoException(e, 303, "Cannot receive: " + CryptoException.describe(e));
    }
    return line.size() > 0 ? line.toByteArray() : null;
  }

  private static boolean endsWith(byte[] data, byte[] end) {
    for (int i = 1; i <= end.length; i++) {
      if (data[data.length - i] != end[end.length - i]) {
        return false;
      }
    }
    return true;
  }

  /** Reads the next received line and hands it to processData; the stream's end closes the connection. */
  public void waitForData() {
    byte[] line = this.readLineBytes();
    if (line == null) {
      this.shutdown(false, true);
      throw new MessageException(END_OF_DATA, "Connection closed by the server.");
    }
    this.processData(line, true);
  }

  /** Receives each line; the base keeps it as the last reply. */
  public void processData(byte[] data, boolean isComplete) {
    this.lastReply = this.lastLine = new String(data, StandardCharsets.ISO_8859_1);
  }


  public void beginAction() {
    synchronized (this.lock) {
      this.busy = true;
      this.cancelled = false;
      this.lastError = null;
    }
  }

  public void endAction() {
    synchronized (this.lock) {
      this.busy = false;
      this.lock.notifyAll();
    }
  }

  /** Ends the running action: the connection is closed so that a blocked read returns. */
  public void cancel() {
    synchronized (this.lock) {
      if (!this.busy) {
        return;
      }
      this.cancelled = true;
      this.lastError = new MessageException(CANCELLED, "Action cancelled.");
    }
    this.shutdown(true, true);
  }

  /** Drops the connection at once, ending whatever action runs on it. */
  public void abort() {
    synchronized (this.lock) {
      this.cancelled = this.busy;
    }
    this.shutdown(true, true);
  }

  /** Clears what the previous action left before a new one sends its first command. */
  void prepareAction() {
    this.cancelled = false;
    this.lastError = null;
    this.lastReply = "";
  }

  public void reportError(MessageException error) {
    this.lastError = error;
    this.fireError(error.getCode(), error.getMessage());
  }

  public void traceException(Exception e) {
    this.reportException(e);
  }

  public void setOutputStream(OutputStream stream) {
    this.outputStream = stream;
    this.ownOutput = false;
  }

  /** Opens localFile for the received data, from the given offset on (0 starts it anew). */
  public void openOutput(int offset) {
    if (this.outputStream != null || this.localFile.length() == 0) {
      return;
    }
    try {
      this.outputStream = new FileOutputStream(this.localFile, offset > 0);
      this.ownOutput = true;
    } catch (IOException e) {
      throw new MessageException(e, 305, "Cannot open " + this.localFile + ": " + CryptoException.describe(e));
    }
  }

  public void writeOutput(byte[] data, byte[] terminator) {
    if (this.outputStream == null) {
      return;
    }
    try {
      this.outputStream.write(data);
      if (terminator != null) {
        this.outputStream.write(terminator);
      }
    } catch (IOException e) {
      throw new MessageException(e, 306, "Cannot write the output: " + CryptoException.describe(e));
    }
  }

  public void finishOutput() {
    try {
      if (this.outputStream != null) {
        this.outputStream.flush();
      }
    } catch (IOException e) {
      throw new MessageException(e, 306, "Cannot write the output: " + CryptoException.describe(e));
    }
  }

  /** Closes an output this client opened; a stream given by the caller is only flushed. */
  public void closeOutput() {
    OutputStream out = this.outputStream;
    boolean own = this.ownOutput;
    this.outputStream = null;
    this.ownOutput = false;
    if (out == null) {
      return;
    }
    try {
      if (own) {
        out.close();
      } else {
        out.flush();
      }
    } catch (IOException e) {
      this.reportException(e);
    }
  }
}
