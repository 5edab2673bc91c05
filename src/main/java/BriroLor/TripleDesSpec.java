package BriroLor;

import java.security.ProviderException;

/**
 * Key sizes run from 128 to 192 bits in 64-bit steps, so only 16-byte and 24-byte keys are in
 * range.
 */
public class TripleDesSpec extends CipherSpec {
  public TripleDesSpec() {
    legalKeySizes = new KeySizeRange[] { 
      new KeySizeRange(128, 192, 64) };
    keySize = 128;
  }

  public BlockCipher createEncryptor(byte[] var_key, byte[] var_iv)
      throws ProviderException {
    return new TripleDesEngine(var_key, var_iv, mode, padding);
  }

  public BlockCipher createDecryptor(byte[] var_key, byte[] var_iv)
      throws ProviderException {
    return new TripleDesStream(var_key, var_iv, mode, padding);
  }

  public void setKey(byte[] var_key) throws ProviderException {
    super.setKey(var_key);
    // Ensure all of the key bytes have the correct parity
    adjustParity(key, 0);
    adjustParity(key, 8);
    if (key.length == 24) {
      adjustParity(key, 16);
    }
  }
}
