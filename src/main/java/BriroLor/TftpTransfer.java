/*
 * Runs one TFTP file transfer at a time over a datagram connection: action 1 requests a file from
 * the server and writes the received blocks to a local file or stream, and action 2 reads a local
 * file or stream and sends it in 512-byte blocks. The calling thread drives the exchange through
 * sendRequest, sendAck and sendPacket, which send from sendBuffer and wait on the shared lock,
 * while deliver takes incoming datagrams, filters them by address, port and block number, fills
 * recvBuffer and wakes the waiter. The state field marks the running action, 0 meaning idle, and
 * events go to the owner when it is a TransferListener.
 */
package BriroLor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TftpTransfer extends DatagramConnection {

    /**
     * 0 when idle, otherwise the action being run; set and cleared under lock.
     */
    private int state = 0;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    private boolean closeStreamAfterTransfer = true;

    /**
     * Holds one packet: a 4-byte header of opcode and block number plus up to 512 data bytes.
     */
    private byte[] recvBuffer = new byte[516];

    private byte[] sendBuffer = new byte[516];

    private int sendLength = 0;

    private int recvLength = 0;

    /**
     * Server port adopted from the first accepted reply of a transfer; 0 means none yet.
     */
    private int pendingTid = 0;

    private TransferListener listener = null;

    private String localFile = "";

    private String remoteFile = "";

    private int retries = 3;

    /**
     * Set as the remote port when a transfer starts; 69 unless changed.
     */
    private int timeout = 69;

    /**
     * Seconds sendPacket waits for a reply before resending the packet.
     */
    private int timeoutSeconds = 5;

    /**
     * Set by deliver when a matching reply arrives and cleared by sendPacket before each send.
     */
    private boolean ackReceived = false;

    /**
     * Opcode of the last accepted reply, read after each send to check the server's answer.
     */
    private int opcode = 0;

    /**
     * Block expected in the next reply: deliver accepts a packet only when its block field equals
     * this value, error packets excepted.
     */
    private int blockNumber = 0;

    /**
     * 1 selects netascii in requests; any other value selects octet.
     */
    private int transferMode = 0;

    public TftpTransfer(Object owner, Object listener)
            throws CryptoException {

        super(owner, listener);

        // Only an owner that implements TransferListener receives events; the listener argument
        // goes only to the superclass.
        if (owner instanceof TransferListener) {
            this.listener = (TransferListener)owner;
        }

        // A transfer that gets no server packet for 60 seconds fails unless this is changed.
        setIdleTimeout(60);

    }

    /**
     * Starts action 1, the download, and blocks until it ends; openSocket below starts action 2,
     * the upload.
     */
    public void open() throws CryptoException {
        startTransfer(1);
    }

    public void openSocket() throws CryptoException {
        startTransfer(2);
    }

    public void setOutputStream(OutputStream stream)
            throws CryptoException {
        this.outputStream = stream;

        // A stream replaces the local file name; setLocalFile in turn clears both streams, so only
        // one source or target is active.
        if (stream != null) {
            localFile = "";
        }
    }

    public void setInputStream(InputStream stream)
            throws CryptoException {
        this.inputStream = stream;

        if (stream != null) {
            localFile = "";
        }
    }

    protected String processOption(ArchiveOption op)
            throws CryptoException {

        // Sets or reports whether caller-supplied streams are closed when a transfer ends; setting
        // returns an empty string.
        if (op.matches("CloseStreamAfterTransfer")) {
            if (!op.isQuery()) {
                closeStreamAfterTransfer = op.getBoolean();
                return "";
            }

            return String.valueOf(closeStreamAfterTransfer);
        }

        if (op.matches("TransferMode")) {

            if (op.isQuery()) {
                return String.valueOf(getTransferMode());
            }

            setTransferMode(op.getInt());
            return "";
        }

        return super.processOption(op);
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = StringUtil.normalize(localFile);

        if (this.localFile.length() != 0) {
            outputStream = null;
            inputStream  = null;
        }
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile != null ? remoteFile : "";
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setHost(String host) throws CryptoException {
        setRemoteHost(host);
    }

    public String getHost() {
        return getRemoteHost();
    }

    public void setRetries(int retries) {
        // Negative counts become 0, which makes sendPacket fail with Timeout unless the reply is
        // already in.
        this.retries = retries > 0 ? retries : 0;
    }

    public int getRetries() {
        return retries;
    }

    public void setTimeoutSeconds(int timeout) {
        this.timeoutSeconds = timeout;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    public boolean isIdle() {
        return state == 0;
    }

    /**
     * Set by cancelTransfer, checked after each wait in waitMillis, and cleared by beginTransfer.
     */
    private boolean cancelled = false;

    private int idleTimeout = 0;

    /**
     * Time in milliseconds of the transfer start or the last accepted packet, used by the idle
     * check.
     */
    private long lastActivity = 0;

    /**
     * Numeric address of the remote host, compared by deliver with each sender's address.
     */
    private String remoteAddress = "";

    /**
     * Turns a host name into its numeric address string; an unknown host becomes a
     * CryptoException.
     */
    private static String resolve(String host) throws CryptoException {
        try {
            return java.net.InetAddress.getByName(host).getHostAddress();
        }
        catch (java.net.UnknownHostException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Seconds a transfer may go without a packet from the server; 0 waits without limit.
     */
    public void setIdleTimeout(int seconds) {
        idleTimeout = seconds;
    }

    void beginTransfer() {
        cancelled = false;
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Makes the running transfer's next wait throw, so it ends and closes its socket.
     */
    void cancelTransfer() {
        synchronized (lock) {
            if (state != 0) {
                cancelled = true;
                notifyWaiters();
            }
        }
    }

    void notifyWaiters() {
        SyncUtil.wakeAll(lock);
    }

    /**
     * Both checks run after every wait, so a cancel or an idle timeout ends the transfer at its
     * next wait. With idleTimeout 60 and the last packet 61 seconds ago, the wait throws Timeout.
     */
    void waitMillis(int millis) throws CryptoException {
        SyncUtil.waitOn(lock, millis);

        if (cancelled) {
            throw new CryptoException(131, "Transfer aborted.");
        }

        if (idleTimeout > 0
                && System.currentTimeMillis() - lastActivity > idleTimeout * 1000L) {
            throw new CryptoException(201, "Timeout.");
        }
    }

    public void startTransfer(int action) throws CryptoException {

        performOperation(action);

    }

    private void performOperation(int action) throws CryptoException {

        // Action 0 is a cancel request and skips the busy check.
        if (action == 0) {
            cancelTransfer();
            return;
        }

        synchronized (lock) {
            // A second transfer while one runs is refused rather than queued.
            if (state != 0) {
                throw new CryptoException(130,
                       "Busy performing current action.");
            }

            beginTransfer();
            state = action;
        }

        OutputStream os = null;
        InputStream  is = null;

        try {
            if (action != 0) {
                setLocalPort(0);
                setRemotePort(timeout);
                setActive(true);
                // Replies carry the server's address, which a host name given here is not.
                remoteAddress = resolve(getRemoteHost());
            }

            switch (action) {

                case 1:

                    if (outputStream == null) {

                        if (localFile.length() == 0) {
                           throw new CryptoException(126,
                                "A valid local file must be provided for put operations.");
                        }

                        try {
                            os = new FileOutputStream(localFile);
                        } catch (IOException e) {
                            throw new CryptoException(127,
                                "Cannot open local file: " + CryptoException.describe(e));
                        }

                    }
                    else {
                        os = outputStream;
                    }

                    // The first DATA reply must carry block 1, and its sender's port becomes the
                    // transfer port.
                    pendingTid = 0;
                    blockNumber = 1;

                    sendRequest((byte) 1);

                    if (opcode != 3) { //OP_DATA
                        throw new CryptoException(123,
                                                  "Wrong response from server.");
                    }

                    synchronized (lock) {
                        notifyStart(1);
                    }

                    while (true) {

                        // Each DATA packet carries a 4-byte header, so a 516-byte packet holds 512
                        // data bytes.
                        int dataLength = recvLength - 4;

                        byte[] buf;

                        if (os != null) {

                            try {
                                os.write(recvBuffer, 4, dataLength);
                            } catch (IOException e) {
                                throw new CryptoException(128,
                                    "Cannot write to local file: " + CryptoException.describe(e));
                            }

                            buf = Constants.EMPTY_BYTES;
                        }
                        else {
                            buf = new byte[dataLength];
                            System.arraycopy(recvBuffer, 4, buf, 0, buf.length);
                        }


                        synchronized (lock) {

                            // Bytes received so far: block 3 with 100 bytes gives 2 * 512 + 100 =
                            // 1124; the percent is passed as 100.
                            notifyProgress(
                                1,
                                (blockNumber - 1) * 512 + dataLength,
                                100,
                                buf);

                        }

                        //The last block could have a 0 length...
                        if (dataLength < 512) {

                            // A short block ends the download; the final ACK is sent without
                            // waiting for a reply.
                            sendAck(false);

                            break;
                        }

                        // Acknowledges this block, advances blockNumber and waits for the next
                        // DATA block.
                        sendAck(true);

                        // Reached only for non-ERROR replies, since sendAck already turns an ERROR
                        // packet into an exception.
                        if (opcode != 3) { //OP_DATA
                            throw new CryptoException(123,
                                                      "Wrong response from server.");
                        }

                    };

                    synchronized (lock) {
                        notifyComplete(1);
                    }

                    break;


                case 2:

                    long length = 0;

                    if (inputStream == null) {


                        if (localFile.length() == 0) {
                           throw new CryptoException(126,
                                "A valid local file must be provided for put operations.");
                        }

                        try {
                            is = new FileInputStream(localFile);
                        } catch (IOException e) {
                            throw new CryptoException(127,
                                "Cannot open local file: " + CryptoException.describe(e));
                        }
                    }
                    else {
                        is = inputStream;
                    }

                    try {
                        // If available() throws, length stays 0 and every block reports 100
                        // percent.
                        length = is.available();
                    }
                    catch (Exception et) { /**/ }

                    pendingTid = 0;
                    // Block 0 lets deliver accept the server's ACK 0 to the write request.
                    blockNumber = 0;

                    sendRequest((byte) 2);

                    // The write request must be answered with an ACK for block 0.
                    if (opcode != 4) {
                        throw new CryptoException(125,
                                                  "Invalid server response.");
                    }

                    int blockNo = (((int)recvBuffer[2]) * 256)
                                             + (int)recvBuffer[3];

                    if (blockNo != 0) {
                        throw new CryptoException(125,
                                                  "Invalid server response.");
                    }

                    synchronized (lock) {
                        notifyStart(0);
                    }

                    sendBuffer[0] = 0;
                    sendBuffer[1] = 3; //OP_DATA


                    // Starting at 512 makes the loop run at least once, so an empty source still
                    // sends one zero-length block.
                    int bytes = 512;
                    blockNumber = 1;

                    while (bytes == 512) {

                        sendBuffer[2] = (byte)(blockNumber / 256);
                        sendBuffer[3] = (byte)(blockNumber % 256);

                        bytes = 0;

                        try {
                            // Fills the block from short reads until 512 bytes or end of stream. A
                            // 1030-byte source sends blocks of 512, 512 and 6 bytes; a 1024-byte
                            // source sends 512, 512 and then an empty block, since only a short
                            // block ends the upload.
                            while (bytes != 512) {

                                int actual = is.read(sendBuffer, 4 + bytes, 512 - bytes);

                                if (actual == -1) {
                                    break;
                                }

                                bytes += actual;

                            }
                        }
                        catch (IOException e) {
                            throw new CryptoException(129,
                                "Cannot read from local file: "
                                    + CryptoException.describe(e));
                        }

                        sendLength = 4 + bytes;

                        sendPacket(true);

                        if (opcode != 4) { //OP_ACK
                            throw new CryptoException(125,
                                                      "Invalid server response.");
                        }


                        byte[] buf = new byte[bytes];
                        System.arraycopy(sendBuffer, 4, buf, 0, buf.length);

                        synchronized (lock) {

                            // Block 2 holding 512 bytes of a 2048-byte source gives 1024 sent and
                            // 50 percent.
                            long sent = (blockNumber - 1) * 512 + bytes;

                            notifyProgress(
                                0,
                                (int)sent,
                                length == 0 ? 100 : (int)(100 * sent / length),
                                buf);

                            // Each block ends with a 1 ms wait, which also lets a cancel or idle
                            // timeout stop the upload.
                            waitMillis(1);
                        }


                        blockNumber++;

                    }

                    synchronized (lock) {
                        notifyComplete(0);
                    }

                    break;

            }
        }
        finally {

            // A close failure on the output is held and thrown only after the connection is
            // deactivated and state is reset, so the object returns to idle either way.
            CryptoException closeError = null;

            // Files opened here are always closed; caller streams only when
            // closeStreamAfterTransfer is true.
            if (outputStream == null || closeStreamAfterTransfer) {

                if (os != null) {

                    try {
                        os.close();
                    }
                    catch (IOException e) {
                        closeError = new CryptoException(128,
                           "Cannot write to local file: "
                                + CryptoException.describe(e));
                    }
                }
            }

            // Close failures on the input are ignored.
            if (inputStream == null || closeStreamAfterTransfer) {

                if (is != null) {

                    try {
                        is.close();
                    }
                    catch (IOException e) { /* ignore */ }
                }
            }


            setActive(false);

            synchronized (lock) {
                state = 0;

                // Wakes any thread waiting on the lock now that the transfer has ended.
                notifyWaiters();
            }

            if (closeError != null) {
                throw closeError;
            }

        }

    }

    /**
     * Builds opcode, file name, zero byte, mode name, zero byte, then sends and waits. Remote file
     * a.txt in octet mode gives 2 + 5 + 1 + 5 + 1 = 14 bytes.
     */
    void sendRequest(byte requestOpcode)
            throws CryptoException {

        sendLength = 0;

        sendBuffer[sendLength++] = 0;
        sendBuffer[sendLength++] = requestOpcode;

        byte[] buf = StringUtil.toBytes(remoteFile);

        System.arraycopy(buf, 0, sendBuffer, sendLength, buf.length);
        sendLength += buf.length;

        sendBuffer[sendLength++] = 0; //eos

        String mode = getTransferMode() == 1 ? "netascii" : "octet";

        buf = StringUtil.toBytes(mode);

        System.arraycopy(buf, 0, sendBuffer, sendLength, buf.length);
        sendLength += buf.length;

        sendBuffer[sendLength++] = 0; //eos

        sendPacket(true);

        // Reports the error number from bytes 2 and 3 and the message text from byte 4 on, without
        // its closing zero byte.
        if (opcode == 5) { //OP_ERROR
            int num = StringUtil.readInt(recvBuffer, 2, 2);

            throw new CryptoException(124, "Server error."
                                        + " [" + num + "] "
                                        + StringUtil.bytesToString(recvBuffer,
                                           4, recvLength - 4 - 1) + ".");
        }

    }

    /**
     * Acknowledges the current block and advances blockNumber, so deliver then accepts only the
     * next block: after block 5 this sends ACK 5 and expects block 6.
     */
    void sendAck(boolean waitForReply)
            throws CryptoException {

        sendLength = 0;

        sendBuffer[sendLength++] = 0;
        sendBuffer[sendLength++] = 4; //OP_ACK

        sendBuffer[sendLength++] = (byte)(blockNumber / 256);
        sendBuffer[sendLength++] = (byte)(blockNumber % 256);

        blockNumber++;


        sendPacket(waitForReply);

        if (!waitForReply) {
            return;
        }

        if (opcode == 5) { //OP_ERROR
            int num = StringUtil.readInt(recvBuffer, 2, 2);

            throw new CryptoException(124, "Server error."
                                        + " [" + num + "] "
                                        + StringUtil.bytesToString(recvBuffer,
                                           4, recvLength - 4) + ".");
        }

    }

    /**
     * Sends sendBuffer and, when a reply is wanted, waits in slices of timeoutSeconds, resending
     * after each expired slice and counting down retries. With 3 retries and 5 seconds the packet
     * goes out up to four times, and Timeout is thrown about 15 seconds after the first send if
     * nothing arrives.
     */
    void sendPacket(boolean reply)
            throws CryptoException {

        try {

            int retry = retries;

            // Reset before sending, so the wait below ends only on a reply accepted after this
            // point.
            ackReceived = false;

            //Make sure to restore to false, if multiple exitpoints.
            sendRange(this.sendBuffer, 0, this.sendLength);

            setRebindAllowed(true);

            // A reply already delivered during the send still gets one short wait, which also runs
            // the cancel and idle checks.
            if (ackReceived) {
                waitMillis(1);
            }

            if (!reply) {
                return;
            }

            long time = System.currentTimeMillis() + timeoutSeconds * 1000;

            while ((!ackReceived) && (retry > 0)) {

                this.notifyWaiters();

                synchronized (lock) {
                    waitMillis(timeoutSeconds * 1000 + 1);
                }

                if (System.currentTimeMillis() >= time) {

                    sendRange(this.sendBuffer, 0, this.sendLength);

                    time = System.currentTimeMillis() + timeoutSeconds * 1000;

                    retry--;
                }
            }

            if (!ackReceived) {

                throw new CryptoException(201,
                                          "Timeout.");

            }

        }
        finally {
            // Rebinding is allowed only while this send and wait runs; deliver also turns it off
            // once a reply is accepted.
            setRebindAllowed(false);
        }

    }

    public void deliver(byte[] data, String hostNameOrAddress, int port) {
        // Only packets from the remote host count; the first reply fixes the port.
        if (!hostNameOrAddress.equals(remoteAddress)) {
            return;
        }

        // Larger than one 4-byte header plus 512 data bytes.
        if (data.length > 516) {
            onError(122, "Packet too large.");
            return;
        }

        if (pendingTid != port) {

            // Once a port is fixed, packets from any other port are dropped without an error.
            if (pendingTid != 0) {
                return;
            }

            pendingTid = port;

            try {
                setRemotePort(pendingTid);
            }
            catch (CryptoException e) {
                // ignored
            }
        }

        //Tid match!
        lastActivity = System.currentTimeMillis();

        // Copying into a full-size array lets a short datagram be read for opcode and block
        // number, with missing bytes as zero.
        byte[] packet = new byte[516];
        System.arraycopy(data, 0, packet, 0, data.length);

        int packetOpcode = StringUtil.readInt(packet, 0, 2);

        // An ERROR packet is accepted whatever its block field, so a server error reaches the
        // waiting sender.
        boolean accepted = packetOpcode == 5; //OP_ERROR

        if (!accepted) {
            accepted = blockNumber == StringUtil.readInt(packet, 2, 2);
        }

        if (accepted) {
            recvLength = data.length;
            System.arraycopy(data, 0, recvBuffer, 0, recvLength);
            opcode = packetOpcode;
            // Set before waking the waiters, so the loop in sendPacket sees the reply when it
            // resumes.
            ackReceived = true;
            setRebindAllowed(false);
            SyncUtil.wakeAll(lock);
        }

    }

    /**
     * The event hooks forward to the TransferListener owner when there is one and do nothing
     * otherwise.
     */
    public void notifyStart(int operation) {
        if (listener != null) {
            listener.onStart(operation);
        }
    }

    public void notifyProgress(int operation,
            int transferredBytes,
            int percentComplete, byte[] transferredBytesData) {

        if (listener != null) {
            listener.onChunk(operation, transferredBytes,
                    percentComplete, transferredBytesData);
        }
    }

    public void notifyComplete(int operation) {
        if (listener != null) {
            listener.onEnd(operation);
        }
    }

    public void onError(int error, String description) {
        if (listener != null) {
            listener.onErrorEvent(error, description);
        }
    }

}
