/*
 * Binds a server socket to the configured host and port, optionally stepping through a list of
 * ports, and runs a background thread that accepts connections and hands each one to a subclass.
 * setListening(true) creates and binds the socket, starts the thread, then spins on doEvents until
 * acceptLoop raises the listening flag. closeServer lowers the flag, closes the socket and can
 * wait until the thread clears listenerThread. The shared lock guards listening, serverSocket and
 * the subclass hooks, and the accept loop waits on it while isIdle is false; LocalHost and
 * LocalPort cannot change while listening.
 */
package BriroLor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

abstract class AbstractListenerServer extends BaseConnection {

  /**
   * Set by setListening and cleared by acceptLoop as its very last step; closeServer polls it to
   * learn that the accept thread has ended.
   */
  public Thread listenerThread = null;
  private ServerSocket serverSocket = null;
  protected boolean bindExclusively = true;
  protected int backlog = 0;
  protected boolean listening = false;
  protected boolean useDefaultHost = false;
  protected boolean allowFallbackPort = false;
  /**
   * Comma separated ports and "start-end" ranges; when empty, only LocalPort is used.
   */
  private String portRange = "";
  /**
   * Last port taken from portRange, or -1 to start again from the first port of the range.
   */
  private int lastPort = -1;

  AbstractListenerServer(Object owner, Object context) {
    super(owner, context);
  }

  AbstractListenerServer(Object context) {
    this((Object)null, context);
  }

  /**
   * Handles only the BindExclusively option: a query returns the current flag as text, otherwise
   * the option's boolean is stored and an empty string is returned; every other option goes to the
   * base class.
   */
  protected String getConfigValue(ArchiveOption option) {
    if (!option.matches("BindExclusively")) {
      return super.getConfigValue(option);
    } else {
      if (option.isQuery()) {
        return String.valueOf(this.isBindExclusively());
      } else {
        this.setBindExclusively(option.getBoolean());
        return "";
      }
    }
  }

  public void setLocalPort(int port) throws CryptoException {
    synchronized (this.lock) {
      if (this.listening) {
        throw new CryptoException(106, "Cannot change LocalPort when Listening is true.");
      } else {
        super.setLocalPort(port);
      }
    }
  }

  /**
   * While listening this reports the port the socket actually bound, which differs from the
   * configured one when port 0 or a port range is used.
   */
  public int getLocalPort() {
    synchronized (this.lock) {
      return this.listening ? SyncUtil.getLocalPort(this.serverSocket) : super.getLocalPort();
    }
  }

  public void setLocalHost(String host) throws CryptoException {
    synchronized (this.lock) {
      if (this.listening) {
        throw new CryptoException(107, "Cannot change LocalHost when Listening is true.");
      } else {
        this.localHost = host;
        this.localEndpoint.setHost(StringUtil.parseHost(host));
      }
    }
  }

  /**
   * Order of choice: the bound address while listening, then the configured host, then the default
   * bind address only if useDefaultHost is set, else an empty string, which makes setListening
   * bind on all addresses.
   */
  public String getLocalHost() {
    synchronized (this.lock) {
      if (this.listening) {
        return SyncUtil.getLocalAddress(this.serverSocket);
      } else if (this.localHost != null && this.localHost.length() > 0) {
        return this.localHost;
      } else {
        return this.useDefaultHost ? this.getDefaultBindAddress() : "";
      }
    }
  }

  protected String getDefaultBindAddress() {
    return SyncUtil.getDefaultHost();
  }

  public void setBacklog(int backlog) throws CryptoException {
    // Zero or a negative value is stored as 0, which makes setListening bind without a backlog
    // argument.
    this.backlog = backlog > 0 ? backlog : 0;
  }

  public int getBacklog() {
    return this.backlog;
  }

  public void setBindExclusively(boolean bindExclusively) throws CryptoException {
    this.bindExclusively = bindExclusively;
  }

  public boolean isBindExclusively() {
    return this.bindExclusively;
  }

  public String getPortRange() {
    return this.portRange;
  }

