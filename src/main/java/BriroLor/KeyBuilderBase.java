package BriroLor;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A key pair built from decoded key numbers through the JDK's key factories.
 */
abstract class KeyBuilderBase {
  /** 1 for RSA, 2 for DSA. */
  protected int keyType;
  /**
   * Null until a subclass sets it.
   */
  protected PublicKey publicKey;
  protected PrivateKey privateKey;

  /** The factory for the algorithm, from the named provider when it is installed, else the default ones. */
  protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception {
    // An unknown provider name falls back to the default providers rather than failing.
    return provider == null || java.security.Security.getProvider(provider) == null ? KeyFactory.getInstance(algorithm)
        : KeyFactory.getInstance(algorithm, provider);
  }

  public PublicKey getPublicKey() { return publicKey; }
}
