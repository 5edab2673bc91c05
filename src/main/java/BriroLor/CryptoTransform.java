package BriroLor;

import javax.crypto.Cipher;

/**
 * One direction of a block cipher, run in blocks and then a final block.
 */
public class CryptoTransform {
   private final Cipher cipher;

   CryptoTransform(Cipher cipher) {
      this.cipher = cipher;
   }

   /**
    * Returns how many bytes went to output, which needs room for them from outputOffset.
    */
   public int transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset) throws Exception {
      return cipher.update(input, offset, count, output, outputOffset);
   }

   /**
    * Ends this run of the cipher and returns the last bytes.
    */
   public byte[] transformFinalBlock(byte[] input, int offset, int count) throws Exception {
      return cipher.doFinal(input, offset, count);
   }
}
