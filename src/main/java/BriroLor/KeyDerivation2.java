/*
 * Derives an encryption key, a MAC key and a 2-byte IV from a password and salt with PBKDF2. The
 * last inputs are remembered, so a repeat call with the same password, salt and key length keeps
 * the existing keys instead of deriving again. deriveKeysFromSalt chooses the salt first, reusing
 * the previous one when caching is on and its length fits.
 */
package BriroLor;

class KeyDerivation2 {
   byte[] encKey = null;
   byte[] macKey = null;
   byte[] iv = null;
   int keyLength = 0;
   byte[] salt = new byte[0];
   byte[] password = new byte[0];
   /**
    * When true, deriveKeysFromSalt may keep the previous salt instead of asking for a new one.
    */
   boolean caching = false;

   public KeyDerivation2() {
   }

   public void setCaching(boolean caching) {
      this.caching = caching;
   }

   public byte[] getEncKey() {
      return this.encKey;
   }

   public byte[] getMacKey() {
      return this.macKey;
   }

   public byte[] getIv() {
      return this.iv;
   }

   public byte[] getSalt() {
      return this.salt;
   }

   // Derivation is skipped when password, salt and key length are unchanged since the last call.
   public void deriveKeys(byte[] password, byte[] salt, EncryptionStrength strength) throws DigestException {
      if(!ByteUtils.areEqual(password, this.password) || !ByteUtils.areEqual(salt, this.salt) || this.keyLength != strength.getKeyLength()) {
         // The iteration count is fixed at 1000, and changing it changes every derived key.
         Pbkdf2 pbkdf2 = new Pbkdf2(password, salt, 1000);
         int length = strength.getKeyLength();
         // 2 + 2·length bytes are split in order into encKey, macKey and IV; for a 32-byte key
         // that is 66 bytes: 0–31, 32–63 and 64–65.
         byte[] derived = pbkdf2.getBytes(2 + 2 * length);
         this.encKey = new byte[length];
         this.macKey = new byte[length];
         this.iv = new byte[2];
         System.arraycopy(derived, 0, this.encKey, 0, length);
         System.arraycopy(derived, length, this.macKey, 0, length);
         System.arraycopy(derived, length * 2, this.iv, 0, 2);
         // The arrays are kept by reference and compared by content on the next call.
         this.password = password;
         this.salt = salt;
         this.keyLength = strength.getKeyLength();
      }
   }

   public void deriveKeysFromSalt(byte[] password, EncryptionStrength strength) throws Exception {
      Object unused = null;
      byte[] salt;
      // The old salt is reused only if its length matches this strength's salt length; otherwise a
      // new salt of that length comes from HmacRound.generate.
      if(this.caching && this.salt.length == strength.getSaltLength()) {
         salt = this.salt;
      } else {
         salt = HmacRound.generate(strength.getSaltLength());
      }

      this.deriveKeys(password, salt, strength);
   }
}
