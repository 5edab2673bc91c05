package BriroLor;

/**
 * The AES key strength of a zip entry: 1, 2 or 3 for 128, 192 or 256-bit keys, with salts of
 * 8, 12 or 16 bytes.
 */
class EncryptionStrength {
   private final int strength;

   EncryptionStrength(int strength) {
      if (strength < 1 || strength > 3) {
         throw new IllegalArgumentException("Invalid AES strength " + strength + ".");
      }
      this.strength = strength;
   }

   int getKeyLength() {
      // Key length in bytes: 16, 24 or 32 for strength 1, 2 or 3.
      return 8 + strength * 8;
   }

   int getSaltLength() {
      // Salt length in bytes: 8, 12 or 16 for strength 1, 2 or 3.
      return 4 + strength * 4;
   }
}
