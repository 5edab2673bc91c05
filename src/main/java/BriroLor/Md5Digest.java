package BriroLor;

import java.security.ProviderException;

/**
 * MD5 digest.
 *
 * @see NamedDigest
 */
public class Md5Digest extends NamedDigest
{

  /**
   * Default constructor.
   *
   * @exception  ProviderException if an exception occurs during
   *                                       construction.
   */
  public Md5Digest() throws ProviderException {
    // Null means there is no initial output.
    this(null);
  }


  /**
   * Constructor with initial output.
   *
   * @param   initialOutput                byte array of initial output.
   * @exception  ProviderException  if an exception occurs during
   *                                        construction.
   */
  public Md5Digest(final byte[] initialOutput) throws ProviderException {
    // Passes the algorithm name "MD5" to the base class along with the initial output.
    super("MD5", initialOutput);
  }
}
