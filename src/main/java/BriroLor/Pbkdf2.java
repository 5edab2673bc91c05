/*
 * Derives count key bytes with PBKDF2: each output block is the XOR of iterations chained
 * HMAC-SHA1 values, the first taken over the salt and the big-endian block number.
 */
package BriroLor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 with HMAC-SHA1 (RFC 2898) over a password given as bytes.
 */
class Pbkdf2 {
   private final byte[] password;
   private final byte[] salt;
   private final int iterations;

   Pbkdf2(byte[] password, byte[] salt, int iterations) {
      this.password = password;
      this.salt = salt;
      this.iterations = iterations;
   }

   byte[] getBytes(int count) throws DigestException {
      try {
         Mac mac = Mac.getInstance("HmacSHA1");
         // An empty key is the same to HMAC as a block of zeros, which SecretKeySpec accepts.
         mac.init(new SecretKeySpec(password.length == 0 ? new byte[64] : password, "HmacSHA1"));
         byte[] result = new byte[count];
         // Blocks are numbered from 1 and the last one is cut short, so count 30 takes all 20
         // bytes of block 1 and the first 10 of block 2.
         for (int block = 1, done = 0; done < count; block++) {
            mac.update(salt);
            mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] u = mac.doFinal();
            byte[] t = u.clone();
            // An iterations value of 0 or 1 skips this loop, leaving T equal to the first U.
            for (int i = 1; i < iterations; i++) {
               u = mac.doFinal(u);
               for (int j = 0; j < t.length; j++) {
                  t[j] ^= u[j];
               }
            }
            int step = Math.min(t.length, count - done);
            System.arraycopy(t, 0, result, done, step);
            done += step;
         }
         return result;
      } catch (Exception e) {
         // Any JCE failure, such as a missing algorithm, surfaces as a DigestException carrying
         // the same message.
         throw new DigestException(e.getMessage());
      }
   }
}
