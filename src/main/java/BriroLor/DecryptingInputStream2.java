/*
 * Reads an encrypted stream. The constructor parses a little-endian header straight from the
 * source, so the source must sit at the header's start. It derives a first AES key from the
 * password and uses it to decrypt a verifier. It then derives a second key from the salt and that
 * verifier, and keeps the resulting decryptor for the payload. read() hands out bytes from a
 * buffer that fillBuffer refills by decrypting up to 64 KiB of source at a time, and the payload
 * byte count decides which chunk goes through the final transform.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream2 extends InputStream {
   private InputStream source;
   private SymmetricCipher cipher = null;
   private CryptoTransform decryptor = null;
   /**
    * Bytes still belonging to this stream; after the constructor it counts only payload, and
    * fillBuffer finalizes when bytesRead reaches it exactly.
    */
   private long remaining = 0L;
   /**
    * How many bytes of buffer hold decrypted data; bufferPos is the next one to hand out.
    */
   private int bufferLength = 0;
   private int bufferPos = 0;
   /**
    * Payload bytes taken from source so far, kept as an int and compared with the long remaining.
    */
   private int bytesRead = 0;
   private byte[] buffer = null;

   public DecryptingInputStream2(InputStream source, byte[] password, long remaining) throws ArchiveException, IOException {
      try {
         this.source = source;
         this.remaining = remaining;
         // Lengths are little-endian and readShort yields 0 to 65535, so the salt holds at most
         // 65535 bytes.
         int saltLength = this.readShort();
         byte[] salt = new byte[saltLength];
         this.readFully(salt);
         int headerLength = this.readInt();
         // 6 covers the 2-byte salt length and the 4-byte header length; e.g. remaining 1000, salt
         // 16 and header 100 leave 878 payload bytes.
         this.remaining -= (long)(6 + saltLength + headerLength);
         // Two header fields are read and discarded only to advance the stream.
         this.readShort();
         this.readShort();
         int keyBits = this.readShort();
         if((this.readShort() & 1) != 1) {
            throw new ArchiveException(702, "Not implemented.");
         } else {
            byte[] encryptedVerifier = new byte[this.readShort()];
            this.readFully(encryptedVerifier);
            byte[] reserved = new byte[4];
            this.readFully(reserved);
            byte[] encryptedBlock = new byte[this.readShort()];
            this.readFully(encryptedBlock);
            this.cipher = CipherFactory.create("aes");
            CipherFactory.setMode(this.cipher, 1);
            HashFunction hash = new HashFunction();
            hash.initialize();
            hash.transformFinalBlock(password, 0, password.length);
            // The key is the first keyBits/8 bytes of the pad-derived material, e.g. 16 bytes for
            // 128 bits, and the salt serves as the IV.
            byte[] derived = this.computeHmac(hash.getHash());
            byte[] key = AsciiCodec.subArray(derived, 0, keyBits / 8);
            this.decryptor = this.cipher.createDecryptor(key, salt);
            byte[] verifier = this.decryptor.transformFinalBlock(encryptedVerifier, 0, encryptedVerifier.length);
            // The second key hashes the salt followed by the verifier minus its last 16 bytes,
            // runs it through the same pad derivation, and its decryptor replaces the first one
            // for all payload.
            hash.initialize();
            hash.transformBlock(salt, 0, salt.length, salt, 0);
            hash.transformFinalBlock(verifier, 0, verifier.length - 16);
            derived = this.computeHmac(hash.getHash());
            key = AsciiCodec.subArray(derived, 0, keyBits / 8);
            this.decryptor = this.cipher.createDecryptor(key, salt);
            // The block is decrypted in place through the new decryptor before any payload, and
            // its output is not used further.
            this.decryptor.transformBlock(encryptedBlock, 0, encryptedBlock.length, encryptedBlock, 0);
         }
      } catch (Exception e) {
         // Any Exception from header parsing or key setup is rethrown as code 199.
         throw new ArchiveException(199, "Error creating keys.");
      }
   }

   // Key material: digest of the hash XOR 0x36, followed by the digest of the hash XOR 0x5C.
   private byte[] computeHmac(byte[] hashValue) {
      // Sized for two digests of hashValue's length, one copied after the other.
      byte[] result = new byte[hashValue.length * 2];

      try {
         DigestBase digest = null;
         byte[] innerPad = new byte[64];

         int i;
         // Only the first 64 hash bytes are mixed in; pad bytes past the hash stay 0x36.
         for(i = 0; i < innerPad.length; ++i) {
            innerPad[i] = 54;
            if(i < hashValue.length) {
               innerPad[i] ^= hashValue[i];
            }
         }

         digest = new HashFunction();
         byte[] innerHash = digest.computeHash(innerPad);
         System.arraycopy(innerHash, 0, result, 0, innerHash.length);
         byte[] outerPad = new byte[64];

         for(i = 0; i < outerPad.length; ++i) {
            outerPad[i] = 92;
            if(i < hashValue.length) {
               outerPad[i] ^= hashValue[i];
            }
         }

         byte[] outerHash = digest.computeHash(outerPad);
         System.arraycopy(outerHash, 0, result, innerHash.length, outerHash.length);
         return result;
      } catch (Exception e) {
         throw new ArchiveException(199, "Error creating keys.");
      }
   }

   private void readFully(byte[] bytes) throws IOException {
      int offset = 0;
      // source.read may return fewer bytes than asked, so it loops; end of stream partway through
      // is an IOException.
      while(offset < bytes.length) {
         int count = this.source.read(bytes, offset, bytes.length - offset);
         if(count == -1) {
            throw new IOException("Could not read from underlying input stream.");
         }

         offset += count;
      }
   }

   private int readShort() throws IOException {
      return this.readLittleEndian(2);
   }

   private int readInt() throws IOException {
      return this.readLittleEndian(4);
   }

   private int readLittleEndian(int count) throws IOException {
      byte[] bytes = new byte[count];

      for(int i = 0; i < count; ++i) {
         int value = this.source.read();
         if(value == -1) {
            throw new IOException("Could not read from underlying input stream.");
         }

         bytes[i] = (byte)value;
      }

      return this.toNumber(bytes, 0, count);
   }

   private int toNumber(byte[] bytes, int offset, int count) throws IOException {
      int result = 0;

      // Walks from the last byte to the first, making the first byte least significant: {0x34,
      // 0x12} gives 0x1234, and four bytes with the top bit set give a negative int.
      for(int i = count - 1; i >= 0; --i) {
         result = (result << 8) + (bytes[offset + i] & 255);
      }

      return result;
   }

   public int read(byte[] target, int offset, int length) throws IOException {
      int count;
      // Copies one byte at a time through read(), stopping early at end of stream.
      for(count = 0; count < length; ++count) {
         int value = this.read();
         if(value == -1) {
            break;
         }

         target[offset + count] = (byte)value;
      }

      // Returns -1 only when nothing was copied and length was positive; a zero length returns 0.
      return count == 0 && length > 0 ? -1 : count;
   }

   public int read() throws IOException {
      // Loops because a refill can decrypt to zero bytes when the decryptor holds input back, so
      // it refills until data arrives or the source ends.
      while(this.bufferPos >= this.bufferLength) {
         this.bufferPos = 0;
         if(!this.fillBuffer()) {
            return -1;
         }
      }

      return this.buffer[this.bufferPos++] & 255;
   }

   private boolean fillBuffer() throws IOException {
      // A fresh 64 KiB chunk on each call, which the source may fill only partly.
      byte[] chunk = new byte[65536];
      int count = this.source.read(chunk, 0, chunk.length);
      if(count < 0) {
         return false;
      } else {
         this.bytesRead += count;
         // Only when the running count equals remaining exactly is the final transform used, and
         // it returns an array of its own length.
         if((long)this.bytesRead == this.remaining) {
            try {
               this.buffer = this.decryptor.transformFinalBlock(chunk, 0, count);
            } catch (Exception e) {
               throw new ArchiveException(199, "Error decrypting data.");
            }

            this.bufferLength = this.buffer.length;
         } else {
            // 16 bytes larger than the chunk, leaving room for output beyond the chunk's length
            // that the decryptor may release from earlier input.
            this.buffer = new byte[65552];

            try {
               this.bufferLength = this.decryptor.transformBlock(chunk, 0, count, this.buffer, 0);
            } catch (Exception e) {
               throw new ArchiveException(199, "Error decrypting data.");
            }
         }

         return true;
      }
   }
}
