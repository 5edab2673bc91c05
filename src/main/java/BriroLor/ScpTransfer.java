/*
 * Moves one file between a local path and a remote path by running rcp through a child process's
 * standard streams. Each action (1 download, 2 upload) is claimed under stateLock, sends the rcp
 * command and header exchange, and always goes through the finally block, which closes any open
 * file, marks the object idle and rethrows a pending error. During a download, forwardFlush writes
 * incoming data into the local file until the announced size is used up, while forwardWrite
 * collects all output as reply text. Events reach a listener only if a ProgressListener2 was
 * supplied.
 */
package BriroLor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * RCP transfer client for uploading and downloading a single file.
 */
public class ScpTransfer extends StdioProcess {
    /**
     * Sent as the file mode in the "C" header line on upload.
     */
    private String mode = "0600";
    /**
     * -1 means incoming data is reply text and goes to the superclass. Any other value counts the
     * file bytes still to be written to localOut.
     */
    private int remainingBytes = 0;
    private String remotePath = "";
    /**
     * Cleared at the start of each action. Its text appears in the download error when the reply
     * does not start with NUL.
     */
    private ByteUtils2 replyBuffer = new ByteUtils2();
    private FileOutputStream localOut = null;
    private int protocol = 0;
    /**
     * 0 when idle, otherwise the number of the running action. It is set and cleared only while
     * holding stateLock.
     */
    private int action = 0;
    private ProgressListener2 listener = null;

    /**
     * Any object that is not a ProgressListener2, including null, leaves listener null, so the
     * forward methods send nothing.
     */
    public ScpTransfer(Object listener, Object sysInfo) {
        super(sysInfo);
        if (listener instanceof ProgressListener2) {
            this.listener = (ProgressListener2)listener;
        }
    }

    /**
     * Downloads the remote file into the local file.
     */
    public void bindServerSocket() throws CryptoException {
        execute(1);
    }

    /**
     * Uploads the local file to the remote file.
     */
    public void startUpload() throws CryptoException {
        execute(2);
    }

    /**
     * @return The file mode sent in the upload header.
     */
    public String getMode() {
        return mode;
    }

    /**
     * @param value The file mode sent in the upload header; null means empty.
     */
    public void setMode(String value) throws CryptoException {
        mode = (value == null) ? "" : value;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String value) throws CryptoException {
        remotePath = (value == null) ? "" : value;
    }

    public String getLocalPath() {
        return getWorkingDir();
    }

    public void setLocalPath(String value) {
        setWorkingDir(value);
    }

    public String getResponse() {
        return getEnvironment();
    }

    public void sendCommand(String value) {
        setEnvironment(value);
    }

    public int getProtocol() {
        return protocol;
    }

    /**
     * Selects the protocol; only 0 and 1 are accepted.
     */
    public void createServerSocket(int value) throws CryptoException {
        // Any other value throws code 202 before protocol is assigned, so the old value stays.
        switch (value) {
        case 0:
            setProtocolFlags(512);
            break;
        case 1:
            setProtocolFlags(514);
            break;
        default:
            throw new CryptoException(202, "Invalid protocol.");
        }
        protocol = value;
    }

    /**
     * @return true if no action is running.
     */
    public boolean isIdle() {
        return action == 0;
    }

    /**
     * Runs an action: 0 waits for the current one, 1 downloads, 2 uploads.
     */
    public void execute(int action) throws CryptoException {
        runAction(action);
    }

