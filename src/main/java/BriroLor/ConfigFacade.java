/*
 * Wraps an ArchiveEngine, built with this facade as both of its constructor arguments, and
 * forwards every getter, setter and action to it. The engine's callbacks arrive through
 * notifyProgress and notifyStatus, which pass them on to the optional IntStringHandler. Any
 * checked CryptoException from engine setters and actions is rethrown as the unchecked
 * AgentRuntimeException, so callers need no throws clause. The constructor applies defaults while
 * engine events are suppressed.
 */
package BriroLor;

import java.beans.Beans;

public class ConfigFacade implements ConfigInterface {
  private ArchiveEngine engine = null;
  /**
   * May be null; callbacks are then dropped until setListener supplies a handler.
   */
  private IntStringHandler listener = null;

  public ConfigFacade() {
    // Builds a facade with no listener, so engine events are ignored until setListener is called.
    this(null);
  }
 
  /**
   * Setters run with suppressEvents on so the defaults raise no events. A CryptoException during
   * setup is swallowed, and any remaining defaults are skipped.
   */
  public ConfigFacade(IntStringHandler listener) {
    this.listener = listener;
    try {
      engine = new ArchiveEngine(this, this);
      engine.suppressEvents = true;
  		engine.setGuiAvailable(Beans.isGuiAvailable());
  		// Internal defaults.
      engine.setCompressionLevel(0);
      engine.setMaxRetries(0);
    }
    catch (CryptoException e) {}
    // Placed after the try so events are turned back on even when a default setter fails.
    engine.suppressEvents = false;
  }

  public void setListener(IntStringHandler listener) {
    this.listener = listener;
  }

  public int getBufferSize() {
    return engine.getBufferSize();
  }

  public String getPassword() {
    return engine.getPassword();
  }

  public int getCompressionLevel() {
    return engine.getCompressionLevel();
  }

  public boolean isEncrypted() {
    return engine.isEncrypted();
  }

  public String getEncoding() {
    return engine.getEncoding();
  }

  public String getPath() {
    return engine.getPath();
  }

  public int getMode() {
    return engine.getMode();
  }

  /**
   * Setters and actions below share this pattern: the engine's checked CryptoException comes back
   * wrapped in an AgentRuntimeException.
   */
  public void setCompressionLevel(int level) {
    try {
      engine.setCompressionLevel(level);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getTempPath() {
    return engine.getTempPath();
  }

  public String getTempName() {
    return engine.getTempName();
  }

  public String getHeader() {
    return engine.getHeader();
  }

  public String getFooter() {
    return engine.getFooter();
  }

  public String getSuffix() {
    return engine.getSuffix();
  }

  public String getPrefix() {
    return engine.getPrefix();
  }

  public String getLabel() {
    return engine.getLabel();
  }

  public String getDescription() {
    return engine.getDescription();
  }

  public String getTitle() {
    return engine.getTitle();
  }

  public String getAuthor() {
    return engine.getAuthor();
  }

  public boolean isCompressed() {
    return engine.isCompressed();
  }

  public boolean isReadOnly() {
    return engine.isReadOnly();
  }

  public String getName() {
    return engine.getName();
  }

  public boolean isHidden() {
    return engine.isHidden();
  }

  public String getRoot() {
    return engine.getRoot();
  }

  public String getParent() {
    return engine.getParent();
  }

  public String getCanonicalPath() {
    return engine.getCanonicalPath();
  }

  public String getPassphrase() {
    return engine.getPassphrase();
  }

  public String getKeyFile() {
    return engine.getKeyFile();
  }

  public void setFilePath(String path) {
    try {
      engine.setFilePath(path);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getKeyPath() {
    return engine.getKeyPath();
  }

  public void setPassphrase(String passphrase) {
    try {
      engine.setPassphrase(passphrase);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String getOwner() {
    return engine.getOwner();
  }

  public String getGroup() {
    return engine.getGroup();
  }

  public String getVersion() {
    return engine.getVersion();
  }

	public void setMaxRetries(int maxRetries) {
		try {
			engine.setMaxRetries(maxRetries);
		}
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
	}

  public int getMaxRetries() {
    return engine.getMaxRetries();
  }

  public int getThreads() {
    return engine.getThreads();
  }

  public boolean isSynchronized() {
    return engine.isSynchronized();
  }

  public String resolve(String ref) {
    try {
      return engine.resolve(ref);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void reset() {           
    try {
      engine.reset();
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void flush() {
    try {
      engine.flush();
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void close() {
    try {
      engine.close();
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String transform(String command) {
    try {
      return engine.transform(command);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public void finish() {
    try {
      engine.finish();
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String decode(String data) {
    try {
      return engine.decode(data);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  public String encode(String data) {
    try {
      return engine.encode(data);
    }
    catch (CryptoException e) {
      throw new AgentRuntimeException(e);
    }
  }

  /**
   * Dropped silently when no listener is set.
   */
  public void notifyProgress(int bytes, String message) {
    if (listener != null) {
      listener.handle(bytes, message);
    }
  }

  /**
   * Passes the three-argument status form to the listener, and is dropped when none is set.
   */
  public void notifyStatus(int statusCode, int type, String message) {
    if (listener != null) {
      listener.handle(statusCode, type, message);
    }
  }
}
