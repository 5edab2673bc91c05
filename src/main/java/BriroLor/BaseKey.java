package BriroLor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Builds DSA keys from the parameters p, q, g and the public value y or the private value x.
 */
abstract class BaseKey extends KeyBuilderBase {
  protected BigInteger p, q, g, y, x;

  protected BaseKey() {
    // Every subclass starts with keyType 2.
    keyType = 2;
  }

  protected void buildKeys(String provider) throws CryptoException2 {
    // p, q and g are required, plus at least one of y and x. With both, both the public and the
    // private key are built.
    if (p == null || q == null || g == null || (y == null && x == null))
      throw new CryptoException2(280, "DSA key data is incomplete.");
    try {
      KeyFactory factory = getKeyFactory("DSA", provider);
      if (y != null) publicKey = factory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
      if (x != null) privateKey = factory.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
    } catch (Exception e) {
      // Any provider or spec failure becomes the same 280 error, and the cause is not passed on.
      throw new CryptoException2(280, "Could not validate DSA key data.");
    }
  }
}