  public void setPortRange(String portRange) {
    // A new range restarts the search, so the next listen begins at the first port of the range.
    this.lastPort = -1;
    this.portRange = portRange == null ? "" : portRange;
  }

  public boolean isListening() {
    return this.listening;
  }

  public void setListening(boolean listen) throws CryptoException {
    if (listen) {
      if (this.listening) {
        // Calling with true while already listening restarts the server on the current settings.
        this.stopListening();
      }

      this.checkSettings();
      if (this.sslEnabled && this.getSslStartMode() == 1 && this.getSslCertificate() == null) {
        throw new CryptoException(282, "A valid certificate is required before the server can be activated.");
      }

      // Read after any stop, so these are the configured values rather than those of the old
      // socket.
      String host = this.getLocalHost();
      int port = this.getLocalPort();
      Exception failure = null;

      try {
        this.serverSocket = new ServerSocket();
      } catch (Exception e) {
        this.serverSocket = null;
        failure = e;
      }

      try {
        if (this.serverSocket == null && (host == null || host.length() == 0) && this.allowFallbackPort) {
          this.serverSocket = new ServerSocket();
        }
      } catch (Exception e) {
        this.serverSocket = null;
        failure = e;
      }

      if (this.serverSocket == null) {
        String message = "Could not create server socket";
        if (failure != null) {
          message = String.valueOf(message).concat(String.valueOf(": ".concat(String.valueOf(CryptoException.getMessageOf(failure)))));
        } else {
          message = String.valueOf(message).concat(".");
        }

        throw new CryptoException(0, message);
      }

      try {
        // Exclusive binding turns address reuse off; a timeout of 0 makes accept block until a
        // connection arrives or the socket is closed.
        this.serverSocket.setReuseAddress(!this.bindExclusively);
        this.serverSocket.setSoTimeout(0);
      } catch (Exception e) {
        this.serverSocket = null;
        throw new CryptoException(0, "Could not configure server socket: ".concat(String.valueOf(CryptoException.getMessageOf(e))));
      }

      if (this.portRange != null && this.portRange.length() > 0) {
        // Only the first listen after a range change searches; later listens retry the port that
        // last bound.
        if (this.lastPort == -1) {
          this.lastPort = findFreePort(this.portRange, this.lastPort);
        }

        port = this.lastPort;
      }

      while (true) {
        try {
          InetSocketAddress address;
          if (host != null && host.length() != 0) {
            address = new InetSocketAddress(host, port);
          } else {
            // An empty host binds on all local addresses.
            address = new InetSocketAddress(port);
          }

          if (this.backlog > 0) {
            this.serverSocket.bind(address, this.backlog);
          } else {
            this.serverSocket.bind(address);
          }

          // Remembered so a later listen reuses this port without another search.
          this.lastPort = port;
          break;
        } catch (Exception e) {
          int code = CryptoException.getCodeOf(e);
          String message = "Could not bind server socket: ".concat(String.valueOf(CryptoException.getMessageOf(e)));
          // with a port range configured, report the failure and retry on the next port of the range
          if (this.portRange != null && this.portRange.length() != 0 && (this.lastPort = findFreePort(this.portRange, this.lastPort)) != -1) {
            port = this.lastPort;
            this.fireError(code, message);
          } else {
            // Reached without a range, or once the range has no port after lastPort; in that case
            // lastPort is now -1, so the next listen starts the range over.
            this.serverSocket = null;
            throw new CryptoException(code, message);
          }
        }
      }

      try {
        // The thread's run only calls acceptLoop, which sets listening to true as soon as it
        // starts.
        this.listenerThread = new Thread() {
          private final AbstractListenerServer owner;

          {
            this.owner = AbstractListenerServer.this;
          }

          public void run() {
            this.owner.acceptLoop();
          }
        };
        this.listenerThread.start();

        // Holds the caller until the accept thread is running, so isListening is true when this
        // returns.
        while (!this.listening) {
          this.doEvents();
        }
      } catch (CryptoException e) {
        this.stopListening();
        throw e;
      }
    } else if (this.listening) {
      this.stopListening();
    }

  }

