/*
 * Builds JCE ciphers for a named algorithm in CBC or ECB mode without padding, and wraps each
 * cipher in a CryptoTransform. The mode field is read on each create call, so it must be set
 * before the transform is created.
 */
package BriroLor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric block cipher by name, in mode 0 (CBC) or 1 (ECB), without padding.
 */
public class SymmetricCipher {
   public static final int MODE_CBC = 0;
   public static final int MODE_ECB = 1;

   final String algorithm;
   int mode = MODE_CBC;

   SymmetricCipher(String algorithm) {
      this.algorithm = algorithm;
   }

   public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws Exception {
      return create(Cipher.DECRYPT_MODE, key, iv);
   }

   public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws Exception {
      return create(Cipher.ENCRYPT_MODE, key, iv);
   }

   private CryptoTransform create(int direction, byte[] key, byte[] iv) throws Exception {
      // With NoPadding the data given to the cipher must be a whole number of blocks.
      Cipher cipher = Cipher.getInstance(algorithm + (mode == MODE_ECB ? "/ECB/NoPadding" : "/CBC/NoPadding"));
      SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
      // ECB takes no IV, so iv is ignored in this branch.
      if (mode == MODE_ECB) {
         cipher.init(direction, keySpec);
      } else {
         // The IV is cut or zero-padded to the block size: an 8-byte block with a 16-byte IV keeps
         // the first 8 bytes.
         byte[] blockIv = new byte[cipher.getBlockSize()];
         System.arraycopy(iv, 0, blockIv, 0, Math.min(iv.length, blockIv.length));
         cipher.init(direction, keySpec, new IvParameterSpec(blockIv));
      }
      return new CryptoTransform(cipher);
   }
}
