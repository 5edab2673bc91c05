/*
 * Sends HTTP requests and reads their responses over a socket it opens and may keep for the next
 * request. performAction picks the verb and body and clears the last response, then loops: send
 * builds and writes one request and parses the reply through readResponse and readBody, while the
 * loop answers one digest challenge and follows redirects. The socket, its key and the last status
 * line, headers and body are fields shared by these calls and replaced by each request. setActive
 * may be called from another thread and stops a request by closing the socket. Every event method
 * is empty here, for subclasses to override.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP client under the feed, form and WebDAV components: one HTTP/1.1 request per action over
 * a java.net socket (TLS for https, through an HTTP proxy when one is set), any method, extra
 * header lines, a body from memory, a stream or a file, and the response kept in memory or written
 * to a stream or file. Events go to the ProtocolEvents methods that subclasses override.
 */
public class XmlDocument implements ProtocolEvents {
    /**
     * Codes for performAction: RESET clears everything, GET sends no body unless a method is set,
     * PUT picks PUT, and SEND or any other code picks POST.
     */
    public static final int ACTION_GET = 1;
    public static final int ACTION_SEND = 2;
    public static final int ACTION_RESET = 4;
    public static final int ACTION_PUT = 5;
    /**
     * Values for setAuthScheme; any other value is refused there.
     */
    public static final int AUTH_BASIC = 0;
    public static final int AUTH_DIGEST = 1;
    public static final int AUTH_NONE = 3;

    /** Encodes request text and decodes response text in one charset. */
    public static class TextCodec {
        /**
         * Also the fallback: a name Charset.forName cannot resolve is replaced by ISO-8859-1 at
         * each encode and decode, since setCharset does not check it.
         */
        private String charset = "ISO-8859-1";

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public String getCharset() {
            return charset;
        }

        private Charset charset() {
            try {
                return Charset.forName(charset);
            } catch (IllegalArgumentException e) {
                return StandardCharsets.ISO_8859_1;
            }
        }

        /**
         * A null text gives an empty array and a null array gives an empty string, so callers
         * never get null back.
         */
        public byte[] encode(String text) {
            return text == null ? Constants.EMPTY_BYTES : text.getBytes(charset());
        }

        public String decode(byte[] data) {
            return data == null ? "" : new String(data, charset());
        }
    }

    /** Set by a wrapper while it applies its defaults. */
    public boolean initializing = false;
    protected final Object owner;
    /**
     * Never null: the constructor falls back to this object when no lock is given.
     */
    protected final Object lock;
    protected final TextCodec codec = new TextCodec();
    /**
     * Index 0 follows the request body and index 1 the response body, matching the direction
     * passed to the transfer events.
     */
    protected final BaseClient.Progress[] transfers = {new BaseClient.Progress(), new BaseClient.Progress()};
    /** The request that this one was made for, when one component sends on behalf of another. */
    protected XmlDocument parentRequest = null;
    /**
     * The caller's stream: readRequestBody reads it to the end but does not close it; it is used
     * only while postData is empty.
     */
    protected InputStream inputStream = null;
    /**
     * Takes a successful response body in place of localFile; readBody writes to it but never
     * closes it.
     */
    protected OutputStream outputStream = null;

    private String url = "";
    private String method = "";
    private String headers = "";
    private String contentType = "";
    private String username = "";
    private String password = "";
    private String localFile = "";
    private String uploadFile = "";
    /**
     * Sent as the body ahead of the input stream and the upload file whenever it is not empty.
     */
    private byte[] postData = Constants.EMPTY_BYTES;
    /**
     * Above 0 it also makes readBody append to localFile instead of replacing it.
     */
    private long startByte = 0;
    /**
     * In seconds: the socket read timeout, and the connect timeout while connectTimeout is 0.
     */
    private int timeout = 60;
    private int connectTimeout = 0;
    private int retryCount = 0;
    private String userAgent = "";
    private String realm = "";
    private String httpVersion = "";
    private boolean followRedirects = true;
    private boolean streaming = false;
    private boolean caching = true;
    private String acceptType = "";
    private ProxyConfig proxyConfig = new ProxyConfig();
    private FirewallSettings firewall = new FirewallSettings();
    /** CookieValue items, sent as the Cookie header. */
    protected Vector cookies = new Vector();
    /**
     * 0 or less falls back to 16384 in readBody.
     */
    private int bufferSize = 0;
    /**
     * Caps only the in-memory copy; the output stream or file still gets every byte.
     */
    private long maxLength = 0;
    /**
     * When set, readBody yields through processEvents after each block it reads.
     */
    private boolean guiAvailable = false;

