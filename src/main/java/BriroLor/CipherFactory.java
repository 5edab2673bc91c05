package BriroLor;

/**
 * Creates symmetric ciphers by name ("aes", "des", "3des") and sets their mode.
 */
class CipherFactory {
   static SymmetricCipher create(String name) {
      String lower = name.toLowerCase();
      // Only "3des" is renamed, to "DESede"; every other name is upper-cased, so "aes" becomes
      // "AES".
      return new SymmetricCipher(lower.equals("3des") ? "DESede" : lower.toUpperCase());
   }

   static void setMode(SymmetricCipher cipher, int mode) {
      // The mode is stored as given, without a range check.
      cipher.mode = mode;
   }
}
