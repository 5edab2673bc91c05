package BriroLor;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSL through the platform's default factory, which decides on certificates by itself.
 */
abstract class FallbackSslHelper extends SslSocketHelper {
  FallbackSslHelper(BaseConnection connection, Object parent) {
    super(connection, parent);
  }

  protected SSLSocketFactory factory() {
    return (SSLSocketFactory) SSLSocketFactory.getDefault();
  }
}
