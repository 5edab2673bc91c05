package BriroLor;

import java.io.IOException;
import java.net.Socket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Lays SSL/TLS over a connected socket of a connection. The connection decides on the peer's
 * certificate through matches; log and reportError pass on what happens.
 */
abstract class SslSocketHelper {
  protected final BaseConnection connection;
  protected final Object parent;

  SslSocketHelper(BaseConnection connection, Object parent) {
    this.connection = connection;
    this.parent = parent;
  }

  /** Asks about the certificate; flags[0] holds the platform's verdict and takes the answer. */
  public abstract void matches(byte[] certificate, String type, String name, String password, boolean[] flags);

  /** As matches, for a certificate offered when any certificate is allowed. */
  public abstract void matchesAny(byte[] certificate, String type, String name, String password, boolean[] flags);

  public abstract void log(String message);

  public abstract void reportError(MessageException error, Object socket, Object sslSocket);

  protected abstract SSLSocketFactory factory() throws Exception;

  public SSLSocket wrap(Socket socket, String host, int port, boolean clientMode) {
    SSLSocket ssl = null;
    try {
      // The true flag makes closing the SSL socket close the underlying socket as well.
      ssl = (SSLSocket) this.factory().createSocket(socket, host, port, true);
      // The mode must be set before the handshake starts.
      ssl.setUseClientMode(clientMode);
      this.log("Starting handshake sequence.");
      // Blocks until the handshake ends, so a failed handshake shows here rather than at the first
      // read.
      ssl.startHandshake();
      this.log("Negotiated " + ssl.getSession().getCipherSuite());
      return ssl;
    } catch (Exception e) {
      MessageException error = new MessageException(e);
      // ssl is still null if createSocket itself failed.
      this.reportError(error, socket, ssl);
      // The error is thrown again after it is reported.
      throw error;
    }
  }
}
