package BriroLor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode as zip AES encryption uses it: a 16-byte little-endian counter starting at
 * 1, encrypted and XORed over the data. The same call encrypts and decrypts.
 */
class AesCounterStream {
  private final Cipher aes;
  private final byte[] counter = new byte[16];
  private final byte[] keyStream = new byte[16];

  AesCounterStream(byte[] key) throws DigestException {
    try {
      // Each call encrypts exactly one 16-byte counter block to make the key stream, so no padding
      // is ever needed.
      aes = Cipher.getInstance("AES/ECB/NoPadding");
      aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
    } catch (Exception e) {
      throw new DigestException(e.getMessage());
    }
  }

  int getBlockSize() {
    return 16;
  }

  /**
   * Every call starts on a block boundary; a short last block uses part of its key stream.
   */
  void xorBlocks(byte[] data, int offset, int length) {
    try {
      for (int done = 0; done < length; done += 16) {
        // The counter goes up before use, little-endian, with a carry into the next byte on wrap,
        // so the first block uses counter 1. The counter carries over between calls, so data must
        // be passed in order.
        for (int i = 0; i < 16 && ++counter[i] == 0; i++) {
        }
        aes.doFinal(counter, 0, 16, keyStream, 0);
        // The length check stops at the end of a short last block, so bytes past offset + length
        // are not touched.
        for (int i = 0; i < 16 && done + i < length; i++) {
          data[offset + done + i] ^= keyStream[i];
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
