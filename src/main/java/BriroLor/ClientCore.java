/*
 * Runs an FTP session for SessionFacade and does one file or directory command per call on
 * FileName. The host, the Settings values, the TLS mode and the buffer size are copied into the
 * FtpClient only when connect runs; passive mode and the account go to the client at once. Each
 * MessageException from the client is rethrown as a CryptoException with the same code and
 * message. The client's events come back through the FtpListener methods and go to the owner when
 * it has the matching type.
 */
package BriroLor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * The file-transfer engine behind SessionFacade: an FTP session, with TLS as the mode asks
 * ("" or "none" plain, "explicit" through AUTH TLS, "implicit"), that works on the file named by
 * FileName. Its failures come as CryptoException; events go to the facade.
 */
public class ClientCore implements FtpListener {

    /** Where and as whom the session logs on. */
    public static class Settings {
        private int port = 21;
        private String user = "";
        private String password = "";
        private String directory = "";
        private int timeout = 60;
        private String keyPath = "";

        public int getPort() { return port; }

        public void setPort(int port) throws CryptoException {
            // Ports 0 through 65535 are accepted; any other port throws code 104 and keeps the old
            // value.
            if (port < 0 || port > 65535) {
                throw new CryptoException(104, "Invalid port: " + port);
            }
            this.port = port;
        }

        public String getUser() { return user; }
        public void setUser(String user) { this.user = user != null ? user : ""; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password != null ? password : ""; }
        /** The remote directory the session changes to once logged on. */
        public String getDirectory() { return directory; }
        public void setDirectory(String directory) { this.directory = directory != null ? directory : ""; }
        /** Seconds to wait for the server; 0 waits without limit. */
        public int getTimeout() { return timeout; }
        /**
         * A negative timeout is stored as 0, the no-limit value.
         */
        public void setTimeout(int timeout) { this.timeout = Math.max(0, timeout); }
        /** A file holding the server's certificate: when set, TLS trusts that certificate only. */
        public String getKeyPath() { return keyPath; }
        public void setKeyPath(String keyPath) { this.keyPath = keyPath != null ? keyPath : ""; }
    }

    public boolean initializing = false;
    private final Object owner;
    private final Settings settings = new Settings();
    private final FtpClient ftp;
    private boolean guiAvailable = false;
    private String host = "";
    private String fileName = "";
    private String mode = "";
    private String newName = "";
    private String serverVersion = "";
    private int retries = 1;
    /** Kilobytes the data connection reads at a time. */
    private int bufferSize = 64;

    public ClientCore(Object owner, Object context) {
        this.owner = owner;
        // The base match runs first. Then, when a key file is set, its verdict in flags[0] is
        // replaced by an exact comparison with that file's certificate.
        this.ftp = new FtpClient(this, context) {
            public void match(byte[] certificate, String type, String name, String password, boolean[] flags) {
                super.match(certificate, type, name, password, flags);
                if (settings.getKeyPath().length() > 0) {
                    flags[0] = isTrusted(certificate);
                }
            }
        };
    }

    /**
     * Reads the file again on every check and compares the certificate's encoded bytes with the
     * given bytes. Any read or parse failure is reported through onResponseLine with code 0 and
     * counts as untrusted.
     */
    private boolean isTrusted(byte[] certificate) {
        try {
            InputStream in = new FileInputStream(settings.getKeyPath());
            try {
                Certificate trusted = CertificateFactory.getInstance("X.509").generateCertificate(in);
                return Arrays.equals(trusted.getEncoded(), certificate);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            onResponseLine(0, "Cannot read the certificate in " + settings.getKeyPath() + ": " + CryptoException.describe(e));
            return false;
        }
    }

    public Settings getSettings() { return settings; }
    public void setGuiAvailable(boolean available) { guiAvailable = available; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host != null ? host.trim() : ""; }
    public void setUser(String user) { settings.setUser(user); }
    public void setPassive(boolean passive) { ftp.setPassiveMode(passive); }
    /** The account (ACCT) some servers ask for after the password. */
    public String getLogin() { return ftp.getAccount(); }
    public void setLogin(String account) { ftp.setAccount(account); }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName != null ? fileName : ""; }
    public String getMode() { return mode; }

    public void setMode(String mode) throws CryptoException {
        mode = mode != null ? mode.trim() : "";
        // The mode is checked through sslStartMode before it is assigned, so an invalid mode
        // throws and the previous mode stays in place.
        sslStartMode(mode);
        this.mode = mode;
    }

    /**
     * Maps the mode text, ignoring case, to the client's start-mode code: empty or none gives 3,
     * explicit gives 2, implicit gives 1. Any other text throws code 202.
     */
    private static int sslStartMode(String mode) throws CryptoException {
        if (mode.length() == 0 || mode.equalsIgnoreCase("none")) {
            return 3;
        } else if (mode.equalsIgnoreCase("explicit")) {
            return 2;
        } else if (mode.equalsIgnoreCase("implicit")) {
            return 1;
        }
        throw new CryptoException(202, "Invalid mode: " + mode);
    }

