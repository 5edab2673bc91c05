package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * The TFTP engine behind TftpClient. A transfer goes between the server's file and a local
 * file, a stream the caller gives or, when neither is set, memory: put sends the data, get
 * fills the buffer. Events go to the client.
 */
public class TftpEngine extends TftpTransfer {

    /** RFC 1350 moves the data in blocks of 512 bytes. */
    static final int BLOCK_SIZE = 512;

    /** Set while the client applies its defaults. */
    public boolean initializing = false;

    private TftpClient client = null;

    private boolean guiAvailable = false;

    private byte[] data = new byte[0];

    private byte[] buffer = new byte[0];

    /** Octal permissions given to a file that get writes; empty leaves them as created. */
    private String mode = "";

    private int timeout = 0;

    private boolean inputGiven = false;

    private boolean outputGiven = false;

    public TftpEngine(Object owner, Object listener) throws CryptoException {
        super(owner, listener);

        if (owner instanceof TftpClient) {
            // Events are forwarded only when the owner is a TftpClient.
            client = (TftpClient)owner;
        }
    }

    public void setGuiAvailable(boolean available) {
        guiAvailable = available;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) throws CryptoException {
        this.data = data;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) throws CryptoException {
        this.buffer = buffer;
    }

    public String getFileName() {
        return getRemoteFile();
    }

    public void setFileName(String fileName) throws CryptoException {
        setRemoteFile(fileName);
    }

    public String getRemotePath() {
        return getRemoteFile();
    }

    public void setLocalPath(String path) throws CryptoException {
        setLocalFile(path);

        // A non-empty local file takes over from any given streams. An empty path leaves the
        // stream flags as they are.
        if (getLocalFile().length() != 0) {
            inputGiven = false;
            outputGiven = false;
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) throws CryptoException {
        // Null or blank counts as empty, which leaves a received file's permissions as created.
        mode = mode != null ? mode.trim() : "";

        // Accepts up to four octal digits, such as "644" or "0755". Anything else throws 132 and
        // keeps the old mode.
        if (!mode.matches("[0-7]{0,4}")) {
            throw new CryptoException(132, "Invalid mode: " + mode);
        }

        this.mode = mode;
    }

    /**
     * Seconds a transfer may go without a packet from the server; 0 waits without limit.
     */
    public void setTimeout(int seconds) {
        timeout = seconds;
        // Also passed to the transfer as its idle timeout.
        setIdleTimeout(seconds);
    }

    public int getTimeout() {
        return timeout;
    }

    /** The server port the requests go to. */
    public int getPort() {
        return super.getTimeout();
    }

    public void setBinaryMode(boolean binary) throws CryptoException {
        // Binary maps to transfer mode 0 and text to 1.
        setTransferMode(binary ? 0 : 1);
    }

    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /** Gets or sets a setting given as "Name" or "Name=value". */
    public String getRemoteInfo(String setting) throws CryptoException {
        return processOption(new ArchiveOption(setting));
    }

    public void setInputStream(InputStream stream) throws CryptoException {
        // Tracked so put and get know whether to use the caller's stream or memory.
        inputGiven = stream != null;
        super.setInputStream(stream);
    }

    public void setOutputStream(OutputStream stream) throws CryptoException {
        outputGiven = stream != null;
        super.setOutputStream(stream);
    }

    public void put() throws CryptoException {
        // Memory is used only when neither a local file nor a stream is set. Null data sends zero
        // bytes.
        boolean fromMemory = getLocalFile().length() == 0 && !inputGiven;

        if (fromMemory) {
            super.setInputStream(new ByteArrayInputStream(data != null ? data : Constants.EMPTY_BYTES));
        }

        try {
            openSocket();
        }
        finally {
            if (fromMemory) {
                // Clears the memory stream even when the transfer fails, so the next call does not
                // reuse it.
                super.setInputStream(null);
            }
        }
    }

    public void get() throws CryptoException {
        boolean toMemory = getLocalFile().length() == 0 && !outputGiven;
        ByteArrayOutputStream received = new ByteArrayOutputStream();

        if (toMemory) {
            super.setOutputStream(received);
        }

        try {
            open();
        }
        finally {
            if (toMemory) {
                super.setOutputStream(null);
                // Replaced even when open throws, holding whatever arrived before the failure.
                buffer = received.toByteArray();
            }
        }

        // The mode goes only on a local file and only after open returns; an exception from open
        // skips it.
        if (!toMemory && getLocalFile().length() != 0 && mode.length() != 0) {
            applyMode(new File(getLocalFile()));
        }
    }

    public void abort() throws CryptoException {
        startTransfer(0);
    }

    private void applyMode(File file) throws CryptoException {
        // "644" parses as 420, binary 110100100, which gives owner read and write, group read and
        // others read.
        int bits = Integer.parseInt(mode, 8);
        // values() lists owner, group and others, each as read, write, execute: bit 8 down to 0.
        PosixFilePermission[] all = PosixFilePermission.values();
        Set permissions = new HashSet();

        for (int i = 0; i < 9; i++) {
            // 256 >> i walks from bit 8 down to bit 0 in step with values(): i = 0 is owner read,
            // i = 8 is others execute.
            if ((bits & (256 >> i)) != 0) {
                permissions.add(all[i]);
            }
        }

        try {
            // A failure to set permissions becomes error 128; a file system without POSIX
            // permissions is ignored.
            Files.setPosixFilePermissions(file.toPath(), permissions);
        }
        catch (UnsupportedOperationException e) {
            // The file system has no POSIX permissions.
        }
        catch (IOException e) {
            throw new CryptoException(128, "Cannot set the mode of the local file: "
                    + CryptoException.describe(e));
        }
    }

    public void notifyStart(int operation) {
        super.notifyStart(operation);

        // The base class hears each event before the client.
        if (client != null) {
            client.onStart(operation);
        }
    }

    public void notifyProgress(int operation, int transferredBytes,
            int percentComplete, byte[] transferredBytesData) {
        super.notifyProgress(operation, transferredBytes, percentComplete, transferredBytesData);

        if (client != null) {
            // The client gets only the percentage.
            client.onProgress(percentComplete);
        }
    }

    public void onError(int error, String description) {
        super.onError(error, description);

        if (client != null) {
            client.onError(error, description);
        }
    }
}
