package BriroLor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the line-oriented TCP clients (mail, news, whois...): one socket to the remote host,
 * optionally under TLS, read one line at a time. Received lines go to processData; the last one
 * is kept as lastLine/lastReply. An action runs between beginAction and endAction; cancel ends it.
 */
public class BaseClient extends BaseConnection {
  /** Reading ran into the end of the stream before a full line. */
  static final int END_OF_DATA = 32000;
  /**
   * Code a cancelled action ends with, from both the read loop and cancel.
   */
  static final int CANCELLED = 201;

  protected String remoteHost = "";
  protected int remotePort = 0;
  protected int defaultPort = 0;
  /** Milliseconds to wait for the connection and for each read; 0 waits without limit. */
  protected int timeout = 60000;
  /** Milliseconds in one unit of timeout. */
  protected int timeoutScale = 1;
  /** Set by setUrgent: the next send goes out as TCP urgent data. */
  protected boolean socketFlag = false;
  /** Bytes read from the connection at a time. */
  protected int bufferSize = 8192;
  /** The thread running the current action. */
  protected Thread workerThread = null;
  /** When the connection was last busy; its idle time counts from then. */
  protected long lastActivity = System.currentTimeMillis();
  /**
   * CR LF unless set; readLine strips it, and an empty terminator reads up to the stream's end.
   */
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

  /** Bytes to move in each direction (0 sending, 1 receiving), for the percentage the events give. */
  public static class Progress {
    public long total = 0;

    /** Percent of total that done bytes make; 0 while the total is unknown. */
    public int percentOf(long done) {
      // E.g. 512 of 2048 bytes gives 25; more than total is capped at 100.
      return this.total <= 0 ? 0 : (int) Math.min(100, done * 100 / this.total);
    }
  }

  /** Decodes received text (RFC 2047 words in headers, the body in the charset the message declares) and encodes sent text. */
  public static class TextDecoder {
    private String charset = "";
    /** 0 takes the charset the messages declare; 1 is Japanese text, ISO-2022-JP. A reset keeps it. */
    private int mode = 0;

    public void reset() { this.charset = ""; }
    public int getMode() { return this.mode; }
    public void setMode(int mode) { this.mode = mode; }
    public void setCharset(String charset) { this.charset = charset != null ? charset.trim() : ""; }
    public String getCharset() { return this.charset; }
    public String decodeHeader(String value) { return DateFormatter.decode(value); }

