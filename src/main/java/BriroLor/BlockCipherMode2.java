/*
 * Runs block-cipher modes over byte arrays. Each helper stages a block in the shared block buffer
 * and lets the subclass's processBlock transform it in place. The chaining helpers read the
 * chaining value from feedback and write the updated value back, so successive calls continue one
 * stream. doFinal validates bounds and length, transforms into a new array, and strips padding for
 * modes other than 3 and 4.
 */
package BriroLor;

import java.security.ProviderException;

abstract class BlockCipherMode2 extends CipherBase {
  protected BlockCipherMode2(byte[] key,
      int algorithm, int mode, int padding,
      int requiredKeyLength) {
    super(key, algorithm, mode, padding, requiredKeyLength);
  }

  protected void ecbProcess(byte[] input, int i, int len,
      byte[] output, int j)
      throws Exception {
    // Each pass consumes a full blockSize bytes with no chaining, so len should be whole blocks.
    while (len > 0) {
      System.arraycopy(input, i, block, 0, blockSize);
      i += blockSize;
      processBlock();
      System.arraycopy(block, 0, output, j, blockSize);
      j += blockSize;
      len -= blockSize;
    }
  }

  protected void cbcDecrypt(byte[] input, int i, int len,
      byte[] output, int j)
      throws Exception {
    while (len > 0) {
      System.arraycopy(input, i, block, 0, blockSize);
      processBlock();
      // The old feedback is XORed in before it is replaced by this block's ciphertext. Input is
      // read before output is written, so both may be one array at one offset.
      for (int k = 0; k < blockSize; k++) {
        block[k] ^= feedback[k];
        feedback[k] = input[i++];
      }
      System.arraycopy(block, 0, output, j, blockSize);
      j += blockSize;
      len -= blockSize;
    }
  }

  protected void ofbProcess(byte[] input, int i, int len,
      byte[] output, int j)
      throws Exception {
    System.arraycopy(feedback, 0, block, 0, blockSize);
    while (len > 0) {
      processBlock();
      // A short tail uses only part of the last keystream block: len 20 with blockSize 16 takes 16
      // bytes and then 4, and the whole last block is still saved as feedback.
      int n = Math.min(len, blockSize);
      for (int k = 0; k < n; k++) {
        output[j++] = (byte) (block[k] ^ input[i++]);
        len--;
      }
    }
    System.arraycopy(block, 0, feedback, 0, blockSize);
  }

  protected void cfbDecrypt(byte[] input, int i, int len,
      byte[] output, int j)
      throws Exception {
    System.arraycopy(feedback, 0, block, 0, blockSize);
    while (len > 0) {
      processBlock();
      int n = Math.min(len, blockSize);
      for (int k = 0; k < n; k++) {
        byte t;
        // Plaintext is held in t because the ciphertext byte must also be fed back into block, and
        // output may share input's array.
        t = (byte) (input[i] ^ block[k]);
        block[k] = input[i++];
        output[j++] = t;
        len--;
      }
    }
    System.arraycopy(block, 0, feedback, 0, blockSize);
  }

  protected abstract void processBlock()
      throws Exception;

  public byte[] doFinal(byte[] input, int i, int len) throws Exception {
    if (i + len > input.length)
      throw new Exception("Offset and length combination goes beyond " +
          "bounds of array.");
    // modes 3 and 4 accept any length and carry no padding
    if (mode != 4 &&
        mode != 3 && len % blockSize != 0)
      throw new Exception("Length must be a multiple of " +
          "InputBlockSize.");
    byte[] plainText;
    plainText = new byte[len];
    transform(input, i, len, plainText, 0);
    if (mode != 4 &&
        mode != 3) {
      /* strip padding bytes */
      int n;
      n = 0;
      switch (padding) {
        case 2:
          // The last byte gives the count to remove, e.g. a final byte of 4 drops 4 bytes.
          n = plainText[plainText.length - 1];
          break;
        case 3:
          n = 0;
          // Counts trailing zero bytes, e.g. ... 41 00 00 gives 2.
          while (n < plainText.length && plainText[plainText.length - (n + 1)] == 0)
            n++;
          break;
      }
      if (n > plainText.length)
        throw new ProviderException("Invalid padding. This may be " +
            "an indication that the key is incorrect.");
      if (n > 0) {
        byte[] plain2;
        plain2 = new byte[plainText.length - n];
        System.arraycopy(plainText, 0, plain2, 0, plain2.length);
        plainText = plain2;
      }
    }
    return plainText;
  }
}
