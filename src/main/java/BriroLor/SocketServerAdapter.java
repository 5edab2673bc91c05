/*
 * Exposes a BaseConnection as a plain bean: the adapter creates the connection with itself as both
 * constructor arguments, forwards each property and action to it, and rethrows its checked
 * CryptoException as the unchecked AgentRuntimeException. Through ResponseWriter the same
 * connection reports back, and each callback is passed on to the optional EventHandler2 listener,
 * or dropped when none is set.
 */
package BriroLor;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

public class SocketServerAdapter implements ResponseWriter {

  private BaseConnection engine = null;
  /**
   * May be null or replaced at any time with setListener; every callback checks it first.
   */
  private EventHandler2 listener = null;

  public SocketServerAdapter() {
    this(null);
  }

  public SocketServerAdapter(EventHandler2 listener) {
    this.listener = listener;

    // A CryptoException from a default setter is swallowed here, and the setters after it are
    // skipped.
    try {
      this.engine = new BaseConnection(this, this);
      // The initializing flag is set only while the defaults are applied; it is cleared after the
      // try whether or not a setter failed.
      this.engine.initializing = true;
      // Interactive mode follows whether a GUI is available in this JVM.
      this.engine.setInteractive(Beans.isGuiAvailable());
      this.engine.setResponseData(new byte[0]);
      this.engine.setTrimming(false);
      this.engine.setAutoClose(true);
      this.engine.setLocalPort(0);
      this.engine.setTitle("");
      this.engine.setTimeout(0);
      this.engine.setMaxCount(0);
    } catch (CryptoException e) {
    }

    this.engine.initializing = false;
  }

  public void setListener(EventHandler2 listener) {
    this.listener = listener;
  }

  /**
   * Each getter reads the connection's current value; the adapter caches nothing.
   */
  public boolean isSecureMode() {
    return this.engine.isSecureMode();
  }

  public void setSecureMode(boolean secureMode) {
    try {
      this.engine.setSecureMode(secureMode);
    } catch (CryptoException e) {
      // Every setter and action below follows this pattern, so callers see AgentRuntimeException
      // instead of CryptoException.
      throw new AgentRuntimeException(e);
    }
  }

  public int getBufferSize() {
    return this.engine.getBufferSize();
  }

  public boolean isCompressed() {
    return this.engine.isCompressed();
  }