    /**
     * The status line of the last final response; it stays empty until one is read, which send
     * relies on to tell a dropped idle connection from a failed request.
     */
    private String statusLine = "";
    protected Vector responseHeaders = new Vector();
    private byte[] responseBody = Constants.EMPTY_BYTES;
    /**
     * Volatile because setActive reads and closes it from another thread.
     */
    private volatile Socket socket = null;
    private String socketKey = "";
    private int authScheme = AUTH_BASIC;
    /**
     * Built once per performAction after a 401 and then sent with each request to url's host until
     * the next action.
     */
    private String digestAuthorization = "";
    /** The header block and the body of the last request sent. */
    protected byte[] requestHeaderData = Constants.EMPTY_BYTES;
    protected ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
    private boolean keepAlive = false;
    /**
     * False after a body that had neither a length nor chunked encoding and so ended only when the
     * server closed; send then drops the connection even with keep-alive.
     */
    private boolean bodyDelimited = true;
    /** The error of the operation in progress, kept until completeOperation. */
    protected CryptoException lastError = null;
    /**
     * Set by setActive(false) and cleared by prepareAction, so it stops only a request already
     * under way.
     */
    private volatile boolean interrupted = false;

    public XmlDocument(Object owner, Object lock) {
        this.owner = owner;
        this.lock = lock != null ? lock : this;
    }

    public void setGuiAvailable(boolean available) {
        this.guiAvailable = available;
    }

    public void setUrl(String url) {
        this.url = StringUtil.safeString(url);
    }

    public String getUrl() {
        return url;
    }

    /** An empty method sends GET for ACTION_GET and POST for ACTION_SEND. */
    public void setMethod(String method) {
        this.method = StringUtil.safeString(method);
    }

    public String getMethod() {
        return method;
    }

    /** Extra request header lines, "Name: value" each ending in CRLF. */
    public void setHeaders(String headers) {
        this.headers = StringUtil.safeString(headers);
    }

    public void setContentType(String contentType) {
        this.contentType = StringUtil.safeString(contentType);
    }

    public String getContentType() {
        return contentType;
    }

    public void setUsername(String username) {
        this.username = StringUtil.safeString(username);
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = StringUtil.safeString(password);
    }

    public String getPassword() {
        return password;
    }

    public void setCredentials(String username, String password) {
        setUsername(username);
        setPassword(password);
    }

    /** The realm the user and password are for: a digest challenge of another realm is not answered. Empty answers any. */
    public void setRealm(String realm) {
        this.realm = StringUtil.safeString(realm);
    }

    public String getRealm() {
        return realm;
    }

    /** Sent as the User-Agent header when not empty. */
    public void setUserAgent(String userAgent) {
        this.userAgent = StringUtil.safeString(userAgent);
    }

    public String getUserAgent() {
        return userAgent;
    }

    /** The HTTP version of the request line; empty sends 1.1. */
    public void setHttpVersion(String httpVersion) {
        this.httpVersion = StringUtil.safeString(httpVersion);
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public Vector getCookies() {
        return cookies;
    }

    public void setPostData(byte[] data) {
        this.postData = data != null ? data : Constants.EMPTY_BYTES;
    }

    /** The file the response body is written to; empty keeps it in memory. */
    public void setLocalFile(String file) {
        this.localFile = StringUtil.safeString(file);
    }

    public String getLocalFile() {
        return localFile;
    }

    /** The file sent as request body by upload. */
    public void setUploadFile(String file) {
        this.uploadFile = StringUtil.safeString(file);
    }

    public String getUploadFile() {
        return uploadFile;
    }

    /** The first byte of the resource to get: sent as a Range header when above 0. */
    public void setStartByte(long startByte) {
        this.startByte = startByte;
    }

    public void setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
    }

    public void setTimeout(long seconds) {
        this.timeout = (int)seconds;
    }

    public int getTimeout() {
        return timeout;
    }

