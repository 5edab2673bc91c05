package BriroLor;

import java.security.Provider;

/**
 * Serves the crypto objects from a java.security.Provider loaded by its class name.
 */
class ReflectiveCryptoProvider extends DefaultCryptoProvider
{
  /**
   * Throws ClassNotFoundException for an unknown name; a class that is not a Provider fails the
   * cast.
   */
  public ReflectiveCryptoProvider(String className) throws Exception {
    super((Provider) createInstance(Class.forName(className)));
  }

  public String getName() {
    return provider.getClass().getName();
  }
}