    private void runAction(final int action) throws CryptoException {
        // Action 0 starts nothing and only waits through awaitIdle.
        if (action == 0) {
            awaitIdle();
            return;
        }
        // validate
        synchronized (stateLock) {
            // Testing and setting action in one synchronized block keeps two callers from starting
            // at once; the second one gets code 305.
            if (this.action != 0) {
                throw new CryptoException(305,
                        "Busy performing current action.");
            }
            prepareAction();
            this.action = action;
        }
        try {
            // These checks run after the action is claimed, so a failure here still reaches the
            // finally block that releases it.
            if (getLocalFileName().length() == 0) {
                throw new CryptoException(
                        306,
                        "A valid local file is required for this operation.");
            }
            if (remotePath.length() == 0) {
                throw new CryptoException(
                        307,
                        "A valid remote file is required for this operation.");
            }
            replyBuffer.reset();
            // build command
            String command = "";
            setLineEnd("\n");
            remainingBytes = -1; // buffer, don't save
            switch (action) {
            case 2:
                // The remote path is shell-quoted because it goes into a command line. -t makes
                // the remote side receive and -f makes it send.
                command = "rcp -t "
                        + quoteShellArg(remotePath);
                runCommand(command, false);
                File theFile = new File(localFilePath);
                if (theFile == null) {
                    throw new CryptoException(
                            305,
                            "Could not open file \"" + localFilePath
                                    + "\".");
                }
                // The line end becomes the NUL byte before the header goes out. Any non-empty
                // lastReply after the header counts as a protocol error (311).
                setLineEnd(StdioProcess.NUL_BYTE);
                // Upload header: "C", the mode, the local file length in bytes and the remote
                // file name, ended by a newline. For a 1024-byte file it reads "C<mode> 1024 <name>".
                sendCommand("C" + mode + " "
                        + theFile.length() + " "
                        + remotePath.substring(remotePath.lastIndexOf('/') + 1) + "\n");
                if (lastReply.length() > 0) {
                    throw new CryptoException(311,
                            "RCP protocol error. " + lastReply
                                    + ".");
                }
                sendFile(localFilePath, 2, 1, false);
                complete(false);
                break;
            case 1:
                command = "rcp -f "
                        + quoteShellArg(remotePath);
                runCommand(command, false);
                // A NUL acknowledges the server. A reply starting with "D" is acknowledged once
                // more so that the next reply can be the "C" header.
                sendCommand(StdioProcess.NUL_BYTE);
                if (lastReply.startsWith("D")) {
                    sendCommand(StdioProcess.NUL_BYTE);
                }
                // The message shows lastReply if it starts with NUL, and the buffered reply text
                // otherwise.
                if (!lastReply.startsWith("C")) {
                    throw new CryptoException(
                            311,
                            "RCP protocol error. "
                                    + (lastReply
                                            .startsWith("\0") ? lastReply
                                            : replyBuffer
                                                    .getText()));
                }
                // The size is the text between the first and second spaces. For "C0644 1024 name",
                // index1 is 6, index2 is 10 and remainingBytes becomes 1024. Without a second
                // space index2 is -1, substring throws, and the reply is reported as invalid.
                int index1 = lastReply.indexOf(' ') + 1;
                int index2 = lastReply.indexOf(' ', index1);
                try {
                    remainingBytes = Integer.parseInt((lastReply
                            .substring(index1, index2)));
                } catch (Exception ex) {
                    throw new CryptoException(311,
                            "RCP protocol error. Invalid server response");
                }
                try {
                    localOut = new FileOutputStream(getLocalFileName());
                } catch (IOException ex) {
                    // A failure to open the local file is thrown, so the download does not
                    // start; later output is again taken as reply text.
                    remainingBytes = -1;
                    throw new CryptoException(
                            304,
                            "Cannot write to file \"" + getLocalFileName()
                                    + "\".");
                }
                // With remainingBytes now holding the file size, data that arrives once receiving
                // starts is written to localOut by forwardFlush instead of being buffered.
                setLineEnd("");
                setLocalPath(StdioProcess.NUL_BYTE);
                setReceiving(true);
                beginReceive();
            }
        } catch (CryptoException e) {
            // Errors thrown above are recorded here instead of propagating. The finally block
            // rethrows pendingError after cleanup.
            recordError(e);
        } finally {
            // Non-empty errorText at the end of any action is also recorded as a 311 error.
            if (errorText.length() > 0) {
                recordError(new CryptoException(311,
                        "RCP protocol error. " + errorText + "."));
            }
            synchronized (stateLock) {
                // Close the file.
                if (localOut != null) {
                    try {
                        localOut.close();
                    } catch (IOException ioex) {
                        recordError(new CryptoException(
                                304,
                                "Cannot write to local file."));
                    }
                }
                // pendingError is read before shutdown and the reset of action, so the error is
                // thrown only after the object is idle again.
                CryptoException eRecord = pendingError;
                shutdown(false, false);
                this.action = 0;
                actionDone();
                // If there was an error, pass it on.
                if (eRecord != null) {
                    throw eRecord;
                }
            }
        }
    }

    /**
     * Wraps the value in single quotes and turns each quote inside it into '\'' (close, escaped
     * quote, reopen). For example, a'b becomes 'a'\''b'.
     */
    private static String quoteShellArg(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public void forwardInfo(int code, String message) {
        if (listener != null) {
            listener.onMessage(code, message);
        }
    }

    /**
     * The extra argument is not passed on.
     */
    public void forwardEvent(String file, int size, String info, String extra) {
        if (listener != null) {
            listener.onRecord(file, size, info);
        }
    }

    public void forwardLog(int errorCode, String description) {
        if (listener != null) {
            listener.onError(errorCode, description);
        }
    }

    /**
     * Writes at most remainingBytes of each chunk, so bytes past the announced size are dropped.
     * With 10 bytes left and a 16-byte chunk, 10 are written, remainingBytes becomes -6 and the
     * transfer is completed. A write failure records code 304 and shuts down, ignoring any error
     * from shutdown.
     */
    public void forwardFlush(byte[] data, boolean last) {
        if (remainingBytes == -1) {
            super.forwardFlush(data, last);
            return;
        }
        try {
            localOut.write(data, 0, Math.min(data.length, remainingBytes));
        } catch (IOException ex) {
            recordError(new CryptoException(
                    304,
                    "Cannot write to file."));
            try {
                shutdown(false, false);
            } catch (CryptoException ex1) {
            }
            return;
        }
        remainingBytes -= data.length;
        if (remainingBytes <= 0) {
            try {
                setLocalPath(StdioProcess.NUL_BYTE);
            } catch (CryptoException ex) {
            }
            try {
                complete(false);
            } catch (CryptoException ex) {
            }
        }
    }

    /**
     * Every chunk is appended, whatever remainingBytes holds.
     */
    public void forwardWrite(byte[] data, boolean last) {
        replyBuffer.append(data);
    }
}
