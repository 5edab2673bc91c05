package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One TCP connection engine: the socket and the thread reading it, the settings its owner gives
 * it, the data it sends and receives, and its events. The on* events do nothing here; the
 * connections built on it override them.
 */
public class BaseConnection {
  /** Set while the owner applies its defaults, so setters keep from raising events. */
  public boolean initializing = false;
  /** Whether a desktop is there to show prompts on; the owner tells it at creation. */
  protected boolean guiAvailable = false;
  protected final Object lock;
  protected final Object owner;
  protected Socket socket;
  protected InputStream input;
  protected OutputStream output;
  private Thread reader;

  protected String localHost = "";
  protected final Endpoint localEndpoint = new Endpoint();
  protected boolean sslEnabled = false;
  protected int sslStartMode = 0;
  protected Object sslCertificate = null;
  /** The client certificate offered in TLS: its store, the store's type and password, the subject that picks it. */
  protected byte[] sslCertStore = new byte[0];
  protected int sslCertStoreType = 0;
  protected String sslCertStorePassword = "";
  protected String sslCertSubject = "";
  /** Sent with the client certificate: the rest of its chain (SSLIncludeCertChain). */
  protected boolean sslIncludeCertChain = false;
  /** A server certificate that TLS accepts even where the platform does not trust it. */
  protected byte[] sslAcceptServerCert = new byte[0];
  protected boolean extendedMode = false;

  private boolean secureMode, compressed, trimming, autoClose = true, interactive, verbose;
  private String title = "", prefix = "", suffix = "";
  private int timeout = 0, maxCount = 0;
  private byte[] requestData = new byte[0];
  private ByteArrayOutputStream responseData = new ByteArrayOutputStream();
  private FirewallSettings firewall = new FirewallSettings();
  private final ConnectionAttributes attributes = new ConnectionAttributes();

  /** Host and port of one end of the connection. */
  public static class Endpoint {
    String host = "";
    int port = 0;

    public void setHost(String host) {
      this.host = host;
    }
  }

  public BaseConnection(Object owner, Object context) {
    this.owner = owner;
    // Without a context the connection locks on itself. doEvents waits on this same object, so
    // threads sharing a context share one lock.
    this.lock = context != null ? context : this;
  }

  public BaseConnection(Object owner, Socket socket, Object context) {
    this(owner, context);
    // A null socket leaves input and output unset, so writeBytes and start raise "Not connected."
    // until a stream is attached.
    if (socket != null) {
      this.socket = socket;
      try {
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
      } catch (IOException e) {
        throw new CryptoException(e);
      }
    }
  }

  // events: an owner that writes responses receives them
  private ResponseWriter writer() {
    // Events reach the owner only when it writes responses. For any other owner they are dropped,
    // unless a connection overrides them.
    return this.owner instanceof ResponseWriter ? (ResponseWriter) this.owner : null;
  }

  public void onData(byte[] data, boolean isText) {
    if (this.writer() != null) {
      this.writer().writeBody(data, isText);
    }
  }

  public void onClosed() {
  }

  public void onCode(int code, String reason) {
    if (this.writer() != null) {
      this.writer().writeDetail(code, reason);
    }
  }

  public void onError(int code, String description) {
    if (this.writer() != null) {
      this.writer().writeError(code, description);
    }
  }

  public void onStatus(int code, String description) {
    if (this.writer() != null) {
      this.writer().writeStatus(code, description);
    }
  }

  public void onEntry(byte[] key, String type, String data, String name, boolean[] flags) {
  }

  /** The SSL layer asks whether a certificate is accepted; the answer is set in flags[0]. */
  public void match(byte[] certificate, String type, String name, String password, boolean[] flags) {
    // The certificate travels in onEntry's key slot. flags[0] keeps whatever the caller set,
    // unless an override of onEntry changes it.
    this.onEntry(certificate, type, name, password, flags);
  }

  public void logMessage(String message) {
    // Messages are raised as status code 0, and only while verbose is set.
    if (this.verbose) {
      this.onStatus(0, message);
    }
  }

  public void reportError(MessageException error, Object socket, Object sslSocket) {
    this.onError(error.getCode(), error.getMessage());
  }

  protected void fireError(int code, String description) {
    this.onError(code, description);
  }

  protected void reportException(Exception e) {
    this.logMessage(CryptoException.getMessageOf(e));
  }

  /** Lets the other threads run: waits briefly on the lock, releasing it meanwhile. */
  protected void doEvents() {
    // The wait must hold the lock's monitor, and it gives the monitor up while waiting so other
    // threads can take it.
    synchronized (this.lock) {
      SyncUtil.waitOn(this.lock, 10);
    }
  }

  protected void checkSettings() {
    // TCP ports run 0 to 65535. This checks the port again, because the field can also be set
    // without going through setLocalPort.
    if (this.localEndpoint.port < 0 || this.localEndpoint.port > 65535) {
      throw new CryptoException(104, "Invalid port: " + this.localEndpoint.port);
    }
  }