    /** The name renameFile gives the file. */
    public String getStatus() { return newName; }
    public void setStatus(String name) { newName = name != null ? name : ""; }
    public int getRetries() { return retries; }
    /**
     * At least one connect attempt is always made, so 0 or a negative count becomes 1.
     */
    public void setRetries(int retries) { this.retries = Math.max(1, retries); }
    public int getBufferSize() { return bufferSize; }

    public void setBufferSize(int kilobytes) throws CryptoException {
        if (kilobytes <= 0) {
            throw new CryptoException(202, "Invalid buffer size: " + kilobytes);
        }
        bufferSize = kilobytes;
    }

    /** The server's greeting, as the last connect received it. */
    public String getServerVersion() { return serverVersion; }
    public boolean isConnected() { return ftp.isConnected(); }
    /**
     * Start mode 3 is the one chosen for an empty or none mode.
     */
    public boolean isSecure() { return ftp.isConnected() && ftp.getSslStartMode() != 3; }

    /** The path of a file name in the session's directory, as the commands give it to the server. */
    public String encodeName(String name) {
        String directory = settings.getDirectory();
        // Absolute names and an empty directory pass through unchanged. Otherwise exactly one
        // slash joins them, so pub with a.txt and pub/ with a.txt both give pub/a.txt.
        if (name.startsWith("/") || directory.length() == 0) {
            return name;
        }
        return directory.endsWith("/") ? directory + name : directory + "/" + name;
    }

    public void connect(FirewallSettings firewall) throws CryptoException {
        try {
            ftp.setFirewall(firewall);
            ftp.setRemoteHost(host);
            ftp.setRemotePort(settings.getPort());
            ftp.setUsername(settings.getUser());
            ftp.setPassword(settings.getPassword());
            // Settings holds seconds and kilobytes, while the client is given milliseconds and
            // bytes: a timeout of 60 becomes 60000 and a buffer of 64 becomes 65536.
            ftp.setTimeout(settings.getTimeout() * 1000);
            ftp.setSslStartMode(sslStartMode(mode));
            ftp.setBufferSize(bufferSize * 1024);
            ftp.changeDirectory(settings.getDirectory());
            // A failed attempt before the last is retried at once; with retries at 3, the third
            // failure is rethrown. serverVersion is cleared on every attempt, so onMessage records
            // the greeting from the attempt that succeeds.
            for (int attempt = 1; ; attempt++) {
                serverVersion = "";
                try {
                    ftp.connect();
                    return;
                } catch (MessageException e) {
                    if (attempt >= retries) {
                        throw e;
                    }
                }
            }
        } catch (MessageException e) {
            // One conversion covers both the setup calls and the final connect failure.
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    public void disconnect() throws CryptoException {
        try {
            ftp.quit();
        } catch (MessageException e) {
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    /** Lists the directory, or the files FileName matches; each entry comes as a message event. */
    public void listFiles() throws CryptoException {
        try {
            ftp.setRemoteFile(fileName);
            ftp.listDirectory();
        } catch (MessageException e) {
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    public void makeDirectory() throws CryptoException {
        try {
            ftp.makeDirectory(fileName);
        } catch (MessageException e) {
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    public void removeDirectory() throws CryptoException {
        try {
            ftp.removeDirectory(fileName);
        } catch (MessageException e) {
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    public void deleteFile() throws CryptoException {
        try {
            ftp.deleteFile(fileName);
        } catch (MessageException e) {
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    public void renameFile() throws CryptoException {
        try {
            // The file is named through setRemoteFile, and the new name comes from the Status
            // property.
            ftp.setRemoteFile(fileName);
            ftp.rename(newName);
        } catch (MessageException e) {
            throw new CryptoException(e, e.getCode(), e.getMessage());
        }
    }

    // FtpClient's events, passed on to the facade

    public void onData(int direction, long count, int percentDone, byte[] data) {
        // Progress goes only to a ClientApi owner and only as percentDone; direction, count and
        // data are dropped.
        if (owner instanceof ClientApi) {
            ((ClientApi)owner).onProgress(percentDone);
        }
    }

    public void onDirEntry(String line, String name, boolean isDirectory, long size, String date) {
        // Each entry becomes a facade message holding the name, 1 for a directory or 0 otherwise,
        // and the raw listing line. Size and date are not passed on.
        if (owner instanceof SessionFacade) {
            ((SessionFacade)owner).onMessage(name, isDirectory ? 1 : 0, line);
        }
    }

    public void onMessage(int direction, String text) {
        // The first line received after connecting is the server's greeting.
        if (direction == 1 && serverVersion.length() == 0) {
            serverVersion = text;
        }
        // Direction 2 text is never forwarded; text in any other direction reaches the facade as a
        // status event.
        if (direction != 2 && owner instanceof SessionFacade) {
            ((SessionFacade)owner).onStatus(direction, text);
        }
    }

    public void onResponseLine(int code, String text) {
        // Server response lines, and certificate-file failures from isTrusted, reach the facade as
        // errors.
        if (owner instanceof SessionFacade) {
            ((SessionFacade)owner).onError(code, text);
        }
    }

    /**
     * This event and the two after it are received but not forwarded.
     */
    public void onProgress(int direction) {
    }

    public void onStatus(String text, int code, String detail) {
    }

    public void onStatusCode(int direction) {
    }
}
