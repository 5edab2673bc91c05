package BriroLor;

/**
 * Base of the datagram channels: the lock they share with their owner, the count of bytes sent,
 * their settings through processOption, and the socket and file factory of this runtime.
 */
abstract class SocketBase {
  static final NetFileFactory netHelper = new NetFileFactory();
  /**
   * Both names refer to the same factory.
   */
  static final NetFileFactory fileSystem = netHelper;

  protected final Object lock;
  protected long bytesSent = 0;
  protected boolean debug = false;

  SocketBase(Object lock) {
    // With no lock given, the channel locks on itself.
    this.lock = lock != null ? lock : this;
  }

  /** The feature release of the running Java, counted as in 1.4 -> 4, so that every later one passes. */
  static int javaVersion() {
    return Runtime.version().feature();
  }

  public void setDebug(boolean enable) {
    this.debug = enable;
  }

  protected void countBytes(int count) {
    this.bytesSent += count;
  }

  public void onError(int code, String text) {
  }

  protected void fireError(MessageException e) {
    // Reports through onError, which does nothing here unless a subclass overrides it.
    this.onError(e.getCode(), e.getMessage());
  }

  protected String processOption(ArchiveOption option) {
    // The base class knows no settings, so every name is refused with code 200 unless a subclass
    // handles it.
    throw new MessageException(200, "Unknown config property name \"" + option.getName() + "\".");
  }

  /** Wakes whoever waits on the lock so that it sees the channel stopped. */
  void stop() {
    synchronized (this.lock) {
      SyncUtil.wakeAll(this.lock);
    }
  }
}
