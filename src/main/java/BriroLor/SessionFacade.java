/*
 * Exposes a ClientCore through ClientApi and turns each CryptoException that the core throws into
 * an AgentRuntimeException, so callers never handle checked errors. The constructor passes the
 * facade itself to the core twice and applies empty defaults. Port, user, password, directory,
 * timeout and key path are read from or written to the core's settings object, and the other
 * properties go to the core directly. The on* callbacks forward to the listener only while one is
 * set.
 */
package BriroLor;

import java.beans.Beans;

/**
 * Wraps a client, turning its checked errors into runtime exceptions and
 * forwarding its events to an optional listener.
 */
public class SessionFacade implements ClientApi {
    /**
     * Created once in the constructor and used by every property and action method.
     */
    private ClientCore client = null;
    /**
     * May be null. setListener can replace it at any time, and each callback reads it anew.
     */
    private ErrorListener listener = null;

    /**
     * Creates an instance without a listener.
     */
    public SessionFacade() {
        // Delegates with a null listener, so events are dropped until setListener is called.
        this(null);
    }
    
    /**
     * Creates an instance that forwards events to the given listener.
     * 
     * @param listener
     *            A listener object to receive client events, may be null.
     */
    public SessionFacade(ErrorListener listener) {
        this.listener = listener;
        // Defaults are applied while initializing is true, and it is set back to false after the
        // try block even if a setter threw. A CryptoException from these setters is swallowed, so
        // construction does not fail for that reason, but the defaults after the failing setter
        // are skipped.
        try {
            client = new ClientCore(this, this);
            client.initializing = true;
            // Beans.isGuiAvailable reports whether the JavaBeans runtime treats the environment as
            // having a GUI.
            client.setGuiAvailable(Beans.isGuiAvailable());
            client.setHost("");
            client.setFileName("");
            client.setMode("");
            client.setStatus("");
            // The buffer size starts at 60, and the string properties start empty.
            client.setBufferSize(60);
        } catch (CryptoException e) {
        }
        client.initializing = false;
    }
    
    /**
     * Sets the listener that receives client events.
     */
    public void setListener(ErrorListener errorListener) {
        this.listener = errorListener;
    }

    public String getHost() {
        return client.getHost();
    }

    public void setHost(String value) {
        // Each setter and action here rethrows the checked CryptoException as an
        // AgentRuntimeException built from it; the getters call through without wrapping.
        try {
            client.setHost(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setUser(String value) {
        try {
            client.setUser(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setPassive(boolean value) {
        try {
            client.setPassive(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void connect() {
        try {
            // Each connect passes new, empty firewall settings.
            client.connect(new FirewallSettings());
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getPort() {
        // Port, user, password, timeout and key path are read from the settings object afresh on
        // every call.
        return client.getSettings().getPort();
    }

    public void setPort(int value) {
        try {
            client.getSettings().setPort(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getUser() {
        return client.getSettings().getUser();
    }

    public void setPassword(String value) {
        try {
            client.getSettings().setPassword(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getPassword() {
        return client.getSettings().getPassword();
    }

    public void setDirectory(String value) {
        try {
            client.getSettings().setDirectory(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getTimeout() {
        return client.getSettings().getTimeout();
    }

    public void setTimeout(int value) {
        try {
            client.getSettings().setTimeout(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getKeyPath() {
        return client.getSettings().getKeyPath();
    }

    public void setKeyPath(String value) {
        try {
            client.getSettings().setKeyPath(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isSecure() {
        return client.isSecure();
    }

    public String getServerVersion() {
        return client.getServerVersion();
    }

    public String getLogin() {
        return client.getLogin();
    }

    public void setLogin(String value) {
        try {
            client.setLogin(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getFileName() {
        return client.getFileName();
    }

    public void setFileName(String value) {
        try {
            client.setFileName(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getMode() {
        return client.getMode();
    }

    public void setMode(String value) {
        try {
            client.setMode(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getStatus() {
        return client.getStatus();
    }

    public void setStatus(String value) {
        try {
            client.setStatus(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getRetries() {
        return client.getRetries();
    }

    public void setRetries(int value) {
        try {
            client.setRetries(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getBufferSize() {
        return client.getBufferSize();
    }

    public void setBufferSize(int value) {
        try {
            client.setBufferSize(value);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }
    
    /**
     * Returns the core's encoded form of the file name; failures come out as
     * AgentRuntimeException.
     */
    public String encodeName(String filename) {
        try {
            return client.encodeName(filename);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }
    
    /**
     * Runs the disconnect on the core; a CryptoException comes out as AgentRuntimeException.
     */
    public void disconnect() {
        try {
            client.disconnect();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /**
     * The file and directory actions that follow take no arguments and act on the core's current
     * properties, such as the file name.
     */
    public void listFiles() {
        try {
            client.listFiles();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void makeDirectory() {
        try {
            client.makeDirectory();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void deleteFile() {
        try {
            client.deleteFile();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void renameFile() {
        try {
            client.renameFile();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void removeDirectory() {
        try {
            client.removeDirectory();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /**
     * With no listener the event is dropped and nothing is thrown.
     */
    public void onMessage(String prefix, int type, String message) {
        if (listener != null) {
            listener.onMessage(prefix, type, message);
        }
    }

    public void onStatus(int code, String message) {
        if (listener != null) {
            listener.onStatus(code, message);
        }
    }

    public void onError(int errorCode, String error) {
        if (listener != null) {
            listener.onError(errorCode, error);
        }
    }

    /**
     * The percentage is passed on unchanged.
     */
    public void onProgress(int percent) {
        if (listener != null) {
            listener.onProgress(percent);
        }
    }
}
