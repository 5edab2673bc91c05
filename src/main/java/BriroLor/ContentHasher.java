package BriroLor;

/**
 * The SHA-1 hash of a message's content in lowercase hex, as a certificate thumbprint is given.
 */
class ContentHasher {
  private final byte[] content;

  ContentHasher(byte[] content) {
    this.content = content;
  }

  public String getHash() throws CryptoException2 {
    // MessageException is wrapped so callers deal with one exception type.
    try {
      return CertUtil.digest("SHA1", content);
    } catch (MessageException e) {
      throw new CryptoException2(e);
    }
  }
}