  // Returns the next port of the comma separated list of ports and "start-end" ranges after the given one, or -1.
  private static int findFreePort(String ranges, int previousPort) {
    String[] entries = StringUtil.split(ranges, ",", true);

    // Entries are tried in order: a start above previousPort is returned as is, otherwise
    // previousPort+1 if that is still within the entry's end. With "5000-5002,6000": -1 gives
    // 5000, 5000 gives 5001, 5002 gives 6000, 6000 gives -1.
    for (int index = 0; index < entries.length; ++index) {
      if (entries[index].length() != 0) {
        String[] bounds = StringUtil.split(entries[index], "-", true);
        int rangeStart = 0;
        int rangeEnd = 0;

        try {
          if (bounds.length > 0) {
            // An entry whose numbers do not parse is passed over by the empty catch below.
            rangeStart = Integer.parseInt(bounds[0]);
            if (rangeStart > previousPort) {
              return rangeStart;
            }
          }

          if (bounds.length > 1) {
            rangeEnd = Integer.parseInt(bounds[1]);
            if (previousPort < rangeEnd) {
              return previousPort + 1;
            }
          }
        } catch (Exception e) {
        }
      }
    }

    return -1;
  }

  protected void stopListening() {
    this.closeServer(true);
  }

  protected void closeServer(boolean waitForThread) {
    synchronized (this.lock) {
      // Returns at once when not listening, so repeated stops do nothing.
      if (!this.listening) {
        return;
      }

      this.listening = false;
      if (this.serverSocket != null) {
        try {
          // Closing makes a blocked accept in acceptLoop throw, which ends that loop once it sees
          // listening is false.
          this.serverSocket.close();
        } catch (IOException e) {
        }
      }

      // Wakes the accept thread if it is waiting for isIdle.
      SyncUtil.wakeAll(this.lock);
      if (waitForThread) {
        // Waits for acceptLoop's final step to clear listenerThread; called with true from the
        // accept thread itself, this loop would never end.
        while (this.listenerThread != null) {
          this.doEvents();
        }
      }

    }
  }

  protected void acceptLoop() {
    // Raising the flag here releases the wait in setListening.
    this.listening = true;

    while (this.listening) {
      synchronized (this.lock) {
        // Holds off accepting until the subclass reports idle or listening is cleared.
        while (!this.isIdle() && this.listening) {
          SyncUtil.waitOn(this.lock, 0);
        }

        if (!this.listening) {
          break;
        }
      }

      try {
        // IO errors from accept, including the one raised after closeServer closes the socket, are
        // ignored, and the loop condition then decides whether to go on.
        Socket socket = this.serverSocket.accept();
        synchronized (this.lock) {
          try {
            // When handleConnection returns false the socket is closed here; an exception also
            // closes it and is reported through fireError and reportException without ending the
            // loop.
            if (!this.handleConnection(socket)) {
              try {
                socket.close();
              } catch (Exception e) {
              }
            }
          } catch (Exception e) {
            try {
              socket.close();
            } catch (Exception closeError) {
            }

            this.fireError(0, "Listening error: ".concat(String.valueOf(CryptoException.getMessageOf(e))));
            this.reportException(e);
          }
        }
      } catch (SocketTimeoutException e) {
      } catch (IOException e) {
      } catch (Exception e) {
        this.fireError(0, CryptoException.getMessageOf(e));
      }
    }

    synchronized (this.lock) {
      // The socket is dropped and waiters are woken before listenerThread is cleared, which is the
      // last signal closeServer waits for.
      this.serverSocket = null;
      SyncUtil.wakeAll(this.lock);
    }

    this.listenerThread = null;
  }

  /**
   * Called under the lock; accepting pauses while this returns false.
   */
  protected abstract boolean isIdle();

  /**
   * Called under the lock for each accepted socket; returning false has the socket closed.
   */
  protected abstract boolean handleConnection(Socket socket);
}