  /** Gets or sets a setting given as "Name" or "Name=value"; the connections handle theirs in getConfigValue. */
  public String config(String setting) {
    return this.getConfigValue(new ArchiveOption(setting));
  }

  protected String getConfigValue(ArchiveOption option) {
    // The query form ("Name") returns the current value. The set form ("Name=value") returns "".
    // Every other name raises 200, so overrides must handle their own names before reaching this.
    if (option.matches("SSLIncludeCertChain")) {
      if (option.isQuery()) {
        return String.valueOf(this.sslIncludeCertChain);
      }
      this.sslIncludeCertChain = option.getBoolean();
      return "";
    }
    throw new CryptoException(200, "Unknown config property name \"" + option.getName() + "\".");
  }

  public int getSslStartMode() {
    return this.sslStartMode;
  }

  /** 0 automatic, 1 implicit TLS, 2 explicit TLS (the protocol's own command), 3 none. */
  public void setSslStartMode(int mode) {
    this.sslStartMode = mode;
  }

  public Object getSslCertificate() {
    return this.sslCertificate;
  }

  public byte[] getSslCertStore() { return this.sslCertStore; }
  /**
   * Null setters store an empty value, so these getters never return null.
   */
  public void setSslCertStore(byte[] store) { this.sslCertStore = store != null ? store : new byte[0]; }
  public int getSslCertStoreType() { return this.sslCertStoreType; }
  public void setSslCertStoreType(int type) { this.sslCertStoreType = type; }
  public String getSslCertStorePassword() { return this.sslCertStorePassword; }
  public void setSslCertStorePassword(String password) { this.sslCertStorePassword = password != null ? password : ""; }
  public String getSslCertSubject() { return this.sslCertSubject; }
  public void setSslCertSubject(String subject) { this.sslCertSubject = subject != null ? subject : ""; }
  public byte[] getSslAcceptServerCert() { return this.sslAcceptServerCert; }
  public void setSslAcceptServerCert(byte[] certificate) { this.sslAcceptServerCert = certificate != null ? certificate : new byte[0]; }

  // settings
  public void setLocalPort(int port) {
    if (port < 0 || port > 65535) {
      throw new CryptoException(104, "Invalid port: " + port);
    }
    this.localEndpoint.port = port;
  }

  public int getLocalPort() {
    // Once connected, this reports the port the socket really got, not the one configured.
    return this.socket != null ? this.socket.getLocalPort() : this.localEndpoint.port;
  }

  public void setLocalHost(String host) {
    this.localHost = host;
    this.localEndpoint.setHost(StringUtil.parseHost(host));
  }

  public String getLocalHost() {
    return this.socket != null ? this.socket.getLocalAddress().getHostAddress() : this.localHost;
  }

  public String getHostName() {
    return this.socket != null ? this.socket.getInetAddress().getHostName() : "";
  }

  public String getSession() {
    // Gives "host:port" of the remote end, or "" while there is no socket.
    return this.socket == null ? "" : this.getHostName() + ":" + this.socket.getPort();
  }

  public boolean isReady() {
    return this.socket != null && this.socket.isConnected() && !this.socket.isClosed();
  }

  public boolean isSecureMode() { return this.secureMode; }
  /**
   * Secure mode also switches sslEnabled, on and off alike.
   */
  public void setSecureMode(boolean secureMode) { this.secureMode = secureMode; this.sslEnabled = secureMode; }
  public boolean isCompressed() { return this.compressed; }
  public void setCompressed(boolean compressed) { this.compressed = compressed; }
  public boolean isTrimming() { return this.trimming; }
  public void setTrimming(boolean trimming) { this.trimming = trimming; }
  public boolean isAutoClose() { return this.autoClose; }
  public void setAutoClose(boolean autoClose) { this.autoClose = autoClose; }
  public void setInteractive(boolean interactive) { this.interactive = interactive; }
  public void setVerbose(boolean verbose) { this.verbose = verbose; }
  public String getTitle() { return this.title; }
  public void setTitle(String title) { this.title = title; }
  public void setPrefix(String prefix) { this.prefix = prefix; }
  public void setSuffix(String suffix) { this.suffix = suffix; }
  public int getMaxCount() { return this.maxCount; }
  public void setMaxCount(int maxCount) { this.maxCount = maxCount; }
  public void setGuiAvailable(boolean guiAvailable) { this.guiAvailable = guiAvailable; }
  public void setFirewall(FirewallSettings firewall) { this.firewall = firewall; }
  public FirewallSettings getFirewall() { return this.firewall; }
  public ConnectionAttributes getAttributes() { return this.attributes; }

  public int getTimeout() {
    return this.timeout;
  }

