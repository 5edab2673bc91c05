/*
 * Each getter looks the algorithm up with the JDK factory methods, through the given provider when
 * one is set, wraps the result in the library's own type, and turns any lookup failure into a
 * ResetException that names the algorithm.
 */
package BriroLor;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;

/**
 * Serves hashes, signatures and key generators from the JDK's installed providers, or from one
 * given provider. In FIPS-compliant mode only the SHA family of hashes is served.
 */
class DefaultCryptoProvider extends CryptoProvider
{
  /**
   * Null makes each lookup search the installed providers.
   */
  protected Provider provider;

  public DefaultCryptoProvider() {
    this(null);
  }

  protected DefaultCryptoProvider(Provider provider) {
    this.provider = provider;
  }

  // The empty name, which setDefaultProvider takes for the default provider.
  public String getName() {
    return "";
  }

  public DigestBase getHash(String name) throws ResetException {
    // Names are upper-cased and given the hyphenated SHA form, so "sha256" becomes "SHA-256" and
    // "md5" becomes "MD5".
    String algorithm = name.toUpperCase().replace("SHA1", "SHA-1").replace("SHA256", "SHA-256")
      .replace("SHA384", "SHA-384").replace("SHA512", "SHA-512");
    // The check runs on the normalized name, so an MD5 request fails here before any lookup.
    if (isFipsCompliant() && !algorithm.startsWith("SHA")) {
      throw new ResetException("Hash algorithm " + name + " is not FIPS-compliant.");
    }
    try {
      return new DigestBase(provider == null ? MessageDigest.getInstance(algorithm)
        : MessageDigest.getInstance(algorithm, provider));
    }
    catch (Exception e) {
      throw new ResetException("Unsupported hash algorithm " + name + ": " + e.getMessage());
    }
  }

  /**
   * Signature names go to the lookup as given, without the normalization that hash names get.
   */
  public SignatureBase getSignature(String name) throws ResetException {
    try {
      return new SignatureBase(provider == null ? Signature.getInstance(name)
        : Signature.getInstance(name, provider));
    }
    catch (Exception e) {
      throw new ResetException("Unsupported signature algorithm " + name + ": " + e.getMessage());
    }
  }

  public KeyGeneratorBase getKeyGenerator(String name) throws ResetException {
    try {
      return new KeyGeneratorBase(provider == null ? KeyPairGenerator.getInstance(name)
        : KeyPairGenerator.getInstance(name, provider));
    }
    catch (Exception e) {
      throw new ResetException("Unsupported key generator " + name + ": " + e.getMessage());
    }
  }
}