    /** Takes the charset parameter of a Content-Type value, when it names one. */
    public void setContentType(String contentType) {
      // Case-insensitive with optional quotes: text/plain; Charset="utf-8" gives utf-8. No match
      // keeps the charset as it was.
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)charset\\s*=\\s*\"?([^\";\\s]+)").matcher(contentType);
      if (m.find()) {
        this.setCharset(m.group(1));
      }
    }

    /** Text as bytes in the charset, ISO-8859-1 when none is set. */
    public byte[] encodeText(String text) {
      try {
        return text.getBytes(this.charset.length() > 0 ? Charset.forName(this.charset) : StandardCharsets.ISO_8859_1);
      } catch (IllegalArgumentException e) {
        // Charset.forName throws IllegalArgumentException subclasses for illegal and unsupported
        // names; both become error 202.
        throw new CryptoException(e, 202, "Unknown charset: " + this.charset + ".");
      }
    }

    /** The header line name + value, runs of words outside ASCII as RFC 2047 words in the charset, folded at max. */
    public String encodeHeader(String name, String value, int max) {
      // The -1 limit keeps empty words, so doubled and trailing blanks survive the rejoin.
      String[] words = value.split(" ", -1);
      StringBuilder line = new StringBuilder(name);
      StringBuilder run = new StringBuilder();
      for (int i = 0; i < words.length; i++) {
        if (!isAscii(words[i])) {
          // Neighbouring non-ASCII words are encoded as one run with their blanks inside, since
          // decoders drop whitespace between adjacent encoded words.
          run.append(run.length() > 0 ? " " : "").append(words[i]);
          continue;
        }
        if (run.length() > 0) {
          line.append(encodeWords(run.toString())).append(' ');
          run.setLength(0);
        }
        // No blank after the last word.
        line.append(words[i]).append(i + 1 < words.length ? " " : "");
      }
      if (run.length() > 0) {
        line.append(encodeWords(run.toString()));
      }
      return this.foldHeader(line.toString(), max);
    }

    private static boolean isAscii(String text) {
      for (int i = 0; i < text.length(); i++) {
        // Printable ASCII and tab count as plain; DEL, other controls and anything above 126 force
        // encoding.
        if (text.charAt(i) > 126 || (text.charAt(i) < 32 && text.charAt(i) != '\t')) {
          return false;
        }
      }
      return true;
    }

    /** Encoded words of at most 45 characters of text each, so that every word stays within 75 columns. */
    private String encodeWords(String text) {
      String set = this.charset.length() > 0 ? this.charset : "UTF-8";
      StringBuilder out = new StringBuilder();
      // A 100-character run becomes three encoded words of 45, 45 and 10 characters, joined by
      // blanks.
      for (int start = 0; start < text.length(); start += 45) {
        String piece = text.substring(start, Math.min(text.length(), start + 45));
        byte[] bytes;
        try {
          bytes = piece.getBytes(Charset.forName(set));
        } catch (IllegalArgumentException e) {
          set = "UTF-8";
          bytes = piece.getBytes(StandardCharsets.UTF_8);
        }
        out.append(start > 0 ? " " : "").append("=?").append(set).append("?B?").append(StringUtil.base64Encode(bytes)).append("?=");
      }
      return out.toString();
    }

    /** Breaks a header line before blanks so that lines stay within max characters where they can; 0 leaves it. */
    public String foldHeader(String line, int max) {
      if (max <= 0) {
        return line;
      }
      StringBuilder out = new StringBuilder();
      String rest = line;
      while (rest.length() > max) {
        // The last space or tab at or before max; -1 when neither occurs.
        int cut = Math.max(rest.lastIndexOf(' ', max), rest.lastIndexOf('\t', max));
        // No blank within max, or only at position 0: break at the first space after max, or leave
        // the rest long when there is none.
        if (cut <= 0) {
          int next = rest.indexOf(' ', max);
          if (next < 0) {
            break;
          }
          cut = next;
        }
        // The blank starts the next line, which makes it a continuation. E.g. max 10: "Subject:
        // hello world" becomes "Subject:", " hello", " world".
        out.append(rest, 0, cut).append("\r\n");
        rest = rest.substring(cut);
      }
      return out.append(rest).toString();
    }

    public String decodeBytes(byte[] data) {
      try {
        return new String(data, this.charset.length() > 0 ? Charset.forName(this.charset) : StandardCharsets.ISO_8859_1);
      } catch (IllegalArgumentException e) {
        // An unknown charset falls back to ISO-8859-1, which maps every byte, so decoding never
        // fails.
        return new String(data, StandardCharsets.ISO_8859_1);
      }
    }
  }

  protected final Progress[] progress = {new Progress(), new Progress()};
  protected final TextDecoder decoder = new TextDecoder();
  /** The connection mode the client was given (setOption); 3 marks a pending one. */
  protected int mode = 0;
  protected int authScheme = 0;
  /** A listener attached after construction; one that writes responses receives the events. */
  protected Object attachedListener = null;

  public void attach(Object listener) { this.attachedListener = listener; }
  public void setOption(int option) { this.mode = option; }

  public void onError(int code, String description) {
    super.onError(code, description);
    if (this.attachedListener instanceof ResponseWriter && this.attachedListener != this.owner) {
      ((ResponseWriter) this.attachedListener).writeError(code, description);
    }
  }

  public void onStatus(int code, String description) {
    super.onStatus(code, description);
    if (this.attachedListener instanceof ResponseWriter && this.attachedListener != this.owner) {
      ((ResponseWriter) this.attachedListener).writeStatus(code, description);
    }
  }

  /** RFC 2195: the user and the hex HMAC-MD5 of the base64 challenge keyed with the password. */
  public static byte[] cramMd5Response(byte[] challenge, String user, String password) {
    try {
      Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
      byte[] digest = mac.doFinal(StringUtil.base64Decode(StringUtil.toText(challenge).trim()));
      return (user + " " + StringUtil.toText(StringUtil.encodeBytes(8, digest))).getBytes(StandardCharsets.UTF_8);
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoException(e);
    }
  }

  private org.ietf.jgss.GSSContext kerberosContext;

  /**
   * The client's next authentication token, base64: for NTLM the negotiate message, or with the
   * server's challenge the NTLMv2 answer; for Kerberos the first GSSAPI token for the service
   * principal ("service/host", a realm after it is dropped), from the ticket cache of the logged-on user.
   */
  public String authenticationToken(String scheme, String user, String password, String host, String challenge) {
    // Any scheme other than Kerberos takes the NTLM path: an empty challenge starts with the
    // negotiate message, a non-empty one is the server's type-2 message.
    if (!scheme.equalsIgnoreCase("Kerberos")) {
      return StringUtil.base64Encode(challenge.trim().length() == 0 ? ntlmNegotiate()
          : ntlmAuthenticate(user, password, StringUtil.base64Decode(challenge.trim())));
    }
    try {
      org.ietf.jgss.GSSManager manager = org.ietf.jgss.GSSManager.getInstance();
      // GSS host-based names are service@host: "imap/host@REALM" becomes "imap@host@REALM", then
      // "imap@host".
      org.ietf.jgss.GSSName service = manager.createName(host.replaceFirst("/", "@").replaceFirst("(@[^@]*)@.*", "$1"), org.ietf.jgss.GSSName.NT_HOSTBASED_SERVICE);
      this.kerberosContext = manager.createContext(service, new org.ietf.jgss.Oid("1.2.840.113554.1.2.2"), null,
          org.ietf.jgss.GSSContext.DEFAULT_LIFETIME);
      // Without mutual authentication the server's next challenge is already the security layer offer.
      this.kerberosContext.requestMutualAuth(false);
      // An empty input token starts the exchange; the context is kept for processKerberosToken.
      return StringUtil.base64Encode(this.kerberosContext.initSecContext(new byte[0], 0, 0));
    } catch (org.ietf.jgss.GSSException e) {
      throw new CryptoException(e, 705, "Kerberos: " + e.getMessage());
    }
  }

  /** Answers the server's next GSSAPI token; once the context stands, RFC 4752's offer: no security layer, for user. */
  public String processKerberosToken(String serverToken, String user) {
    // authenticationToken must have created kerberosContext for this exchange first.
    try {
      byte[] in = StringUtil.base64Decode(serverToken.trim());
      if (!this.kerberosContext.isEstablished()) {
        // Until the context stands, each server token is answered with the next context token; a
        // null one is answered with an empty string.
        byte[] out = this.kerberosContext.initSecContext(in, 0, in.length);
        return out == null ? "" : StringUtil.base64Encode(out);
      }
      // The server's offer is unwrapped only to check it; its content is not used.
      this.kerberosContext.unwrap(in, 0, in.length, new org.ietf.jgss.MessageProp(0, false));
      byte[] name = user.getBytes(StandardCharsets.UTF_8);
      // One byte of layer choice and three zero bytes of maximum size, then the user: a 3-byte
      // name gives 7 bytes, 01 00 00 00 and the name.
      byte[] answer = new byte[4 + name.length];
      answer[0] = 1;
      System.arraycopy(name, 0, answer, 4, name.length);
      return StringUtil.base64Encode(this.kerberosContext.wrap(answer, 0, answer.length, new org.ietf.jgss.MessageProp(0, false)));
    } catch (org.ietf.jgss.GSSException e) {
      throw new CryptoException(e, 705, "Kerberos: " + e.getMessage());
    }
  }

  private static final int NTLM_FLAGS = 0x00088207;

  private static byte[] ntlmNegotiate() {
    // 32 bytes: signature, type and flags fill 16; the zeroed rest leaves the domain and
    // workstation fields empty.
    java.nio.ByteBuffer b = ntlmHeader(32, 1);
    b.putInt(NTLM_FLAGS);
    return b.array();
  }

  private static java.nio.ByteBuffer ntlmHeader(int size, int type) {
    // NTLM fields are little-endian.
    java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    b.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(type);
    return b;
  }

  /** NTLMv2 authenticate message for the type-2 challenge; user may be given as DOMAIN\\user. */
  private static byte[] ntlmAuthenticate(String user, String password, byte[] challenge) {
    java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(challenge).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    // Type-2 layout: server challenge at bytes 24..31, target info length at 40 and offset at 44;
    // a message shorter than 48 bytes brings no target info.
    byte[] serverChallenge = java.util.Arrays.copyOfRange(challenge, 24, 32);
    byte[] targetInfo = challenge.length >= 48
        ? java.util.Arrays.copyOfRange(challenge, in.getInt(44), in.getInt(44) + (in.getShort(40) & 0xffff)) : new byte[0];
    int slash = user.indexOf('\\');
    byte[] domain = (slash < 0 ? "" : user.substring(0, slash)).getBytes(StandardCharsets.UTF_16LE);
    byte[] name = user.substring(slash + 1).getBytes(StandardCharsets.UTF_16LE);
    // NTLMv2 key: HMAC-MD5 keyed by MD4 of the UTF-16LE password, over the upper-cased user name
    // followed by the domain.
    byte[] v2Hash = hmacMd5(md4(password.getBytes(StandardCharsets.UTF_16LE)),
        (user.substring(slash + 1).toUpperCase() + new String(domain, StandardCharsets.UTF_16LE)).getBytes(StandardCharsets.UTF_16LE));
    byte[] clientNonce = new byte[8];
    new java.security.SecureRandom().nextBytes(clientNonce);
    // 32 bytes plus target info: 4 + 4 header, 8 timestamp, 8 client nonce, 4 zero, target info, 4
    // zero.
    java.nio.ByteBuffer blob = java.nio.ByteBuffer.allocate(32 + targetInfo.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    // The timestamp counts 100 ns units: milliseconds, after the fixed offset is added, times
    // 10000.
    blob.putInt(0x0101).putInt(0).putLong((System.currentTimeMillis() + 11644473600000L) * 10000L).put(clientNonce).putInt(0).put(targetInfo).putInt(0);
    byte[] ntResponse = concat(hmacMd5(v2Hash, concat(serverChallenge, blob.array())), blob.array());
    // LMv2 is the 16-byte HMAC plus the 8-byte nonce, 24 bytes.
    byte[] lmResponse = concat(hmacMd5(v2Hash, concat(serverChallenge, clientNonce)), clientNonce);
    // Payload in the order the type-3 message lists it; workstation and session key stay empty.
    byte[][] fields = {lmResponse, ntResponse, domain, name, new byte[0], new byte[0]};
    // The fixed part is 64 bytes: 12 of header, six 8-byte descriptors and 4 of flags; the payload
    // follows at offset 64.
    int size = 64;
    for (byte[] f : fields) {
      size += f.length;
    }
    java.nio.ByteBuffer out = ntlmHeader(size, 3);
    int offset = 64;
    for (byte[] f : fields) {
      // Each descriptor holds length, the same value as maximum length, and offset; a length above
      // 65535 does not fit the short.
      out.putShort((short) f.length).putShort((short) f.length).putInt(offset);
      offset += f.length;
    }
    out.putInt(NTLM_FLAGS & ~2);
    for (byte[] f : fields) {
      out.put(f);
    }
    return out.array();
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  private static byte[] hmacMd5(byte[] key, byte[] data) {
    try {
      Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(key, "HmacMD5"));
      return mac.doFinal(data);
    } catch (java.security.GeneralSecurityException e) {
      throw new CryptoException(e);
    }
  }

  /** MD4 (RFC 1320), which the JDK does not offer; NTLM hashes the password with it. */
  static byte[] md4(byte[] data) {
    // Padded to whole 64-byte blocks with room for 0x80 and the 8-byte bit length: 0..55 bytes
    // give 64, 56 give 128.
    int n = ((data.length + 8) / 64 + 1) * 64;
    java.nio.ByteBuffer m = java.nio.ByteBuffer.allocate(n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    // The other pad bytes are already zero from allocate; the length in bits goes in the last 8
    // bytes.
    m.put(data).put((byte) 0x80).putLong(n - 8, (long) data.length * 8);
    // MD4's initial state and its shift amounts, four per round.
    int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    int[] s = {3, 7, 11, 19, 3, 5, 9, 13, 3, 9, 11, 15};
    int[] order3 = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
    for (int block = 0; block < n; block += 64) {
      int[] x = new int[16];
      for (int i = 0; i < 16; i++) {
        x[i] = m.getInt(block + i * 4);
      }
      int a = h[0], b = h[1], c = h[2], d = h[3];
      for (int i = 0; i < 48; i++) {
        int round = i / 16, f, k;
        if (round == 0) {
          f = (b & c) | (~b & d);
          k = i;
        } else if (round == 1) {
          f = (b & c) | (b & d) | (c & d);
          // Round two reads the words column-wise: 0, 4, 8, 12, 1, 5, ...
          k = (i % 4) * 4 + (i % 16) / 4;
          f += 0x5a827999;
        } else {
          f = b ^ c ^ d;
          // Round three reads the words in bit-reversed order of their index.
          k = order3[i % 16];
          f += 0x6ed9eba1;
        }
        int t = Integer.rotateLeft(a + f + x[k], s[round * 4 + i % 4]);
        // Rotating the variables stands for MD4's changing target register: the next step updates
        // what was d.
        a = d;
        d = c;
        c = b;
        b = t;
      }
      // Each block's result adds onto the running state, mod 2^32 by int overflow.
      h[0] += a;
      h[1] += b;
      h[2] += c;
      h[3] += d;
    }
    // The digest is the four state words little-endian, 16 bytes.
    java.nio.ByteBuffer r = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    for (int v : h) {
      r.putInt(v);
    }
    return r.array();
  }

  public BaseClient(Object owner, Object context) {
    super(owner, context);
    // Plain text until TLS is asked for (SSL start mode 0 to 2).
    this.sslStartMode = 3;
  }

  public String getRemoteHost() { return this.remoteHost; }
  public void setRemoteHost(String host) { this.remoteHost = host != null ? host.trim() : ""; }
  public int getRemotePort() { return this.remotePort; }

  public void setRemotePort(int port) {
    // 0 is allowed and means defaultPort at connect time.
    if (port < 0 || port > 65535) {
      throw new CryptoException(104, "Invalid port: " + port);
    }
    this.remotePort = port;
  }

  public int getTimeout() { return this.timeout; }
  /**
   * Negative becomes 0, which sets no limit for the socket's connect and read timeouts.
   */
  public void setTimeout(int timeout) { this.timeout = Math.max(0, timeout); }
  public byte[] getLineTerminator() { return this.lineTerminator; }
  public void setLineTerminator(byte[] terminator) { this.lineTerminator = terminator; }
  public void setLineMode(boolean lineMode) { this.lineMode = lineMode; }
  public void setWaiting(boolean waiting) { this.waiting = waiting; }
  /**
   * 0 or negative restores 8192.
   */
  public void setBufferSize(int size) { this.bufferSize = size > 0 ? size : 8192; }
  public void setUrgent(boolean urgent) { this.socketFlag = urgent; }
  public void setWorkerThread(Thread thread) { this.workerThread = thread; }
  /** Sets how many seconds the connection has been idle; 0 marks it busy now. */
  public void setIdleTime(int seconds) { this.lastActivity = System.currentTimeMillis() - seconds * 1000L; }

  /** The Kerberos service principal ("service/host"); when empty the clients make one from their service and the remote host. */
  protected String servicePrincipal = "";

  public String getServicePrincipal() { return this.servicePrincipal; }

  public boolean isConnected() {
    // A socket stays isConnected after close, so isClosed is checked as well.
    return this.socket != null && this.socket.isConnected() && !this.socket.isClosed();
  }

  /** Opens (connect true) or closes the connection; wait is kept for the callers, the calls block. */
  public void setConnected(boolean connect, boolean wait) {
    // Asking for the current state does nothing; a second connect keeps the open socket.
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
    // remotePort 0 falls back to defaultPort.
    int port = this.remotePort > 0 ? this.remotePort : this.defaultPort;
    Socket s = new Socket();
    try {
      // Binds only when a local host or port is set; a null address with a port binds all local
      // addresses.
      if (this.localHost.length() > 0 || this.localEndpoint.port > 0) {
        s.bind(new InetSocketAddress(this.localHost.length() > 0 ? this.localHost : null, this.localEndpoint.port));
      }
      // timeout bounds the connect and, as SO_TIMEOUT, every later read; 0 waits forever.
      s.connect(new InetSocketAddress(this.remoteHost, port), this.timeout);
      s.setSoTimeout(this.timeout);
      this.attachSocket(s);
    } catch (IOException e) {
      // The unconnected socket is closed so a failed attempt leaves nothing open; the error is
      // 301.
      try { s.close(); } catch (IOException ignored) { }
      throw new CryptoException(e, 301, "Cannot connect to " + this.remoteHost + ":" + port + ": " + CryptoException.describe(e));
    }
    this.onStatus(0, "Connected to " + this.remoteHost + ":" + port + ".");
  }

  private void attachSocket(Socket s) throws IOException {
    this.socket = s;
    // The buffered stream gives the mark/reset that hasMoreData needs.
    this.input = new BufferedInputStream(s.getInputStream(), this.bufferSize);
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
      // Both streams are replaced with the TLS socket's, so all later traffic goes through TLS.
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
    // Cleared before closing: isConnected turns false at once, and a repeated call returns without
    // notifying again.
    this.socket = null;
    if (s == null) {
      return;
    }
    try {
      if (immediate) {
        // Linger 0 makes close reset the connection at once and drop unsent data.
        s.setSoLinger(true, 0);
      }
      s.close();
    } catch (IOException e) {
      this.reportException(e);
    }
    if (notify) {
      this.onClosed();
      // Wakes threads waiting on lock, as endAction does.
      synchronized (this.lock) {
        this.lock.notifyAll();
      }
    }
  }

  public void send(byte[] data) {
    if (!this.isConnected()) {
      throw new CryptoException(107, "Not connected.");
    }
    // The urgent flag is one-shot: every send clears it, used or not.
    boolean urgent = this.socketFlag && data.length > 0 && !(this.socket instanceof javax.net.ssl.SSLSocket);
    this.socketFlag = false;
    try {
      // Urgent data marks its last byte, as the Telnet Synch (RFC 854) wants of its DM; TLS has none.
      this.output.write(data, 0, urgent ? data.length - 1 : data.length);
      // Flushed first, so the other bytes go out ahead of the urgent one.
      this.output.flush();
      if (urgent) {
        this.socket.sendUrgentData(data[data.length - 1]);
      }
    } catch (IOException e) {
      throw new CryptoException(e, 302, "Cannot send: " + CryptoException.describe(e));
    }
  }

  /** Sends a command with its terminator and reads the reply line into lastReply. */
  public void sendLine(String command, String terminator) {
    // A null command only reads the next reply, as a server's greeting is read.
    if (command != null) {
      this.lastCommand = command;
      // ISO-8859-1 writes one byte per char; chars above 255 become '?'.
      this.send((command + terminator).getBytes(StandardCharsets.ISO_8859_1));
    }
    this.lastReply = this.readLine();
  }

  /** True while the connection is open and the peer has not ended its stream. */
  public boolean hasMoreData() {
    if (!this.isConnected()) {
      return false;
    }
    try {
      // Peeks one byte and puts it back; this blocks until data, end or timeout, and a timeout
      // counts as no more data.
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
    // ISO-8859-1 maps bytes to chars one to one, so no byte is lost.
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
        // Checked after each byte, so a cancel that lands while data flows still stops the loop.
        if (this.cancelled) {
          throw new CryptoException(CANCELLED, "Action cancelled.");
        }
        line.write(b);
        int n = line.size();
        // The whole tail is compared only when the last byte matches; e.g. "250 OK\r\n" returns
        // "250 OK".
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
      // cancel closes the socket to unblock this read; the failure that causes is reported as
      // CANCELLED.
      if (this.cancelled) {
        throw new CryptoException(CANCELLED, "Action cancelled.");
      }
      throw new CryptoException(e, 303, "Cannot receive: " + CryptoException.describe(e));
    }
    // At the stream's end a partial line comes back without terminator; nothing read gives null.
    return line.size() > 0 ? line.toByteArray() : null;
  }

  private static boolean endsWith(byte[] data, byte[] end) {
    // The caller has checked that data is at least as long as end.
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
      // The server's end of stream closes this side and notifies before the error is thrown.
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
      // Nothing to cancel when idle; the connection stays open.
      if (!this.busy) {
        return;
      }
      this.cancelled = true;
      this.lastError = new MessageException(CANCELLED, "Action cancelled.");
    }
    // Outside the lock: closing makes the blocked read fail, and readLineBytes turns that into
    // CANCELLED.
    this.shutdown(true, true);
  }

  /** Drops the connection at once, ending whatever action runs on it. */
  public void abort() {
    synchronized (this.lock) {
      // Only a running action is marked cancelled; the connection closes either way.
      this.cancelled = this.busy;
    }
    this.shutdown(true, true);
  }

  /** Clears what the previous action left before a new one sends its first command. */
  void prepareAction() {
    this.workerThread = Thread.currentThread();
    this.cancelled = false;
    this.lastError = null;
    this.lastReply = "";
  }

  public void reportError(MessageException error) {
    this.lastError = error;
    this.fireError(error.getCode(), error.getMessage());
  }

  /** A component failure reported as the client's own, its code kept. */
  public void reportError(CryptoException error) {
    // Wrapped with its code kept, so lastError and the error event carry the component's code.
    this.reportError(new MessageException(error, error.getCode(), error.getMessage()));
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
    // A stream from setOutputStream wins over localFile; with neither, received data is dropped.
    if (this.outputStream != null || this.localFile.length() == 0) {
      return;
    }
    try {
      // Any offset above 0 appends to what the file holds; 0 truncates it.
      this.outputStream = new FileOutputStream(this.localFile, offset > 0);
      this.ownOutput = true;
    } catch (IOException e) {
      throw new MessageException(e, 305, "Cannot open " + this.localFile + ": " + CryptoException.describe(e));
    }
  }

  public void writeOutput(byte[] data, byte[] terminator) {
    // With no output set, data is discarded without error.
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
    // Fields are cleared first, so a failing close still leaves no output attached; the failure is
    // reported, not thrown.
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
