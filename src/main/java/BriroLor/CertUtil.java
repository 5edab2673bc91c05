package BriroLor;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate and key store helpers over the JDK.
 */
class CertUtil {
  /** An X.509 certificate from its DER or PEM encoding. */
  static X509Certificate decodeCertificate(byte[] encoded) {
    try {
      // Any failure, a bad encoding included, becomes MessageException 273.
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    } catch (Exception e) {
      throw new MessageException(273, "Cannot decode certificate: " + MessageException.describe(e));
    }
  }

  /** An empty key store: PKCS#12 (PFX) for store types 2 and 3, the JDK's default type for 4 and 5. */
  static KeyStore createKeyStore(int storeType, String provider) throws Exception {
    String type = storeType == 2 || storeType == 3 ? "PKCS12" : KeyStore.getDefaultType();
    // A null or empty provider leaves the choice of provider to the JDK.
    return provider == null || provider.length() == 0 ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
  }

  /** The digest of the data in lowercase hex, e.g. a certificate's SHA1 thumbprint. */
  static String digest(String algorithm, byte[] data) {
    try {
      byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
      StringBuilder hex = new StringBuilder();
      // Each byte gives two hex digits, high nibble first. For example, 0xAB gives "ab".
      for (int i = 0; i < hash.length; i++) hex.append(Character.forDigit((hash[i] >> 4) & 15, 16)).append(Character.forDigit(hash[i] & 15, 16));
      return hex.toString();
    } catch (Exception e) {
      // An unknown algorithm ends here, and the cause is not kept.
      throw new MessageException(273, "Cannot compute " + algorithm + " digest.");
    }
  }
}