  public void setTimeout(int timeout) {
    // The timeout is in seconds; the socket takes milliseconds, so 30 becomes 30000. 0 means no
    // timeout. Without a socket the value is only stored.
    this.timeout = timeout;
    if (this.socket != null) {
      try {
        this.socket.setSoTimeout(timeout * 1000);
      } catch (IOException e) {
        throw new CryptoException(e);
      }
    }
  }

  public String lookup(String name) {
    return this.attributes.find(name);
  }

  public void writeEntry(String name, int type) {
    this.attributes.add(name, type);
  }

  // data
  public void setRequestData(byte[] data) {
    this.requestData = data == null ? new byte[0] : data;
  }

  public void setResponseData(byte[] data) {
    // Reset first so the data replaces what was received instead of adding to it.
    this.responseData.reset();
    if (data != null) {
      this.responseData.write(data, 0, data.length);
    }
  }

  /** Drops the request and response data held. */
  public void resetBuffers() {
    this.requestData = new byte[0];
    this.responseData.reset();
  }

  public byte[] getResponseData() {
    return this.responseData.toByteArray();
  }

  /** The count of received bytes held. */
  public int getBufferSize() {
    return this.responseData.size();
  }

  /** Replaces the stream the reader takes data from. */
  public void attachStream(InputStream stream) {
    this.input = stream;
  }

  /** Sends data, framed by the prefix and suffix, over the connection. */
  public void writeBytes(byte[] data) {
    if (this.output == null) {
      throw new CryptoException(107, "Not connected.");
    }
    try {
      // Prefix and suffix go around every write. The flush sends the data at once rather than
      // leaving it buffered.
      this.output.write(StringUtil.toBytes(this.prefix));
      this.output.write(data);
      this.output.write(StringUtil.toBytes(this.suffix));
      this.output.flush();
    } catch (IOException e) {
      throw new CryptoException(e);
    }
  }

  /** Sends the request data set before, then clears it. */
  public void flush() {
    byte[] data = this.requestData;
    // Cleared before the write, so the data is dropped even when the write fails.
    this.requestData = new byte[0];
    this.writeBytes(data);
  }

  public void writeTo(OutputStream stream) {
    try {
      this.responseData.writeTo(stream);
    } catch (IOException e) {
      throw new CryptoException(e);
    }
  }

  /** Takes the whole stream as received data, as the reader thread would. */
  public void readFrom(InputStream stream) {
    byte[] buffer = new byte[8192];
    try {
      // Reads until the end of the stream. It runs on the calling thread.
      for (int count; (count = stream.read(buffer)) > 0; ) {
        // The buffer is reused, so each chunk must be copied before it is handed on.
        this.received(StringUtil.copyRange(buffer, 0, count));
      }
    } catch (IOException e) {
      throw new CryptoException(e);
    }
  }

  // Keeps at most maxCount bytes when it is set, trims text when trimming.
  private void received(byte[] data) {
    if (this.trimming) {
      // Trimming works per chunk, so whitespace at chunk edges is removed even in the middle of a
      // reply.
      data = StringUtil.toBytes(new String(data).trim());
    }
    // With maxCount 100, 90 bytes held and a 30-byte chunk, 10 bytes are kept. A maxCount of 0
    // keeps everything. onData still gets the whole chunk.
    int room = this.maxCount > 0 ? Math.max(0, this.maxCount - this.responseData.size()) : data.length;
    this.responseData.write(data, 0, Math.min(room, data.length));
    this.onData(data, true);
  }

  /** Starts reading the connection on a thread of its own; the end of input closes it when autoClose is set. */
  public void start() {
    if (this.input == null) {
      throw new CryptoException(107, "Not connected.");
    }
    this.reader = new Thread() {
      public void run() {
        byte[] buffer = new byte[8192];
        try {
          // Read returns -1 at the end of input, and empty reads are skipped.
          for (int count; (count = input.read(buffer)) >= 0; ) {
            if (count > 0) {
              received(StringUtil.copyRange(buffer, 0, count));
            }
          }
        } catch (IOException e) {
          // A null reader means stop ran. The exception raised by closing the socket is then not
          // reported.
          if (reader != null) {
            fireError(CryptoException.getCodeOf(e), CryptoException.getMessageOf(e));
          }
        }
        // After the end of input or an error, autoClose closes the connection, unless stop already
        // ran.
        if (autoClose && reader != null) {
          BaseConnection.this.stop();
        }
      }
    };
    // As a daemon thread it does not keep the JVM alive.
    this.reader.setDaemon(true);
    this.reader.start();
  }

  public void stop() {
    // Cleared before closing so the reader thread treats the resulting exception as a requested
    // stop.
    this.reader = null;
    if (this.socket != null) {
      try {
        // Close errors are ignored. onClosed fires only when a socket was open, so a second stop
        // raises nothing.
        this.socket.close();
      } catch (IOException e) {
      }
      this.socket = null;
      this.input = null;
      this.output = null;
      this.onClosed();
    }
  }
}