  public void setCompressed(boolean compressed) {
    try {
      this.engine.setCompressed(compressed);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setRequestBody(byte[] body) throws CloneNotSupportedException {
    try {
      // The array is cloned so later changes by the caller don't reach the stored request; null is
      // passed through as is.
      this.engine.setRequestData(body != null ? body.clone() : null);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setRequestBodyRange(byte[] body, int offset, int length) {
    try {
      // Only length bytes from offset are handed over, taken with StringUtil.copyRange.
      this.engine.setRequestData(StringUtil.copyRange(body, offset, length));
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setRequestText(String text) {
    try {
      // getBytes uses the platform default charset, so non-ASCII text can encode differently
      // across systems.
      this.engine.setRequestData(text.getBytes());
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public byte[] getResponseBody() {
    // The array comes straight from the connection, with no copy made here.
    return this.engine.getResponseData();
  }

  public void setResponseBody(byte[] body) throws CloneNotSupportedException {
    try {
      // Cloned like the request body.
      this.engine.setResponseData(body != null ? body.clone() : null);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setResponseBodyRange(byte[] body, int offset, int length) {
    try {
      this.engine.setResponseData(StringUtil.copyRange(body, offset, length));
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setResponseText(String text) {
    try {
      this.engine.setResponseData(text.getBytes());
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void reset() {
    try {
      // Reset only installs a newly constructed FirewallSettings on the connection.
      this.engine.setFirewall(new FirewallSettings());
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public int getAttributeCount() {
    return this.engine.getAttributes().getCount();
  }

  public void setAttributeIndex(int index) {
    try {
      // The name, value, type and description accessors take no index, so they act on whichever
      // entry the attributes object holds after this call.
      this.engine.getAttributes().setIndex(index);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getAttributeName() {
    return this.engine.getAttributes().getName();
  }

  public void setAttributeName(String name) {
    try {
      this.engine.getAttributes().setName(name);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getAttributeValue() {
    return this.engine.getAttributes().getValue();
  }

  public void setAttributeValue(String value) {
    try {
      this.engine.getAttributes().setValue(value);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public int getAttributeType() {
    return this.engine.getAttributes().getType();
  }

  public void setAttributeType(int type) {
    try {
      this.engine.getAttributes().setType(type);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getAttributeDescription() {
    return this.engine.getAttributes().getDescription();
  }

  public void setAttributeDescription(String description) {
    try {
      this.engine.getAttributes().setDescription(description);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public boolean isTrimming() {
    return this.engine.isTrimming();
  }

  public void setTrimming(boolean trimming) {
    try {
      this.engine.setTrimming(trimming);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public boolean isAutoClose() {
    return this.engine.isAutoClose();
  }

  public void setAutoClose(boolean autoClose) {
    try {
      this.engine.setAutoClose(autoClose);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getName() {
    // Name maps to the connection's local host, and port to its local port.
    return this.engine.getLocalHost();
  }

  public void setName(String name) {
    // Changes the connection's local host; the title is a separate property.
    try {
      this.engine.setLocalHost(name);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public int getPort() {
    return this.engine.getLocalPort();
  }

  public void setPort(int port) {
    try {
      this.engine.setLocalPort(port);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getTitle() {
    return this.engine.getTitle();
  }

  public void setTitle(String title) {
    try {
      this.engine.setTitle(title);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public int getTimeout() {
    return this.engine.getTimeout();
  }

  public void setTimeout(int timeout) {
    try {
      this.engine.setTimeout(timeout);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public boolean isReady() {
    return this.engine.isReady();
  }

  public void setVerbose(boolean verbose) {
    try {
      this.engine.setVerbose(verbose);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public int getMaxCount() {
    return this.engine.getMaxCount();
  }

  public void setMaxCount(int maxCount) {
    try {
      this.engine.setMaxCount(maxCount);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String lookup(String key) {
    try {
      return this.engine.lookup(key);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void writeEntry(String entry, int value) {
    try {
      this.engine.writeEntry(entry, value);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void start() {
    try {
      this.engine.start();
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void stop() {
    try {
      this.engine.stop();
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getSession() {
    try {
      return this.engine.getSession();
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void flush() {
    try {
      this.engine.flush();
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void writeTo(OutputStream stream) {
    // The caller's stream is passed on as is; this adapter neither closes nor buffers it.
    try {
      this.engine.writeTo(stream);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void writeBytes(byte[] data) {
    try {
      this.engine.writeBytes(data);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setPrefix(String prefix) {
    try {
      this.engine.setPrefix(prefix);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void setSuffix(String suffix) {
    try {
      this.engine.setSuffix(suffix);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void readFrom(InputStream stream) {
    try {
      this.engine.readFrom(stream);
    } catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void writeStatus(int code, String message) {
    // ResponseWriter callbacks are renamed on the way out: writeStatus to onStatus, writeHeader to
    // onRecord, writeBody to onData, writeError to onWarning, writeDetail to onInfo and notifyDone
    // to onDone.
    if (this.listener != null) {
      this.listener.onStatus(code, message);
    }

  }

  public void writeHeader(String name, int code, String value) {
    if (this.listener != null) {
      this.listener.onRecord(name, code, value);
    }

  }

  public void writeBody(byte[] data, boolean last) {
    if (this.listener != null) {
      this.listener.onData(data, last);
    }

  }

  public void writeError(int code, String message) {
    if (this.listener != null) {
      this.listener.onWarning(code, message);
    }

  }

  public void writeDetail(int code, String message) {
    if (this.listener != null) {
      this.listener.onInfo(code, message);
    }

  }

  public void notifyDone() {
    if (this.listener != null) {
      // Nothing is queued when no listener is set, so events raised before setListener are lost.
      this.listener.onDone();
    }

  }
}
