package BriroLor;

/**
 * Base of a transport that owns sockets: the lock guarding its state, and poll, which serves its
 * pending events for a caller that waits on it.
 */
abstract class TransportBase {
  protected final Object lock;

  /** Non-zero while the transport's caller waits for an operation to finish before returning. */
  int pendingRetry = 0;

  TransportBase(Object lock) {
    // A null lock falls back to this object, so there is always a monitor to wait on.
    this.lock = lock != null ? lock : this;
  }

  /** Waits briefly for events on the lock; a transport with its own sockets serves them here. */
  void poll() {
    synchronized (this.lock) {
      try {
        // Releases the lock for up to 100 ms so other threads can take it; a notify ends the wait
        // early.
        this.lock.wait(100);
      } catch (InterruptedException e) {
        // Restores the interrupt flag so the caller still sees the interruption.
        Thread.currentThread().interrupt();
      }
    }
  }
}
