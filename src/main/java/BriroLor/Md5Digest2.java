/*
 * MD5 digest that passes the name MD5, together with the given data or null, to NamedDigest.
 */
package BriroLor;

public class Md5Digest2
  extends NamedDigest
{
  public Md5Digest2()
    throws ResetException
  {
    this(null);
  }

  public Md5Digest2(byte[] data)
    throws ResetException
  {
    super("MD5", data);
  }
}
