/*
 * Exposes a file transfer client whose property and action calls delegate to one TftpEngine built
 * in the constructor, with this object passed as both of its first two arguments. Setters and
 * actions turn the engine's CryptoException into AgentRuntimeException, while getters pass values
 * straight through. The engine reports errors, starts and progress back through onError, onStart
 * and onProgress, which forward to the listener only when one is set.
 */
package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

public class TftpClient implements ClientApi {

	//Constants.
	public static final int
		 CODE_ZERO =	0,
		 CODE_ONE =	1,
		 CODE_TWO =	2,
		 CODE_THREE =	3,
		 CODE_FOUR =	4,
		 CODE_FIVE =	5,
		 CODE_SIX = 6,
		 CODE_SEVEN =	7,
		 CODE_EIGHT =	8,
		 CODE_NINE = 9,
		 CODE_TEN = 10,
		 CODE_ELEVEN = 11;

    /**
     * Assigned only in the constructor; methods dereference it without a null check.
     */
    private TftpEngine engine = null;

    /**
     * May be null, in which case engine events are dropped.
     */
    private Listener listener = null;


    /**
     * Builds a client with no listener; one can be set later with setListener.
     */
    public TftpClient() {

        this(null);
    }

    /**
     * Stores the listener before the engine exists, so events raised while defaults are applied
     * can already reach it.
     */
    public TftpClient(Listener listener) {

        this.listener = listener;

        // A CryptoException raised while the engine is built or the defaults are applied is
        // swallowed rather than passed to the caller.
        try {

            engine = new TftpEngine(this, this);

            engine.initializing = true;

            // Defaults: GUI availability from java.beans.Beans, empty data, buffer, file name,
            // host and local path, zero timeout, text mode and one retry.
            engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.setData(new byte[0]);
            engine.setFileName("");
            engine.setBuffer(new byte[0]);
            engine.setHost("");
            engine.setLocalPath("");
            engine.setTimeout(0);
            engine.setMode("0755");
            engine.setBinaryMode(false);
            engine.setRetries(1);

        }
        catch (CryptoException ce) {
            // ignored
        }

        // Cleared after the try block, whether or not applying the defaults raised an exception,
        // so initializing is true only during setup.
        engine.initializing = false;

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public byte[] getData() {
        return engine.getData();
    }

    /**
     * Passes a copy of the array, so later changes by the caller do not reach the engine; null is
     * passed on as null.
     */
    public void setData(byte[] data) throws CloneNotSupportedException {

        try {
            engine.setData(
                data != null ? data.clone() : null);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    /**
     * Hands the engine whatever StringUtil.copyOf returns for this offset and length.
     */
    public void setDataRange(byte[] data, int offset, int length) {

        try {
            engine.setData(
                StringUtil.copyOf(data, offset, length));
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    /**
     * Encodes the text with the platform default charset; a null text throws NullPointerException.
     */
    public void setDataText(String text) {

        try {
            engine.setData(
                text.getBytes());
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public String getFileName() {
        return engine.getFileName();
    }

    public void setFileName(String fileName) {

        try {
            engine.setFileName(fileName);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public byte[] getBuffer() {
        return engine.getBuffer();
    }

    /**
     * Copies the buffer the same way setData copies data.
     */
    public void setBuffer(byte[] buffer) throws CloneNotSupportedException {

        try {
            engine.setBuffer(
                buffer != null ? buffer.clone() : null);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void setBufferRange(byte[] buffer, int offset, int length) {

        try {
            engine.setBuffer(
                StringUtil.copyOf(buffer, offset, length));
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void setBufferText(String text) {

        try {
            engine.setBuffer(
                text.getBytes());
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public String getHost() {
        return engine.getHost();
    }

    public void setHost(String host) {

        try {
            engine.setHost(host);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public int getPort() {
        return engine.getPort();
    }

    public String getMode() {
        return engine.getMode();
    }

    public void setLocalPath(String path){

        try {
            engine.setLocalPath(path);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void setMode(String mode) {

        try {
            engine.setMode(mode);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public int getTimeout() {
        return engine.getTimeout();
    }

    /**
     * Looks up one named piece of remote information from the engine.
     */
    public String getRemoteInfo(String kind) {

        try {
            return engine.getRemoteInfo(kind);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public String getRemotePath() {
        return engine.getRemotePath();
    }

    public void put() {

        try {
            engine.put();
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void abort() {

        try {
            engine.abort();
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void get() {

        try {
            engine.get();
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    /**
     * The stream object is handed to the engine as is, not copied.
     */
    public void setInputStream(InputStream inputStream){

        try {
            engine.setInputStream(inputStream);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void setOutputStream(OutputStream outputStream) {

        try {
            engine.setOutputStream(outputStream);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void onError(int code, String description) {
        if (listener != null) {
            listener.onError(code, description);
        }
    }

    public void onStart(int operation) {
        if (listener != null) {
            listener.onStart(operation);
        }
    }

    public void onProgress(int percent) {
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    public boolean isIdle() {
        return engine.isIdle();
    }

    public void setBinaryMode(boolean binary) {

        try {
            engine.setBinaryMode(binary);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public int getBlockSize() {
        return engine.getBlockSize();
    }

    /**
     * The value is passed on unchecked; any range rule belongs to the engine.
     */
    public void setRetries(int retries) {

        try {
            engine.setRetries(retries);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

    public void setTimeout(int timeout) {

        try {
            engine.setTimeout(timeout);
        }
        catch (CryptoException ce) {
            throw new AgentRuntimeException(ce);
        }

    }

}
