/*
 * Builds the SSL socket factory for a connection from its own TLS context. The platform's default
 * trust manager gives a first verdict on each peer chain, and a server certificate equal to the
 * connection's accepted certificate turns that verdict to accepted. matches then sees the leaf
 * certificate together with the verdict and may change it before it is enforced. When the
 * connection has a certificate store, its client certificate and private key are offered as the
 * key material.
 */
package BriroLor;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL through an own context whose trust manager lets the connection overrule the platform's
 * verdict on each certificate.
 */
abstract class PrimarySslHelper extends SslSocketHelper {
  PrimarySslHelper(BaseConnection connection, Object parent) {
    super(connection, parent);
  }

  protected SSLSocketFactory factory() throws Exception {
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init((KeyStore) null);
    // Takes the first trust manager of the default factory, initialised with a null KeyStore so
    // the platform's default trust store is used.
    final X509TrustManager platform = (X509TrustManager) trust.getTrustManagers()[0];
    X509TrustManager asking = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
        this.ask(chain, type, false);
      }

      public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
        this.ask(chain, type, true);
      }

      private void ask(X509Certificate[] chain, String type, boolean server) throws CertificateException {
        // A one-element array, so matches can change the verdict in place; whatever flags[0] holds
        // after that call decides.
        boolean[] flags = {true};
        try {
          if (server) {
            platform.checkServerTrusted(chain, type);
          } else {
            platform.checkClientTrusted(chain, type);
          }
        } catch (CertificateException e) {
          flags[0] = false;
        }
        byte[] accepted = connection.getSslAcceptServerCert();
        // Applies only to server chains and only when an accepted certificate is configured; the
        // stored bytes are decoded and compared against the leaf, chain[0].
        if (server && accepted.length > 0 && CertUtil.decodeCertificate(accepted).equals(chain[0])) {
          flags[0] = true;
        }
        // Passes the leaf's encoding, the auth type and the subject name, with an empty string in
        // the fourth position.
        matches(chain[0].getEncoded(), type, chain[0].getSubjectX500Principal().getName(), "", flags);
        if (!flags[0]) {
          throw new CertificateException("Server certificate rejected: " + chain[0].getSubjectX500Principal().getName());
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
      }
    };
    SSLContext context = SSLContext.getInstance("TLS");
    // A null SecureRandom makes the context use its default randomness source.
    context.init(this.keyManagers(), new TrustManager[] {asking}, null);
    return context.getSocketFactory();
  }

  /** The connection's client certificate with its private key, when a certificate store is given. */
  private KeyManager[] keyManagers() throws Exception {
    // Without a store, null lets SSLContext.init fall back to its default key managers.
    if (connection.getSslCertStore().length == 0) {
      return null;
    }
    CertificateStore3 certificate = new CertificateStore3(connection.getSslCertStoreType(), connection.getSslCertStore(),
        connection.getSslCertStorePassword(), connection.getSslCertSubject());
    Certificate[] chain = certificate.getCertificateChain();
    // Unless the full chain is requested, only the leaf certificate is presented.
    if (!connection.sslIncludeCertChain) {
      chain = new Certificate[] {chain[0]};
    }
    // An in-memory PKCS12 store holds just this key under alias "client" with an empty password;
    // the factory is initialised with the same empty password so it can read the key back.
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setKeyEntry("client", certificate.getPrivateKey(), new char[0], chain);
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, new char[0]);
    return keys.getKeyManagers();
  }
}
