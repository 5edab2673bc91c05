/*
 * Keeps a process-wide default crypto provider and a FIPS flag in static fields, and declares the
 * name, hash, signature and key generator lookups that each provider implements. The default
 * begins as a DefaultCryptoProvider and is replaced through setDefaultProvider.
 */
package BriroLor;

abstract class CryptoProvider
{
  private static CryptoProvider defaultProvider = new DefaultCryptoProvider();
  private static boolean fipsCompliant = false;

  public static void setFipsCompliant(boolean value) {
    fipsCompliant = value;
  }

  public static boolean isFipsCompliant() {
    return fipsCompliant;
  }

  public static Object createInstance(Class c) throws Exception {
    return c.newInstance();
  }

  public static void setDefaultProvider(boolean value) {
    setDefaultProvider(createProvider(value));
  }

  /**
   * A provider instance is taken as is. An empty string, or the built-in provider's name compared
   * ignoring case, installs a new DefaultCryptoProvider. Any other string is loaded as a class
   * through ReflectiveCryptoProvider, and a failure is rethrown as ArchiveException code 202.
   * Arguments of other types leave the default unchanged.
   */
  public static void setDefaultProvider(Object candidate) {
    if ((candidate instanceof CryptoProvider)) {
      defaultProvider = (CryptoProvider)candidate;
    }
    else if ((candidate instanceof String)) {
      String className = (String)candidate;
      if ((className == null) || (className.length() == 0) || 
        (AsciiCodec.equalsIgnoreCase(className, "/n software Default Crypto Provider"))) {
        defaultProvider = 
          new DefaultCryptoProvider();
      }
      else
        try
        {
          defaultProvider = new ReflectiveCryptoProvider(className);
        }
        catch (Exception ex) {
          throw new ArchiveException(ex, 202, 
            "Could not set default crypto provider: " + ArchiveException.messageOf(ex));
        }
    }
  }

  public static CryptoProvider getDefaultProvider()
  {
    return defaultProvider;
  }

  /**
   * useJce is not read, and each call returns a new DefaultCryptoProvider.
   */
  public static CryptoProvider createProvider(boolean useJce) {
    return new DefaultCryptoProvider();
  }

  public abstract String getName();

  public abstract DigestBase getHash(String name)
    throws ResetException;

  public abstract SignatureBase getSignature(String name)
    throws ResetException;

  public abstract KeyGeneratorBase getKeyGenerator(String name)
    throws ResetException;
}
