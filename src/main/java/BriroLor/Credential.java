/*
 * Holds a public and a secret byte array stamped with their creation time, plus an optional name.
 * It counts as valid for LIFETIME_MS after construction while its public bytes are non-empty. Its
 * public bytes can be compared byte by byte or encoded with toBase64.
 */
package BriroLor;

public class Credential {
  private byte[] publicBytes;
  private byte[] secretBytes;
  private long createdAt;
  private String name;
  public static final long LIFETIME_MS = 10 * 60 * 60 * 1000; // 10 hours

  public Credential(byte[] publicBytes, byte[] secretBytes) {
    this.publicBytes = publicBytes;
    this.secretBytes = secretBytes;
    createdAt = System.currentTimeMillis();
  }

  public byte[] getPublicBytes() {
    return publicBytes;
  }

  public byte[] getSecretBytes() {
    return secretBytes;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean matchesName(String name) {
    // A null argument never matches, even when no name was set.
    if (name != null)
      return name.equals(this.name);
    return false;
  }

  public String encodeKey() {
    return toBase64(publicBytes);
  }

  public boolean isValid() {
    return publicBytes != null && publicBytes.length != 0 &&
        (System.currentTimeMillis() < createdAt + LIFETIME_MS);
  }

  public boolean isOlderThan(Credential c) {
    // Any credential counts as older than a missing one.
    if (c == null)
      return true;
    return createdAt < c.createdAt;
  }

  public static String toBase64(byte[] arr) {
    return ByteUtils.bytesToString(
        Base64Encoder.encode(arr, true));
  }

  public boolean matchesBytes(byte[] arr) {
    if (arr.length != publicBytes.length)
      return false;
    for (int i = 0; i < arr.length; i++)
      if (arr[i] != publicBytes[i])
        return false;
    return true;
  }
}
