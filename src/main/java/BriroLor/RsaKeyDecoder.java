/*
 * Reads an RSA public key from BER data: it enters the outer sequence, optionally passes an
 * algorithm identifier and unwraps a bit string, then takes the modulus and public exponent as
 * unsigned integers and calls buildKeys with the password. Decoding failures raise code 280.
 */
package BriroLor;

import java.math.BigInteger;

class RsaKeyDecoder extends RsaKeyBuilder {
   public RsaKeyDecoder(byte[] keyData, String password) {
      BerBuffer reader = new BerBuffer(keyData);
      byte[] content = null;

      try {
         reader.enterSequence();
         content = reader.readNext();
      } catch (Exception e) {
         throw new CryptoException(280, "Error decoding key: password was incorrect.");
      }

      if((reader.getLastTag() & 16) == 16) {
         // skip the algorithm identifier and move on to the key bit string
         BerBuffer algorithm = new BerBuffer(content);
         algorithm.readTag();
         algorithm.readLength();
         content = reader.readNext();
      }

      if((reader.getLastTag() & 3) == 3) {
         // The first byte of the bit string is its unused-bit count; the rest is parsed as the
         // inner sequence.
         byte unusedBits = content[0];
         reader = new BerBuffer(StringUtil.copyRange(content, 1, content.length - 1));
         reader.enterSequence();
         content = reader.readNext();
      }

      if((reader.getLastTag() & 2) == 2) {
         try {
            this.modulus = new BigInteger(1, content);
            this.publicExponent = new BigInteger(1, reader.readNext());
         } catch (Exception e) {
            throw new CryptoException(280, "Error decoding key: password was incorrect.");
         }

         this.buildKeys(password);
      } else {
         throw new CryptoException(280, "Unknown ASN.1 format for RSA key.");
      }
   }
}
