/*
 * Sets a key size range of 128 to 192 bits with 128 as the default. Builds TripleDesEngine for
 * encryption and TripleDesStream for decryption, and adjusts the parity of each 8-byte key block
 * after setKey.
 */
package BriroLor;

import java.security.ProviderException;

public class TripleDesSpec extends CipherSpec {
  public TripleDesSpec() {
    legalKeySizes = new KeySizeRange[] { 
      new KeySizeRange(128, 192, 64) };
    keySize = 128;
  }

  public BlockCipher createEncryptor(byte[] keyBytes, byte[] ivBytes)
      throws ProviderException {
    return new TripleDesEngine(keyBytes, ivBytes, mode, padding);
  }

  public BlockCipher createDecryptor(byte[] keyBytes, byte[] ivBytes)
      throws ProviderException {
    return new TripleDesStream(keyBytes, ivBytes, mode, padding);
  }

  public void setKey(byte[] keyBytes) throws ProviderException {
    super.setKey(keyBytes);
    // Ensure all of the key bytes have the correct parity
    adjustParity(key, 0);
    adjustParity(key, 8);
    // Only a 24-byte key has a third 8-byte block, at offset 16.
    if (key.length == 24) {
      adjustParity(key, 16);
    }
  }
}