    /** The seconds a connection may take to open; 0 leaves it to the timeout. */
    public void setConnectTimeout(int seconds) {
        this.connectTimeout = seconds;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** How many times a request whose connection failed is sent again. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Keep-alive holds the connection open for the next request to the same server. */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /** Whether a connection to the server is open. */
    public boolean isConnected() {
        return socket != null;
    }

    /** Without caching, requests ask that no cache on the way answer them. */
    public void setCaching(boolean caching) {
        this.caching = caching;
    }

    /** The media types the response may have, sent as the Accept header. */
    public void setAcceptType(String acceptType) {
        this.acceptType = StringUtil.safeString(acceptType);
    }

    public String getAcceptType() {
        return acceptType;
    }

    /** The size of the blocks the response body is read in; 0 reads 16384 bytes at a time. */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /** The most bytes of the response body kept in memory; 0 keeps all of it. */
    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    /** The expected length of the response body, for the percentages; -1 while unknown. */
    public void setContentLength(long length) {
        // readBody overwrites this from the Content-Length of each response, so it holds only
        // until the next body starts.
        transfers[1].total = length;
    }

    /** Streaming hands the response body to the events and the output only, keeping no copy. */
    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void setOutputStream(OutputStream stream) {
        this.outputStream = stream;
    }

    public void setInputStream(InputStream stream) {
        this.inputStream = stream;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig != null ? proxyConfig : new ProxyConfig();
    }

    /** A SOCKS firewall the connection goes through when its host is set. */
    public FirewallSettings getFirewall() {
        return firewall;
    }

    public void setFirewall(FirewallSettings firewall) {
        this.firewall = firewall != null ? firewall : new FirewallSettings();
    }

    /** The host of url; empty when url names none. */
    public String getHost() {
        // Always the host of url, not of a redirect target; send and performAction compare against
        // it to decide whether credentials go out.
        try {
            String host = URI.create(url).getHost();
            return host != null ? host : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public String getStatusLine() {
        return statusLine;
    }

    public byte[] getPostData() {
        return postData;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public String getResponseHeaderText() {
        return HttpHeaders.format(responseHeaders);
    }

    public String getResponseHeader(String name) {
        return HttpHeaders.getHeaderValue(responseHeaders, name);
    }

    public String getResponseContentType() {
        return getResponseHeader("Content-Type");
    }

    /** The code of a status line such as "HTTP/1.1 207 Multi-Status"; "" when there is none. */
    public static String statusCode(String statusLine) {
        // The split is limited to three parts so the reason phrase keeps its spaces: "HTTP/1.1 404
        // Not Found" gives ["HTTP/1.1", "404", "Not Found"] and so "404".
        String[] parts = statusLine.trim().split(" +", 3);
        return parts.length > 1 ? parts[1] : "";
    }

    /** Clears the request settings and the last response. */
    public void clearState() {
        // Timeout, keep-alive, auth scheme, charset and the other connection settings keep their
        // values.
        url = "";
        method = "";
        headers = "";
        contentType = "";
        username = "";
        password = "";
        localFile = "";
        uploadFile = "";
        postData = Constants.EMPTY_BYTES;
        startByte = 0;
        proxyConfig = new ProxyConfig();
        firewall = new FirewallSettings();
        cookies = new Vector();
        prepareAction();
    }

    /** Closes the connection, and with clear forgets the request settings too. */
    public void cleanup(boolean clear) {
        // The connection goes first, so a cleared state never keeps a socket from the old
        // settings.
        disconnect();
        if (clear) {
            clearState();
        }
    }

    /** Extra header lines of a subclass, "Name: value" each ending in CRLF. */
    protected void appendHeaders(StringBuffer headers) {
    }

    /** Forgets the last response before a new request. */
    protected void prepareAction() {
        statusLine = "";
        responseHeaders = new Vector();
        responseBody = Constants.EMPTY_BYTES;
        // Clearing the flag here means setActive(false) before an action does not stop it.
        interrupted = false;
    }

    /** Lets other threads run, so that events fired in a loop reach them. */
    public void processEvents() {
        // Only yields the current thread; no events are queued or delivered here.
        Thread.yield();
    }

    public int getAuthScheme() {
        return authScheme;
    }

    /** AUTH_BASIC sends the user and password with every request, AUTH_DIGEST answers the server's challenge (RFC 2617), AUTH_NONE sends neither. */
    public void setAuthScheme(int authScheme) {
        // 2 and any other unknown value throw code 202 and leave the scheme unchanged.
        if (authScheme != AUTH_BASIC && authScheme != AUTH_DIGEST && authScheme != AUTH_NONE) {
            throw new CryptoException(202, "Unsupported AuthScheme.");
        }
        this.authScheme = authScheme;
    }

    /**
     * Builds the Authorization value answering a Digest challenge, or returns "" when the
     * challenge is not Digest or its realm differs from a set realm, so performAction does not
     * send again.
     */
    private String digestResponse(String verb, String target, String challenge) {
        // The scheme name is matched without regard to case on its first six characters.
        if (!challenge.regionMatches(true, 0, "Digest", 0, 6)) {
            return "";
        }
        java.util.Hashtable params = new java.util.Hashtable();
        // Each key=value pair after "Digest" is taken, the value quoted or bare up to a comma or
        // space; keys are lower-cased and a later duplicate replaces an earlier one.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(challenge.substring(6));
        while (m.find()) {
            params.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String realm = (String)params.getOrDefault("realm", "");
        // A set realm must match exactly; an empty one accepts the server's.
        if (this.realm.length() > 0 && !this.realm.equals(realm)) {
            return "";
        }
        String nonce = (String)params.getOrDefault("nonce", "");
        // Any qop list that contains the text auth selects qop auth; otherwise the older form
        // without qop is used.
        String qop = ((String)params.getOrDefault("qop", "")).contains("auth") ? "auth" : "";
        URI uri = URI.create(target);
        // The digest uri is the raw path and query, "/" when the path is empty, matching the path
        // that send puts in a direct request line.
        String path = (uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath()) + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        // A fresh client nonce for each challenge, from the nanosecond clock in hex; the nonce
        // count is always 00000001.
        String cnonce = Long.toHexString(System.nanoTime());
        String ha1 = md5Hex(username + ":" + realm + ":" + password);
        String ha2 = md5Hex(verb + ":" + path);
        // With qop the response hashes ha1:nonce:00000001:cnonce:auth:ha2, without it
        // ha1:nonce:ha2.
        String response = md5Hex(qop.length() > 0 ? ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2 : ha1 + ":" + nonce + ":" + ha2);
        StringBuilder header = new StringBuilder("Digest username=\"").append(username).append("\", realm=\"").append(realm)
            .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(path).append("\", response=\"").append(response).append('"');
        // An opaque value from the server is echoed back unchanged.
        if (params.containsKey("opaque")) {
            header.append(", opaque=\"").append(params.get("opaque")).append('"');
        }
        if (qop.length() > 0) {
            header.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce).append('"');
        }
        return header.toString();
    }

    /**
     * Feeds the UTF-8 bytes of text through StringUtil.encodeBytes twice and turns the result into
     * text with StringUtil.toText.
     */
    private static String md5Hex(String text) {
        return StringUtil.toText(StringUtil.encodeBytes(8, StringUtil.encodeBytes(6, text.getBytes(StandardCharsets.UTF_8))));
    }

    /** Inactive interrupts the request in progress; active again lets the next one run. */
    public void setActive(boolean active) {
        if (active) {
            interrupted = false;
        } else {
            // The flag is set before the socket closes, so the IOException the blocked read then
            // gets is reported by send as "Interrupted." rather than retried.
            interrupted = true;
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A query returns the current value as text; an assignment sets it and returns "". Timeout is
     * stored directly, AuthScheme goes through setAuthScheme and its check, and an unknown name
     * throws code 200.
     */
    protected String parseElement(ArchiveOption option) {
        if (option.matches("Timeout")) {
            if (option.isQuery()) {
                return String.valueOf(timeout);
            }
            timeout = option.getInt();
        } else if (option.matches("FollowRedirects")) {
            if (option.isQuery()) {
                return String.valueOf(followRedirects);
            }
            followRedirects = option.getBoolean();
        } else if (option.matches("AuthScheme")) {
            if (option.isQuery()) {
                return String.valueOf(authScheme);
            }
            setAuthScheme(option.getInt());
        } else if (option.matches("Charset")) {
            if (option.isQuery()) {
                return codec.getCharset();
            }
            codec.setCharset(option.getValue());
        } else {
            throw new CryptoException(200, "Unknown config property name \"" + option.getName() + "\".");
        }
        return "";
    }

    /**
     * Parses the setting text into an option and applies or queries it.
     */
    public String config(String setting) {
        return parseElement(new ArchiveOption(setting));
    }

    /** An error met in an event: the listener hears of it, the transfer goes on. */
    public void reportError(CryptoException e) {
        // A caller holding a CryptoException as such lands here; one typed as Exception lands on
        // the overload below, which throws.
        onError(e.getCode(), e.getMessage());
    }

    /** The operation in progress failed: the error is kept for completeOperation and thrown. */
    public void reportError(Exception e) {
        // Other exceptions are wrapped so that lastError always holds a CryptoException.
        lastError = e instanceof CryptoException ? (CryptoException)e : new CryptoException(e);
        throw lastError;
    }

    /** Ends a failed operation: its error is dropped. */
    protected void completeOperation() {
        lastError = null;
    }

    /** Posts the post data to url. */
    public void submit(String url) {
        setUrl(url);
        // The body comes from readRequestBody: post data first, then the input stream, then the
        // upload file.
        performAction(ACTION_SEND);
    }

    /** Posts the upload file, or the input stream, to url. */
    public void upload(String url) {
        setUrl(url);
        // Takes the same path as submit; readRequestBody uses the input stream or upload file when
        // no post data is set.
        performAction(ACTION_SEND);
    }

    public void performAction(int action) {
        if (action == ACTION_RESET) {
            cleanup(true);
            return;
        }
        // A set method always wins; otherwise ACTION_GET sends GET, ACTION_PUT sends PUT, and
        // anything else POST.
        String verb = method.length() > 0 ? method : action == ACTION_GET ? "GET" : action == ACTION_PUT ? "PUT" : "POST";
        // The body is read before the last response is cleared, so a failing upload file throws
        // and leaves that response in place.
        byte[] body = action == ACTION_GET && method.length() == 0 ? Constants.EMPTY_BYTES : readRequestBody();
        prepareAction();
        // Redirects change target but never url, so credentials stay tied to the first host.
        String target = url;
        digestAuthorization = "";
        for (int redirects = 0; ; redirects++) {
            String location = sendRetrying(verb, target, body);
            // At most one digest answer per action: only after a 401, with a user name, to url's
            // host, and while none was built yet; the second send is not retried on failure.
            if (authScheme == AUTH_DIGEST && digestAuthorization.length() == 0 && statusCode(statusLine).equals("401") && username.length() > 0 && getHost().equalsIgnoreCase(URI.create(target).getHost())) {
                digestAuthorization = digestResponse(verb, target, getResponseHeader("WWW-Authenticate"));
                if (digestAuthorization.length() > 0) {
                    location = send(verb, target, body);
                }
            }
            // Stops when there is no redirect, redirects are off, or 20 have been followed, so at
            // most 21 requests go out per action.
            if (location == null || !followRedirects || redirects >= 20) {
                break;
            }
            onRedirect(location, statusLine);
            target = URI.create(target).resolve(location).toString();
            // A 301, 302 or 303 turns any other verb into a GET without body; 307 and 308 keep the
            // verb and body.
            if (!verb.equals("GET") && !verb.equals("HEAD") && statusCode(statusLine).matches("30[123]")) {
                verb = "GET";
                body = Constants.EMPTY_BYTES;
            }
        }
        String code = statusCode(statusLine);
        // Checked only after the loop, so an unfollowed 3xx counts as success; a missing status or
        // any code from 4xx up throws 151 with the status line.
        if (code.length() == 0 || code.charAt(0) >= '4') {
            throw new CryptoException(151, "HTTP protocol error. " + statusLine);
        }
    }

    private byte[] readRequestBody() {
        try {
            if (postData.length > 0) {
                return postData;
            }
            // A file opened here is closed after reading; the caller's stream is left open.
            InputStream in = inputStream != null ? inputStream : uploadFile.length() > 0 ? new FileInputStream(uploadFile) : null;
            if (in == null) {
                return Constants.EMPTY_BYTES;
            }
            try {
                return in.readAllBytes();
            } finally {
                if (in != inputStream) {
                    in.close();
                }
            }
        } catch (IOException e) {
            // Any read failure gives code 305, whichever source was being read.
            throw new CryptoException(305, "Can't read file \"" + uploadFile + "\".");
        }
    }

    /** Sends the request, and again up to retryCount times while its connection fails. */
    private String sendRetrying(String verb, String target, byte[] body) {
        for (int attempt = 0; ; attempt++) {
            try {
                return send(verb, target, body);
            } catch (CryptoException e) {
                // Only connection failures (code 151) are retried, never after an interrupt;
                // retryCount 2 allows three sends in all.
                if (e.getCode() != 151 || interrupted || attempt >= retryCount) {
                    throw e;
                }
            }
        }
    }

    /** Opens the connection to the server of url, which the next request to it then goes over. */
    public void connect() {
        // The null verb makes send return once the socket is open, leaving it open; the null body
        // is never read on that path.
        send(null, url, null);
    }

    /**
     * Sends one request and reads its response; returns the Location of a redirect, else null. A
     * null verb only opens the connection and leaves it open.
     */
    private String send(String verb, String target, byte[] body) {
        URI uri;
        try {
            uri = URI.create(target);
        } catch (IllegalArgumentException e) {
            throw new CryptoException(150, "Invalid URL: " + target);
        }
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        // Only http and https URLs with a host are accepted; anything else throws 150 before a
        // connection is tried.
        if (uri.getHost() == null || !(secure || "http".equalsIgnoreCase(uri.getScheme()))) {
            throw new CryptoException(150, "Invalid URL: " + target);
        }
        // The Host header names the port only when the URL does, while the socket always gets one:
        // 443 for https and 80 for http.
        int port = uri.getPort() > 0 ? uri.getPort() : secure ? 443 : 80;
        String hostHeader = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        boolean proxied = proxyConfig.getHost().length() > 0;
        // The proxy is part of the key, so changing the proxy forces a new connection to the same
        // server.
        String connectionKey = (secure ? "https://" : "http://") + uri.getHost() + ":" + port + (proxied ? "@" + proxyConfig.getHost() + ":" + proxyConfig.getPort() : "");
        boolean reused = socket != null && connectionKey.equals(socketKey) && !socket.isClosed();
        // Stays true on every path except the ones below that clear it, so the finally block
        // closes the socket after failures and unkept responses.
        boolean close = true;
        try {
            if (!reused) {
                // Any socket kept for another server is closed before the new one opens.
                disconnect();
                socket = connect(uri.getHost(), port, secure, proxied, hostHeader);
                socketKey = connectionKey;
            }
            if (verb == null) {
                close = false;
                return null;
            }
            Socket s = socket;
            StringBuilder request = new StringBuilder();
            request.append(verb).append(' ').append(proxied && !secure ? uri.getScheme() + "://" + hostHeader + path : path).append(" HTTP/").append(httpVersion.length() > 0 ? httpVersion : "1.1").append("\r\n");
            request.append("Host: ").append(hostHeader).append("\r\n");
            Vector extra = new Vector();
            // The caller's lines are parsed so each built-in header below can step aside when the
            // caller already gives it.
            HttpHeaders.parse(extra, headers);
            if (userAgent.length() > 0 && !HttpHeaders.containsHeader(extra, "User-Agent")) {
                request.append("User-Agent: ").append(userAgent).append("\r\n");
            }
            // Credentials go only to url's host, so a redirect to another host drops
            // Authorization.
            boolean sameHost = uri.getHost().equalsIgnoreCase(getHost());
            // A digest answer takes precedence over Basic, and is sent even when the caller's
            // headers hold an Authorization line.
            if (sameHost && digestAuthorization.length() > 0) {
                request.append("Authorization: ").append(digestAuthorization).append("\r\n");
            } else if (sameHost && authScheme == AUTH_BASIC && username.length() > 0 && !HttpHeaders.containsHeader(extra, "Authorization")) {
                request.append("Authorization: Basic ").append(StringUtil.base64Encode(StringUtil.toBytes(username + ":" + password))).append("\r\n");
            }
            // For https the proxy credentials go in the CONNECT request instead, so the target
            // server never sees them.
            if (proxied && !secure && proxyConfig.getUser().length() > 0) {
                request.append(proxyAuthorization());
            }
            // An open-ended range: startByte 100 sends "bytes=100-".
            if (startByte > 0 && !HttpHeaders.containsHeader(extra, "Range")) {
                request.append("Range: bytes=").append(startByte).append("-\r\n");
            }
            if (body.length > 0 && !HttpHeaders.containsHeader(extra, "Content-Type")) {
                // Given only when there is a body, defaulting to form encoding.
                request.append("Content-Type: ").append(contentType.length() > 0 ? contentType : "application/x-www-form-urlencoded").append("\r\n");
            }
            if (cookies.size() > 0 && !HttpHeaders.containsHeader(extra, "Cookie")) {
                request.append("Cookie: ");
                // Each cookie's text is joined with "; " into one header line.
                for (int i = 0; i < cookies.size(); i++) {
                    request.append(i > 0 ? "; " : "").append(cookies.elementAt(i));
                }
                request.append("\r\n");
            }
            if (acceptType.length() > 0 && !HttpHeaders.containsHeader(extra, "Accept")) {
                request.append("Accept: ").append(acceptType).append("\r\n");
            }
            if (!caching) {
                request.append("Cache-Control: no-cache\r\nPragma: no-cache\r\n");
            }
            StringBuffer more = new StringBuffer();
            // Subclass lines follow the built-in headers and come before the caller's own lines.
            appendHeaders(more);
            request.append(more);
            request.append(HttpHeaders.format(extra));
            // Any body sends its length, and a POST or PUT without body still sends
            // "Content-Length: 0"; a bodiless GET or HEAD sends none.
            if (body.length > 0 || !verb.equals("GET") && !verb.equals("HEAD")) {
                request.append("Content-Length: ").append(body.length).append("\r\n");
            }
            // The blank line after Connection ends the header block.
            request.append(keepAlive ? "Connection: keep-alive\r\n\r\n" : "Connection: close\r\n\r\n");
            onLog(1, verb + " " + target);
            // Header bytes are always ISO-8859-1; the codec charset plays no part here.
            requestHeaderData = request.toString().getBytes(StandardCharsets.ISO_8859_1);
            requestBody = new ByteArrayOutputStream();
            requestBody.write(body);
            OutputStream out = s.getOutputStream();
            out.write(requestHeaderData);
            if (body.length > 0) {
                // The whole body goes out in one write, so the request side fires one transfer
                // event carrying all of it.
                transfers[0].total = body.length;
                onTransferStart(0);
                out.write(body);
                onTransfer(0, body.length, body);
                onTransferEnd(0);
            }
            out.flush();
            onNotice("Request sent", 0, verb + " " + path);
            String location = readResponse(s.getInputStream(), verb);
            // The connection is kept only with keep-alive, no "Connection: close" from the server,
            // and a body whose end was known.
            close = !keepAlive || getResponseHeader("Connection").equalsIgnoreCase("close") || !bodyDelimited;
            return location;
        } catch (IOException e) {
            // A reused connection failing while statusLine is still empty is opened afresh and the
            // request sent once more; disconnect clears the socket, so that second send cannot
            // take this branch again.
            if (reused && statusLine.length() == 0 && !interrupted) {
                disconnect();
                return send(verb, target, body);
            }
            if (interrupted) {
                throw new CryptoException(201, "Interrupted.");
            }
            throw new CryptoException(e, 151, "Connection to " + hostHeader + " failed: " + e.getMessage());
        } finally {
            if (close) {
                disconnect();
            }
        }
    }

    private Socket connect(String host, int port, boolean secure, boolean proxied, String hostHeader) throws IOException {
        onNotice("Connecting", 0, hostHeader);
        Socket s = firewall.newSocket();
        // The field is set before the connect call so setActive can close a socket that is still
        // connecting.
        socket = s;
        // Read timeout in milliseconds for every later read on this socket, including the TLS
        // handshake.
        s.setSoTimeout(timeout * 1000);
        s.connect(proxied ? new InetSocketAddress(proxyConfig.getHost(), proxyConfig.getPort()) : new InetSocketAddress(host, port), (connectTimeout > 0 ? connectTimeout : timeout) * 1000);
        if (secure) {
            if (proxied) {
                // A proxy gets a CONNECT first, and TLS then runs inside the tunnel to the real
                // host.
                openTunnel(s, host + ":" + port);
            }
            // The TLS socket wraps the connected one and closes it when closed; the host name
            // given here is the one the handshake checks.
            SSLSocket ssl = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(s, host, port, true);
            SSLParameters sslParams = ssl.getSSLParameters();
            // Makes the handshake fail when the certificate does not match the host.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(sslParams);
            ssl.startHandshake();
            boolean[] accept = {true};
            // The listener sees the certificate subject after the handshake and may refuse by
            // clearing accept[0]; the default accepts.
            onVerify(ssl.getSession().getPeerPrincipal().getName(), accept);
            if (!accept[0]) {
                ssl.close();
                throw new CryptoException(273, "Server certificate rejected.");
            }
            s = ssl;
        }
        onConnectionStatus(0, "Connected to " + hostHeader + ".");
        return s;
    }

    /** Closes the connection that keep-alive holds open. */
    public void disconnect() {
        Socket s = socket;
        // The field is cleared before closing, so isConnected answers false at once; socketKey
        // keeps the old key for the event text.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
            onTrail(0, "Disconnected from " + socketKey + ".");
        }
    }

    private String proxyAuthorization() {
        return "Proxy-Authorization: Basic " + StringUtil.base64Encode(StringUtil.toBytes(proxyConfig.getUser() + ":" + proxyConfig.getPassword())) + "\r\n";
    }

    private void openTunnel(Socket s, String hostAndPort) throws IOException {
        String connect = "CONNECT " + hostAndPort + " HTTP/1.1\r\nHost: " + hostAndPort + "\r\n" + (proxyConfig.getUser().length() > 0 ? proxyAuthorization() : "") + "\r\n";
        s.getOutputStream().write(connect.getBytes(StandardCharsets.ISO_8859_1));
        InputStream in = s.getInputStream();
        // Only the status line counts; the proxy's header lines are read and dropped up to the
        // blank line. A non-2xx status ends in an IOException, which send reports as code 151.
        String status = readLine(in);
        while (readLine(in).length() > 0) {
        }
        if (!statusCode(status).startsWith("2")) {
            throw new IOException("Proxy refused the tunnel: " + status);
        }
    }

    private String readResponse(InputStream in, String verb) throws IOException {
        // Interim 1xx responses such as 100 Continue are read and skipped until a final status
        // arrives, whose headers replace theirs.
        do {
            statusLine = readLine(in);
            // readLine gives "" at end of stream, so a closed connection shows up here as no
            // response.
            if (statusLine.length() == 0) {
                throw new IOException("No response from the server.");
            }
            responseHeaders = new Vector();
            StringBuilder block = new StringBuilder();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                block.append(line).append("\r\n");
            }
            HttpHeaders.parse(responseHeaders, block.toString());
        } while (statusCode(statusLine).startsWith("1"));
        String[] parts = statusLine.split(" +", 3);
        int code = Integer.parseInt(parts[1]);
        onLog(1, statusLine);
        // The version is passed without "HTTP/": "HTTP/1.1" gives "1.1".
        onStatus(parts[0].replace("HTTP/", ""), code, parts.length > 2 ? parts[2] : "", statusLine);
        for (int i = 0; i < responseHeaders.size(); i++) {
            NamedValue2 header = (NamedValue2)responseHeaders.elementAt(i);
            onHeader(header.getName(), header.getValue());
            // Cookies are only reported through onSetCookie; nothing here adds them to cookies.
            if (header.matchesName("Set-Cookie")) {
                CookieValue cookie = CookieValue.parse(header.getValue());
                if (cookie != null) {
                    onSetCookie(cookie.getName(), cookie.getValue(), cookie.getExpires(), cookie.getDomain(), cookie.getPath(), cookie.isSecure());
                }
            }
        }
        String location = getResponseHeader("Location");
        if (code >= 300 && code < 400 && location.length() > 0) {
            bodyDelimited = true;
            // With keep-alive the redirect body must be drained to reuse the connection; it goes
            // to memory only, never to the file or stream.
            if (keepAlive && !verb.equals("HEAD") && code != 304) {
                readBody(in, false);
            }
            return location;
        }
        bodyDelimited = true;
        // HEAD, 204 and 304 responses carry no body, so none is read.
        if (verb.equals("HEAD") || code == 204 || code == 304) {
            return null;
        }
        // Only 2xx bodies reach the output stream or file; error bodies are kept in memory alone.
        readBody(in, code < 300);
        return null;
    }

    private void readBody(InputStream in, boolean success) throws IOException {
        // Chunked encoding wins over Content-Length; with neither the length is -1 and the body
        // runs until the server closes.
        boolean chunked = getResponseHeader("Transfer-Encoding").toLowerCase().contains("chunked");
        String length = getResponseHeader("Content-Length").trim();
        long remaining = chunked || length.length() == 0 ? -1 : Long.parseLong(length);
        bodyDelimited = chunked || remaining >= 0;
        transfers[1].total = remaining;
        OutputStream target = null;
        boolean ownTarget = false;
        if (success && outputStream != null) {
            target = outputStream;
        } else if (success && localFile.length() > 0) {
            // Opened to append when startByte is above 0, so a ranged download continues the file.
            target = new FileOutputStream(localFile, startByte > 0);
            ownTarget = true;
        }
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        long done = 0;
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 16384];
        onTransferStart(1);
        try {
            while (true) {
                // -1 reads without limit; otherwise the number of bytes still owed by the length
                // or the current chunk.
                long available = remaining;
                if (chunked) {
                    String size = readLine(in);
                    int semicolon = size.indexOf(';');
                    // The chunk size is hex and anything after ';' is dropped: "1a;x=y" gives 26.
                    available = Long.parseLong((semicolon >= 0 ? size.substring(0, semicolon) : size).trim(), 16);
                    if (available == 0) {
                        // The zero chunk ends the body; trailer lines are read and dropped up to
                        // the blank line.
                        while (readLine(in).length() > 0) {
                        }
                        break;
                    }
                }
                while (available != 0) {
                    int n = in.read(buffer, 0, available < 0 ? buffer.length : (int)Math.min(buffer.length, available));
                    // End of stream is an error only while bytes are still owed; for a body
                    // without length it is the normal end.
                    if (n < 0) {
                        if (available > 0) {
                            throw new IOException("The connection closed before the whole response arrived.");
                        }
                        break;
                    }
                    // A copy, because buffer is reused by the next read while the block may go to
                    // the events.
                    byte[] chunk = StringUtil.copyOf(buffer, 0, n);
                    done += n;
                    if (available > 0) {
                        available -= n;
                    }
                    if (target != null) {
                        target.write(chunk);
                    }
                    // Streaming with an output keeps no copy; otherwise maxLength caps the copy:
                    // with 10 and blocks of 8, the first block keeps 8, the second 2, the rest
                    // none.
                    if ((!streaming || target == null) && (maxLength <= 0 || kept.size() < maxLength)) {
                        kept.write(chunk, 0, maxLength > 0 ? (int)Math.min(n, maxLength - kept.size()) : n);
                    }
                    // The count passed is the total so far, not the size of this block.
                    onTransfer(1, done, chunk);
                    if (guiAvailable) {
                        processEvents();
                    }
                }
                if (!chunked) {
                    break;
                }
                // Consumes the line break that follows each chunk's data.
                readLine(in);
            }
        } finally {
            if (ownTarget) {
                target.close();
            }
        }
        responseBody = kept.toByteArray();
        onTransferEnd(1);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads one byte at a time so no bytes past the line are taken from the stream; CR is
        // dropped, and each byte becomes one char.
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char)c);
            }
        }
        return line.toString();
    }

    /**
     * Event hooks, each empty here; the shown code calls them while a request runs, on the calling
     * thread.
     */
    public void onConnectionStatus(int statusCode, String description) {
    }

    public void onNotice(String connectionEvent, int statusCode, String description) {
    }

    public void onTrail(int statusCode, String description) {
    }

    public void onStatus(String httpVersion, int statusCode, String description, String statusLine) {
    }

    public void onHeader(String field, String value) {
    }

    public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    public void onRedirect(String location, String statusLine) {
    }

    /**
     * Clearing accept[0] makes connect close the TLS socket and throw 273.
     */
    public void onVerify(String subject, boolean[] accept) {
    }

    public void onLog(int level, String message) {
    }

    public void onTransferStart(int direction) {
    }

    /**
     * direction is 0 for the request and 1 for the response; text is the block just written or
     * read.
     */
    public void onTransfer(int direction, long bytesTransferred, byte[] text) {
    }

    public void onTransferEnd(int direction) {
    }

    /**
     * Called by reportError(CryptoException) for errors that do not stop the transfer.
     */
    public void onError(int code, String message) {
    }
}
